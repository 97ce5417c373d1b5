package ru.quavinia.android.vo;

/**
 * Plain holder joining a contact with its last message, both public and mutable.
 */
public class ContactAndLastMessage {

    public Contact contact;

    public LastMessage lastMessage;
}
