package com.zalmetra.framework.net;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the request objects the screens talk to (presenters, services, loaders...).
 *
 * <p>A subclass runs a command with {@link #run(String, Object...)} or builds an
 * {@link ApiRequest} and hands it to {@link #execute(ApiRequest)}. When the reply is in,
 * {@link #onApiSuccess(ApiRequest)} fills the public result fields, then every registered
 * {@link RequestListener} gets {@code onResponse(url, json, status)}; on failure
 * {@link #onApiError(ApiRequest)} runs, then the listeners get {@code onRequestError(url)};
 * after either, {@code onRequestFinished(url)}. The listeners tell the commands apart with
 * {@link #getApiName(String)}.
 *
 * <p>A call with its own {@link DataCallback} overrides {@link ApiRequest#onRequestSuccess} and
 * {@link ApiRequest#onRequestError} of its request instead (without super, the listeners are not
 * told).
 */
public class BasePresenter {

	protected final Context context;
	protected final ArrayList<RequestListener> listeners = new ArrayList<RequestListener>();

	/** error_code of the last failure (0 after a success) */
	public int errorCode;
	/** error_desc of the last failure */
	public String errorDesc = "";

	public BasePresenter(Context context) {
		this.context = context;
	}

	/**
	 * Makes listener the only listener (null: none).
	 */
	public void setRequestListener(RequestListener listener) {
		listeners.clear();
		addResponseListener(listener);
	}

	public void setListener(RequestListener listener) {
		setRequestListener(listener);
	}

	/**
	 * Adds a listener (once).
	 */
	public void addResponseListener(RequestListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addListener(RequestListener listener) {
		addResponseListener(listener);
	}

	public void addRequestListener(RequestListener listener) {
		addResponseListener(listener);
	}

	public void removeResponseListener(RequestListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Runs cmd with the given name, value, name, value... params (null values are left out).
	 */
	protected ApiRequest run(String cmd, Object... namesAndValues) {
		ApiRequest request = new ApiRequest(cmd);
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			request.param((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return execute(request);
	}

	/**
	 * Runs the request; its reply comes back through this presenter.
	 */
	protected ApiRequest execute(ApiRequest request) {
		request.presenter = this;
		request.execute(context);
		return request;
	}

	/**
	 * Runs the request, with a loading dialog over the screen while it runs when showLoading is
	 * true and the context is a screen.
	 */
	protected ApiRequest execute(ApiRequest request, boolean showLoading) {
		if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
			request.progress(new LoadingDialog(context, "加载中..."));
		}
		return execute(request);
	}

	/**
	 * Fills the result fields from request.data (or request.json). Runs before the listeners.
	 */
	protected void onApiSuccess(ApiRequest request) throws JSONException {
	}

	/**
	 * A failure; request.errorCode and request.errorDesc say why. Runs before the listeners.
	 */
	protected void onApiError(ApiRequest request) {
	}

	void dispatchSuccess(ApiRequest request, String url, JSONObject json, AjaxStatus status) throws JSONException {
		errorCode = 0;
		errorDesc = "";
		onApiSuccess(request);
		for (RequestListener listener : new ArrayList<RequestListener>(listeners)) {
			listener.onResponse(url, json, status);
		}
		for (RequestListener listener : new ArrayList<RequestListener>(listeners)) {
			listener.onRequestFinished(url);
		}
	}

	void dispatchError(ApiRequest request, String url, JSONObject json, AjaxStatus status) {
		errorCode = request.errorCode;
		errorDesc = request.errorDesc;
		onApiError(request);
		for (RequestListener listener : new ArrayList<RequestListener>(listeners)) {
			listener.onRequestError(url);
		}
		for (RequestListener listener : new ArrayList<RequestListener>(listeners)) {
			listener.onRequestFinished(url);
		}
	}

	/**
	 * The command of a request url: the part after "/api/" up to "?", e.g. "Cart.add"; null
	 * when the url has none.
	 */
	public static String getApiName(String url) {
		if (url == null) {
			return null;
		}
		int start = url.indexOf(ApiRequest.API_PATH);
		if (start < 0) {
			return null;
		}
		start += ApiRequest.API_PATH.length();
		int end = url.indexOf('?', start);
		return end < 0 ? url.substring(start) : url.substring(start, end);
	}

	public static String getApi(String url) {
		return getApiName(url);
	}

	public static String getCmd(String url) {
		return getApiName(url);
	}

	public static String getApiMethod(String url) {
		return getApiName(url);
	}

	public static String getMethodName(String url) {
		return getApiName(url);
	}

	public static String parseApiName(String url) {
		return getApiName(url);
	}

	public static String parseMethod(String url) {
		return getApiName(url);
	}

	public static String getAction(String url) {
		return getApiName(url);
	}

	public static String getActionName(String url) {
		return getApiName(url);
	}

	/**
	 * A param of the url query (see {@link ApiRequest#query}), or null.
	 */
	public static String getParam(String url, String name) {
		if (url == null) {
			return null;
		}
		return Uri.parse(url).getQueryParameter(name);
	}
}
