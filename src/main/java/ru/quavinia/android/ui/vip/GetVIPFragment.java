/*
 * Lets the user buy VIP days for themselves or for another login, paying with coins or through
 * Google Play billing when the coin balance is short. onResume loads the coin counter and the
 * pay/super variants, which fill the seek bar labels, the description, the buy button and the Play
 * SKU query; onPause drops those subscriptions. A buy click asks the server for an invoice
 * (pay-info), then purchaseVariant either pays it with coins (pay-invoice) or launches a Play
 * billing flow with the invoice id. The paymentInProgress flag blocks repeated clicks until a
 * server reply or a billing status from the observer set in onActivityCreated releases it, and
 * onPaymentSuccess finishes the host activity with RESULT_OK.
 */
package ru.quavinia.android.ui.vip;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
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
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.PaySuperRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TextHelper;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.PaySuper;

public class GetVIPFragment extends BillingFragment {
    private static String TAG = "GetVIPFragment";
    private View bodyLayout;
    private Button buyButton;
    private CompositeDisposable disposables = new CompositeDisposable();
    private View infoLayout;
    private boolean isMe = true;
    private TextView lastPositionView;
    private String loginTo;
    private String guestName;
    private TextView payDescriptionView;
    /**
     * Репозиторий биллинга Google Play
     */
    private BillingRepository billingRepository;
    /**
     * Репозиторий для работы с услугой
     */
    private PaySuperRepository paySuperRepository;
    /**
     * Set by requestPayment; cleared on failed server replies and by every billing status handled
     * in onActivityCreated except PROCESSING. While true, further buy clicks are ignored.
     */
    private boolean paymentInProgress;
    private View progressView;
    /**
     * The four intermediate seek bar labels; together with lastPositionView they cap the
     * selectable variants at five.
     */
    private ArrayList<TextView> positionViews;
    private CounterRepository counterRepository;
    private TextView currentMoneyView;
    private PayRepository payRepository;
    private TooltipsViewModel tooltipsViewModel;
    /**
     * Play SKU details keyed by SKU id, filled by the getSkuDetails2 observer; a later entry for
     * the same id replaces the earlier one. It stays empty until the query returns, so a Play
     * purchase attempted earlier falls back to the need-coins dialog.
     */
    private Map<String, AugmentedSkuDetails> skuDetailsMap = new HashMap();
    UserInfoRepository userInfoRepository;
    private View timeLeftLabel;
    private TextView timeLeftView;
    /**
     * Баланс монет пользователя, полученный с сервера
     */
    private int currentPosition = 0;

    /**
     * Список SKUs с сервера
     */
    private List<PaySuper.Variant> variants;

    /**
     * SKU ids of the current variants, kept so that a READY billing status can query them again
     * once the connection is up.
     */
    private List<String> skuIds = null;
    private SeekBar upCountSeekBar;
    private TextView titleView;
    private TextView titleView2;
    private TextView titleView3;

    /**
     * Попытка сделать покупку услуги.
     */
    private void purchaseVariant(int money, int price, String sku, String fullProductName,
            String invoiceId) {
        // The route depends only on the server's numbers. With money 50 and price 120 the item
        // goes through Google Play; with money 120 or 200 and price 120 it is paid from the coin
        // balance.
        if (price > money) {
            // not enough money — need buy inapp
            logPayment("Not enough money, try buy in-app");
            AugmentedSkuDetails skuDetails = this.skuDetailsMap.get(sku);
            if (skuDetails != null) {
                // The invoice id goes to the billing flow as a long, so a non-numeric id throws
                // NumberFormatException here. paymentInProgress stays set until the status
                // observer receives a billing result.
                this.billingRepository.launchBillingFlow2(getActivity(), skuDetails,
                        Long.parseLong(invoiceId));
                return;
            }
            this.billingRepository.logPurchaseError2(getContext());
            AnalyticsUtils.trackEvent("billing_problem", Param.create("description",
                    String.format("%s not found", sku)));

            // no found sku details
            DialogFragment dialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_need_coins");
            // The tag lookup keeps repeated failures from stacking several copies of the dialog.
            if (dialog == null) {
                ConfirmDialog dialog2 = ConfirmDialog.newInstance();
                dialog2.setMessageId(R.string.confirm_need_coins);
                dialog2.setPositiveButton(R.string.buy, view -> {
                    CashActivity.start(getContext());
                });
                dialog2.setNegativeButton(R.string.cancel, null);
                dialog2.show(getParentFragmentManager(), "dialog_need_coins");
            }
            this.paymentInProgress = false;
            return;
        }
        // have enough money - need buy vip-service
        logPayment("Enough money -> Vip buy with coins");
        // pay-invoice settles, out of the coin balance, the invoice obtained from pay-info.
        Map<String, Object> params = new HashMap<>();
        params.put("invoice_id", invoiceId);
        Application.getCashModelApi()
                .getCashResult(RequestUtil.buildRequest(
                        "pay/super",
                        "pay-invoice",
                        params
                ))
                .enqueue(new retrofit2.Callback<ResultEmpty>() {
                    @Override
                    public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                        if (response.body() != null && response.isSuccessful()) {
                            if (response.body().getError() == null) {
                                ResultEmpty result = response.body();
                                // Success is signalled by no error together with a present, empty
                                // result list.
                                if (result.getResult() != null && result.getResult().size() == 0) {
                                    onPaymentSuccess();

                                    AnalyticsUtils.trackSpendVirtualCurrency(
                                            fullProductName, price);
                                }
                            } else {
                                paymentInProgress = false;
                                ToastHelper.showError(getActivity(), response.body().getError().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultEmpty> call, Throwable throwable) {
                        // A failure releases paymentInProgress so the user can retry; success
                        // usually finishes the activity.
                        paymentInProgress = false;
                        billingRepository.logPurchaseError2(getContext());
                        logPayment("Retrofit error: " + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Adds a breadcrumb to the Crashlytics log, which is attached to a later crash or non-fatal
     * report rather than sent on its own.
     */
    void logPayment(String message) {
        FirebaseCrashlytics.getInstance().log("6 ) " + TAG + ": Mylove payment: " + message);
    }

    /**
     * Запрашиваем параметры для оплаты с сервера.
     */
    private void requestPayment() {
        // пред-проверки
        if (getActivity() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // The flag is checked and set on the main thread, so a second tap before the server
        // replies is dropped.
        if (paymentInProgress) {
            return;
        }
        // variants is null until loadPaySuper delivers, so taps before that do nothing.
        if (variants == null) {
            return;
        }
        paymentInProgress = true;
        // Seek bar progress indexes variants directly; this holds because setupPositions sets the
        // max to the number of shown variants minus one.
        PaySuper.Variant selectedVariant = variants.get(upCountSeekBar.getProgress());
        int days = selectedVariant.getDays();
        String sku = selectedVariant.getAndroidSku();
        Map<String, Object> params = new HashMap<>();
        params.put("days", days);
        // login_to is sent only when a login was given; BuyVipActivity passes the user's own
        // stored login here.
        if (loginTo != null) {
            params.put("login_to", loginTo);
        }
        Application.getCashModelApi()
                .getPayResult(RequestUtil.buildRequest(
                        "pay/super",
                        "pay-info",
                        params
                ))
                .enqueue(new retrofit2.Callback<ResultPay>() {
                    @Override
                    public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                        if (response.body() != null) {
                            ResultPay data = response.body();
                            if (data.getError() != null) {
                                paymentInProgress = false;
                                logPayment("Problem to start payment process: " + data.getError()
                                        .getMessage());
                            } else if (!TextUtils.isEmpty(data.getInvoiceId())) {
                                // money and price arrive as strings, and non-numeric values make
                                // parseInt throw inside the callback.
                                int money = Integer.parseInt(data.getMoney());
                                int price = Integer.parseInt(data.getPrice());
                                // The reply may arrive after the fragment has been detached, and
                                // purchaseVariant needs the activity and the parent fragment
                                // manager.
                                if (!isAdded()) {
                                    return;
                                }
                                purchaseVariant(
                                        money,
                                        price,
                                        sku,
                                        selectedVariant.getThingName(),
                                        data.getInvoiceId()
                                );
                            } else {
                                // An error-free reply without an invoice id cannot be paid, so it
                                // is reported to the server log and the flag is released.
                                paymentInProgress = false;
                                ServerLogger.logError(String.format(
                                        "%s: sku = %s -> receive empty invoice_id",
                                        TAG,
                                        sku
                                ));
                                logPayment("Problem with invoice_id - it empty");
                            }
                        } else {
                            // A reply without a body, as Retrofit gives for an unsuccessful HTTP
                            // status, also releases the flag.
                            paymentInProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultPay> call, Throwable throwable) {
                        paymentInProgress = false;
                        logPayment("Error to start payment process: " + throwable
                                .getLocalizedMessage());
                    }
                });
    }

    /**
     * @param loginTo   Логин пользователя, которому покупаем VIP услугу. Может отсутствовать
     * @param isMe      Это покупка для себя?
     * @param guestName Имя пользователя, которому покупаем VIP услугу
     * @return Фрагмент покупки услуги VIP
     */
    public static GetVIPFragment newInstance(String loginTo, boolean isMe, String guestName) {
        // Arguments survive fragment recreation, unlike plain fields; the keys match those read
        // back in onCreateView.
        Bundle args = new Bundle();
        args.putString("login", loginTo);
        args.putBoolean("isme", isMe);
        args.putString("guestName", guestName);

        GetVIPFragment fragment = new GetVIPFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks billing for in-app SKU details under the vip group; the results arrive through the
     * getSkuDetails2("vip") observer and land in skuDetailsMap.
     */
    private void querySkus(List<String> skus) {
        this.billingRepository.querySkuDetailsAsync("inapp", "vip", skus);
    }

    private void prepareSkus(List<PaySuper.Variant> variantList) {
        // An empty list leaves skuIds untouched, so a READY status then queries the previous ids
        // again, if there are any.
        if (!variantList.isEmpty()) {
            List<String> skus = new ArrayList<>();
            for (PaySuper.Variant variant : variantList) {
                skus.add(variant.getAndroidSku());
            }
            this.skuIds = skus;
            querySkus(skus);
        }
    }

    private void showProgress(boolean show) {
        this.bodyLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        this.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private boolean hasSkus() {
        return this.skuIds != null && this.skuIds.size() > 0;
    }

    /**
     * Shows the coin balance from the stored counters. The return leaves the lambda at the first
     * cash counter, so any later counters in the list are not looked at.
     */
    private void loadCounter() {
        this.disposables.add(this.counterRepository.getCounters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(counters -> {

                    for (Counter c : counters) {
                        String title;
                        switch (c.key) {
                            case "cash":
                                // getQuantityString picks the plural form for c.count (one coin
                                // versus five coins) and also fills the number in as the format
                                // argument.
                                Resources res = this.currentMoneyView.getContext().getResources();
                                title =
                                        this.getString(R.string.person_cash_have,
                                                res.getQuantityString(
                                                        R.plurals.coins,
                                                        c.count,
                                                        c.count
                                                )
                                        );
                                this.currentMoneyView.setText(NumberUtil.format(title));
                                return;
                            default: // nothing
                        }
                    }
                }));
    }

    private void loadPaySuper() {
        // The form stays hidden behind the progress view until a response with data arrives.
        showProgress(true);
        this.disposables.add(this.paySuperRepository.getPaySuper().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            PaySuper ps = response.getData();
            if (ps != null) {
                this.variants = ps.getVariants();
                // A missing money value counts as a zero balance.
                this.currentPosition = ps.getMoney() != null ? ps.getMoney() : 0;
                // Stores the fresh balance as the cash counter that loadCounter reads.
                this.counterRepository
                        .saveCounter(new Counter(2L, "cash", this.currentPosition));
                // The request runs off the main thread and the view may be gone by the time it
                // returns; in that case only the counter is saved.
                if (isAdded()) {
                    showProgress(false);
                    setupPositions(this.variants);
                    if (this.isMe) {
                        if (ps.getInterval() != null) {
                            // Remaining VIP time is shown only for the user's own purchase, and
                            // only when the server sends an interval.
                            showTimeLeft(ps.getInterval());
                        }
                    }
                    // Fills the description and the button for the seek bar's current position.
                    // The Play price appears only for SKUs already present in skuDetailsMap at
                    // this moment.
                    updateVariantInfo(upCountSeekBar.getProgress());
                    prepareSkus(this.variants);
                }
            }
        }, e -> {
            isAdded();
            LogUtils.logException(e);
        }));
    }

    private void updateBuyButton(String productId, int money) {
        // Returns only when the fragment is both detached and without a view.
        if (!isAdded() && getView() == null) {
            return;
        }
        AugmentedSkuDetails details = this.skuDetailsMap.get(productId);
        String priceSubtitle = null;
        // Here money is the variant price passed by updateVariantInfo. The Play price is shown
        // only when that price exceeds the coin balance, which matches the Play route in
        // purchaseVariant. Price 120 with balance 50 shows it; with balance 120 or 200 it does
        // not. A zero price or an unknown SKU also hides it.
        if (!(details == null || money <= 0 || money <= this.currentPosition)) {
            String googlePrice = details.getPrice();
            // When the short-price test is on, the Play price string is rewritten with a fixed
            // replacement before display.
            if (this.payRepository.isShortPriceTest()) {
                googlePrice = googlePrice.replace(",00\u00a0\u20bd", "\u00a0\u20bd");
            }
            priceSubtitle = this.buyButton.getContext()
                    .getString(R.string.format_price_for, googlePrice);
        }
        int titleId;
        // Gift mode takes priority; otherwise an existing VIP status selects the continue text,
        // and anyone else gets the take text.
        if (!isMe) {
            titleId = R.string.donate_vip_to;
        } else if (AppPreferences.getInstance().isVip()) {
            titleId = R.string.continue_vip;
        } else {
            titleId = R.string.take_vip;
        }
        CharSequence title =
                TextHelper.buildSpannedText(this.buyButton.getContext(), this.getString(titleId), priceSubtitle);
        this.buyButton.setText(title);
    }

    private void updateVariantInfo(int position) {
        // Positions past the end of variants are ignored; this can happen when the seek bar range
        // is wider than the variant list.
        if (this.variants.size() > position) {
            PaySuper.Variant variant = this.variants.get(position);
            int price = variant.getPrice();
            Resources res = this.payDescriptionView.getContext().getResources();
            String text =
                    String.format(getString(R.string.vip_pay_short_description),
                            res.getQuantityString(R.plurals.coins, price, price));
            this.payDescriptionView.setText(NumberUtil.format(text));
            updateBuyButton(variant.getAndroidSku(), price);
        }
    }

    private void setupPositions(List<PaySuper.Variant> variantList) {
        // One slot per intermediate label plus the last label, so at most five variants. With
        // three variants, size is 3, the seek bar max is 2, labels one and two show variants 0 and
        // 1, and the last label shows variant 2. With seven variants, only the first five are
        // reachable.
        int size = Math.min(variantList.size(), this.positionViews.size() + 1);
        // With an empty list nothing changes and the seek bar keeps its previous range.
        if (size <= 0) return;
        this.upCountSeekBar.setMax(size - 1);
        // Labels at index size minus one and beyond keep the visibility they already have.
        for (int i = 0; i < size - 1; i++) {
            TextView view = this.positionViews.get(i);
            view.setVisibility(View.VISIBLE);
            view.setText(String.valueOf(variantList.get(i).getDays()));
        }
        this.lastPositionView.setText(String.valueOf(variantList.get(size - 1).getDays()));
    }


    private void showTimeLeft(int duration) {
        String title;
        TimeUtils.TimeAgoInfo ta = TimeUtils.splitDuration(duration);
        List<String> parts = new LinkedList<>();
        // Only the largest non-zero unit is shown: a split of 2 days and 5 hours gives just the
        // days text, and 0 days and 3 hours gives the hours text.
        if (ta.getDays() > 0) {
            int days = ta.getDays();
            title =
                    this.timeLeftView.getContext().getResources()
                            .getQuantityString(R.plurals.days, days, days);
            parts.add(title);
        } else if (ta.getHours() > 0) {
            int hours = ta.getHours();
            title =
                    this.timeLeftView.getContext().getResources()
                            .getQuantityString(R.plurals.hours, hours, hours);
            parts.add(title);
        } else if (ta.getMinutes() > 0) {
            int minutes = ta.getMinutes();
            title =
                    this.timeLeftView.getContext().getResources()
                            .getQuantityString(R.plurals.minutes, minutes, minutes);
            parts.add(title);
        }
        // If days, hours and minutes are all zero, the list is empty and the joined text is empty
        // while the label is still made visible.
        title = TextUtils.join(" ", parts);
        title = NumberUtil.format(title);
        this.timeLeftLabel.setVisibility(View.VISIBLE);
        this.timeLeftView.setText(title);
        this.timeLeftView.setVisibility(View.VISIBLE);
    }


    private void onPaymentSuccess() {
        Activity activity = this.getActivity();
        // Guards against callbacks that arrive after the fragment has left its activity.
        if (activity == null || !this.isAdded()) {
            return;
        }
        // Local VIP flags change only for a purchase for oneself; a gift leaves them as they are.
        if (this.isMe) {
            AppPreferences.getInstance().setVip(true);

            userInfoRepository.setVip(true);
        }
        ToastHelper.showToast(activity, this.getResources().getString(R.string.payment_ready));
        // RESULT_OK reaches the fragment that started BuyVipActivity or BuyVipActivityWithHistory
        // for a result.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        // finish only requests closing, so this call still runs afterwards through the fragment's
        // view model.
        tooltipsViewModel.triggerVipSettingsTooltip();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views and reads the arguments written by newInstance; a missing key keeps the
        // field default, so isMe stays true.
        View root = inflater.inflate(R.layout.fragment_pay_vip, container, false);
        this.buyButton = root.findViewById(R.id.buy_vip);
        this.titleView = root.findViewById(R.id.vip_title);
        this.titleView2 = root.findViewById(R.id.vip_title2);
        this.titleView3 = root.findViewById(R.id.vip_title3);
        this.upCountSeekBar = root.findViewById(R.id.up_count);
        this.timeLeftView = root.findViewById(R.id.time_left);
        this.payDescriptionView = root.findViewById(R.id.pay_description);
        this.timeLeftLabel = root.findViewById(R.id.time_left_label);
        this.progressView = root.findViewById(R.id.progress);
        this.bodyLayout = root.findViewById(R.id.content);
        this.positionViews = new ArrayList<>();
        this.positionViews.add(root.findViewById(R.id.vip_position_1));
        this.positionViews.add(root.findViewById(R.id.vip_position_2));
        this.positionViews.add(root.findViewById(R.id.vip_position_3));
        this.positionViews.add(root.findViewById(R.id.vip_position_4));
        this.lastPositionView = root.findViewById(R.id.vip_position_last);
        this.currentMoneyView = root.findViewById(R.id.current_money_amount);
        // Taps go straight to requestPayment, whose guards drop clicks while data is missing or a
        // payment is running.
        this.buyButton.setOnClickListener(view -> requestPayment());
        Bundle args = this.getArguments();
        if (args != null) {
            if (args.containsKey("isme")) {
                this.isMe = args.getBoolean("isme");
            }
            if (args.containsKey("login")) {
                this.loginTo = args.getString("login");
            }
            if (args.containsKey("guestName")) {
                this.guestName = args.getString("guestName");
            }
            // Title texts are set only when arguments exist; without them the layout texts stay.
            if (this.isMe) {
                AppPreferences prefs = AppPreferences.getInstance();
                String myName = prefs.getName();
                this.titleView.setText(getString(R.string.vip_options_title, myName));
                this.titleView2.setText(getString(R.string.vip_options_title2));
                this.titleView3.setText(getString(R.string.vip_options_title3));
            } else {
                titleView.setText(getString(R.string.vip_donate_options_title));
                this.titleView2.setText(this.guestName);
                this.titleView3.setText(getString(R.string.vip_donate_options_title2));
            }
        }
        // The listener reads infoLayout only when clicked, by which time the field has been
        // assigned below, so attaching it first works.
        this.titleView3.setOnClickListener(view -> {
            if (this.infoLayout.isShown()) {
                AnimationUtil.hide(this.infoLayout);
            } else {
                AnimationUtil.show(this.infoLayout);
            }
        });
        this.infoLayout = root.findViewById(R.id.vip_info_layout);
        this.infoLayout.setOnClickListener(view -> AnimationUtil.hide(this.infoLayout));
        this.titleView.setOnClickListener(view -> {
            if (this.infoLayout.isShown()) {
                AnimationUtil.hide(this.infoLayout);
            } else {
                AnimationUtil.show(this.infoLayout);
            }
        });
        this.upCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Changes before variants load, or after detachment, are ignored; loadPaySuper
                // later calls updateVariantInfo with the current progress itself.
                if (getActivity() != null && isAdded() && variants != null) {
                    updateVariantInfo(progressValue);
                }
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both loads run on every resume, so coming back from the coin screen opened by the
        // need-coins dialog refreshes the balance and the variants.
        loadCounter();
        loadPaySuper();
    }

    @Override
    public void onPause() {
        super.onPause();
        // clear disposes the running subscriptions but, unlike dispose, keeps the
        // CompositeDisposable usable for the next onResume.
        this.disposables.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TooltipsViewModelFactory tooltipsViewModelFactory =
                Injection.provideTooltipsViewModelFactory();
        // The view model is scoped to this fragment; onPaymentSuccess uses it to trigger the VIP
        // settings tooltip.
        this.tooltipsViewModel =
                new ViewModelProvider(this, tooltipsViewModelFactory).get(TooltipsViewModel.class);
        tooltipsViewModel.observeVipSettingsTooltip().observe(getViewLifecycleOwner(), value -> {
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.counterRepository = Injection.provideCounterRepository();

        this.paySuperRepository = Injection.providePaySuperRepository();
        this.payRepository = Injection.providePayRepository();
        Injection.init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The billing repository is built here because it needs the activity. Repositories that
        // need no activity are taken in onCreate.
        this.billingRepository = Injection.provideBillingRepository(getActivity());
        // The connection is started before observing. A READY status then queries the SKUs again
        // if loadPaySuper already prepared them.
        this.billingRepository.startDataSourceConnections();
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        billingRepository.getStatusLiveData().observe(getViewLifecycleOwner(), status -> {
            String logMessage;
            String detail;
            if (status == null) {
                return;
            }
            logMessage = status.getStatus() + " " + status.getMessage();
            Log.d(GetVIPFragment.TAG, "onActivityCreated: " + logMessage);
            // Every listed status except PROCESSING clears paymentInProgress, so the user can buy
            // again after any of these outcomes.
            switch (status.getStatus()) {
                case READY:
                    this.paymentInProgress = false;
                    if (this.hasSkus()) {
                        this.querySkus(this.skuIds);
                    }
                    break;
                case PROCESSING:
                    // Shows a checking-payment message until SUCCESS, ERROR or NETWORK_ERROR
                    // dismisses it through onPurchaseFinished.
                    this.showPaymentProcessing();
                    break;
                case SUCCESS:
                    this.paymentInProgress = false;
                    onPurchaseFinished();
                    // The progress is dismissed first; handlePurchase may then finish the
                    // activity.
                    handlePurchase(status.getPurchase());
                    break;
                case ERROR:
                    this.paymentInProgress = false;
                    onPurchaseFinished();
                    break;
                case USER_CANCELED:
                    this.paymentInProgress = false;
                    detail = status.getMessage();
                    // A cancel that carries a message is reported to the server log; a plain
                    // cancel is silent.
                    if (!TextUtils.isEmpty(detail)) {
                        ServerLogger.logError(String.format("Error purchasing. Result failed: %s",
                                detail));
                    }
                    break;
                case NETWORK_ERROR:
                    this.paymentInProgress = false;
                    onPurchaseFinished();
                    ToastHelper.show(this.getContext(), R.string.purchase_process_network_error);
                    break;
                case ITEM_UNAVAILABLE:
                    this.paymentInProgress = false;
                    detail = "";
                    // Reports the SKU id, or an empty string when no details came with the status.
                    if (!(status.getSkuDetails() == null)) {
                        detail = status.getSkuDetails().getSku();
                    }
                    AnalyticsUtils.onItemUnavailable(getContext(), detail);
                    break;
                case LAUNCH_BILLING_FLOW_ERROR:
                    this.paymentInProgress = false;
                    if (this.getContext() != null) {
                        this.billingRepository.logPurchaseError2(this.getContext());
                    }
                    DialogFragment dialog =
                            (DialogFragment) this.getParentFragmentManager().findFragmentByTag("dialog_need_sku");
                    // The tag lookup keeps the unreachable-SKU dialog to one copy at a time.
                    if (dialog == null) {
                        ConfirmDialog dialog2 = ConfirmDialog.newInstance();
                        dialog2.setMessageId(R.string.google_sku_unreachable);
                        dialog2.setPositiveButton(R.string.ok, null);
                        dialog2.show(this.getParentFragmentManager(), "dialog_need_sku");
                    }
                    break;
                default:
            }
        });

        // Fills skuDetailsMap, which purchaseVariant, updateBuyButton and handlePurchase read; a
        // null list is ignored and existing entries stay.
        this.billingRepository.getSkuDetails2("vip").observe(getViewLifecycleOwner(), list -> {
            if (list != null) {
                for (AugmentedSkuDetails skuDetails : list) {
                    this.skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
            }
        });
        userInfoRepository = Injection.provideUserInfoRepository();
    }

    public void showPaymentProcessing() {
        setProgressMessage(R.string.message_checking_payment);
        showProgress();
    }

    /**
     * Only the first product of the purchase is looked up. A null purchase, or one whose SKU is
     * not in skuDetailsMap, does not count as paid here, and the activity stays open.
     */
    public void handlePurchase(Purchase purchase) {
        this.paymentInProgress = false;
        if (purchase != null) {
            AugmentedSkuDetails skuDetails = this.skuDetailsMap.get(purchase.getProducts().get(0));
            if (skuDetails != null) {
                onPaymentSuccess();
                logSkuDetails(skuDetails);
            }
        }
    }

    public void onPurchaseFinished() {
        dismissProgress();
    }
}
