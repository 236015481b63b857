/*
 * Tests the invite screens: the student tab of MainActivity, StudentList, Student, Studentwd with
 * its MoneyItem ledger, and StudentAwardAdapter rows. Share texts and QR codes are checked against
 * TEXT and LINK plus the user's uid. text, qr and wx read what a screen shows, what its QR bitmap
 * encodes and what was sent to the WeChat package. Every screen test logs in first and settles
 * before reading views.
 */
package com.pelsaro.and.liuliu.invite;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelsaro.and.liuliu.AppTestBase;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.index.MoneyItem;
import com.pelsaro.and.liuliu.activity.index.Student;
import com.pelsaro.and.liuliu.activity.index.StudentList;
import com.pelsaro.and.liuliu.activity.index.Studentwd;
import com.pelsaro.and.liuliu.adapter.StudentAwardAdapter;
import com.pelsaro.and.liuliu.bean.StudentInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invite ("students") screens: share text, QR codes, WeChat shares, earnings and the points ledger. */
public class InviteTest extends AppTestBase {
    static final String TEXT = "66联盟做任务赚零花钱，用我的邀请链接注册一起赚：";
    /**
     * The tab and its dialogs add a shareType to this link (1 for the tab QR, 2 for the text
     * share, 3 for the QR dialog), while StudentList and Student use it bare.
     */
    static final String LINK = "http://h5.app.example/html/student/register.html?master_uid=";

    @Test
    public void inviteTabShowsShareTextQrCodeAndEarnings() throws Exception {
        User u = login();
        // The user's earnings and money are set before the tab opens, because the earnings line is
        // read from them.
        u.earn("任务", 12000);
        u.money = 3000;
        MainActivity main = start(MainActivity.class, new Intent().putExtra("fragmentTag", 2));
        settle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("student").getView();
        assertEquals(TEXT, text(tab, R.id.student_tv_share_text));
        assertEquals(LINK + u.uid + "&shareType=1", qr(tab.findViewById(R.id.student_qr1)));
        assertEquals("我在66联盟赚了：￥1.5", text(tab, R.id.student_total_money));
    }

    @Test
    public void shareDialogsSendTextAndCapturedImageToWeChatAndShowQrCode() throws Exception {
        User u = login();
        installWeChat();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("fragmentTag", 2));
        settle();
        // The student tab's WebView exposes the bridge whose share calls open the dialogs checked
        // below.
        Object js = bridge(main.getSupportFragmentManager().findFragmentByTag("student").getView().findViewById(R.id.wv));
        callJs(js, "shareToWx"); // on the bridge thread, as the page calls it
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's handler runs on the main looper, so it was built on the UI thread even
        // though shareToWx ran on the bridge thread.
        assertEquals(Looper.getMainLooper(), d.getWindow().getDecorView().getHandler().getLooper()); // a UI-thread dialog
        d.findViewById(R.id.alert_share_text).performClick();
        assertEquals(TEXT + LINK + u.uid + "&shareType=2", wx().getStringExtra("_wxtextobject_text"));
        d.findViewById(R.id.alert_share_img).performClick();
        // The image share must send a non-empty byte array of the captured image.
        assertTrue(wx().getByteArrayExtra("_wximageobject_imageData").length > 0);

        callJs(js, "shareToQrcode");
        settle();
        d = ShadowDialog.getLatestDialog();
        // The QR dialog encodes the link with shareType 3, and its close button must dismiss it.
        assertEquals(LINK + u.uid + "&shareType=3", qr(d.findViewById(R.id.student_qrcode)));
        d.findViewById(R.id.student_qrcode_close).performClick();
        assertTrue(!d.isShowing());
    }

    @Test
    public void studentListFromTheTabShowsShareDataAndSharesText() throws Exception {
        User u = login();
        installWeChat();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("fragmentTag", 2));
        settle();
        callJs(bridge(main.getSupportFragmentManager().findFragmentByTag("student").getView().findViewById(R.id.wv)), "toStudentList");
        Intent next = nextStarted(main);
        assertEquals(StudentList.class.getName(), next.getComponent().getClassName());
        // StudentList is started with the intent the bridge produced, so it gets the extras the
        // tab set.
        StudentList list = start(StudentList.class, next);
        assertTrue(shadowOf((android.webkit.WebView) list.findViewById(R.id.wv)).getLastLoadedUrl().startsWith("https://")); // the page comes over https
        settle();
        assertEquals(TEXT, text(list.getWindow().getDecorView(), R.id.student_tv_share_text));
        // StudentList's QR holds the bare link, unlike the tab's shareType 1 code.
        assertEquals(LINK + u.uid, qr(list.findViewById(R.id.student_qr1)));
        callJs(bridge(list.findViewById(R.id.wv)), "shareToWx");
        settle();
        assertEquals(Looper.getMainLooper(), ShadowDialog.getLatestDialog().getWindow().getDecorView().getHandler().getLooper());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_share_text).performClick();
        assertEquals(TEXT + LINK + u.uid, wx().getStringExtra("_wxtextobject_text"));
    }

    @Test
    public void studentScreenShowsShareInfoSharesAndOpensRewards() throws Exception {
        User u = login();
        installWeChat();
        Student s = start(Student.class, new Intent());
        settle();
        assertEquals(TEXT + LINK + u.uid, text(s.getWindow().getDecorView(), R.id.editText2));
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_share_info).getVisibility());
        assertEquals(LINK + u.uid, qr(s.findViewById(R.id.qr1)));
        s.findViewById(R.id.i_student_btn_bind).performClick();
        assertEquals(TEXT + LINK + u.uid, wx().getStringExtra("_wxtextobject_text"));
        s.findViewById(R.id.studentwd).performClick();
        assertEquals(Studentwd.class.getName(), nextStarted(s).getComponent().getClassName());
    }

    @Test
    public void rewardsPageOpensLedgerThatPagesByLastId() throws Exception {
        User u = login();
        // Twelve earnings of 1000 times i add up to 78000, and the 5000 withdrawal leaves the
        // 73000 balance on the newest row.
        for (int i = 1; i <= 12; i++) u.earn("收徒奖励" + i, 1000 * i);
        u.earn("提现", -5000);
        Studentwd wd = start(Studentwd.class, new Intent());
        assertTrue(shadowOf((android.webkit.WebView) wd.findViewById(R.id.wv)).getLastLoadedUrl().contains("/studentwd.html?uid=" + u.uidCode));
        callJs(bridge(wd.findViewById(R.id.wv)), "money");
        MoneyItem m = start(MoneyItem.class, nextStarted(wd));
        settle();
        LinearLayout items = m.findViewById(R.id.items);
        // Row 0 is the newest entry, the withdrawal, with change -5000 and balance 73000, and
        // load_more stays visible because older rows remain.
        assertEquals(Arrays.asList("提现", "-5000", "73000"), row(items, 0));
        assertEquals(View.VISIBLE, m.findViewById(R.id.load_more).getVisibility());
        // After one more page, row 12, the thirteenth and oldest entry, is the first earning with
        // change +1000 and balance 1000, and the button hides because nothing is left.
        m.findViewById(R.id.load_more).performClick();
        settle();
        assertEquals(Arrays.asList("收徒奖励1", "+1000", "1000"), row(items, 12));
        assertEquals(View.GONE, m.findViewById(R.id.load_more).getVisibility());
    }

    @Test
    public void awardRowsShowStateAndRecycledRowsShowDatesInTheNormalColour() {
        StudentInfo todo = info("0", "1", "1", 0), done = info("1", "1", "1", 1700000000L);
        StudentAwardAdapter a = new StudentAwardAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(todo, done));
        View row = a.getView(0, null, null);
        assertEquals("未完成", text(row, R.id.adapter_student_award_tixian));
        assertEquals("待领取", text(row, R.id.adapter_student_award_douyin));
        assertEquals(row, a.getView(1, row, null));
        TextView wd = row.findViewById(R.id.adapter_student_award_tixian);
        // wdtime is in seconds: 1700000000 seconds equals the Date of 1700000000000 milliseconds
        // given to getTs.
        assertEquals(com.pelsaro.and.liuliu.util.AppUtil.getTs(new java.util.Date(1700000000000L)), wd.getText().toString());
        assertEquals(Color.parseColor("#333333"), wd.getCurrentTextColor());
    }

    /**
     * Builds a StudentInfo with the three given flags and the same time for all three stamps, and
     * derives the uid from time so the two rows differ.
     */
    private static StudentInfo info(String wd, String dy, String ks, long time) {
        StudentInfo s = new StudentInfo();
        s.setUid("u" + time);
        s.setWd_flag(wd);
        s.setDy_flag(dy);
        s.setKs_flag(ks);
        s.setWdtime(time);
        s.setDytime(time);
        s.setKstime(time);
        return s;
    }

    /** type, change, balance of ledger row i (row views follow a divider each). */
    private static java.util.List<String> row(LinearLayout items, int i) {
        LinearLayout r = null;
        // Only LinearLayouts with exactly four children count as ledger rows, which skips the
        // dividers; n counts them from 0 and keeps the i-th. If there are fewer rows, r stays null
        // and the return line throws a NullPointerException.
        for (int c = 0, n = -1; c < items.getChildCount(); c++) {
            if (items.getChildAt(c) instanceof LinearLayout && ((LinearLayout) items.getChildAt(c)).getChildCount() == 4 && ++n == i) r = (LinearLayout) items.getChildAt(c);
        }
        return Arrays.asList(((TextView) r.getChildAt(1)).getText().toString(), ((TextView) r.getChildAt(2)).getText().toString(), ((TextView) r.getChildAt(3)).getText().toString());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text the QR code in this ImageView encodes. */
    static String qr(ImageView iv) throws Exception {
        // The drawable must be a BitmapDrawable, or the cast fails.
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The ARGB pixels are turned into luminance, binarized and decoded, and the reader throws
        // if no QR code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** The next request the WeChat SDK sent to the WeChat app. */
    static Intent wx() {
        // Each call consumes started intents from the application until one targets
        // com.tencent.mm, dropping the others, and returns null once the queue is empty.
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) return i;
        }
        return null;
    }
}
