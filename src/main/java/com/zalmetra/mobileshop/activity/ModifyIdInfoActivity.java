/*
 * Form that changes the name and ID card number stored on an order passed in as the "order"
 * parcelable extra. The header's save text and the submit button both hide the keyboard, validate
 * the fields and send modifyOrderInfo through GoodsRequester with the order's id. Invalid input
 * shows a toast and focuses the failing field without sending. The requester reports back to
 * onResponse, which, for the Order.modifyOrderInfo method, posts BusEvent(6), sets RESULT_OK and
 * closes the screen.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.shared.bus.event.BusEvent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.GoodsRequester;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.util.IdCardUtils;
import com.zalmetra.mobileshop.util.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyIdInfoActivity extends BaseActivity implements View.OnClickListener,RequestListener {

	private EditText nameEdit;
	private EditText idCardEdit;

	private GoodsRequester presenter;
	/**
	 * Taken from the "order" extra; it must be non-null before submitting, since its orderId is
	 * read.
	 */
	private ORDER order;

	public static void start(Context context, ORDER order){
		Intent intent = new Intent(context, ModifyIdInfoActivity.class);
		intent.putExtra("order", order);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_id_info);
		presenter = new GoodsRequester(this);
		// Routes the requester's responses to this activity's onResponse.
		presenter.setRequestListener((RequestListener) this);
		order = getIntent().getParcelableExtra("order");

		initViews();

	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

	private void initViews(){
		findViewById(R.id.top_view_back).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.top_view_text);
		titleView.setText("修改身份证信息");
		TextView rightTextView = (TextView) findViewById(R.id.top_right_text);
		rightTextView.setText(getResources().getString(R.string.common_save));
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setOnClickListener(this);
		nameEdit = (EditText)findViewById(R.id.address_edit_name);
		idCardEdit = (EditText) findViewById(R.id.address_edit_id_card_num);
		findViewById(R.id.address_edit_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_view_back:
				finish();
				break;
			case R.id.top_right_text:
			// The header save text and the bottom submit button share this path.
			case R.id.address_edit_submit:
				hideKeyboard();
				// A failed check has already shown its toast; nothing is sent.
				if(validateInput()){
					String nameStr = nameEdit.getText().toString();
					String idCardStr = idCardEdit.getText().toString();
					presenter.modifyOrderInfo(order.orderId, nameStr, idCardStr);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
		// Responses for any other method are ignored and the screen stays open.
		String cmd = GoodsRequester.getMethodName(url);
		if ("Order.modifyOrderInfo".equals(cmd)) {
			// The event is posted before setResult and finish.
			EventBus.getDefault().post(new BusEvent(6));
			setResult(RESULT_OK);
			finish();
		}
	}

	private void finishWithResult(){
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Performs the same three checks as validateInput and then sends the same request.
	 */
	private void submitOrder(){
		boolean infoOk = false;
		String nameStr = nameEdit.getText().toString();
		String idCardStr = idCardEdit.getText().toString();
		if ("".equals(nameStr)) {
			ToastUtils.show(this, getString(R.string.address_name_empty_warn));
			nameEdit.requestFocus();
		} else if ("".equals(idCardStr)) {
			ToastUtils.show(this, getString(R.string.address_identity_card_empty_warn));
			idCardEdit.requestFocus();
		} else if (!IdCardUtils.isValid(idCardStr)) {
			ToastUtils.show(this, getString(R.string.address_identity_card_format_warn));
			idCardEdit.requestFocus();
		} else {
			infoOk = true;
		}
		if (infoOk) {
			String nameStr1 = nameEdit.getText().toString();
			String idCardStr1 = idCardEdit.getText().toString();
			presenter.modifyOrderInfo(order.orderId, nameStr1, idCardStr1);
		}
	}

	/**
	 * Checks, in order, for an empty name, an empty ID and then IdCardUtils.isValid; the first
	 * failure shows its toast, focuses that field and returns false. For example, a filled name
	 * with an empty ID shows the empty-ID warning and focuses the ID field.
	 */
	private boolean validateInput(){
		boolean result = false;
		String nameStr = nameEdit.getText().toString();
		String idCardStr = idCardEdit.getText().toString();
		// Only the empty string fails; whitespace-only input passes this check.
		if ("".equals(nameStr)) {
			ToastUtils.show(this, getString(R.string.address_name_empty_warn));
			nameEdit.requestFocus();
		} else if ("".equals(idCardStr)) {
			ToastUtils.show(this, getString(R.string.address_identity_card_empty_warn));
			idCardEdit.requestFocus();
		} else if (!IdCardUtils.isValid(idCardStr)) {
			ToastUtils.show(this, getString(R.string.address_identity_card_format_warn));
			idCardEdit.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	private void hideKeyboard(){
		// Drops focus from the name field; the keyboard is then hidden through that field's window
		// token, which the ID field shares.
		nameEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	}

}
