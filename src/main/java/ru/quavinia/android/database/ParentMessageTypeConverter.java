/*
 * Serializes a Message.ParentMessage to JSON with Gson and parses it back, mapping null to null
 * both ways so a NULL parent column round-trips as a null parent.
 */
package ru.quavinia.android.database;

import com.google.gson.Gson;

import ru.quavinia.android.vo.Message;

public class ParentMessageTypeConverter {

    private final Gson gson;

    ParentMessageTypeConverter() {
        this.gson = new Gson();
    }

    public String toJson(Message.ParentMessage parentMessage) {
        if (parentMessage == null) {
            return null;
        }
        return gson.toJson(parentMessage);
    }

    public Message.ParentMessage fromJson(String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, Message.ParentMessage.class);
    }
}
