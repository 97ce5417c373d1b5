/*
 * Extends Listing with two more LiveData values, an extra data stream of type E and the chat menu
 * entries. Both are passed through the constructor and returned unchanged by the getters.
 */
package ru.quavinia.android.repository.paging;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import java.util.List;

import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.vo.MenuChatData;

public class ListingExtra<T, E> extends Listing<T> {

    /**
     * Its element type is chosen by the caller. Neither this field nor menuChatData is checked for
     * null.
     */
    private final LiveData<E> extraData;
    private final LiveData<List<MenuChatData>> menuChatData;

    public ListingExtra(LiveData<PagedList<T>> pagedList,
                        LiveData<NetworkState> networkState,
                        Callback refreshCallback,
                        Callback retryCallback,
                        LiveData<NetworkState> refreshState,
                        LiveData<E> extraData,
                        LiveData<List<MenuChatData>> menuChatData) {
        super(pagedList, networkState, refreshCallback, retryCallback, refreshState);
        this.extraData = extraData;
        this.menuChatData = menuChatData;
    }

    public LiveData<E> getExtraData() {
        return extraData;
    }

    public LiveData<List<MenuChatData>> getMenuChatData() {
        return menuChatData;
    }
}
