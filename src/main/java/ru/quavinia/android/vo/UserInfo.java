/*
 * Immutable holder for a user's numeric id, nickname and login, set once in the constructor.
 */
package ru.quavinia.android.vo;

public class UserInfo {
    public final long userId;
    public final String nickname;
    public final String login;

    public UserInfo(long userId, String nickname, String login) {
        this.userId = userId;
        this.nickname = nickname;
        this.login = login;
    }

}
