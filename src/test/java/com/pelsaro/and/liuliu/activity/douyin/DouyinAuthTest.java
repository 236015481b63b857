/*
 * Tests BdEntryActivity's handling of the Douyin SendAuth response. Intents are built by
 * answer(code, state). The fake backend supplies accounts, their auth codes, a uid-to-secUid
 * binding map and the parameters of the last bind request. The cases are an agreed sign-in, an
 * account already bound to another user, a refusal with a null code, and a code the server
 * rejects.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.account.common.model.SendAuth;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.bdopen.BdEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Douyin.Account;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Douyin sign-in: the Douyin app's answer reaches BdEntryActivity, which binds the account at the server. */
public class DouyinAuthTest extends DouyinTestBase {

    /** The intent the Douyin app sends back after the user agreed (or not: code null). */
    static Intent answer(String code, String state) {
        // The response type, auth code and state extras are set together; a null code stands for
        // the user refusing.
        return new Intent().putExtra(BaseResp.KEY_TYPE, SendAuth.Response.TYPE)
                .putExtra(SendAuth.Response.KEY_AUTH_CODE, code).putExtra(SendAuth.Response.KEY_STATE, state);
    }

    static String shown(BdEntryActivity a) {
        return ((TextView) a.findViewById(R.id.textView23)).getText().toString();
    }

    @Test
    public void agreedSignInBindsTheAccountAndOpensTheDouyinTasks() throws Exception {
        User u = login();
        Account dy = backend.douyin.account("sec-" + u.uid, "晨风");
        // State "reAuth" leads to a bind request sent with is_check 4, and then to the Douyin task
        // screen once the activity finishes.
        BdEntryActivity a = start(BdEntryActivity.class, answer(backend.douyin.authCode(dy.secUid), "reAuth"));
        settle();
        assertEquals("授权成功！！", shown(a));
        assertEquals(dy.secUid, backend.douyin.bound.get(u.uid));
        assertEquals("4", backend.lastParams.get("/v4/user/getdouyintokenbind").get("is_check"));
        waitFor(a::isFinishing);
        started(a, DouyinIndexActivity.class);
    }

    @Test
    public void accountBoundToAnotherUserIsMovedAfterTheUserAgreesAndSignsInAgain() throws Exception {
        User other = login();
        Account dy = backend.douyin.account("sec-" + other.uid, "晨风");
        backend.douyin.bound.put(other.uid, dy.secUid);
        User u = login();
        // answer(String, String) here builds an intent, while answer(true) below is the inherited
        // dialog click; the two overloads differ only in their arguments.
        BdEntryActivity a = start(BdEntryActivity.class, answer(backend.douyin.authCode(dy.secUid), null));
        settle();
        assertEquals("该爆音账号已绑定其他用户，是否解除绑定？", alertText());
        answer(true); // 解除绑定: signs in again (state changeDY); the Douyin app is not here to answer
        assertFalse(a.isFinishing());
        // The repeated sign-in with state "changeDY" sends is_agree 1, and the binding moves from
        // the other user to u.
        BdEntryActivity again = start(BdEntryActivity.class, answer(backend.douyin.authCode(dy.secUid), "changeDY"));
        settle();
        assertEquals("1", backend.lastParams.get("/v4/user/getdouyintokenbind").get("is_agree"));
        assertEquals(dy.secUid, backend.douyin.bound.get(u.uid));
        assertEquals(null, backend.douyin.bound.get(other.uid));
        waitFor(again::isFinishing);
    }

    @Test
    public void refusedSignInGoesHomeAndAFailedBindShowsWhyAndOffersDouyin() throws Exception {
        // DY is installed so that the failure screen's button can launch it.
        install(DY);
        login();
        BdEntryActivity refused = start(BdEntryActivity.class, answer(null, null));
        started(refused, MainActivity.class);
        assertTrue(refused.isFinishing());
        // The server rejects "spent-code", so the screen shows the expired message and reveals
        // p123 with a button that opens Douyin.
        ActivityController<BdEntryActivity> c = Robolectric.buildActivity(BdEntryActivity.class, answer("spent-code", null)).setup();
        settle();
        assertEquals("授权已失效，请重新授权", shown(c.get()));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.p123).getVisibility());
        c.get().findViewById(R.id.btn).performClick();
        assertEquals(DY, nextStarted(c.get()).getComponent().getPackageName());
        c.pause().resume(); // back from Douyin
        started(c.get(), MainActivity.class);
    }
}
