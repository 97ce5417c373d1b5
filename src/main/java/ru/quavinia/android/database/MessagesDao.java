/*
 * Abstract DAO for messages. Subclasses supply the queries, and the one concrete method,
 * updateTags, turns a tag list into JSON before passing it to updateTagsJson.
 */
package ru.quavinia.android.database;

import androidx.paging.DataSource;

import java.util.Date;
import java.util.List;

import ru.quavinia.android.vo.Message;

public abstract class MessagesDao {

    public abstract DataSource.Factory<Integer, Message> getMessages(String login);

    public abstract void insertAll(List<Message> messages);

    public abstract void insert(Message message);

    protected abstract void updateTagsJson(Long messageId, String tags);

    // Stores the tag list as a JSON string
    public void updateTags(Long messageId, List<String> tags) {
        // A new converter is made for each call. Null tags pass null to updateTagsJson, and a list
        // holding "x" passes the string ["x"].
        updateTagsJson(messageId, new ListOfStringConverter().toJson(tags));
    }

    public abstract void deleteByLogin(String login);

    public abstract void deleteById(long inId);

    public abstract void deleteAll();

    public abstract List<Message> getAll();

    public abstract void updateText(Long inId, String text);

    public abstract void updateSent(String inId, Date date);
}
