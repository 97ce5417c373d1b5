/*
 * Turns requests from the contacts screen into MessagesRepository calls and exposes their results
 * as LiveData. Each request method sets a MutableLiveData, and a switchMap on it calls the
 * repository and follows the LiveData it returns. A new search query builds a new Listing, from
 * which the paged contacts and two network states are switched. The folder list reloads on demand
 * and again after each successful contact move. Several setters write straight to the repository.
 * setValue needs the main thread, and the switchMaps run only while their output is observed.
 */
package ru.quavinia.android.ui.chat;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.PagedList;

import java.util.List;

import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.Resource;

class ContactsViewModel extends ViewModel {
    private static final String LOG_TAG = ContactsViewModel.class.toString();

    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    /**
     * Set to null on purpose: every setValue is delivered, so each call reloads the folders even
     * with an unchanged value.
     */
    private final MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();
    private final MutableLiveData<Folder> folderSelection = new MutableLiveData<>();
    private final MutableLiveData<MoveContact> moveContactRequest = new MutableLiveData<>();
    private final MutableLiveData<Pair<String, Boolean>> removeFolderRequest = new MutableLiveData<>();
    private final MutableLiveData<Object> resetTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> folderQuery = new MutableLiveData<>();
    private final LiveData<NetworkState> refreshStateLive;
    private final LiveData<Resource<Folder>> folderResource;
    private final LiveData<Resource<Contact>> contactResource;
    private final LiveData<Resource<Object>> removeFolderResult;
    private final LiveData<Resource<Object>> currentFolderResource;
    private final LiveData<Resource<Folder>> folderByNameResource;
    private final MediatorLiveData<Resource<List<Folder>>> folderList;
    private final LiveData<Listing<ContactAndLastMessage>> listing;
    private final LiveData<PagedList<ContactAndLastMessage>> pagedContacts;
    private final LiveData<NetworkState> networkStateLive;

    MessagesRepository messagesRepository;

    ContactsViewModel(MessagesRepository messagesRepository) {
        this.messagesRepository = messagesRepository;

        // map, not switchMap: each query yields a new Listing object, and the three switchMaps
        // below drop the old Listing's sources when it is replaced.
        this.listing = Transformations.map(searchQuery, messagesRepository::getContactList2);
        this.pagedContacts = Transformations.switchMap(listing, Listing::getPagedList);
        this.networkStateLive = Transformations.switchMap(listing, Listing::getRefreshState);
        this.refreshStateLive = Transformations.switchMap(listing, Listing::getNetworkState);

        // The selected folder must be non-null, since its names are read without a check.
        this.folderResource = Transformations.switchMap(folderSelection, folder -> messagesRepository.fetchFolder(folder.getSystemName(), folder.getFolderName()));

        this.contactResource = Transformations.switchMap(moveContactRequest, move -> messagesRepository.moveContact(
                move.contact,
                move.fromFolderSysName,
                move.toFolderSysName,
                move.folder
        ));

        // first is the folder system name, and second is the flag passed on to deleteFolder.
        this.removeFolderResult = Transformations.switchMap(removeFolderRequest, pair -> messagesRepository.deleteFolder(pair.first, pair.second));
        this.currentFolderResource = Transformations.switchMap(resetTrigger, ignored -> messagesRepository.emptyTrash());

        folderByNameResource = Transformations.switchMap(folderQuery, messagesRepository::refreshFolder);

        folderList = new MediatorLiveData<>();
        LiveData<Resource<List<Folder>>> folderListSource = Transformations.switchMap(refreshTrigger, ignored -> messagesRepository.loadFolders());

        // The loaded list becomes the mediator's own value. The second source only triggers a
        // reload, and it also keeps contactResource active, so a move runs while the folder list
        // is observed even if getContactResource is not.
        folderList.addSource(folderListSource, folderList::setValue);
        // reload the folders once a contact has been moved
        folderList.addSource(contactResource, resource -> {
            if (resource.status == Resource.Status.SUCCESS) {
                triggerFolderRefresh();
            }
        });
    }

    public void searchContacts(String searchQuery) {
        // Clears the repository's contact cache first and then sets the query, which builds a new
        // Listing; setSearchQuery alone skips the clearing.
        messagesRepository.clearContactCache();
        setSearchQuery(searchQuery);
    }

    void setSearchQuery(String searchQuery) {
        this.searchQuery.setValue(searchQuery);
    }

    void triggerFolderRefresh() {
        refreshTrigger.setValue(null);
    }

    public void moveContact(Contact contact, String from, String to, Folder folder) {
        Log.d(LOG_TAG, "--------> moveFolder() contact.name = " + contact.getName() + " | from = " + from + " | to = " + to);
        moveContactRequest.setValue(MoveContact.create(contact, from, to, folder));
    }

    void refreshListing() {
        Listing<ContactAndLastMessage> listingValue = this.listing.getValue();

        // Before the first search query the listing has no value, and nothing is retried.
        if (listingValue != null) {
            listingValue.getRetryCallback().call();
        }
    }

    public void removeFolder(String sysName, boolean makeRequest) {
        Log.d(LOG_TAG, "---------------> removeFolder(): folderSysName = " + sysName);
        removeFolderRequest.setValue(Pair.create(sysName, makeRequest));
    }

    public void selectFolder(Folder folder) {
        folderSelection.setValue(folder);
    }

    public void setHideEmpty(boolean hideEmpty) {
        messagesRepository.setMakeRequest(hideEmpty);
    }

    public void setCurrentFolder(Folder currentFolder) {
        messagesRepository.setSearchFolder(currentFolder);
    }

    public void setFolderSysName(String folderSysName) {
        messagesRepository.setFilter(folderSysName);
    }

    public void setActiveFolder(String folderSysName) {
        messagesRepository.setSearchQuery(folderSysName);
    }

    public void resetMoveContact() {
        // Each call, even with the same null value, runs emptyTrash once more through
        // currentFolderResource.
        resetTrigger.setValue(null);
    }

    public void queryFolder(String folderSysName) {
        folderQuery.setValue(folderSysName);
    }

    public Folder getCurrentFolder() {
        return messagesRepository.getCurrentFolder();
    }

    public LiveData<Resource<Object>> getCurrentFolderResource() {
        return currentFolderResource;
    }

    LiveData<PagedList<ContactAndLastMessage>> getPagedContacts() {
        return pagedContacts;
    }

    public int getCountContacts(String folderSysName) {
        Log.d(LOG_TAG, "--------> getCountContacts() folderSysName = " + folderSysName);
        return messagesRepository.getContactCount(folderSysName);
    }

    public LiveData<Resource<Folder>> getFolderByNameResource() {
        return folderByNameResource;
    }

    public String getFolderSysName() {
        return messagesRepository.getFilter();
    }

    public LiveData<Resource<List<Folder>>> getFolderList() {
        return folderList;
    }

    public boolean hasMore() {
        return messagesRepository.hasContactsCallback();
    }

    public LiveData<Resource<Contact>> getContactResource() {
        return contactResource;
    }

    public LiveData<NetworkState> getRefreshState() {
        return refreshStateLive;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkStateLive;
    }

    public LiveData<Resource<Object>> getRemoveFolderResult() {
        return removeFolderResult;
    }

    public LiveData<Resource<Folder>> getFolderResource() {
        return folderResource;
    }

    public boolean canLoadMore() {
        return messagesRepository.isContactsLoading();
    }

    /**
     * Bundles the four arguments of moveContact so they travel as one LiveData value.
     */
    static class MoveContact {
        Contact contact;
        String fromFolderSysName;
        String toFolderSysName;
        Folder folder;

        static MoveContact create(Contact contact, String fromFolderSysName, String toFolderSysName, Folder folder) {
            MoveContact result = new MoveContact();
            result.contact = contact;
            result.fromFolderSysName = fromFolderSysName;
            result.toFolderSysName = toFolderSysName;
            result.folder = folder;
            return result;
        }
    }
}
