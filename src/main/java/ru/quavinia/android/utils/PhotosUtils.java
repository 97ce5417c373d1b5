package ru.quavinia.android.utils;

import androidx.annotation.Nullable;

import com.google.common.collect.Collections2;

import java.util.Arrays;
import java.util.Collection;

import ru.quavinia.android.object.Comment;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.vo.Guest;

public final class PhotosUtils {
    /**
     * Keeps only non-null photos that have a public avatar; a null input gives an empty array,
     * never null.
     */
    public static Photo[] filterValidPhotos(@Nullable Photo... photos) {
        if (photos != null) {
            Collection<Photo> photoCollection = Collections2.filter(Arrays.asList(photos),
                    photo -> isValidAvatar(photo));
            return photoCollection.toArray(new Photo[photoCollection.size()]);
        }
        return new Photo[]{};
    }

    /**
     * An avatar counts as valid only when it exists, has an image and is not private.
     */
    public static boolean isValidAvatar(HasAvatar photo) {
        return photo != null && photo.hasAvatarImage() && !photo.isAvatarPrivate();
    }

    /**
     * A guest counts as valid only when it is non-null, moderated and not isStrawberry().
     */
    public static boolean isValidGuest(Guest guest) {
        return guest != null && guest.isModerated() && !guest.isStrawberry();
    }

    /**
     * A history entry's photo shows when it is moderated and not hidden as a strawberry (kept as
     * online and verified by GetUserViewHistoryOperation).
     */
    public static boolean hasVisiblePhoto(UserHistoryView user) {
        return user != null && user.isOnline() && !user.isVerified();
    }

    /**
     * A comment author's avatar shows when the author is moderated and not hidden as a strawberry
     * (kept as approved and hidden by CommentsOperation).
     */
    public static boolean canShowAvatar(Comment comment) {
        return comment != null && comment.isApproved() && !comment.isHidden();
    }

    /** A guest's avatar shows when it is moderated and not a strawberry (kept as online and verified). */
    public static boolean canShowPhoto(ru.quavinia.android.object.Guest guest) {
        return isValidAvatar(guest);
    }

    /** A photo may become the avatar when it is a valid avatar (moderated, not a strawberry). */
    public static boolean canSetAsAvatar(Photo photo) {
        return isValidAvatar(photo);
    }

    /**
     * A notification's actor photo shows when it is moderated and not hidden as a strawberry.
     */
    public static boolean canShowPhoto(BaseNotification notification) {
        return notification != null && notification.isVerified() && !notification.isPremium();
    }
}
