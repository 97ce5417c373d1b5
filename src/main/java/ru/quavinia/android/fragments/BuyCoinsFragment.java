/*
 * Shows the coin purchase screen: the balance, five priced purchase buttons, an optional bonus
 * banner with a countdown, and a link to other payment methods. Once the activity exists, it sends
 * two requests whose results fill the bonus state and coin variants, then labels the buttons off
 * the main thread. A click fetches an invoice from the pay-info API before handing the SKU to
 * BillingModule. Main-thread event bus callbacks report the purchase outcome and clear
 * paymentInProgress, which blocks a second purchase meanwhile.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.activities.Application;
import ru.quavinia.android.activities.CashHistoryActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.database.contentprovider.CountersContentProvider;
import ru.quavinia.android.database.tables.CountersTable;
import ru.quavinia.android.model.cash.CoinModel;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.model.eventbus.payment.PaymentRefused;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;

public class BuyCoinsFragment extends ProgressFragment {

    /**
     * Log tag, also used as a prefix in server log lines; it is the runtime class name.
     */
    private String tag = getClass().getSimpleName();
    TextView bonus;
    Button buyOther;
    Button coins100;
    Button coins200;
    Button coins300;
    Button coins500;
    TextView coinsCount;
    Button coins1000;
    TextView bonusLeftView;
    View mainView;
    TextView yourCoinsNumber;
    View networkErrorView;
    Button retryConnectionButton;
    /**
     * Filled by the view injector in the order 100, 200, 300, 500, 1000 coins; index i lines up
     * with coinVariants.get(i).
     */
    List<Button> paymentButtons;
    final AppPreferences preferences = AppPreferences.getInstance();
    /**
     * Multiplier on coins while a bonus runs. A value of 1 means no multiplier and switches the
     * button text to the plain or additive form. The bonus timer sets it back to 1 when it
     * finishes.
     */
    double bonusCoefficient;
    /**
     * Purchase variants from the server, in button order. Each button's tag holds its index in
     * this list times ten.
     */
    ArrayList<CoinModel> coinVariants;
    /**
     * Variant of the last clicked button, sent to ServerLogger together with the purchase result.
     */
    private CoinModel selectedCoin;
    private CountDownTimer bonusTimer;
    /**
     * Seconds the bonus still lasts, read from an int extra; zero or less hides the countdown.
     */
    private double bonusSecondsLeft;
    private String paymentUrl;
    private int coinsBalance;
    private String invoiceId;
    private String bonusTitle;
    /**
     * Set when a purchase click starts. It is cleared by several failure paths, by both payment
     * event handlers, and whenever the connectivity receiver is registered. While it is true,
     * further purchase clicks are ignored.
     */
    private boolean paymentInProgress;
    /**
     * Compares the connection type string with "No", ignoring case. Any other value disposes
     * billing and brings the main view back if the error view was showing, while "No" hides the
     * main view behind the error view. Each branch checks the current visibility first, so
     * repeated broadcasts with the same state leave the views alone.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = ConnectionUtil.getConnectionType(context);
            if (!status.equalsIgnoreCase("No")) {
                BillingModule.getInstance().disposeBilling();
                if (networkErrorView.getVisibility() == View.VISIBLE) {
                    networkErrorView.setVisibility(View.GONE);
                    mainView.setVisibility(View.VISIBLE);
                }
            } else {
                if (networkErrorView.getVisibility() == View.GONE) {
                    mainView.setVisibility(View.GONE);
                    networkErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Created in onResume, then unregistered and nulled in onPause, so it exists only while the
     * fragment is resumed.
     */
    private BroadcastReceiver coinsUpdateReceiver;

    public static BuyCoinsFragment newInstance() {
        return new BuyCoinsFragment();
    }

    /**
     * Called from onActivityCreated, onResume and retryConnectionStart. Resetting
     * paymentInProgress here re-enables purchase clicks after a retry or a resume.
     */
    private void registerConnectivityReceiver() {
        paymentInProgress = false;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Runs from onActivityCreated after the connectivity receiver is registered. It shows the
     * stored coin count, ties each purchase button to its coin amount and SKU, then starts the
     * remote load that later fills the bonus state and button prices.
     */
    private void initViews() {
        setupActionBar();

        yourCoinsNumber.setText(getString(R.string.person_you_have, AppPreferences.getInstance().getCoinsCount()));

        // Button tags are still unset at this point, so these clicks are ignored until
        // updateCoinPrices has stored each index.
        coins100.setOnClickListener(new BuyCoinsClickListener(100, "coins_100_1"));
        coins200.setOnClickListener(new BuyCoinsClickListener(200, "coins_200"));
        coins300.setOnClickListener(new BuyCoinsClickListener(300, "coins_300"));
        coins500.setOnClickListener(new BuyCoinsClickListener(500, "coins_500"));
        coins1000.setOnClickListener(new BuyCoinsClickListener(1000, "coins_1000_1"));

        loadPayCashInfo();
    }

    /**
     * Sends both requests in one batch. The listener's switch sorts the results by the same
     * numbers used here: 260 carries balance, bonus and variants, and 650 carries the
     * other-payment link.
     */
    private void loadPayCashInfo() {
        List<Request> ops = new ArrayList<>();
        ops.add(new Request(260));
        Request request = new Request(650);
        request.a("url_path", "/cash/");
        request.a("domain", "datingsite.example");
        ops.add(request);

        MyLoveRequestManager.getInstance(getActivity()).execute(ops,
                new LoadPayCashInfoRequestListener(getActivity()));
    }

    private void setupActionBar() {
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupActionBarCompat((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof ActionBarActivity) {
            setupActionBarCompat((ActionBarActivity) getActivity());
        }
    }

    /**
     * Does nothing once the fragment is detached. Queries the counters table for rows of type
     * "cash" and passes each row's count column to updateCoinsCount in turn, so with several rows
     * the last one decides the label. An empty or null cursor leaves the label as it is.
     */
    private void loadCoinsCount() {
        if (isAdded())
            getLoaderManager().a(3, null,
                    new LoaderManager.LoaderCallbacks<android.database.Cursor>() {
                        @Override
                        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                            CursorLoader cl = new CursorLoader(getActivity(), CountersContentProvider.contentUri,
                                    CountersTable.columns, "type = ?",
                                    new String[]{"cash"}, null);
                            return cl;
                        }

                        @Override
                        public void onLoaderReset(Loader<Cursor> loader) {
                        }

                        @Override
                        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    int count = cursor.getInt(cursor.getColumnIndex("count"));
                                    updateCoinsCount(count);
                                    cursor.moveToNext();
                                }
                            }
                        }
                    });
    }

    /**
     * Shows the bonus title when it is non-empty and starts a countdown while seconds remain. The
     * seconds are cast to long before multiplying, so 90.7 seconds becomes a 90000 ms timer
     * ticking every 1000 ms. With no time left, any running timer is cancelled. Prices are rebuilt
     * last because they depend on bonusCoefficient.
     */
    private void updateBonusView() {
        if (!TextUtils.isEmpty(bonusTitle)) {
            bonus.setText(bonusTitle);
            bonus.setVisibility(View.VISIBLE);
        } else
            bonus.setVisibility(View.GONE);

        if (bonusSecondsLeft > 0) {
            bonusTimer = new BonusLeftDownTimer((long) bonusSecondsLeft * 1000, 1000);
            bonusTimer.start();
            bonusLeftView.setVisibility(View.VISIBLE);
        } else {
            if (bonusTimer != null)
                bonusTimer.cancel();
            bonusLeftView.setVisibility(View.GONE);
        }

        updateCoinPrices();
    }

    /**
     * Builds each button label on a new thread and posts the text to its button, which applies it
     * on the UI thread. Expects coinVariants to be set and to hold no more entries than the five
     * payment buttons.
     */
    private void updateCoinPrices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < coinVariants.size(); i++) {
                    CoinModel cv = coinVariants.get(i);
                    // Variant i goes to the i-th payment button. Its tag, for example 30 for
                    // variant 3, is divided by ten back to 3 in BuyCoinsClickListener.
                    final Button button = paymentButtons.get(i);

                    // the tag keeps the variant index multiplied by ten
                    button.setTag(new Integer(i * 10));
                    // The first line depends on the bonus. With coefficient 1 and 100 coins plus
                    // 50 extra, it reads "100 + 50 = " followed by the plural of 150. With
                    // coefficient 1 and no extra, it is just the total. Otherwise, with
                    // coefficient 2, it is the plural of 100, " x 2 = ", and the plural of 200
                    // with "!", the product truncated to int. The second line is the price string.
                    final String text = String.format("%s \n %s",
                            bonusCoefficient == 1 ? cv.getCoinsAmount() != 0 ?
                                    String.format("%d + %d = %s", cv.getCoins(), cv.getCoinsAmount(),
                                            PluralHelper.getPlural(getActivity(), R.plurals.coins, cv.getTotal())) :
                                    String.format("%s", PluralHelper.getPlural(getActivity(), R.plurals.coins, cv.getTotal())) :
                                    String.format("%s x %.0f = %s!",
                                            PluralHelper.getPlural(getActivity(), R.plurals.coins, cv.getCoins()), bonusCoefficient,
                                            PluralHelper.getPlural(getActivity(), R.plurals.coins, (int) (cv.getCoins() * bonusCoefficient))),
                            String.format("%s", getString(R.string.price_rub, cv.getPrice())));

                    button.post(new Runnable() {
                        @Override
                        public void run() {
                            button.setText("");
                            button.setText(text);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    int getProgressViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    int getContentViewId() {
        return ru.quavinia.android.R.id.content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_coins, container, false);
        ButterKnife.a(this, view);
        return view;
    }

    /**
     * The injector binds this to the retry button. It only re-registers the connectivity receiver,
     * whose broadcasts then decide which view shows.
     */
    void retryConnectionStart() {
        registerConnectivityReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {    //the request code used to start the purchase flow
            Log.e(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            // Only results for the purchase request code reach the billing helper, and only when a
            // helper exists. When the helper's handler returns false, the result goes to the base
            // class again.
            if (BillingModule.getInstance().getHelper() != null) {
                if (!BillingModule.getInstance().getHelper().a(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.e(tag, "onActivityResult handled by IABUtil.");
                }
            }
        }
    }

    /**
     * Replaces the action bar content with a custom view titled with the buy-coins string. Its
     * history icon opens CashHistoryActivity in a new task.
     */
    public void setupActionBarCompat(ActionBarActivity activity) {
        activity.getSupportActionBar().a(false);
        activity.getSupportActionBar().c(false);
        View actionBarView = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);
        TextView titleTextView = (TextView) actionBarView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        titleTextView.setText(getString(R.string.buy_coins));
        ImageView settingsImageView = (ImageView) actionBarView.findViewById(ru.quavinia.android.R.id.second_image);
        settingsImageView.setImageResource(R.drawable.ic_history);

        settingsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CashHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        activity.getSupportActionBar().setCustomView(actionBarView);
        activity.getSupportActionBar().d(true);
    }

    /**
     * Ignored when detached, since getActivity and the plural resources need an attached fragment.
     * The plural text for count goes through NumberUtil.formatNumber before display.
     */
    public void updateCoinsCount(int count) {
        if (getActivity() == null || !isAdded()) return;
        String textCoins = NumberUtil.formatNumber(PluralHelper.getPlural(getActivity(), R.plurals.coins, count));
        coinsCount.setText(textCoins);
    }

    void logPurchaseError(String error) {
        Log.e(tag, "MyLove Purchase Error: " + error);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.a().a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.a().b(this);
    }

    /**
     * Registers the connectivity receiver before initViews starts the network load, so a
     * connection lost during loading already swaps in the error view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerConnectivityReceiver();
        initViews();
    }

    /**
     * Registers the connectivity receiver again, plus a fresh coins receiver. The balance
     * broadcast carries the new count in the "money" extra, which defaults to 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerConnectivityReceiver();
        coinsUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                coinsBalance = intent.getIntExtra("money", 0);
                updateCoinsCount(coinsBalance);
            }
        };
        getActivity().
                registerReceiver(coinsUpdateReceiver, new IntentFilter("com.dating.mylove.fragment.BuyCoinsFragment.UPDATE_COINS_COUNT"));
    }

    /**
     * Only the coins receiver is released here; the connectivity receiver stays registered until
     * onDestroyView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (coinsUpdateReceiver != null) {
            getActivity().unregisterReceiver(coinsUpdateReceiver);
            coinsUpdateReceiver = null;
        }
    }

    /**
     * Unregisters the connectivity receiver and cancels the countdown, so no timer tick writes to
     * bonusLeftView after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.a(this);
        getActivity().unregisterReceiver(connectivityReceiver);
        if (bonusTimer != null)
            bonusTimer.cancel();
    }

    /**
     * Delivered on the main thread. A purchase in the event counts as success: it is logged with
     * the selected variant, the balance is reloaded, a toast is shown, and the host activity
     * finishes with RESULT_OK. Without a purchase, only the flag is cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentConsumed result) {
        paymentInProgress = false;
        if (result.purchase != null) {
            ServerLogger.log(result.purchase, selectedCoin);
            loadCoinsCount();
            ToastHelper.showToast(getActivity(), getResources().getString(R.string.payment_ready));
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Handles refused payments under the same method name, told apart by the PaymentRefused
     * parameter type. With a billing result, the failure is logged, along with the purchase when
     * present. The activity stays open for another try.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentRefused result) {
        paymentInProgress = false;
        if (result.iabResult != null) {
            paymentInProgress = false;
            if (result.purchase != null) {
                ServerLogger.log(result.purchase, selectedCoin);
            }
            ServerLogger.log(String.format("Error purchasing. Result failed: %s", result.iabResult));
        }
    }

    /**
     * One listener per purchase button. It holds the coin amount sent to the pay-info request and
     * the SKU passed to the billing flow.
     */
    class BuyCoinsClickListener implements View.OnClickListener {
        private String sku;
        private int coins;

        public BuyCoinsClickListener(int coins, String sku) {
            this.sku = sku;
            this.coins = coins;
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks while detached, while another purchase runs, or before
            // updateCoinPrices has set the button's tag.
            if (getActivity() == null || !isAdded() || paymentInProgress || v.getTag() == null) return;

            paymentInProgress = true;

            // Tag 20 gives index 2, the third server variant, kept in selectedCoin for logging the
            // result.
            int index = ((int) v.getTag()) / 10;
            selectedCoin = coinVariants.get(index);
            Map<String, Object> params = new HashMap<>();
            params.put("coins", coins);
            // Requests an invoice for this coin amount; the billing flow starts only after a
            // non-empty invoice id comes back.
            String url = RequestUtil.buildUrl("pay/cash", "pay-info", params);
            Application.getCashModelApi().payInfo(url).enqueue(new Callback<ResultPay>() {
                @Override
                public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                    if (response.d() == null) return;
                    ResultPay result = response.d();
                    if (result.getError() != null) {
                        logPurchaseError("Problem to start payment process: " + result.getError().getMessage());
                    } else if (!TextUtils.isEmpty(result.getInvoiceId())) {
                        invoiceId = result.getInvoiceId();
                        // When the helper's c() check fails, the flag is cleared, the problem is
                        // logged locally and to the server, and an error toast replaces the
                        // purchase flow.
                        if (BillingModule.getInstance().getHelper().c()) {
                            BillingModule.getInstance().launchPurchaseFlow(getActivity(), sku,
                                    invoiceId);
                        } else {
                            paymentInProgress = false;
                            logPurchaseError("Problem setting up in-app billing");
                            ServerLogger.log("openIabHelper not initialized -> invoice_id = " + invoiceId);
                            ToastHelper.showErrorToast(getActivity(), getResources().getString(R.string.google_paid_unreachable));
                        }
                    } else {
                        // An empty invoice id also clears the flag and logs the SKU to the server.
                        paymentInProgress = false;
                        ServerLogger.log(String.format("%s: sku = %s -> receive empty invoice_id", tag, sku));
                        logPurchaseError("Problem with invoice_id - it empty");
                    }
                }

                @Override
                public void onFailure(Call<ResultPay> call, Throwable t) {
                    // A failed call clears the flag so the user can tap again.
                    paymentInProgress = false;
                    logPurchaseError("Error to start payment process: " + t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Receives both results of loadPayCashInfo; each is dropped if the fragment was detached in
     * the meantime.
     */
    class LoadPayCashInfoRequestListener extends DefaultRequestListener {

        LoadPayCashInfoRequestListener(Context context) {
            super(context);
        }

        @Override
        public void a(Request request, Bundle resultData) {
            super.a(request, resultData);
            if (getActivity() == null || !isAdded()) return;

            switch (request.a()) {
                case 260:
                    // Missing keys fall back to no bonus: coefficient 1 and 0 seconds left.
                    // coinVariants keeps its earlier value when "variants" is absent.
                    coinsBalance = resultData.getInt("money", 0);
                    bonusCoefficient = resultData.getDouble("bonus_coef", 1);
                    bonusSecondsLeft = resultData.getInt("bonus_left", 0);
                    bonusTitle = resultData.getString("bonus_title");
                    if (resultData.containsKey("variants")) {
                        coinVariants = resultData.getParcelableArrayList("variants");
                    }
                    // Reloads the stored balance, then draws the bonus banner and button labels
                    // from the values just read.
                    loadCoinsCount();
                    updateBonusView();
                    break;
                case 650:
                    // The other-payment button stays hidden unless a URL arrives. Its click tries
                    // one fixed browser package first. If no activity matches, it clears the
                    // package so any handler of the URL can open it.
                    if (resultData.containsKey("url")) {
                        paymentUrl = resultData.getString("url");

                        buyOther.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() == null) return;
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl));
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                browserIntent.setPackage("com.android.chrome");
                                try {
                                    startActivity(browserIntent);
                                } catch (ActivityNotFoundException ex) {
                                    browserIntent.setPackage(null);
                                    startActivity(browserIntent);
                                }
                            }
                        });
                        buyOther.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Counts down the bonus time, rewriting bonusLeftView on each tick and ending the bonus on
     * finish.
     */
    public class BonusLeftDownTimer extends CountDownTimer {

        public BonusLeftDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Resets the bonus to its no-bonus values, so updateBonusView hides the title and
            // countdown and relabels the buttons with plain prices.
            if (getActivity() == null || !isAdded()) return;

            bonusSecondsLeft = 0;
            bonusCoefficient = 1;
            bonusTitle = null;

            loadCoinsCount();
            updateBonusView();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining milliseconds are truncated to whole seconds. After the heading line, only
            // the day, hour, minute and second parts above zero are added, joined by spaces.
            TimeUtils.TimeAgoInfo tai = TimeUtils.getTimeAgo((int) (millisUntilFinished / 1000));
            List<String> strings = new LinkedList<>();
            strings.add(getString(R.string.bonus_time_left) + "\n");
            if (tai.getDays() > 0)
                strings.add(PluralHelper.getPlural(getActivity(), R.plurals.days, tai.getDays()));
            if (tai.getHours() > 0)
                strings.add(PluralHelper.getPlural(getActivity(), R.plurals.hours, tai.getHours()));
            if (tai.getMinutes() > 0)
                strings.add(PluralHelper.getPlural(getActivity(), R.plurals.minutes, tai.getMinutes()));
            if (tai.getSeconds() > 0)
                strings.add(PluralHelper.getPlural(getActivity(), R.plurals.seconds, tai.getSeconds()));

            bonusLeftView.setText(TextUtils.join(" ", strings));
        }
    }
}
