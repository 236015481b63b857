/*
 * Screen for binding a new phone number or changing the existing one, using an SMS code. One
 * button checks the number and requests a code from /v4/user/send_mess; the other checks the
 * number and code and calls /v4/user/bind_or_update_mobile. The screen closes on success. Both
 * paths share checkPhone and the digit-only readers getPhone and getCode. Each button has its own
 * 5-second throttle timestamp, so repeated taps do not send repeated requests.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Phone extends BaseActivity {
    /**
     * The number the user had before, taken from the phone extra; it stays null when no extras
     * arrive, and then the same-number check never matches.
     */
    private String phone_ori;

    private void init_phone_ori(){
        Intent i = this.getIntent();
        Bundle bundle= i.getExtras();
        if(bundle !=null ){
            phone_ori = bundle.getString("phone");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_phone);
        init_phone_ori();
        findViewById(R.id.i_phone_btn_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getPhone();
                Map<String,String> map = checkPhone(phone);
                final String msg = map.get("msg");
                if(msg!=null){
                    Alert.alert(Phone.this.getActivity(), msg);
                }else{
                    // Allows one send per 5000 ms. The field starts at 0, so the first tap always
                    // passes, and a tap 3000 ms after a send is dropped without a message. The
                    // time is recorded before the request, so a failed send also blocks the button
                    // for 5 seconds.
                    if((System.currentTimeMillis()-send_sms_code_time)>5000) {
                        send_sms_code_time = System.currentTimeMillis();
                        String url = LoginInfo.getUrl(
                                Phone.this.getActivity()
                                , Phone.this.api("/v4/user/send_mess")
                                , "phone=" + phone
                        );
                        HttpTool.get(Phone.this.getActivity(), url, new HttpTool.Run(){
                            @Override
                            public void if100000(JSONObject jo){
                                Alert.alert(Phone.this.getActivity(), "验证码已发送");
                            }
                            @Override
                            public void ifelse(JSONObject jo) throws Exception{
                                Alert.alert(Phone.this.getActivity(), jo.getString("msg"));
                            }
                        });
                    }
                }
            }
        });
        findViewById(R.id.i_phone_btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = getPhone();
                String code = getCode();
                Map<String,String> map = checkPhone(phone);
                final String msg = map.get("msg");

                if(msg!=null){
                    Alert.alert(Phone.this.getActivity(), msg);
                }else if(AppUtil.isBlank(code)){
                    Alert.alert(Phone.this.getActivity(), "请输入您收到的短信验证码");
                }else{
                    // Uses the same 5000 ms throttle as the code button, but tracked in
                    // commit_time, so sending a code does not delay binding.
                    if((System.currentTimeMillis()-commit_time)>5000){
                        commit_time = System.currentTimeMillis();
                        String url = LoginInfo.getUrl(
                                Phone.this.getActivity()
                                , Phone.this.api("/v4/user/bind_or_update_mobile")
                                , "source=1&phone=" + phone + "&code=" + code
                        );
                        HttpTool.get(Phone.this.getActivity(), url, new HttpTool.Run(){
                            @Override
                            public void if100000(JSONObject jo) throws Exception{
                                Toast.makeText(Phone.this.getActivity(), "手机号绑定成功", Toast.LENGTH_SHORT).show();
                                // Closing on success returns the user to the previous screen.
                                Phone.this.finish();
                            }
                            @Override
                            public void ifelse(JSONObject jo) throws Exception{
                                Alert.alert(Phone.this.getActivity(), jo.getString("msg"));
                            }
                        });
                    }
                }

            }
        });
    }
    private long send_sms_code_time;
    private long commit_time;

    /**
     * Returns an empty map for a usable number, or a map holding only msg. The first failing check
     * wins, so a blank entry gets the blank message rather than the invalid-number one.
     */
    private Map<String,String> checkPhone(String phone){
        Map<String,String> map = new HashMap<String,String>();
        if(AppUtil.isBlank(phone)){
            map.put("msg","请输入您的手机号");
        }else if(!AppUtil.isMobile(phone)){
            map.put("msg","请输入有效的手机号");
        }else if(phone.equals(phone_ori)){
            map.put("msg","手机号与原手机号相同，无需重复绑定");
        }
        return map;
    }

    private String getPhone(){
        EditText et=(EditText)this.findViewById(R.id.i_phone_phone);
        // Removes every non-digit, so '12 34-56' becomes '123456'; checkPhone and the request URL
        // only ever see digits.
        return et.getText().toString().replaceAll("[^\\d]","");
    }

    private String getCode(){
        EditText et=(EditText)this.findViewById(R.id.i_phone_code);
        // Same digit-only cleanup for the SMS code.
        return et.getText().toString().replaceAll("[^\\d]","");
    }
}
