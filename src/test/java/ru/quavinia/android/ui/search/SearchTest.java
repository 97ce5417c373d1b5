package ru.quavinia.android.ui.search;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import ru.quavinia.android.Screens;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.repository.SearchRepository;
import ru.quavinia.android.vo.Resource;
import server.MyLoveServer;

/**
 * The search list as SearchFragment pages it, through SearchRepository (the screen waits for the
 * pay area's PayGalleryActivity and UpPositionActivity): the users the search settings find, page
 * after page.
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
        server.setPerson("ivan", "b", LocalDate.now().minusYears(52));
        server.setPerson("petr", "b", LocalDate.now().minusYears(53));
        server.setPerson("oleg", "b", LocalDate.now().minusYears(70));
        server.setPerson("yana", "g", LocalDate.now().minusYears(52));
        Screens.login("gala", "secret");
    }

    private static List<String> logins(LiveData<Resource<List<SearchResult>>> live) {
        live.observeForever(value -> { });
        Screens.until(() -> live.getValue().status != Resource.Status.LOADING);
        assertEquals(Resource.Status.SUCCESS, live.getValue().status);
        return live.getValue().data.stream().map(SearchResult::getLogin).collect(Collectors.toList());
    }

    @Test
    public void theSettingsFindTheUsersPageAfterPage() {
        // men of 50 to 55
        server.setSearchSetting("gala", "age_from", "50");
        server.setSearchSetting("gala", "age_to", "55");
        server.setSearchSetting("gala", "target", "b");

        List<String> first = logins(SearchRepository.getInstance().search(1, null));
        assertEquals(List.of("ivan", "petr"), first);

        // the next page starts after the last user shown
        assertEquals(List.of("petr"), logins(SearchRepository.getInstance().search(2, "ivan")));
    }
}
