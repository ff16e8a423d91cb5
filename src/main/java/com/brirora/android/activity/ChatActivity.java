/*
 * Hosts one chat fragment in a container and passes it local "send_text" broadcasts. onCreate
 * reuses the fragment restored after recreation, or builds a new one from fixed chat arguments and
 * any "auto-msg" extra from the launching intent. It then registers the receiver, which relies on
 * the fragment field already being set. onDestroy unregisters it.
 */
package com.brirora.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.easemob.easeui.ui.EaseBaseActivity;
import com.brirora.android.R;

public class ChatActivity extends EaseBaseActivity {

    private ChatFragment mChatFragment;

    /**
     * Reads mChatFragment, which onCreate assigns before the receiver is registered, so it is set
     * whenever an event arrives. Events other than "send_text" are ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("event");
            if ("send_text".equals(event)) {
                mChatFragment.sendTextMessage(intent.getStringExtra("text"));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ws_activity_base);

        // After recreation the fragment manager has already re-added the old fragment, so looking
        // it up here avoids adding a second copy on top of it.
        if (savedInstanceState != null) {
            mChatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        if (mChatFragment == null) {
            mChatFragment = new ChatFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("chatType", 1);
            bundle.putString("userId", "xiaotao001");
            bundle.putString("auto-msg", getAutoMessage());
            mChatFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mChatFragment).commit();
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("app-notification"));
    }

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager keeps a reference to the receiver until it is unregistered, and
        // the receiver refers to this activity and its fragment.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu_webview, menu);
        MenuItem action_title = menu.findItem(R.id.action_title);
        // The menu may lack this item, and then the title is left as it is.
        if (action_title != null) {
            TextView title = (TextView) action_title.getActionView().findViewById(R.id.title);
            title.setText(getString(R.string.em_chat_support_title));
        }
        return true;
    }

    private String getAutoMessage() {
        // Returns null when there is no intent, no extras, or no "auto-msg" key.
        return (getIntent() != null && getIntent().getExtras() != null) ? (getIntent()
                .getExtras().getString("auto-msg", null)) : null;
    }

}
