/*
 * Guide screen started once from the topic detail screen, sliding in from the bottom and out
 * through the finish override. Tapping the image opens CardListActivity and closes the guide; the
 * close button only closes it.
 */
package com.zalmetra.mobileshop.activity;

import android.os.Bundle;
import android.view.View;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;

public class TopicDetailRewardGuide extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.dialog_enter_bottom, 0);

        setContentView(R.layout.activity_topic_detail_reward_guide);
        findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardListActivity.start(TopicDetailRewardGuide.this, "786");
                finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Back presses, the close button and the image tap all end in finish, so each uses the bottom
     * exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit_bottom);
    }
}
