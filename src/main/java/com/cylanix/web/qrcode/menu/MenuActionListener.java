/*
 * Callback contract for the scan menu dialog; each method receives the dialog so the handler can
 * dismiss it.
 */
package com.cylanix.web.qrcode.menu;

import androidx.fragment.app.DialogFragment;

public interface MenuActionListener {
    void onRecognize(DialogFragment dialog);

    void onWxScan(DialogFragment dialog);

    void onAlipayScan(DialogFragment dialog);

    void onCancel(DialogFragment dialog);
}
