package com.pelsaro.and.liuliu.util.badge;

import android.content.Context;

import app.util.DisplayUtil2;

/**
 * dp / px 换算 (the same conversion as app.util.DisplayUtil2, which does the work)
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return DisplayUtil2.dpToPx(context, dp);
    }
}
