/*
 * Shows the user's current membership and links to the gold and diamond purchase screens. Each
 * time the screen resumes, getMemberSer sends a signed GET with the stored userId and shows a
 * loading dialog until the request finishes. On success it writes a status line under the banner
 * and saves the status code under "memberService" in shared preferences. The activity registers
 * itself with the application object in onCreate and unregisters in onDestroy, so the application
 * can close it together with the other registered screens.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.loopj.android.image.SmartImageView;

import java.util.TreeMap;

/** 功能描述:开通会员 */
public class OpenMember extends AbActivity implements View.OnClickListener{

    private ImageView iv_openmember_back;
    private TextView tv_openmember_top;
    private SmartImageView iv_openmember_top;

    private LinearLayout ll_openmember_item1,ll_openmember_item2;

    //-------------- 网络请求 --------------------------
    private AbHttpUtil httpUtil = null;// 网络请求
    /**
     * Read once in onCreate from shared preferences; when no user is stored it is an empty string,
     * and that empty value is signed and sent as it is.
     */
    private String userId;// 用户id
    /**
     * Overwritten on every getMemberSer call with the signature built from the sorted parameters,
     * then sent as the sign parameter.
     */
    private String signParamStr;// 排序签名参数

    /**
     * Application object that keeps the list of open activities; set in onCreate and used again in
     * onDestroy.
     */
    czlsApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.layout_openmember);

        // 网络初始化
        httpUtil = AbHttpUtil.getInstance(this);
        // 1000 * 10 ms gives a 10-second timeout. httpUtil must be ready here because onResume,
        // which always runs after onCreate, sends the first request.
        httpUtil.setTimeout(1000 * 10);// 设置超时时间;
        mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);

        userId = SharedPrefsUtil.getValue(Global.mContext, "userId", "");

        ll_openmember_item1 = (LinearLayout) findViewById(R.id.ll_openmember_item1);
        ll_openmember_item2 = (LinearLayout) findViewById(R.id.ll_openmember_item2);
        iv_openmember_top = (SmartImageView)findViewById(R.id.iv_openmember_top);
        tv_openmember_top = (TextView)findViewById(R.id.tv_openmember_top);
        iv_openmember_back = (ImageView)findViewById(R.id.iv_openmember_back);

        // The banner is a bundled drawable. Until a request succeeds, tv_openmember_top keeps
        // whatever text the layout gives it.
        iv_openmember_top.setImageResource(R.drawable.open_member);
        ll_openmember_item1.setOnClickListener(this);
        ll_openmember_item2.setOnClickListener(this);
        iv_openmember_back.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Runs on every resume, not just the first one, so the status is read again whenever the
        // screen comes back to the foreground.
        getMemberSer();
        super.onResume();
    }

    /* 获取当前会员信息 */
    private void getMemberSer(){
        // Shown before the request is sent and removed in onFinish.
        AbDialogUtil.showLoadDialog(this, R.drawable.progress_circular, "数据加载中...");

        // 排序参数签名
        TreeMap<String, String> params = new TreeMap<String, String>();
        // A TreeMap keeps its keys sorted, and the signature is built from that map. Any new
        // request parameter must go into both maps, or the sign will not match what is sent.
        params.put("userId", userId);
        signParamStr = CommonUtil.sortingParams(params);

        String url = Global.serverPath + "getMemberSer?";
        AbRequestParams param = new AbRequestParams();
        param.put("userId", userId);
        param.put("sign", signParamStr);

        // get请求
        httpUtil.get(url, param, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(int statusCode, String content) {
                // The error state is checked first, and the membership fields are read only when
                // the state is not "error".
                if(GsonTools.getState(content).equals("error")){
                    AbToastUtil.showToast(Global.mContext, GsonTools.getErrorMsg(content));
                }else{
                    String statService = GsonTools.getMyMemberState (content);
                    String endDate = GsonTools.getMemberEndDate (content);
                    // Code 0 means no membership. It is saved too, which replaces any code stored
                    // earlier.
                    if(statService.equals("0")){
                        tv_openmember_top.setText("您未开通会员");
                        SharedPrefsUtil.putValue(Global.mContext, "memberService", statService);
                    }else {
                        // Codes 1 to 4 are gold plans of 1, 3, 6 and 12 months, and codes 5 and 6
                        // are diamond plans of 6 and 12 months. Each shows its end date on a
                        // second line. Any other code matches no case, so neither the text nor the
                        // stored value changes.
                        switch (statService) {
                            case "1":    // 成为1个月金牌
                                tv_openmember_top.setText("您已开通1个月黄金会员！\n截至日期：" +endDate);
                                SharedPrefsUtil.putValue(Global.mContext, "memberService", statService);
                                break;
                            case "2":    // 成为3个月金牌会员
                                tv_openmember_top.setText("您已开通3个月黄金会员\n截至日期：" +endDate);
                                SharedPrefsUtil.putValue(Global.mContext, "memberService", statService);
                                break;
                            case "3":    // 成为6个月金牌会员
                                tv_openmember_top.setText("您已开通6个月黄金会员\n截至日期：" +endDate);
                                SharedPrefsUtil.putValue(Global.mContext, "memberService", statService);
                                break;
                            case "4":    // 成为1年金牌会员
                                tv_openmember_top.setText("您已开通12个月黄金会员\n截至日期：" +endDate);
                                SharedPrefsUtil.putValue(Global.mContext, "memberService", statService);
                                break;
                            case "5":    // 成为6个月的钻石会员
                                tv_openmember_top.setText("您已开通6个月钻石会员\n截至日期：" +endDate);
                                SharedPrefsUtil.putValue(Global.mContext, "memberService", statService);
                                break;
                            case "6":    // 成为12个月的钻石会员
                                tv_openmember_top.setText("您已开通12个月钻石会员\n截至日期：" +endDate);
                                SharedPrefsUtil.putValue(Global.mContext, "memberService", statService);
                                break;
                        }
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // Shows the message of the failure's throwable. The status text from any earlier
                // success stays on screen.
                AbToastUtil.showToast(OpenMember.this, error.getMessage());
            }
            @Override
            public void onFinish() {
                AbDialogUtil.removeDialog(OpenMember.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_openmember_back: // 返回按钮
                // Closes the screen and plays a slide-right animation for leaving.
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.ll_openmember_item1: // 黄金会员
                // Opens the gold plan screen. If this screen still exists when the user comes
                // back, onResume reads the status again.
                CommonUtil.gotoActivity(OpenMember.this, OpenGoldMember.class, false);
                break;
            case R.id.ll_openmember_item2: // 钻石会员:
                // Opens the diamond plan screen. A return here refreshes the status in the same
                // way.
                CommonUtil.gotoActivity(OpenMember.this, OpenDiamondMember.class, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application list filled in onCreate, before the framework teardown.
        mApplication.removeActivity(this);
        super.onDestroy();
    }
}
