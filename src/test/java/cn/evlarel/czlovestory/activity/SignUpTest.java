/*
 * Drives login, three-step registration and password reset from the first screen against the stub
 * server. Each test checks what landed in the preferences, in the server's user map and in the
 * chat client. Most tests reach later steps by chaining helpers: loginWithoutProfile creates a
 * user with no profile, whose login lands on registration step two, and fillProfile completes that
 * step and returns step three. Text fields are set directly and buttons clicked with performClick,
 * and server answers are awaited through toasts or waitFor. Grid taps sleep first, because the
 * screens drop a tap that comes within half a second of the previous one.
 */
package cn.evlarel.czlovestory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.evlarel.czlovestory.AppTestBase;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.activity.other.Declaraction;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.easeui.UserInfoCacheSvc;

import com.hyphenate.chat.EMClient;

/** Login, registration (three steps) and password reset, from the first screen. */
public class SignUpTest extends AppTestBase {

    @Test
    public void loginWithFullProfileStoresItAndOpensMain() {
        Map<String, Object> user = server.newUser("13800000001", CommonUtil.md5("s3cret"));
        user.put("nickName", "小李");
        // The sex is stored as an Integer on the server and comes back as the string "1" in the
        // preferences.
        user.put("sex", 1);
        user.put("headerImg", "a.png");
        String id = (String) user.get("id");

        LoginActivity login = login("13800000001", "s3cret");
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13800000001", pref("mobile"));
        assertEquals(CommonUtil.md5("s3cret"), pref("password"));
        assertEquals(id, pref("userId"));
        assertEquals("小李", pref("nickName"));
        assertEquals("1", pref("sex"));
        // The avatar preference is built from the server path, the user id and the image file
        // name.
        assertEquals(Global.serverPath + "Upload/" + id + "/a.png", pref("avatar"));
        assertEquals("小李", UserInfoCacheSvc.getUserInfo("13800000001").getNickName());
        assertEquals("13800000001", EMClient.getInstance().getCurrentUser());
        waitFor("the welcome message", () -> String.valueOf(server.systemMessages.get(id)).contains("欢迎回到"));
        assertNoPasswordInUrls();
    }

    @Test
    public void loginRefusesWrongPasswordAndLockedAccountAndBackAsksToExit() {
        server.newUser("13800000002", CommonUtil.md5("right")).put("nickName", "阿明");
        Map<String, Object> locked = server.newUser("13800000012", CommonUtil.md5("right"));
        locked.put("nickName", "阿锁");
        locked.put("isLocked", "1");

        LoginActivity login = login("13800000002", "");
        // With the password empty, the button stays disabled, and the login helper does not click
        // it.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        toast("密码错误");
        // The same login screen is reused for the locked account. Afterwards no user id is stored
        // and no screen has been started.
        login("13800000012", "right", login);
        toast("此账号已被锁定，如有疑问，请联系客服。");
        assertEquals("", pref("userId"));
        assertNull(shadowOf(login).getNextStartedActivity());

        click(login, R.id.btn_qtlogin);
        next(login, RegisterOneActivity.class);
        // Back on the login screen asks before exiting; confirming must finish the screen.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the screens to close", login::isFinishing);
    }

    @Test
    public void registerWithTheTextedCodeOpensTheProfileForm() {
        FirstActivity first = start(FirstActivity.class);
        click(first, R.id.first_reg);
        RegisterOneActivity one = next(first, RegisterOneActivity.class);

        click(one, R.id.tv_xieyi);
        Declaraction terms = next(one, Declaraction.class);
        assertEquals(Declaraction.LICENSE_URL,
                shadowOf((WebView) terms.findViewById(R.id.declaration_webView)).getLastLoadedUrl());
        click(terms, R.id.iv_declaration_back);
        assertTrue(terms.isFinishing());

        Button captcha = (Button) one.findViewById(R.id.btn_captcha);
        // The code button stays disabled until a mobile is typed in.
        assertFalse(captcha.isEnabled());
        type(one, R.id.et_usertel, "13800000005");
        captcha.performClick();
        waitFor("the code", () -> server.smsCodes.containsKey("13800000005"));
        waitFor("the countdown", () -> captcha.getText().toString().endsWith("秒后重新获取"));
        String code = server.smsCodes.get("13800000005");

        // Picks a code that surely differs from the one sent: "654321" if the real code is
        // "123456", otherwise "123456". With a wrong code, no user may be created.
        type(one, R.id.et_captcha, code.equals("123456") ? "654321" : "123456");
        type(one, R.id.et_password, "abc123");
        click(one, R.id.btn_register);
        toast("验证码错误");
        assertNull(userWith("13800000005"));

        type(one, R.id.et_captcha, code);
        click(one, R.id.btn_register);
        next(one, RegisterTwoActivity.class);
        Map<String, Object> user = userWith("13800000005");
        assertEquals(CommonUtil.md5("abc123"), user.get("password"));
        // A correct code creates the user with the hashed password, stores the user id and signs
        // the chat client in with the mobile.
        assertEquals(user.get("id"), pref("userId"));
        assertEquals("13800000005", EMClient.getInstance().getCurrentUser());
        assertNoPasswordInUrls();
    }

    @Test
    public void profileFormPostsTheProfile() throws Exception {
        RegisterTwoActivity two = loginWithoutProfile("13800000003");
        // A user without a profile is sent to step two after login, with this toast.
        toast("使用APP前，请完成注册");
        fillProfile(two);
        Map<String, Object> user = userWith("13800000003");
        assertEquals(user.get("id"), pref("userId"));
        assertEquals("小芳", user.get("nickName"));
        // These values come from fillProfile: sex cell 1, marital cell 1 and a height moved two
        // rows, to 167. Residence, income and education are the pickers' values confirmed as they
        // opened.
        assertEquals(1, user.get("sex"));
        assertEquals("江苏省 常州市 新北区", user.get("residence"));
        assertEquals("1992-05-06", user.get("brithday"));
        assertEquals(167, user.get("height"));
        assertEquals("2000-4000", user.get("income"));
        assertEquals(4, user.get("education"));
        assertEquals(1, user.get("marital"));
        // The age is worked out from the birthday and the current date, so only a lower bound is
        // checked.
        assertTrue((Integer) user.get("age") >= 32);
        assertEquals("小芳", pref("nickName"));
        assertEquals("1", pref("sex"));
    }

    @Test
    public void wantsArePostedAndTheWelcomeGiftCreditedOnce() throws Exception {
        RegisterThreeActivity three = fillProfile(loginWithoutProfile("13800000004"));
        View ages = popup(three, R.id.ll_reg3_item1);
        View bar = ((ViewGroup) ages.findViewById(R.id.layout)).getChildAt(0);
        // Dragging the left end of the age bar to its middle gives 49 to 80.
        drag(bar, 0, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
        click(ages, R.id.tv_reg3_pop_twice_ok);
        assertEquals("49岁 - 80岁", text(three, R.id.tv_reg3_wantAge));
        View incomes = popup(three, R.id.ll_reg3_item5);
        scrollWheel(incomes.findViewById(R.id.loopview_reg3_solo), 2);
        click(incomes, R.id.tv_reg3_pop_solo_ok);
        // The label keeps a leading space, but the stored wantIncome below does not.
        assertEquals(" 6000-9000", text(three, R.id.tv_reg3_wantIncome));
        pick(three, R.id.gv_reg3_wantmarital, 2);
        pick(three, R.id.gv_reg3_wanthouse, 1);
        pick(three, R.id.gv_reg3_wantcar, 2);
        pick(three, R.id.gv_reg3_wantchild, 1);
        click(three, R.id.btn_reg3_done);
        next(three, MainActivity.class);

        Map<String, Object> user = userWith("13800000004");
        assertEquals("49-80", user.get("wantAge"));
        // Height, education, residence and country were never touched, so they are stored at their
        // defaults.
        assertEquals("145-210", user.get("wantHeight"));
        assertEquals("1-7", user.get("wantEducation"));
        assertEquals("江苏省 常州市 新北区", user.get("wantResidence"));
        assertEquals("江苏 常州", user.get("wantCountry"));
        assertEquals("6000-9000", user.get("wantIncome"));
        assertEquals(2, user.get("wantMarital"));
        assertEquals(1, user.get("wantHouse"));
        assertEquals(2, user.get("wantCar"));
        assertEquals(1, user.get("wantChild"));
        // Finishing step three credits 50 to the balance. Doing it again must leave the balance at
        // 50, so the gift is credited only once.
        assertEquals(50, user.get("balance"));
        waitFor("the welcome message", () -> String.valueOf(server.systemMessages.get(user.get("id"))).contains("赠送你50龙豆"));

        RegisterThreeActivity again = start(RegisterThreeActivity.class);
        click(again, R.id.btn_reg3_done);
        next(again, MainActivity.class);
        assertEquals(50, user.get("balance"));
    }

    @Test
    public void pickersReopenedAndConfirmedUntouchedSendWhatTheyShow() throws Exception {
        RegisterTwoActivity two = loginWithoutProfile("13800000008");
        // Income and education are moved two rows and confirmed here. fillProfile then reopens
        // both and confirms them untouched, and the values stored must be the same ones that
        // profileFormPostsTheProfile stores.
        for (int row : new int[] {R.id.ll_reg2_item6, R.id.ll_reg2_item7}) {
            View picker = popup(two, row);
            scrollWheel(picker.findViewById(R.id.loopview), 2);
            click(picker, R.id.tv_reg2_pop_ok);
        }
        RegisterThreeActivity three = fillProfile(two); // reopens both and confirms them untouched
        // Each range is dragged and confirmed, then reopened and confirmed untouched. The age
        // label ending at 18 to 80 shows that the second confirm sent what the reopened bar
        // showed.
        for (int row : new int[] {R.id.ll_reg3_item1, R.id.ll_reg3_item4, R.id.ll_reg3_item6}) {
            View picker = popup(three, row);
            View bar = ((ViewGroup) picker.findViewById(R.id.layout)).getChildAt(0);
            drag(bar, 0, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
            click(picker, R.id.tv_reg3_pop_twice_ok);
            click(popup(three, row), R.id.tv_reg3_pop_twice_ok);
        }
        // The same happens for the wheel rows, which are moved two rows and then reconfirmed
        // untouched.
        for (int row : new int[] {R.id.ll_reg3_item2, R.id.ll_reg3_item3, R.id.ll_reg3_item5}) {
            View picker = popup(three, row);
            scrollWheel(picker.findViewById(R.id.loopview_reg3_solo), 2);
            click(picker, R.id.tv_reg3_pop_solo_ok);
            click(popup(three, row), R.id.tv_reg3_pop_solo_ok);
        }
        assertEquals("18岁 - 80岁", text(three, R.id.tv_reg3_wantAge));
        click(three, R.id.btn_reg3_done);
        next(three, MainActivity.class);

        Map<String, Object> user = userWith("13800000008");
        assertEquals("2000-4000", user.get("income"));
        assertEquals(4, user.get("education"));
        assertEquals(Arrays.asList("18-80", "145-210", "1-7", "江苏省 常州市 新北区", "江苏 常州", "2000-4000"),
                Arrays.asList(user.get("wantAge"), user.get("wantHeight"), user.get("wantEducation"),
                        user.get("wantResidence"), user.get("wantCountry"), user.get("wantIncome")));
    }

    @Test
    public void skippingWantsOpensMainWithoutPosting() throws Exception {
        RegisterThreeActivity three = fillProfile(loginWithoutProfile("13800000006"));
        // Skipping posts no wants and gives no gift, so wantAge stays null and the balance stays
        // 0. The welcome message is still sent.
        click(three, R.id.tv_reg3_skip);
        next(three, MainActivity.class);
        Map<String, Object> user = userWith("13800000006");
        waitFor("the welcome message", () -> String.valueOf(server.systemMessages.get(user.get("id"))).contains("欢迎加入"));
        assertNull(user.get("wantAge"));
        assertEquals(0, user.get("balance"));
    }

    @Test
    public void resetPasswordWithTheTextedCode() {
        Map<String, Object> user = server.newUser("13800000007", CommonUtil.md5("old111"));
        user.put("nickName", "老王");
        LoginActivity login = login("", "");
        click(login, R.id.tv_login_wenti);
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);

        type(reset, R.id.et_reset_usertel, "13800000007");
        click(reset, R.id.btn_reset_captcha);
        waitFor("the code", () -> server.smsCodes.containsKey("13800000007"));
        String code = server.smsCodes.get("13800000007");
        type(reset, R.id.et_reset_captcha, code);
        type(reset, R.id.et_reset_password, "new222");
        type(reset, R.id.et_reset_password2, "new223");
        click(reset, R.id.btn_reset_confirm);
        // The mismatch is caught on the screen itself, so the toast is read at once without
        // waiting.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_reset_password2, "new222");
        type(reset, R.id.et_reset_captcha, code.equals("123456") ? "654321" : "123456");
        click(reset, R.id.btn_reset_confirm);
        toast("验证码错误");
        // With a wrong code, the stored password must stay unchanged.
        assertEquals(CommonUtil.md5("old111"), user.get("password"));

        type(reset, R.id.et_reset_captcha, code);
        click(reset, R.id.btn_reset_confirm);
        LoginActivity again = next(reset, LoginActivity.class);
        // A successful reset returns to login. The old password is then refused and the new one
        // accepted.
        assertEquals(CommonUtil.md5("new222"), user.get("password"));
        login("13800000007", "old111", again);
        toast("密码错误");
        login("13800000007", "new222", again);
        next(again, MainActivity.class);
        assertNoPasswordInUrls();
    }

    // ---- the steps ----

    /** First screen → Login, with the fields filled and, when both are, Login clicked. */
    private static LoginActivity login(String mobile, String password) {
        FirstActivity first = start(FirstActivity.class);
        click(first, R.id.first_login);
        LoginActivity login = next(first, LoginActivity.class);
        login(mobile, password, login);
        return login;
    }

    private static void login(String mobile, String password, LoginActivity login) {
        type(login, R.id.et_usertel, mobile);
        type(login, R.id.et_password, password);
        // The login button is disabled while a field is empty, so it is clicked only when both are
        // filled in.
        if (!mobile.isEmpty() && !password.isEmpty()) {
            click(login, R.id.btn_login);
        }
    }

    private static RegisterTwoActivity loginWithoutProfile(String mobile) {
        // The user has no profile fields, so logging in leads to registration step two.
        server.newUser(mobile, CommonUtil.md5("pw1234"));
        return next(login(mobile, "pw1234"), RegisterTwoActivity.class);
    }

    /** Fills in the profile form, checking that Next waits for every field, and posts it. */
    private static RegisterThreeActivity fillProfile(RegisterTwoActivity two) throws Exception {
        Button next = (Button) two.findViewById(R.id.btn_reg2_next);
        // Next must stay disabled until every field is set. Both education and the nickname are
        // still needed after the earlier pickers.
        pick(two, R.id.gv_sex, 1);
        pick(two, R.id.gv_maritalstatus, 1);
        click(popup(two, R.id.ll_reg2_item3), R.id.tv_reg2_pop_ok);
        View birthday = popup(two, R.id.ll_reg2_item4);
        ((DatePicker) birthday.findViewById(R.id.datepicker)).updateDate(1992, 4, 6);
        click(birthday, R.id.tv_reg2_pop_ok);
        View height = popup(two, R.id.ll_reg2_item5);
        scrollWheel(height.findViewById(R.id.loopview), 2);
        click(height, R.id.tv_reg2_pop_ok);
        click(popup(two, R.id.ll_reg2_item6), R.id.tv_reg2_pop_ok);
        assertFalse(next.isEnabled());
        click(popup(two, R.id.ll_reg2_item7), R.id.tv_reg2_pop_ok);
        assertFalse(next.isEnabled());
        type(two, R.id.et_nickname, "小芳");
        assertTrue(next.isEnabled());
        // Cancelling the education popup clears its value and disables Next again, until education
        // is confirmed once more.
        click(popup(two, R.id.ll_reg2_item7), R.id.tv_reg2_pop_cancel);
        assertEquals("", text(two, R.id.tv_reg2_education));
        assertFalse(next.isEnabled());
        click(popup(two, R.id.ll_reg2_item7), R.id.tv_reg2_pop_ok);
        assertEquals("1992-05-06", text(two, R.id.tv_reg2_birthday));
        assertEquals("167厘米", text(two, R.id.tv_reg2_stature));
        next.performClick();
        return next(two, RegisterThreeActivity.class);
    }

    // ---- helpers ----

    private static String pref(String key) {
        // A missing key reads as "", so an unset value and an empty one compare the same.
        return SharedPrefsUtil.getValue(Global.mContext, key, "");
    }

    private static Map<String, Object> userWith(String mobile) {
        for (Map<String, Object> user : server.users.values()) {
            if (mobile.equals(user.get("mobile"))) {
                return user;
            }
        }
        // Returns null when no user has that mobile. The registration tests use this to check that
        // no account was created.
        return null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void toast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a grid cell; the screens drop a tap within half a second of the one before. */
    private static void pick(Activity activity, int gridId, int position) throws InterruptedException {
        // Sleeps 600 ms, past the half-second window, before each tap.
        Thread.sleep(600);
        ((GridView) activity.findViewById(gridId)).performItemClick(null, position, position);
    }

    /** Opens a row's picker popup and lays it out on a phone-sized screen. */
    private static View popup(Activity activity, int rowId) {
        click(activity, rowId);
        // The popup is measured and laid out at 480 by 800 pixels, so its wheels and bars have a
        // real size for the drag coordinates.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        return content;
    }

    /** Drags a wheel up by a number of its seven visible rows. */
    private static void scrollWheel(View wheel, int rows) {
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // Drags up from the wheel's centre. For a wheel 700 pixels high, one row is 100 pixels, so
        // 2 rows means a drag of 200 pixels.
        drag(wheel, x, y, x, y - rows * wheel.getHeight() / 7f);
    }

    /** A slow drag (no fling), then time for the view to settle. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // The finger reaches the end at +100 ms and holds still until +1000 ms before lifting at
        // +1200 ms. The speed at release is therefore near zero and no fling starts; one second of
        // idling then lets the view settle.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
