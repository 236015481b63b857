/*
 * Settings screen with two preference switches, a QQ group link, clearing of the update cache, app
 * documents and logout. Each switch shows its stored value and writes 1 or 2 back when toggled.
 * The cache size label covers the plain files in the update folder under the disk cache dir and is
 * recomputed at start and after a successful clear. Logout asks for confirmation, then clears
 * login state, signs out of NIMApi, opens the login screen and posts LogoutEvent.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.syvalio.api.NIMApi;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.event.LogoutEvent;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();

        // The version label is a fixed string, not read from the package.
        setText(R.id.cur_version, "9.0.1");

        Switch status = findViewById(R.id.user_index_switch);
        // Only a stored 1 shows as on; any other stored value shows as off.
        if (SPUtil.getIsDeletePhoto(getActivity()) == 1) {
            status.setChecked(true);
        } else {
            status.setChecked(false);
        }
        // The listener is attached after setChecked, so setting the initial state does not write
        // the preference back.
        status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Stored as 1 for on and 2 for off; the same encoding is used by the task
                    // switch below.
                    SPUtil.setIsDeletePhoto(getActivity(), 1);
                } else {
                    SPUtil.setIsDeletePhoto(getActivity(), 2);
                }
            }
        });

        Switch task_status = findViewById(R.id.user_index_task_switch);
        if (SPUtil.getIsAutoGetTask(getActivity()) == 1) {
            task_status.setChecked(true);
        } else {
            task_status.setChecked(false);
        }
        task_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPUtil.setIsAutoGetTask(getActivity(), 1);
                } else {
                    SPUtil.setIsAutoGetTask(getActivity(), 2);
                }
            }
        });

        // The QQ group row stays at its layout visibility unless the index key differs from "xxx".
        if (!"xxx".equals(Cfg.gqqKey("index"))) {
            findViewById(R.id.user_index_gqq_wrap).setVisibility(View.VISIBLE);
        }

        showCacheSize();
    }

    private void initView() {

        addClickListener(R.id.user_index_update, R.id.user_index_cache, R.id.user_index_agreement, R.id.user_index_policy, R.id.user_index_gqq, R.id.user_index_logout);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_index_update) {
            VersionReceiver.check(getActivity(), true, 2);
        }

        if (v.getId() == R.id.user_index_cache) {
            clearCache();
        }

        if (v.getId() == R.id.user_index_agreement) {
            Intent intent = new Intent(getActivity(), AppAgreement.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.user_index_policy) {
            Intent intent = new Intent(getActivity(), AppPolicy.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.user_index_gqq) {
            String key = Cfg.gqqKey("index");
            // joinQQGroup reports false when it cannot open QQ, and the alert is shown only then.
            if (!WeixinUtil.joinQQGroup(getActivity(), key)) {
                Alert.alert(getActivity(), "未安装QQ或安装的版本不支持");
            }
        }

        if (v.getId() == R.id.user_index_logout) {
            // The steps run only after confirmation, in order: clear stored login, log out of
            // NIMApi, open login, notify listeners, close this screen.
            Alert.confirm(getActivity(), "确定退出登录？", new Runnable() {
                @Override
                public void run() {
                    LoginInfo.logout(getActivity());
                    // 退出网易云信
                    NIMApi.getInstance(SettingActivity.this).logout();
                    AppUtil.goToLogin(getActivity());
                    EventBus.getDefault().post(new LogoutEvent(true));
                    finish();
                }
            });
        }
    }

    private void clearCache() {
        // Only the update folder in the disk cache dir is cleared; showCacheSize measures the same
        // path.
        String dir = AppUtil.getDiskCacheDir(getActivity()) + "/update";
        File file = new File(dir);
        List<Boolean> boos = new ArrayList<>();
        if (file.exists()) {
            // Deletes only the plain files directly in the folder; subfolders and their contents
            // are left alone.
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    boos.add(f.delete());
                }
            }
        }

        // No files found means nothing to clear. Otherwise one successful delete is enough to
        // report success. For results true, false, true it reports success, and failure is shown
        // only when every delete failed.
        if (boos.size() == 0) {
            Alert.alert(getActivity(), "没有缓存");
        } else {
            for (boolean boo : boos) {
                if (boo) {
                    // Recomputes the label so it shows what is left after the deletes.
                    showCacheSize();
                    Alert.alert(getActivity(), "清除成功！");
                    return;
                }
            }

            for (boolean boo : boos) {
                if (!boo) {
                    Alert.alert(getActivity(), "清除失败！");
                    return;
                }
            }
        }
    }

    private void showCacheSize() {
        String dir = AppUtil.getDiskCacheDir(getActivity()) + "/update";
        File file = new File(dir);
        int size = 0;
        if (file.exists()) {
            for (File f : file.listFiles()) {
                if (f.isFile()) {
                    // Adds the byte length of each direct file; the total is passed to
                    // VersionReceiver.M for the label.
                    size += f.length();
                }
            }
        }
        setText(R.id.user_index_cache_size, VersionReceiver.M(size));
    }

    @Override
    protected void addClickListener(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

}
