/*
 * Sells the two diamond memberships by reusing OpenGoldMember's static helpers. It passes itself
 * as both the activity and the payment handler, and sends member code "5" or "6" to orderMember.
 * The WeChat result arrives in onResp and goes to payResult, which finishes this screen on
 * success.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.view.View;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** 功能描述:开通钻石会员（6、12个月，会员代码5-6） */
public class OpenDiamondMember extends AbActivity implements View.OnClickListener, IWXAPIEventHandler {

    czlsApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_opendiamondmember);
        mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);
        findViewById(R.id.iv_diamondmember_back).setOnClickListener(this);
        findViewById(R.id.bt_diamondmember_item1).setOnClickListener(this);
        findViewById(R.id.bt_diamondmember_item2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_diamondmember_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.bt_diamondmember_item1: // 6个月
                // The same order path as gold membership, but with diamond code "5", which
                // MineActivity later shows as the diamond badge.
                OpenGoldMember.orderMember(this, this, "5");
                break;
            case R.id.bt_diamondmember_item2: // 12个月
                OpenGoldMember.orderMember(this, this, "6");
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Result handling is shared with OpenGoldMember, so success closes this screen and any
        // other error code only shows a toast.
        OpenGoldMember.payResult(this, resp);
    }

    @Override
    protected void onDestroy() {
        mApplication.removeActivity(this);
        super.onDestroy();
    }
}
