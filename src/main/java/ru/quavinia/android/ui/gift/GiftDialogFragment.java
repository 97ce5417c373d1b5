/*
 * Shows one gift in a dialog: its picture, the sender's avatar and name line, a secondary text
 * line and the message, plus delete actions when the gift is editable. newInstance packs the Gift
 * and the editable flag into the arguments. onCreateDialog removes the title and sets a rounded
 * background, onCreateView inflates dialog_gift and caches its views in fields, and onViewCreated
 * reads the arguments back and binds everything, so those fields can only be used after
 * onCreateView. Delete clicks go to actionListener when one is set.
 */
package ru.quavinia.android.ui.gift;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dating.mylove.R;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;

public class GiftDialogFragment extends DialogFragment {
    private final static String LOG_TAG = GiftDialogFragment.class.toString();


    private View closeView;
    private ImageView giftImage;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView cityText;
    private TextView messageText;
    private Button deleteButton;
    private Button deleteTextButton;
    private TextView hiddenGiftTextView;
    private ActionListener actionListener;

    /**
     * The arguments are kept in a Bundle so they survive the system recreating the fragment, which
     * is why the Gift is stored as a Parcelable.
     */
    public static GiftDialogFragment newInstance(Gift gift, boolean isEditable) {
        GiftDialogFragment fragment = new GiftDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("gift", gift);
        arguments.putBoolean("is_editable", isEditable);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Gift gift = getArguments().getParcelable("gift");
        boolean isEditable = getArguments().getBoolean("is_editable");
        // Computed once from the gift's tags. It decides whether tapping the avatar opens a
        // profile and whether the name line is struck through and recolored.
        boolean isAllowed = UserUtil.isAllowed(gift.getTags());
        closeView.setOnClickListener((view1) -> { dismiss(); });

        // The picture URL starts as getName(). A non-empty getNote() replaces it and also fixes
        // the image at 220dp square, for example 660px per side at density 3.
        String bitUrl = gift.getName();
        if (!TextUtils.isEmpty(gift.getNote())) {
            Log.d(LOG_TAG,  "-----------> gift '" + gift.getCurrency() + "' have bigPicture: " + gift.getNote());
            bitUrl = gift.getNote();
            giftImage.getLayoutParams().width 	= ActivityUtils.dpToPx(getContext(), 220);
            giftImage.getLayoutParams().height  = ActivityUtils.dpToPx(getContext(), 220);
        } else {
            Log.e(LOG_TAG, "-----------> gift '" + gift.getCurrency() + "' dont have bigPicture: ");
        }

        GlideApp.with(getContext())
                .load(bitUrl)
                .into(giftImage);


        // A non-empty getPrice() is loaded as a circle-cropped avatar; otherwise a local avatar
        // resource is chosen from getSenderName().
        if (!TextUtils.isEmpty(gift.getPrice())) {
            GlideApp.with(getContext())
                    .asBitmap()
                    .apply(RequestOptions.circleCropTransform())
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(gift.getPrice())
                    .placeholder(R.drawable.ph_avatar_small)
                    .into(avatarImage);
        } else {
            avatarImage.setImageResource(UserUtil.getAvatarRes(gift.getSenderName()));
        }

        avatarImage.setOnClickListener((view1) -> {
            // An allowed sender opens ProfileAlienActivity, but only when getThumbUrl() is
            // non-empty. A sender that is not allowed gets the notify_deleted toast instead.
            if (isAllowed) {
                if (!TextUtils.isEmpty(gift.getThumbUrl())) {
                    ProfileAlienActivity.start(getContext(),
                            gift.getThumbUrl(), NavigationSource.surprise.getPath(), null);
                }
            } else {
                ToastHelper.show(getActivity(), R.string.notify_deleted);
            }
        });

        // The name line is getCurrency(), followed by a comma and the count when getCount() is
        // positive. Example: "A" with count 3 shows "A, 3".
        if (!TextUtils.isEmpty(gift.getCurrency())) {
            StringBuilder builder = new StringBuilder(gift.getCurrency());
            if (gift.getCount() > 0) {
                builder.append(", ");
                builder.append(String.valueOf(gift.getCount()));
            }
            boolean deleted = false;
            // A "deleted" tag strikes the text through with a span. The paint flag below strikes
            // it separately when the tags are not allowed, so either condition can apply on its
            // own.
            for (String tag : gift.getTags()) {
                if (tag.equals("deleted")) {
                    deleted = true;
                }
            }
            if (deleted) {
                String name = builder.toString();
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name);
                spannableStringBuilder.setSpan(new StrikethroughSpan(), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameText.setText(spannableStringBuilder);
            } else {
                nameText.setText(builder.toString());
            }

            if (!isAllowed) {
                nameText.setTextColor(getResources().getColor(R.color.gift_sender_name));
                nameText.setPaintFlags(nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                nameText.setPaintFlags(nameText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (gift.isPrivate()) {
                hiddenGiftTextView.setVisibility(View.VISIBLE);
            } else {
                hiddenGiftTextView.setVisibility(View.GONE);
            }
            // Runs after the not-allowed color is set, so for senders that UserUtil.isFemale
            // accepts, g_text_color replaces gift_sender_name.
            if (UserUtil.isFemale(gift.getSenderName())) {
                nameText.setTextColor(getResources().getColor(R.color.g_text_color));
            }
        } else {
            // An empty getCurrency() shows the hidden-user text in black and keeps the private
            // marker hidden.
            hiddenGiftTextView.setVisibility(View.GONE);
            nameText.setText(R.string.user_decide_to_be_hidden);
            nameText.setTextColor(getResources().getColor(R.color.black));
        }
        cityText.setText(gift.getImageUrl());
        messageText.setVisibility(TextUtils.isEmpty(gift.getDescription()) ? View.GONE : View.VISIBLE);
        messageText.setText(gift.getDescription());


        // When editable, the delete button is always shown and the delete-text button appears only
        // if there is a description. When the delete button stands alone, its text grows to 17sp.
        if (isEditable) {

            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(view12 -> {
                if (actionListener != null) {
                    actionListener.onDelete(gift);
                }
            });

            if (TextUtils.isEmpty(gift.getDescription())) {
                deleteButton.setTextSize(17);
            }

            deleteTextButton.setVisibility(
                    TextUtils.isEmpty(gift.getDescription()) ? View.GONE : View.VISIBLE);
            deleteTextButton.setOnClickListener(view12 -> {
                if (actionListener != null) {
                    actionListener.onDeleteText(gift);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
            deleteTextButton.setVisibility(View.GONE);
        }
        // On larger screens the dialog spans the display width minus side margins
        if (getDialog() != null && getDialog().getWindow() != null) {
            DisplayMetrics displayMetrics = AndroidUtils.getDisplayMetrics(getDialog().getContext());
            // Example: on a display 1080px wide at density 3, 32dp is 96px, so the width becomes
            // 1080 - 192 = 888px. Smaller screens keep the dialog's default width.
            if (AndroidUtils.getScreenInches(getActivity()) > 4.45f) {
                int displayWidth = displayMetrics.widthPixels;
                int paddings = ActivityUtils.dpToPx(getDialog().getContext(), 32);
                int dialogWindowWidth = (int) (displayWidth - paddings * 2);
                getDialog().getWindow().getAttributes().width = dialogWindowWidth;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Window features must be requested before content is added to the window, which is
            // why this is done here rather than in onViewCreated.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters on the root element of dialog_gift
        // are not applied.
        View rootView = inflater.inflate(R.layout.dialog_gift, null);

        closeView = rootView.findViewById(R.id.close);

        giftImage = rootView.findViewById(R.id.gift);
        avatarImage = rootView.findViewById(R.id.avatar);
        nameText = rootView.findViewById(R.id.name);
        cityText = rootView.findViewById(R.id.city);
        messageText = rootView.findViewById(R.id.message);
        deleteButton = rootView.findViewById(R.id.delete);
        deleteTextButton = rootView.findViewById(R.id.delete_text);
        hiddenGiftTextView = rootView.findViewById(R.id.hidden_gift_text_view);

        return rootView;
    }

    public interface ActionListener {
        void onDelete(Gift gift);
        void onDeleteText(Gift gift);
    }
}
