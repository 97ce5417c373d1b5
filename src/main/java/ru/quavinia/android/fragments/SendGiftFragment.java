/*
 * Lets the user pick a gift for another user and send it, either free or paid with coins or an
 * in-app purchase. d(Bundle) expects onCreateView to have already injected the views. It stores
 * weak references to the root view and the activity, shows the recipient avatar and loads the
 * gifts into a grid grouped by price, picking a default gift. Tapping a grid item sets giftId and
 * giftPrice, and the send button goes through sendGift: a positive price takes the paid path,
 * where paymentInProgress blocks a second attempt until a server reply, a network loss or a
 * billing event clears it. Each success path calls finishWithSuccess, which sets RESULT_OK and
 * closes the activity.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.activities.Application;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.billing.Config;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.eventbus.network.NetworkStateEvent;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.model.eventbus.payment.PaymentRefused;
import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.RequestUtil;

public class SendGiftFragment extends Fragment {

    private static final String TAG = SendGiftFragment.class.getSimpleName();

    /**
     * Set in d(Bundle) before any other method reads them; each later use calls get(), which
     * returns null once the view or activity has been collected.
     */
    private WeakReference<View> rootViewRef;
    private WeakReference<Activity> activityRef;

    private WeakHandler weakHandler = new WeakHandler();

    /**
     * This field and the five below it are assigned by the generated injector and nulled again by
     * ButterKnife.reset in e().
     */
    ImageView giftChoice;

    Button sendGiftButton;

    CheckBox giftVisible;

    EditText giftMessage;

    ImageView userAvatarView;

    StickyGridHeadersGridView giftsGrid;

    /**
     * RGB_565 uses two bytes per pixel, and IN_SAMPLE_POWER_OF_2 decodes images at power-of-two
     * downscales, which keeps gift thumbnails small in memory.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().a(true).b(true).c(true).d(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

    /**
     * Guards the paid flow against a second start while one is pending. It is set in sendPaidGift
     * and cleared by each failure branch, by the coin-confirm reply, by a network-loss event or by
     * a PaymentConsumed or PaymentRefused event.
     */
    private boolean paymentInProgress;

    private String userLogin, gender;

    /**
     * giftId is null until the default gift is found or a grid item is tapped, and sendGift
     * refuses to send while it is null. invoiceId comes from the pay-info reply and is reused by
     * the confirm call or the purchase flow.
     */
    private String giftId, invoiceId;
    /**
     * sendGift reads this value to choose the route: any value above 0 goes to the paid path, and
     * 0 or less goes to the free path.
     */
    private int giftPrice;

    /**
     * Requests the gift list for userLogin and, on success, builds the grid adapter and preselects
     * a default gift. It needs activityRef to be set first, so it is called at the end of
     * d(Bundle).
     */
    private void loadSurprises() {
        Request request = new Request(280);
        request.put("login", userLogin);
        MyLoveRequestManager.getInstance(activityRef.get()).execute(request, new DefaultRequestListener(activityRef.get()) {
            @Override
            public void onSuccess(Request request, Bundle result) {
                super.onSuccess(request, result);

                // Returns before touching any view when n() is false, because the reply may arrive
                // late.
                if (!SendGiftFragment.this.n()) {
                    return;
                }

                final ArrayList<Surprise> surprisesList = result.getParcelableArrayList("surprises");
                giftsGrid.setAdapter(
                        new StickyGridHeadersSimpleArrayAdapter<Surprise>(
                                activityRef.get(),
                                surprisesList,
                                R.layout.grid_sticky_header_surprise,
                                R.layout.grid_sticky_item_surprise) {
                            // Items with equal prices get the same header id, so runs of
                            // same-priced gifts share one header. For example, prices 10, 10, 50
                            // give two headers, one above the two 10s and one above the 50.
                            @Override
                            public long getHeaderId(int position) {
                                return getItem(position).getPrice();
                            }

                            @Override
                            public View getHeaderView(int position, View convertView, ViewGroup parent) {

                                GiftHeaderViewHolder surpriseHeaderViewHolder;

                                // Inflates a header only when no recycled view is given; a
                                // recycled view brings its holder back from the tag, so
                                // findViewById runs once per header view.
                                if (convertView == null) {
                                    convertView = android.view.View.inflate(activityRef.get(), R.layout.grid_sticky_header_surprise, null);
                                    surpriseHeaderViewHolder = new GiftHeaderViewHolder();
                                    surpriseHeaderViewHolder.headerText = (TextView) convertView.findViewById(ru.quavinia.android.R.id.sticky_header_text);
                                    convertView.setTag(surpriseHeaderViewHolder);
                                } else {
                                    surpriseHeaderViewHolder = (GiftHeaderViewHolder) convertView.getTag();
                                }

                                Surprise surprise = getItem(position);

                                // Builds the header text from a plural form of the coin count,
                                // inserts it into the pay_gallery_description string and passes
                                // the result through NumberUtil.formatNumber.
                                String coinsStr = PluralHelper.formatPlural(activityRef.get(), R.plurals.coins, surprise.getPrice());
                                String description = getString(R.string.pay_gallery_description, coinsStr);
                                description = NumberUtil.formatNumber(description);

                                surpriseHeaderViewHolder.headerText.setText(description);
                                return convertView;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                GiftViewHolder giftViewHolder;
                                if (convertView == null) {
                                    convertView = android.view.View.inflate(activityRef.get(), R.layout.grid_sticky_item_surprise, null);
                                    giftViewHolder = new GiftViewHolder();
                                    convertView.setTag(giftViewHolder);

                                    giftViewHolder.avatar = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.avatar);

                                } else {
                                    giftViewHolder = (GiftViewHolder) convertView.getTag();
                                }

                                final Surprise surprise = getItem(position);

                                // A non-empty URL is loaded asynchronously and also kept as the
                                // view's tag. Without a URL the view gets the empty_gift_img
                                // drawable instead, so a recycled cell does not keep the previous
                                // gift's picture.
                                if (!TextUtils.isEmpty(surprise.getImageUrl())) {
                                    ImageLoader.getInstance().displayImage(surprise.getImageUrl(), giftViewHolder.avatar, imageOptions);
                                    giftViewHolder.avatar.setTag(surprise.getImageUrl());
                                } else {
                                    ImageLoader.getInstance().a(giftViewHolder.avatar);
                                    giftViewHolder.avatar.setImageDrawable(SendGiftFragment.this.j().getDrawable(R.drawable.empty_gift_img));
                                }

                                final GiftViewHolder finalGiftViewHolder = giftViewHolder;
                                giftViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The choice is taken only when the cell already shows a
                                        // bitmap. A tap on a cell whose image is not yet there
                                        // changes neither giftId nor giftPrice.
                                        final BitmapDrawable drawable = ((BitmapDrawable) finalGiftViewHolder.avatar.getDrawable());
                                        if (drawable != null) {
                                            giftChoice.setImageBitmap(drawable.getBitmap());
                                            giftId = surprise.getId();
                                            giftPrice = surprise.getPrice();
                                        }
                                    }
                                });

                                return convertView;
                            }
                        }
                );// end set adapter

                // Picks the default gift id: "1170", or "1003" when gender is "g" or "l" in either
                // case.
                String surpriseId = "1170";

                if ("g".equalsIgnoreCase(gender) || "l".equalsIgnoreCase(gender)) {
                    surpriseId = "1003";
                }

                Surprise forAll = null;
                // The price is set to 500 before the search and is not taken from the surprise
                // found. A send without tapping a grid item therefore takes the paid path.
                giftPrice = 500;
                for (Surprise surprise : surprisesList) {
                    // The id match ignores case, and the first match wins.
                    if (surprise.getId().equalsIgnoreCase(surpriseId)) {
                        forAll = surprise;
                        break;
                    }
                }

                // When no surprise has the default id, giftId stays as it was, which is null on
                // first load, and sendGift then asks the user to pick a gift.
                if (forAll != null) {
                    giftId = forAll.getId();
                    if (!TextUtils.isEmpty(forAll.getImageUrl())) {
                        ImageLoader.getInstance().displayImage(forAll.getImageUrl(), giftChoice, imageOptions);
                    }
                }
            }

            // On failure the grid stays empty and only the error is logged here.
            @Override
            public void onError(Request request, Bundle resultData) {
                super.onError(request, resultData);
                Log.e(TAG, "load surprises error");
            }
        });
    }

    void trySendGift() {
        sendGift();
    }

    /**
     * With no gift chosen, shows a toast asking the user to pick one. Otherwise a price above 0
     * goes to sendPaidGift and anything else to sendFreeGift.
     */
    private void sendGift() {

        if (giftId == null) {
            ToastHelper.show(activityRef.get(), "Выберите подарок");
        } else if (giftPrice > 0) {
            sendPaidGift();
        } else {
            sendFreeGift();
        }
    }

    private void sendPaidGift() {

        // Does nothing if the activity is gone, n() is false or a payment is already pending, so
        // repeated taps cannot start two invoices.
        if (activityRef.get() == null || !n() || paymentInProgress) {
            return;
        }

        paymentInProgress = true;

        Map<String, Object> params = new HashMap<>();
        params.put("login", userLogin);
        params.put("surprise_id", giftId);
        // only_user takes the checkbox state and text takes the typed message. The free path sends
        // the same two values.
        params.put("only_user", giftVisible.isChecked());
        params.put("text", giftMessage.getText().toString());

        // Asks the server for payment info on the pay/surprise pay-info route. The reply carries
        // the user's balance, the price and an invoice id.
        String buildRequestUrl = RequestUtil.buildRequestUrl("pay/surprise", "pay-info", params);
        Application.getApiService().startPayment(buildRequestUrl).enqueue(new Callback<ResultPay>() {
            @Override
            public void onFailure(Call<ResultPay> call, Throwable t) {
                paymentInProgress = false;
                logPayment("Error to start payment process: " + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                // A null body ends the attempt and clears paymentInProgress so the user can try
                // again.
                if (response.body() != null) {
                    ResultPay pay = response.body();

                    // Three outcomes: a server error shows its message, a non-empty invoice id
                    // continues to processPayment, and an empty invoice id is logged to the
                    // server. Only the invoice branch leaves paymentInProgress set.
                    if (pay.getError() != null) {
                        paymentInProgress = false;
                        logPayment("Problem to start payment process: " + pay.getError().getMessage());
                        ToastHelper.show(activityRef.get(), pay.getError().getMessage());
                    } else if (!TextUtils.isEmpty(pay.getInvoiceId())) {

                        // Balance and price arrive as strings; Integer.parseInt throws
                        // NumberFormatException if either is not a plain integer.
                        int userBalance = Integer.parseInt(pay.getBalance());
                        int providerPaySum = Integer.parseInt(pay.getPrice());
                        invoiceId = pay.getInvoiceId();
                        // The SKU is looked up in Config.skus by price, so the in-app product
                        // depends on the exact price sent by the server.
                        processPayment(userBalance, providerPaySum, Config.skus.get(providerPaySum));
                    } else {
                        paymentInProgress = false;
                        ServerLogger.log(String.format("%s: gift_id = %s -> receive empty invoice_id", TAG, giftId));
                        logPayment("Problem with invoice_id - it empty");
                    }
                } else {
                    paymentInProgress = false;
                }
            }
        });
    }


    /**
     * Pays with coins when the balance covers the price, or starts an in-app purchase otherwise.
     * For example, a balance of 100 and a price of 500 gives 500 > 100 and launches the purchase
     * flow, while a balance of 600 confirms the invoice with coins.
     */
    private void processPayment(int userBalance, int providerPaySum, String skuString) {

        if (providerPaySum > userBalance) {
            logPayment("Not enough money, try buy in-app");

            // The purchase flow starts only after billing setup has finished. paymentInProgress
            // then stays set until a PaymentConsumed or PaymentRefused event clears it.
            if (BillingModule.getInstance().getHelper().isSetupDone()) {
                BillingModule.getInstance().launchPurchaseFlow(activityRef.get(), skuString, invoiceId);
            } else {
                // Clears the flag before the toast so the user can try again once billing is
                // reachable.
                paymentInProgress = false;
                ToastHelper.show(activityRef.get(), j().getString(R.string.google_paid_unreachable));
                logPayment("Problem setting vip in-app billing");
            }
        } else {
            logPayment("Enough money -> Vip buy with coins");

            Map<String, Object> params = new HashMap<>();
            params.put("invoice_id", invoiceId);
            // Confirms the invoice from the pay-info step on the pay-invoice route.
            String url = RequestUtil.buildRequestUrl("pay/surprise", "pay-invoice", params);
            Application.getApiService().confirmPayment(url).enqueue(new Callback<ResultEmpty>() {
                @Override
                public void onFailure(Call<ResultEmpty> call, Throwable t) {
                    paymentInProgress = false;
                    logPayment("Retrofit error: " + t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                    // The flag is cleared for every reply, before the body is checked, so a failed
                    // confirm still allows a retry.
                    paymentInProgress = false;
                    if (response.body() != null && response.isSuccessful()) {
                        if (response.body().getError() == null) {
                            ResultEmpty resultEmpty = response.body();
                            // Success means a 2xx reply with a body, no error and an items list
                            // that is non-null and empty. A non-empty list matches none of these
                            // branches, so nothing happens.
                            if (resultEmpty.getItems() != null && resultEmpty.getItems().size() == 0) {
                                finishWithSuccess();
                            }
                        } else {
                            ToastHelper.show(activityRef.get(), response.body().getError().getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the chosen gift on the pay-free route. There is no paymentInProgress guard here, so
     * each call enqueues its own request.
     */
    private void sendFreeGift() {
        Map<String, Object> params = new HashMap<>();
        params.put("surprise_id", giftId);
        params.put("login", userLogin);
        params.put("text", giftMessage.getText().toString());
        params.put("only_user", giftVisible.isChecked());

        String url = RequestUtil.buildRequestUrl("pay/surprise", "pay-free", params);
        Application.getApiService().confirmPayment(url).enqueue(new Callback<ResultEmpty>() {
            @Override
            public void onFailure(Call<ResultEmpty> call, Throwable t) {
                logPayment("Retrofit error: " + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                // Uses the same success test as the coin confirm: no error and a non-null, empty
                // items list close the screen, while a server error message is shown as a toast.
                if (response.body() != null && response.isSuccessful()) {
                    if (response.body().getError() == null) {
                        ResultEmpty resultEmpty = response.body();
                        if (resultEmpty.getItems() != null && resultEmpty.getItems().size() == 0) {
                            finishWithSuccess();
                        }
                    } else {
                        ToastHelper.show(activityRef.get(), response.body().getError().getMessage());
                    }
                }
            }
        });
    }

    /**
     * Returns early if the activity was collected or n() is false, since the reply may arrive
     * after the screen is gone. Otherwise it shows a long toast, sets RESULT_OK and finishes the
     * activity.
     */
    private void finishWithSuccess() {
        if (activityRef.get() == null || !n()) {
            return;
        }
        ToastHelper.showLong(activityRef.get(), j().getString(R.string.payment_ready));
        activityRef.get().setResult(Activity.RESULT_OK);
        activityRef.get().finish();
    }

    private class GiftHeaderViewHolder {
        TextView headerText;
    }

    private class GiftViewHolder {
        ImageView avatar;
    }

    /**
     * Puts login, avatar and gender into the arguments under the keys that d(Bundle) reads back.
     */
    public static SendGiftFragment newInstance(String login, String avatar, String gender) {

        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("avatar", avatar);
        args.putString("gender", gender);

        SendGiftFragment sendGiftFragment = new SendGiftFragment();
        sendGiftFragment.g(args);
        return sendGiftFragment;
    }

    /**
     * Inflates fragment_send_gift and fills the view fields through ButterKnife; d(Bundle) relies
     * on these fields being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_gift, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10001 is handled; other codes get just the superclass call above.
        if (requestCode == 10001) {
            Log.d(SendGiftFragment.class.getSimpleName(), "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            if (BillingModule.getInstance().getHelper() == null) return;
            // When the billing helper does not handle the result, the superclass method is called
            // a second time.
            if (!BillingModule.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(SendGiftFragment.class.getSimpleName(), "onActivityResult handled by IABUtil.");
            }
        }

    }

    /**
     * Builds a custom bar view from action_bar_simple, titled with the choose_a_gift string, and
     * installs it with setCustomView. It throws NullPointerException if the activity has no
     * support action bar.
     */
    public void setupActionBar(ActionBarActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.a(false);
        actionBar.c(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.action_bar_simple, null);
        ((TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title)).setText(a(R.string.choose_a_gift));
        actionBar.setCustomView(view);
        actionBar.d(true);
    }

    public void attachActionBar() {
        // NavigationDrawerActivity is tested first; both branches reach setupActionBar. A null or
        // unrelated activity fails both instanceof tests, so the bar is left alone.
        if (activityRef.get() instanceof NavigationDrawerActivity) {
            setupActionBar((NavigationDrawerActivity) activityRef.get());
        } else if (activityRef.get() instanceof ActionBarActivity) {
            setupActionBar((ActionBarActivity) activityRef.get());
        }
    }

    /**
     * Finds the message field under the stored root view, clears its focus and hides the soft
     * keyboard. The ResultReceiver is called back when the hide request completes.
     */
    protected boolean onEditorMessageAction(KeyEvent event) {
        final EditText editText = ButterKnife.findById(rootViewRef.get(), ru.quavinia.android.R.id.gift_message);
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0,  new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                weakHandler.a(new Runnable() {
                    @Override
                    public void run() {
                        // nothing to do once the keyboard is hidden
                    }
                }, 250);

            }});
        // Returning true marks the editor action as handled for every action id and key event.
        return true;
    }

    /**
     * All payment steps log at error level under TAG so they can be followed together in logcat.
     */
    void logPayment(String message) {
        Log.e(TAG, "Amorly payment: " + message);
    }

    @Override
    public void c() {
        super.c();

        // Hands this fragment to the default EventBus; d() below makes the matching b call. The
        // @Subscribe methods further down depend on this.
        EventBus.getDefault().a(this);
    }

    @Override
    public void d() {
        super.d();

        EventBus.getDefault().b(this);
    }

    /**
     * Sets the weak references first, because attachActionBar and loadSurprises both read
     * activityRef.
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        rootViewRef = new WeakReference<>(getView());
        activityRef = new WeakReference<>(getActivity());

        attachActionBar();
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key gives an empty string rather than null; gender then falls through to
            // the default gift id and the default avatar.
            userLogin = arguments.containsKey("login") ? arguments.getString("login") : "";
            gender = arguments.containsKey("gender") ? arguments.getString("gender") : "";

            // A non-empty avatar URL is loaded into userAvatarView; otherwise UserUtil picks a
            // default image by gender.
            if (!TextUtils.isEmpty(getArguments().getString("avatar"))) {
                ImageLoader.getInstance().displayImage(getArguments().getString("avatar"), userAvatarView, imageOptions);
            } else {
                userAvatarView.setImageResource(UserUtil.getDefaultAvatarRes(gender));
            }
        }

        // Headers scroll with the grid instead of staying pinned at the top.
        giftsGrid.setAreHeadersSticky(false);

        loadSurprises();
    }

    @Override
    public void e() {
        super.e();
        // Nulls the injected view fields through the generated injector's reset.
        ButterKnife.reset(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateEvent(NetworkStateEvent networkStateEvent) {
        // A state of 0, logged as a working network, runs a billing inventory check. Any other
        // state clears paymentInProgress so a send can be tried again.
        if (networkStateEvent.state == 0) {
            BillingModule.getInstance().runInventoryCheck();
            Log.e("NetworkStateEvent", "Network works successfully - Send Gift");
        } else {
            paymentInProgress = false;
            Log.e("NetworkStateEvent", "Network is disappear - Send Gift");
        }
    }

    /**
     * A consumed purchase ends the pending payment. The screen closes only when the event carries
     * a purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentConsumed paymentConsumed) {
        paymentInProgress = false;

        if (paymentConsumed.purchase != null) {
            finishWithSuccess();
        }
    }

    /**
     * Overloads the handler above by event type; EventBus delivers each event to the method whose
     * parameter type matches. A refused purchase clears the flag and logs the failure result to
     * the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentRefused paymentRefused) {
        paymentInProgress = false;

        if (paymentRefused.iabResult != null) {
            paymentInProgress = false;
            ServerLogger.log(String.format("Error purchasing. Result failed: %s", paymentRefused.iabResult));
        }
    }

    @Override
    public void s() {
        super.s();
    }
}
