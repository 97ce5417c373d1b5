/*
 * Lets the user pick one of their available photos and a slot count (1, 2, 3, 5 or 10) on a seek
 * bar, then pay for it with coins or in-app billing. d(Bundle) starts a counters loader, which
 * shows the coin balance, and sends one request batch. PayGalleryLoadInfoRequestListener fills
 * priceByName, ownPhotos and availablePhotos from that batch, and builds the picker and preview
 * once both photo lists exist. A tap on pay runs setPhotoInGallery, then startPayment, which calls
 * pay-info, and then purchaseGalleryOption, which either pays the invoice with coins or launches
 * billing. The shared paymentInProgress flag blocks overlapping payments and is cleared by
 * failures and by the event-bus handlers.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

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
import ru.quavinia.android.adapters.GalleryAdapter;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.database.contentprovider.CountersContentProvider;
import ru.quavinia.android.database.tables.CountersTable;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.eventbus.network.NetworkStateEvent;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.model.eventbus.payment.PaymentRefused;
import ru.quavinia.android.object.PhotoAvailableGallery;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.views.HorizontalListView;

public class PayGalleryFragment extends ProgressFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = PayGalleryFragment.class.getSimpleName();

    /**
     * The three option tables are parallel and indexed by seek bar progress. Index 2, for example,
     * gives the price key gallery3, photo count 3 and sku gallery_3. All three must keep the same
     * order and length of five.
     */
    private static final String[] GALLERY_NAMES = new String[] {"gallery", "gallery2", "gallery3", "gallery5", "gallery10"};
    private static final int[] PHOTO_COUNTS = new int[]{ 1, 2, 3, 5, 10 };
    /**
     * Used as the purchase sku, both for pay-info logging and for the billing flow when coins are
     * short.
     */
    private static final String[] GALLERY_KEYS = new String[] {
            "gallery_1", "gallery_2",
            "gallery_3", "gallery_5",
            "gallery_10"
    };

    /**
     * Preview list. refreshGalleryPhotos replaces its adapter with the chosen photo repeated
     * photoCount times, followed by ownPhotos.
     */
    HorizontalListView listView;

    TextView description;

    TextView galleryPhoto1;

    TextView galleryPhoto2;

    TextView galleryPhoto3;

    TextView galleryPhoto5;

    TextView galleryPhoto10;

    /**
     * Holds the picker built by showGalleryPhotos. It is emptied and refilled each time that
     * method runs.
     */
    ViewGroup photosContainer;

    TextView currentMoneyAmount;

    Button payGalleryButton;
    /**
     * Set when startPayment begins; while it is true, further taps return early. It is cleared on
     * a pay-info failure, error or empty invoice, when billing is unavailable, on a network event
     * whose state is not 0, and on the consumed and refused events.
     */
    private boolean paymentInProgress;

    /**
     * Coin price for each GALLERY_NAMES entry, filled as each price request answers. It is created
     * in d(Bundle), so updatePriceText must not run before then.
     */
    private Map<String, Integer> priceByName;
    /**
     * Photos the user may choose, copied from the photos_gallery result; selectedIndex indexes
     * into this list.
     */
    private ArrayList<PhotoGallery> availablePhotos;
    /**
     * Photos shown in the preview after the repeated pick, copied from the result of request type
     * 6.
     */
    private ArrayList<PhotoGallery> ownPhotos;

    SeekBar optionsSeek;

    /**
     * Set from the pay-info response and read by purchaseGalleryOption, both for the coin invoice
     * call and for the billing flow, so it is assigned before that call.
     */
    private String invoiceId;

    /**
     * Used by every picker row to load full images, decoded as RGB_565 with power-of-two sampling
     * and shown with a 100 ms fade-in.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
        .a((Drawable) null)
        .a(true)
        .b(true)
        .c(true)
        .displayer(new FadeInBitmapDisplayer(100))
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();

    /**
     * Number of slots to buy, taken from PHOTO_COUNTS when the seek bar moves. It starts at 1, the
     * first option.
     */
    private int photoCount = 1;
    // Index of selected gallery photo in horizontal list
    private int selectedIndex = 0;


    public static PayGalleryFragment newInstance() {
        PayGalleryFragment fragment = new PayGalleryFragment();
        return fragment;
    }

    /**
     * Sends one batch of requests: five price requests of type 264, each tagged with thing_name
     * from GALLERY_NAMES, then the own-photos request (type 6) and the available-photos request
     * (type 11). The listener handles each finished request separately, so it checks whether the
     * other photo list is already set before drawing. Nothing is sent when n() is false or there
     * is no activity.
     */
    private void loadGalleryInfo() {
        if (!n() || getActivity() == null) {
            return;
        }

        List<Request> requests = new LinkedList<Request>();
        Request ownPhotosRequest = new Request(6);
        Request galleryPhotosRequest = new Request(11);
        Request loadGalleryItemInfoRequest;
        for (String galleryType : GALLERY_NAMES) {
            loadGalleryItemInfoRequest = new Request(264);
            loadGalleryItemInfoRequest.put("thing_name", galleryType);
            requests.add(loadGalleryItemInfoRequest);
        }
        requests.add(ownPhotosRequest);
        requests.add(galleryPhotosRequest);

        MyLoveRequestManager.from(getActivity()).execute(requests, new PayGalleryLoadInfoRequestListener(getActivity()));
    }

    private void refreshGalleryPhotos() {
        // Nothing is drawn until both photo lists have been assigned. An empty list leaves the
        // current adapter untouched.
        if (availablePhotos == null || ownPhotos == null || availablePhotos.isEmpty()) {
            return;
        }

        // Inserts the chosen available photo at the front photoCount times. With photoCount 3,
        // pick p and ownPhotos [a, b], the list becomes [p, p, p, a, b].
        ArrayList<PhotoGallery> galleryPhotos = new ArrayList<>(ownPhotos);
        for (int i = 0; i < photoCount; i++) {
            galleryPhotos.add(0, availablePhotos.get(selectedIndex));
        }
        // The list is always built, but listView is touched only while an activity exists and n()
        // holds.
        if (getActivity() != null && n()) {
            GalleryAdapter adapter = new GalleryAdapter(getActivity(), R.layout.list_gallery_item, galleryPhotos);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Asks the server for payment info on the current option, then hands the balance, price and
     * sku to purchaseGalleryOption. The sku comes from GALLERY_KEYS at the seek bar's progress.
     * The photos and photo_id parameters come from photoCount and the selected available photo, so
     * availablePhotos must already be loaded.
     */
    private void startPayment() {

        if (getActivity() == null || !n() || paymentInProgress) {
            return;
        }

        // Set before the asynchronous call, so taps during the request return early at the check
        // above.
        paymentInProgress = true;
        final String sku = GALLERY_KEYS[optionsSeek.getProgress()];

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("link", 1);
        paramsMap.put("text", "" );
        paramsMap.put("photos", photoCount);
        paramsMap.put("photo_id", availablePhotos.get(selectedIndex).getId());

        String url = RequestUtil.buildRequest("pay/gallery", "pay-info", paramsMap);

        Application.getCashModelApi().payInfo(url).enqueue(new Callback<ResultPay>() {
            @Override
            public void onFailure(Call<ResultPay> call, Throwable t) {
                paymentInProgress = false;
                logError("Error to start payment process: " + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                if (response.body() != null) {
                    ResultPay resultPay = response.body();

                    if (resultPay.getError() != null) {
                        paymentInProgress = false;
                        logError("Problem to start payment process: " + resultPay.getError().getMessage());
                    } else if (!TextUtils.isEmpty(resultPay.getInvoiceId())) {
                        // Balance and price arrive as strings and are parsed as whole coin
                        // amounts. A non-numeric value throws NumberFormatException inside this
                        // callback.
                        int money = Integer.parseInt(resultPay.getBalance());
                        int price = Integer.parseInt(resultPay.getPrice());
                        invoiceId = resultPay.getInvoiceId();

                        purchaseGalleryOption(money, price, sku);
                    } else {
                        paymentInProgress = false;
                        ServerLogger.log(String.format("%s: sku = %s -> receive empty invoice_id", TAG, sku));
                        logError("Problem with invoice_id - it empty");
                    }
                }
            }
        });
    }

    /**
     * Chooses the payment path by comparing balance to price. With money 50 and price 80 it
     * launches billing for the sku with invoiceId. With money 100 and price 80, or with equal
     * amounts, it pays the invoice with coins through pay-invoice. On the billing path the result
     * comes back later as a PaymentConsumed or PaymentRefused event.
     */
    private void purchaseGalleryOption(int money, int price, String sku){
        if (price > money) {
            logError("Not enough money, try buy in-app");

            if (BillingModule.getInstance().getHelper().isAvailable()) {
                BillingModule.getInstance().launchPurchaseFlow(getActivity(), sku, invoiceId);
            } else {
                // The flag is cleared when billing is unavailable, so the user can tap again after
                // the toast.
                paymentInProgress = false;
                ToastHelper.showToast(getActivity(), getResources().getString(R.string.google_paid_unreachable));
                logError("Problem setting vip in-app billing");
            }
        } else {
            logError("Enough money -> Vip buy with coins");

            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("invoice_id", invoiceId);

            String url = RequestUtil.buildRequest("pay/gallery", "pay-invoice", paramsMap);

            Application.getCashModelApi().payInvoice(url).enqueue(new Callback<ResultEmpty>() {
                @Override
                public void onFailure(Call<ResultEmpty> call, Throwable t) {
                    logError("Retrofit error: " + t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                    if (response.body() != null) {

                        // Success send invoice
                        if (response.isSuccessful()) {

                            if (response.body().getError() == null) {
                                ResultEmpty resultEmpty = response.body();
                                // Success needs no single error and an errors list that is present
                                // but empty. A null errors list leads to no action.
                                if (resultEmpty.getErrors() != null && resultEmpty.getErrors().size() == 0) {
                                    onPaymentSuccess();
                                }
                            } else {
                                ToastHelper.showToast(getActivity(), response.body().getError().getMessage());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Ends the screen with RESULT_OK, so the caller can tell a completed purchase from the user
     * leaving. Without an activity nothing happens.
     */
    private void onPaymentSuccess() {
        if (getActivity() != null) {
            ToastHelper.showLongToast(getActivity(), getResources().getString(R.string.payment_ready));
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Used when the server returns no available photos, since there is nothing to choose from.
     */
    private void finishOnEmptyGallery() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Takes a seek bar index and highlights the matching label. It shows that option's price only
     * after its price request has answered; until then the description keeps its old text. For
     * index 3 it looks up gallery5 and puts the plural coin amount into pay_gallery_description.
     */
    private void updatePriceText(int progress) {
        if (!n()) {
            return;
        }
        String galleryName = GALLERY_NAMES[progress];
        updatePriceColors(progress);
        if (priceByName.containsKey(galleryName)) {
            int priceCoins = priceByName.get(galleryName);
            final String descriptionTemplate = getString(R.string.pay_gallery_description, PluralHelper.formatPlural(getActivity(), R.plurals.coins, priceCoins));
            String result = NumberUtil.formatNumber(descriptionTemplate);
            description.setText(result);
        }
    }

    /**
     * Ids of the progress and content views in this layout, handed to ProgressFragment.
     */
    @Override
    int getProgressViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    int getContentViewId() {
        return ru.quavinia.android.R.id.content;
    }

    /**
     * Click target that the view injector binds to the pay button.
     */
    void setPhotoInGallery() {
        startPayment();
    }

    /**
     * Only an ActionBarActivity host gets the custom bar; other hosts are left unchanged.
     */
    public void setupActionBar() {
        if (this.getActivity() instanceof ActionBarActivity) {
            ActionBarActivity activity = (ActionBarActivity) this.getActivity();
            setupCustomActionBar(activity);
        }
    }

    /**
     * Rebuilds the picker from scratch. It clears the container, inflates a new HListView whose
     * adapter covers availablePhotos with selectedIndex marked, and sets the container height to
     * 360 pixels. Tapping item i stores i as selectedIndex, redraws the check marks and rebuilds
     * the preview.
     */
    public void showGalleryPhotos() {
        if (n() && getActivity() != null) {
            photosContainer.removeAllViews();
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 360);

            final HListView gallery = (HListView) View.inflate(getActivity(), R.layout.block_gallery_photos, null);
            final GalleryPhotoAdapter adapter = new GalleryPhotoAdapter(getActivity(), availablePhotos, selectedIndex);
            gallery.setAdapter(adapter);
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedIndex = i;
                    adapter.setSelectedPosition(selectedIndex);
                    adapter.notifyDataSetChanged();
                    refreshGalleryPhotos();
                }
            });
            photosContainer.setLayoutParams(lParams);
            photosContainer.addView(gallery);
            photosContainer.requestLayout();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every counters row with no selection; onLoadFinished uses only the cash row. The
        // id is not checked.
        return new CursorLoader(getActivity(),
                CountersContentProvider.contentUri, CountersTable.COLUMNS, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the view itself. inject must come after
        // inflation because it finds the views in this tree.
        View view = inflater.inflate(R.layout.fragment_gallery_pay, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 returns a picked photo index in the choose extra, defaulting to 0, and rebuilds
        // the preview. Code 10001 is passed to the billing helper, when one exists, so it can
        // complete the purchase.
        switch (requestCode) {
            case 1: // GALLERY
                if (resultCode == Activity.RESULT_OK) {
                    selectedIndex = data.getIntExtra("choose", 0);
                    refreshGalleryPhotos();
                }
                break;
            case 10001:  //BILLING
                if (BillingModule.getInstance().getHelper() != null) {
                    BillingModule.getInstance().getHelper().handleActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Walks every counter row, and only the cash row updates the balance label. For example,
        // count 120 is formatted as a plural coin amount into person_cash_have and then passed
        // through NumberUtil.formatNumber. Other types are only logged. A null or empty cursor
        // leaves the label unchanged.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int count;
            String type;
            String formatTitle = "";

            while (!cursor.isAfterLast()) {
                type = cursor.getString(cursor.getColumnIndex("type"));
                count = cursor.getInt(cursor.getColumnIndex("count"));

                switch (type) {
                    case "cash" :
                        formatTitle = getString(R.string.person_cash_have, PluralHelper.formatPlural(getActivity(), R.plurals.coins, count));
                        currentMoneyAmount.setText(NumberUtil.formatNumber(formatTitle));
                        break;
                    default:
                        logError(String.format("Found unexpected type: %s", type));
                        break;
                }
                cursor.moveToNext();
            }
        }
    }

    /**
     * Replaces the bar's content with the action_bar_simple layout, with its title set to
     * submit_photos.
     */
    public void setupCustomActionBar(ActionBarActivity activity) {
        activity.getSupportActionBar().a(false);
        activity.getSupportActionBar().c(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);

        TextView title = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(getString(R.string.submit_photos));

        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().d(true);
    }

    /**
     * The argument is a seek bar index, not a count. It is mapped through PHOTO_COUNTS, so index 4
     * selects case 10, which colours that label blue and the other four gray.
     */
    public void updatePriceColors(int photoCount) {
        switch (PHOTO_COUNTS[photoCount]) {
            case 1:
                galleryPhoto1.setTextColor(getResources().getColor(R.color.blue));
                galleryPhoto2.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto3.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto5.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto10.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 2:
                galleryPhoto1.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto2.setTextColor(getResources().getColor(R.color.blue));
                galleryPhoto3.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto5.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto10.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 3:
                galleryPhoto1.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto2.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto3.setTextColor(getResources().getColor(R.color.blue));
                galleryPhoto5.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto10.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 5:
                galleryPhoto1.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto2.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto3.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto5.setTextColor(getResources().getColor(R.color.blue));
                galleryPhoto10.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 10:
                galleryPhoto1.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto2.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto3.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto5.setTextColor(getResources().getColor(R.color.gray));
                galleryPhoto10.setTextColor(getResources().getColor(R.color.blue));

                break;
        }
    }

    /**
     * Every message from this fragment goes to the error log level with a fixed prefix, including
     * progress notes such as the coin path.
     */
    void logError(String msg) {
        Log.e(TAG, "Mylove payment: " + msg);
    }

    @Override
    public void c() {
        super.c();
        EventBus.getDefault().a(this);
    }

    @Override
    public void d() {
        super.d();
        EventBus.getDefault().b(this);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        priceByName = new HashMap<>();
        getLoaderManager().initLoader(1, null, this);
        optionsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress indexes PHOTO_COUNTS, so moving to 3 sets photoCount to 5 before the
                // preview and price are redrawn for that option.
                photoCount = PHOTO_COUNTS[progress];
                refreshGalleryPhotos();
                updatePriceText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        loadGalleryInfo();
        setupActionBar();
    }

    @Override
    public void e() {
        super.e();
        ButterKnife.reset(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateEvent(NetworkStateEvent networkStateEvent) {

        // State 0 asks billing to recheck inventory. Any other state clears paymentInProgress so
        // the pay button works again.
        if (networkStateEvent.state == 0) {
            BillingModule.getInstance().runInventoryCheck();
            Log.e("NetworkStateEvent", "Add in gallery Network on");
        } else {
            paymentInProgress = false;
            Log.e("NetworkStateEvent", "Add in gallery Network off");
        }
    }

    /**
     * Event when buy consume finish
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentConsumed event) {
        // Cleared first, so a consumed event with no purchase still unblocks payment; only a
        // non-null purchase closes the screen.
        paymentInProgress = false;
        if (event.purchase != null) {
            onPaymentSuccess();
        }
    }

    /**
     * Event when buy failed
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentConsumedEvent(PaymentRefused event) {
        // A refusal only unblocks payment and, when a result is attached, sends it to the server
        // log. The screen stays open.
        paymentInProgress = false;
        if (event.iabResult != null) {
            paymentInProgress = false;
            ServerLogger.log(String.format("Error purchasing. Result failed: %s", event.iabResult));
        }
    }

    @Override
    public void s() {
        super.s();
    }

    /**
     * Handles each finished request of the loadGalleryInfo batch by its type. Price answers fill
     * priceByName and refresh the shown price. The two photo answers each copy id and URLs into
     * new PhotoGallery lists, and whichever of the two finishes second draws the preview, since
     * refreshGalleryPhotos needs both lists.
     */
    class PayGalleryLoadInfoRequestListener extends DefaultRequestListener {

        PayGalleryLoadInfoRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            // showContent runs for every finished request in the batch, including the first one.
            showContent();

            switch (request.getRequestType()) {
                case 264:
                    String galleryName = request.getString("thing_name");
                    int galleryPrice = resultData.getInt("price");

                    priceByName.put(galleryName, galleryPrice);
                    // Re-checks the current option each time, so the description fills in as soon
                    // as that option's price arrives.
                    updatePriceText(optionsSeek.getProgress());

                    break;
                case 6:
                    ArrayList<PhotoGallery> tmpPhotos = resultData.getParcelableArrayList("photos");
                    if (tmpPhotos != null) {
                        ownPhotos = new ArrayList<>();
                        for(PhotoGallery photo : tmpPhotos) {
                            PhotoGallery item = new PhotoGallery();
                            item.setId(photo.getId());
                            item.setPreviewUrl(photo.getPreviewUrl());
                            item.setImageUrl(photo.getImageUrl());
                            ownPhotos.add(item);
                        }
                    }
                    if (availablePhotos != null) {
                        showGalleryPhotos();
                        refreshGalleryPhotos();
                    }
                    break;
                case 11:
                    ArrayList<PhotoAvailableGallery> galleryItems = resultData.getParcelableArrayList("photos_gallery");
                    if (galleryItems != null) {
                        // An empty list leaves nothing to offer, so a toast is shown, the screen
                        // closes, and break skips the preview step.
                        if (galleryItems.isEmpty()) {
                            ToastHelper.showToast(getActivity(), R.string.havent_got_any_moderated_photos);
                            finishOnEmptyGallery();
                            break;
                        }
                        availablePhotos = new ArrayList<>();
                        for(PhotoAvailableGallery photo : galleryItems) {
                            PhotoGallery item = new PhotoGallery();
                            item.setId(photo.getId());
                            item.setPreviewUrl(photo.getPreviewUrl());
                            item.setImageUrl(photo.getImageUrl());
                            logError("test url " + photo.getPreviewUrl() + " : " + photo.getImageUrl());
                            availablePhotos.add(item);
                        }
                        showGalleryPhotos();
                    }
                    if (ownPhotos != null) {
                        refreshGalleryPhotos();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picker adapter over the available photos with one selected position; setSelectedPosition
     * followed by notifyDataSetChanged moves the check mark. It keeps the list reference it was
     * given when showGalleryPhotos built it.
     */
    public class GalleryPhotoAdapter extends BaseAdapter {

        private ArrayList<PhotoGallery> photos;
        private Context context;
        private LayoutInflater inflater;
        private int selectedPosition;

        GalleryPhotoAdapter(Context context, ArrayList<PhotoGallery> photos, int selectedPosition) {
            this.context = context;
            this.photos = photos;
            this.selectedPosition = selectedPosition;

            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public PhotoGallery getPhoto(int i) {
            return photos.get(i);
        }

        @Override
        public int getCount() { return photos.size(); }

        @Override
        public Object getItem(int i) {
            return getPhoto(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they stay stable only while the list is unchanged.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            GalleryHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.block_gallery_photo, viewGroup, false);
                holder = new GalleryHolder();
                holder.photoView = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.gallery_photo_element);
                holder.checkedView = (ImageView) convertView.findViewById(ru.quavinia.android.R.id.gallery_photo_checked);
                convertView.setTag(holder);
            } else {
                holder = (GalleryHolder) convertView.getTag();
            }

            PhotoGallery photo = getPhoto(position);
            ImageLoader.getInstance().displayImage(photo.getImageUrl(), holder.photoView, imageOptions);

            if (selectedPosition == position) {
                holder.checkedView.setVisibility(View.VISIBLE);
                holder.checkedView.setImageResource(R.drawable.ic_done_white);
            } else {
                holder.checkedView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Stores a row's two image views in the view's tag, so recycled rows skip findViewById.
     */
    static class GalleryHolder {
        public ImageView photoView;
        public ImageView checkedView;
    }
}
