/*
 * Dialog that offers uploading a photo or skipping that step, and reports the choice to an
 * optional listener.
 */
package ru.quavinia.android.ui.login_phased.photo_rules;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

public class SkipPhotoDialog extends DialogFragment {

    Button uploadButton;
    TextView skipText;

    private SkipLoadPhotoClickListener listener;

    /**
     * The listener is held only by this constructor; an instance recreated by the framework
     * through the no-argument constructor has none and only dismisses on click.
     */
    public SkipPhotoDialog() {
    }

    public SkipPhotoDialog(SkipLoadPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before content is set, which DialogFragment does later with the
        // view from onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout attributes on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.dialog_skip_load_photo, null);

        uploadButton = view.findViewById(R.id.upload_button);
        skipText = view.findViewById(R.id.skip_load_photo);

        // Each click dismisses first and then calls the listener, so the listener runs while the
        // dialog is already closing.
        uploadButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onUploadClicked();
        });

        skipText.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onSkipClicked();
        });

        return view;
    }

    /**
     * Receives the user's choice; each click calls exactly one of the two methods, after
     * dismissal.
     */
    public interface SkipLoadPhotoClickListener {
        void onUploadClicked();

        void onSkipClicked();
    }
}
