/*
 * Holds process-wide static state for any code that reads it: a context and layout inflater, fixed
 * string keys, a reassignable server base path, file-path strings that start empty, and three
 * reusable LinearLayout parameter objects. Nothing here initializes the context, inflater or
 * paths, so readers see null or empty values until some caller assigns them.
 */
package cn.evlarel.czlovestory.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout.LayoutParams;

public class Global {

    /**
     * Static and mutable; null until assigned, and whatever Context is stored stays reachable
     * until it is replaced.
     */
    public static Context mContext;
    public static LayoutInflater mInflater;

    public static final String EASE_AVATAR = "Ease_avatar";
    public static final String EASE_NICKNAME = "Ease_nickname";
    public static final String EASE_USERID = "Ease_userId";

    public static final String MET_DATE = "metDate";
    public static final String MET_COUNT = "metCount";
    public static final String MET_GUIDEVIEW = "guideView";

    public static final String MY_USERID = "userId";
    public static final String MY_NICKNAME = "nickName";
    public static final String MY_PHONE = "mobile";
    public static final String MY_PWD = "password";
    public static final String MY_AGE = "age";
    public static final String MY_SEX = "sex";
    public static final String MY_HEIGHT = "height";
    public static final String MY_RESIDENCE = "residence";
    public static final String MY_AVATAR = "avatar";
    public static final String MY_HASHEADERIMG = "hasHeaderImg";
    public static final String MY_MEMBER = "memberService";
    public static final String MY_ISREALNAME = "isRealName";
    public static final String MY_BALANCE = "balance";

    public static final String SPLASH_ADV = "advUrl";

    public static final String KEY_USERINFO = "userinfo";
    public static final String KEY_REQUEST = "request_key";

    public static final String KEY_PSW = "user_psw";
    public static final String KEY_ACCOUNT = "user_account";
    public static final String KEY_SCREEN_WIDTH = "screen_width";
    public static final String KEY_SCREEN_HEIGHT = "screen_height";
    public static final String KEY_SCREEN_TOPBAR = "screen_topbar";

    /**
     * Not final, so it can be reassigned at runtime, and every reader sees the latest value.
     */
    public static String serverPath = "http://www.server.example/";

    public static String fileSavePath = "";
    public static String exceptionSavePath = "";
    public static String userSavePath = "";

    public static String apkSavePath = "";
    public static String apkSaveFileName = "";

    public static String tempFilePath = "";

    /**
     * Each of these is one shared instance: passing it to several views hands them the same
     * object, so changing its margins or weight through one view changes it for all of them.
     */
    public static LayoutParams PARAM_MP_WC = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    public static LayoutParams PARAM_WC_WC = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    public static LayoutParams PARAM_MP_MP = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

}
