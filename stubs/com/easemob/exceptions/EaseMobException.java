// Stand-in for the Easemob SDK's EaseMobException: a failed chat call, with Easemob's error code (e.g. -1015 user exists).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    private final int mErrorCode;

    public EaseMobException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
