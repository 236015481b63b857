/*
 * Pairs a login response, whose data holds uid, token, accid, name, sex, appKey and icon, with
 * NIMLoginRequestBody. That builder turns the fields it has into a form-urlencoded request body.
 */
package com.pelsaro.and.liuliu.bean;

import android.text.TextUtils;

import java.net.URLEncoder;

public class NIMLoginInfo extends BaseData{

    /**
     * Stays null unless it has been filled in. toString then prints "data=null".
     */
    public NIMLoginInfoData data;

    public static class NIMLoginInfoData{
        public String uid;
        public String token;
        public String accid;
        public String name;
        public String sex;
        public String appKey;
        public String icon;

        @Override
        public String toString() {
            return "NIMLoginInfoData{" +
                    "uid='" + uid + '\'' +
                    ", token='" + token + '\'' +
                    ", accid='" + accid + '\'' +
                    ", name='" + name + '\'' +
                    ", sex='" + sex + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", icon='" + icon + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "NIMLoginInfo{" +
                "data=" + data +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    public static class NIMLoginRequestBody{
        private String uid;
        private String login_token;
        private String name;
        private String icon;
        /**
         * Integer.MIN_VALUE marks sex as unset so it is left out of the body; a real 0 would still
         * be sent as "&sex=0".
         */
        private int sex = Integer.MIN_VALUE;
        public NIMLoginRequestBody(){
        }

        public NIMLoginRequestBody uid(String uid){
            this.uid = uid;
            return this;
        }
        public NIMLoginRequestBody loginToken(String token){
            this.login_token = token;
            return this;
        }

        /**
         * uid is required: if it is empty or null, the result is "" and no other field is written.
         * Only login_token is URL-encoded as UTF-8; name and icon are appended as they are. For
         * example, uid "7" with token "a b" gives "uid=7&login_token=a+b".
         */
        public String toFormUrlencoded(){
            StringBuilder body = new StringBuilder();
            if(TextUtils.isEmpty(uid)){
                return body.toString();
            }
            body.append("uid=").append(uid);

            if(!TextUtils.isEmpty(login_token)){
                try {
                    body.append("&login_token=").append(URLEncoder.encode(login_token, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(!TextUtils.isEmpty(name)){
                body.append("&name=").append(name);
            }
            if(!TextUtils.isEmpty(icon)){
                body.append("&icon=").append(icon);
            }
            if(sex != Integer.MIN_VALUE){
                body.append("&sex=").append(sex);
            }
            return body.toString();
        }
    }
}
