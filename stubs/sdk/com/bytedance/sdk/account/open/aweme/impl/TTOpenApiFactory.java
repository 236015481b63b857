// Stand-in for the Douyin open sign-in SDK (com.bytedance.sdk.account, no registry serves it). It
// answers as if the Douyin app were not installed: sendAuthLogin sends nothing and returns false.
// handleIntent reads an intent as the Douyin app would send it (extras BaseResp.KEY_TYPE,
// SendAuth.Response.KEY_AUTH_CODE, SendAuth.Response.KEY_STATE) and passes the answer to the
// handler's onResp; an intent without an answer goes to onErrorIntent.
package com.bytedance.sdk.account.open.aweme.impl;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.common.model.SendAuth;
import com.bytedance.sdk.account.open.aweme.api.TTOpenApi;

public class TTOpenApiFactory {

    public static TTOpenApi create(Activity activity) {
        return new TTOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, BDApiEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                if (intent.getIntExtra(BaseResp.KEY_TYPE, 0) != SendAuth.Response.TYPE) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                SendAuth.Response response = new SendAuth.Response();
                response.authCode = intent.getStringExtra(SendAuth.Response.KEY_AUTH_CODE);
                response.state = intent.getStringExtra(SendAuth.Response.KEY_STATE);
                handler.onResp(response);
                return true;
            }

            @Override
            public boolean sendAuthLogin(SendAuth.Request request) {
                return false;
            }
        };
    }
}
