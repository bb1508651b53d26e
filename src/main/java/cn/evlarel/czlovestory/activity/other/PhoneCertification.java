/*
 * Shows the verified phone number stored under "mobile" in shared preferences. The middle four
 * digits of an 11-digit number are masked. Tapping the back image closes the screen.
 */
package cn.evlarel.czlovestory.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.base.Global;
import cn.evlarel.czlovestory.base.SharedPrefsUtil;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;

/** 功能描述:手机认证 */
public class PhoneCertification extends AbActivity implements View.OnClickListener{

    private ImageView iv_phone_back;
    private TextView tv_phone_num;

    czlsApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_certification_phone);
        mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        iv_phone_back = (ImageView) findViewById(R.id.iv_phone_back);

        String num = SharedPrefsUtil.getValue(Global.mContext, "mobile", "");
        // 11位号码时隐藏中间四位
        if(num.length()==11) {
            // Example with 13800001234: replaceStr is 00001234, and the prefix keeps 11 minus 8,
            // that is 3 characters, giving 138. Appending **** plus replaceStr from index 4 then
            // gives 138****1234.
            String replaceStr = num.substring(3);
            num = num.substring(0, num.length() - replaceStr.length());
            num+="****"+replaceStr.substring(4);
            tv_phone_num.setText("认证号码："+num);
        }else{
            // Numbers of any other length, including the empty default, are shown unmasked.
            tv_phone_num.setText("认证号码："+num);
        }

        iv_phone_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back image has this listener, so any click here means going back.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        mApplication.removeActivity(this);
        super.onDestroy();
    }
}
