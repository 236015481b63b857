/*
 * The density lookup and rounding come entirely from app.util.DisplayUtil.dpToPx. This class adds
 * nothing to them.
 */
package com.pelsaro.and.liuliu.util.badge;

import android.content.Context;

/**
 * dp / px 换算 (the same conversion as app.util.DisplayUtil, which does the work)
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return app.util.DisplayUtil.dpToPx(context, dp);
    }
}
