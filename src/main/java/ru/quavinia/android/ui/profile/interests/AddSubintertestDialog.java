/*
 * A dialog fragment that puts one button per candidate interest into a flexbox, highlights those
 * whose id matches a selected interest, and adds a final button for a custom interest. Its data,
 * context and listener are plain fields filled through chained setters, so they must be set before
 * the view is created. A tap on any button passes the interest, its button and an isCustom flag to
 * the click listener. The dialog itself neither changes the selection nor closes on a tap.
 */
package ru.quavinia.android.ui.profile.interests;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import ru.quavinia.android.model.search.settings.WhitelistedInterest;

public class AddSubintertestDialog extends DialogFragment {

    public interface OnSelectedInterestClickListener<T> {
        void onInterestClick(T object, Button view, boolean isCustom);
    }

    private static final String TAG = AddSubintertestDialog.class.toString();

    ArrayList<WhitelistedInterest> interests;
    ArrayList<WhitelistedInterest> selectedInterests;
    WhitelistedInterest customInterest;
    /**
     * Supplied together with the interests and used only to build the interest buttons.
     */
    Context context;
    private ImageButton closeButton;
    private FlexboxLayout flexboxLayout;
    OnSelectedInterestClickListener<WhitelistedInterest> clickListener;

    public AddSubintertestDialog() {
    }

    public static AddSubintertestDialog newInstance() {
        AddSubintertestDialog dialogFragment = new AddSubintertestDialog();
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "---------------> onCreateDialog()");
        // The title is removed here, and requestFeature must run before the dialog's content view
        // is set, which happens after this method.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        }
        return dialog;
    }

    public AddSubintertestDialog setClickListener(OnSelectedInterestClickListener<WhitelistedInterest> clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public AddSubintertestDialog setCustomInterest(WhitelistedInterest interest) {
        this.customInterest = interest;
        return this;
    }

    public AddSubintertestDialog setSelectedInterests(ArrayList<WhitelistedInterest> i) {
        this.selectedInterests = i;
        return this;
    }

    public AddSubintertestDialog setInterests(ArrayList<WhitelistedInterest> interests, Context context) {
        this.interests = interests;
        this.context = context;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "---------------> onCreateView()");
        // The view is inflated with no parent, so the parent applies none of the root element's
        // layout params.
        View rootView = inflater.inflate(R.layout.dialog_subinterest_add, null);
        flexboxLayout = rootView.findViewById(R.id.subinterest_layout);
        closeButton = rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(v -> {
                Log.d(TAG, "-------------> close button clicked");
                dismiss();
        });

        // If no interests were set, neither the interest buttons nor the custom button are added.
        if (interests != null) {
            for (WhitelistedInterest interest : interests) {
                Button interestButton = UserInterestsEditFragment.createInterestButton(interest, context, false);
                // selectedInterests must not be null whenever interests is set. Each candidate is
                // checked by id against every selected interest, so 5 candidates and 3 selected
                // make 15 comparisons.
                for (WhitelistedInterest i : selectedInterests) {
                    if (i.getId() == interest.getId()) {
                        interestButton.setBackgroundResource(R.drawable.bg_button_color_interest_selected);
                        interestButton.setTextColor(getResources().getColor(R.color.filter_color));
                    }
                }
                interestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "-------> interest: " + interest.getInterestName() + " was clicked");
                        // The button itself is passed along so the listener can restyle it. The
                        // dialog stays open.
                        clickListener.onInterestClick(interest, interestButton, false);
                    }
                });
                flexboxLayout.addView(interestButton);
            }
            // Added after the interest list and flagged isCustom = true so the listener can handle
            // it apart from the others.
            Button button = UserInterestsEditFragment.createInterestButton(customInterest, context, true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "-------> interest: " + customInterest.getInterestName() + " was clicked");
                    clickListener.onInterestClick(customInterest, button, true);
                }
            });
            flexboxLayout.addView(button);
        }

        return rootView;
    }



}
