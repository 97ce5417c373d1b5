/*
 * Checks the UserUtil rules behind user lists: the sex codes "b" and "g", with null counting as
 * neither, and the avatar each one gets. It also covers the stored own sex, which role lists make
 * a user unreachable, the toast for a deleted user, and a visitor's age-and-city line under
 * Russian resources.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dating.mylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.object.UserHistoryView;

/**
 * The rules the user lists rest on: sex, whether a user can be opened, and the visitor line.
 */
@RunWith(RobolectricTestRunner.class)
public class UserUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sexIsBoyOrGirlAndTheOwnOneIsTheStoredOne() {
        assertTrue(UserUtil.isMale("b"));
        assertTrue(UserUtil.isFemale("g"));
        assertFalse(UserUtil.isMale("g"));
        assertFalse(UserUtil.isMale(null));
        assertFalse(UserUtil.isFemale(null));
        assertEquals(R.drawable.male, UserUtil.getAvatarRes("b"));
        // Null falls to the female avatar.
        assertEquals(R.drawable.female, UserUtil.getAvatarRes(null));

        // the confirmation form stores it as gender, the lists read it as sex
        AppPreferences.getInstance().setGender("b");
        assertTrue(UserUtil.isCurrentUserMale());
        AppPreferences.getInstance().setSex("g");
        // The later setSex("g") turns the answer to false, so the last write wins here.
        assertFalse(UserUtil.isCurrentUserMale());
    }

    @Test
    public void deletedOrBannedUsersAreClosedWithANotice() {
        // The cast picks the List overload. A null list counts as having no roles and is allowed.
        assertTrue(UserUtil.isAllowed((List<String>) null));
        assertTrue(UserUtil.isAllowed(Arrays.asList("admin", "anonymous")));
        // One blocking role is enough wherever it sits in the list; here "deleted" comes second.
        assertFalse(UserUtil.isAllowed(Arrays.asList("anonymous", "deleted")));
        assertFalse(UserUtil.isAllowed(Collections.singletonList("banned")));
        // isActive takes a single status: "deleted" is inactive, and null counts as active.
        assertFalse(UserUtil.isActive("deleted"));
        assertTrue(UserUtil.isActive(null));

        UserUtil.showBlockedToast(context, Collections.singletonList("admin"));
        // A list with no blocking role shows no toast at all.
        assertNull(ShadowToast.getLatestToast());
        new UserUtil.DeleteUserClickListener(context, "deleted").onClick(new View(context));
        // Clicking with the "deleted" status shows the notify_deleted text as a toast.
        assertEquals(context.getString(R.string.notify_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ru")
    public void visitorLineIsAgeAndCity() {
        UserHistoryView visitor = new UserHistoryView();
        // The age in the line comes from the visit count: 25 reads as 25 years.
        visitor.setVisitCount(25);
        visitor.setPhotoUrl("Москва");
        assertEquals("25 лет, Москва", UserUtil.getUserDetails(context, visitor));
        visitor.setPhotoUrl("");
        // An empty city drops both the comma and the city part.
        assertEquals("25 лет", UserUtil.getUserDetails(context, visitor));
    }
}
