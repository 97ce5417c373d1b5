/*
 * Immutable pair of a folder name and a contact's login, exposed as public final fields.
 */
package ru.quavinia.android.vo;

/**
 * Which folder a contact is in.
 */
public class FoldersContacts {
    public final String folderName;
    public final String login;

    public FoldersContacts(String folderName, String login) {
        this.folderName = folderName;
        this.login = login;
    }
}
