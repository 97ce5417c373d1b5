/*
 * Reads another user's data as plain values. The sex code counts "b" or "B" as male and "g" or "G"
 * as female. A list of states or a single state decides whether a profile may open. The class also
 * gives avatar and icon resources, the birthday line and the online colour. Every member is
 * static, and the private constructor prevents instances. getBirthdayAgesText builds on
 * daysFromBirthday, and the blocked notice is shown either directly or from
 * DeleteUserClickListener through ToastHelper. The only outside state is the signed-in user's sex,
 * which is read from AppPreferences on every call.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dating.mylove.R;

import java.util.Calendar;
import java.util.List;

import ru.quavinia.android.object.BaseUserInfo;
import ru.quavinia.android.object.UserHistoryView;

/**
 * What the user lists show of another user: sex ("b" boy, "g" girl), whether the user can still be
 * opened (a "deleted" or "banned" state closes the profile), placeholders and short texts.
 */
public final class UserUtil {

    private static final String MALE = "b";
    private static final String FEMALE = "g";
    /**
     * One hour in milliseconds, 60 * 60 * 1000 = 3,600,000, and the L suffix makes the final
     * product a long.
     */
    private static final long RECENTLY_ONLINE_MS = 60 * 60 * 1000L;

    private UserUtil() {
    }

    // sex

    public static boolean isMale(String sex) {
        // equalsIgnoreCase is called on the constant, so a null sex gives false instead of
        // throwing.
        return MALE.equalsIgnoreCase(sex);
    }

    public static boolean isFemale(String sex) {
        return FEMALE.equalsIgnoreCase(sex);
    }

    /** The girls' names stand out in the gift lists. */
    public static boolean isHighlightedName(String sex) {
        return isFemale(sex);
    }

    /** The signed-in user's sex, as the profile stored it; false while it is unknown. */
    public static boolean isCurrentUserMale() {
        // The sex is read from AppPreferences on every call and is not cached here.
        return isMale(AppPreferences.getInstance().getSex());
    }

    // states

    /** A user whose states hold "deleted" or "banned" can't be opened; no states is a normal user. */
    public static boolean isAllowed(List<String> states) {
        // Matching is exact and case-sensitive, so "Deleted" would not block, and an empty list is
        // allowed too.
        return states == null || !(states.contains("deleted") || states.contains("banned"));
    }

    /** The same rule for a single state. */
    public static boolean isAllowed(String state) {
        // A null state passes both comparisons, so it counts as allowed.
        return !"deleted".equals(state) && !"banned".equals(state);
    }

    public static boolean isActive(String state) {
        return isAllowed(state);
    }

    public static boolean isAccessible(String state) {
        return isAllowed(state);
    }

    public static boolean isAvailable(List<String> states) {
        return isAllowed(states);
    }

    /** Hidden-photo contacts: true for a contact drawn plainly with its photo; the others are struck through without it. */
    public static boolean isTahitiPlus(List<String> states) {
        // Returns exactly isAllowed(states), so a null list also gives true.
        return isAllowed(states);
    }

    /** Tells the user why a profile did not open; nothing for a user that can be opened. */
    public static void showBlockedToast(Context context, List<String> states) {
        if (!isAllowed(states)) {
            // The same notify_deleted text is shown for a banned user as for a deleted one.
            ToastHelper.show(context, R.string.notify_deleted);
        }
    }

    public static void showBlockedToast(Context context, String state) {
        if (!isAllowed(state)) {
            ToastHelper.show(context, R.string.notify_deleted);
        }
    }

    public static void handleInaccessible(Context context, String state) {
        showBlockedToast(context, state);
    }

    /** Why a profile can't be seen ("is_can_see" of the incognito dialog): the text for it. */
    public static int getCanSeeText(String canSee) {
        // Any value other than "not-moderated", null included, gives incognito_hidden.
        return "not-moderated".equals(canSee) ? R.string.incognito_not_moderated : R.string.incognito_hidden;
    }

    /** The click on a row of a deleted user: the notice instead of the profile. */
    public static class DeleteUserClickListener implements View.OnClickListener {

        private final Context context;
        private final String state;
        /**
         * Each constructor sets only one of state and states, and onClick checks states first.
         */
        private final List<String> states;

        public DeleteUserClickListener(Context context, String state) {
            this.context = context;
            this.state = state;
            this.states = null;
        }

        /** For a row whose user has a list of states (a gift's sender). */
        public DeleteUserClickListener(Context context, List<String> states) {
            this.context = context;
            this.state = null;
            // A null list leaves both fields null, so the click falls to the single-state check
            // with a null state, which is allowed, and nothing is shown.
            this.states = states;
        }

        @Override
        public void onClick(View v) {
            if (states != null) {
                // A listener built without a context uses the context of the clicked view.
                showBlockedToast(context != null ? context : v.getContext(), states);
                return;
            }
            showBlockedToast(context != null ? context : v.getContext(), state);
        }
    }

    // placeholders

    /** The avatar shown while there is no photo: a boy's or a girl's (also for an unknown sex). */
    public static int getAvatarRes(String sex) {
        // Every value other than a male code, null included, gets the female drawable.
        return isMale(sex) ? R.drawable.male : R.drawable.female;
    }

    public static int getAvatarPlaceholder(String sex) {
        return getAvatarRes(sex);
    }

    public static int getDefaultAvatar(String sex) {
        return getAvatarRes(sex);
    }

    public static int getDefaultAvatarRes(String sex) {
        return getAvatarRes(sex);
    }

    public static int getDefaultAvatarResource(String sex) {
        return getAvatarRes(sex);
    }

    public static int getPhotoPlaceholder(String sex) {
        return getAvatarRes(sex);
    }

    public static int getDefaultImageResource() {
        return R.drawable.placeholder_photo;
    }

    public static int getNewFolderIcon() {
        return R.drawable.ic_plus_black;
    }

    public static int getFilterFolderIcon() {
        return R.drawable.ic_action_filter;
    }

    // birthdays

    /**
     * How many days the birthday (yyyy-MM-dd, the year ignored) is from today, from -2 (still
     * ahead, in two days) to 2 (two days ago); 4 when it is further away or doesn't parse.
     */
    public static int daysFromBirthday(String birth) {
        try {
            // Splitting on a hyphen or a space puts year, month and day in ymd[0] to ymd[2], and
            // any time part after a space is ignored. With too few parts, the index throws
            // ArrayIndexOutOfBoundsException, which the catch turns into 4.
            String[] ymd = birth.trim().split("[- ]");
            Calendar today = Calendar.getInstance();
            for (int offset = -2; offset <= 2; offset++) {
                // A fresh clone of today is taken each turn, so the offsets do not add up on one
                // Calendar.
                Calendar day = (Calendar) today.clone();
                // The offset is subtracted, so at -2 the day checked is the day after tomorrow and
                // at 2 it is the day before yesterday. For example, if today is 10 March and the
                // birth is "1990-03-12", offset -2 gives 12 March and -2 is returned. Calendar
                // rolls over months and years, so on 31 December a 1 January birthday gives -1.
                day.add(Calendar.DAY_OF_MONTH, -offset);
                // Calendar.MONTH counts from 0, hence the + 1. A 29 February birthday can match
                // only in a leap year, and otherwise the result is 4.
                if (day.get(Calendar.MONTH) + 1 == Integer.parseInt(ymd[1])
                        && day.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(ymd[2])) {
                    return offset;
                }
            }
        } catch (RuntimeException ignored) {
        }
        // 4 lies outside -2..2, so callers treat it as meaning no birthday nearby.
        return 4;
    }

    /**
     * The birthday line of a profile: today, in N days (the coming age), or N days ago; empty when
     * the birthday is not within two days.
     */
    public static String getBirthdayAgesText(Context context, String birth, boolean isMan, int age) {
        int days = daysFromBirthday(birth);
        if (days == 0) {
            // isMan matters only for this case, and age is shown as given.
            return context.getString(isMan ? R.string.birthday_today_m : R.string.birthday_today_f, age);
        } else if (days < 0) {
            // Before the birthday, the count is passed as the positive -days and the age shown is
            // the coming one. For example, days -2 with age 24 gives the days plural for 2 and the
            // age 25.
            return context.getString(R.string.birthday_before, PluralHelper.getPluralString(context, R.plurals.days, -days), age + 1);
        } else if (days <= 2) {
            // For 1 or 2 days after the birthday, age is shown unchanged.
            return context.getString(R.string.birthday_after, PluralHelper.getPluralString(context, R.plurals.days, days), age);
        }
        // Reached only when daysFromBirthday returns 4, its value for no match.
        return "";
    }

    // texts and colours

    /** Online, seen within the last hour, or longer ago (also never). */
    public static int getOnlineColor(Context context, Boolean online, long lastSeenMillis) {
        int color;
        // A null online flag counts as offline.
        if (Boolean.TRUE.equals(online)) {
            color = R.color.online;
        } else if (lastSeenMillis > 0 && System.currentTimeMillis() - lastSeenMillis < RECENTLY_ONLINE_MS) {
            color = R.color.green;
        } else {
            color = R.color.gray;
        }
        // The resource is resolved to a colour int here, so callers get a colour value and not a
        // resource id.
        return ContextCompat.getColor(context, color);
    }

    public static String getInfoText(Context context, BaseUserInfo user) {
        return user.getShortInfo(context);
    }

    /**
     * The age in words and the city of a visitor, e.g. "25 лет, Москва"; the age alone without a
     * city. The view-history operation keeps the age in visitCount and the city in photoUrl.
     */
    public static String getUserDetails(Context context, UserHistoryView user) {
        // visitCount chooses the plural form of the ages resource, so 21 and 25 can get different
        // word forms.
        String age = PluralHelper.getPluralString(context, R.plurals.ages, user.getVisitCount());
        String city = user.getPhotoUrl();
        return city == null || city.isEmpty() ? age : age + ", " + city;
    }
}
