/*
 * Hosts ChatFragment for a single conversation. It registers itself with the application so
 * finishActivitys can close it, and unregisters in onDestroy.
 */
package cn.evlarel.czlovestory.easeui;

import android.os.Bundle;

import cn.evlarel.czlovestory.R;
import cn.evlarel.czlovestory.czlsApplication;

import com.ab.activity.AbActivity;

/**
 * The chat with one partner: hosts ChatFragment, which reads the partner's chat id from the
 * extra "userId" (the partner's mobile).
 */
public class ChatActivity extends AbActivity {

    private czlsApplication mApplication;
    private ChatFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mApplication = (czlsApplication) getApplication();
        mApplication.addActivity(this);
        chatFragment = new ChatFragment();
        // All intent extras, including "userId", pass unchanged as the fragment's arguments.
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes depends on the fragment.
        chatFragment.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mApplication.removeActivity(this);
        super.onDestroy();
    }
}
