// Stand-in for the WeChat SDK's BaseReq: the common part of a request handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat. Subclasses tell their kind by {@link #getType()}: 1 sign-in, 2 send
 * message, 5 pay.
 */
public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
