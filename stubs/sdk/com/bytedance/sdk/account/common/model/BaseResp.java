// Stand-in for the Douyin open sign-in SDK (com.bytedance.sdk.account, no registry serves it): an
// answer from the Douyin app. It arrives as an intent whose extra KEY_TYPE names its type.
package com.bytedance.sdk.account.common.model;

public abstract class BaseResp {
    /** Intent extra (int) holding the answer's type, e.g. SendAuth.Response.TYPE. */
    public static final String KEY_TYPE = "_douyin_resp_type";

    public abstract int getType();
}
