/*
 * Maps the messages_count key to a list of Folder objects; getMessagesCount returns that list, or
 * null when the key is absent.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.Folder;

public class FoldersMessagesCount {

    @SerializedName("messages_count")
    private List<Folder> messagesCount;

    public List<Folder> getMessagesCount() {
        return messagesCount;
    }
}
