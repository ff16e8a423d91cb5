package com.zalmetra.framework.net;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One call of a server command, e.g. {@code new ApiRequest("Cart.add")}: does the HTTP with
 * AQuery and reads the reply envelope {@code {"error_code", "error_desc", "data"}}.
 *
 * <p>The url is {@code PROTOCOL_HTTP://API_SITE_HOME/api/<cmd>}, plus the {@link #query} params.
 * Params go as POST form fields (multipart when a File is among them); the logged-in session goes
 * as {@code sid}, a time chosen in the developer settings as {@code time_machine}. Run it with
 * {@link #execute(Context)} (or {@link #prepare()} and AQuery's {@code sync}). When the reply is
 * in, {@link #callback} fills {@link #json}, {@link #errorCode}, {@link #errorDesc} and
 * {@link #data}, then calls {@link #onRequestSuccess} (error_code 0) or {@link #onRequestError}; by
 * default these hand the reply to the presenter that ran the request.
 */
public class ApiRequest extends AjaxCallback<Object> {

	public static final String API_PATH = "/api/";

	/** the command, e.g. "Cart.add" */
	public final String cmd;
	/** the whole reply; null when the network failed or the body was no JSON object */
	public JSONObject json;
	/** error_code of the reply; the HTTP status (or AQuery's negative code) when there was none */
	public int errorCode = -1;
	/** error_desc of the reply, or a message of ours when there was none */
	public String errorDesc = "";
	/** data of the reply: a JSONObject, a JSONArray, another JSON value, or null */
	public Object data;

	/** set by {@link BasePresenter#execute(ApiRequest)} */
	BasePresenter presenter;
	private Context context;
	private final StringBuilder query = new StringBuilder();

	public ApiRequest(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * The url of a command, without params.
	 */
	public static String buildUrl(String cmd) {
		return AppConfig.PROTOCOL_HTTP + "://" + AppConfig.API_SITE_HOME + API_PATH + cmd;
	}

	/**
	 * A param; null values are left out.
	 */
	@Override
	public ApiRequest param(String name, Object value) {
		if (value != null) {
			super.param(name, value);
		}
		return this;
	}

	/**
	 * A param that goes into the url query as well (paging: page, size, cursor...), so that
	 * {@link BasePresenter#getParam(String, String)} reads it from the url the listener gets.
	 */
	public ApiRequest query(String name, Object value) {
		if (value != null) {
			try {
				query.append(query.length() == 0 ? '?' : '&')
						.append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			param(name, value);
		}
		return this;
	}

	/**
	 * Sets the url, the session param, the developer time machine and the reply type. Call it after
	 * the params, before AQuery runs the request.
	 */
	public void prepare() {
		UserSession session = UserSession.getInstance();
		String sid = session == null ? null : session.getToken();
		if (!TextUtils.isEmpty(sid)) {
			param("sid", sid);
		}
		if (AppConfig.DEVELOP_TIME_MACHINE > 0) {
			// the developer settings' chosen time (Unix seconds), as of which the server answers
			param("time_machine", AppConfig.DEVELOP_TIME_MACHINE / 1000);
		}
		url(buildUrl(cmd) + query);
		type(jsonType());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Class<Object> jsonType() {
		// AQuery parses the body when the type is JSONObject
		return (Class) JSONObject.class;
	}

	/**
	 * Prepares and runs the request in the background; the reply comes back on the main thread.
	 */
	public void execute(Context context) {
		this.context = context;
		prepare();
		async(context);
	}

	@Override
	public void callback(String url, Object object, AjaxStatus status) {
		json = object instanceof JSONObject ? (JSONObject) object : null;
		if (json == null) {
			errorCode = status.getCode();
			errorDesc = "网络连接失败，请检查网络后重试";
		} else {
			ResponseParser reply = ResponseParser.parse(json);
			errorCode = reply.code;
			errorDesc = reply.desc;
			data = reply.data;
			if (reply.isSuccess()) {
				try {
					onRequestSuccess(url, json, status);
					return;
				} catch (JSONException e) {
					errorCode = -1;
					errorDesc = "数据解析错误";
				}
			} else {
				showErrorDesc();
			}
		}
		onRequestError(url, json, status);
	}

	/**
	 * The server's own words on a failed command are shown to the user.
	 */
	private void showErrorDesc() {
		if (context != null && !TextUtils.isEmpty(errorDesc) && Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, errorDesc, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * error_code 0: hands the reply to the presenter (which fills its fields, then tells its
	 * listeners).
	 */
	public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
		if (presenter != null) {
			presenter.dispatchSuccess(this, url, json, status);
		}
	}

	/**
	 * Failure (network, HTTP, app-level error_code, or a reply that could not be read).
	 */
	public void onRequestError(String url, JSONObject json, AjaxStatus status) {
		if (presenter != null) {
			presenter.dispatchError(this, url, json, status);
		}
	}

	/** data as an object, or null */
	public JSONObject dataObject() {
		return data instanceof JSONObject ? (JSONObject) data : null;
	}

	/** data as an array, or null */
	public org.json.JSONArray dataArray() {
		return data instanceof org.json.JSONArray ? (org.json.JSONArray) data : null;
	}
}
