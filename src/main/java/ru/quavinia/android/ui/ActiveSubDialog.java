package ru.quavinia.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import ru.quavinia.android.R;
import ru.quavinia.android.utils.AndroidUtils;

/**
 * Диалог попапа активной подписки
 */
public class ActiveSubDialog extends DialogFragment {

    Button openButton;
    Button closeButton;
    String url;

    private void dismissDialog(View v) { dismiss(); }
    private void onOpenClick (View v) { openUrl(); }

    /**
     * Opens the stored url in whichever app handles ACTION_VIEW, then closes the popup. The url
     * comes from setUrl and is kept across recreation, so setUrl has to be called before the open button is tapped.
     */
    private void openUrl() {
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
        dismiss();
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (savedInstanceState != null && this.url == null) {
            this.url = savedInstanceState.getString("url");
        }

        // request a window without the title
        if (dialog.getWindow() != null) {
            // requestFeature only takes effect before the dialog content is set, which is why it
            // sits here in onCreateDialog rather than in onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource (R.drawable.active_sub_popup_window_border);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AndroidUtils.prepareContext(inflater.getContext());

        View inflatedView = inflater.inflate(R.layout.active_sub_popup_window, null);

        closeButton = inflatedView.findViewById(R.id.close_button);
        openButton = inflatedView.findViewById(R.id.open_button);

        closeButton.setOnClickListener(this::dismissDialog);
        openButton.setOnClickListener(this::onOpenClick);

        return inflatedView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", this.url);
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public ActiveSubDialog setUrl(String url) {
        this.url = url;
        return this;
    }
}
