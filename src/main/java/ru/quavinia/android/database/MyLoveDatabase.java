/*
 * Declares the app's Room database, with one abstract accessor per DAO and a process-wide
 * singleton stored in the file love.db. Callers go through getInstance, which builds the database
 * once and gives every later caller the same object.
 */
package ru.quavinia.android.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class MyLoveDatabase extends RoomDatabase {

    public abstract UserInfoDao getUserInfoDao();

    public abstract CounterDao counterDao();

    public abstract AbDao abDao();

    public abstract BonusDao bonusDao();

    public abstract CitiesDao citiesDao();

    public abstract ContactFoldersDao foldersDao();

    public abstract CountriesDao countriesDao();

    public abstract FeedbackDao feedbackCategoryDao();

    public abstract FreeCoinsDao freeCoinsDao();

    public abstract GlobalGalleryDao galleryDao();

    public abstract GuestsDao guestsDao();

    public abstract InvoiceDao skuInvoiceDao();

    public abstract PurchaseDao purchaseDao();

    public abstract PagesDao pageDao();

    public abstract PaymentMethodsDao paymentMethodDao();

    public abstract RegionsDao regionsDao();

    public abstract StickersDao stickerSetDao();

    public abstract PayCashVariantsDao payCashVariantDao();

    public abstract SkuDetailsDao skuDetailsDao();

    public abstract MessagesDao messageDao();

    public abstract StoriesDao getStoryDao();

    public abstract SympathyDao getSympathyDao();

    public abstract ContactsDao contactsDao();

    private static volatile MyLoveDatabase instance = null;

    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock, and the second
     * null check inside the lock stops two threads that both saw null from building two databases.
     * The application context keeps the singleton from holding an activity.
     * fallbackToDestructiveMigration means a version change with no migration path drops and
     * recreates the tables, losing stored data.
     */
    public static MyLoveDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MyLoveDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), MyLoveDatabase.class, "love.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
