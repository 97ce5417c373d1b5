/*
 * Renders a single gift as a full page: the gift picture, the sender avatar and name line, a
 * message and optional delete buttons. newInstance puts the gift and an editable flag into the
 * arguments. onCreateView reads them and finds the views, and onViewCreated binds the gift. Clicks
 * on the close button, the root layout and the delete buttons are forwarded to the
 * GiftActionListener set through setActionListener. Each call is skipped while no listener is set.
 */
package ru.quavinia.android.ui.gift.slide;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dating.mylove.R;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;

public class ItemGiftFragment extends ProgressFragment {
    private static final String TAG = ItemGiftFragment.class.toString();

    private View closeButton;
    private ImageView giftImage, avatarImage;
    private TextView nameView, cityView, messageView;
    private Button deleteButton, deleteTextButton;
    private TextView hiddenGiftTextView;
    private ConstraintLayout giftRootLayout;
    private GiftPagerAdapter.GiftActionListener actionListener;
    private TextView hiddenUserTextView;

    /**
     * Null when the fragment has no arguments, as with the blank page the adapter creates for
     * out-of-range positions.
     */
    Gift gift = null;
    boolean editable = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.item_gift_fragment, container, false);
        if (getArguments() != null) {
            gift = getArguments().getParcelable("gift");
            editable = getArguments().getBoolean("editable");
        }

        closeButton = view.findViewById(R.id.close);
        giftImage = view.findViewById(R.id.gift);
        avatarImage = view.findViewById(R.id.avatar);
        nameView = view.findViewById(R.id.name);
        cityView = view.findViewById(R.id.city);
        messageView = view.findViewById(R.id.message);
        deleteButton = view.findViewById(R.id.delete);
        deleteTextButton = view.findViewById(R.id.delete_text);
        hiddenGiftTextView = view.findViewById(R.id.hidden_gift_text_view);
        giftRootLayout = view.findViewById(R.id.gift_root_layout);
        LinearLayout profileLayout = view.findViewById(R.id.avatar_layout);
        hiddenUserTextView = view.findViewById(R.id.hidden_user_text_view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (gift != null) {
            bindGift();
        } else {
            Log.e(TAG, "-----------> error, gift is null !");
        }

        // The root click is wired even when no gift was bound, so a blank page can still be
        // dismissed.
        giftRootLayout.setOnClickListener(v -> {
            Log.d(TAG, "----------> giftRootLayout is clicked");
            if (actionListener != null) {
                actionListener.onDismiss();
            }
        });
    }

    private void bindGift() {
        Log.d(TAG, "------------> initGift");

        // This value decides both what an avatar click does and whether the name is struck through
        // and recoloured.
        boolean visible = UserUtil.isAvailable(gift.getTags());

        closeButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onDismiss();
            }
        });

        // getName() is the default image source. A non-empty getNote() replaces it and keeps the
        // layout's size, while the fallback forces the image to 154 dp square.
        String url = gift.getName();
        if (!TextUtils.isEmpty(gift.getNote())) {
            Log.d(TAG, "-----------> gift '" + gift.getName() +"' have bigPicture: " + gift.getNote());
            url = gift.getNote();
        } else {
            giftImage.getLayoutParams().width = ActivityUtils.dpToPx(getContext(), 154);
            giftImage.getLayoutParams().height = ActivityUtils.dpToPx(getContext(), 154);
            Log.e(TAG, "-----------> gift '" + gift.getName() +"' dont have bigPicture: ");
        }

        GlideApp.with(getContext())
                .asBitmap()
                .apply(RequestOptions.fitCenterTransform())
                .load(url)
                .into(giftImage);

        // A non-empty getPrice() is loaded as a circle-cropped avatar with a cross-fade and a
        // placeholder. Otherwise a placeholder drawable is picked from the sender name.
        if (!TextUtils.isEmpty(gift.getPrice())) {
            GlideApp.with(getContext())
                    .asBitmap()
                    .apply(RequestOptions.circleCropTransform())
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(gift.getPrice())
                    .placeholder(R.drawable.ph_avatar_small)
                    .into(avatarImage);
        } else {
            avatarImage.setImageResource(UserUtil.getAvatarPlaceholder(gift.getSenderName()));
        }

        avatarImage.setOnClickListener(v -> {
            // Opens the profile only when visible is true and getThumbUrl() is non-empty. A sender
            // that is not visible gets a toast instead, and a visible one without that value does
            // nothing.
            if (visible) {
                if (!TextUtils.isEmpty(gift.getThumbUrl())) {
                    ProfileAlienActivity.start(getContext(), gift.getThumbUrl(), NavigationSource.surprise.getPath(), null);
                }
            } else {
                ToastHelper.show(getActivity(), R.string.notify_deleted);
            }
        });

        // The name line requires a non-empty getCurrency(). A positive count is appended, so "X"
        // with count 3 reads "X, 3", while count 0 leaves "X".
        if (!TextUtils.isEmpty(gift.getCurrency())) {
            StringBuilder builder = new StringBuilder(gift.getCurrency());

            if (gift.getCount() > 0) {
                builder.append(", ");
                builder.append(String.valueOf(gift.getCount()));
            }

            boolean isDeleted = false;

            // Any tag equal to "deleted" strikes the whole text through with a span; this is
            // separate from the paint flag set below.
            for (String privacy : gift.getTags()) {
                if (privacy.equals("deleted")) {
                    isDeleted = true;
                }
            }

            if (isDeleted) {
                String stringName = builder.toString();
                SpannableStringBuilder spannableString = new SpannableStringBuilder(stringName);
                spannableString.setSpan(new StrikethroughSpan(), 0, stringName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                nameView.setText(spannableString);
            } else {
                nameView.setText(builder.toString());
            }

            // When visible, the strike-through paint flag is cleared. Otherwise the flag is set
            // and the text takes the sender-name colour.
            if (visible) {
                nameView.setPaintFlags(nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                nameView.setTextColor(getResources().getColor(R.color.gift_sender_name));
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (gift.isPrivate()) {
                hiddenGiftTextView.setVisibility(View.VISIBLE);
            } else {
                hiddenGiftTextView.setVisibility(View.GONE);
            }


            // Runs after the colour change above, so a highlighted name's colour takes precedence.
            if (UserUtil.isHighlightedName(gift.getSenderName())) {
                nameView.setTextColor(getResources().getColor(R.color.g_text_color));
            }

            nameView.setVisibility(View.VISIBLE);
            cityView.setVisibility(View.VISIBLE);
            hiddenUserTextView.setVisibility(View.GONE);
        } else {
            // Without getCurrency() the name and city rows are hidden and the hidden-user text is
            // shown instead.
            hiddenGiftTextView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            cityView.setVisibility(View.GONE);
            hiddenGiftTextView.setVisibility(View.GONE);
            hiddenUserTextView.setVisibility(View.VISIBLE);
        }

        // Set in both branches, but the city row is only visible when the name line is.
        cityView.setText(gift.getImageUrl());

        // The message row and the delete-text button both depend on a non-empty description. After
        // clearGift blanks it and the page is rebuilt, both disappear.
        messageView.setVisibility(!TextUtils.isEmpty(gift.getDescription()) ? View.VISIBLE : View.GONE);
        messageView.setText(gift.getDescription());

        // editable comes from the pager's isMe flag, so the delete buttons appear only on the
        // owner's gifts.
        if (editable) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onGiftDelete(gift);
                }
            });

            deleteTextButton.setVisibility(TextUtils.isEmpty(gift.getDescription()) ? View.GONE : View.VISIBLE);
            deleteTextButton.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onGiftDeleteText(gift);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
            deleteTextButton.setVisibility(View.GONE);
        }

        if (getActivity() != null && AndroidUtils.isSmallScreen(getActivity())){
            // setTextSize(float) uses sp units, so this sets 15 sp.
            hiddenUserTextView.setTextSize(15);
        }
    }

    public ItemGiftFragment setActionListener(GiftPagerAdapter.GiftActionListener actionListener) {
        this.actionListener = actionListener;

        return this;
    }

    /**
     * The adapter calls this with its isMe flag as editable.
     */
    public static ItemGiftFragment newInstance(Gift gift, boolean editable){
        Bundle bundle = new Bundle();
        bundle.putParcelable("gift", gift);
        bundle.putBoolean("editable", editable);

        ItemGiftFragment fragment = new ItemGiftFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

}
