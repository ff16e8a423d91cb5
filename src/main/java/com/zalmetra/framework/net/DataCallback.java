package com.zalmetra.framework.net;

/**
 * Result of one presenter call, handed over positionally: a presenter calls
 * {@link #onSuccess} with its results, or {@link #onFailure}.
 *
 * <p>The screens override one name of each row; each default hands on to the next:
 * <pre>
 * success: onSuccess -&gt; onResult
 * failure: onFailure -&gt; onError -&gt; onFinish
 * </pre>
 */
public interface DataCallback<T> {

	@SuppressWarnings("unchecked")
	default void onSuccess(T... result) {
		onResult(result);
	}

	@SuppressWarnings("unchecked")
	default void onResult(T... result) {
	}

	default void onFailure() {
		onError();
	}

	default void onError() {
		onFinish();
	}

	default void onFinish() {
	}
}
