// Stand-in for the Douyin open sign-in SDK (com.bytedance.sdk.account, no registry serves it): a
// request to the Douyin app.
package com.bytedance.sdk.account.common.model;

public abstract class BaseReq {
}
