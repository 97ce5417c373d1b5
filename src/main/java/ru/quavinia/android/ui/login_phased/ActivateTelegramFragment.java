/*
 * Shows the Telegram activation page, whose button opens the stored confirmation link in whatever
 * app handles it.
 */
package ru.quavinia.android.ui.login_phased;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.utils.AppPreferences;

/**
 * Registration page 2: activation through the Telegram bot, whose link the login or registration
 * answer gave (tg_confirm_link).
 */
public class ActivateTelegramFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_activate_telegram, container, false);
        view.findViewById(R.id.open_telegram).setOnClickListener(v -> {
            // The link is read at tap time, not when the view is built, so a link stored later is
            // still used. A null or empty link makes the tap do nothing.
            String link = AppPreferences.getInstance().getTgConfirmLink();
            if (!TextUtils.isEmpty(link)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        return view;
    }
}
