/*
 * Binds the push service to the signed-in user. setAliasAndTags resumes push for the stored
 * context, then registers the user id as the alias and a set holding only the mobile as the tags,
 * and logs the result code. stopJPush stops push for the same context. Instances come from
 * newInstence, and each keeps the context it was given.
 */
package cn.evlarel.czlovestory;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * Ties the push service to the logged-in user: the user id is the alias, the mobile a tag.
 */
public class JPushManager {

    private Context context;

    private JPushManager(Context context) {
        this.context = context;
    }

    public static JPushManager newInstence(Context context) {
        return new JPushManager(context);
    }

    public void setAliasAndTags(String mobile, String userId) {
        Set<String> tags = new HashSet<String>();
        tags.add(mobile);
        // Push is resumed first, so push that was stopped through stopJPush is running again when
        // the alias is set.
        JPushInterface.resumePush(context);
        JPushInterface.setAliasAndTags(context, userId, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                Log.d("JPushManager", "push alias " + alias + ": " + code);
            }
        });
    }

    public void stopJPush() {
        JPushInterface.stopPush(context);
    }
}
