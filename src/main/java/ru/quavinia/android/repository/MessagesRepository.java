/*
 * Coordinates chat data between the remote service and the local Room database. Paged message and
 * contact lists are built from DAO data sources, with boundary callbacks that load more from the
 * network. Server commands such as move, delete, rename and empty trash are wrapped in
 * NetworkBoundResource subclasses whose saveCallResult writes the outcome locally, while pushed
 * messages and local edits go straight to the database on the disk executor, multi-table updates
 * inside transactions. Mutable state is shared across calls: filter, search query and makeRequest
 * feed each new contacts callback, currentFolder and searchFolder are set from outside, and
 * messageLiveData publishes replies changed by deleteParentMessage2.
 */
package ru.quavinia.android.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.ContactInfo;
import ru.quavinia.android.api.vo.FoldersMessagesCount;
import ru.quavinia.android.comet.vo.CometMessage;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.paging.ContactsBoundaryCallback;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.repository.paging.ListingExtra;
import ru.quavinia.android.repository.paging.MessagesBoundaryCallback;
import ru.quavinia.android.ui.chat.ChatContactsActivityFragment;
import ru.quavinia.android.utils.AbsentLiveData;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.MessagesExtraData;
import ru.quavinia.android.vo.Resource;

public class MessagesRepository {
    /**
     * Shared instance from getInstance; later calls return it and ignore their arguments, though
     * the public constructor can still create independent repositories.
     */
    private static MessagesRepository instance;
    private MyLoveService service;
    MyLoveDatabase database;
    AppExecutors executors;
    /**
     * Callback from the most recent getContactList2 call; setFilter, setMakeRequest and
     * isContactsLoading act on it, and it stays null until that method has run.
     */
    ContactsBoundaryCallback contactsCallback;
    /**
     * Emits each reply whose quoted parent was changed by deleteParentMessage2.
     */
    MutableLiveData<Message> messageLiveData = new MutableLiveData<>();
    /**
     * Filter, search query and makeRequest are copied into each new ContactsBoundaryCallback;
     * setSearchQuery only takes effect at the next getContactList2 call, since nothing pushes it
     * into an existing callback.
     */
    private String filter = "all";
    private String searchQuery = "";

    /**
     * Also gates folder refreshes: loadFolders fetches from the network only while this is true.
     */
    private boolean makeRequest = true;
    private static final String TAG = MessagesRepository.class.toString();
    /**
     * Set by setCurrentFolder and by fetchFolder's save step; read back only through
     * getCurrentFolder.
     */
    private Folder currentFolder;
    /**
     * When its system name is "search", handleCometMessage moves the contact of an incoming
     * message here instead of to the message's own folder.
     */
    private Folder searchFolder;

    public MessagesRepository(final MyLoveService service, final MyLoveDatabase database, final AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    public static MessagesRepository getInstance(MyLoveService service, final MyLoveDatabase database, final AppExecutors executors) {
        if (instance == null) {
            instance = new MessagesRepository(service, database, executors);
        }
        return instance;
    }

    /**
     * Builds a paged message list for one login: Room supplies pages of 20 from the local table,
     * and the boundary callback loads from the network when the list runs past the cached rows.
     */
    public ListingExtra<Message, MessagesExtraData> getMessages(String login, Boolean invalidate) {

        DataSource.Factory<Integer, Message> factory = database.messageDao().getMessages(login);

        MessagesBoundaryCallback callback = new MessagesBoundaryCallback(login, service, database, executors);

        // This up-front refresh's returned state LiveData is not kept, so its progress is visible
        // only through what the callback exposes in the listing.
        if (invalidate) {
            callback.refresh(login);
        }

        MutableLiveData trigger = new MutableLiveData();
        // Each post to trigger calls refresh again, and switchMap makes refreshLiveData follow the
        // state of that newest call, dropping the previous one.
        LiveData refreshLiveData = Transformations.switchMap(trigger, (t) -> {
                    LiveData state = callback.refresh(login);
                    return state;
                }
        );

        LivePagedListBuilder livePagedListBuilder = new LivePagedListBuilder(factory, 20);

        livePagedListBuilder.setBoundaryCallback(callback);
        LiveData<PagedList<Message>> data = livePagedListBuilder
                .build();

        return new ListingExtra<>(data,
                callback.getNetworkState(),
                () -> {
                    // The retry runs on the network executor after a 2 second sleep that holds
                    // that executor thread meanwhile; if the sleep is interrupted, no retry
                    // happens.
                    executors.getNetworkIO().execute(() -> {
                        try {
                            Thread.sleep(2000);
                            callback.getRequestHelper().retryAllFailed();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    });
                },
                () -> trigger.postValue(null),
                refreshLiveData,
                callback.getExtraData(),
                callback.getMenuChats()
        );
    }


    /**
     * Sets the contact's unread count and updates the folder row in one transaction, so both
     * writes commit together or not at all.
     */
    public void updateUnreadCount(String login, String folderId, int count) {
        executors.getDiskIO().execute(() -> {
            database.runInTransaction(() -> {
                database.contactsDao().updateUnreadCount(login, count);
                database.foldersDao().updateFolder(folderId, -1, -1);
            });
        });
    }


    /**
     * Removes the contact's folder links and passes the negated count to the folder update; e.g.
     * count 3 gives updateFolder(folderId, -3, 0). count must not be null, because it is unboxed
     * to negate it.
     */
    public void decreaseUnreadCount(String login, String folderId, Integer count) {
        executors.getDiskIO().execute(() -> {
            database.runInTransaction(() -> {
                database.contactsDao().deleteFolderContacts(login);
                database.foldersDao().updateFolder(folderId, -count, 0);
            });
        });
    }


    /**
     * Asks the server to move one contact to newSysName, then fixes the local caches; shouldFetch
     * returns true whatever is cached, and the result follows the contact's row.
     */
    public LiveData<Resource<Contact>> moveContact(Contact contact, String sysName, String newSysName, Folder folder) {
        Log.d(TAG, "---------> moveFolder()#1 contact.name = " + contact.getName() + " | fromFolder = " + sysName + " | toFolder = " + newSysName);
        return new NetworkBoundResource<Contact, Object>(executors) {
            @Override
            protected LiveData<Contact> loadFromDb() {
                return database.contactsDao().getContactLiveData(contact.getLogin());
            }

            @Override
            protected void saveCallResult(Object ignored) {
                Log.d(TAG, "---------> moveFolder()#2 contact.name = " + contact.getName() + " | fromFolder = " + sysName + " | toFolder = " + newSysName + " | currentFolder = " + folder.getSystemName());
                database.runInTransaction(() -> {
                    // With f as the viewed folder's system name, the first clause is already
                    // covered by the third, so the delete branch runs when f is neither inbox nor
                    // search, or when f is inbox or search and the target is trash or black; e.g.
                    // f "work" to anything deletes, and f "inbox" to "favorites" takes the else
                    // branch.
                    if ((!"inbox".equals(folder.getSystemName()) && !"search".equals(folder.getSystemName()) && "favorites".equals(newSysName)) ||
                            (((folder.getSystemName().equals("inbox")) || folder.getSystemName().equals("search")) && ("trash".equals(newSysName) || "black".equals(newSysName))) ||
                            (!folder.getSystemName().equals("inbox") && !folder.getSystemName().equals("search"))) {
                        Log.d(TAG, "-------> deleteContact");
                        // Drops the contact's folder link and clears the target folder's cached
                        // contacts and page records.
                        database.contactsDao().deleteByFolder(contact.getLogin());
                        database.contactsDao().deleteById(newSysName);
                        database.pageDao().deleteByNameAndExtra(Contact.class.getName(), newSysName);
                        // E.g. moving from "trash" to "favorites" also clears the inbox's cached
                        // contacts and pages; a move straight to "inbox" skips this.
                        if (!"inbox".equals(newSysName) && ("black".equals(sysName) || "trash".equals(sysName))) {
                            database.contactsDao().deleteById("inbox");
                            database.pageDao().deleteByNameAndExtra(Contact.class.getName(), "inbox");
                        }
                    } else {
                        // Moving from favorites back to inbox while inbox is viewed clears the
                        // favorites cache, since the contact no longer belongs to that list.
                        if (folder.getSystemName().equals("inbox") && "favorites".equals(sysName) && "inbox".equals(newSysName)) {
                            database.contactsDao().deleteById("favorites");
                            database.pageDao().deleteByNameAndExtra(Contact.class.getName(), "favorites");
                        }
                        // In this branch the contact row stays cached, and only its stored folder
                        // value is changed to newSysName.
                        database.contactsDao().updateContactName(contact.getLogin(), newSysName);
                    }
                });
            }

            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.moveContacts(newSysName, Collections.singletonList(contact.getLogin()));
            }

            @Override
            protected boolean shouldFetch(Contact data) {
                return true;
            }
        }.getResult();
    }

    /**
     * Deletes every page record keyed by the Contact class name, across all folders; moveContact
     * deletes the same kind of record for one folder by adding the folder name as extra.
     */
    public void clearContactCache() {
        executors.getDiskIO().execute(() -> {
            database.pageDao().deleteByName(Contact.class.getName());
        });
    }

    /**
     * Applies a pushed message on the disk executor: a cached contact is moved, its unread count
     * is raised by one and its folder counters are updated; an unknown contact is first fetched
     * from the server.
     */
    public void handleCometMessage(final CometMessage cometMessage) {
        executors.getDiskIO().execute(() -> {
            database.runInTransaction(() -> {
                final Contact cacheContact = database.contactsDao().getContact(cometMessage.getLogin());
                boolean isContactContains = cacheContact != null;
                if (isContactContains) {
                    database.runInTransaction(() -> {
                        // While a search folder is set, the contact is moved there rather than to
                        // the folder named in the message.
                        if (searchFolder != null && searchFolder.getSystemName().equals("search")) {
                            database.contactsDao().moveToFolder(cometMessage.getLogin(), searchFolder.getSystemName());
                        } else {
                            database.contactsDao().moveToFolder(cometMessage.getLogin(), cometMessage.getSysName());
                        }
                        cacheContact.setOnline(cacheContact.getOnline());
                        // E.g. an unread count of 2 becomes 3, and the row is written back through
                        // insertContact together with the message's folder name.
                        cacheContact.setCountUnread(cacheContact.getCountUnread() + 1);
                        cacheContact.setSysName(cometMessage.getSysName());
                        database.contactsDao().insertContact(cacheContact);
                        database.foldersDao().updateFolder(cometMessage.getSysName(), 1, 1);
                    });
                } else {
                    // The try covers only handing the task to the network executor; exceptions
                    // thrown later inside that task or its callbacks are not caught here.
                    try {
                        // unknown contact: load it from the server before storing it
                        executors.getNetworkIO().execute(() -> {
                            // enqueue sends the request asynchronously and reports the outcome
                            // through this callback.
                            service.getContactInfo(cometMessage.getLogin()).enqueue(new Callback<CommandResponse<ContactInfo>>() {
                                @Override
                                public void onResponse(Call<CommandResponse<ContactInfo>> call, Response<CommandResponse<ContactInfo>> response) {
                                    if (response.isSuccessful()) {
                                        CommandResponse<ContactInfo> body = response.body();
                                        // A missing body or data leaves the database unchanged,
                                        // and nothing here retries the lookup.
                                        if (body == null) {
                                            return;
                                        }
                                        ContactInfo data = body.getData();
                                        if (data == null) {
                                            return;
                                        }
                                        Contact contact = data.getContact();
                                        // Retrofit on Android delivers callbacks on the main
                                        // thread, so the writes move back to the disk executor;
                                        // the folder link, the contact and the folder counters are
                                        // stored in one transaction.
                                        executors.getDiskIO().execute(() -> database.runInTransaction(() -> {
                                            database.contactsDao().insertFolderContact(new FoldersContacts(cometMessage.getSysName(), cometMessage.getLogin()));
                                            database.contactsDao().insertContact(contact);
                                            database.foldersDao().updateFolder(cometMessage.getSysName(), 1, 1);
                                        }));
                                    }
                                }

                                @Override
                                public void onFailure(Call<CommandResponse<ContactInfo>> call, Throwable t) {

                                }
                            });
                        });
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

        });
    }

    /**
     * Empties trash on the server; nothing is read from the database, and on success the contacts
     * stored under "trash" are deleted.
     */
    public LiveData<Resource<Object>> emptyTrash() {
        return new NetworkBoundResource<Object, Object>(executors) {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.clearTrash();
            }

            @Override
            protected boolean shouldFetch(Object data) {
                return true;
            }

            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.create();
            }

            @Override
            protected void saveCallResult(Object ignored) {
                database.contactsDao().deleteById("trash");
            }
        }.getResult();
    }


    /**
     * Stores a message and the contact's last-message preview in one transaction; when no last
     * message exists yet for the contact, the static needReload flag on
     * ChatContactsActivityFragment is set.
     */
    public void saveNewMessage(final Message message, final String snippet) {
        executors.getDiskIO().execute(() -> {
            database.runInTransaction(() -> {
                Log.d(TAG, "----------> newMessage(): message.getReceiver() = " + message.getReceiver() + " | message.getText() = " + message.getText());
                Log.d(TAG, "----------> message.getContact() = " + message.getExtraInfo() + " | message.getMuid() = " + message.getMuid() + " | preview = " + snippet + " | message.getBits() = " + message.getBits() + " | message.getIsRead() = " + message.isRead() + " | message.getTmsSend() = " + message.getSentDate() + " | message.isMy() = " + message.isOwn());
                if (database.contactsDao().getLastMessage(message.getExtraInfo()) != null) {
                    Log.d(TAG, "-------------> contact exists");
                } else {
                    Log.e(TAG, "-----------> contact not exist");
                    ChatContactsActivityFragment.needReload = true;
                }
                database.messageDao().insert(message);
                // The preview row takes its muid, bits, read state, sent date and ownership from
                // the message, and its text from snippet.
                database.contactsDao().insertLastMessage(new LastMessage(message.getExtraInfo(), message.getMuid(), snippet, message.getBits(), message.isRead(), message.getSentDate(), message.isOwn()));
            });
        });
    }

    /**
     * Calls the service's addFolder with the system name and stores the folder it returns; no
     * local row is loaded first.
     */
    public LiveData<Resource<Folder>> refreshFolder(String sysName) {
        return new NetworkBoundResource<Folder, Folder>(executors) {
            @Override
            protected LiveData<CommandResponse<Folder>> createCall() {
                return service.addFolder(sysName);
            }

            @Override
            protected boolean shouldFetch(Folder folder) {
                return true;
            }

            @Override
            protected LiveData<Folder> loadFromDb() {
                return AbsentLiveData.create();
            }

            @Override
            protected void saveCallResult(Folder ignored) {
                database.foldersDao().insertAll(Collections.singletonList(ignored));
            }
        }.getResult();
    }

    /**
     * Passes time to updateSent and true to setStatus for the same sysName, both in one
     * transaction.
     */
    public void updateLastMessageTime(String sysName, Date time) {
        executors.getDiskIO().execute(() -> {
            database.runInTransaction(() -> {
                database.messageDao().updateSent(sysName, time);
                database.contactsDao().setStatus(sysName, true);
            });
        });
    }

    /**
     * Deletes the login's messages and its contact row together.
     */
    public void clearContactMessages(final String login) {
        executors.getDiskIO().execute(() -> {
            database.runInTransaction(() -> {
                database.messageDao().deleteByLogin(login);
                database.contactsDao().deleteContact(login);
            });
        });

    }

    /**
     * Scans the stored messages for replies whose parent has msg's muid. A read reply keeps its
     * parent but marks it deleted, with txt as replacement and no receiver; an unread reply loses
     * its parent entirely. Each changed reply is re-inserted and published through
     * messageLiveData.
     */
    public void deleteParentMessage2(final Message msg, final String txt) {
        Log.d(TAG, "---------> deleteParentMessage() msg.text = " + msg.getText());
        executors.getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                // getAll loads the whole message table, so the cost grows with every stored
                // message, not just those in this conversation.
                List<Message> all = MessagesRepository.this.database.messageDao().getAll();
                for (Message message : all) {
                    if (message.getParent() != null) {
                        Log.d(MessagesRepository.TAG, "-----------> getParentMessage().getMuid() = " + message.getParent().getMuid() + " | message.getMuid() = " + msg.getMuid());
                        if (message.getParent().getMuid().equals(msg.getMuid())) {
                            Log.d(MessagesRepository.TAG, "---------> delete parent msg = " + message.getParent().getText());
                            if (message.isRead()) {
                                message.getParent().setDeleted(true);
                                message.getParent().setReplacement(txt);
                                message.getParent().setReceiver(null);
                            } else {
                                message.setParent(null);
                            }
                            MessagesRepository.this.database.messageDao().insert(message);
                            AppExecutors.getInstance().getMainThread().execute(() -> messageLiveData.postValue(message));
                        }
                    }
                }
            }
        });
    }

    /**
     * Deletes a folder on the server, passing ban through, and removes its local row on success.
     */
    public LiveData<Resource<Object>> deleteFolder(final String folderName, final Boolean ban) {
        return new NetworkBoundResource<Object, Object>(executors) {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.deleteFolder(folderName, ban);
            }

            @Override
            protected boolean shouldFetch(Object o) {
                return true;
            }

            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.create();
            }

            @Override
            protected void saveCallResult(Object ignored) {
                database.foldersDao().deleteById(folderName);
            }
        }.getResult();
    }

    /**
     * Puts code into the message's text and passes muid and login to updateContactFolder, both in
     * one transaction.
     */
    public void updateContactLastMessage(long muid, String code, String login) {
        executors.getDiskIO().execute(() -> {
            database.runInTransaction(() -> {
                database.messageDao().updateText(muid, code);
                database.contactsDao().updateContactFolder(muid, login);
            });
        });
    }


    /**
     * Deletes one message on the server. The response carries the contact's new last message,
     * which replaces the preview, and whether the deleted message was read, which decides between
     * tagging and removing it locally.
     */
    public LiveData<Resource<MessageDelete>> removeMessage(final String sysName, final Long muid, final String currentFolder) {
        Log.d(TAG, "---------> removeMessage: muid = " + muid);
        return new NetworkBoundResource<MessageDelete, MessageDelete>(executors) {
            private MutableLiveData<MessageDelete> deleteLiveData = new MutableLiveData<>();

            @Override
            protected LiveData<CommandResponse<MessageDelete>> createCall() {
                return service.deleteMessage(muid);
            }

            @Override
            protected boolean shouldFetch(MessageDelete data) {
                return true;
            }

            @Override
            protected LiveData<MessageDelete> loadFromDb() {
                // The null check matters because an anonymous class's field initializers run after
                // the superclass constructor; if that constructor calls loadFromDb, deleteLiveData
                // is still null and an absent LiveData is used.
                return deleteLiveData == null ? AbsentLiveData.create() : deleteLiveData;
            }

            @Override
            protected void saveCallResult(MessageDelete ignored) {
                // Posting the response makes it the value seen through the LiveData that
                // loadFromDb returned.
                deleteLiveData.postValue(ignored);
                LastMessage lastMessage;
                // The ownership flag is true whenever the response holds any last-message read
                // value, true or false, and false only when that value is null.
                lastMessage = new LastMessage(sysName,
                        ignored.getLastMessageMuid(),
                        ignored.getLastMessage(),
                        ignored.getLastMessageBits(),
                        ignored.getLastMessageReaded(),
                        ignored.getLastMessageTms(),
                        ignored.getLastMessageReaded() != null);
                updateDeletionState(muid, ignored.getReaded(), currentFolder, lastMessage);
            }
        }.getResult();
    }

    /**
     * The caller must pass a non-null readed and run this on a database thread. A read message is
     * kept, tagged deleted and system, with currentFolder as its text; an unread one is removed.
     * In both cases the preview is replaced.
     */
    private void updateDeletionState(Long muid, Boolean readed, String currentFolder, LastMessage lastMessage) {
        if (readed) {
            database.messageDao().updateTags(muid, Arrays.asList("deleted", "system"));
            database.messageDao().updateText(muid, currentFolder);
        } else {
            database.messageDao().deleteById(muid);
        }
        database.contactsDao().insertLastMessage(lastMessage);
    }

    public Folder getCurrentFolder() {
        return this.currentFolder;
    }

    /**
     * Same local update as removeMessage's save step, for callers that already have the deletion
     * outcome; it runs on the disk executor inside a transaction.
     */
    public void updateDeletionStateAsync(final Long muid, final Boolean readed, final String currentFolder, final LastMessage stored) {
        executors.getDiskIO().execute(() -> database.runInTransaction(() -> {
            updateDeletionState(muid, readed, currentFolder, stored);
        }));
    }

    public LiveData<Contact> getContact(final String sysName) {
        return database.contactsDao().getContactLiveData(sysName);
    }

    /**
     * Renames a folder (the messages tab's edit dialog; a picked folder keys the contact list
     * instead); the response also becomes the current folder before its name is saved locally.
     */
    public LiveData<Resource<Folder>> fetchFolder(final String sysName, final String user) {
        return new NetworkBoundResource<Folder, Folder>(executors) {
            @Override
            protected LiveData<CommandResponse<Folder>> createCall() {
                return service.renameFolder(sysName, user);
            }

            @Override
            protected boolean shouldFetch(Folder data) {
                return true;
            }

            @Override
            protected LiveData<Folder> loadFromDb() {
                return database.foldersDao().getFolder(sysName);
            }

            @Override
            protected void saveCallResult(Folder ignored) {
                setCurrentFolder(ignored);
                database.foldersDao().rename(ignored.getSystemName(), ignored.getFolderName());
            }
        }.getResult();

    }

    /**
     * Each call replaces contactsCallback with a new ContactsBoundaryCallback built from the
     * current filter, search query and makeRequest, and builds pages of 50 from the folder's local
     * rows.
     */
    public Listing<ContactAndLastMessage> getContactList2(String folderId) {
        DataSource.Factory<Integer, ContactAndLastMessage> factory = database.contactsDao().getPagedByFolder(folderId);
        Log.d(TAG, "-----------> getContactList() | filter = " + filter + " | isMakeRequest = " + makeRequest);
        contactsCallback = new ContactsBoundaryCallback(folderId, service, database, executors, filter, searchQuery, makeRequest);

        MutableLiveData trigger = new MutableLiveData<>();
        LiveData refreshLiveData = Transformations.switchMap(trigger, (t) -> {
                    // Reads the field at trigger time, so a refresh goes to the newest callback
                    // even after a later getContactList2 call replaced the one this listing was
                    // built with; the retry lambda below behaves the same way.
                    LiveData state = contactsCallback.refreshContacts(folderId);
                    return state;
                }
        );


        LivePagedListBuilder livePagedListBuilder = new LivePagedListBuilder<>(factory, 50);
        livePagedListBuilder.setBoundaryCallback(contactsCallback);

        LiveData<PagedList<ContactAndLastMessage>> data = livePagedListBuilder.build();

        return new Listing<>(data,
                contactsCallback.getNetworkState(),
                () -> {
                    executors.getNetworkIO().execute(() -> {
                        try {
                            Thread.sleep(2000);
                            contactsCallback.getRequestHelper().retryAllFailed();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    });
                },
                () -> trigger.postValue(null),
                refreshLiveData);
    }


    /**
     * Stored for the next callback and pushed into the current one, if any; loadFolders also reads
     * it.
     */
    public void setMakeRequest(boolean makeRequest) {
        this.makeRequest = makeRequest;
        if (this.contactsCallback != null) {
            this.contactsCallback.setMakeRequest(makeRequest);
        }
    }

    /**
     * Runs the countUnread query on the calling thread.
     */
    public int getContactCount(final String sysName) {
        return database.contactsDao().countUnread(sysName);
    }


    public void setCurrentFolder(Folder currentFolder) {
        this.currentFolder = currentFolder;
    }

    public String getFilter() {
        return filter;
    }

    public void setSearchFolder(Folder folder) {
        this.searchFolder = folder;
    }

    /**
     * Also becomes the sort key of the current contacts callback, if one exists.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        if (this.contactsCallback != null) {
            this.contactsCallback.setSortKey(filter);
        }
    }

    /**
     * Loads folders from the database and, while makeRequest is true, refreshes them from the
     * messages-count call.
     */
    public LiveData<Resource<List<Folder>>> loadFolders() {
        return new NetworkBoundResource<List<Folder>, FoldersMessagesCount>(executors) {
            @Override
            protected LiveData<CommandResponse<FoldersMessagesCount>> createCall() {
                Log.d(TAG, "-----------> get-messages-count");
                return service.getFoldersMessagesCount(true);
            }

            @Override
            protected boolean shouldFetch(List<Folder> data) {
                return true && MessagesRepository.this.makeRequest;
            }

            @Override
            protected LiveData<List<Folder>> loadFromDb() {
                return database.foldersDao().getAllFolders();
            }

            @Override
            protected void saveCallResult(FoldersMessagesCount ignored) {
                // Delete and insert share one transaction, so a failed insert rolls back the
                // delete and the table is replaced in one step.
                database.runInTransaction(() -> {
                    database.foldersDao().deleteAll();
                    database.foldersDao().insertAll(ignored.getMessagesCount());
                });
            }
        }.getResult();
    }


    /**
     * Writes the count on the disk executor without a transaction.
     */
    public void updateUnreadCountById(final String contac, Integer unread) {
        executors.getDiskIO().execute(() -> {
            database.contactsDao().updateUnreadCount(contac, unread);
        });
    }


    public LiveData<Message> getMessageLiveData() {
        return this.messageLiveData;
    }

    /**
     * Only sends setMessagesRead for muid; no local row is changed here.
     */
    public LiveData<Resource<Object>> fetchMessage(String muid) {
        return new NetworkResource<Object>() {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.setMessagesRead(muid);
            }
        }.getResult();
    }

    /**
     * Maps the contact row to its unread count, giving 0 while no row exists for contact.
     */
    public LiveData<Integer> getContactUnreadCount(String contact) {
        return Transformations.map(database.contactsDao().getContactLiveData(contact), input -> {
            if (input != null) {
                return input.getCountUnread();
            } else {
                return 0;
            }
        });
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public LiveData<Integer> getUnreadCount(String contact) {
        return database.contactsDao().getUnreadLiveData(contact);
    }

    /**
     * Runs on the calling thread, unlike most writers here, which use the disk executor; the three
     * field updates commit together.
     */
    public void updateContact(Contact contact) {
        database.runInTransaction(() -> {
            database.contactsDao().updateFlag(contact.getLogin(), contact.getOnline());
            database.contactsDao().updateContactValue(contact.getLogin(), contact.getFeedback());
            database.contactsDao().updateOrder(contact.getLogin(), contact.getRank());
        });
    }

    /**
     * Reports the latest contacts callback's isBoundaryReached value, or false when
     * getContactList2 has not run yet.
     */
    public boolean isContactsLoading() {
        return contactsCallback != null ? contactsCallback.isBoundaryReached() : false;
    }

    public boolean hasContactsCallback() {
        return contactsCallback != null;
    }
}
