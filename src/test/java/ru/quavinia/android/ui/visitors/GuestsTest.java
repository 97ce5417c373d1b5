package ru.quavinia.android.ui.visitors;

import static org.junit.Assert.assertEquals;

import androidx.paging.PagedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import ru.quavinia.android.Injection;
import ru.quavinia.android.Screens;
import ru.quavinia.android.vo.Guest;
import server.MyLoveServer;

/**
 * The guests of the visitors tab through GuestsViewModel (GuestsFragment waits for the pay area's
 * BuyVipActivity): who opened the profile, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestsTest {

    @Test
    public void theGuestsComeNewestFirst() throws Exception {
        MyLoveServer server = Screens.server();
        Screens.user("tanya", "secret", "Таня");
        Screens.user("roma", "secret", "Рома");
        Screens.user("igor", "secret", "Игорь");
        server.visit("igor", "tanya", 30);
        server.visit("roma", "tanya", 5);
        Screens.login("tanya", "secret");

        GuestsViewModel model = Injection.provideGuestsViewModelFactory().create(GuestsViewModel.class);
        model.getGuests().observeForever(list -> { });
        model.refresh();
        Screens.until(() -> model.getGuests().getValue() != null && model.getGuests().getValue().size() == 2);

        PagedList<Guest> guests = model.getGuests().getValue();
        List<String> logins = guests.stream().map(Guest::getLogin).collect(Collectors.toList());
        assertEquals(List.of("roma", "igor"), logins);
    }
}
