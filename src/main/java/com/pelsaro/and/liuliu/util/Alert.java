/*
 * Builds modal dialogs on an Activity. The alert and confirm overloads all funnel into go, which
 * inflates R.layout.alert, fills in the message, title and buttons, and runs the caller's Runnable
 * after dismissing. alert2 instead returns a stock AlertDialog with only a message. loading shows
 * a single-line progress dialog driven by a Timer whose ticks post text updates through a Handler,
 * and the timer is cancelled whenever that dialog is dismissed.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;

import java.util.Timer;
import java.util.TimerTask;

/*************
 * <弹窗工具类>
 *************/
public class Alert
{
    // 信息窗口
    public static AlertDialog alert2(Activity a, String msg)
    {
        // The stock builder adds no buttons and keeps its default cancelable setting, so the
        // caller closes the returned dialog or the user cancels it.
        AlertDialog.Builder ab = new AlertDialog.Builder(a);
        ab.setMessage(msg);
        return ab.show();
    }

    // 信息窗口
    public static void alert(Activity a, String msg)
    {
        alert(a, msg, null);
    }

    // 信息窗口
    public static void alert(Activity a, String msg, Runnable runYes)
    {
        go(1, a, msg, runYes, null, null);
    }

    // 信息窗口
    public static void alert(Activity a, String msg, Runnable runYes, AlertOptions o)
    {
        go(1, a, msg, runYes, null, o);
    }

    // 选择窗口
    public static void confirm(Activity a, String msg, Runnable runYes)
    {
        confirm(a, msg, runYes, null);
    }

    // 选择窗口
    public static void confirm(Activity a, String msg, Runnable runYes, Runnable runNo)
    {
        go(2, a, msg, runYes, runNo, null);
    }

    // 选择窗口
    public static void confirm(Activity a, String msg, Runnable runYes, Runnable runNo, AlertOptions o)
    {
        go(2, a, msg, runYes, runNo, o);
    }

    /**
     * Type 1 shows only the yes button; type 2 also shows the no button and its separator. The
     * dialog is not cancelable, so back presses and outside taps do not close it; one of the
     * buttons must.
     */
    private static void go(int type, Activity a, String msg, Runnable runYes, Runnable runNo, AlertOptions o)
    {
        Dialog d = new Dialog(a);
        d.setContentView(R.layout.alert);
        d.setCancelable(false);
        // The title view is made visible only when the options carry a non-null title; otherwise
        // it keeps the layout's own visibility.
        if(o!=null && o.title!=null)
        {
            TextView tv = (TextView) d.findViewById(R.id.title);
            tv.setText(o.title);
            tv.setVisibility(View.VISIBLE);
        }
        TextView tv = (TextView) d.findViewById(R.id.msg);
        // The minimum width comes from the window width, so the message spans the screen, or 1080
        // px before the first layout.
        tv.setMinimumWidth(getWidth(a));
        tv.setText(msg);
        d.findViewById(R.id.seperate_msg).setVisibility(View.VISIBLE);
        tv = (TextView) d.findViewById(R.id.yes);
        tv.setVisibility(View.VISIBLE);
        tv.setText(o==null?"确定":o.getYesTips());
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing first means the dialog is gone before the callback runs, even if the
                // callback throws.
                d.dismiss();
                if(runYes!=null)
                    runYes.run();
            }
        });
        if(type==2)
        {
            d.findViewById(R.id.seperate_yes_no).setVisibility(View.VISIBLE);
            tv = (TextView) d.findViewById(R.id.no);
            tv.setVisibility(View.VISIBLE);
            tv.setText(o==null?"取消":o.getNoTips());
            tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    d.dismiss();
                    if(runNo!=null)
                        runNo.run();
                }
            });
        }

        d.show();
    }

    /**
     * Returns the dialog so the caller can close it, and dismissing it also cancels the timer. A
     * non-null task replaces the default animation but still runs every 200 ms on the timer thread
     * and is cancelled the same way. The Handler binds to the calling thread's Looper, so this
     * must be called on a thread that has one.
     */
    public static Dialog loading(Activity a, final String msg, TimerTask task)
    {
        final Timer timer = new Timer();
        final Handler h = new Handler();
        final Dialog d = new Dialog(a)
        {
            @Override
            public void dismiss()
            {
                super.dismiss();
                timer.cancel();
            }
        };
        d.setContentView(R.layout.alert);
        d.setCancelable(false);
        final TextView tv = (TextView) d.findViewById(R.id.msg);
        tv.setMinimumWidth(getWidth(a));
        tv.setGravity(Gravity.START);
        tv.setEllipsize(TextUtils.TruncateAt.END_SMALL);
        tv.setSingleLine(true);
        tv.setText(msg);
        timer.schedule(task==null? new TimerTask()
        {
            private int dotCount;
            private int tick;
            @Override
            public void run()
            {
                dotCount++;
                // tick is compared before it grows. Runs with tick 0 to 99 update the text, and
                // the 101st run, about 20 s in, dismisses. The count shown is tick*200/1000 whole
                // seconds; for example, tick 7 gives 1400/1000 = 1.
                if(tick++ < 100)
                {
                    Layout l = tv.getLayout();
                    // Once the single line is ellipsized, the dots restart from zero so their
                    // growth stays visible.
                    if(l!=null && l.getEllipsisCount(0)>0)
                        dotCount = 0;
                    final StringBuilder sb = new StringBuilder(msg + "（" + (tick * 200 / 1000) + "）");
                    for(int i=0; i<dotCount; i++)
                        sb.append(".");
                    // The timer thread must not touch the view, so the text update is posted to
                    // the Handler's thread.
                    h.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            tv.setText(sb);
                        }
                    });
                }
                else
                    d.dismiss();
            }
        }:task, 200, 200);
        // The dialog is shown only if the Activity is not finishing, but it is returned and the
        // timer runs either way.
        if(!a.isFinishing())
            d.show();
        return d;
    }

    public static int getWidth(Activity a)
    {
        int width = a.getWindow().getDecorView().getWidth();
        // The decor view reports 0 before its first layout, and 1080 pixels is the fallback.
        if(width == 0)
            width = 1080;
        return width;
    }

    /**
     * Fluent setters. getYesTips and getNoTips fall back to the default labels when
     * AppUtil.isBlank reports the text blank, while the title is used only when it is non-null.
     */
    public static class AlertOptions
    {
        private String title;
        private String yesTips;
        private String noTips;

        public AlertOptions setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public AlertOptions setYesTips(String yesTips)
        {
            this.yesTips = yesTips;
            return this;
        }

        public AlertOptions setNoTips(String noTips)
        {
            this.noTips = noTips;
            return this;
        }

        public String getYesTips()
        {
            return AppUtil.isBlank(yesTips)?"确定":yesTips;
        }

        public String getNoTips()
        {
            return AppUtil.isBlank(noTips)?"取消":noTips;
        }
    }
}
