/*
 * Tests of the search page of NavigationActivity, signed in as gala. The users have fixed sexes
 * and ages: ivan b 77, petr b 78, oleg b 70, yana g 77. Gala's settings ask for b aged 76 to 79,
 * so only ivan and petr match. oleg is too young and yana has the other sex value. names() reads
 * the shown "Name, age" texts. logins() reads a SearchRepository result directly. A second page
 * asked after "ivan" holds only "petr".
 */
package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.lifecycle.LiveData;

import com.dating.mylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import ru.quavinia.android.Screens;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.repository.SearchRepository;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Resource;
import server.MyLoveServer;

/**
 * The main screen's search page: the users the search settings find; the next page (as the list
 * asks for it on a scroll) starts after the last user shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("ivan", "secret", "Иван");
        Screens.user("petr", "secret", "Пётр");
        Screens.user("oleg", "secret", "Олег");
        Screens.user("yana", "secret", "Яна");
        Screens.user("gala", "secret", "Галя");
        // Birth dates count back from today, so the ages are exact on any run day: 77, 78, 70 and
        // 77.
        server.setPerson("ivan", "b", LocalDate.now().minusYears(77));
        server.setPerson("petr", "b", LocalDate.now().minusYears(78));
        server.setPerson("oleg", "b", LocalDate.now().minusYears(70));
        server.setPerson("yana", "g", LocalDate.now().minusYears(77));
        Screens.login("gala", "secret");
        // the channel of the last test's user ends, as when another user signs in
        Screens.stopChannel();
    }

    /**
     * observeForever with an empty observer keeps the LiveData active so its load runs. The method
     * then waits until the status leaves LOADING, asserts SUCCESS and maps the results to logins.
     */
    private static List<String> logins(LiveData<Resource<List<SearchResult>>> live) {
        live.observeForever(value -> { });
        Screens.until(() -> live.getValue().status != Resource.Status.LOADING);
        assertEquals(Resource.Status.SUCCESS, live.getValue().status);
        return live.getValue().data.stream().map(SearchResult::getLogin).collect(Collectors.toList());
    }

    /**
     * The pattern admits only the four test names followed by ", " and digits, so other texts and
     * gala's own name are skipped; the split keeps the part before the comma.
     */
    private static List<String> names(View content) {
        return Screens.texts(content).stream().filter(text -> text.matches("(Иван|Пётр|Олег|Яна), \\d+"))
                .map(text -> text.split(",")[0]).collect(Collectors.toList());
    }

    @Test
    public void theSettingsFindTheUsersPageAfterPage() {
        // men of 76 to 79
        server.setSearchSetting("gala", "age_from", "76");
        // Ages 76 to 79 take in 77 and 78 but not 70, so the page holds exactly two users.
        server.setSearchSetting("gala", "age_to", "79");
        server.setSearchSetting("gala", "target", "b");

        AppPreferences.getInstance().setHomeScreenPage(1);
        NavigationActivity activity = Screens.start(NavigationActivity.class,
                NavigationActivity.createIntent(RuntimeEnvironment.getApplication(), NavigationActivity.TAB_HOME));
        View content = activity.findViewById(R.id.nav_content);
        // the search kept for the process may be another test's user's: it starts over, as after
        // the settings screen's save
        SearchFragment.resetSearch();
        // The list fills after the reset, so the wait ends when both matching names are shown.
        Screens.until(() -> names(content).size() == 2);
        assertEquals(List.of("Иван", "Пётр"), names(content));

        // the next page starts after the last user shown
        assertEquals(List.of("petr"), logins(SearchRepository.getInstance().search(2, "ivan")));
    }
}
