/*
 * Robolectric tests of a photo's likes screen. open seeds the owner planna, two other users and a
 * photo, optionally has both users like it, logs in as the owner and starts the screen with the
 * photo id. One test expects both likers listed exactly once. The other expects the empty text and
 * an empty list.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import ru.quavinia.android.R;
import ru.quavinia.android.Screens;
import server.MyLoveServer;

/** Who liked a photo (user/photo#whos-like) on the oldest version's likes screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWhoLikedActivityTest {

    private PhotoWhoLikedActivity open(boolean liked) throws IOException {
        MyLoveServer server = Screens.server();
        Screens.user("planna", "secret", "Anna");
        Screens.user("plmaria", "secret", "Maria");
        Screens.user("plolga", "secret", "Olga");
        long photo = server.addPhoto("planna", false, "In the park");
        // With liked false, the photo has no likes at all.
        if (liked) {
            server.likePhoto("plmaria", photo);
            server.likePhoto("plolga", photo);
        }
        Screens.login("planna", "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoWhoLikedActivity.class).putExtra("id", photo);
        return Screens.start(PhotoWhoLikedActivity.class, intent);
    }

    @Test
    public void thoseWhoLikedThePhotoAreListedOnce() throws IOException {
        PhotoWhoLikedActivity activity = open(true);
        View root = activity.getWindow().getDecorView();
        Screens.find(root, "Maria");
        Screens.find(root, "Olga");
        // getCount counts adapter items, so exactly 2 means each liker appears once.
        assertEquals(2, ((ListView) activity.findViewById(R.id.users_list)).getCount());
    }

    @Test
    public void aPhotoNobodyLikedShowsTheEmptyText() throws IOException {
        PhotoWhoLikedActivity activity = open(false);
        // Visibility is checked without waiting, so the empty state must already show when
        // Screens.start returns.
        assertTrue(activity.findViewById(R.id.likes_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) activity.findViewById(R.id.users_list)).getCount());
    }
}
