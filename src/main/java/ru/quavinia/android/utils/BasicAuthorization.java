package ru.quavinia.android.utils;

import android.util.Base64;

import com.bumptech.glide.load.model.LazyHeaderFactory;

import java.nio.charset.StandardCharsets;

/**
 * The value of an HTTP Basic "Authorization" header, for image loads from protected hosts.
 */
public class BasicAuthorization implements LazyHeaderFactory {

    private final String username;
    private final String password;

    public BasicAuthorization(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String buildHeader() {
        byte[] credentials = (username + ":" + password).getBytes(StandardCharsets.UTF_8);
        return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
    }
}
