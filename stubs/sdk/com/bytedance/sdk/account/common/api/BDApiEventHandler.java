// Stand-in for the Douyin open sign-in SDK (com.bytedance.sdk.account, no registry serves it):
// receives what TTOpenApi.handleIntent reads from the Douyin app's intent.
package com.bytedance.sdk.account.common.api;

import android.content.Intent;

import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;

public interface BDApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
