/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the shared API object,
 * which reports results through onReq and onResp. A successful login response stores its
 * authorization code, and any successful response other than a mini-program launch sets the
 * share-alert flag to 1. The activity closes itself in onResume, so it is never left on screen.
 */
package com.pelsaro.and.liuliu.wxapi;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.util.SPUtil;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BaseActivity.getWxApi(this).
        handleIntent(getIntent(), this);
    //具体的回调方法，在WXEntryActivity中
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Closing as soon as the activity resumes sends the user straight back to the screen they came
    // from.
    finish();
  }

  @Override
  public void onReq(BaseReq baseReq) {

  }

  @Override
  public void onResp(BaseResp resp) {
    // Mini-program launch responses return early, so they never set the share flag below.
    if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
      return;
    } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
      // Only login responses carry a code; share responses skip this block.
      if (resp instanceof SendAuth.Resp) {
        SendAuth.Resp newResp = (SendAuth.Resp) resp;
        //用户同意
        Log.d("微信的授权返回", newResp.toString());
        String code = newResp.code;
        SPUtil.setWxCode(this, code);
      }
    }
    // Checked apart from the block above, so a successful login also sets the flag;
    // RewardVideoHelper.showShareDailog sets it back to 0.
    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
      SPUtil.setIs_share_news_alert(this, 1);
    }
  }
}
