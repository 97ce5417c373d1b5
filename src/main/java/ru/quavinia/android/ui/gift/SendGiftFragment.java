/*
 * Lets the user pick a gift for the recipient named in the fragment arguments, then sends it
 * either free or paid with coins, buying coins in-app when the balance is short. onCreate gets the
 * repositories, onCreateView builds the grid, onActivityCreated reads the arguments, starts
 * billing and its observers, and loads the gift list from the server. Tapping a gift stores
 * surpriseId and surprisePrice and relabels the send button. A paid send first asks the server for
 * an invoice, then startGiftPayment either pays it from the coin balance or launches a store
 * purchase; paymentInProgress blocks repeat sends while a payment runs. A successful send or
 * payment closes the host activity with RESULT_OK.
 */
package ru.quavinia.android.ui.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.Injection;
import ru.quavinia.android.ab.TooltipsViewModel;
import ru.quavinia.android.ab.TooltipsViewModelFactory;
import ru.quavinia.android.billing.Config;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BillingFragment;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.StickyHeaderItemDecoration;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TextHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Counter;

/** Lets the user choose a gift and send it */
public class SendGiftFragment extends BillingFragment {

    /**
     * Used as a prefix in the Crashlytics breadcrumbs and in the server error log, so entries can
     * be traced to this screen.
     */
    private static final String LOG_TAG = SendGiftFragment.class.getSimpleName();

    /**
     * In-app product IDs queried under the "surprise" key; the details that come back fill
     * skuDetailsById, keyed by these IDs.
     */
    private static final String[] SURPRISE_SKUS = new String[] {
        "surprise_100",
        "surprise_300",
        "surprise_500",
        "surprise_1000"
    };

    private String gender;
    private ImageView userGiftImage;
    private Button sendGiftButton;
    private CheckBox onlyUserCheckBox;
    private EditText messageEdit;
    /**
     * Null until a gift is tapped; onSendClicked refuses to send while it is null.
     */
    private String surpriseId;
    private ImageView avatarImage;

    private GiftAdapter giftAdapter;
    private RecyclerView giftGrid;
    private GridLayoutManager gridLayoutManager;
    /**
     * Recipient login from the arguments, or "" when the key is absent; sent with every gift and
     * payment request.
     */
    private String login;
    /**
     * Async callbacks reach the activity through this; get() returns null once the activity has
     * been collected.
     */
    private WeakReference<Activity> activityRef;

    private BillingRepository billingRepository;
    private CounterRepository counterRepository;
    private PayRepository payRepository;
    private AppSchedulers appSchedulers;

    /**
     * Filled by the getSkuDetails2 observer and only ever added to, so it stays empty until the
     * store answers the SKU query.
     */
    private Map<String, AugmentedSkuDetails> skuDetailsById = new HashMap<>();
    private TextView messageCountView;
    private LinearLayout sendGiftLayout;
    private TooltipsViewModel tooltipsViewModel;

    /**
     * Coin price of the selected gift, 0 until one is chosen; above 0 selects the paid path in
     * onSendClicked.
     */
    private int surprisePrice;
    /**
     * Set by requestPaymentInfo so a second tap cannot start a parallel payment; the failure
     * callbacks and most billing statuses clear it again.
     */
    private boolean paymentInProgress;

    /**
     * Holds the counter subscription from loadCashBalance; cleared in onPause.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Coin balance from the "cash" counter; updateSendButton shows a store price only when the
     * gift costs more than this.
     */
    private int cashBalance = 0;

    /**
     * Chooses how to settle an invoice already issued by pay-info: current and price are coins
     * from the server. With current 50 and price 100, the in-app branch buys the coin pack for
     * sku; with current 300 and price 100, the invoice is paid from the balance.
     */
    private void startGiftPayment(int current, int price, String sku, String assetId, String invoiceId) {
        if (price > current) {
            logPaymentEvent("Not enough money, try buy in-app");
            // Not enough money on the account. Buy coins in-app
            AugmentedSkuDetails sku1 = skuDetailsById.get(sku);
            if (sku1 != null) {
                // The invoice ID goes to the purchase flow as a long, so a non-numeric ID throws
                // NumberFormatException here. The flag stays set because the outcome arrives later
                // through the billing status observer.
                billingRepository.launchBillingFlow2(getActivity(), sku1, Long.parseLong(invoiceId));
            } else {
                billingRepository.logPurchaseError2(getContext());

                AnalyticsUtils.trackEvent("billing_problem",
                        Param.create("description", String.format("%s not found", sku)));

                // The tag lookup keeps repeated taps from stacking several copies of the same
                // dialog.
                if (getParentFragmentManager().findFragmentByTag("dialog_need_coins") == null) {
                    ConfirmDialog dialog = ConfirmDialog.newInstance();
                    dialog.setMessageId(R.string.confirm_need_coins);
                    dialog.setPositiveButton(R.string.buy, view -> CashActivity.start(getContext()));
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show(getParentFragmentManager(), "dialog_need_coins");
                }

                // Reset only in this branch, since no purchase flow was started that would report
                // back through a billing status.
                paymentInProgress = false;
            }
        } else {
            logPaymentEvent("Enough money -> Vip buy with coins");
            // Enough coins on the balance. Pay the invoice with coins
            Map<String, Object> data = new HashMap<>();
            data.put("invoice_id", invoiceId);

            // pay-invoice needs only the invoice ID; recipient, gift and text were already sent
            // with pay-info.
            String vipUrl = RequestUtil.buildRequest("pay/surprise", "pay-invoice", data);

            ru.quavinia.android.Application.getCashModelApi().getCashResult(vipUrl).enqueue(new retrofit2.Callback<ResultEmpty>() {
                @Override
                public void onResponse(retrofit2.Call<ResultEmpty> call,
                              retrofit2.Response<ResultEmpty> response) {
                    // A null body or an unsuccessful HTTP status falls through with no toast and
                    // no state change.
                    if (response.body() != null && response.isSuccessful()) {
                        ResultEmpty resultEmpty = response.body();
                        if (resultEmpty.getError() == null) {
                            // Success here means no error and an empty, non-null result list. Any
                            // other body shows nothing.
                            if (resultEmpty.getResult() != null && resultEmpty.getResult().size() == 0) {
                                finishWithSuccess();
                                // track the coins spent on the gift
                                AnalyticsUtils.trackSpendVirtualCurrency(String.format("gift_%s", assetId), price);
                            }
                        } else {
                            paymentInProgress = false;
                            // Same object as resultEmpty; the server's error message is shown as
                            // is.
                            ToastHelper.showError(activityRef.get(), response.body().getError().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResultEmpty> call, Throwable t) {
                    paymentInProgress = false;
                    billingRepository.logPurchaseError2(getContext());
                    logPaymentEvent("Retrofit error: " + t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * The keys written here are read back in onActivityCreated; an empty or missing avatar falls
     * back to the gender default image.
     */
    public static SendGiftFragment newInstance(String login, String avatar, String gender) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("avatar", avatar);
        args.putString("gender", gender);

        SendGiftFragment fragment = new SendGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the gift catalogue for this recipient through the request manager, then builds the
     * adapter and grid from the "surprises" list in the result bundle. It runs once, from
     * onActivityCreated, after login is known.
     */
    private void loadSurprises() {
        final Request getVipsRequest = new Request(280);
        getVipsRequest.put("login", login);

        MyLoveRequestManager.getInstance(activityRef.get()).execute(
                getVipsRequest,
                new DefaultRequestListener(activityRef.get()) {

                    @Override
                    public void onRequestCustomError(Request request, Bundle errorBundle) {
                        super.onRequestCustomError(request, errorBundle);
                        FirebaseCrashlytics.getInstance().log("6 ) " + LOG_TAG + ": load surprises error");
                    }

                    @Override
                    public void onRequestFinished(Request request, Bundle resultBundle) {
                        super.onRequestFinished(request, resultBundle);

                        if (!isAdded()) {
                            // no need to any actions.
                            // This fragment was removed;
                            return;
                        }

                        // get all surprises
                        ArrayList<Surprise> surprises =
                                resultBundle.getParcelableArrayList("surprises");

                        // Each tap swaps the preview image, stores the gift's ID and coin price,
                        // and relabels the button, so the last tapped gift is the one sent.
                        giftAdapter = new GiftAdapter(surprises, surprise -> {
                            if (!TextUtils.isEmpty(surprise.getUrl())) {
                                GlideApp.with(SendGiftFragment.this.getContext())
                                        .load(surprise.getUrl())
                                        .placeholder(R.drawable.ph_avatar_small)
                                        .into(userGiftImage);
                            } else {
                                // Clearing through Glide cancels any pending load of an earlier
                                // gift and empties the preview when this gift has no image URL.
                                Context context = userGiftImage.getContext();
                                GlideApp.with(context).clear(userGiftImage);
                            }
                            surpriseId = surprise.getSurpriseId();
                            surprisePrice = surprise.getCoins();
                            updateSendButton(surprisePrice);
                        });

                        // Installed after the adapter exists because the lookup reads its view
                        // types. With 4 columns, a type-2 cell takes 1 span, so four gifts share a
                        // row, and any other type takes all 4.
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int i) {
                                int spanSize;
                                // view type 2 takes one cell, all others take the whole row
                                if (giftAdapter.getItemViewType(i) != 2) {
                                    spanSize = gridLayoutManager.getSpanCount();
                                } else {
                                    spanSize = 1;
                                }
                                return spanSize;
                            }
                        });

                        giftGrid.setAdapter(giftAdapter);
                        // The decoration takes the adapter to keep its header rows pinned at the
                        // top of the grid while it scrolls.
                        giftGrid.addItemDecoration(new StickyHeaderItemDecoration(giftAdapter));
                    }
                });
    }

    /**
     * Asks the store for the coin pack details; called on READY, as the query needs a connected
     * billing client. The "surprise" key matches the one observed through getSkuDetails2.
     */
    private void querySurpriseSkus() {
        billingRepository.querySkuDetailsAsync("inapp", "surprise", Arrays.asList(SURPRISE_SKUS));
    }

    /**
     * Shared end of the coin payment and of a store purchase. It does nothing when the activity is
     * gone or the fragment was removed, so a late callback cannot touch a dead screen.
     */
    private void finishWithSuccess() {
        if (activityRef.get() != null && isAdded()) {
            // show success toast message
            ToastHelper.showToastRes(activityRef.get(), R.string.payment_ready);

            activityRef.get().setResult(Activity.RESULT_OK);
            activityRef.get().finish();

            tooltipsViewModel.triggerGiftTooltip();
        }
    }

    /**
     * First step of a paid send: the server receives recipient, gift, visibility flag and typed
     * text, and answers with an invoice ID, the user's money and the price. It returns early if a
     * payment is already running.
     */
    private void requestPaymentInfo() {
        if (activityRef.get() == null || !isAdded() || paymentInProgress) {
            return;
        }

        paymentInProgress = true;

        Map<String, Object> data = new HashMap<>();
        data.put("login", login);
        data.put("surprise_id", surpriseId);
        data.put("only_user", onlyUserCheckBox.isChecked());
        data.put("text", messageEdit.getText().toString());

        String url = RequestUtil.buildRequest("pay/surprise", "pay-info", data);

        ru.quavinia.android.Application.getCashModelApi().getPayResult(url)
                .enqueue(new retrofit2.Callback<ResultPay>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResultPay> call,
                            retrofit2.Response<ResultPay> response) {
                        if (response.body() != null) {
                            ResultPay resultPay = response.body();
                            if (resultPay.getError() != null) {
                                paymentInProgress = false;
                                logPaymentEvent("Problem to start payment process: " + resultPay.getError().getMessage());
                                ToastHelper.showError(activityRef.get(), resultPay.getError().getMessage());
                            } else {
                                String invoiceId = resultPay.getInvoiceId();
                                if (!TextUtils.isEmpty(invoiceId)) {
                                    // Balance and price arrive as strings; a non-numeric value
                                    // throws NumberFormatException here.
                                    int current = Integer.parseInt(resultPay.getMoney());
                                    int price = Integer.parseInt(resultPay.getPrice());
                                    // Config.surprises maps a coin price to a coin pack SKU; an
                                    // unmapped price gives null, which finds no details and ends
                                    // in the need-coins dialog.
                                    String sku = Config.surprises.get(price);
                                    // surpriseId doubles as the asset ID used in the analytics
                                    // label after a coin payment.
                                    startGiftPayment(current, price, sku, surpriseId, invoiceId);
                                } else {
                                    paymentInProgress = false;
                                    ServerLogger.logError(String.format("%s: gift_id = %s -> receive empty invoice_id",
                                            LOG_TAG, surpriseId));
                                    logPaymentEvent("Problem with invoice_id - it empty");
                                }
                            }
                        } else {
                            // A null body clears the flag so the user can tap send again.
                            paymentInProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResultPay> call, Throwable t) {
                        paymentInProgress = false;
                        logPaymentEvent("Error to start payment process: " + t.getLocalizedMessage());
                    }
                });
    }

    /**
     * Sends a zero-price gift straight away with the pay-free action; there is no invoice step and
     * no paymentInProgress guard.
     */
    private void sendFreeGift() {
        Map<String, Object> data = new HashMap<>();
        data.put("surprise_id", surpriseId);
        data.put("login", login);
        data.put("text", "");
        data.put("only_user", onlyUserCheckBox.isChecked());

        String url = RequestUtil.buildRequest("pay/surprise", "pay-free", data);

        ru.quavinia.android.Application.getCashModelApi().getCashResult(url)
                .enqueue(new Callback<ResultEmpty>() {
                    @Override
                    public void onResponse(Call<ResultEmpty> call,
                            Response<ResultEmpty> response) {

                        if (response.body() != null && response.isSuccessful()) {
                            ResultEmpty resultEmpty = response.body();
                            if (resultEmpty.getError() == null) {
                                // Same success rule as the coin payment: no error and an empty,
                                // non-null result list.
                                if (resultEmpty.getResult() != null
                                    && resultEmpty.getResult().size() == 0) {
                                    // Uses getActivity() and isAdded() so the toast and finish are
                                    // skipped when the fragment was detached while the call ran.
                                    Activity activity = getActivity();
                                    if (activity != null && isAdded()) {
                                        ToastHelper.showToastRes(activity, R.string.gift_sent);
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    }
                                }
                            } else {
                                ToastHelper.showError(activityRef.get(), response.body().getError().getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultEmpty> call, Throwable t) {
                        logPaymentEvent("Retrofit error: " + t.getLocalizedMessage());
                    }
                });
    }

    /**
     * Order matters: activityRef must be set before setupActionBar and loadSurprises use it, and
     * login must be read before loadSurprises sends it. Both LiveData observers use the view
     * lifecycle, so they stop with the view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new WeakReference<>(getView());
        activityRef = new WeakReference<>(getActivity());

        billingRepository = Injection.provideBillingRepository(getActivity());
        // Connecting the billing client is what later yields READY, which triggers the SKU query.
        billingRepository.startDataSourceConnections();

        // Maps each billing status to UI: PROCESSING shows the checking dialog, SUCCESS, ERROR and
        // NETWORK_ERROR dismiss it, and every status except PROCESSING clears paymentInProgress.
        billingRepository.getStatusLiveData().observe(getViewLifecycleOwner(), status -> {
            if (status == null) {
                return;
            }
            Log.d(LOG_TAG, "onActivityCreated: " + status.getStatus() + " " + status.getMessage());
            switch (status.getStatus()) {
                case READY:
                    paymentInProgress = false;
                    querySurpriseSkus();
                    break;
                case PROCESSING:
                    showPaymentChecking();
                    break;
                case SUCCESS:
                    paymentInProgress = false;
                    hideProgress();
                    // Hands the purchase to onPurchased, which closes the screen only if the
                    // product is one of the known coin packs.
                    onPurchased(status.getPurchase());
                    break;
                case USER_CANCELED:
                    paymentInProgress = false;
                    String error = status.getMessage();
                    if (!TextUtils.isEmpty(error)) {
                        ServerLogger.logError(String.format("Error purchasing. Result failed: %s", error));
                    }
                    // user cancelled the purchase flow - skip it
                    break;
                case ERROR:
                    paymentInProgress = false;
                    hideProgress();
                    break;
                case NETWORK_ERROR:
                    paymentInProgress = false;
                    hideProgress();
                    ToastHelper.showError(getContext(), R.string.purchase_process_network_error);
                    break;
                case ITEM_UNAVAILABLE:
                    paymentInProgress = false;
                    // An empty string is sent when the status carries no SKU details.
                    String sku = status.getSkuDetails() != null ? status.getSkuDetails().getSku() : "";
                    AnalyticsUtils.onItemUnavailable(getContext(), sku);
                    break;
                case LAUNCH_BILLING_FLOW_ERROR:
                    paymentInProgress = false;
                    if (getContext() != null) {
                        billingRepository.logPurchaseError2(getContext());
                    }

                    // Same tag check as the need-coins dialog, so one visible copy at most.
                    if (getParentFragmentManager().findFragmentByTag("dialog_need_sku") == null) {
                        ConfirmDialog dialog = ConfirmDialog.newInstance();
                        dialog.setMessageId(R.string.google_sku_unreachable);
                        dialog.setPositiveButton(R.string.ok, null);
                        dialog.show(getParentFragmentManager(), "dialog_need_sku");
                    }
                    break;
            }
        });

        // Entries are keyed by product ID, so a later answer overwrites earlier details for the
        // same SKU.
        billingRepository.getSkuDetails2("surprise")
                .observe(getViewLifecycleOwner(), augmentedSkuDetails -> {
                    if (augmentedSkuDetails != null) {
                        for (AugmentedSkuDetails details : augmentedSkuDetails) {
                            skuDetailsById.put(details.getSku(), details);
                        }
                    }
                });

        // set title for actionBar
        setupActionBar();

        // read the recipient from fragment arguments
        Bundle args = getArguments();
        if (args != null) {
            login = args.containsKey("login") ? args.getString("login") : "";
            gender = args.containsKey("gender") ? args.getString("gender") : "";

            // show the recipient avatar or the default one for the gender
            if (!TextUtils.isEmpty(getArguments().getString("avatar"))) {
                GlideApp.with(avatarImage.getContext())
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(getArguments().getString("avatar"))
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatarImage);
            } else {
                avatarImage.setImageResource(UserUtil.getAvatarRes(gender));
            }
        }

        loadSurprises();
    }

    /**
     * Writes a Crashlytics breadcrumb, which is attached to the next crash report rather than sent
     * as an event.
     */
    void logPaymentEvent(String message) {
        FirebaseCrashlytics.getInstance().log("6 ) " + LOG_TAG + ": "
                + "Mylove payment: " + message);
    }

    /**
     * Closes the screen only when the first product of the purchase is a known coin pack; any
     * other purchase just clears the in-progress flag.
     */
    public void onPurchased(Purchase purchase) {
        paymentInProgress = false;
        if (purchase != null) {
            // get sku details
            AugmentedSkuDetails sku = skuDetailsById.get(purchase.getProducts().get(0));
            if (sku != null) {
                finishWithSuccess();

                // log event
                logSkuDetails(sku);
            }
        }
    }

    /**
     * The repositories are fetched here, before any view exists, because onResume and
     * updateSendButton use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.counterRepository = Injection.provideCounterRepository();
        this.payRepository = Injection.providePayRepository();
        this.appSchedulers = Injection.provideAppSchedulers();
    }

    public void hideProgress() {
        dismissProgress();
    }

    /**
     * Only AppCompatActivity hosts get the custom title bar; other hosts keep theirs unchanged.
     */
    public void setupActionBar() {
        if (activityRef.get() instanceof AppCompatActivity) {
            configureActionBar((AppCompatActivity) activityRef.get());
        }
    }

    public void configureActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // init custom layout for actionBar
        View v = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        TextView vTitle = ((TextView) v.findViewById(R.id.action_bar_title));
        vTitle.setText(getString(R.string.choose_a_gift));

        activity.getSupportActionBar().setCustomView(v);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Binds the views and sizes the gift grid; the adapter is set later, when the catalogue
     * arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_gift, container, false);

        userGiftImage = (ImageView) view.findViewById(R.id.user_gift);
        sendGiftButton = (Button) view.findViewById(R.id.send_gift);
        onlyUserCheckBox = (CheckBox) view.findViewById(R.id.gift_visible);
        messageEdit = (EditText) view.findViewById(R.id.gift_message);
        avatarImage = (ImageView) view.findViewById(R.id.user_avatar);
        giftGrid = (RecyclerView) view.findViewById(R.id.asset_grid);
        messageCountView = (TextView) view.findViewById(R.id.gift_message_count);
        sendGiftLayout = (LinearLayout) view.findViewById(R.id.layout_send_gift);

        giftGrid.setHasFixedSize(true);

        // as many columns of 80dp as fit into the screen width
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metrics);
        // For example, a 1080 px wide screen at density 3 turns 80 dp into 240 px, and 1080 / 240
        // gives 4 columns, the remainder being dropped.
        int mColumnCount = metrics.widthPixels / (int) pixel;

        gridLayoutManager = new GridLayoutManager(getActivity(), mColumnCount);
        giftGrid.setLayoutManager(gridLayoutManager);

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 140, such as "12/140"; the count is only
                // displayed here, not enforced.
                String message = String.valueOf(messageEdit.getText().length()) + "/" + "140";
                messageCountView.setText(message);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * Entry point of the send button: a gift must be chosen, then a price of 0 goes the free route
     * and anything higher the invoice route.
     */
    private void onSendClicked() {
        if (surpriseId == null) {
            ToastHelper.showError(activityRef.get(), R.string.error_choose_gift);
            return;
        }

        // paid gift needs a payment, otherwise send it for free
        if (surprisePrice > 0) {
            requestPaymentInfo();
        } else {
            sendFreeGift();
        }
    }

    /**
     * Reads the counters on the IO scheduler and handles them on the main thread; the first "cash"
     * counter sets cashBalance and ends the loop.
     */
    private void loadCashBalance() {

        disposables.add(counterRepository.getCounters()
            .subscribeOn(appSchedulers.getIoScheduler())
            .observeOn(appSchedulers.getMainScheduler())
            .subscribe(counters -> {

                for (Counter counter : counters) {
                    switch (counter.key) {
                        case "cash":
                            cashBalance = counter.count;
                            updateSendButton(1);
                            return;
                    }
                }

            })
        );
    }

    /**
     * Builds the send button label: the gift word alone, or with the store price of the matching
     * coin pack when the gift costs more coins than cashBalance and that pack's details are
     * loaded. For price 300 and balance 100 the price is added; for balance 500 it is not.
     */
    private void updateSendButton(int surprisePrice) {
        if (!isAdded() && getView() == null) {
            // fragment is not added and has no view -> we can ignore it
            return;
        }

        String itemPrice = null;
        String sku = Config.surprises.get(surprisePrice);
        if (!TextUtils.isEmpty(sku)) {
            AugmentedSkuDetails skuDetails = skuDetailsById.get(sku);

            if (skuDetails != null && surprisePrice > 0 && surprisePrice > cashBalance) {
                String price = skuDetails.getPrice();
                if (payRepository.isShortPriceTest()) {
                    price = price.replace(",00\u00A0\u20BD", "\u00A0\u20BD"); // ,00 ₽ -> " ₽"
                }

                Context context = sendGiftButton.getContext();
                itemPrice = context.getString(R.string.format_price_for, price);
            }
        }

        // A free or unselected gift hides the send panel and closes the keyboard; a paid gift
        // shows it.
        if (surprisePrice <= 0) {
            sendGiftLayout.setVisibility(View.GONE);
            if (getView() != null) AndroidUtils.hideKeyboard(getView());
        } else {
            sendGiftLayout.setVisibility(View.VISIBLE);
        }

        String giftWord = getString(R.string.present);
        CharSequence gift = TextHelper.buildSpannedText(sendGiftButton.getContext(), giftWord, itemPrice);

        sendGiftButton.setText(gift);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposes the counter subscription started in onResume, so no balance update reaches views
        // after this point.
        this.disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is reloaded on every onResume call so the price label reflects coins bought
        // elsewhere.
        loadCashBalance();
    }

    /**
     * Attaches the send handler and creates the tooltip view model that finishWithSuccess
     * triggers; the view model is scoped to this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendGiftButton.setOnClickListener(v -> onSendClicked());

        TooltipsViewModelFactory tooltipsViewModelFactory = Injection.provideTooltipsViewModelFactory();
        tooltipsViewModel = new ViewModelProvider(this, tooltipsViewModelFactory)
                .get(TooltipsViewModel.class);

        tooltipsViewModel.observeGiftTooltip().observe(getViewLifecycleOwner(), gone -> {
        });
    }

    /**
     * Shows the progress dialog from the base class while the store confirms a purchase;
     * hideProgress dismisses it on SUCCESS, ERROR or NETWORK_ERROR.
     */
    public void showPaymentChecking() {
        setProgressMessage(R.string.message_checking_payment);
        showProgress();
    }
}
