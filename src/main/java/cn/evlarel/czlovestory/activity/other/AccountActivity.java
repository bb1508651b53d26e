/*
 * Shows the signed-in user's account balance and links to recharge and membership screens.
 * onCreate reads userId from shared preferences, binds the views, then calls load. load requests
 * getAccount with the userId and a sign built from the sorted parameters. A successful reply fills
 * the balance text and caches it under "balance". The back button closes the screen with a
 * slide-right animation.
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

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;

import java.util.TreeMap;

public class AccountActivity extends AbActivity implements View.OnClickListener{

    private ImageView iv_account_back;
    private LinearLayout ll_account_item1;
    private LinearLayout ll_account_item2;
    private LinearLayout ll_account_item3;
    /**
     * Read once in onCreate; an empty string is sent when no user is stored.
     */
    private String userId ;
    /**
     * Set only by a successful response, and also written to preferences for other screens.
     */
    private String balance;
    private TextView tv_account_balance;
    private String url = null;
    /**
     * Recomputed on every load from the current userId.
     */
    private String signParamStr;
    private AbHttpUtil httpUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_mine_myaccount);
        httpUtil = AbHttpUtil.getInstance(this);
        // Requests give up after 10000 ms.
        httpUtil.setTimeout(10000);
        userId = SharedPrefsUtil.getValue(Global.mContext,"userId","");
        initView();
        load();
    }
    private void initView() {
        iv_account_back = (ImageView)findViewById(R.id.iv_account_back);
        ll_account_item1 = (LinearLayout)findViewById(R.id.ll_account_item1);
        ll_account_item2 = (LinearLayout)findViewById(R.id.ll_account_item2);
        ll_account_item3 = (LinearLayout)findViewById(R.id.ll_account_item3);
        tv_account_balance = (TextView)findViewById(R.id.tv_account_balance);

        // The second item is hidden, so its listener registered below cannot be reached by a tap;
        // onClick has no case for it either.
        ll_account_item2.setVisibility(View.GONE);

        iv_account_back.setOnClickListener(this);
        ll_account_item1.setOnClickListener(this);
        ll_account_item2.setOnClickListener(this);
        ll_account_item3.setOnClickListener(this);
    }

    private void load() {
        // A TreeMap keeps keys in sorted order before they are passed to sortingParams; with only
        // userId the order matters once more parameters are added.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("userId", userId);
        signParamStr = CommonUtil.sortingParams(params);
        url = Global.serverPath + "getAccount?";
        AbRequestParams signParams = new AbRequestParams();
        signParams.put("userId", userId);
        // The same userId travels beside the sign computed from it, so the two must be built from
        // the same value.
        signParams.put("sign", signParamStr);

        httpUtil.get(url, signParams, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Network failures only toast the throwable's message; the balance text is left
                // unchanged.
                AbToastUtil.showToast(Global.mContext,error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                String state = GsonTools.getState(content);
                // Any state other than "success" leaves the balance untouched and shows nothing to
                // the user.
                if (state.equals("success")) {
                    balance = GsonTools.getMessage(content);
                    SharedPrefsUtil.putValue(Global.mContext,"balance",balance);
                    // The server message is shown as-is with a fixed label appended.
                    tv_account_balance.setText(balance + " 龙豆");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks from views without a case here, including the hidden second item, do nothing.
        switch (v.getId()){
            case R.id.iv_account_back:
                finish();
                // Applied right after finish so the closing transition slides right instead of
                // using the default.
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
            case R.id.ll_account_item1:
                CommonUtil.gotoActivity(this,RechargeActivity.class,false);
                break;
            case R.id.ll_account_item3:
                CommonUtil.gotoActivity(this, OpenMember.class, false);
                break;
        }
    }
}
