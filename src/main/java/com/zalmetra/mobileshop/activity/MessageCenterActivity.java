/*
 * Message center screen: it shows a loading view, fetches message types through MessageApi and
 * passes them to MessageCenterView, then asks the server to mark all messages read. When the
 * mark-read call succeeds, it posts an EventBus event and clears AppConfig2's hasNewMessage flag.
 * The fetch reruns on onRestart and from the loading view's retry button, and the header's right
 * text opens PushSettingActivity.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.MessageApi;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.MessageCenterView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener {

	public static void start(Activity context){
		context.startActivity(new Intent(context, MessageCenterActivity.class));
	}

	private TextView titleView, rightTextView;
	private LoadingView loadingView;
	private MessageCenterView messageCenterView;

	private MessageApi presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center_activity);
		presenter = new MessageApi(this);
		initViews();
	}

    @Override
    protected void onRestart() {
        super.onRestart();
		// Fetches the types again on return to this screen, which repeats the mark-read step.
		loadMessageTypes();
    }

    private void initViews(){
		loadingView = (LoadingView) findViewById(R.id.message_center_loading_view);
		// The retry button inside the loading view reaches onClick under R.id.retry.
		loadingView.setRetryBtnClick(this);
		messageCenterView = (MessageCenterView) findViewById(R.id.message_center_content_view);
        titleView = (TextView) findViewById(R.id.top_view_text);
		titleView.setText(getString(R.string.message_center_title));
		rightTextView = (TextView) findViewById(R.id.top_right_text);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setTextColor(Color.parseColor("#9e9e9e"));
		rightTextView.setText("推送管理");
		rightTextView.setOnClickListener(this);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		// onSuccess hides this view, and onFailure switches it to the network-error state.
		loadingView.showLoading();
		loadMessageTypes();
	}
	
	private void loadMessageTypes() {
		presenter.fetchMessageTypes(new DataCallback<Object>() {
			@Override
			public void onSuccess(Object... result) {
				loadingView.setVisibility(View.GONE);
				// result[0] is expected to hold the type list; a null list keeps the view's
				// previous types but messages are still marked read.
				List types = (List) result[0];
				if(types != null){
					messageCenterView.setMessageTypeArray(types);
				}
				// Marking read follows a successful type fetch only; after a failure nothing is
				// marked.
				reloadMessages();
			}

			@Override
			public void onFailure() {
				loadingView.showNetworkError();
			}
		});
	}
	
	private void reloadMessages(){
		presenter.markAllRead(new DataCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean... result) {
				// The event and the flag change happen only after the server confirms; a failure
				// leaves hasNewMessage as it was.
				EventBus.getDefault().post(new com.a.a.b.c(12));
				AppConfig2.getInstance().hasNewMessage = false;
			}

			@Override
			public void onFailure() {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_view_back:
				finish();
				break;
			case R.id.top_right_text:
				PushSettingActivity.start(MessageCenterActivity.this);
				break;
			case R.id.retry:
				// Retry refetches and puts the loading view back into its loading state.
				loadMessageTypes();
				loadingView.showLoading();
				break;
		}
	}
}
