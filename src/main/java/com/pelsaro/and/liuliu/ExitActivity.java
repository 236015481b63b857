/*
 * Closes every screen of the app by starting this activity in a cleared task and then removing
 * that task at once.
 */
package com.pelsaro.and.liuliu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 退出应用：清空任务栈后自行结束，用户需重新进入App。
 */
public class ExitActivity extends Activity {

    public static void go(Activity act) {
        Intent intent = new Intent(act, ExitActivity.class);
        // CLEAR_TASK drops the task's other activities and only takes effect together with
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishAndRemoveTask();
    }
}
