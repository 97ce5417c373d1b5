/*
 * Shows the balance and the coin packs from the pay/cash request, then asks the billing view model
 * for the store's details of those packs by their thing names. Either answer redraws the buttons
 * through showPacks, which puts the store's price in place of the rouble price once it is known. A
 * purchase first asks pay-info for an invoice, then starts the store's flow with the pack's
 * details and that invoice id. The status stream reports how it ended, and a success reloads the
 * balance. paymentInProgress keeps a second purchase from starting while one is running.
 */
package ru.quavinia.android.ui.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dating.mylove.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.PayCash;

/**
 * The wallet: the user's coins and the coin packs for sale (pay/cash), each bought through the
 * store with the invoice that pay-info gives; the history opens from the toolbar.
 */
public class BuyCoinsFragment extends BillingFragment {

    private TextView moneyView;
    private LinearLayout packsView;
    private View progressView;

    /**
     * Set in onViewCreated; loadProducts and buy call it, so they must not run before the view
     * exists.
     */
    private PaymentMethodViewModel viewModel;
    /**
     * Cleared in onPause, so a pay/cash answer that arrives after the pause is dropped; onResume
     * asks again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** The store's details of the packs, by SKU; empty until the store has answered. */
    private final Map<String, AugmentedSkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * The packs from the last pay/cash answer. While this is empty, showPacks draws no buttons and
     * loadProducts asks the store for nothing.
     */
    private List<PayCash.Variant> variants = new ArrayList<>();
    /**
     * Set in buy and cleared on each path that ends a purchase: a failed request, a refused
     * invoice, missing details, or any status except READY and PROCESSING.
     */
    private boolean paymentInProgress;

    public static BuyCoinsFragment newInstance() {
        return new BuyCoinsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_coins, container, false);
        moneyView = view.findViewById(R.id.current_money_amount);
        packsView = view.findViewById(R.id.packs);
        progressView = view.findViewById(R.id.progress);
        view.findViewById(R.id.history).setOnClickListener(v -> CashHistoryActivity.start(v.getContext()));

        ((TextView) view.findViewById(R.id.toolbar_title)).setText(R.string.buy_coins);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PaymentMethodViewModelFactory factory = new PaymentMethodViewModelFactory(
                Injection.providePayCashRepository(), null,
                Injection.provideBillingRepository(requireActivity()), AppPreferences.getInstance());
        // Scoped to this fragment, so the model and its billing connection last as long as the
        // fragment, not just its view.
        viewModel = new ViewModelProvider(this, factory).get(PaymentMethodViewModel.class);
        viewModel.getStatus().observe(getViewLifecycleOwner(), status -> {
            if (status == null) {
                return;
            }
            switch (status.getStatus()) {
                // READY means the store can be asked. If variants is still empty, loadProducts
                // does nothing here, and the products are requested once pay/cash answers instead.
                case READY:
                    loadProducts();
                    break;
                // Reloading pay/cash shows the coins just bought and refreshes the counter the
                // other screens read.
                case SUCCESS:
                    paymentInProgress = false;
                    ToastHelper.show(getContext(), R.string.payment_ready);
                    loadPayCash();
                    break;
                case PROCESSING:
                    break;
                // Reconnects so the pack details can load again, then tells the user the pack
                // could not be reached.
                case LAUNCH_BILLING_FLOW_ERROR:
                    paymentInProgress = false;
                    viewModel.connect(getContext());
                    ConfirmDialog dialog = ConfirmDialog.newInstance();
                    dialog.setMessageId(R.string.google_sku_unreachable);
                    dialog.setPositiveButton(R.string.ok, null);
                    dialog.show(getParentFragmentManager(), "dialog_need_sku");
                    break;
                // Any other status ends the purchase, so the buttons can start a new one.
                default:
                    paymentInProgress = false;
                    break;
            }
        });
        // Entries are only added or overwritten by SKU, never removed. A later list adds to the
        // earlier ones, and a pack the store never returns keeps its rouble price.
        viewModel.getSkuDetails().observe(getViewLifecycleOwner(), list -> {
            for (AugmentedSkuDetails details : list) {
                skuDetailsMap.put(details.getSku(), details);
            }
            showPacks();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, for example back from the history, so the balance is
        // current.
        loadPayCash();
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    /** The balance and the packs; the balance also goes to the cash counter the other screens show. */
    private void loadPayCash() {
        progressView.setVisibility(View.VISIBLE);
        disposables.add(Injection.providePayCashRepository().getPayCash()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    progressView.setVisibility(View.GONE);
                    PayCash payCash = response.getData();
                    // With no data, the old packs stay on screen, and a toast appears only when
                    // the response carries an error.
                    if (payCash == null) {
                        if (response.getError() != null) {
                            ToastHelper.showError(getContext(), response.getError().getMessage());
                        }
                        return;
                    }
                    // A missing balance counts as 0. The plural is chosen by the same number it
                    // shows: for 5, the coins plural is picked by 5 and formatted with 5.
                    int money = payCash.getMoney() != null ? payCash.getMoney() : 0;
                    Injection.provideCounterRepository().saveCounter(new Counter(2L, "cash", money));
                    moneyView.setText(NumberUtil.format(getString(R.string.person_cash_have,
                            getResources().getQuantityString(R.plurals.coins, money, money))));
                    // A missing list becomes empty, so showPacks clears the buttons rather than
                    // keeping the old ones.
                    variants = payCash.getVariants() != null ? payCash.getVariants() : new ArrayList<>();
                    // The buttons are drawn at once with the rouble price; loadProducts then asks
                    // for the store's prices, and their arrival redraws the buttons.
                    showPacks();
                    loadProducts();
                }, e -> progressView.setVisibility(View.GONE)));
    }

    private void loadProducts() {
        List<String> skus = new ArrayList<>();
        for (PayCash.Variant variant : variants) {
            // A pack's thing name is its SKU at the store, and the same key that skuDetailsMap and
            // buy look details up by. Duplicate names are sent as they are.
            skus.add(variant.getThingName());
        }
        if (!skus.isEmpty()) {
            viewModel.loadProducts(skus);
        }
    }

    /** One button a pack: its coins, its bonus, and the store's price when the store gave one. */
    private void showPacks() {
        // Called from asynchronous answers, so it returns when the fragment has no view.
        if (getView() == null) {
            return;
        }
        // Each call rebuilds every button, so redrawing never adds duplicates.
        packsView.removeAllViews();
        for (PayCash.Variant variant : variants) {
            // getPrice is the pack's coin count, and the same number buy sends as coins.
            int coins = variant.getPrice();
            String title = getResources().getQuantityString(R.plurals.coins, coins, coins);
            // A null or zero bonus adds nothing. A bonus of 20 appends " + 20" to the coins text.
            if (variant.getBonus() != null && variant.getBonus() > 0) {
                title += " + " + variant.getBonus();
            }
            AugmentedSkuDetails details = skuDetailsMap.get(variant.getThingName());
            // The store's price comes first, then getPriceRub. If both are empty, the button shows
            // only the coins text.
            String price = details != null ? details.getPrice() : variant.getPriceRub();
            Button button = new Button(packsView.getContext());
            button.setText(NumberUtil.format(TextUtils.isEmpty(price) ? title
                    : title + " " + getString(R.string.format_price_for, price)));
            button.setOnClickListener(v -> buy(variant));
            packsView.addView(button);
        }
    }

    /** pay-info gives the invoice of the pack; the store's purchase pays it. */
    private void buy(PayCash.Variant variant) {
        // A tap during a running purchase is ignored.
        if (paymentInProgress) {
            return;
        }
        paymentInProgress = true;
        Map<String, Object> params = new HashMap<>();
        params.put("coins", variant.getPrice());
        Application.getCashModelApi().getPayResult(RequestUtil.buildRequest("pay/cash", "pay-info", params))
                .enqueue(new Callback<ResultPay>() {
                    @Override
                    public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                        ResultPay result = response.body();
                        // With no body, or the fragment detached, the purchase ends without a
                        // message.
                        if (result == null || !isAdded()) {
                            paymentInProgress = false;
                            return;
                        }
                        // An error, or an empty invoice id, ends the purchase. The server's
                        // message is shown when there is one, and the unreachable text when there
                        // is not.
                        if (result.getError() != null || TextUtils.isEmpty(result.getInvoiceId())) {
                            paymentInProgress = false;
                            ToastHelper.showError(getContext(), result.getError() != null
                                    ? result.getError().getMessage() : getString(R.string.google_sku_unreachable));
                            return;
                        }
                        AugmentedSkuDetails details = skuDetailsMap.get(variant.getThingName());
                        // The store has not given this pack's details yet, so it reconnects to
                        // load them, and the user can tap again later.
                        if (details == null) {
                            paymentInProgress = false;
                            viewModel.connect(getContext());
                            ToastHelper.showError(getContext(), R.string.google_sku_unreachable);
                            return;
                        }
                        // The invoice id is sent to the store flow as a long, so it has to be
                        // decimal digits. paymentInProgress stays set until the status stream
                        // reports the outcome.
                        viewModel.launchBillingFlow(requireActivity(), details, Long.parseLong(result.getInvoiceId()));
                    }

                    @Override
                    public void onFailure(Call<ResultPay> call, Throwable t) {
                        paymentInProgress = false;
                        // The flag is cleared even when detached, but the toast needs the fragment
                        // to be attached.
                        if (isAdded()) {
                            ToastHelper.showError(getContext(), R.string.purchase_process_network_error);
                        }
                    }
                });
    }
}
