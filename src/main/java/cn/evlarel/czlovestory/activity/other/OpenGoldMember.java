/*
 * Sells the four gold memberships and holds the order and result steps the diamond screen reuses.
 * orderMember signs userId and memberService, asks the buyMember service, and hands a successful
 * answer to RechargeActivity.wxPay. The WeChat result then reaches the handler's onResp, which
 * calls payResult: success closes the screen, and other codes only toast. Codes 1 to 4 map to 1,
 * 3, 6 and 12 months.
 */
package cn.evlarel.czlovestory.activity.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.CommonUtil;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.GsonTools;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.TreeMap;

/** 功能描述:开通黄金会员（1、3、6、12个月，会员代码1-4） */
public class OpenGoldMember extends AbActivity implements View.OnClickListener, IWXAPIEventHandler {

    czlsApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_opengoldmember);
        mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);
        findViewById(R.id.iv_goldmember_back).setOnClickListener(this);
        findViewById(R.id.bt_goldmember_item1).setOnClickListener(this);
        findViewById(R.id.bt_goldmember_item2).setOnClickListener(this);
        findViewById(R.id.bt_goldmember_item3).setOnClickListener(this);
        findViewById(R.id.bt_goldmember_item4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_goldmember_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.bt_goldmember_item1: // 1个月
                orderMember(this, this, "1");
                break;
            case R.id.bt_goldmember_item2: // 3个月
                orderMember(this, this, "2");
                break;
            case R.id.bt_goldmember_item3: // 6个月
                orderMember(this, this, "3");
                break;
            case R.id.bt_goldmember_item4: // 12个月
                orderMember(this, this, "4");
                break;
        }
    }

    /** 向服务器下会员订单，交给微信支付 */
    static void orderMember(final Activity activity, final IWXAPIEventHandler handler, String memberService) {
        // The loading dialog is tied to the calling activity and removed in onFinish once the
        // request ends.
        AbDialogUtil.showLoadDialog(activity, R.drawable.progress_circular, "订单提交中...");
        String userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");
        // The TreeMap orders the two keys, memberService then userId, for
        // CommonUtil.sortingParams. The same two values are sent as plain parameters next to the
        // sign.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("userId", userId);
        map.put("memberService", memberService);
        AbRequestParams params = new AbRequestParams();
        params.put("userId", userId);
        params.put("memberService", memberService);
        params.put("sign", CommonUtil.sortingParams(map));
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(activity);
        // Payment orders wait up to 10000 ms before the request fails into onFailure.
        httpUtil.setTimeout(10000);
        httpUtil.get(Global.serverPath + "buyMember?", params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(activity);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Only the state "success" goes on to payment. The full response content is passed
                // along because wxPay reads the app id, prepay id and sign from it.
                if (GsonTools.getState(content).equals("success")) {
                    RechargeActivity.wxPay(activity, handler, content);
                } else {
                    AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                AbToastUtil.showToast(Global.mContext, error.getMessage());
            }
        });
    }

    /** 支付结果：成功后回到开通会员页，由它重新读取会员信息 */
    static void payResult(Activity activity, BaseResp resp) {
        // ERR_OK is the only success. Cancelling in WeChat or a failed payment leaves the screen
        // open with a toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            AbToastUtil.showToast(Global.mContext, "会员开通成功");
            // The screen is finished instead of refreshed, so the member data is re-read by
            // whatever screen is underneath.
            activity.finish();
        } else {
            AbToastUtil.showToast(Global.mContext, "支付未完成，会员未开通");
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        payResult(this, resp);
    }

    @Override
    protected void onDestroy() {
        mApplication.removeActivity(this);
        super.onDestroy();
    }
}
