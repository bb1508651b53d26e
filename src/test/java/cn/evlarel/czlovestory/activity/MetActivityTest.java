/*
 * Robolectric tests of the Met tab that drive MetActivity against the stub server started by
 * AppTestBase. Each test builds its people on the emptied server with person, logs in through open
 * or met, then acts through clicks, synthetic swipes, activity results or location and network
 * shadows. Results are checked in the server's recorded likes, passes and actions, in the stored
 * preferences, in the intents the screens start, and in toasts, dialogs and popups.
 */
package cn.evlarel.czlovestory.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import cn.evlarel.czlovestory.AppTestBase;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.DetailInfoActivity;
import cn.evlarel.czlovestory.activity.other.FavoriteActivity;
import cn.evlarel.czlovestory.activity.other.NearbyActivity;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.easeui.ChatActivity;
import cn.evlarel.czlovestory.easeui.UserInfoCacheSvc;

/** The Met tab: the cards, my avatar, people nearby and people I like, against the stub server. */
public class MetActivityTest extends AppTestBase {

    /**
     * Static, so mobile numbers stay distinct across every test of the class even though the
     * server's users are cleared between tests.
     */
    private static int nextMobile = 0;

    @Before
    public void emptyServer() {
        server.users.clear();
        server.likes.clear();
    }

    private static Map<String, Object> person(String nickName, Object... fields) {
        // The mobile is 1390000 plus a four-digit counter, 13900000000 for the first person and
        // 13900000001 for the next; every password is the md5 of the same digits.
        Map<String, Object> user = server.newUser("1390000" + String.format("%04d", nextMobile++), CommonUtil.md5("123456"));
        user.put("nickName", nickName);
        // Extra fields come as key, value pairs: ("age", 28, "height", "165") puts two entries, so
        // the arguments must come in pairs.
        for (int i = 0; i < fields.length; i += 2) {
            user.put((String) fields[i], fields[i + 1]);
        }
        return user;
    }

    private static String id(Map<String, Object> user) {
        return (String) user.get("id");
    }

    /** Logs me in and opens the main screen on its Met tab. */
    private static MetActivity open(Map<String, Object> me) {
        storeLogin(id(me), (String) me.get("nickName"));
        SharedPrefsUtil.putValue(Global.mContext, "mobile", (String) me.get("mobile"));
        // MainActivity hosts its tabs as local activities; the TabContents shadow returns the one
        // shown, which opens on the Met tab.
        return (MetActivity) start(MainActivity.class).getLocalActivityManager().getCurrentActivity();
    }

    /** The Met tab once its cards are in. */
    private static MetActivity met(Map<String, Object> me) {
        MetActivity met = open(me);
        // The panel only exists once the server's reply has been handled; the 100 ms of looper
        // time afterwards runs what the screen posts just after building it.
        waitFor("the cards", () -> met.findViewById(R.id.image_slide_panel) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return met;
    }

    private static boolean openedFirstPage(Map<String, Object> me) {
        // Each recorded action is a tab-separated line starting with the user id and the action
        // text.
        return server.meetActions.stream().anyMatch(a -> a.startsWith(id(me) + "\t打开首页\t"));
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Down time 0 and meta state 0; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger on the top card moved by dx (0: a tap), then the card's flight. */
    private static void swipe(Activity met, float dx) {
        View panel = met.findViewById(R.id.image_slide_panel);
        float x = panel.getWidth() / 2f;
        float y = panel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(panel, MotionEvent.ACTION_DOWN, x, y, t);
        if (dx != 0) {
            // Two moves 100 ms apart, halfway then all the way, then the lift at the final point;
            // with dx 0 only down and up are sent at one spot, which the panel treats as a tap.
            touch(panel, MotionEvent.ACTION_MOVE, x + dx / 2, y, t + 100);
            touch(panel, MotionEvent.ACTION_MOVE, x + dx, y, t + 200);
        }
        touch(panel, MotionEvent.ACTION_UP, x + dx, y, t + 300);
        // A second of looper time lets the card finish flying off before the test looks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The profile screen `from` started, with the extras it was given (its screen is not run). */
    private static void openedDetailOf(Activity from, Map<String, Object> me, Map<String, Object> who) {
        // Only the start of the url is compared because its sign value is computed by the app.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(DetailInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id(who), intent.getStringExtra("toUserId"));
        assertTrue(intent.getStringExtra("url").startsWith(
                Global.serverPath + "detailInfo?userId=" + id(me) + "&toUserId=" + id(who) + "&sign="));
    }

    /** The texts of the card on top (the panel's last child). */
    private static String topCard(Activity met) {
        // The top card is the last child, since later children are drawn over earlier ones.
        ViewGroup panel = (ViewGroup) met.findViewById(R.id.image_slide_panel);
        return texts(panel.getChildAt(panel.getChildCount() - 1));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int prefInt(String key) {
        // -1 tells a missing key apart from a stored 0.
        return SharedPrefsUtil.getValue(Global.mContext, key, -1);
    }

    @Test
    public void cardsAreShownAndSwipesLikeOrPass() {
        // Hong's age 28 and height 165 fall inside my wanted 20-30 and 160-170, so her card shows
        // a 100% match; Lan, 35 with no height, shows 0%.
        Map<String, Object> me = person("阿明", "wantAge", "20-30", "wantHeight", "160-170");
        Map<String, Object> hong = person("小红", "age", 28, "height", "165", "residence", "江苏 常州", "isRealName", 1);
        Map<String, Object> lan = person("小兰", "age", 35);
        MetActivity met = met(me);

        assertTrue(openedFirstPage(me));
        // The guide popup comes first; its button stores guideView as 1.
        View guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        guide.findViewById(R.id.btn_guideview).performClick();
        assertEquals(1, prefInt("guideView"));
        // Both flags come from the server's reply for me, a user created without them.
        waitFor("the stored flags", () -> prefInt("isRealName") == 2 && prefInt("hasHeaderImg") == 0);
        assertEquals(1, prefInt("metCount"));
        assertTrue(CommonUtil.isToday(SharedPrefsUtil.getValue(Global.mContext, "metDate", ""),
                new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        // Card order: name and age joined by a full-width space, residence, height with cm, then
        // the match.
        assertEquals("小红　28岁\n江苏 常州\n165cm\n匹配度100%\n", topCard(met));
        assertEquals(" 0", text(met.getWindow().getDecorView(), R.id.tv_met_iloveit));

        // A tap opens Hong's profile, and the middle button opens a chat keyed by her mobile,
        // after storing her id under that mobile.
        swipe(met, 0);
        openedDetailOf(met, me, hong);
        met.findViewById(R.id.card_middle_btn).performClick();
        Intent chat = shadowOf(met).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hong.get("mobile"), chat.getStringExtra("userId"));
        assertEquals(id(hong), SharedPrefsUtil.getValue(Global.mContext, (String) hong.get("mobile"), ""));

        // A 400 px swipe to the right records the like on the server, raises the counter to 1 and
        // uncovers Lan's card.
        swipe(met, 400);
        waitFor("the like", () -> server.likes.get(id(me)).contains(id(hong)));
        assertEquals(" 1", text(met.getWindow().getDecorView(), R.id.tv_met_iloveit));
        assertEquals("小兰　35岁\n匹配度0%\n", topCard(met));

        // A swipe to the left is recorded in passedBy and not in likes.
        swipe(met, -400);
        waitFor("the pass", () -> server.passedBy.get(id(me)).contains(id(lan)));
        assertFalse(server.likes.get(id(me)).contains(id(lan)));
        assertEquals(2, prefInt("metCount"));
    }

    @Test
    public void serverErrorIsShown() {
        // Id 999 does not exist on the emptied server, so its error is toasted and no card panel
        // is built.
        storeLogin("999", "无名");
        MainActivity main = start(MainActivity.class);
        waitFor("the error", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.image_slide_panel) == null);
    }

    @Test
    public void withoutNetworkTheRetryDialogReloads() {
        Map<String, Object> me = person("阿明");
        person("小红");
        // The real network is kept so it can be put back; with none active the screen shows the
        // retry dialog and sends no first-page request.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MetActivity met = open(me);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法连接到网络，请检查设置后，点击刷新", shadowOf(dialog).getMessage().toString());
        assertFalse(openedFirstPage(me));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, the dialog's positive button loads the cards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cards", () -> met.findViewById(R.id.image_slide_panel) != null);
        assertTrue(topCard(met).startsWith("小红　"));
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndServed() throws Exception {
        Map<String, Object> me = person("阿明");
        // Three other people leave a card on top for the tap after two likes; with no avatar
        // stored, the tap brings up the upload popup addressed to me.
        person("小红");
        person("小兰");
        person("小芳");
        MetActivity met = met(me);
        waitFor("the avatar flag", () -> prefInt("hasHeaderImg") == 0);
        swipe(met, 400);
        swipe(met, 400);
        swipe(met, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("阿明，只有上传头像，", ((TextView) popup.findViewById(R.id.tv_popupwindows_name)).getText().toString());
        popup.findViewById(R.id.bt_popupwindows_album).performClick();

        Intent pick = shadowOf(met).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "picked.png"));
        // The gallery result carries a file uri, and the screen then asks for a crop of that same
        // uri.
        shadowOf(met).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(met).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFF2E9E5B);
        File blocked = new File(Environment.getExternalStorageDirectory(), "my_icon");
        // A plain file where the app writes its my_icon folder makes saving fail, giving the
        // failure toast; after deleting it the same crop result is sent again.
        assertTrue(blocked.createNewFile()); // a file where the folder goes: nothing can be written
        shadowOf(met).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped.copy(Bitmap.Config.ARGB_8888, false)));
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(blocked.delete());
        shadowOf(met).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        waitFor("the stored avatar", () -> !SharedPrefsUtil.getValue(Global.mContext, "avatar", "").isEmpty());
        String avatar = SharedPrefsUtil.getValue(Global.mContext, "avatar", "");
        // The stored address is the server's Upload folder, my id and the headerImg name the stub
        // server put in my user.
        assertEquals(Global.serverPath + "Upload/" + id(me) + "/" + me.get("headerImg"), avatar);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefInt("hasHeaderImg"));
        assertEquals(avatar, UserInfoCacheSvc.getUserInfo((String) me.get("mobile")).getAvatarUrl());
        // The bytes saved on the device must equal the bytes served at the avatar address; a 127.*
        // host is reached directly under AppTestBase's proxy selector.
        byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "my_icon/my_icon.jpg").toPath());
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
    }

    /** Starts the screen that the card header's view opens. */
    private static <T extends Activity> T header(MetActivity met, int view, Class<T> cls) {
        // next waits for the started screen, checks its class and builds it.
        met.findViewById(view).performClick();
        return next(met, cls);
    }

    @Test
    public void nearbyPeopleAreListedByDistance() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.81);
        here.setLongitude(119.97);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // My fix is 31.81, 119.97: the near person is 0.01° of longitude away, about 1.113 km ×
        // cos 31.81° ≈ 945 m, the far one 75.7 km, and the person with no position is left out.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Map<String, Object> me = person("阿明");
        person("远方", "headerImg", "far.png", "wei", 31.3, "jing", 120.5);
        Map<String, Object> near = person("近邻", "headerImg", "near.png", "wei", 31.81, "jing", 119.98);
        person("没定位");
        MetActivity met = met(me);
        waitFor("the stored location", () -> "31.81".equals(SharedPrefsUtil.getValue(Global.mContext, "pref_location_latitude", "")));

        NearbyActivity nearby = header(met, R.id.iv_met_leftImg, NearbyActivity.class);
        ListView list = (ListView) nearby.findViewById(R.id.met_mListView);
        // Rows hold up to three people, so two people make one row with its third slot invisible.
        waitFor("the people nearby", () -> list.getAdapter().getCount() == 1);
        // My own longitude reached the server from the location the app stored.
        assertEquals(119.97, (Double) me.get("jing"), 1e-9);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("近邻 945m 远方 75.7km", text(row, R.id.tv_nearby_leftname) + " " + text(row, R.id.tv_nearby_leftdistance)
                + " " + text(row, R.id.tv_nearby_middlename) + " " + text(row, R.id.tv_nearby_middledistance));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ll_nearby_third).getVisibility());
        row.findViewById(R.id.ll_nearby_first).performClick();
        openedDetailOf(nearby, me, near);
    }

    @Test
    public void locationIsAskedAgainWhenMetIsBackOnScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.81);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MetActivity met = met(person("阿明"));
        waitFor("the stored location", () -> "31.81".equals(SharedPrefsUtil.getValue(Global.mContext, "pref_location_latitude", "")));

        // After the stop the fix moves to 31.9; after the restart, 61 s of looper time must be
        // enough for the new latitude to be stored.
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(met);
        here.setLatitude(31.9);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ShadowInstrumentation.getInstrumentation().callActivityOnRestart(met);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("31.9", SharedPrefsUtil.getValue(Global.mContext, "pref_location_latitude", ""));
    }

    @Test
    public void withoutALocationNobodyNearbyIsAsked() {
        // No permission and no fix are given here, so the nearby screen toasts the error and lists
        // nobody.
        MetActivity met = met(person("阿明"));
        NearbyActivity nearby = header(met, R.id.iv_met_leftImg, NearbyActivity.class);
        waitFor("the error", () -> "errorCode =未能获取您的位置，请打开定位后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) nearby.findViewById(R.id.met_mListView)).getAdapter().getCount());
    }

    @Test
    public void peopleILikeAreListed() {
        Map<String, Object> me = person("阿明");
        Map<String, Object> hong = person("小红");
        Map<String, Object> lan = person("小兰");
        // Likes are set on the server directly, in the order Hong then Lan, with a like date for
        // Hong only.
        server.likes.put(id(me), new java.util.LinkedHashSet<>(java.util.Arrays.asList(id(hong), id(lan))));
        server.likeDays.put(id(me) + ">" + id(hong), "2016-05-01");
        MetActivity met = met(me);

        FavoriteActivity favor = header(met, R.id.tv_met_iloveit, FavoriteActivity.class);
        ListView list = (ListView) favor.findViewById(R.id.favor_mListView);
        waitFor("the people I like", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Lan fills the left slot and Hong the middle one, whose click opens Hong's profile.
        assertEquals("小兰 小红", text(row, R.id.tv_favorite_leftname) + " " + text(row, R.id.tv_favorite_middlename));
        row.findViewById(R.id.ll_favorite_second).performClick();
        openedDetailOf(favor, me, hong);
        assertEquals(View.GONE, favor.findViewById(R.id.tv_favor_nobody).getVisibility());
    }

    @Test
    public void nobodyLikedShowsTheNobodyText() {
        // Nobody is liked, so the list stays empty and the nobody text is shown.
        MetActivity met = met(person("阿明"));
        FavoriteActivity favor = header(met, R.id.tv_met_iloveit, FavoriteActivity.class);
        waitFor("the nobody text", () -> favor.findViewById(R.id.tv_favor_nobody).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) favor.findViewById(R.id.favor_mListView)).getAdapter().getCount());
    }
}
