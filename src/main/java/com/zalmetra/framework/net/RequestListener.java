package com.zalmetra.framework.net;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener of the requests a presenter runs (see {@link BasePresenter}).
 *
 * <p>The screens name the success and the failure callback in several ways. The request base
 * calls only {@link #onResponse} and {@link #onRequestError}, then {@link #onRequestFinished};
 * each default hands on to the next name of its row, so whichever one an implementer overrides
 * is called:
 * <pre>
 * success: onResponse -&gt; onRequestSuccess -&gt; onSuccess -&gt; onRequestDone -&gt; onDataLoaded -&gt; onAddressResponse
 * failure: onRequestError -&gt; onRequestFailed -&gt; onError -&gt; onFail -&gt; onFailure -&gt; onLoadFailed
 * </pre>
 * An override that calls super goes on down its row.
 *
 * <p>Success: the server answered {@code error_code} 0; {@code json} is the whole reply
 * {@code {"error_code", "error_desc", "data"}} and the presenter's result fields are filled
 * already. Failure: the argument is the request url (tell the commands apart with
 * {@link BasePresenter#getApiName(String)}); the presenter's {@code errorCode} and
 * {@code errorDesc} say why.
 */
public interface RequestListener {

	default void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
		onRequestSuccess(url, json, status);
	}

	default void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
		onSuccess(url, json, status);
	}

	default void onSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
		onRequestDone(url, json, status);
	}

	default void onRequestDone(String url, JSONObject json, AjaxStatus status) throws JSONException {
		onDataLoaded(url, json, status);
	}

	default void onDataLoaded(String url, JSONObject json, AjaxStatus status) throws JSONException {
		onAddressResponse(url, json, status);
	}

	default void onAddressResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
	}

	default void onRequestError(String url) {
		onRequestFailed(url);
	}

	default void onRequestFailed(String url) {
		onError(url);
	}

	default void onError(String url) {
		onFail(url);
	}

	default void onFail(String url) {
		onFailure(url);
	}

	default void onFailure(String url) {
		onLoadFailed(url);
	}

	default void onLoadFailed(String url) {
	}

	/**
	 * Called after the success or the failure callbacks of every request.
	 */
	default void onRequestFinished(String url) {
	}
}
