/*
 * Gives access to pay-cash data. Offer requests and the stored variant list go straight to the
 * service or a DAO, and payment methods go through NetworkBoundResource. saveVariants2 stamps
 * variants with an expiry and replaces the stored set in the background. One shared instance is
 * kept.
 */
package ru.quavinia.android.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.PayCashMethods;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.PayCash;
import ru.quavinia.android.vo.PaymentMethod;
import ru.quavinia.android.vo.Resource;

public class PayCashRepository {

    /**
     * Class.toString() yields "class " followed by the full class name, and that text becomes the
     * log tag.
     */
    private static final String TAG = PayCashRepository.class.toString();

    private MyLoveService service;
    private MyLoveDatabase database;
    private AppExecutors appExecutors;
    private static PayCashRepository instance;

    public PayCashRepository(MyLoveService service, MyLoveDatabase database, AppPreferences appPreferences, AppExecutors appExecutors) {
        this.service = service;
        this.database = database;
        this.appExecutors = appExecutors;
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static PayCashRepository getInstance(MyLoveService service, MyLoveDatabase database, AppPreferences appPreferences, AppExecutors appExecutors) {
        if (instance == null) {
            instance = new PayCashRepository(service, database, appPreferences, appExecutors);
        }
        return instance;
    }

    public Single<CommandResponse<PayCash>> getPayCash(){
        return service.getPayCash();
    }

    public Flowable<List<PayCash.Variant>> getVariants() {
        return database.payCashVariantDao().getAll();
    }

    public LiveData<Resource<List<PaymentMethod>>> getPaymentMethods(){
        return new NetworkBoundResource<List<PaymentMethod>, PayCashMethods>(appExecutors) {
            @Override
            protected LiveData<CommandResponse<PayCashMethods>> createCall() {
                return service.getPayCashMethods();
            }

            @Override
            protected LiveData<List<PaymentMethod>> loadFromDb() {
                return database.paymentMethodDao().getAll();
            }

            @Override
            protected void saveCallResult(PayCashMethods data) {
                // Delete and insert run as one transaction, so the stored methods are replaced as
                // a unit.
                database.runInTransaction(() -> {
                    database.paymentMethodDao().deleteAll();
                    database.paymentMethodDao().insertAll(data.getMethods());
                });
            }

            @Override
            protected boolean shouldFetch(List<PaymentMethod> data) {
                // Always true, so each call shows the stored methods as loading and then refreshes
                // them from the network.
                return true;
            }
        }.getResult();
    }

    public void saveVariants2(List<PayCash.Variant> variants){

        // Logs the count and each variant's name and price before saving; an empty list logs only
        // the count.
        Log.d(TAG, "---------> saveVariants() variants.size = "+variants.size());

        for (int i = 0; i < variants.size(); i++) {
            Log.d(TAG, "--------> variant.skuName = "+variants.get(i).getThingName() + " | variant.price = "+variants.get(i).getPrice());
        }

             // The work is subscribed on the io scheduler, so the database write stays off the
             // calling thread; the caller gets nothing back to wait on.
             Single.create(emitter -> {
                      // Variants stay valid for five minutes
                      final Date d = new Date(System.currentTimeMillis() + 300_000);
                      // All variants share one expiry Date, computed when the work runs rather
                      // than when this method is called.
                      for (PayCash.Variant item : variants) {
                          item.setExpireDate(d);
                      }
                      database.payCashVariantDao().replaceAll(variants);
                  }).subscribeOn(Schedulers.io()).subscribe();
    }
}
