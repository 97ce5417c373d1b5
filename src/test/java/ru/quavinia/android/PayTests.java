/*
 * Helpers for the payment screens' tests: they set a user's coin balance on the local server,
 * write a store product's details into the app's database, read back the server invoice stored for
 * a product, and read the message of a shown dialog. The database work runs on a new thread that
 * the caller joins, so it has finished before the helper returns.
 */
package ru.quavinia.android;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.SkuDetails;
import com.dating.mylove.R;

import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.database.MyLoveDatabase;
import server.MyLoveServer;

/** What the payment screens' tests share: coins at the stand-in, the store's product details, a dialog's message. */
public final class PayTests {

    private PayTests() {
    }

    /** Sets the user's coins at the stand-in (as a payment would, with its history entry). */
    public static void setCoins(MyLoveServer server, String login, int coins) {
        // Adds only the difference to the current balance: from 30 coins, setting 100 adds 70 and
        // setting 0 adds -30.
        server.addCoins(login, coins - server.coins(login), "Set by the test");
    }

    /** Keeps a product's details as the store's answer would: the one way a test lets the store's price show. */
    public static void storeKnows(String sku, String price, String type) throws Exception {
        // The sku is used as both product id and title, and the given price string is the price
        // the screen can show.
        SkuDetails details = new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price
                + "\",\"price_amount_micros\":99000000,\"price_currency_code\":\"RUB\",\"title\":\"" + sku + "\",\"description\":\"\"}");
        Thread writer = new Thread(() -> MyLoveDatabase.getInstance(RuntimeEnvironment.getApplication()).skuDetailsDao()
                .insertDetails(details, type));
        writer.start();
        // join waits for the write, so the row is there when the screen under test reads it.
        writer.join();
    }

    /** The server's invoice that a store purchase of the product was launched for, or null. */
    public static Long storeInvoice(String sku) throws Exception {
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        Long[] invoice = new Long[1];
        Thread reader = new Thread(() -> {
            ru.quavinia.android.vo.SkuInvoice row = MyLoveDatabase.getInstance(RuntimeEnvironment.getApplication())
                    .skuInvoiceDao().getBySku(sku);
            // A missing row gives null, which means no purchase was launched for this sku.
            invoice[0] = row == null ? null : row.getInvoiceId();
        });
        reader.start();
        reader.join();
        return invoice[0];
    }

    /** The message of the dialog shown under the tag, or null when none is. */
    public static String dialogMessage(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has the tag or the fragment has no dialog at that moment.
        if (dialog == null || dialog.getDialog() == null) {
            return null;
        }
        // The message is read from the dialog's R.id.title view.
        return ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString();
    }
}
