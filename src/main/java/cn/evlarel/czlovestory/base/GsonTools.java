/*
 * Pulls single fields, arrays or objects out of JSON response text, and also offers one generic
 * Gson bind. Most methods parse a top-level object, read its message entry as text and, where a
 * field is needed, parse that text again as an object or array, then read one key. Each method
 * works alone on the raw string, so reading several fields re-parses the whole response each time.
 * Every exception is swallowed and the method returns its starting value instead: "" for most
 * strings, null for arrays, objects and a few strings. Callers therefore cannot tell a missing key
 * from a malformed response.
 */
package cn.evlarel.czlovestory.base;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsonTools {

    /**
     * Binds the whole text to cls through Gson's reflective mapping; any parse or type-mismatch
     * exception yields null instead of propagating, so callers must null-check the result.
     */
    public static <T> T getPerson(String jsonString, Class<T> cls) {
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(jsonString, cls);
        } catch (Exception e) {

        }
        return t;
    }

    /**
     * optString returns "" for an absent key, and the initial "" covers unparseable text, so the
     * result is never null.
     */
    public static String getState(String content) {
        String state = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            state = jsonObj.optString("state");
        } catch (Exception e) {}
        return state;
    }

    /**
     * Reads the same key as getErrorMsg but starts from null, so null here means the text itself
     * failed to parse, while "" means the message key was missing.
     */
    public static String getMessage(String content) {
        String msg = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            msg = jsonObj.optString("message");
        } catch (Exception e) {}
        return msg;
    }

    /**
     * Top-level errorCode; an absent key and bad input both give "".
     */
    public static String getErrorCode(String content) {
        String errorCode = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            errorCode = jsonObj.optString("errorCode");
        } catch (Exception e) {}
        return errorCode;
    }

    /**
     * Same lookup as getMessage, except that a failure gives "" instead of null.
     */
    public static String getErrorMsg(String content) {
        String errorMsg = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            errorMsg = jsonObj.optString("message");
        } catch (Exception e) {}
        return errorMsg;
    }

    /**
     * Two-level read: optString on message returns the nested value as JSON text whether the
     * server sent an object or a quoted JSON string, and that text is parsed again. If message is
     * absent, optString gives "" and new JSONObject("") throws, so the method returns "". Example:
     * {"message":{"id":7}} gives "7", because optString also turns numbers into text.
     */
    public static String getUserId(String content) {
        String userId = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            userId = jsonObj2.optString("id", "");
        } catch (Exception e) {}
        return userId;
    }

    public static String getNickName(String content) {
        String nickName = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            nickName = jsonObj2.optString("nickName", "");
        } catch (Exception e) {}
        return nickName;
    }

    /**
     * Unlike getUserId, this takes message itself as the id with no second parse: {"message":"42"}
     * gives "42", while a nested {"id":42} would come back as its whole JSON text.
     */
    public static String getMyUserId(String content) {
        String userId = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            userId = jsonObj.optString("message", "");
        } catch (Exception e) {}
        return userId;
    }

    /**
     * Same steps and key as getNickName, so both return the same value for the same input.
     */
    public static String getMyNickName(String content) {
        String nickName = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            nickName = jsonObj2.optString("nickName", "");
        } catch (Exception e) {}
        return nickName;
    }

    /**
     * optString with an explicit "" default behaves like the one-argument form; a numeric age of
     * 25 comes back as "25".
     */
    public static String getMyAge(String content) {
        String age = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            age = jsonObj2.optString("age", "");
        } catch (Exception e) {}
        return age;
    }

    public static String getMySex(String content) {
        String sex = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            sex = jsonObj2.optString("sex", "");
        } catch (Exception e) {}
        return sex;
    }

    public static String getMyHeight(String content) {
        String height = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            height = jsonObj2.optString("height", "");
        } catch (Exception e) {}
        return height;
    }

    public static String getMyResidence(String content) {
        String residence = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            residence = jsonObj2.optString("residence", "");
        } catch (Exception e) {}
        return residence;
    }

    /**
     * Returns headerImg exactly as it appears in the response; no path is joined to it here, for
     * example with Global.serverPath.
     */
    public static String getMyHeaderImg(String content) {
        String headerImg = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            headerImg = jsonObj2.optString("headerImg", "");
        } catch (Exception e) {}
        return headerImg;
    }

    public static String getMyMobile(String content) {
        String myMobile = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            myMobile = jsonObj2.optString("mobile", "");
        } catch (Exception e) {}
        return myMobile;
    }

    public static String getMyPassword(String content) {
        String password = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            password = jsonObj2.optString("password");
        } catch (Exception e) {}
        return password;
    }

    public static String getMyAccount(String content) {
        String account = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            account = jsonObj2.optString("account");
        } catch (Exception e) {}
        return account;
    }

    /**
     * A JSON boolean isLocked comes back as "true" or "false"; a missing key gives "", which is
     * neither.
     */
    public static String getIsLocked(String content) {
        String isLocked = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            isLocked = jsonObj2.optString("isLocked");
        } catch (Exception e) {}
        return isLocked;
    }

    /**
     * Defaults to "0" when memberStata is absent, but a parse failure still returns "" from the
     * initial value, so callers comparing against "0" see two different no-data results.
     */
    public static String getMyMemberState(String content) {
        String memStata = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            memStata = jsonObj2.optString("memberStata", "0");
        } catch (Exception e) {}
        return memStata;
    }

    /**
     * Same split as getMyMemberState: a missing isRealName gives "0", and unparseable text gives
     * "".
     */
    public static String getMyRealName(String content) {
        String realName = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            realName = jsonObj2.optString("isRealName", "0");
        } catch (Exception e) {}
        return realName;
    }

    public static String getHeaderImgThrough(String content) {
        String headerImgThrough = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            headerImgThrough = jsonObj2.optString("headerImgThrough");
        } catch (Exception e) {}
        return headerImgThrough;
    }

    /**
     * Reads the nested key endData and returns its raw text; no date parsing happens here.
     */
    public static String getMemberEndDate(String content) {
        String endDate = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            endDate = jsonObj2.optString("endData");
        } catch (Exception e) {}
        return endDate;
    }

    /**
     * precent is returned as text, so 0.8 gives "0.8"; no percentage conversion happens here.
     */
    public static String getPrecent(String content) {
        String precent = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            precent = jsonObj2.optString("precent");
        } catch (Exception e) {}
        return precent;
    }

    /**
     * Starts from null, so null means that either the outer text or the nested message failed to
     * parse, while a valid object without likeNum gives "".
     */
    public static String getLikeNum(String content) {
        String likeNum = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            likeNum = jsonObj2.optString("likeNum");
        } catch (Exception e) {}
        return likeNum;
    }

    /**
     * Same null-versus-"" split as getLikeNum, applied to the macTime key.
     */
    public static String getMacTime(String content) {
        String macTime = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            macTime = jsonObj2.optString("macTime");
        } catch (Exception e) {}
        return macTime;
    }

    /**
     * Parses message as an array, so a response whose message is an object throws and null is
     * returned; getNearbyData, getFocusMe, getSearchNormal and getGiftList follow the same steps.
     */
    public static JSONArray getInventionData(String content) {
        JSONArray msgArray = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            msgArray = new JSONArray(msg);
        } catch (Exception e) {}
        return msgArray;
    }

    /**
     * Takes imgPath from the first element only. For an empty array or a non-object first element,
     * optJSONObject(0) returns null and the call on it throws; that exception is caught, so the
     * result is null. With [{"imgPath":"a.png"},{"imgPath":"b.png"}] it returns "a.png".
     */
    public static String getSplashAdv(String content) {
        String adv = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONArray Array = new JSONArray(msg);
            adv = Array.optJSONObject(0).optString("imgPath");
        } catch (Exception e) {}
        return adv;
    }

    /**
     * Same first-element rule as getSplashAdv, reading link instead of imgPath.
     */
    public static String getSplashLink(String content) {
        String link = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONArray Array = new JSONArray(msg);
            link = Array.optJSONObject(0).optString("link");
        } catch (Exception e) {}
        return link;
    }

    /**
     * Three levels deep: the message object, then its users entry parsed as an array. A missing
     * users key gives "", the array parse throws, and null is returned.
     */
    public static JSONArray getMetData(String content) {
        JSONArray userArray = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            String user = jsonObj2.optString("users");
            userArray = new JSONArray(user);
        } catch (Exception e) {}
        return userArray;
    }

    public static JSONArray getNearbyData(String content) {
        JSONArray msgArray = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            msgArray = new JSONArray(msg);
        } catch (Exception e) {}
        return msgArray;
    }

    /**
     * Returns the data array from the message object; getFavorObject treats these entries as key
     * names, not records.
     */
    public static JSONArray getFavorData(String content) {
        JSONArray dateArray = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            String data = jsonObj2.optString("data");
            dateArray = new JSONArray(data);
        } catch (Exception e) {}
        return dateArray;
    }

    /**
     * Returns the whole nested message object, so callers can read several keys after one parse
     * instead of one parse per key.
     */
    public static JSONObject getFavorMsgObj(String content) {
        JSONObject msgObj = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            msgObj = new JSONObject(msg);
        } catch (Exception e) {}
        return msgObj;
    }

    /**
     * The data array lists key names; each name is looked up in the same message object and its
     * value is parsed as an array. jsonObject is overwritten for every element, so the result is
     * the last element of the last non-empty array. With
     * {"data":["a","b"],"a":[{x},{y}],"b":[{z}]} it returns {z}; if b is [] it returns {y}.
     */
    public static JSONObject getFavorObject(String content) {
        JSONObject jsonObject = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            String data = jsonObj2.optString("data");
            JSONArray dateArray = new JSONArray(data);
            String[] date = new String[dateArray.length()];
            for (int i = 0; i < dateArray.length(); i++) {
                // If a listed key is absent, optString gives "" and the array parse throws, ending
                // the loop with whatever object was last assigned.
                date[i] = jsonObj2.optString(dateArray.optString(i));
                JSONArray Array = new JSONArray(date[i]);
                for (int j = 0; j < Array.length(); j++) {
                    // optJSONObject returns null for a non-object element, so a trailing string or
                    // number leaves the result null.
                    jsonObject = Array.optJSONObject(j);
                }
            }
        } catch (Exception e) {}
        return jsonObject;
    }

    public static JSONArray getFocusMe(String content) {
        JSONArray msgArray = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            msgArray = new JSONArray(msg);
        } catch (Exception e) {}
        return msgArray;
    }

    public static JSONArray getSearchNormal(String content) {
        JSONArray dateArray = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            dateArray = new JSONArray(msg);
        } catch (Exception e) {}
        return dateArray;
    }

    /**
     * Unlike the other array getters, this parses content itself with no envelope, so a response
     * wrapped in {"message":...} throws and yields null; getMetTagInfo does the same.
     */
    public static JSONArray getSearchTagInfo(String content) {
        JSONArray dateArray = null;
        try {
            dateArray = new JSONArray(content);
        } catch (Exception e) {}
        return dateArray;
    }

    public static JSONArray getMetTagInfo(String content) {
        JSONArray dateArray = null;
        try {
            dateArray = new JSONArray(content);
        } catch (Exception e) {}
        return dateArray;
    }

    /**
     * The getDetail methods read the same nested message object as the getMy ones; with no default
     * given, a missing key still yields "".
     */
    public static String getDetailNick(String content) {
        String nickName = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            nickName = jsonObj2.optString("nickName");
        } catch (Exception e) {}
        return nickName;
    }

    public static String getDetailSex(String content) {
        String sex = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            sex = jsonObj2.optString("sex");
        } catch (Exception e) {}
        return sex;
    }

    public static String getDetailHeaderImg(String content) {
        String headerImg = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            headerImg = jsonObj2.optString("headerImg");
        } catch (Exception e) {}
        return headerImg;
    }

    public static String getDetailMobile(String content) {
        String mobile = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            mobile = jsonObj2.optString("mobile");
        } catch (Exception e) {}
        return mobile;
    }

    public static String getDetailHeight(String content) {
        String height = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            height = jsonObj2.optString("height");
        } catch (Exception e) {}
        return height;
    }

    public static String getDetailAge(String content) {
        String age = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            age = jsonObj2.optString("age");
        } catch (Exception e) {}
        return age;
    }

    public static String getDetailResidence(String content) {
        String residence = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            residence = jsonObj2.optString("residence");
        } catch (Exception e) {}
        return residence;
    }

    public static String getDetailMatch(String content) {
        String match = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            match = jsonObj2.optString("match");
        } catch (Exception e) {}
        return match;
    }

    /**
     * A JSON boolean comes back as "true" or "false", so callers compare strings, not booleans.
     */
    public static String getDetailisLike(String content) {
        String isLike = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            isLike = jsonObj2.optString("isLike");
        } catch (Exception e) {}
        return isLike;
    }

    /**
     * Reads imgInfo inside the message object and parses it as an array; returns null if imgInfo
     * is missing or is not an array.
     */
    public static JSONArray getNetAlbumImg(String content) {
        JSONArray dateArray = null;
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            String data = jsonObj2.optString("imgInfo");
            dateArray = new JSONArray(data);
        } catch (Exception e) {}
        return dateArray;
    }

    public static JSONArray getGiftList(String content) {
        JSONArray msgArray = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            String msg = jsonObj.optString("message");
            msgArray = new JSONArray(msg);
        } catch (Exception e) {}
        return msgArray;
    }

    /**
     * Reads the nested key pre; the value stays text, so any arithmetic on it needs the caller to
     * parse it and handle a "" result.
     */
    public static String getRateOfExchange(String content) {
        String rate = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            rate = jsonObj2.optString("pre");
        } catch (Exception e) {}
        return rate;
    }

    public static String getVisitUse(String content) {
        String visitUse = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            visitUse = jsonObj2.optString("visitUse");
        } catch (Exception e) {}
        return visitUse;
    }

    /**
     * This getter and the seven after it each read one field from the same nested message object,
     * re-parsing the full response on every call. Any failure gives "", so a caller assembling
     * values from several of them should check each one before use.
     */
    public static String getOrderNum(String content) {
        String orderNum = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            orderNum = jsonObj2.optString("orderNum");
        } catch (Exception e) {}
        return orderNum;
    }

    public static String getMoney(String content) {
        String money = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            money = jsonObj2.optString("money");
        } catch (Exception e) {}
        return money;
    }

    public static String getAppid(String content) {
        String appid = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            appid = jsonObj2.optString("appid");
        } catch (Exception e) {}
        return appid;
    }

    public static String getMchId(String content) {
        String mch_id = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            mch_id = jsonObj2.optString("mch_id");
        } catch (Exception e) {}
        return mch_id;
    }

    /**
     * Reads the key nonce_str_my, not nonce_str, from the message object.
     */
    public static String getNonceStr(String content) {
        String nonce_str = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            nonce_str = jsonObj2.optString("nonce_str_my");
        } catch (Exception e) {}
        return nonce_str;
    }

    /**
     * Returns sign as received; nothing here verifies it.
     */
    public static String getWXSign(String content) {
        String WXSign = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            WXSign = jsonObj2.optString("sign");
        } catch (Exception e) {}
        return WXSign;
    }

    public static String getTimeStamp(String content) {
        String timeStamp = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            timeStamp = jsonObj2.optString("timeStamp");
        } catch (Exception e) {}
        return timeStamp;
    }

    /**
     * A missing prepay_id and a broken response both give "", so only a non-empty result shows
     * that the field was present.
     */
    public static String getPrepayId(String content) {
        String prepay_id = "";
        try {
            JSONObject jsonObj1 = new JSONObject(content);
            String msg = jsonObj1.optString("message");
            JSONObject jsonObj2 = new JSONObject(msg);
            prepay_id = jsonObj2.optString("prepay_id");
        } catch (Exception e) {}
        return prepay_id;
    }

}
