/*
 * Extends the AndroidX FileProvider so that an exception thrown while attaching provider info is
 * printed and swallowed instead of propagating.
 */
package com.pelsaro.and.liuliu.util;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
