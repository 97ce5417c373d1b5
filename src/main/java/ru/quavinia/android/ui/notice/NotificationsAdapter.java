/*
 * Shows a day-sectioned list of user notifications in a RecyclerView and sends taps on them to a
 * NotificationOnClickListener supplied by the screen that owns the list. getItemViewType gives
 * cash-bonus entries their own layout and holder and gives every other entry the basic one.
 * ViewHolder.bind picks a type-specific binder by instanceof. Each binder first runs bindCommon
 * for the sender's name, avatar and age/city line, then fills the title, the comment text and the
 * photo preview. Comment HTML is loaded through HtmlTextHelper, and CommentLoadCompleteListener
 * writes the finished result into the view.
 */
package ru.quavinia.android.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dating.mylove.R;

import java.util.Date;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.notification.ArticleCommentNotification;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.object.notification.CashBonusNotification;
import ru.quavinia.android.object.notification.CommunityDiaryNotification;
import ru.quavinia.android.object.notification.CommunityPhotoCommentNotification;
import ru.quavinia.android.object.notification.DiaryCommentNotification;
import ru.quavinia.android.object.notification.DiaryNotification;
import ru.quavinia.android.object.notification.PhotoCommentNotification;
import ru.quavinia.android.object.notification.PhotoRateNotification;
import ru.quavinia.android.object.notification.SurpriseNotification;
import ru.quavinia.android.object.notification.SympathyNotification;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.ui.promo.FreeCoinsActivity;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HtmlTextView;

/**
 * Items come from the StickyTimeAdapter base through getItem. Day headers come from getHeaderId
 * and isSectionStart, which both group items by the calendar day of their timestamp.
 */
class NotificationsAdapter extends StickyTimeAdapter<BaseNotification, NotificationsAdapter.ViewHolder> {

    /**
     * Class.toString() returns "class " followed by the fully qualified name, so the log tag
     * carries that prefix.
     */
    private final static String TAG = NotificationsAdapter.class.toString();
    /**
     * View type codes returned by getItemViewType and read back in onCreateViewHolder.
     */
    private static final int TYPE_BASIC = 0;
    private static final int TYPE_CASH_BONUS = 1;
    /**
     * Receives every click that a bound row sets up. No null check is made here, and any click in
     * a row calls it.
     */
    private final NotificationOnClickListener listener;

    NotificationsAdapter(NotificationOnClickListener listener) {
        super(new DiffUtil.ItemCallback<BaseNotification>() {
            @Override
            public boolean areItemsTheSame(BaseNotification oldItem, BaseNotification newItem) {
                // Returning false makes DiffUtil treat every entry of a new list as a different
                // item from any old entry. Because of that, areContentsTheSame below is not
                // consulted for the pair.
                return false;
            }

            @Override
            public boolean areContentsTheSame(BaseNotification oldItem, BaseNotification newItem) {
                return ObjectsCompat.equals(oldItem.getSenderId(), newItem.getSenderId());
            }
        });

        this.listener = listener;
    }

    /**
     * Pixel size of a photo preview. Zero means it has not been read yet, and getAvatarSize fills
     * it on first use.
     */
    private int avatarSize = 0;

    /**
     * The dimension is read from resources once per adapter and then served from the field. If the
     * resource ever resolved to 0 px, it would simply be read again on each call.
     */
    private int getAvatarSize(Context context) {
        if (avatarSize == 0) {
            avatarSize = context.getResources().getDimensionPixelSize(R.dimen.base_40dp);
        }

        return avatarSize;
    }

    /**
     * Used for the photo previews of comment, rate and surprise notifications. An empty or null
     * URL clears the view instead of loading, which also cancels any request still pending from an
     * earlier binding of a recycled holder.
     */
    private static void loadAvatar(String photoUrl, ImageView imageView, int size) {
        if (!TextUtils.isEmpty(photoUrl)) {
            GlideApp.with(imageView.getContext())
                    .asBitmap()
                    .load(photoUrl)
                    .placeholder(R.drawable.ph_avatar_small)
                    .override(size, size)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Overriding onResourceReady replaces the default set-bitmap
                            // behaviour, so each loaded bitmap is shown with rounded corners of
                            // radius base_4dp.
                            Drawable drawable = DrawableUtils.createRoundedDrawableWithRadius(imageView.getResources(), resource, R.dimen.base_4dp);
                            imageView.setImageDrawable(drawable);
                        }
                    });
        } else {
            GlideApp.with(imageView.getContext())
                    .clear(imageView);
        }
    }

    /**
     * Header label is the formatted day of the item's timestamp, so all items from the same day
     * share one header.
     */
    @Override
    public CharSequence getHeaderId(int position, View v) {
        BaseNotification notification = getItem(position);
        return TimeUtils.formatDayHeader(v.getContext(), notification.getTimestamp());
    }

    /**
     * All per-row work is in the holder's bind, which a cash-bonus holder overrides.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Only TYPE_BASIC gets the basic layout, and any other code gets the cash layout and
     * ViewHolderCashBonus. Any new view type must be handled here as well as in getItemViewType.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "----------> onCreateViewHolder() viewType = " + viewType );
        if (viewType == TYPE_BASIC) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
            Log.d(TAG, "---------> return ViewHolder" );
            return new ViewHolder(view);
        } else {
            // The cash layout is expected to hold the ids looked up by both ViewHolder and
            // ViewHolderCashBonus.
            Log.d(TAG, "---------> return ViewHolderCashBonus" );
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification_cash, parent, false);
            return new ViewHolderCashBonus(view);
        }
    }

    @Override
    public boolean isSectionStart(int position) {
        // A section starts at position 0 and wherever the day differs from the previous item's,
        // as the day header (getHeaderId) does.
        return position == 0 || (TimeUtils.truncateToDay(new Date(getItem(position).getTimestamp())).getTime()
                != TimeUtils.truncateToDay(new Date(getItem(position - 1).getTimestamp())).getTime());
    }

    /**
     * Only CashBonusNotification items, including any subclasses, map to TYPE_CASH_BONUS, and
     * every other item gets TYPE_BASIC.
     */
    @Override
    public int getItemViewType(int position) {
        BaseNotification item = getItem(position);
        Log.d(TAG, "----------> getItemViewType: position = " + position );
        if (item instanceof CashBonusNotification) {
            Log.d(TAG, "------------> TYPE_CASH_BONUS");
            return TYPE_CASH_BONUS;
        } else {
            Log.d(TAG, "------------> TYPE_BASIC");
            return TYPE_BASIC;
        }
    }

    /**
     * Holds the views of a basic row. The same holder is rebound to different notification types
     * as rows scroll, so each binder must set or reset every view it touches.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView userNameView;
        TextView userInfoView;
        ImageView avatarView;
        ImageView photoView;
        HtmlTextView commentView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.notification_title);
            userNameView = itemView.findViewById(R.id.user_name);
            userInfoView = itemView.findViewById(R.id.user_info);
            avatarView = itemView.findViewById(R.id.avatar);
            photoView = itemView.findViewById(R.id.photo_preview);
            commentView = itemView.findViewById(R.id.comment_message);
        }

        /**
         * Called first by every type-specific binder. It sets the sender name, the avatar, the
         * "age, city" line and the row click. It also removes any photo click left over from a
         * previous binding.
         */
        private void bindCommon(BaseNotification notification, boolean isAllowed) {
            userNameView.setText(notification.getTitle());
            userNameView.setTextColor(userNameView.getResources().getColor(R.color.black));
            // the name is struck through when the user is not active
            int paintFlags = userNameView.getPaintFlags();
            if (isAllowed) {
                paintFlags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
            } else {
                paintFlags |= Paint.STRIKE_THRU_TEXT_FLAG;
            }
            userNameView.setPaintFlags(paintFlags);


            // The avatar URL is loaded only when the user is active, the URL is non-empty and
            // PhotosUtils.canShowPhoto allows it. Otherwise the gender placeholder stays.
            String photoUrl = notification.getAvatarUrl();

            // The gender placeholder is shown at once, so a recycled row never shows the previous
            // user's avatar while the new load runs.
            avatarView.setImageResource(UserUtil.getAvatarPlaceholder(notification.getGender()));

            if (isAllowed && !TextUtils.isEmpty(photoUrl) && PhotosUtils.canShowPhoto(notification)) {
                GlideApp.with(avatarView.getContext())
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(photoUrl)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatarView);
            } else {
                // clear cancels a request still running from a previous binding and can empty the
                // view, so the placeholder is set again afterwards.
                GlideApp.with(avatarView.getContext())
                        .clear(avatarView);
                avatarView.setImageResource(UserUtil.getAvatarPlaceholder(notification.getGender()));
            }

            // Joins the pluralised age and the city with ", ". For an age of 25 in a given city,
            // the line reads the plural age string, a comma, then the city.
            userInfoView.setText(TextUtils.join(", ", new String[]{
                    PluralHelper.getPluralString(userInfoView.getContext(), R.plurals.ages, notification.getAge()),
                    notification.getCity()
            }));

            // The avatar and the whole row open the user. isAllowed is passed along so the
            // listener can react to inactive users.
            View.OnClickListener avatarClickListener = (v) -> listener.onUserClick(notification, isAllowed);
            avatarView.setOnClickListener(avatarClickListener);
            itemView.setOnClickListener(avatarClickListener);

            // Only the photo, rate and surprise binders set a photo click, so it is removed here
            // for all other types.
            photoView.setOnClickListener(null);
        }

        /**
         * Comment text is shown only when non-empty, and its HTML is turned into spans
         * asynchronously by HtmlTextHelper. The cast requires the row's context to be an Activity,
         * or it throws ClassCastException.
         */
        private void bindArticleComment(ArticleCommentNotification notification, boolean isAllowed) {
            bindCommon(notification, isAllowed);

            if (!TextUtils.isEmpty(notification.getCommentText())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) titleView.getContext(), commentView, notification.getCommentText(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            // The title format string takes the article title as its single argument.
            titleView.setText(String.format(titleView.getContext().getString(R.string.article_comment_notification_title), notification.getArticleTitle()));
        }

        private void bindCommunityDiary(CommunityDiaryNotification notification, boolean isAllowed) {
            bindCommon(notification, isAllowed);

            if (!TextUtils.isEmpty(notification.getText())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) commentView.getContext(), commentView, notification.getText(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            titleView.setText(String.format(titleView.getContext().getString(R.string.community_diary_notification_title), notification.getCommunityName()));
        }

        private void bindCommunityPhotoComment(CommunityPhotoCommentNotification notification, boolean isAllowed) {
            bindCommon(notification, isAllowed);
            
            final String photoUrl = notification.getPhotoUrl();
            // The community photo comment shows the commented photo in the preview slot but sets
            // no photo click, so the click reset in bindCommon stays.
            loadAvatar(photoUrl, photoView, getAvatarSize(photoView.getContext()));

            if (!TextUtils.isEmpty(notification.getCommentTxt())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) commentView.getContext(), commentView, notification.getCommentTxt(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            titleView.setText(String.format(titleView.getContext().getString(R.string.community_photo_notification_title), notification.getCommunityName()));
        }

        private void bindDiary(DiaryNotification notification, boolean isAllowed) {
            bindCommon(notification, isAllowed);

            if (!TextUtils.isEmpty(notification.getDiaryTitle())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) commentView.getContext(), commentView, notification.getDiaryTitle(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            titleView.setText(R.string.diary_notification_title);
        }

        private void bindDiaryComment(DiaryCommentNotification notification, boolean isAllowed) {
            bindCommon(notification, isAllowed);

            if (!TextUtils.isEmpty(notification.getComment())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) titleView.getContext(), commentView, notification.getComment(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }

            titleView.setText(String.format(titleView.getContext().getString(R.string.diary_comment_notification_title), notification.getDiaryTitle()));
        }

        private void bindPhotoComment(PhotoCommentNotification notification, boolean isAllowed) {
            bindCommon(notification, isAllowed);

            String photoUrl = notification.getPhotoUrl();
            loadAvatar(photoUrl, photoView, getAvatarSize(photoView.getContext()));
            commentView.setVisibility(View.GONE);
            titleView.setText(titleView.getContext().getString(R.string.photo_notification_title));

            // Tapping the preview opens the commented photo, while the rest of the row still opens
            // the user.
            photoView.setOnClickListener(v -> listener.onPhotoCommentClick(notification));
        }

        private void bindPhotoRate(PhotoRateNotification notification, boolean isAllowed) {
            bindCommon(notification, isAllowed);

            String photoUrl = notification.getPhotoUrl();
            loadAvatar(photoUrl, photoView, getAvatarSize(photoView.getContext()));
            commentView.setVisibility(View.GONE);
            titleView.setText(R.string.photo_rate_notification_title);

            photoView.setOnClickListener(v -> listener.onPhotoRateClick(notification));
        }

        private void bindSurprise(SurpriseNotification notification, boolean isAllowed) {
            bindCommon(notification, isAllowed);

            String photoUrl = notification.getSurpriseUrl();
            loadAvatar(photoUrl, photoView, getAvatarSize(photoView.getContext()));
            commentView.setVisibility(View.GONE);
            titleView.setText(R.string.surprise_notification_title);

            photoView.setOnClickListener(v -> listener.onSurpriseClick(notification));
        }

        private void bindSympathy(SympathyNotification notification, boolean isAllowed) {
            bindCommon(notification, isAllowed);

            commentView.setVisibility(View.GONE);
            // isSympathetic selects both the title and the preview icon, so the two always agree.
            titleView.setText(notification.isSympathetic() ? R.string.super_sympathy_notification_title : R.string.sympathy_notification_title);
            photoView.setImageResource(notification.isSympathetic() ? R.drawable.ic_super_sympathy :  R.drawable.ic_sympathy);

            // Replaces the row click set in bindCommon, so tapping the row goes to
            // onSympathyClick. The avatar still calls onUserClick.
            final View.OnClickListener avatarClickListener = (v) -> listener.onSympathyClick(notification);
            itemView.setOnClickListener(avatarClickListener);
        }

        /**
         * isAllowed is derived once from the user status and passed to every binder.
         */
        public void bind(BaseNotification notification) {
            boolean isAllowed = UserUtil.isActive(notification.getUserStatus());

            // The instanceof checks run in this order and the first match wins. If one
            // notification class extends another, the more specific check has to stay above it. A
            // notification of none of these types leaves the views as they were.
            if (notification instanceof SurpriseNotification) {
                SurpriseNotification surpriseNotification = (SurpriseNotification) notification;
                bindSurprise(surpriseNotification, isAllowed);
            } else if (notification instanceof CommunityPhotoCommentNotification) {
                CommunityPhotoCommentNotification photoCommentNotification = (CommunityPhotoCommentNotification) notification;
                bindCommunityPhotoComment(photoCommentNotification, isAllowed);
            } else if (notification instanceof PhotoCommentNotification) {
                PhotoCommentNotification photoCommentNotification = (PhotoCommentNotification) notification;
                bindPhotoComment(photoCommentNotification, isAllowed);
            } else if (notification instanceof PhotoRateNotification) {
                PhotoRateNotification photoRateNotification = (PhotoRateNotification) notification;
                bindPhotoRate(photoRateNotification, isAllowed);
            } else if (notification instanceof DiaryNotification) {
                DiaryNotification diaryNotification = (DiaryNotification) notification;
                bindDiary(diaryNotification, isAllowed);
            } else if (notification instanceof CommunityDiaryNotification) {
                CommunityDiaryNotification diaryNotification = (CommunityDiaryNotification) notification;
                bindCommunityDiary(diaryNotification, isAllowed);
            } else if (notification instanceof ArticleCommentNotification) {
                ArticleCommentNotification articleNotification = (ArticleCommentNotification) notification;
                bindArticleComment(articleNotification, isAllowed);
            } else if (notification instanceof DiaryCommentNotification) {
                DiaryCommentNotification diaryNotification = (DiaryCommentNotification) notification;
                bindDiaryComment(diaryNotification, isAllowed);
            } else if (notification instanceof SympathyNotification) {
                SympathyNotification sympathyNotification = (SympathyNotification) notification;
                bindSympathy(sympathyNotification, isAllowed);
            }
        }
    }

    /**
     * Holder for cash-bonus rows. It overrides bind fully, so the type-specific binders of
     * ViewHolder are not run for it.
     */
    class ViewHolderCashBonus extends NotificationsAdapter.ViewHolder {
        ImageView avatarView2;
        TextView titleView4;
        TextView linkView;

        public ViewHolderCashBonus(View itemView) {
            super(itemView);

            // These ids repeat ones that the ViewHolder constructor also looks up, so both fields
            // point to the same views.
            avatarView2 = itemView.findViewById(R.id.avatar);
            titleView4 = itemView.findViewById(R.id.notification_title);
            linkView = itemView.findViewById(R.id.description_link);
        }

        @Override
        public void bind(BaseNotification notification) {
            // Only CashBonusNotification is handled. Any other item bound to this holder leaves
            // the row unchanged.
            if (notification instanceof CashBonusNotification) {
                CashBonusNotification cashBonusNotification = (CashBonusNotification) notification;
                String cashTitle;
                // The coin word's plural form is chosen from the bonus amount shown in front of it.
                cashTitle = PluralHelper.pluralForm(cashBonusNotification.getBonusAmount(),
                        titleView4.getContext().getResources().getString(R.string.coin3),
                        titleView4.getContext().getResources().getString(R.string.coin1),
                        titleView4.getContext().getResources().getString(R.string.coin2));
                // The title is the amount, a space, then the chosen form. With a bonus amount of
                // 5, it reads "5 " followed by the form pluralForm returns for 5.
                titleView4.setText(cashBonusNotification.getBonusAmount() + " " + cashTitle);
                avatarView2.setImageResource(R.drawable.ic_cash_free);
                // The link starts FreeCoinsActivity from the tapped view's context.
                linkView.setOnClickListener(v -> FreeCoinsActivity.start(v.getContext()));
            }
        }
    }

    /**
     * Stateless, and a new instance is passed for each bind. It receives the finished spans and
     * the view they belong to.
     */
    static class CommentLoadCompleteListener implements HtmlTextHelper.AsyncComplete {
        @Override
        public void onComplete(TextView targetView, Spanned result) {
            targetView.setText(result);
            // LinkMovementMethod makes links in the spans clickable. The view is set visible again
            // in case it was hidden while loading.
            targetView.setMovementMethod(LinkMovementMethod.getInstance());
            targetView.setVisibility(View.VISIBLE);
            targetView.invalidate();
        }
    }

    /**
     * Implemented by the owning screen to handle navigation. Each method receives the tapped
     * notification.
     */
    protected interface NotificationOnClickListener {

        /**
         * isAllowed is the result of UserUtil.isActive for the notification's user status.
         */
        void onUserClick(BaseNotification notification, boolean isAllowed);

        void onSurpriseClick(SurpriseNotification surpriseNotification);

        void onPhotoCommentClick(PhotoCommentNotification baseNotification);

        void onSympathyClick(SympathyNotification sympathyNotification);

        void onPhotoRateClick(PhotoRateNotification baseNotification);
    }
}
