/*
 * Drives the Mine tab of the main screen, and each screen reached from it, under Robolectric,
 * while the app talks to a stub server whose user records the tests edit and read directly. Each
 * test first calls login, which creates a server user with a fresh mobile number and stores the
 * device's login state. It then builds the main screen with mineTab and reaches later screens
 * through click or opens. Robolectric neither runs started activities nor returns their results by
 * itself, so the tests take the started intents, get the activities through next or start, and
 * hand results back with receiveResult. Asynchronous loads are awaited with waitFor on a visible
 * outcome, such as a text, a toast or a dialog, before asserting.
 */
package cn.evlarel.czlovestory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evlarel.czlovestory.AppTestBase;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.AboutMeActivity;
import cn.evlarel.czlovestory.activity.other.AccountActivity;
import cn.evlarel.czlovestory.activity.other.CertificationActivity;
import cn.evlarel.czlovestory.activity.other.FeedbackActivity;
import cn.evlarel.czlovestory.activity.other.FocusMeActivity;
import cn.evlarel.czlovestory.activity.other.ImageShower;
import cn.evlarel.czlovestory.activity.other.InviteFriends;
import cn.evlarel.czlovestory.activity.other.ModifyPassword;
import cn.evlarel.czlovestory.activity.other.MyAlbumActivity;
import cn.evlarel.czlovestory.activity.other.MyGiftActivity;
import cn.evlarel.czlovestory.activity.other.OpenDiamondMember;
import cn.evlarel.czlovestory.activity.other.OpenGoldMember;
import cn.evlarel.czlovestory.activity.other.OpenMember;
import cn.evlarel.czlovestory.activity.other.OtherSettingsActivity;
import cn.evlarel.czlovestory.activity.other.PhoneCertification;
import cn.evlarel.czlovestory.activity.other.ProfileActivity;
import cn.evlarel.czlovestory.activity.other.RealNameCertification;
import cn.evlarel.czlovestory.activity.other.RechargeActivity;
import cn.evlarel.czlovestory.activity.other.UpLoadID;
import cn.evlarel.czlovestory.arcprogress.DonutProgress;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/** The Mine tab and the screens it leads to, against a user on the stub server. */
public class MineActivityTest extends AppTestBase {

    /**
     * Static, so it keeps counting across every test in the run and no two logins share a mobile
     * number on the stub server.
     */
    private static int nextMobile = 0;
    /**
     * Set by each mineTab call, so it always holds the newest main screen; tests read its title
     * bar and check that it finishes on log-out.
     */
    private MainActivity main;

    /** A user on the server, logged in on this device as LoginActivity leaves it. */
    private static Map<String, Object> login(String nickName) {
        // The counter is zero-padded to four digits, so the first three calls give 13700000000,
        // 13700000001 and 13700000002; the padding widens the number only after 9999.
        String mobile = "1370000" + String.format("%04d", nextMobile++);
        // The tests treat the returned map as the server's live record. Puts made after this line
        // change what the app later loads, and asserts on it read back what the app saved.
        Map<String, Object> me = server.newUser(mobile, CommonUtil.md5("123456"));
        me.put("nickName", nickName);
        me.put("sex", "1");
        // The stored login gets only the id and nickname, so the mobile is stored on the next line
        // for the screens that show or send it.
        storeLogin((String) me.get("id"), nickName);
        SharedPrefsUtil.putValue(Global.mContext, "mobile", mobile);
        return me;
    }

    /** The Mine tab of a new main screen. */
    private MineActivity mineTab() {
        main = start(MainActivity.class);
        // Tab index 4 is the one the cast below expects to hold MineActivity; the tab's content is
        // a child activity, which is why it comes from the local activity manager.
        main.getTabHost().setCurrentTab(4);
        return (MineActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Clicks a view of the screen and checks which screen that starts, without starting it. */
    private static Intent opens(Activity from, int id, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so consecutive calls
        // each check only their own click; if the click started nothing it returns null and the
        // next line throws.
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Same click as opens, but it returns a running activity of the expected class, obtained
     * through next, for the test to drive further.
     */
    private static <T extends Activity> T click(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        return next(from, expected);
    }

    /**
     * Works for any TextView subclass, EditText and Button included, and returns the shown text as
     * a plain String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource id the image was created from, so a test can compare it with
     * R.drawable constants instead of comparing bitmaps.
     */
    private static int drawn(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void toast(String expected) {
        // Only the latest toast is checked, so a toast with the same text left over from an
        // earlier step would match at once; tests reset the toasts before expecting a repeated
        // text.
        waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest alert dialog that is not a load dialog, once shown. */
    private static AlertDialog dialog() {
        // ProgressDialog is a subclass of AlertDialog, so without the instanceof check a loading
        // dialog shown first would be returned in place of the real one.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Sends a GET when postBody is null and a POST otherwise, then returns the response body
     * decoded as UTF-8. An error status makes getInputStream throw, which fails the calling test.
     */
    static String http(String url, String postBody) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (postBody != null) {
            // Enabling output makes HttpURLConnection send the request as a POST; the body is
            // written as raw form data with no content type set here.
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the response is what actually performs a GET that has no body, and
        // try-with-resources closes the stream even if reading fails.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void mineTabShowsTheStoredLoginAndOpensItsScreens() {
        Map<String, Object> me = login("小王");
        // A memberService of 5 should show the diamond badge asserted below, and isRealName 1
        // marks the server user as verified.
        me.put("memberService", "5");
        me.put("isRealName", 1);
        String id = (String) me.get("id");
        SharedPrefsUtil.putValue(Global.mContext, "avatar", Global.serverPath + "Upload/" + id + "/");
        // Presetting the stored state to 2 lets the wait below see it change to 0 only once the
        // Met tab has written it.
        SharedPrefsUtil.putValue(Global.mContext, "isRealName", 2);
        MineActivity mine = mineTab();
        waitFor("the member badge", () -> mine.findViewById(R.id.iv_user_member).getVisibility() == View.VISIBLE);
        // The Met tab stores the real-name state; the Mine tab shows it when it comes back.
        waitFor("the real-name state", () -> SharedPrefsUtil.getValue(Global.mContext, "isRealName", 2) == 0);
        // Switching away and back makes the Mine tab resume, so it re-reads the stored state that
        // was written after its first display.
        main.getTabHost().setCurrentTab(0);
        main.getTabHost().setCurrentTab(4);
        assertEquals("我的", text(main, R.id.tv_title));
        assertEquals("小王", text(mine, R.id.user_name));
        assertEquals("编号：" + id, text(mine, R.id.user_num));
        // No avatar image exists under the stored upload path, so the head falls back to the error
        // image for a male user, matching sex "1" set in login.
        assertEquals(R.drawable.image_error_man, drawn(mine.findViewById(R.id.user_head)));
        assertEquals(R.drawable.bg_member_diamond, drawn(mine.findViewById(R.id.iv_user_member)));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.user_realName).getVisibility());

        // Each opens call consumes the intent its own click started, so the eight checks stay
        // independent even though the activities never start.
        opens(mine, R.id.rl_mine_data, ProfileActivity.class);
        opens(mine, R.id.rl_mine_album, MyAlbumActivity.class);
        opens(mine, R.id.ll_my_item1, AccountActivity.class);
        opens(mine, R.id.ll_my_item8, OpenMember.class);
        opens(mine, R.id.ll_my_item2, CertificationActivity.class);
        opens(mine, R.id.ll_my_item3, MyGiftActivity.class);
        opens(mine, R.id.ll_my_item6, InviteFriends.class);
        opens(mine, R.id.ll_my_item7, OtherSettingsActivity.class);

        // Neither member nor verified: no badges.
        me.put("memberService", "0");
        // These puts reach the server record before the fresh mineTab below loads it, so the new
        // screen sees a plain user.
        me.put("isRealName", 0);
        SharedPrefsUtil.putValue(Global.mContext, "isRealName", 2);
        // A new main screen replaces main, which means the first screen's activities are not
        // reused for this check.
        MineActivity plain = mineTab();
        waitFor("no member badge", () -> plain.findViewById(R.id.iv_user_member).getVisibility() == View.GONE);
        assertEquals(View.GONE, plain.findViewById(R.id.user_realName).getVisibility());
    }

    @Test
    public void profileShowsMeAndItsFormSavesMyDetails() throws Exception {
        Map<String, Object> me = login("小王");
        me.put("age", 30);
        me.put("height", 175);
        me.put("residence", "江苏 常州");
        me.put("memberService", "2");
        ProfileActivity profile = click(mineTab(), R.id.rl_mine_data, ProfileActivity.class);
        // The profile loads asynchronously, so the name is waited for before the other fields are
        // read in one pass.
        waitFor("my profile", () -> text(profile, R.id.tv_profile_name).equals("小王"));
        assertEquals("30岁", text(profile, R.id.tv_profile_age));
        assertEquals("175厘米", text(profile, R.id.tv_profile_height));
        assertEquals("江苏 常州", text(profile, R.id.tv_profile_residence));
        // 4 of the 14 profile fields filled in: nickName, sex, height, residence.
        assertEquals(28, ((DonutProgress) profile.findViewById(R.id.profile_arc_progress)).getProgress());
        assertEquals(R.drawable.bg_member_gold, drawn(profile.findViewById(R.id.profile_member)));

        // The profile editing form is a server page shown in a WebView, so the test fetches and
        // posts it directly with http rather than typing into the page.
        String form = shadowOf((WebView) profile.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(form, form.startsWith(Global.serverPath + "editInfo?toUserId=" + me.get("id")));
        assertTrue(http(form, null).contains("name=\"nickName\" value=\"小王\""));
        // The nickname is URL-encoded UTF-8, and residence and income are posted empty; the assert
        // after the save shows that an empty field leaves the stored residence as it was.
        String saved = http(form, "save=1&nickName=%E8%80%81%E7%8E%8B&brithday=1990-01-01&height=180&residence=&income=");
        assertTrue(saved, saved.contains("已保存"));
        assertEquals("江苏 常州", me.get("residence"));
        // Reloading by hand shows that the saved name and height come back from the server, not
        // from the form.
        profile.load();
        waitFor("the saved name", () -> text(profile, R.id.tv_profile_name).equals("老王"));
        assertEquals("180厘米", text(profile, R.id.tv_profile_height));
        // A birthday of only a year is rejected with a format message, and is tested after the
        // good save so that save stands.
        assertTrue(http(form, "save=1&brithday=1990").contains("生日格式"));

        profile.findViewById(R.id.iv_profile_share).performClick();
        // Item 0 of the share chooser leads to the WEIXIN_CIRCLE platform; the test environment
        // makes the share fail, and the failure toast names that platform.
        shadowOf(dialog()).clickOnItem(0);
        toast("WEIXIN_CIRCLE 分享失败啦");
        opens(profile, R.id.rl_profile_visit, FocusMeActivity.class);
    }

    @Test
    public void addedPhotoIsUploadedAndShownWaitingForApproval() throws Exception {
        Map<String, Object> me = login("小王");
        String id = (String) me.get("id");
        // The server already holds one approved photo, backed by a real PNG copied from the stubs,
        // so the new upload becomes the second photo in the album.
        Path dir = Files.createDirectories(server.uploads.resolve(id));
        Files.copy(Paths.get("stubs/server/Upload/adv/ad1.png"), dir.resolve("old.png"));
        Map<String, Object> approved = new LinkedHashMap<>();
        approved.put("id", "p1");
        approved.put("imgPath", "old.png");
        approved.put("isThrough", "1");
        server.photos.computeIfAbsent(id, k -> new ArrayList<>()).add(approved);

        MineActivity mine = mineTab();
        mine.findViewById(R.id.item_grida_image4).performClick();
        // The photo chooser is a PopupWindow rather than a dialog, so it is found through the
        // application shadow's latest popup.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        chooser.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(mine).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Without an output URI, a camera capture returns its picture as a Bitmap in the "data"
        // extra; the 40 × 30 bitmap stands in for that thumbnail.
        shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));

        MyAlbumActivity album = next(mine, MyAlbumActivity.class);
        ListView list = (ListView) album.findViewById(R.id.mListView);
        // The list has one row because a row has three slots (left, middle and third) and the
        // album holds two photos. The result intent shows the album has also reported back to the
        // Mine tab.
        waitFor("the album with the new photo", () -> list.getAdapter().getCount() == 1 && shadowOf(album).getResultIntent() != null);
        // Index 1 is the photo uploaded just now, after the approved one at index 0; its file must
        // exist on disk with content.
        Map<String, Object> added = server.photos.get(id).get(1);
        assertTrue(Files.size(server.uploads.resolve(id).resolve((String) added.get("imgPath"))) > 0);
        View row = list.getAdapter().getView(0, null, list);
        // The first slot's photo is approved, so its waiting marker is hidden, while the new photo
        // in the middle slot still shows one; the empty third slot stays INVISIBLE, keeping its
        // space.
        assertEquals(View.GONE, row.findViewById(R.id.through_myalbum_left).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.through_myalbum_middle).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.fl_myalbum_third).getVisibility());

        Intent result = shadowOf(album).getResultIntent();
        // The result carries the photo count as a string and one URL per photo, numbered from 1;
        // url2 is the new photo under the user's upload folder.
        assertEquals("2", result.getStringExtra("length"));
        assertEquals(Global.serverPath + "Upload/" + id + "/" + added.get("imgPath"), result.getStringExtra("url2"));
        // The album's result is handed to the Mine tab by hand, which is what makes it load the
        // second grid thumbnail.
        shadowOf(mine).receiveResult(album.getIntent(), Activity.RESULT_OK, result);
        ImageView thumb = (ImageView) mine.findViewById(R.id.item_grida_image2);
        waitFor("the album thumbnail", () -> thumb.getDrawable() != null);

        // Clicking the first slot opens the image viewer with that photo's URL, which is the same
        // url1 the result reported.
        row.findViewById(R.id.fl_myalbum_first).performClick();
        Intent shower = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageShower.class.getName(), shower.getComponent().getClassName());
        assertEquals(result.getStringExtra("url1"), shower.getStringExtra("imgUrl"));
    }

    @Test
    public void aRowShowingApprovedPhotosMarksTheWaitingOneItIsReusedFor() {
        Map<String, Object> me = login("小王");
        // Three approved photos and one waiting photo give two rows: three in the first row and
        // the waiting one alone in the second.
        for (String isThrough : new String[] {"1", "1", "1", "0"}) {
            Map<String, Object> photo = new LinkedHashMap<>();
            // Ids come from the list's size before each add, giving q0, q1, q2 and q3, with image
            // paths named after them.
            photo.put("id", "q" + server.photos.computeIfAbsent((String) me.get("id"), k -> new ArrayList<>()).size());
            photo.put("imgPath", photo.get("id") + ".png");
            photo.put("isThrough", isThrough);
            server.photos.get(me.get("id")).add(photo);
        }
        MyAlbumActivity album = click(mineTab(), R.id.rl_mine_album, MyAlbumActivity.class);
        ListView list = (ListView) album.findViewById(R.id.mListView);
        waitFor("two rows", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.through_myalbum_left).getVisibility());
        // Passing row back as the convertView makes the adapter reuse it for row 1. The view is
        // returned as is, and its left marker must now show for the waiting photo, so a reused row
        // may not keep the approved row's hidden marker.
        assertEquals(row, list.getAdapter().getView(1, row, list));
        assertEquals(View.VISIBLE, row.findViewById(R.id.through_myalbum_left).getVisibility());
    }

    @Test
    public void unpaidRechargeLeavesTheBalance() {
        Map<String, Object> me = login("小王");
        me.put("balance", 50);
        AccountActivity account = click(mineTab(), R.id.ll_my_item1, AccountActivity.class);
        waitFor("the balance", () -> text(account, R.id.tv_account_balance).equals("50 龙豆"));
        RechargeActivity recharge = click(account, R.id.ll_account_item1, RechargeActivity.class);
        waitFor("the balance", () -> text(recharge, R.id.tv_recharge_balance).equals("当前余额：50 龙豆"));
        ((GridView) recharge.findViewById(R.id.gv_recharge_sum)).performItemClick(null, 3, 3);
        // Grid position 3 is the amount that the order below records as 100 yuan.
        recharge.findViewById(R.id.confirm_recharge).performClick();

        AlertDialog confirm = dialog();
        // The order is created before the confirm dialog appears, so the last order on the server
        // is this one, still unpaid.
        Map<String, Object> order = server.orders.get(server.orders.size() - 1);
        assertEquals(100, order.get("money"));
        assertEquals("unpaid", order.get("state"));
        TextView message = (TextView) confirm.findViewById(android.R.id.message);
        // The dialog shows the order number, the price and the 龙豆 received; here 100 yuan buys
        // 1000.
        assertEquals("订单号：" + order.get("orderNum") + "\n支付 100 元，获得 1000 龙豆", message.getText().toString());
        // Confirming tries to pay; the payment does not complete in the test, so the app must
        // report that and leave the balance alone.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("支付未完成，充值未到账");
        // Both the server record and the screen still show 50, so nothing was credited locally
        // either.
        assertEquals(50, me.get("balance"));
        assertEquals("当前余额：50 龙豆", text(recharge, R.id.tv_recharge_balance));
    }

    @Test
    public void unpaidMembershipLeavesThePlan() {
        Map<String, Object> me = login("小王");
        me.put("memberService", "1");
        me.put("endData", "2031-01-01");
        OpenMember member = click(mineTab(), R.id.ll_my_item8, OpenMember.class);
        // memberService 1 and the end date in the server record are turned into the plan line
        // shown at the top.
        waitFor("my plan", () -> text(member, R.id.tv_openmember_top).equals("您已开通1个月黄金会员！\n截至日期：2031-01-01"));

        OpenGoldMember gold = click(member, R.id.ll_openmember_item1, OpenGoldMember.class);
        // The third gold button records an order for memberService 3 at 148; the diamond button
        // below records 518.
        gold.findViewById(R.id.bt_goldmember_item3).performClick();
        toast("支付未完成，会员未开通");
        Map<String, Object> order = server.orders.get(server.orders.size() - 1);
        assertEquals("3", order.get("memberService"));
        assertEquals(148, order.get("money"));

        // Both purchases end with the same toast text, so the earlier toast is cleared; otherwise
        // the second wait would pass at once.
        ShadowToast.reset();
        OpenDiamondMember diamond = click(member, R.id.ll_openmember_item2, OpenDiamondMember.class);
        diamond.findViewById(R.id.bt_diamondmember_item2).performClick();
        toast("支付未完成，会员未开通");
        assertEquals(518, server.orders.get(server.orders.size() - 1).get("money"));
        // A failed payment leaves the user on the purchase screen, and the plan stays 1 both on
        // the server and in the stored preferences.
        assertFalse(diamond.isFinishing());
        assertEquals("1", me.get("memberService"));
        assertEquals("1", SharedPrefsUtil.getValue(Global.mContext, "memberService", ""));
    }

    @Test
    public void realNameApplicationWaitsForReviewThenPasses() throws Exception {
        Map<String, Object> me = login("小王");
        // Overwrites the mobile that login stored, so the masking below can be checked on a known
        // number.
        SharedPrefsUtil.putValue(Global.mContext, "mobile", "13912345678");
        CertificationActivity certification = click(mineTab(), R.id.ll_my_item2, CertificationActivity.class);
        PhoneCertification phone = click(certification, R.id.ll_certification_item1, PhoneCertification.class);
        // 13912345678 keeps its first three and last four digits, giving 139****5678.
        assertEquals("认证号码：139****5678", text(phone, R.id.tv_phone_num));

        RealNameCertification realName = click(certification, R.id.ll_certification_item2, RealNameCertification.class);
        // An enabled join button means the user has neither applied nor passed; it stays disabled
        // once an application is pending.
        waitFor("not verified yet", () -> realName.findViewById(R.id.btn_realname_join).isEnabled());
        UpLoadID upload = click(realName, R.id.btn_realname_join, UpLoadID.class);
        upload.findViewById(R.id.id_photoview).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI has no real media behind it, so its stream is registered with the
        // stub PNG's bytes for the app's ContentResolver to read.
        shadowOf(upload.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/server/Upload/adv/ad1.png"))));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) upload.findViewById(R.id.id_photoview)).getDrawable());
        ((EditText) upload.findViewById(R.id.et_uploadid_realname)).setText("王小明");
        ((EditText) upload.findViewById(R.id.et_uploadid_num)).setText("3204");
        // A four-digit ID number must be refused with a format toast before anything is sent.
        upload.findViewById(R.id.btn_uploadid_next).performClick();
        toast("身份证号格式不正确");

        ((EditText) upload.findViewById(R.id.et_uploadid_num)).setText("32040219900101123X");
        // An 18-character number ending in X passes the check, and the screen finishes with
        // RESULT_OK once the server has taken the application.
        upload.findViewById(R.id.btn_uploadid_next).performClick();
        waitFor("the application sent", upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        @SuppressWarnings("unchecked")
        Map<String, Object> apply = (Map<String, Object>) me.get("realNameApply");
        assertEquals("王小明", apply.get("realName"));
        assertEquals("32040219900101123X", apply.get("idNumber"));
        // The upload screen's result is returned to the real-name screen by hand; with a null data
        // intent, RESULT_OK alone switches the button to waiting.
        shadowOf(realName).receiveResult(upload.getIntent(), Activity.RESULT_OK, null);
        assertEquals("正在等待审核", text(realName, R.id.btn_realname_join));

        // A fresh screen must get the waiting state from the server, not from the previous
        // screen's memory.
        RealNameCertification again = start(RealNameCertification.class);
        waitFor("waiting for review", () -> text(again, R.id.btn_realname_join).equals("正在等待审核"));
        assertFalse(again.findViewById(R.id.btn_realname_join).isEnabled());

        // The stub server's passRealName endpoint approves the application, and the next fresh
        // screen must then show the pass.
        assertTrue(http(Global.serverPath + "passRealName?userId=" + me.get("id"), null).contains("审核通过"));
        RealNameCertification passed = start(RealNameCertification.class);
        waitFor("the pass", () -> text(passed, R.id.btn_realname_join).equals("实名验证已通过"));
        assertFalse(passed.findViewById(R.id.btn_realname_join).isEnabled());
    }

    @Test
    public void inviteShowsThePageAndTheShareFails() {
        login("小王");
        InviteFriends invite = click(mineTab(), R.id.ll_my_item6, InviteFriends.class);
        // The invite page address is fixed; the test checks only what the WebView was asked to
        // load.
        assertEquals("http://www.app.example/wap.html",
                shadowOf((WebView) invite.findViewById(R.id.invitefriends_webView)).getLastLoadedUrl());
        invite.findViewById(R.id.iv_invitefriends_share).performClick();
        // Item 1 of the share chooser leads to SINA, which fails just as the profile share does.
        shadowOf(dialog()).clickOnItem(1);
        toast("SINA 分享失败啦");
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNewOneLogsIn() throws Exception {
        Map<String, Object> me = login("小王");
        OtherSettingsActivity settings = click(mineTab(), R.id.ll_my_item7, OtherSettingsActivity.class);
        ModifyPassword modify = click(settings, R.id.ll_othersettings_item1, ModifyPassword.class);
        // The three values line up with the fields array: a wrong old password, then the new one
        // twice.
        String[] wrongOld = {"000000", "654321", "654321"};
        int[] fields = {R.id.et_password_old, R.id.et_password_new, R.id.et_password_new2};
        for (int i = 0; i < 3; i++) {
            ((EditText) modify.findViewById(fields[i])).setText(wrongOld[i]);
        }
        // A wrong old password must be refused with a toast and leave the server's stored hash
        // unchanged.
        modify.findViewById(R.id.btn_modify).performClick();
        toast("原密码错误");
        assertEquals(CommonUtil.md5("123456"), me.get("password"));

        ((EditText) modify.findViewById(R.id.et_password_old)).setText("123456");
        // Only the old field changes; the new and repeated fields still hold 654321 from the first
        // attempt.
        modify.findViewById(R.id.btn_modify).performClick();
        toast("密码修改成功");
        next(modify, OtherSettingsActivity.class);
        assertEquals(CommonUtil.md5("654321"), SharedPrefsUtil.getValue(Global.mContext, "password", ""));
        // After the change the stored password is the MD5 of the new one. No request URL may carry
        // a password; the check after this one does send the hash in a query string, but only
        // after that has been verified.
        assertNoPasswordInUrls();
        // The stub login endpoint takes the mobile and the MD5 hash, so a success state proves the
        // server now holds the new hash.
        String login = http(Global.serverPath + "login?mobile=" + me.get("mobile") + "&password=" + CommonUtil.md5("654321"), null);
        assertTrue(login, login.startsWith("{\"state\":\"success\""));
    }

    @Test
    public void feedbackIsSentOnlyWithTextAndAboutShowsItsPage() {
        Map<String, Object> me = login("小王");
        OtherSettingsActivity settings = click(mineTab(), R.id.ll_my_item7, OtherSettingsActivity.class);
        FeedbackActivity feedback = click(settings, R.id.ll_othersettings_item3, FeedbackActivity.class);
        View send = feedback.findViewById(R.id.btn_feedback);
        // The send button stays disabled while the feedback field is empty.
        assertFalse(send.isEnabled());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("很好用");
        // The counter counts characters, not bytes: 很好用 is three characters out of a 255 limit.
        assertEquals("3/255", text(feedback, R.id.feedback_counter));
        send.performClick();
        toast("提交成功，感谢您的支持");
        Map<String, Object> stored = server.feedbacks.get(server.feedbacks.size() - 1);
        assertEquals(me.get("id"), stored.get("userId"));
        assertEquals("很好用", stored.get("content"));
        // After sending, the field is cleared, so the counter drops to 0/255 and the button is
        // disabled again.
        assertEquals("0/255", text(feedback, R.id.feedback_counter));
        assertFalse(send.isEnabled());

        AboutMeActivity about = click(settings, R.id.ll_othersettings_item4, AboutMeActivity.class);
        // The about page is built as an HTML string, not loaded from a URL, so its data is
        // searched for the app's name.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.aboutme_webView)).getLastLoadDataWithBaseURL().data.contains(about.getString(R.string.app_name)));
        about.findViewById(R.id.iv_aboutme_back).performClick();
        // The back arrow only finishes the screen; the test checks that it finishes.
        assertTrue(about.isFinishing());
    }

    @Test
    public void logOutCancelledKeepsTheLoginAndConfirmedClearsItAndGoesToLogin() {
        Map<String, Object> me = login("小王");
        // Logs in to the chat client so there is a current user whose removal the confirmed
        // log-out can show; the callbacks are left empty because only getCurrentUser is checked.
        EMClient.getInstance().login((String) me.get("mobile"), "123456", new EMCallBack() {
            public void onSuccess() {
            }

            public void onProgress(int progress, String status) {
            }

            public void onError(int code, String error) {
            }
        });
        MineActivity mine = mineTab();
        OtherSettingsActivity settings = click(mine, R.id.ll_my_item7, OtherSettingsActivity.class);
        settings.findViewById(R.id.btn_othersettings_next).performClick();
        AlertDialog asked = dialog();
        // The neutral button cancels: the stored user id, the chat user and the settings screen
        // all stay.
        asked.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("the dialog closed", () -> !asked.isShowing());
        assertEquals(me.get("id"), SharedPrefsUtil.getValue(Global.mContext, "userId", ""));
        assertEquals(me.get("mobile"), EMClient.getInstance().getCurrentUser());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.btn_othersettings_next).performClick();
        // The positive button confirms. It opens the login screen, clears the stored user id and
        // the chat user, and finishes the main screen, the Mine tab and settings.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(settings, LoginActivity.class);
        assertEquals("", SharedPrefsUtil.getValue(Global.mContext, "userId", ""));
        // getCurrentUser returns null after the chat client logs out.
        assertEquals(null, EMClient.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        assertTrue(mine.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
