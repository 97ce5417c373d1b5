/*
 * Runs the screen where the user pays to move their profile up: it loads the current place, the
 * coin price and the coin balance, then runs the payment. A pay press asks the server for an
 * invoice. If the user is visible in search, the invoice is paid with coins, or a store purchase
 * of "up_1" is launched when the balance is short. Retrofit callbacks and the billing repository's
 * status LiveData both end in onPaymentSuccess. That method stores place 1 and finishes the
 * activity. Price, money, inSearch, skuDetailsMap and purchaseInProgress are shared across these
 * callbacks.
 */
package ru.quavinia.android.ui.raise;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ab.TooltipsViewModel;
import ru.quavinia.android.ab.TooltipsViewModelFactory;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.settings.PrivacySettingsActivity;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TextHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Counter;

/**
 * Lifecycle order matters: onCreate obtains the counter, pay and user-info repositories,
 * onCreateView binds the views, onActivityCreated connects billing and registers its observers,
 * onStart reloads place, price and balance, and onResume subscribes to the cash counter.
 */
public class UpPositionFragment extends BillingFragment {

    private static final String TAG = UpPositionFragment.class.getSimpleName();
    private TextView placeText;
    private TextView priceText;
    private TextView genderDescriptionText;
    private TextView payButton;
    private TextView moneyAmountText;

    private View progressView;
    private View contentView;

    /**
     * Coin price from the price response; it stays 0 until that response arrives, which keeps
     * updatePriceLabel from offering the store price.
     */
    private int price;
    /**
     * Coin balance from the balance response; it is also saved as the "cash" counter.
     */
    private int money;
    /**
     * Set from the place response and false until then, so a pay press before that response shows
     * the hidden-in-search dialog instead of paying.
     */
    boolean inSearch = false;
    /**
     * Blocks repeated pay presses; startPayment sets it and several of the billing and invoice
     * callbacks below clear it.
     */
    private boolean purchaseInProgress;
    final AppPreferences preferences = AppPreferences.getInstance();
    private TooltipsViewModel tooltipsViewModel;

    private BillingRepository billingRepository;
    private UserInfoRepository userInfoRepository;
    private CounterRepository counterRepository;
    private PayRepository payRepository;

    /**
     * Store product details keyed by SKU id, filled by the getSkuDetails2("up") observer; lookups
     * return null until the store query has answered.
     */
    private Map<String, AugmentedSkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Holds the cash-counter subscriptions; they are cleared in onDestroyView so the subscriber
     * stops writing to the destroyed views.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public static UpPositionFragment newInstance() {
        return new UpPositionFragment();
    }

    /**
     * contentView and progressView are bound in onCreateView, so this may only run while the view
     * exists.
     */
    private void setLoading(boolean loading) {
        contentView.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    //region Billing
    private void observeCashBalance() {
        // Subscribes to the counter stream off the main thread and handles emissions on the main
        // thread. On each emission it writes the first counter keyed "cash" into the balance
        // label, pluralised by its count. Emissions without that key leave the label unchanged.
        disposables.add(
                counterRepository.getCounters()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(counters -> {
                            for (Counter counter : counters) {
                                if (counter.key.equals("cash")) {
                                    Resources resources = moneyAmountText.getContext().getResources();
                                    String cash = getString(R.string.person_cash_have, resources.getQuantityString(R.plurals.coins, counter.count, counter.count));
                                    moneyAmountText.setText(NumberUtil.format(cash));
                                    break;
                                }
                            }
                        })
        );
    }

    // updates the pay button label and the balance colour
    private void updatePriceLabel() {
        // The store price is offered only when the "up_1" details have loaded, the coin price is
        // known and it exceeds the balance. With price 50 and money 30, the button shows the store
        // price and the balance turns red2. With money 80, or before the details load, offer stays
        // null and the balance uses text_color2.
        AugmentedSkuDetails sku = skuDetailsMap.get("up_1");
        String offer = null;
        if(sku != null && price > 0 && price > money) {
            Log.d(TAG, "---------> sku != null");
            // This local String hides the int field price for the rest of the block.
            String price = sku.getPrice();
            boolean isShortPriceTest = payRepository.isShortPriceTest();
            if (isShortPriceTest) {
                // Покороче - без ",00"
                price = price.replace(",00\u00a0\u20bd", "\u00a0\u20bd");
            }

            offer = payButton.getContext().getString(R.string.format_price_for, price);
            if(getContext() != null) {
                moneyAmountText.setTextColor(ContextCompat.getColor(getContext(), R.color.red2));
            }
        } else {
            Log.e(TAG, "--------------> sku is null !");
            if(getContext() != null) {
                moneyAmountText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color2));
            }
        }

        // offer is null whenever the first branch was skipped, and is passed on as is.
        CharSequence formattedText = TextHelper.buildSpannedText(payButton.getContext(), getString(R.string.profile_to_raise_up3), offer);

        payButton.setText(formattedText);
    }
    //end region Billing

    private void onPaymentSuccess() {
        // A detached fragment records nothing. Otherwise the method stores place 1 locally and
        // shows the ready toast. It then returns RESULT_OK to the caller and finishes the
        // activity, and only after that triggers the profile-up tooltip.
        if (getActivity() == null) {
            return;
        }
        userInfoRepository.setPlace(1);
        ToastHelper.showToast(getActivity(), getResources().getString(R.string.payment_ready));
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        tooltipsViewModel.triggerUpProfileTooltip();

    }

    private void loadUpInfo() {
        // Sends three requests as one batch, and the listener runs once per finished request,
        // dispatching on its type. The price request (264) reads "price", 270 reads "place" and
        // "in_search", and the balance request (260) reads "money".
        List<Request> requests = new LinkedList<>();

        Request request = new Request(264);
        request.put("thing_name", "up");
        requests.add(request);

        requests.add(new Request(270));
        final Request balance = new Request(260);
        requests.add(balance);
        // Any finished request in the batch hides the progress again, so loading shows only until
        // the first response.
        setLoading(true);

        try {
            MyLoveRequestManager.getInstance(getActivity()).execute(requests, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    FragmentActivity activity = getActivity();
                    if (activity != null && isAdded()) {
                        setLoading(false);
                    }
                    switch (request.getRequestType()) {
                        case 270:
                            if (activity == null || !isAdded()) {
                                return;
                            }

                            // Place and search flag update the text and inSearch, but this case
                            // returns before updatePriceLabel, because the label does not depend
                            // on them.
                            int place = resultData.getInt("place");
                            inSearch = resultData.getBoolean("in_search");
                            String placeDescription = NumberUtil.formatPlace(place);
                            placeText.setText(getString(R.string.place_description_string, preferences.getName(), placeDescription));

                            // Places of 10 or more show a description chosen by the current user's
                            // gender; places 1 to 9 hide it.
                            if (place > 9) {
                                String desc;
                                if (UserUtil.isCurrentUserMale()) {
                                    desc = getString(R.string.up_man_description);
                                } else {
                                    desc = getString(R.string.up_girl_description);
                                }
                                genderDescriptionText.setText(desc);
                                genderDescriptionText.setVisibility(View.VISIBLE);
                            } else {
                                genderDescriptionText.setVisibility(View.GONE);
                            }
                            userInfoRepository.setPlace(place);
                            return;
                        case 260:
                            // The balance is stored in money and in the cash counter even when the
                            // fragment is detached, so observeCashBalance sees it; the label
                            // update below still needs the fragment attached.
                            money = resultData.getInt("money", 0);
                            Log.d(TAG, "----------> money = " + money);
                            counterRepository.saveCounter(new Counter(2L, "cash", money));
                            if (!isAdded()) {
                                return;
                            }
                            break;
                        case 264:
                            if (activity == null || !isAdded()) {
                                return;
                            }
                            // Bundle.getInt gives 0 for a missing key, which leaves the
                            // store-price offer off. Example: 50 gives the plural coins text for
                            // 50.
                            price = resultData.getInt("price");
                            Resources resources = priceText.getResources();
                            String coins = resources.getQuantityString(R.plurals.coins, price, price);

                            priceText.setText(getString(R.string.format_pay_cost, coins));
                            break;
                        default:
                            return;
                    }
                    // Reached only after the price or balance response, since both feed the
                    // store-price condition.
                    updatePriceLabel();
                }
            });
        } catch (Exception e) {
            // Failures raised while sending the batch are logged, not rethrown.
            LogUtils.logExceptionWithString(e, "error", "network");
        }
    }

    // region Payment
    private void processCoinPayment(int money, int price, String sku, String invoiceId) {
        // The money and price parameters come from the invoice response and hide the fields of the
        // same names. When the price exceeds the balance, for example 50 against 30, the store
        // purchase is launched with the invoice id as its payload. That id is parsed with
        // Long.parseLong, so it must be numeric.
        if (price > money) {
            logPayment("Not enough money, try buy in-app");
            AugmentedSkuDetails product = skuDetailsMap.get(sku);
            if (product != null) {
                billingRepository.launchBillingFlow2(getActivity(), product, Long.parseLong(invoiceId));
            } else {
                // With no store details for the SKU, the error is logged and tracked, and the
                // in-progress flag is released. A need-coins dialog pointing to the wallet is
                // shown only if none with that tag is already up.
                billingRepository.logPurchaseError2(getContext());
                AnalyticsUtils.trackEvent("billing_problem", Param.create("description", String.format("%s not found", sku)));
                DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag("dialog_need_coins");
                if (fragment == null) {
                    ConfirmDialog dialog = ConfirmDialog.newInstance();
                    dialog.setMessageId(R.string.confirm_need_coins);
                    dialog.setPositiveButton(R.string.buy, view -> CashActivity.start(getContext()));
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show(getFragmentManager(), "dialog_need_coins");
                }
                purchaseInProgress = false;
            }
            return;
        }

        logPayment("Enough money -> Up page with coins");

        // With enough coins, the invoice is paid through the pay-invoice method of pay/up, and the
        // server does the charging.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("invoice_id", invoiceId);

        String PAY_SLUG = "pay/up";
        String METHOD_PAY = "pay-invoice";
        String request = RequestUtil.buildRequest(PAY_SLUG, METHOD_PAY, parameters);

        Application.getCashModelApi().getCashResult(request).enqueue(new Callback<ResultEmpty>() {
            @Override
            public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                // Success needs a body, a successful status, no error and a non-null, empty result
                // list; any other answer changes nothing on screen.
                if (response.body() != null) {
                    if (response.isSuccessful()) {
                        if (response.body().getError() != null) {
                            ToastHelper.showError(getActivity(), response.body().getError().getMessage());
                        } else {
                            ResultEmpty resultPay = response.body();
                            if (resultPay.getResult() != null && resultPay.getResult().size() == 0) {
                                onPaymentSuccess();
                                AnalyticsUtils.trackSpendVirtualCurrency("up", price);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultEmpty> call, Throwable t) {
                // A transport failure is logged both through the billing repository and the
                // Crashlytics breadcrumb.
                billingRepository.logPurchaseError2(getContext());
                logPayment("Retrofit error: " + t.getLocalizedMessage());
            }
        });
    }

    private void startPayment() {
        // Presses are ignored while detached or while a payment is running. Otherwise the flag is
        // set and pay/up pay-info is asked for an invoice for one unit.
        if (getActivity() == null || !isAdded() || purchaseInProgress) {
            return;
        }
        purchaseInProgress = true;
        String sku = "up_1";

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("count", 1);

        String PAY_SLUG = "pay/up";
        String METHOD_INFO = "pay-info";

        String request = RequestUtil.buildRequest(PAY_SLUG, METHOD_INFO, parameters);

        Application.getCashModelApi().getPayResult(request).enqueue(new Callback<ResultPay>() {
            @Override
            public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                if (response.body() != null) {
                    ResultPay resultPay = response.body();
                    if (resultPay.getError() != null) {
                        logPayment("Problem to start payment process: " + resultPay.getError().getMessage());
                        return;
                    }

                    String invoiceId = resultPay.getInvoiceId();
                    // An empty invoice id ends the attempt and releases the flag, so the user can
                    // press again.
                    if (TextUtils.isEmpty(invoiceId)) {
                        purchaseInProgress = false;
                        ServerLogger.logError(String.format("%s: sku = %s -> receive empty invoice_id", TAG, sku));
                        logPayment("Problem with invoice_id - it empty");
                        return;
                    }

                    // Balance and price arrive as strings and go through Integer.parseInt, which
                    // throws on non-numeric text.
                    int money = Integer.parseInt(resultPay.getMoney());
                    int price = Integer.parseInt(resultPay.getPrice());
                    if (!isAdded()) {
                        return;
                    }

                    // A user hidden from search is not charged. The flag is released and one
                    // settings dialog, tagged DIALOG_HIDDEN, leads to the privacy settings.
                    if (inSearch) {
                        processCoinPayment(money, price, sku, invoiceId);
                    } else {
                        purchaseInProgress = false;
                        DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag("DIALOG_HIDDEN");
                        if (fragment == null) {
                            ConfirmDialog dialog = ConfirmDialog.newInstance();
                            dialog.setMessageId(R.string.warning_hidden_in_search);
                            dialog.setPositiveButton(R.string.button_settings, view -> PrivacySettingsActivity.start(getActivity()));
                            dialog.setNegativeButton(R.string.cancel, null);
                            dialog.show(getParentFragmentManager(), "DIALOG_HIDDEN");
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ResultPay> call, Throwable throwable) {
                // Releasing the flag lets the next press retry from the start.
                purchaseInProgress = false;
                logPayment("Error to start payment process: " + throwable.getLocalizedMessage());
            }
        });
    }

    void logPayment(String message) {
        // Each line carries the class name, so payment steps can be followed in the Crashlytics
        // log of a later report.
        FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Mylove payment: " + message);
    }

    //region Purchase handling
    public void handlePurchase(@Nullable Purchase purchase) {
        // Only a purchase whose first product id is among the loaded store details counts as paid.
        // A null purchase or an unknown id just releases the flag.
        purchaseInProgress = false;
        if (purchase != null) {
            AugmentedSkuDetails sku = skuDetailsMap.get(purchase.getProducts().get(0));
            if (sku != null) {
                onPaymentSuccess();
                logSkuDetails(sku);
            }
        }
    }

    public void onPurchaseFailed() {
        // Only dismisses the progress dialog; the callers release purchaseInProgress themselves.
        dismissProgress();
    }

    public void showPaymentChecking() {
        // The message is set before the progress is shown, so the dialog opens with the checking
        // text.
        setProgressMessage(R.string.message_checking_payment);
        showProgress();
    }

    //endregion
    //end region Payment


    @Override
    public void onStart() {
        super.onStart();
        // Place, price and balance are reloaded on every start, so they are fresh each time the
        // screen becomes visible again.
        loadUpInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance subscription is registered here and disposed in onDestroyView.
        observeCashBalance();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        billingRepository = Injection.provideBillingRepository(getActivity());
        // Billing is connected before its status is observed. Both observers follow the view
        // lifecycle, so they stop when the view is destroyed.
        billingRepository.startDataSourceConnections();
        billingRepository.getStatusLiveData().observe(getViewLifecycleOwner(), status -> {
            if (status == null) {
                return;
            }
            String message = status.getStatus() + " " + status.getMessage();
            Log.d(TAG, "onActivityCreated: " + message);

            switch (status.getStatus()) {
                case READY:
                    // Once billing is ready, the "up_1" in-app details are requested under the
                    // "up" key; the getSkuDetails2("up") observer below receives them.
                    billingRepository.querySkuDetailsAsync(BillingClient.SkuType.INAPP, "up", Collections.singletonList("up_1"));
                    purchaseInProgress = false;
                    break;

                case PROCESSING:
                    // Shows the checking progress while the store purchase is verified.
                    showPaymentChecking();
                    break;

                case SUCCESS:
                    purchaseInProgress = false;
                    // SUCCESS first dismisses the progress shown for PROCESSING, through
                    // onPurchaseFailed, and then hands the purchase over.
                    onPurchaseFailed();
                    handlePurchase(status.getPurchase());
                    break;

                case USER_CANCELED:
                    purchaseInProgress = false;
                    String errorMessage = status.getMessage();
                    // A cancel is logged to the server only when it carries a message.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ServerLogger.logError(String.format("Error purchasing. Result failed: %s", errorMessage));
                    }
                    break;

                case ERROR:
                    purchaseInProgress = false;
                    onPurchaseFailed();
                    break;

                case NETWORK_ERROR:
                    purchaseInProgress = false;
                    onPurchaseFailed();
                    ToastHelper.show(getContext(), R.string.purchase_process_network_error);
                    break;

                case ITEM_UNAVAILABLE:
                    purchaseInProgress = false;
                    SkuDetails details = status.getSkuDetails();
                    // Missing SkuDetails are reported with an empty title.
                    String sku = details != null ? details.getTitle() : "";
                    AnalyticsUtils.onItemUnavailable(getContext(), sku);
                    break;

                case LAUNCH_BILLING_FLOW_ERROR:
                    purchaseInProgress = false;
                    if (getContext() != null) {
                        billingRepository.logPurchaseError2(getContext());
                    }
                    // The tag lookup keeps repeated launch errors from stacking dialogs.
                    DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_need_sku");
                    if (fragment == null) {
                        ConfirmDialog dialog = ConfirmDialog.newInstance();
                        dialog.setMessageId(R.string.google_sku_unreachable);
                        dialog.setPositiveButton(R.string.ok, null);
                        dialog.show(getParentFragmentManager(), "dialog_need_sku");
                    }
                    break;

                default:
                    break;
            }
        });

        billingRepository.getSkuDetails2("up").observe(getViewLifecycleOwner(), skuDetails -> {
            if (skuDetails != null) {
                for (AugmentedSkuDetails skuDetail : skuDetails) {
                    // Later emissions overwrite entries with the same SKU id, and entries are
                    // never removed.
                    skuDetailsMap.put(skuDetail.getSku(), skuDetail);
                }
            }
        });

        TooltipsViewModelFactory factory = Injection.provideTooltipsViewModelFactory();
        // The view model is scoped to this fragment, and the empty observer keeps the tooltip
        // LiveData active for the view's lifetime.
        tooltipsViewModel = new ViewModelProvider(this, factory).get(TooltipsViewModel.class);
        tooltipsViewModel.observeUpProfileTooltip().observe(getViewLifecycleOwner(), fragmentResource -> {
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repositories used by the load and payment callbacks are obtained before any view
        // exists.
        counterRepository = Injection.provideCounterRepository();
        payRepository = Injection.providePayRepository();
        userInfoRepository = Injection.provideUserInfoRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Every view bound below is used by the callbacks above, so those callbacks touch views
        // only while this layout exists.
        View root = inflater.inflate(R.layout.fragment_positin_up, container, false);

        progressView = root.findViewById(R.id.progress);
        contentView = root.findViewById(R.id.content);

        placeText = root.findViewById(R.id.place_description);
        priceText = root.findViewById(R.id.price);
        moneyAmountText = root.findViewById(R.id.current_money_amount);
        genderDescriptionText = root.findViewById(R.id.up_gender_description);
        payButton = root.findViewById(R.id.pay_up);
        // Each press is sent to startPayment, which ignores it while a payment runs. The press is
        // recorded in analytics either way.
        payButton.setOnClickListener(view -> {
            startPayment();
            AnalyticsUtils.trackEvent("screen_UpPositionFragment_pressUp");

        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, unlike dispose, leaves the CompositeDisposable usable, so a resume after the view
        // is recreated can add a new subscription.
        disposables.clear();
    }
}
