/*
 * Shows a screen for buying one of five terms of raised placement (1, 2, 3, 5 or 10 days), chosen
 * on a seekbar whose progress indexes three parallel arrays. On creation it sends one batched
 * request for the five prices and the user's current place, and starts a cursor loader for the
 * coin counter. Each price fills priceMap and redraws the description text. Pressing pay fetches
 * an invoice from the server, then either pays from coins with a second server call or, when the
 * price exceeds the balance, starts an in-app purchase whose outcome arrives later as an EventBus
 * event. The shared paymentInProgress flag blocks a second start until a failure or one of those
 * events clears it, and completePayment finishes the hosting activity.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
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
import ru.quavinia.android.database.contentprovider.CountersContentProvider;
import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.database.tables.CountersTable;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.eventbus.network.NetworkStateEvent;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.model.eventbus.payment.PaymentRefused;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.RequestUtil;

/**
 * The fragment is its own LoaderCallbacks for the loader started in onCreateView, so the cursor
 * callbacks below update the coin text.
 */
public class UpPositionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    // Logging
    private static final String TAG = UpPositionFragment.class.getSimpleName();

    // Thing names for prices and in-app skus, one per seekbar position
    private static final String[] upThingNames = {"up", "up2", "up3", "up5", "up10"},
            upSkus = {"up_1","up_2", "up_3", "up_5", "up_10"};
    // Days of up, one per seekbar position
    private static final int[] upCounts = {1, 2, 3, 5, 10};

    /**
     * Keyed by entries of upThingNames and filled by the price responses in loadUpPrices; a
     * missing key means that price has not arrived yet. It is created in onCreateView before any
     * request is sent.
     */
    private Map<String, Integer> priceMap;
    /**
     * Taken from the pay-info response and overwritten on each successful start; it is later sent
     * with pay-invoice or handed to the in-app purchase.
     */
    private String invoiceId;

    // UI
    private View profileWait, positionUpPanel;
    /**
     * The five position texts match the day counts 1, 2, 3, 5 and 10 in upCounts and are recolored
     * by highlightPosition.
     */
    private TextView payDescription, placeDescription, position1Text, position2Text, position3Text, currentMoneyAmount,
        position5Text, position10Text, upGenderDescription;
    /**
     * Its progress indexes upThingNames, upSkus and upCounts directly, so it must stay within 0..4
     * to match their five entries.
     */
    private SeekBar upCount;

    // User is visible in search
    boolean inSearch = true;
    // Payment process status
    private boolean paymentInProgress;

    // Access to app preference
    final AppPreferences appPreferences = AppPreferences.a();

    /**
     * Complete payment
     */
    private void completePayment(){
        // Called from async callbacks, so the fragment may already be detached; nothing is written
        // without an activity.
        final Activity activity = getActivity();
        if (activity != null) {
            final ContentResolver resolver = activity.getContentResolver();
            // Save new position to preferences
            appPreferences.c(1);
            // Save current position
            ContentValues values = new ContentValues();
            // Sets value 1 on the user-info rows whose type is "place".
            values.put("value", 1);
            resolver.update(UserInfoContentProvider.b, values, "type = ?",
                    new String[] {"place"});
            // Remove suggest
            ContentValues values1 = new ContentValues();
            // The "suggest_up" row gets false in the same way, through a second ContentValues.
            values1.put("value", false);
            resolver.update(UserInfoContentProvider.b, values1, "type = ?",
                    new String[] {"suggest_up"});
            // Notify what all right
            ToastHelper.d(getActivity(), getResources().getString(R.string.payment_ready));
            // Return to caller
            getActivity().setResult(Activity.RESULT_OK);
            // Finishing here ends this screen, so paymentInProgress is not reset on this path.
            getActivity().finish();
        }
    }

    /**
     * Start payment process
     */
    private void startPayment(){
        // The sku is read before the async request, and the count at the same moment, so both
        // describe the same seekbar position. Example: progress 3 gives sku "up_5" and count 5.
        final String sku = upSkus[upCount.getProgress()];
        if (getActivity() != null){
            // Proceeds only when n() returns true and no payment is already running; otherwise the
            // tap does nothing.
            if (n() && !paymentInProgress) {
                // Create request
                paymentInProgress = true;
                final Map<String, Object> args = new HashMap<>();
                args.put("count", upCounts[upCount.getProgress()]);
                // The pay-info URL carries the day count, e.g. count 10 for the last seekbar
                // position.
                final String url = RequestUtil.a("pay/up", "pay-info", args);
                // Load invoice id
                Application.b().a(url).a(new Callback<ResultPay>() {
                    @Override
                    public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                        // A null body only clears the flag, so the user can tap pay again.
                        if (response.d() != null) {
                            final ResultPay result = response.d();
                            // A non-null e() takes priority over the invoice fields; its a() text
                            // is logged.
                            if (result.e() != null) {
                                // Some error happen
                                paymentInProgress = false;
                                logPaymentMessage("Problem to start payment process: " + result.e().a());
                            } else if (!TextUtils.isEmpty(result.a())) {
                                // Balance and price arrive as strings and are parsed here;
                                // invoiceId must be set before processPayment, which reads the
                                // field rather than a parameter.
                                final int balance = Integer.parseInt(result.c()),
                                        price = Integer.parseInt(result.b());
                                invoiceId = result.a();
                                // inSearch comes from the place response in loadUpPrices and
                                // starts as true, so a payment before that response proceeds as if
                                // the user were visible.
                                if (inSearch) {
                                    processPayment(balance, price, sku);
                                } else if (getActivity() != null) {
                                    new AlertDialog.Builder(getActivity()).setNegativeButton(R.string.ok, null)
                                            .setMessage(R.string.warning_hidden_in_search).show();
                                }
                            } else {
                                paymentInProgress = false;
                                ServerLogger.a(String.format("%s: sku = %s -> receive empty invoice_id", TAG, sku));
                                logPaymentMessage("Problem with invoice_id - it empty");
                            }
                        } else {
                            paymentInProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultPay> call, Throwable t) {
                        paymentInProgress = false;
                        final String errorMessage = t.getLocalizedMessage();
                        logPaymentMessage("Error to start payment process: " + errorMessage);
                    }
                });
            }
        }
    }

    /**
     * Load up prices
     */
    private void loadUpPrices(){
        // Load prices for up things
        final List<Request> requestList = new LinkedList<>();
        // First - update all things prices
        for (String thingName : upThingNames){
            // Thing price request
            Request request = new Request(264);
            // Each request carries its thing name, which the success callback reads back to key
            // priceMap.
            request.a("thing_name", thingName);
            requestList.add(request);
        }
        // And last update user place
        requestList.add(new Request(270));
        // All six requests go out as one list, so the responses can arrive in any order.
        MyLoveRequestManager.a(getActivity()).a(requestList, new DefaultRequestListener(getActivity()){

            @Override
            public void onRequestSuccess(Request request, Bundle resultData) {
                super.onRequestSuccess(request, resultData);
                // Dispatches on the number each Request was constructed with above.
                switch (request.a()){
                    // Each of the five price responses lands here, so the description is redrawn
                    // as each one arrives; for progress 0 that also swaps the waiting view for the
                    // panel.
                    case 264:
                        // Save cost for thing
                        priceMap.put(request.f("thing_name"), resultData.getInt("price"));
                        // Update pay description for current item
                        updatePayDescription(upCount.getProgress());
                        break;
                    // The place response sets inSearch, fills the place text and stores the place
                    // in preferences and the database.
                    case 270:
                        final Activity activity = getActivity();
                        if (activity != null){
                            final int place = resultData.getInt("place");
                            inSearch = resultData.getBoolean("in_search");
                            final String placeFormatted = NumberUtil.a(place);
                            placeDescription.setText(UpPositionFragment.this.a(R.string.place_description_string,
                                    appPreferences.p(), placeFormatted));
                            // Places from 10 on show the extra description chosen by UserUtil.e();
                            // for example place 10 shows it and place 9 hides it.
                            if (place > 9){
                                String text = UserUtil.e() ? UpPositionFragment.this.a(R.string.up_man_description) :
                                        UpPositionFragment.this.a(R.string.up_girl_description);
                                upGenderDescription.setText(text);
                                upGenderDescription.setVisibility(View.VISIBLE);
                            } else {
                                upGenderDescription.setVisibility(View.GONE);
                            }
                            // Save current position to preferences
                            appPreferences.c(place);
                            // Save current position to DB
                            final ContentResolver resolver = activity.getContentResolver();
                            ContentValues values = new ContentValues();
                            // The place is written as a string here, while completePayment writes
                            // the integer 1 to the same column.
                            values.put("value", Integer.toString(place));
                            resolver.update(UserInfoContentProvider.b, values, "type = ?",
                                    new String[] {"place"});
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * No arguments are stored, so the instance needs nothing beyond its default construction.
     */
    public static UpPositionFragment newInstance() {
        return new UpPositionFragment();
    }

    /**
     * Process payment
     * @param balance - current balance
     * @param price - current price
     * @param sku - in-app product id
     */
    private void processPayment(int balance, int price, String sku){
        // Strictly greater means an equal balance pays with coins. Example: price 30 and balance
        // 25 take the in-app path, while price 25 and balance 25 take the coin path.
        if (price > balance){
            // Increase money balance
            logPaymentMessage("Not enough money, try buy in-app");
            // The purchase is launched only when the check on BillingModule.a().c() passes;
            // otherwise the flag is cleared and a toast is shown.
            if (BillingModule.a().c().c()) {
                // The in-app flow ends in a PaymentConsumed or PaymentRefused event, which clears
                // paymentInProgress; the coin path below clears it itself when it fails.
                BillingModule.a().a(getActivity(), sku, invoiceId);
            } else {
                paymentInProgress = false;
                ToastHelper.b(getActivity(), getResources().getString(R.string.google_paid_unreachable));
                logPaymentMessage("Problem setting up in-app billing");
            }
        } else {
            logPaymentMessage("Enough money -> Up page with coins");
            // Page up
            Map<String, Object> buyArgs = new HashMap<>();
            buyArgs.put("invoice_id", invoiceId);
            // The coin payment references the invoice from pay-info rather than resending the
            // count or price.
            String url = RequestUtil.a("pay/up", "pay-invoice", buyArgs);
            Application.b().b(url).a(new Callback<ResultEmpty>() {
                @Override
                public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                    // A null body leaves paymentInProgress set.
                    if (response.d() != null) {
                        // The body is examined only when c() is true.
                        if (response.c()){
                            // Completion needs both a null b() and a non-null, empty a(); a
                            // non-null b() instead supplies the message shown in the toast.
                            if (response.d().b() == null){
                                ResultEmpty result = response.d();
                                if (result.a() != null && result.a().size() == 0){
                                    // Complete payment
                                    completePayment();
                                }
                            } else {
                                // Show message from server
                                paymentInProgress = false;
                                ToastHelper.b(getActivity(), response.d().b().a());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultEmpty> call, Throwable t) {
                    // A transport failure clears the flag and logs the error.
                    paymentInProgress = false;
                    logPaymentMessage("Retrofit error: " + t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Progress 0 uses the short format with the cost only; higher progress uses the full format
     * with when-text, current time and cost. The waiting view gives way to the panel only on the
     * progress-0 branch.
     */
    private void updatePayDescription(int progress){
        if (getActivity() != null){
            highlightPosition(progress);
            String whenText;
            // Example: progress 1 (2 days) gives the tomorrow text; progress 3 (5 days) gives
            // restDays 4 and a pluralized next-days text.
            if (progress > 0){
                String format = a(R.string.pay_up_full_information);
                if (progress == 1){
                    whenText = a(R.string.and_tomorrow);
                } else {
                    // One day is subtracted because today is counted separately from the remaining
                    // days.
                    int restDays = upCounts[progress] - 1;
                    String days = PluralHelper.a(getActivity(), R.plurals.days, restDays);
                    whenText = String.format(a(R.string.and_next_days), days);
                }
                Date now = new Date();
                // Uses Locale.ENGLISH so the digits stay ASCII; minutes are zero-padded, so 9
                // hours 5 minutes prints as 9:05.
                String time = String.format(Locale.ENGLISH, "%d:%02d", now.getHours(),
                        now.getMinutes());
                // The cost is null while the price for this position has not been loaded.
                Integer cost = priceMap.get(upThingNames[progress]);
                String costText;
                try {
                    costText = PluralHelper.a(getActivity(), R.plurals.coins, cost);
                } catch (NullPointerException ne) {
                    // The fallback prints the number with a fixed suffix instead of the plural
                    // resource.
                    costText = String.format(Locale.ENGLISH, "%d монет", cost);
                }
                // Process format
                String endDesc = NumberUtil.a(String.format(format, whenText, time, costText));
                payDescription.setText(endDesc);
            } else {
                String format = a(R.string.pay_up_short_information);
                String costText = "";
                // Without a loaded price, costText stays empty and the short format is filled with
                // it.
                if (priceMap.containsKey(upThingNames[progress])){
                    Integer cost = priceMap.get(upThingNames[progress]);
                    costText = PluralHelper.a(getActivity(), R.plurals.coins, cost);
                }
                // Only a non-null costText reveals the panel and hides the waiting view.
                if (costText != null){

                    profileWait.setVisibility(View.GONE);
                    positionUpPanel.setVisibility(View.VISIBLE);
                    String endDesc = NumberUtil.a(String.format(format, costText));
                    payDescription.setText(endDesc);
                }
            }
        }

    }

    /**
     * Both branches end in the same setupActionBar; any other activity type keeps its own bar.
     */
    public void initActionBar(){
        Activity activity = getActivity();
        // Init action bar
        if (activity instanceof NavigationDrawerActivity) {
            setupActionBar((NavigationDrawerActivity) activity);
        } else if (activity instanceof ActionBarActivity) {
            setupActionBar((ActionBarActivity) activity);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or sort is given, so every row of the counters provider is returned with
        // the CountersTable.a columns.
        return new CursorLoader(getActivity(),
                CountersContentProvider.a, CountersTable.a, null, null, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as the container attaches the returned view itself.
        View temp = inflater.inflate(R.layout.fragment_positin_up, container, false);
        initActionBar();
        // The map must exist before loadUpPrices runs, because its callbacks put into it.
        priceMap = new HashMap<>();
        // Find all views
        profileWait = temp.findViewById(ru.quavinia.android.R.id.profile_wait);
        positionUpPanel = temp.findViewById(ru.quavinia.android.R.id.position_up_panel);
        position1Text = (TextView) temp.findViewById(ru.quavinia.android.R.id.position_1);
        position2Text = (TextView) temp.findViewById(ru.quavinia.android.R.id.position_2);
        position3Text = (TextView) temp.findViewById(ru.quavinia.android.R.id.position_3);
        position5Text = (TextView) temp.findViewById(ru.quavinia.android.R.id.position_5);
        position10Text = (TextView) temp.findViewById(ru.quavinia.android.R.id.position_10);
        payDescription = (TextView) temp.findViewById(ru.quavinia.android.R.id.pay_description);
        placeDescription = (TextView) temp.findViewById(ru.quavinia.android.R.id.place_description);
        currentMoneyAmount = (TextView) temp.findViewById(ru.quavinia.android.R.id.current_money_amount);
        upGenderDescription = (TextView) temp.findViewById(ru.quavinia.android.R.id.up_gender_description);
        // Pay button
        temp.findViewById(ru.quavinia.android.R.id.pay_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a payment; startPayment itself ignores taps while one is in
                // progress.
                startPayment();
            }
        });
        // Position count
        upCount = (SeekBar) temp.findViewById(ru.quavinia.android.R.id.up_count);
        // onProgressChanged fires for every step, so the description and highlight follow the
        // thumb as it moves.
        upCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updatePayDescription(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Requests are sent only after every view is found, since their callbacks write to these
        // views.
        loadUpPrices();
        // Prepare datasource
        q().a(0x1, null, this);
        // The coin counter is filled later by onLoadFinished.
        return temp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is passed to the billing helper; other codes only reach the
        // super call above.
        if (requestCode == 10001) {
            Log.e(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            // Without a billing helper the result is dropped.
            if (BillingModule.a().c() == null) {
                return;
            }

            // Pass on the activity result to the helper for handling
            if (!BillingModule.a().c().a(requestCode, resultCode, data)) {
                // Not handled by the helper, pass to the default handling
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                // The helper reported the result as handled, so no default handling follows.
                Log.e(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Walks every row; a "cash" row sets the coin text and any other type is only logged, so
        // unknown counters never touch the UI.
        if (data != null && data.getCount() > 0){
            // Update UI
            data.moveToFirst();
            while (!data.isAfterLast()) {
                final String type = data.getString(data.getColumnIndex("type"));
                final int count = data.getInt(data.getColumnIndex("count"));
                // Show loaded value
                switch (type){
                    case "cash":
                        // Example: a cash count of 12 becomes the person_cash_have text with the
                        // pluralized coin word for 12.
                        String coinString = a(R.string.person_cash_have,
                                PluralHelper.a(getActivity(), R.plurals.coins, count));
                        currentMoneyAmount.setText(NumberUtil.a(coinString));
                        break;
                    default:
                        logPaymentMessage(String.format("Found unexpected type: %s", type));
                        break;
                }
                // Move to next line
                data.moveToNext();
            }
        }
    }

    /**
     * Setup action bar
     *
     * @param activity - activity which action bar is set up
     */
    public void setupActionBar(ActionBarActivity activity) {
        // Replaces the bar's content with a custom view whose title is the up_position string.
        activity.g().a(false);
        activity.g().c(false);
        // Inflated with no parent because the action bar takes the view as its custom view.
        final View v = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        ((TextView)v.findViewById(ru.quavinia.android.R.id.action_bar_title)).setText(a(R.string.up_position));
        activity.g().a(v);
        activity.g().d(true);
    }

    /**
     * Highlight position
     * @param position - current position
     */
    public void highlightPosition(int position) {
        // Switches on the day count, not the progress, so the cases follow upCounts. Example:
        // progress 2 maps to 3 days and colors only position3Text blue; a count outside the five
        // cases changes nothing.
        switch (upCounts[position]) {
            case 1:
                position1Text.setTextColor(getResources().getColor(R.color.blue));
                position2Text.setTextColor(getResources().getColor(R.color.gray));
                position3Text.setTextColor(getResources().getColor(R.color.gray));
                position5Text.setTextColor(getResources().getColor(R.color.gray));
                position10Text.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 2:
                position1Text.setTextColor(getResources().getColor(R.color.gray));
                position2Text.setTextColor(getResources().getColor(R.color.blue));
                position3Text.setTextColor(getResources().getColor(R.color.gray));
                position5Text.setTextColor(getResources().getColor(R.color.gray));
                position10Text.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 3:
                position1Text.setTextColor(getResources().getColor(R.color.gray));
                position2Text.setTextColor(getResources().getColor(R.color.gray));
                position3Text.setTextColor(getResources().getColor(R.color.blue));
                position5Text.setTextColor(getResources().getColor(R.color.gray));
                position10Text.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 5:
                position1Text.setTextColor(getResources().getColor(R.color.gray));
                position2Text.setTextColor(getResources().getColor(R.color.gray));
                position3Text.setTextColor(getResources().getColor(R.color.gray));
                position5Text.setTextColor(getResources().getColor(R.color.blue));
                position10Text.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 10:
                position1Text.setTextColor(getResources().getColor(R.color.gray));
                position2Text.setTextColor(getResources().getColor(R.color.gray));
                position3Text.setTextColor(getResources().getColor(R.color.gray));
                position5Text.setTextColor(getResources().getColor(R.color.gray));
                position10Text.setTextColor(getResources().getColor(R.color.blue));
                break;
            default:
                break;
        }
    }
    /**
     * Every payment log goes out at error level with a common prefix, so one filter finds the
     * whole flow.
     */
    void logPaymentMessage(String message) {
        Log.e(TAG, "Mylove payment: " + message);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so the @Subscribe handlers below run only
        // while the fragment is started.
        EventBus.a().a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.a().b(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateEvent(NetworkStateEvent networkStateEvent) {
        // A value of 0 in a shows the panel and may call BillingModule.a().d(); any other value
        // clears paymentInProgress and shows the waiting view. Each branch toggles the views only
        // when they are in the opposite state.
        if (networkStateEvent.a == 0) {
            if (BillingModule.a().c().c())
                BillingModule.a().d();
            Log.e("NetworkStateEvent", "Network works successfully");
            if (profileWait.getVisibility() == View.VISIBLE){

                positionUpPanel.setVisibility(View.VISIBLE);
                profileWait.setVisibility(View.GONE);
            }
        } else {
            paymentInProgress = false;
            Log.e("NetworkStateEvent", "Network is disappear");
            if (profileWait.getVisibility() == View.GONE){
                positionUpPanel.setVisibility(View.GONE);
                profileWait.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentConsumed paymentConsumed) {
        // The flag is cleared for every consumed event, but the purchase completes only when a is
        // non-null.
        paymentInProgress = false;
        if (paymentConsumed.a != null) {
            completePayment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentRefused paymentRefused) {
        paymentInProgress = false;
        if (paymentRefused.a != null) {
            paymentInProgress = false;
            // A refusal with a non-null a is reported to the server log; the user sees no message.
            ServerLogger.a(String.format("Error purchasing. Result failed: %s", paymentRefused.a));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
