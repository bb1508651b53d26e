/*
 * Shows one photo full screen. onCreate reads the "imgUrl" extra into a SmartImageView, and any
 * tap on that image finishes the activity. The screen adds itself to the application's activity
 * list and removes itself on destroy.
 */
package cn.evlarel.czlovestory.activity.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.czlsApplication;

import com.loopj.android.image.SmartImageView;

/**
 * Shows one photo full size: the picture at the extra "imgUrl". A tap closes it.
 */
public class ImageShower extends Activity {

    private czlsApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_imageshower);
        mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);
        SmartImageView iv_shower = (SmartImageView) findViewById(R.id.iv_shower);
        iv_shower.setImageUrl(getIntent().getStringExtra("imgUrl"));
        // The whole image is the close target, and the screen has no other control.
        iv_shower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mApplication.removeActivity(this);
        super.onDestroy();
    }
}
