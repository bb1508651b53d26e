/*
 * Drives a countdown on a button. Each tick disables it and shows the remaining whole seconds on a
 * different background, and finishing re-enables it with a retry label and a selector background.
 */
package cn.evlarel.czlovestory.base;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import cn.evlarel.czlovestory.R;

public class TimeCountUtil extends CountDownTimer {
    private Button btn;

    public TimeCountUtil(long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
    }

    public void onFinish() {
        btn.setText("重新获取验证码");
        btn.setClickable(true);
        btn.setBackgroundResource(R.drawable.btn_radius_selector);
    }

    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
        btn.setBackgroundResource(R.drawable.yuanjiao_1);
        Spannable span = new SpannableString(btn.getText().toString());
        // Colours characters 0 and 1 red. At 59999 ms, 59999/1000 = 59 gives "59秒后重新获取", so "59"
        // turns red; below 10 s the span covers the single digit and the character after it.
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(span);
    }

}
