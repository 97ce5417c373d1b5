/*
 * Starts the map search screen with the extras a profile passes for a person's place, then checks
 * its custom title, its map fragment and that it stays open. The people search itself is sent
 * directly through Screens.request rather than from the map. peopleIn is the bridge for that: it
 * builds request 754 from four corner coordinates and the source, and turns the answer's search
 * list into logins. The test logs a user in first, and that user is the one expected to be left
 * out of the results.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.Screens;
import ru.quavinia.android.object.OnMapPerson;

/**
 * Search on the map. The map itself needs Google Play services, which the host lacks: the screen
 * comes up with its title and the map's fragment, but the map is never handed over, so its camera
 * moves and area requests don't run here. Its request for the people inside the map's bounds
 * (754, search#map), sent as the screen sends it, is checked against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOnMapActivityTest {

    /** The screen's area request, with the corners as the screen puts them (y latitude, x longitude). */
    private List<String> peopleIn(double swY, double swX, double neY, double neX) {
        // Each corner goes in as a decimal string, so 55.5 is sent as "55.5". The south-west and
        // north-east corners fix the box that is searched.
        Request request = new Request(754);
        request.put("sw_y", Double.toString(swY));
        request.put("sw_x", Double.toString(swX));
        request.put("ne_y", Double.toString(neY));
        request.put("ne_x", Double.toString(neX));
        // The source sent is the same as the one the screen sends.
        request.put("source", "search");
        Bundle answer = Screens.request(request);
        List<String> logins = new ArrayList<>();
        ArrayList<OnMapPerson> people = answer.getParcelableArrayList("search");
        // A missing search list gives an empty list instead of a NullPointerException, so an area
        // with nobody in it reads as empty.
        if (people != null) for (OnMapPerson person : people) logins.add(person.getLogin());
        return logins;
    }

    @Test
    public void theScreenComesUpAndItsAreaRequestFindsThePeopleInTheBounds() throws IOException {
        Screens.server();
        Screens.user("mapanna", "secret", "Anna");
        Screens.user("mapboris", "secret", "Boris");
        // mapanna is logged in, so she is the one searching, which is why she is expected to be
        // absent from the results.
        Screens.login("mapanna", "secret");

        // as the oldest profile starts it for a person's place
        SearchOnMapActivity activity = Screens.start(SearchOnMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchOnMapActivity.class)
                        .putExtra("lat", 55.75).putExtra("lng", 37.62).putExtra("login", "mapboris")
                        .putExtra("name", "Boris").putExtra("sex", "b").putExtra("source", "profile"));
        // The title is read from the custom action-bar view's action_bar_title, not from the
        // activity's own title.
        assertEquals(activity.getString(R.string.search_on_map),
                ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.map) != null);
        assertFalse(activity.isFinishing());

        // Moscow's people (the stand-in's users live there), not the user, and none around St Petersburg
        List<String> moscow = peopleIn(55.5, 37.3, 56.0, 37.9);
        // The list is the assertion's message, so a failure shows which logins came back.
        assertTrue(moscow.toString(), moscow.contains("mapboris"));
        assertFalse(moscow.contains("mapanna"));
        // The box from 59.8 to 60.1 latitude and 30.1 to 30.5 longitude holds none of the users,
        // so the result is empty.
        assertTrue(peopleIn(59.8, 30.1, 60.1, 30.5).isEmpty());
    }
}
