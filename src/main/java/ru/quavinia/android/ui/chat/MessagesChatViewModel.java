/*
 * Turns setter calls from the chat screen into repository requests and exposes the results as
 * LiveData. Each public setter pushes a value into a MutableLiveData trigger. A
 * Transformations.map or switchMap chain built in the constructor then runs the matching
 * repository call and republishes its LiveData. loadHistory2 drives the message list: each call
 * builds a new listing, and the paged messages, extra data and menu items switch to that listing's
 * streams. Some methods call the repository directly instead of going through a trigger.
 */
package ru.quavinia.android.ui.chat;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import java.util.List;

import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.repository.paging.ListingExtra;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.MenuChatData;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.MessagesExtraData;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.StickerSet;

public class MessagesChatViewModel extends ViewModel {

    private final static String logTag = MessagesChatViewModel.class.toString();
    /**
     * setValue on these triggers must run on the main thread. Every set, even of an equal value,
     * re-runs its chain once the result is observed; while nothing observes it, only the last
     * value set is acted on.
     */
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    private final MutableLiveData<Pair<String, Boolean>> loadHistoryTrigger = new MutableLiveData<>();
    private final MutableLiveData<Object> stickerSetsTrigger = new MutableLiveData<>();
    private final MutableLiveData<Pair<Message, String>> deleteTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> userIdTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> unreadCountTrigger = new MutableLiveData<>();

    private final MutableLiveData<String> contactIdTrigger = new MutableLiveData<>();
    private final LiveData<ListingExtra<Message, MessagesExtraData>> listing;
    private final LiveData<PagedList<Message>> messages;
    private final LiveData<Resource<MessageDelete>> deleteResult;
    private final LiveData<Resource<Object>> sendResult;
    private final LiveData<Resource<List<StickerSet>>> stickerSets;
    private final LiveData<List<MenuChatData>> menuItems;
    private final LiveData<Integer> pendingCount;
    private final LiveData<Integer> unreadCount;
    private final LiveData<String> contactName;
    private final LiveData<MessagesExtraData> extraData;
    private MessagesRepository messagesRepository;

    /**
     * Package-private, so instances come from MessagesChatViewModelFactory in this package.
     */
    MessagesChatViewModel(MessagesRepository repository, UtilRepository utilRepository) {
        // This uses map, not switchMap, so listing holds the listing object itself.
        // repository.getMessages runs once per loadHistory2 call while observed, with contactId
        // first and isAdmin second.
        listing = Transformations.map(loadHistoryTrigger, input -> {
            return repository.getMessages(input.first, input.second);
        });

        // switchMap drops the previous listing's paged list as soon as a new listing arrives, so
        // an older history load stops reaching observers.
        messages = Transformations.switchMap(listing, Listing::getPagedList);
        Transformations.switchMap(listing, Listing::getRefreshState);
        Transformations.switchMap(listing, Listing::getNetworkState);
        extraData = Transformations.switchMap(listing, ListingExtra::getExtraData);

        stickerSets = Transformations.switchMap(stickerSetsTrigger, input -> {
            return utilRepository.loadStickers();
        });

        // The Pair carries both the message and the user id. removeMessage gets the message's
        // extra info and muid, plus the user id.
        deleteResult = Transformations.switchMap(deleteTrigger, input -> {
            return repository.removeMessage(
                    input.first.getExtraInfo(),
                    input.first.getMuid(),
                    input.second
            );
        });

        sendResult = Transformations.switchMap(userIdTrigger, repository::fetchMessage);

        menuItems = Transformations.switchMap(listing, ListingExtra::getMenuChatData);

        // pendingCount is driven by setSearchQuery, while unreadCount is driven by setFilterText,
        // which writes unreadCountTrigger.
        pendingCount = Transformations.switchMap(searchQuery, repository::getUnreadCount);

        unreadCount = Transformations.switchMap(unreadCountTrigger, input -> {
            return repository.getContactUnreadCount(input);
        });

        LiveData<Contact> contact = Transformations.switchMap(contactIdTrigger, id-> {
            return repository.getContact(id);
        });

        // A null contact from the repository gives a null name; otherwise the name is the
        // contact's getFeedback() value.
        contactName = Transformations.map(contact, input -> {
            if (input != null) {
                return input.getFeedback();
            }
            return null;
        });

        messagesRepository = repository;
    }

    public void setFilterText(String filterText) {
        unreadCountTrigger.setValue(filterText);
    }

    public void updateMessage(Message newMessage, String substitutionId) {
        messagesRepository.saveNewMessage(newMessage, substitutionId);
    }

    public void setSendUserId(String userId) {
        this.userIdTrigger.setValue(userId);
    }

    public void requestDelete(Message message, String userId) {
        this.deleteTrigger.setValue(Pair.create(message, userId));
    }

    public void markAsRead(String contactId) {
        messagesRepository.clearContactMessages(contactId);
    }

    /**
     * Goes straight to the repository's deleteParentMessage2 with the message and contact id; no
     * result comes back through this view model.
     */
    public void sendMessage(Message message, String contactId) {
        messagesRepository.deleteParentMessage2(message, contactId);
    }

    /**
     * The sticker string is passed as both the second and the third argument of
     * updateContactLastMessage.
     */
    public void sendSticker(long id, String sticker) {
        messagesRepository.updateContactLastMessage(id, sticker, sticker);
    }

    public LiveData<PagedList<Message>> getMessages() {
        return messages;
    }

    public LiveData<List<MenuChatData>> getMenuItems() {
        return menuItems;
    }

    public LiveData<String> getContactName() {
        return contactName;
    }

    public LiveData<Integer> getUnreadCount() {
        return unreadCount;
    }

    public LiveData<MessagesExtraData> getExtraData() {
        return extraData;
    }

    public LiveData<Resource<Object>> getSendResult() {
        return sendResult;
    }

    /**
     * Unlike the other getters, this returns the repository's LiveData directly with no trigger in
     * front.
     */
    public LiveData<Message> getLastMessage() {
        return this.messagesRepository.getMessageLiveData();
    }

    public LiveData<Resource<MessageDelete>> getDeleteResult() {
        return deleteResult;
    }

    public LiveData<Resource<List<StickerSet>>> getStickerSets() {
        return stickerSets;
    }

    public LiveData<Integer> getPendingCount() {
        return pendingCount;
    }

    public void setContactId(String contactId) {
        this.contactIdTrigger.setValue(contactId);
    }

    public void loadHistory2(String contactId, boolean isAdmin) {
        Log.d(logTag, "---------------> loadHistory()");
        loadHistoryTrigger.setValue(Pair.create(contactId, isAdmin));
    }

    public void setSearchQuery(String query) {
        searchQuery.setValue(query);
    }

    /**
     * The null value only fires the chain; the switchMap ignores it and calls loadStickers again
     * on each call.
     */
    public void refreshStickerSets() {
        stickerSetsTrigger.setValue(null);
    }
}
