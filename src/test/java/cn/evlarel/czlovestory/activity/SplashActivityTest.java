/*
 * Checks where the splash screen leads and how it handles its ad: with no stored login it opens
 * FirstActivity, and with one it opens MainActivity. The ad address is fetched on one launch and
 * saved in shared preferences under "advUrl", and only a later launch shows it.
 */
package cn.evlarel.czlovestory.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import cn.evlarel.czlovestory.AppTestBase;
import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;

import com.loopj.android.image.SmartImageView;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void nobodyStoredGoesToFirst() {
        next(start(SplashActivity.class), FirstActivity.class);
    }

    @Test
    public void storedLoginGoesToMainWithItsTabs() {
        storeLogin("1", "小王");
        // storeLogin saves id "1" and a nickname, which is enough for the splash to skip
        // FirstActivity.
        MainActivity main = next(start(SplashActivity.class), MainActivity.class);
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
    }

    @Test
    public void adIsStoredThenShownOnTheNextLaunch() {
        SplashActivity first = start(SplashActivity.class);
        // On the first launch nothing is stored yet under "advUrl", so the ad view stays hidden.
        assertEquals(View.GONE, first.findViewById(R.id.iv_adv).getVisibility());
        final String adUrl = Global.serverPath + "Upload/adv/ad1.png";
        // The splash saves the server's ad address in the background, so the test polls the
        // preference instead of reading it once.
        waitFor("the stored ad", () -> SharedPrefsUtil.getValue(Global.mContext, "advUrl", "").equals(adUrl));

        // A second launch finds the stored address and shows the image view, whose picture is
        // downloaded afterwards.
        final SmartImageView ad = (SmartImageView) start(SplashActivity.class).findViewById(R.id.iv_adv);
        assertEquals(View.VISIBLE, ad.getVisibility());
        waitFor("the ad's picture", () -> ad.getDrawable() != null);
    }
}
