// Stand-in for EaseUI's EaseUserUtils: a chat user's nickname and avatar, read from the app's
// cache cn.evlarel.czlovestory.easeui.UserInfoCacheSvc.
package com.hyphenate.easeui.utils;

import cn.evlarel.czlovestory.easeui.UserInfoCacheSvc;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {

    /** Never null: a chat id missing from the cache gives a user with only that id. */
    public static EaseUser getUserInfo(String username) {
        UserInfoCacheSvc.UserInfo info = UserInfoCacheSvc.getUserInfo(username);
        if (info == null) {
            return new EaseUser(username, null, null);
        }
        return new EaseUser(username, info.getNickName(), info.getAvatarUrl());
    }
}
