// Stand-in for EaseUI's EaseUser: a chat user's id, nickname and avatar url.
package com.hyphenate.easeui.domain;

public class EaseUser {

    private final String username;
    private final String nick;
    private final String avatar;

    public EaseUser(String username, String nick, String avatar) {
        this.username = username;
        this.nick = nick;
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    /** The nickname, or the chat id when no nickname is known. */
    public String getNick() {
        return nick != null ? nick : username;
    }

    public String getAvatar() {
        return avatar;
    }
}
