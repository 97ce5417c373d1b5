/*
 * Shows Android toasts from a plain string or a string resource, and each method fixes its own
 * duration as LENGTH_SHORT or LENGTH_LONG. Many methods differ only in their name and that
 * duration. The contact-action methods choose one of two string resources through UserUtil.isMale,
 * so any sex other than "b" in any case, null included, gives the second resource. They then
 * format that resource with the contact's name, and the folder where there is one, and show it
 * short. Every path ends in Toast.makeText, which needs a thread with a Looper, normally the main
 * thread.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.widget.Toast;
import com.dating.mylove.R;

import com.dating.mylove.R;

public class ToastHelper {

    /**
     * Short duration, the same as showShortToast, show(String) and showInfo, while showText and
     * showMessage(String) show the text long.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast.makeText resolves the resource id at once, so an id that does not exist throws
     * Resources.NotFoundException here.
     */
    public static void showErrorRes(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    // what a contact's move to another folder tells, in the form for the contact's sex

    public static void showAddedToBlacklist(Context context, String name, String sex) {
        // sex only chooses between the two resources, and name is passed on as the single format
        // argument.
        showBySex(context, R.string.added_to_blacklist_b, R.string.added_to_blacklist_g, sex, name);
    }

    public static void showRemovedFromBlacklist(Context context, String name, String sex) {
        showBySex(context, R.string.removed_from_blacklist_b, R.string.removed_from_blacklist_g, sex, name);
    }

    public static void showAddedToFavorites(Context context, String name, String sex) {
        showBySex(context, R.string.added_to_favorites_b, R.string.added_to_favorites_g, sex, name);
    }

    public static void showRemovedFromFavorites(Context context, String name, String sex) {
        showBySex(context, R.string.removed_from_favorites_b, R.string.removed_from_favorites_g, sex, name);
    }

    public static void showMovedToTrash(Context context, String name, String sex) {
        showBySex(context, R.string.moved_to_trash_b, R.string.moved_to_trash_g, sex, name);
    }

    public static void showRestoredFromTrash(Context context, String name, String sex) {
        showBySex(context, R.string.restored_from_trash_b, R.string.restored_from_trash_g, sex, name);
    }

    public static void showMovedToFolder(Context context, String name, String sex, String folder) {
        // This is the only message with two format arguments, passed as the name first and then
        // the folder.
        showBySex(context, R.string.moved_to_folder_b, R.string.moved_to_folder_g, sex, name, folder);
    }

    /**
     * male and female are string resource ids, and args are handed unchanged to Context.getString
     * as format arguments, in the order given.
     */
    private static void showBySex(Context context, int male, int female, String sex, Object... args) {
        // A null context makes the whole call do nothing instead of throwing.
        if (context != null) {
            // A null or unrecognised sex falls to the female resource, and the formatted text is
            // shown short through showToast.
            showToast(context, context.getString(UserUtil.isMale(sex) ? male : female, args));
        }
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToastRes(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    public static void showSuccess(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showMessageRes(Context context, int textRes) {
        // Delegates to showMessage(int), so the toast is long.
        showMessage(context, textRes);
    }

    public static void showWarning(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    public static void showSuccess(Context context, String text) {
        // Unlike showSuccess(int), this text form shows the toast short.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showInfo(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** The list actions' toasts: the user's name in the form of their sex ("b" or "g"). */
    public static void showFavoriteAddedToast(Context context, String name, String sex) {
        // Uses the same favorites resources as showAddedToFavorites, but goes through
        // showSexToast, which has no null-context guard.
        showSexToast(context, name, sex, R.string.added_to_favorites_b, R.string.added_to_favorites_g);
    }

    public static void showFavoriteRemovedToast(Context context, String name, String sex) {
        // Uses the delete_from_favorites pair, not the removed_from_favorites pair that
        // showRemovedFromFavorites uses.
        showSexToast(context, name, sex, R.string.delete_from_favorites_b, R.string.delete_from_favorites_g);
    }

    public static void showMutualAddedToast(Context context, String name, String sex) {
        // Uses the added_to_block pair of resources.
        showSexToast(context, name, sex, R.string.added_to_block_b, R.string.added_to_block_g);
    }

    public static void showMutualRemovedToast(Context context, String name, String sex) {
        showSexToast(context, name, sex, R.string.delete_from_block_b, R.string.delete_from_block_g);
    }

    /**
     * context must not be null, because getString is called on it with no check, and name is the
     * only format argument.
     */
    private static void showSexToast(Context context, String name, String sex, int maleText, int femaleText) {
        // The formatted text goes through show(Context, String), so this toast is always short.
        show(context, context.getString(UserUtil.isMale(sex) ? maleText : femaleText, name));
    }

    /**
     * Shows a short toast for a resource, the same as showToastRes, show(int) and showShort.
     */
    public static void showToast(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }

    /** A warning that the user should not miss (a picked file that can't be used). */
    public static void showAlertToast(Context context, int textRes) {
        // Shows the toast long, the same in effect as showLong and showError(int).
        Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
    }
}
