package ru.quavinia.android.ui.sympathy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import ru.quavinia.android.Injection;
import ru.quavinia.android.Screens;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.ui.common.Event;
import ru.quavinia.android.vo.Paging;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Sympathy;
import ru.quavinia.android.vo.SympathySend;
import ru.quavinia.android.vo.SympathyUserAndPhotos;
import server.MyLoveServer;

/**
 * Sympathy through its view model and repository: the users offered, a like (a match when the
 * other liked first), a skip, and the received, mutual and sent lists. (SympathyFragment and
 * SympathyListsActivity wait, through SentSympathyFragment, for GalleryFragment's classes of the
 * profile and pay areas.)
 */
@RunWith(RobolectricTestRunner.class)
public class SympathyTest {

    private MyLoveServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.server();
        Screens.user("kate", "secret", "Катя");
        Screens.user("lena", "secret", "Лена");
        Screens.user("vera", "secret", "Вера");
        Screens.user("nina", "secret", "Нина");
        Screens.user("zoya", "secret", "Зоя");
        Screens.user("dina", "secret", "Дина");
    }

    private static <T> T settled(LiveData<T> live, java.util.function.Predicate<T> done) {
        live.observeForever(value -> { });
        Screens.until(() -> live.getValue() != null && done.test(live.getValue()));
        return live.getValue();
    }

    /** The next finished result of an event stream (each event is read once, as the screen reads it). */
    private static <T> Resource<T> result(LiveData<Event<Resource<T>>> live) {
        java.util.concurrent.atomic.AtomicReference<Resource<T>> got = new java.util.concurrent.atomic.AtomicReference<>();
        androidx.lifecycle.Observer<Event<Resource<T>>> observer = event -> {
            Resource<T> r = event.getContentIfNotHandled();
            if (r != null && r.status != Resource.Status.LOADING) got.set(r);
        };
        live.observeForever(observer);
        Screens.until(() -> got.get() != null);
        live.removeObserver(observer);
        return got.get();
    }

    private static List<String> logins(List<? extends Sympathy> list) {
        return list.stream().map(Sympathy::getLogin).collect(Collectors.toList());
    }

    @Test
    public void aLikeMatchesWhenTheOtherLikedFirstAndASkipIsKept() throws Exception {
        Screens.login("kate", "secret");
        // kate looks for 63-66: lena, vera and nina are the ones of that age
        for (String login : List.of("lena", "vera", "nina")) {
            server.setPerson(login, "g", java.time.LocalDate.now().minusYears(65));
        }
        server.setSympathyAges("kate", 63, 66);
        server.like("lena", "kate", false);
        SympathyViewModel model = Injection.provideSympathyViewModelFactory().create(SympathyViewModel.class);

        model.clearPages();
        Resource<Paging<SympathyUserAndPhotos>> page = settled(model.getPages(), r -> r.status == Resource.Status.SUCCESS);
        List<String> offered = page.data.items.stream().map(u -> u.getUser().getLogin()).collect(Collectors.toList());
        assertEquals(java.util.Set.of("lena", "vera", "nina"), new java.util.HashSet<>(offered));

        model.requestSend("lena");
        Resource<SympathySend> liked = result(model.getSendResult());
        assertEquals(Resource.Status.SUCCESS, liked.status);
        assertTrue(liked.data.getMatch());
        assertEquals("like", server.decision("kate", "lena"));

        model.requestSend("vera");
        assertFalse(result(model.getSendResult()).data.getMatch());
        assertEquals("like", server.decision("kate", "vera"));

        model.requestSympathy("nina");
        assertEquals(Resource.Status.SUCCESS, result(model.getSympathyResult()).status);
        assertEquals("skip", server.decision("kate", "nina"));
    }

    @Test
    public void theReceivedMutualAndSentLists() throws Exception {
        Screens.login("dina", "secret");
        server.like("zoya", "dina", false);   // received
        server.like("lena", "dina", true);    // mutual, once dina likes her too
        server.like("dina", "lena", false);
        server.like("dina", "vera", false);   // sent
        SympathyRepository repository = Injection.provideSympathyRepository();

        PagedList<? extends Sympathy> received = settled(repository.getReceivedSympathies().getPagedList(), l -> !l.isEmpty());
        PagedList<? extends Sympathy> mutual = settled(repository.getMutualSympathies().getPagedList(), l -> !l.isEmpty());
        PagedList<? extends Sympathy> sent = settled(repository.getSentSympathies().getPagedList(), l -> !l.isEmpty());

        assertEquals(List.of("zoya"), logins(received));
        assertEquals(List.of("lena"), logins(mutual));
        assertTrue(mutual.get(0).getSuperSympathy());
        assertEquals(List.of("vera"), logins(sent));
    }
}
