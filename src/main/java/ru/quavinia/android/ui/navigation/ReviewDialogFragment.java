/*
 * Shows the "do you like the app" dialog and routes the answer. A yes leads to a rate prompt that
 * can open the store listing, and a no leads to a prompt that can open the feedback screen. The
 * presenter must be set through setPresenter before the fragment starts, because onStart, onResume
 * and onPause call it without a null check. Each start of the dialog postpones the next ask
 * through the presenter. Each button records an analytics event, hands the checkbox state to the
 * presenter, and dismisses the dialog.
 */
package ru.quavinia.android.ui.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;

public class ReviewDialogFragment extends DialogFragment implements ReviewContract$View {
    private ReviewContract$Presenter presenter;

    @Override
    public void setPresenter(ReviewContract$Presenter presenter) {
        this.presenter = presenter;
    }

    private TextView titleView;
    private Checkable doNotShowCheckBox;
    private View positiveButton;
    private View negativeButton;

    /**
     * Tries the store app's market scheme first. If no activity handles it, the
     * ActivityNotFoundException branch falls back to the store's web page for the same package.
     * The flags open the listing as a separate task that is not kept in history.
     */
    private void openStoreListing(Context context) {
        final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + context.getPackageName())));
        }
    }

    public static ReviewDialogFragment newInstance() {
        return new ReviewDialogFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void showRateDialog(String text) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
        // Agreeing to rate suppresses future asks before leaving for the store.
        confirmDialog.setPositiveButton(R.string.rate, (v) -> {
            presenter.suppressForever();
            AnalyticsUtils.trackEvent("store_open");
            openStoreListing(v.getContext());
        });
        confirmDialog.setNegativeButton(R.string.no, v ->
                AnalyticsUtils.trackEvent("store_refused"));

        // An empty or null text from the repository falls back to the built-in message resource;
        // the feedback prompt below does the same.
        if (TextUtils.isEmpty(text)) {
            confirmDialog.setMessageId(R.string.review_in_store);
        } else {
            confirmDialog.setMessageText(text);
        }

        confirmDialog.show(getParentFragmentManager(), "yes_dialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recording the ask here means that just showing the dialog pushes back the next one, even
        // if the user leaves without answering.
        presenter.postpone();
        AnalyticsUtils.trackEvent("review_is_displayed");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The dialog window exists only when the fragment is shown as a dialog, so both lookups
        // are guarded.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        }
        super.onViewCreated(view, savedInstanceState);

        // The views used here were found in onCreateView, which runs before onViewCreated.
        titleView.setText(getString(R.string.format_do_you_like_app,
                getString(R.string.app_name)));

        // The checkbox is read at click time, so the same value goes to analytics and to the
        // presenter. The presenter uses it to choose between suppressing forever and postponing.
        positiveButton.setOnClickListener((v) -> {
            AnalyticsUtils.trackEvent("review_positive",
                    Param.create("do_not_show_again", String.valueOf(doNotShowCheckBox.isChecked())));
            presenter.onPositiveAnswer(doNotShowCheckBox.isChecked());
            dismiss();
        });

        negativeButton.setOnClickListener((v) -> {
            AnalyticsUtils.trackEvent("review_negative",
                    Param.create("do_not_show_again", String.valueOf(doNotShowCheckBox.isChecked())));
            presenter.onNegativeAnswer(doNotShowCheckBox.isChecked());
            dismiss();
        });
    }

    @Override
    public void showFeedbackDialog(String text) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
        confirmDialog.setPositiveButton(R.string.yes, v -> {
            AnalyticsUtils.trackEvent("feedback_open");
            FeedbackCategoriesActivity.start(v.getContext());
        });

        confirmDialog.setNegativeButton(R.string.no, v -> {
            AnalyticsUtils.trackEvent("feedback_refused");
        });

        if (TextUtils.isEmpty(text)) {
            confirmDialog.setMessageId(R.string.review_in_feedback);
        } else {
            confirmDialog.setMessageText(text);
        }

        confirmDialog.show(getParentFragmentManager(), "no_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied; the
        // dialog window hosts the view.
        View view = inflater.inflate(R.layout.dialog_feedback, null);

        titleView = view.findViewById(R.id.title);
        doNotShowCheckBox = view.findViewById(R.id.doNotShow);

        negativeButton = view.findViewById(R.id.no);
        positiveButton = view.findViewById(R.id.yes);
        if (getDialog() != null) {
            // A window feature has to be requested before the dialog's content is set, which is
            // why the request is made here during view creation.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.stop();
    }
}
