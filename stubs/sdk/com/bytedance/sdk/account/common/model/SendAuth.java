// Stand-in for the Douyin open sign-in SDK (com.bytedance.sdk.account, no registry serves it): the
// sign-in (authorisation) request and its answer.
package com.bytedance.sdk.account.common.model;

public class SendAuth {

    public static class Request extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Response extends BaseResp {
        public static final int TYPE = 2;
        /** Intent extras (String) the Douyin app fills in the answer. */
        public static final String KEY_AUTH_CODE = "_douyin_resp_auth_code";
        public static final String KEY_STATE = "_douyin_resp_state";

        public String authCode;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
