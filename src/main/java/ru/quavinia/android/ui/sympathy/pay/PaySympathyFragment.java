/*
 * Shows the price of a super sympathy and the user's coin balance, lets the user buy one, and
 * handles the outcome. Setup follows the lifecycle: onCreate reads login and name from the
 * arguments, onCreateView binds views, onViewCreated fills the texts and the buy click,
 * onActivityCreated builds both view models and attaches observers, and onResume asks for a fresh
 * price and the cached target user. Pressing buy requests an invoice. Its success either sends the
 * paid sympathy or, when coins fall short, offers to open the wallet. A successful send finishes
 * the activity with RESULT_OK, either at once with a toast or after a match dialog is dismissed.
 */
package ru.quavinia.android.ui.sympathy.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.dating.mylove.R;

import ru.quavinia.android.Injection;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.common.ResourceObserver;
import ru.quavinia.android.ui.sympathy.MatchDialog;
import ru.quavinia.android.ui.sympathy.SympathyViewModel;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UriHelper;
import ru.quavinia.android.vo.Invoice;
import ru.quavinia.android.vo.PaySympathy;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySend;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

public class PaySympathyFragment extends ProgressFragment {

    private String login;
    private String name;
    private View progressView;
    private TextView titleView;
    private TextView noteView;
    private TextView priceView;
    private TextView currentMoneyView;
    private Button buyButton;
    private PaySympathyViewModel payViewModel;
    private PaySympathyViewModelFactory payViewModelFactory;
    private SympathyViewModel sympathyViewModel;
    private ViewModelProvider.Factory viewModelFactory;
    /**
     * Filled by the price observer and read by the invoice and send observers; both stay null
     * until a price arrives.
     */
    private Integer currentCoins;
    private Integer serviceCost;
    /**
     * Set while a send is under way so that repeated invoice successes do not start a second send.
     * It is cleared on invoice error, on send error and when coins are short.
     */
    private boolean inProgress;
    /**
     * Both this and user must be loaded before a match dialog can be shown; otherwise a match ends
     * like a plain send.
     */
    private SympathyUser sympathyUser;
    private SympathyViewModel.User user;


    public static PaySympathyFragment newInstance(String login, String name) {
        PaySympathyFragment f = new PaySympathyFragment();
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("name", name);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the price trigger, even to null, reruns getSympathy. The price and balance
        // therefore reload each time the screen resumes, for example after buying coins in
        // CashActivity.
        payViewModel.clearPrice();
        // The view model skips this when it already holds the same login reference.
        payViewModel.requestUserPhotos(login);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView.setText(getString(R.string.format_pay_sympathy_title, AppPreferences.getInstance().getSympathyTitleValue()));
        noteView.setText(getString(R.string.format_pay_sympathy_note, name));

        // The price observer enables this button once a price has loaded.
        buyButton.setOnClickListener(v -> payViewModel.requestInvoice(login));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        payViewModelFactory = Injection.providePaySympathyViewModelFactory();
        viewModelFactory = Injection.provideSympathyViewModelFactory();

        // Scoped to this fragment and used only for the current user's profile, which the match
        // dialog shows.
        sympathyViewModel = ViewModelProviders.of(this, viewModelFactory).get(SympathyViewModel.class);

        sympathyViewModel.getUser()
                .observe(this, user -> {
                    this.user = user;
                });

        payViewModel = ViewModelProviders.of(this, payViewModelFactory).get(PaySympathyViewModel.class);
        LiveData<Resource<PaySympathy>> serv = payViewModel.getPrice();
        ResourceObserver<PaySympathy> servs = new ResourceObserver<>();
        servs.setLoadingCallback(paySympathyResource -> progressView.setVisibility(View.VISIBLE));
        servs.setSuccessCallback(paySympathyResource -> {
            progressView.setVisibility(View.GONE);

            currentCoins = paySympathyResource.data.getMoney();
            serviceCost = paySympathyResource.data.getPrice();

            // Each count is passed twice, once to pick the plural form and once as the format
            // argument, for both price and balance.
            priceView.setText(getString(R.string.format_service_cost, getResources().getQuantityString(R.plurals.coins, serviceCost, serviceCost)));
            currentMoneyView.setText(getString(R.string.person_cash_have, getResources().getQuantityString(R.plurals.coins, currentCoins, currentCoins)));
            buyButton.setEnabled(true);
        });
        servs.setErrorCallback(paySympathyResource -> progressView.setVisibility(View.GONE));
        serv.observe(this, servs);

        LiveData<Resource<Invoice>> setResult = payViewModel.getInvoice();
        ResourceObserver<Invoice> invoiceResourceObserver = new ResourceObserver<>();
        invoiceResourceObserver.setSuccessCallback(invoiceResource -> {
            // Invoice results that arrive while a send is under way are ignored.
            if (inProgress) {
                return;
            }
            inProgress = true;
            long invoice = invoiceResource.data.getInvoiceId();
            // For example, with 40 coins and a cost of 50 the dialog path runs and nothing is
            // sent, while with 50 coins and a cost of 50 the send goes ahead. Both values are
            // unboxed here, so a price must have loaded first.
            if (currentCoins >= serviceCost) {
                payViewModel.requestSend(login, invoice);
            } else {
                inProgress = false;
                // The lookup by tag keeps a dialog that is already showing from being stacked
                // again.
                DialogFragment confirmDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("need_coins");

                if (confirmDialog == null) {
                    ConfirmDialog dialog = ConfirmDialog.newInstance();
                    dialog.setMessageId(R.string.confirm_need_coins);
                    // The positive button opens the wallet; on return, onResume reloads the
                    // balance.
                    dialog.setPositiveButton(R.string.buy,
                            v -> CashActivity.start(getContext())
                    );
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show(getParentFragmentManager(), "need_coins");
                }
                inProgress = false;
            }
        });
        invoiceResourceObserver.setErrorCallback(invoiceResource -> inProgress = false);
        setResult.observe(this, invoiceResourceObserver);

        LiveData<Resource<SympathySend>> setResult1 = payViewModel.getSendResult();
        ResourceObserver<SympathySend> sympathySendResourceObserver = new ResourceObserver<>();
        sympathySendResourceObserver.setSuccessCallback(sympathySendResource -> {
            AnalyticsUtils.trackEvent("sympathy_super_like");
            // Every condition is needed, because showMatchDialog reads fields of both sympathyUser
            // and user.
            if (sympathySendResource.data != null && sympathySendResource.data.getMatch() && sympathyUser != null && user != null) {
                showMatchDialog();
            } else {
                ToastHelper.showMessage(getActivity(), getResources().getString(R.string.super_sympathy_sent));
                // RESULT_OK reaches a caller that started this screen through startForResult.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
            // Runs in both branches, after the dialog is shown or after finish is requested, and
            // reports the loaded serviceCost.
            AnalyticsUtils.trackSpendVirtualCurrency("sympathy_50", serviceCost);
        });
        sympathySendResourceObserver.setErrorCallback(sympathySendResource -> {
            inProgress = false;
            // errorCode is shown instead of the message whenever it is non-null.
            if (sympathySendResource.errorCode != null) {
                Toast.makeText(getContext(), sympathySendResource.errorCode, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), sympathySendResource.message, Toast.LENGTH_LONG).show();
            }
        });
        setResult1.observe(this, sympathySendResourceObserver);

        LiveData<Resource<Object>> superSendResult = payViewModel.getSuperSendResult();
        superSendResult.observe(this, new ResourceObserver<>());

        LiveData<SympathyUserAndPhotos> userPhotos = payViewModel.getUserPhotos();
        userPhotos.observe(this, sympathyUserAndPhotos -> {
            // The cached lookup can emit null, in which case any earlier sympathyUser is kept.
            if(sympathyUserAndPhotos == null){
                return;
            }
            sympathyUser = sympathyUserAndPhotos.getUser();
        });
    }

    /**
     * Callers check first that user and sympathyUser are non-null; the avatar goes through
     * UriHelper.toUri.
     */
    private void showMatchDialog() {
        MatchDialog dialog = MatchDialog.Companion.newInstance(
                this.user.getSex(),
                this.user.getAvatar(),
                sympathyUser.getLogin(),
                sympathyUser.getName(),
                sympathyUser.getSex(),
                UriHelper.toUri(sympathyUser.getAvatar180())
        );
        dialog.setOnDismissListener(dialogInterface -> {
            // The dismiss can come after the fragment has left its activity, and then getActivity
            // would return null.
            if(isAdded()){
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        dialog.show(getParentFragmentManager(), "match_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null when the fragment was built by newInstance.
        login = getArguments().getString("login");
        name = getArguments().getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_sympathy,
                container, false);

        progressView = view.findViewById(R.id.progress);
        titleView = (TextView) view.findViewById(R.id.title);
        noteView = (TextView) view.findViewById(R.id.note);
        priceView = (TextView) view.findViewById(R.id.price);
        currentMoneyView = (TextView) view.findViewById(R.id.current_money_amount);
        buyButton = (Button) view.findViewById(R.id.buy);

        return view;
    }

}
