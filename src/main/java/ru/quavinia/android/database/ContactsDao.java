/*
 * Declares contact storage as abstract queries that a Room-generated subclass fills in, covering
 * contacts, their last messages and the links between folders and contacts. It also builds several
 * multi-step operations on top of those queries. moveToFolder updates or creates a contact's
 * folder link and also links the contact to "inbox". addContacts writes the contacts, their
 * derived last messages and one link per contact to the given folder. clearAll empties the contact
 * and folder-link tables.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;

public abstract class ContactsDao {

    public abstract long insertContact(Contact contact);

    public abstract LiveData<Contact> getContactLiveData(String id);

    public abstract DataSource.Factory<Integer, ContactAndLastMessage> getPagedByFolder(String folderName);

    public abstract LastMessage getLastMessage(String contactLogin);

    public abstract Integer countUnread(String folderName);

    abstract FoldersContacts findFolderContact(String login);

    abstract void insertContacts(List<Contact> contacts);

    public abstract void insertLastMessage(LastMessage lastMessage);

    public abstract void insertLastMessages(List<LastMessage> lastMessage);

    public abstract void insertFolderContact(FoldersContacts folderContact);

    public abstract void insertFolderContacts(List<FoldersContacts> folders);

    public abstract void updateUnreadCount(String login, Integer count);

    public abstract void updateFolderName(long id, String folderName);

    public abstract void setStatus(String login, Boolean status);

    public abstract void updateContactName(String login, String name);

    public abstract void updateFlag(String login, Boolean flag);

    public abstract void updateOrder(String login, Integer order);

    public abstract void deleteContact(String login);

    public abstract void deleteFolderContacts(String folderName);

    public abstract void deleteByFolder(String folderName);

    public abstract void deleteById(String login);

    public void moveToFolder(String login, String folderName) {
        // Looks up any existing link for this login. A link found is moved to the new folder;
        // otherwise a new one is inserted.
        FoldersContacts folderContact = findFolderContact(login);
        if (folderContact != null) {
            updateFolderContact(login, folderName);
        } else {
            insertFolderContact(new FoldersContacts(folderName, login));
        }

        // Moving to any folder other than "inbox" also inserts an inbox link. For example,
        // moveToFolder("bob", "archive") with no prior link inserts both (archive, bob) and
        // (inbox, bob).
        if (!"inbox".equals(folderName)) {
            insertFolderContact(new FoldersContacts("inbox", login));
        }
    }

    abstract void updateFolderContact(String login, String folderName);

    public abstract LiveData<Integer> getUnreadLiveData(String folderName);

    public void addContacts(final List<Contact> contacts, String folderName) {
        // Order matters: contacts first, then the last messages built from the same objects, then
        // the folder links for each contact's login.
        insertContacts(contacts);
        insertLastMessages(toLastMessages(contacts));
        List<FoldersContacts> listFc = new ArrayList<>();
        for (Contact contact : contacts) {
            listFc.add(new FoldersContacts(folderName, contact.getLogin()));
        }
        insertFolderContacts(listFc);
    }

    private static List<LastMessage> toLastMessages(List<Contact> contacts) {
        // A null list yields an empty list instead of failing.
        if (contacts == null) return Collections.emptyList();

        List<LastMessage> lastMessages = new ArrayList<>();
        LastMessage lastMessage;
        for (Contact contact : contacts) {
            // The last argument is true exactly when the contact's read value is non-null. For
            // example, a contact whose read value is Boolean.FALSE still gives true here, and one
            // with null gives false.
            lastMessage = new LastMessage(contact.getLogin(), contact.getLastMessageMuid(), contact.getLastMessage(), contact.getLastMessageBits(), contact.getLastMessageReaded(), contact.getLastMessageTms(), contact.getLastMessageReaded() != null);
            lastMessages.add(lastMessage);
        }
        return lastMessages;
    }

    public abstract Contact getContact(String login);

    public abstract void updateContactValue(String login, String value);

    /** Sets the text of the last message with that muid (an edited message's new preview). */
    public abstract void updateContactFolder(long muid, String text);

    abstract void deleteAllContacts();

    abstract void deleteAllFolderContacts();

    public void clearAll() {
        // Contacts are deleted before the folder links.
        deleteAllContacts();
        deleteAllFolderContacts();
    }
}
