package com.zalmetra.mobileshop.loader;

/**
 * Result of a load of local data: {@link #onSuccess} with what was found, then
 * {@link #onComplete}. Both run on the main thread.
 */
public interface DataCallback<T> {

    void onSuccess(T data);

    void onComplete();
}
