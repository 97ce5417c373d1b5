/*
 * Opens the VIP purchase screen for the signed-in user. start launches it plainly, while
 * startForResult lets a fragment receive the RESULT_OK that GetVIPFragment sets after a successful
 * payment. onCreate fills the toolbar title, then puts into R.id.content a GetVIPFragment for the
 * stored login, with isMe true and an empty guest name.
 */
package ru.quavinia.android.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.AppPreferences;

public class BuyVipActivity extends BillingActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyVipActivity.class));
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), BuyVipActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_vip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on super.onCreate having set a layout that contains toolbar_title; otherwise
        // findViewById returns null and setText throws.
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getTitleText());

        String login = AppPreferences.getInstance().getLogin();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace runs on every create, so after a configuration change the restored fragment is
        // swapped for a fresh one.
        ft.replace(R.id.content, GetVIPFragment.newInstance(login, true, ""));
        ft.commit();
    }
}
