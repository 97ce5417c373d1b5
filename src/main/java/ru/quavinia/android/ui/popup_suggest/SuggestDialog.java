/*
 * A dialog fragment that shows one suggestion's SVG image, title and description, with an optional
 * accept button. Callers configure it with setSuggest and setPositiveButton before adding it, and
 * onCreateView reads those fields when it builds the view. Accepting runs the caller's listener,
 * sets positiveClicked and dismisses. Any dismissal without accepting reports a "close" event as
 * request 910 with the suggestion's context, type and data.
 */
package ru.quavinia.android.ui.popup_suggest;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.RequestBuilder;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.Application;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.SvgSoftwareLayerSetter;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.vo.PopupSuggest;

public class SuggestDialog extends DialogFragment {

    private static final String logTag = SuggestDialog.class.toString();
    /**
     * Built only when the suggestion has an image path.
     */
    private RequestBuilder<PictureDrawable> imageRequest;

    ImageButton closeButton;
    TextView titleView;
    TextView descriptionView;
    Button acceptButton;
    ImageView imageView;

    private PopupSuggest suggest = null;
    /**
     * Zero means no button label was set, and then the accept button is hidden.
     */
    private int buttonTextRes = 0;
    private View.OnClickListener positiveListener = null;

    public static SuggestDialog newInstance() {
        return new SuggestDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requestFeature has to come before any content is set, which is why it runs on the new
        // dialog here rather than after the view is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        }
        return dialog;
    }

    public SuggestDialog setSuggest(PopupSuggest suggest) {
        this.suggest = suggest;
        return this;
    }

    public SuggestDialog setPositiveButton(int res, View.OnClickListener listener) {
        this.buttonTextRes = res;
        this.positiveListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_suggest, null);
        Context context = inflater.getContext();
        closeButton = view.findViewById(R.id.close);
        titleView = view.findViewById(R.id.titleTextView);
        descriptionView = view.findViewById(R.id.descriptionTextView);
        acceptButton = view.findViewById(R.id.acceptButton);
        imageView = view.findViewById(R.id.dialogImageView);

        if (suggest != null && suggest.getImagePath() != null) {
            // The image URL is built the same way as in the resolver's preload, and the
            // SvgSoftwareLayerSetter listener is attached to the request.
            final String url = Application.getBaseUrl().replace("api.", "") + suggest.getImagePath();
            imageRequest = GlideApp.with(this).as(PictureDrawable.class).listener(new SvgSoftwareLayerSetter());
            Uri uri = Uri.parse(url);
            // Clearing the drawable first keeps an old image from showing while the new one loads.
            imageView.setImageDrawable(null);
            imageRequest.load(uri).into(imageView);
        }

        // An empty title or description leaves the layout's own text in place.
        if (suggest != null && !TextUtils.isEmpty(suggest.getTitle())) {
            titleView.setText(suggest.getTitle());
        }

        if (suggest != null && !TextUtils.isEmpty(suggest.getDescription())) {
            descriptionView.setText(suggest.getDescription());
        }

        // Closing leaves positiveClicked false, so onDismiss reports a "close" event.
        closeButton.setOnClickListener(closeButtonView -> {
            dismiss();
        });

        if (buttonTextRes != 0) {
            acceptButton.setVisibility(View.VISIBLE);
            acceptButton.setText(buttonTextRes);
        } else {
            acceptButton.setVisibility(View.GONE);
        }

        acceptButton.setOnClickListener(acceptButtonView -> {
            // positiveListener may be null if none was set; then the accept button only dismisses
            // the dialog.
            Log.d(logTag, "----------> onPositiveButton clicked #2 | positiveClickListener = " + positiveListener);
            if (positiveListener != null) positiveListener.onClick(acceptButtonView);
            // The flag is set before dismiss so that onDismiss skips the "close" event for an
            // accepted suggestion.
            positiveClicked = true;
            dismiss();
        });

        return view;
    }

    /**
     * Never reset, so once accepted, this instance reports no "close" event on later dismissals.
     */
    boolean positiveClicked = false;

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // No event is sent when the suggestion or its context is null, and data is sent as its
        // toString form.
        if (!positiveClicked && suggest != null && suggest.getContext() != null) {
            final Request request = new Request(910);
            request.put("context", suggest.getContext());
            request.put("type", suggest.getType());
            request.put("status", "close");
            if (suggest.getData() != null) request.put("data", suggest.getData().toString());
            MyLoveRequestManager.getInstance(getContext()).execute(request, null);
        }
    }
}
