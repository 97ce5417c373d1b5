/*
 * Lets the user pay to place one of their own photos in the gallery strip, choosing on a seek bar
 * how many slots (1, 2, 3 or 5) to buy. On start it sends one batch of background requests for
 * each option's coin price, the gallery photos, the user's own photos and the coin balance.
 * PayGalleryLoadInfoRequestListener stores each result in fields and then refreshes the
 * description, the pay button and the preview. Pressing pay asks the server for an invoice: if the
 * balance covers the coin price, the invoice is paid in coins; otherwise the matching store
 * product is bought through BillingRepository. On success either route finishes the host activity
 * with RESULT_OK, and paymentInProgress blocks a second payment while one is running.
 */
package ru.quavinia.android.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.object.PhotoAvailableGallery;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.common.SpacesItemDecoration;
import ru.quavinia.android.ui.common.StartSnapHelper;
import ru.quavinia.android.ui.photo.CreateNewPhotoActivity;
import ru.quavinia.android.ui.wallet.CashActivity;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.TextHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.widget.DrawableTopLeftTextView;

public class PayGalleryFragment extends ProgressFragment {

    public static final String TAG = PayGalleryFragment.class.getSimpleName();

    /**
     * Indexed by seek bar progress together with PHOTO_COUNTS and SKU_IDS, so the three arrays
     * must keep the same length and order: progress 2 means thing gallery3, 3 photos and product
     * gallery_3. Each name is also sent as thing_name in its own price request and is the key in
     * priceMap.
     */
    private static final String[] THING_NAMES =
            new String[]{"gallery", "gallery2", "gallery3", "gallery5"};

    private static final int[] PHOTO_COUNTS = new int[]{1, 2, 3, 5};
    /**
     * Number of paid slots for the current seek bar position; starts at 1 to match progress 0
     * until the seek bar listener changes it.
     */
    private int photosCount = 1;
    /**
     * Index into userPhotos of the photo being paid for; its photo_id is sent with the invoice
     * request, so it must be a valid index whenever userPhotos is non-null.
     */
    private int selectedPosition = 0;

    private static final String[] SKU_IDS =
            new String[]{"gallery_1", "gallery_2", "gallery_3", "gallery_5"};

    private TextView rulesExpandedView;
    private LinearLayout rulesLayout;
    private SeekBar upCountSeekBar;
    private Button payGalleryButton;
    private RecyclerView galleryRecycler;
    private GalleryAdapter galleryAdapter;
    private TextView payDescriptionView;
    /**
     * Coin price per thing name, filled one entry per price response; it is created in
     * onActivityCreated, which runs before onStart issues the requests that fill it.
     */
    private Map<String, Integer> priceMap;
    private View contentView, emptyGroup, uploadPhotoView;
    private RecyclerView photosRecycler;
    private GalleryPhotoAdapter galleryPhotoAdapter;
    private TextView currentMoneyView;
    private ProgressBar progressBar;
    private ArrayList<PhotoGallery> userPhotos;
    private PayRepository payRepository;
    
    /**
     * Gallery photos shown after the user's preview copies; stays null until the gallery response
     * arrives, and updateGalleryList does nothing while it is null.
     */
    private ArrayList<PhotoGallery> moderatedPhotos;

    /**
     * Set when an invoice request starts, and cleared by the error paths and by each handled
     * billing status except PROCESSING, so repeated taps on the pay button are ignored in between.
     */
    private boolean paymentInProgress;
    /**
     * Store product details keyed by product id, filled from the gallery SKU LiveData; a missing
     * entry makes handleInvoice fall back to the buy-coins dialog and makes onPurchaseSuccess skip
     * finishing.
     */
    private Map<String, AugmentedSkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Coin balance from the last balance response; it is 0 until then, so updatePayButtonText
     * shows the store price for any positive coin price.
     */
    private int userMoney = 0;

    private CounterRepository counterRepository;
    private BillingRepository billingRepository;
    private CompositeDisposable disposables = new CompositeDisposable();
    Button loadPhotoButton;
    TextView emptyView;

    /**
     * Requests in-app product details for all four gallery SKUs under the group name gallery, the
     * same name getSkuDetails2 observes in onActivityCreated; called when billing reports READY.
     */
    private void loadSkus() {
        billingRepository.querySkuDetailsAsync("inapp", "gallery", Arrays.asList(SKU_IDS));
    }

    /**
     * Requests a payment invoice for the current seek bar option and the selected photo, then
     * hands the server's balance and price to handleInvoice. It returns early when detached,
     * already paying, or when no photo is selected; the adapter selection stays -1 until a
     * selectable photo exists.
     */
    private void startPayment() {
        if (getActivity() == null) return;
        if (isAdded() == false) return;
        if (paymentInProgress == true) return;

        if (userPhotos == null || galleryPhotoAdapter.getSelectedPos() == -1) {
            paymentInProgress = false;
            ToastHelper.showError(getContext(), R.string.add_gallery_photo_error);
            return;
        }

        // Set before the asynchronous call so that a second tap during the request is rejected by
        // the check above.
        paymentInProgress = true;

        // The option is read from the seek bar at tap time: progress 3 gives sku gallery_5 and
        // thing gallery5, while photosCount, set by the listener, would be 5.
        final String sku = SKU_IDS[upCountSeekBar.getProgress()];
        final String thingName = THING_NAMES[upCountSeekBar.getProgress()];
        Map<String, Object> params = new HashMap<>();
        params.put("link", 1);
        params.put("text", "");
        params.put("photos", photosCount);
        params.put("photo_id", userPhotos.get(selectedPosition).getPhotoId());

        String requestUrl = RequestUtil.buildRequest("pay/gallery", "pay-info", params);

        Application.getCashModelApi().getPayResult(requestUrl).enqueue(new Callback<ResultPay>() {
            @Override
            public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                if (response.body() != null) {
                    ResultPay resultEmpty = response.body();
                    ru.quavinia.android.model.common.Error error = resultEmpty.getError();
                    if (error != null) {
                        paymentInProgress = false;

                        logPaymentError("Problem to start payment process: " + resultEmpty.getError().getMessage());

                        if (isAdded()) {
                            ToastHelper.showError(getContext(), error.getMessage());
                            Log.d(TAG, "-----------> call fireRequests() #2");
                            // After a server-side error the whole info batch is sent again,
                            // refreshing the prices, the balance and both photo lists on screen.
                            PayGalleryFragment.this.fireRequests2();
                        }
                    } else {
                        // An invoice id is required to go on; money is the balance and price is
                        // the cost in coins, both parsed from strings, which must hold whole
                        // numbers.
                        if (!TextUtils.isEmpty(resultEmpty.getInvoiceId())) {
                            int money = Integer.parseInt(resultEmpty.getMoney());
                            int price = Integer.parseInt(resultEmpty.getPrice());

                            handleInvoice(money, price, sku, thingName, resultEmpty.getInvoiceId());
                        } else {
                            // Without an invoice id the payment stops here and the pay button
                            // becomes usable again.
                            paymentInProgress = false;

                            ServerLogger.logError(String.format("%s: sku = %s -> receive empty invoice_id", TAG, sku));
                            logPaymentError("Problem with invoice_id - it empty");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultPay> call, Throwable t) {
                // A failed call only logs and releases the payment lock; the user sees no message.
                paymentInProgress = false;

                logPaymentError("Error to start payment process: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Sets the host activity's result to RESULT_OK before finishing it, so whatever started that
     * activity can tell the payment went through.
     */
    private void finishWithSuccess() {
        if (getActivity() == null) return;

        ToastHelper.show(getActivity(), R.string.payment_ready);

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Rebuilds the preview strip as copies of the selected photo followed by the gallery photos,
     * then scrolls to its start. Example: gallery [A, B], selected photo P in state allow and
     * photosCount 3 gives [P, P, P, A, B]; if P's state is anything else, or null, the strip is
     * just [A, B].
     */
    private void updateGalleryList() {
        if (isAdded()) {
            if (moderatedPhotos == null) {
                return;
            }

            // A copy is built so the prepended previews never end up in moderatedPhotos itself.
            ArrayList<PhotoGallery> galleryList = new ArrayList<>(moderatedPhotos);
            
            if (userPhotos != null && !userPhotos.isEmpty()) {
                // the selected photo is previewed once per paid slot
                for (int i = 0; i < photosCount; i++) {
                    if ("allow".equalsIgnoreCase(userPhotos.get(selectedPosition).getState())) {
                        galleryList.add(0, userPhotos.get(selectedPosition));
                    }
                }
            }
            
            galleryAdapter.submitList(galleryList);
            // Deferred with post, so the scroll runs on a later pass of the UI thread instead of
            // inside this call.
            galleryRecycler.post(() -> galleryRecycler.scrollToPosition(0));
        }
    }

    /**
     * Shows the coin balance from the counter with key cash, using the coins plural resource, and
     * stops at the first match. It is subscribed in onResume and cleared in onPause, so it updates
     * only while the screen is resumed; the balance response saves its value under the same key.
     */
    private void observeMoney() {
        disposables.add(counterRepository.getCounters().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(counters -> {
            for (Counter counter : counters) {
                if (!counter.key.equals("cash")) {
                    continue;
                }
                String format = currentMoneyView.getContext().getResources().getQuantityString(R.plurals.coins, counter.count, counter.count);
                format = getString(R.string.person_cash_have, format);
                currentMoneyView.setText(NumberUtil.format(format));
                break;
            }
        }));
    }

    /**
     * Adds the store price to the button title only when product details are loaded and the
     * option's coin price is above the last known balance. Example: a coin price of 100 with a
     * balance of 50 shows the store price; with a balance of 150 the price stays null and only the
     * title is shown.
     */
    private void updatePayButtonText(int position, int money) {
        AugmentedSkuDetails skuDetails = skuDetailsMap.get(SKU_IDS[position]);

        String price = null;
        if (skuDetails != null && money > 0 && money > userMoney) {
            price = skuDetails.getPrice();

            // Under the short-price test a fixed trailing part of the formatted store price is
            // replaced by a shorter form; prices formatted any other way pass through unchanged.
            if (payRepository.isShortPriceTest()) {
                price = price.replace(",00\u00a0\u20bd", "\u00a0\u20bd");
            }

            price = payGalleryButton.getContext().getString(R.string.format_price_for, price);
        }


        String title = getString(R.string.add_photos_to_gallery);
        CharSequence text = TextHelper.buildSpannedText(payGalleryButton.getContext(), title, price);
        payGalleryButton.setText(text);
    }

    /**
     * Shows the coin price of the option at position and refreshes the button; it does nothing
     * until that option's price is in priceMap, so each price response calls it again.
     */
    private void updateDescription(int position) {
        if (isAdded()) {
            String thingName = THING_NAMES[position];

            if (priceMap.containsKey(thingName)) {
                int money = priceMap.get(thingName);
                String format = payDescriptionView.getResources().getQuantityString(R.plurals.coins, money, money);
                String text = getString(R.string.pay_gallery_description, format);
                text = NumberUtil.format(text);
                payDescriptionView.setText(text);

                updatePayButtonText(position, money);
            }
        }
    }

    /**
     * Chooses the payment route from the invoice. When price is above money (for example price 100
     * and balance 40), the matching store product is launched with the invoice id as a long. If
     * that product's details never loaded, a buy-coins dialog is shown instead, and the tag lookup
     * keeps it from appearing twice. Otherwise the invoice is settled in coins through the
     * pay-invoice request.
     */
    private void handleInvoice(int money, int price, String sku, final String thingName, String invoiceId) {
        if (price > money) {
            logPaymentError("Not enough money, try buy in-app");

            AugmentedSkuDetails skuDetails = skuDetailsMap.get(sku);
            if (skuDetails != null) {
                billingRepository.launchBillingFlow2(getActivity(), skuDetails, Long.parseLong(invoiceId));
            } else {
                billingRepository.logPurchaseError2(getContext());

                AnalyticsUtils.trackEvent("billing_problem",
                        Param.create("description", String.format("%s not found", sku)));

                DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_need_coins");
                if (fragment == null) {
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                    confirmDialog.setMessageId(R.string.confirm_need_coins);
                    confirmDialog.setPositiveButton(R.string.buy, view -> CashActivity.start(getContext()));
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show(getParentFragmentManager(), "dialog_need_coins");
                }

                // Only this branch releases the lock here; the store route releases it later
                // through the billing status observer.
                paymentInProgress = false;
            }
        } else {
            logPaymentError("Enough money -> Vip buy with coins");

            Map<String, Object> params = new HashMap<>();
            params.put("invoice_id", invoiceId);

            String requestUrl = RequestUtil.buildRequest("pay/gallery", "pay-invoice", params);
            Application.getCashModelApi().getCashResult(requestUrl).enqueue(new Callback<ResultEmpty>() {
                @Override
                public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                    if (response.body() != null) {
                        if (response.isSuccessful()) {
                            if (response.body().getError() == null) {
                                ResultEmpty resultEmpty = response.body();
                                if (resultEmpty.getResult() != null) {
                                    // Success means a successful response whose body has no error
                                    // and an empty result list; only then does the screen finish
                                    // and the coin spend get tracked with the coin price.
                                    if (resultEmpty.getResult().size() == 0) {
                                        finishWithSuccess();

                                        AnalyticsUtils.trackSpendVirtualCurrency(thingName, price);
                                    }
                                }
                            } else {
                                // An error in the body is shown as a toast.
                                ToastHelper.showError(getActivity(), response.body().getError().getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultEmpty> call, Throwable t) {
                    billingRepository.logPurchaseError2(getContext());
                    logPaymentError("Retrofit error: " + t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Sends one batch: a price request per thing name, then the gallery, user-photo and balance
     * requests, and shows the progress bar until the first result comes back. Each result is
     * handled on its own in PayGalleryLoadInfoRequestListener. It runs on every onStart, so
     * returning from the photo upload screen reloads everything.
     */
    private void fireRequests2() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        Log.d(TAG, "------------------> fireRequests()");

        progressBar.setVisibility(View.VISIBLE);

        List<Request> requests = new LinkedList<>();
        Request galleryRequest = new Request(6);
        Request request = new Request(11);

        for (String thingName : THING_NAMES) {
            Request request1 = new Request(264);
            request1.put("thing_name", thingName);
            requests.add(request1);
        }

        requests.add(galleryRequest);
        requests.add(request);
        requests.add(new Request(260));

        try {
            MyLoveRequestManager.getInstance(getActivity()).execute(requests, new PayGalleryLoadInfoRequestListener(getActivity()));
        } catch ( Exception e ) {
            LogUtils.logExceptionWithString(e, "error", "network" );
        }

    }

    public static PayGalleryFragment newInstance() {
        PayGalleryFragment fragment = new PayGalleryFragment();
        return fragment;
    }

    /**
     * Subscribes anew on each resume because onPause clears the subscriptions.
     */
    @Override
    public void onResume() {
        super.onResume();

        observeMoney();
    }

    /**
     * Shown while billing reports PROCESSING; hidden again on SUCCESS, ERROR or NETWORK_ERROR.
     */
    public void showPaymentCheck() {
        setProgressMessage(R.string.message_checking_payment);
        showProgress();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "-----------> call fireRequests() #1");
        fireRequests2();
    }

    void logPaymentError(String message) {
        FirebaseCrashlytics.getInstance().log("6 ) " + TAG + ": Mylove payment: " + message);
    }

    /**
     * Wires the two horizontal lists: galleryRecycler previews the paid result with start
     * snapping, and photosRecycler lets the user pick one of their photos. The picker starts with
     * no selection (-1), so startPayment refuses until a photo is picked or auto-selected.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        galleryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        galleryRecycler.addItemDecoration(
                new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.gallery_indent), 0, 1, false, true));
        galleryRecycler.setHasFixedSize(true);

        new StartSnapHelper().attachToRecyclerView(galleryRecycler);

        galleryAdapter = new GalleryAdapter(GlideApp.with(this));
        galleryRecycler.setAdapter(galleryAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        photosRecycler.setLayoutManager(layoutManager);
        photosRecycler.addItemDecoration(
                new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.base_10dp), layoutManager.getOrientation(), 1,
                        false, false));
        photosRecycler.setHasFixedSize(true);

        galleryPhotoAdapter = new GalleryPhotoAdapter();
        galleryPhotoAdapter.setSelectedPos2(-1);
        galleryPhotoAdapter.setClickListener(new GalleryPhotoAdapter.GalleryOnClickListener() {
            @Override
            public void onItemClick(PhotoGallery photoGallery, int position) {
                // Photos with no state or state allow are selectable; wait and disallow each show
                // a message, and any other state is ignored.
                if (photoGallery.getState() == null || "allow"
                        .equals(photoGallery.getState())) {
                    PayGalleryFragment.this.selectedPosition = position;
                    Log.d(TAG, "----------> setSelectedPos #1: " + PayGalleryFragment.this.selectedPosition);
                    galleryPhotoAdapter.setSelectedPos2(position);
                    // The full refresh redraws both the previously highlighted item and the new
                    // one.
                    galleryPhotoAdapter.notifyDataSetChanged();
                    photosRecycler.invalidate();

                    updateGalleryList();
                } else if ("wait".equals(photoGallery.getState())) {
                    ToastHelper.showToastRes(getContext(), R.string.not_moderated_photo_short);
                } else if ("disallow".equals(photoGallery.getState())) {
                    ToastHelper.showError(getContext(), R.string.gallery_disallow_note);
                }
            }
        });
        photosRecycler.setAdapter(galleryPhotoAdapter);

        // The rules header is underlined and toggles the rules block; tapping inside the block
        // also collapses it.
        CharSequence text = rulesExpandedView.getText();
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 33);
        rulesExpandedView.setText(content);

        rulesExpandedView.setOnClickListener(v -> {
            if (rulesLayout.isShown()) {
                AnimationUtil.collapse(rulesLayout);
            } else {
                AnimationUtil.expand(rulesLayout);
            }
        });

        rulesLayout.setOnClickListener(v -> AnimationUtil.collapse(rulesLayout));

        uploadPhotoView.setOnClickListener(v -> CreateNewPhotoActivity.start(v.getContext()));
    }

    /**
     * Auto-selects the first selectable photo. If none qualifies, selectedPosition falls back to 0
     * and the adapter selection is cleared.
     */
    public void updateSelectedPhoto() {
        // The list is submitted even when null, and then the selection fields stay as they were;
        // updateGalleryList runs only when a selectable photo is found.
        galleryPhotoAdapter.submitList(userPhotos);

        if (userPhotos != null) {
            selectedPosition = 0;
            galleryPhotoAdapter.setSelectedPos2(-1);
            for (int i = 0; i < userPhotos.size(); i++) {
                PhotoGallery photoGallery = userPhotos.get(i);
                if (photoGallery.getState() == null || "allow"
                        .equals(photoGallery.getState())) {
                    selectedPosition = i;
                    Log.d(TAG, "----------> setSelectedPos #1: " + selectedPosition);
                    galleryPhotoAdapter.setSelectedPos2(selectedPosition);
                    updateGalleryList();
                    break;
                }
            }
        }
    }

    /**
     * Connects billing, observes its status and the gallery SKU details for the view's lifetime,
     * creates priceMap and hooks up the seek bar. The status observer is where the store route
     * ends: SUCCESS hands the purchase to onPurchaseSuccess, READY loads the SKUs, and every
     * listed status except PROCESSING releases paymentInProgress.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        billingRepository = Injection.provideBillingRepository(getActivity());
        billingRepository.startDataSourceConnections();

        billingRepository.getStatusLiveData().observe(getViewLifecycleOwner(), status -> {
            if (status == null) return;

            String message = status.getStatus() + " " + status.getMessage();
            Log.d(TAG, "onActivityCreated: " + message);

            switch (status.getStatus()) {
                case PROCESSING:
                    showPaymentCheck();
                    break;
                case SUCCESS:
                    paymentInProgress = false;

                    hideProgress();

                    onPurchaseSuccess(status.getPurchase());
                    break;
                case USER_CANCELED:
                    paymentInProgress = false;

                    String error = status.getMessage();
                    if (!TextUtils.isEmpty(error)) {
                        ServerLogger.logError(String.format("Error purchasing. Result failed: %s", error));
                    }
                    break;
                case READY:
                    loadSkus();

                    paymentInProgress = false;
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

                    String skuName = status.getSkuDetails() == null ? "" : status.getSkuDetails().getSku();
                    AnalyticsUtils.onItemUnavailable(getContext(), skuName);
                    break;
                case LAUNCH_BILLING_FLOW_ERROR:
                    paymentInProgress = false;

                    if (getContext() != null) {
                        billingRepository.logPurchaseError2(getContext());
                    }

                    // The tag lookup keeps the unreachable-product dialog from being shown twice.
                    DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag("dialog_need_sku");
                    if (fragment == null) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
                        confirmDialog.setMessageId(R.string.google_sku_unreachable);
                        confirmDialog.setPositiveButton(R.string.ok, null);
                        confirmDialog.show(getParentFragmentManager(), "dialog_need_sku");
                    }
                    break;
                default:
                    break;
            }
        });

        // Each emitted list adds or overwrites entries by product id; entries are never removed.
        billingRepository.getSkuDetails2("gallery").observe(getViewLifecycleOwner(), skuDetails -> {
            if (skuDetails != null) {
                for (AugmentedSkuDetails skuDetails1 : skuDetails) {
                    skuDetailsMap.put(skuDetails1.getSku(), skuDetails1);
                }
            }
        });

        priceMap = new HashMap<>();

        upCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress indexes PHOTO_COUNTS, so moving to 1 sets photosCount to 2; then the
                // preview and the price text are refreshed.
                photosCount = PHOTO_COUNTS[progress];
                updateGalleryList();
                updateDescription(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setupActionBar();
    }


    /**
     * For request code 1 with RESULT_OK, the chosen index comes from the choose extra, or 0 if it
     * is absent; data must be non-null for such a result because it is read directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "--------------> PayGalleryFragment: onActivityResult() | requestCode = " + requestCode);
        switch (requestCode) {
            case 1: {
                Log.d(TAG, "---------> requestCode = CHOOSE_PHOTO");
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "---------> resultCode = Activity.RESULT_OK");
                    selectedPosition = data.getIntExtra("choose", 0);
                    updateGalleryList();
                }

                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        counterRepository = Injection.provideCounterRepository();
        payRepository = Injection.providePayRepository();
        Injection.init();
    }

    /**
     * Binds all views and wires the pay and upload buttons; billing and data loading start later,
     * in onActivityCreated and onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_pay, container, false);

        rulesExpandedView = view.findViewById(R.id.rules_expanded);
        rulesLayout = view.findViewById(R.id.rules);
        upCountSeekBar = view.findViewById(R.id.up_count);
        payGalleryButton = view.findViewById(R.id.pay_gallery);
        payGalleryButton.setOnClickListener(v -> {
            if (isAdded()) {
                AnalyticsUtils.trackEvent("screen_PayGalleryFragment_pressUp");
                startPayment();
            }
        });
        galleryRecycler = view.findViewById(R.id.gallery);
        payDescriptionView = view.findViewById(R.id.pay_description);
        photosRecycler = view.findViewById(R.id.photos_container);
        currentMoneyView = view.findViewById(R.id.current_money_amount);
        progressBar = view.findViewById(R.id.progress);
        contentView = view.findViewById(R.id.content);
        emptyGroup = view.findViewById(R.id.empty_group);
        uploadPhotoView = view.findViewById(R.id.upload_photo);

        int padding = getResources().getDimensionPixelSize(R.dimen.base_5dp);
        String[] strings = getResources().getStringArray(R.array.gallery_photo_rules);
        // Each rule string becomes a text row with a bullet drawable, inserted at i + 1 so the
        // rows follow the layout's first child in array order.
        for (int i = 0; i < strings.length; i++) {
            TextView textView = new DrawableTopLeftTextView(getContext());
            TextViewCompat.setTextAppearance(textView, R.style.AppTextAppearance_Text2);
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.text_color2));
            textView.setPadding(0, padding, 0, padding);
            textView.setText(strings[i]);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, ContextCompat.getDrawable(textView.getContext(), R.drawable.ic_rule_item), null, null, null);
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.base_20dp));
            rulesLayout.addView(textView, i + 1);
        }

        loadPhotoButton = view.findViewById(R.id.load_photo_button);
        loadPhotoButton.setOnClickListener(v -> CreateNewPhotoActivity.start(view.getContext()));

        emptyView = view.findViewById(R.id.empty);
        // The empty-state text is formatted with the user's name from AppPreferences.
        emptyView.setText(getString(R.string.user_have_no_moderated_photos, AppPreferences.getInstance().getName()));
        return view;
    }

    /**
     * Finishes only when the purchase's first product is a gallery SKU known in skuDetailsMap; a
     * null purchase or an unknown product leaves the screen open with the lock released.
     */
    public void onPurchaseSuccess(Purchase purchase) {
        paymentInProgress = false;

        if (purchase != null) {
            AugmentedSkuDetails skuDetails = skuDetailsMap.get(purchase.getProducts().get(0));
            if (skuDetails != null) {
                finishWithSuccess();

                AnalyticsUtils.trackPurchase(skuDetails);
            }
        }
    }

    public void hideProgress() {
        dismissProgress();
    }

    /**
     * Skips hosts that are not an AppCompatActivity; configureActionBar expects a support action
     * bar to be present.
     */
    public void setupActionBar() {
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        configureActionBar(activity);
    }

    /**
     * Replaces the default home icon and title with a custom bar view titled with the
     * submit-photos string.
     */
    public void configureActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View customView = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        TextView title = customView.findViewById(R.id.action_bar_title);
        title.setText(getString(R.string.submit_photos));

        activity.getSupportActionBar().setCustomView(customView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * clear() rather than dispose() keeps the CompositeDisposable usable for the next onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    /**
     * Receives each request of the batch as it finishes and updates fields by request type. The
     * gallery (6) and user-photo (11) results may arrive in either order: each returns early until
     * the other list exists, and whichever arrives second reaches updateGalleryList at the bottom.
     */
    class PayGalleryLoadInfoRequestListener extends DefaultRequestListener {

        PayGalleryLoadInfoRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            if (isAdded() == false) {
                return;
            }

            // The bar is hidden when the first request finishes, even while others in the batch
            // are still pending.
            progressBar.setVisibility(View.GONE);

            switch (request.getRequestType()) {
                case 264: {
                    // One option's price arrives per request; the refresh targets the current
                    // option, so nothing changes on screen until that option's own price is
                    // present.
                    priceMap.put(request.getString("thing_name"), resultData.getInt("price"));

                    if (upCountSeekBar == null) {
                        return;
                    }

                    updateDescription(upCountSeekBar.getProgress());
                    return;
                }
                case 260: {
                    // The balance defaults to 0 when absent and is also saved as the cash counter
                    // that observeMoney displays.
                    userMoney = resultData.getInt("money", 0);
                    counterRepository.saveCounter(new Counter(2L, "cash", userMoney));

                    if (isAdded() == false) {
                        return;
                    }

                    updateDescription(upCountSeekBar.getProgress());
                    return;
                }

                case 11: {
                    // A null list changes nothing here; an empty list shows the empty state and
                    // sets userPhotos to null.
                    ArrayList<PhotoAvailableGallery> list = resultData.getParcelableArrayList("photos_gallery");
                    if (list != null) {
                        boolean hasPhotos = list.isEmpty() == false;

                        emptyGroup.setVisibility(hasPhotos ? View.GONE : View.VISIBLE);
                        contentView.setVisibility(hasPhotos ? View.VISIBLE : View.GONE);

                        if (hasPhotos) {

                            userPhotos = new ArrayList<>();
                            for (PhotoAvailableGallery photo : list) {
                                // Fields are copied across as the code maps them: gallery id to
                                // photo id, name to small URL, thumb URL to large URL and cover
                                // URL to state, and state decides which photos can be selected.
                                PhotoGallery item = new PhotoGallery();
                                item.setPhotoId(photo.getGalleryId());
                                item.setSmallAvatarUrl(photo.getName());
                                item.setLargeAvatarUrl(photo.getThumbUrl());
                                item.setState(photo.getCoverUrl());
                                Log.d(TAG, "----------------> userPhotoList.add( photoId = " + photo.getGalleryId() + " | photoState = " + photo.getCoverUrl());
                                logPaymentError("test url " + photo.getName() + " : " + photo.getThumbUrl());
                                userPhotos.add(item);
                            }

                            updateSelectedPhoto();
                        } else {
                            userPhotos = null;
                        }
                    }

                    if (moderatedPhotos == null) {
                        return;
                    }
                    break;
                }

                case 6: {
                    ArrayList<PhotoGallery> photos =
                            resultData.getParcelableArrayList("photos");
                    if (photos != null) {
                        // Only the id and URLs are copied, so these items carry no state; a null
                        // list leaves the previous moderatedPhotos in place.
                        moderatedPhotos = new ArrayList<>();
                        for (PhotoGallery photo : photos) {
                            PhotoGallery item = new PhotoGallery();
                            item.setPhotoId(photo.getPhotoId());
                            item.setSmallAvatarUrl(photo.getSmallAvatarUrl());
                            item.setLargeAvatarUrl(photo.getLargeAvatarUrl());
                            moderatedPhotos.add(item);
                        }
                    }

                    if (userPhotos == null) {
                        return;
                    }

                    updateSelectedPhoto();
                    break;
                }

                default:
                    // Other request types skip the final preview refresh.
                    return;
            }

            updateGalleryList();
        }
    }
}
