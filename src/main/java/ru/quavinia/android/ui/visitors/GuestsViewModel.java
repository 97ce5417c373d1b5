/*
 * Keeps one Listing, fetched from the repository when the model is built, so every getter hands
 * the screen the same paged list and state streams for as long as the model lives. refresh and
 * retry only fire that listing's callbacks, and the favourite flag goes to the repository by the
 * guest's login.
 */
package ru.quavinia.android.ui.visitors;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import ru.quavinia.android.repository.GuestsRepository;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.Guest;

/**
 * The guests page: the paged guests (stored ones first, the next pages fetched at the end of the
 * list), their loading state, and the favourite flag of a guest.
 */
public class GuestsViewModel extends ViewModel {

    private final GuestsRepository repository;
    /**
     * Built once in the constructor, so each observer of the getters watches the same data and
     * nothing is loaded again when they subscribe.
     */
    private final Listing<Guest> listing;

    GuestsViewModel(GuestsRepository repository, AppPreferences preferences) {
        this.repository = repository;
        this.listing = repository.getGuests();
    }

    public LiveData<PagedList<Guest>> getGuests() {
        return listing.getPagedList();
    }

    public LiveData<NetworkState> getNetworkState() {
        return listing.getNetworkState();
    }

    public LiveData<NetworkState> getRefreshState() {
        return listing.getRefreshState();
    }

    /** Fetches the guests again from the newest. */
    public void refresh() {
        listing.getRefreshCallback().call();
    }

    public void retry() {
        listing.getRetryCallback().call();
    }

    public void setFavorite(Guest guest, boolean favorite) {
        // Only the login and the flag are passed on; the Guest object itself is left unchanged
        // here.
        repository.setGuestFavorite(guest.getLogin(), favorite);
    }
}
