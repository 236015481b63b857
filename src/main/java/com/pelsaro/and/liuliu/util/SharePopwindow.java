package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelsaro.and.liuliu.R;

/**
 * 分享弹窗：微信好友（R.id.weixinghaoyou）/ 朋友圈（R.id.pengyouquan）
 * Both items call the caller's listener. The activity is dimmed while the popup shows and restored
 * when it closes.
 */
public class SharePopwindow extends PopupWindow {

    public SharePopwindow(final Activity activity, View.OnClickListener itemsOnClick) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.util_share_popwindow, null);
        view.findViewById(R.id.weixinghaoyou).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.pengyouquan).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.share_popwindow_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1.0f);
            }
        });
        backgroundAlpha(activity, 0.5f);
    }

    /**
     * 设置页面的透明度 (1.0 = normal)
     */
    public void backgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
