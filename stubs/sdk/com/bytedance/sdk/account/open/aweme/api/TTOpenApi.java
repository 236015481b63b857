// Stand-in for the Douyin open sign-in SDK (com.bytedance.sdk.account, no registry serves it): the
// app's handle on the Douyin app.
package com.bytedance.sdk.account.open.aweme.api;

import android.content.Intent;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.account.common.model.SendAuth;

public interface TTOpenApi {
    /** Reads an answer the Douyin app sent and hands it to the handler; false if the intent holds none. */
    boolean handleIntent(Intent intent, BDApiEventHandler handler);

    /** Asks the Douyin app to sign the user in; false if the request could not be sent. */
    boolean sendAuthLogin(SendAuth.Request request);
}
