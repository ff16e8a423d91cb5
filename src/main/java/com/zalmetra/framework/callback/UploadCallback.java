package com.zalmetra.framework.callback;

/**
 * Result of one file upload: the uploader hands back what the server gave for the file (e.g.
 * its url), or reports the failure.
 */
public interface UploadCallback<T> {

	@SuppressWarnings("unchecked")
	void onUploadSuccess(T... result);

	void onUploadFailed();
}
