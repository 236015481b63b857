/*
 * Shows a full-width menu anchored to the bottom of the screen, with recognize, WeChat scan,
 * Alipay scan and cancel entries, and forwards each tap to a MenuActionListener together with the
 * dialog itself. The listener is attached by newInstance before the fragment is shown and cleared
 * in onDestroyView, so it lasts for only one view lifetime. A fragment recreated by the system has
 * no listener, so it dismisses itself in onCreate. The scanType argument is kept in the arguments
 * bundle so it survives recreation, and onViewCreated uses it to choose which scan entries become
 * visible.
 */
package com.cylanix.web.qrcode.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cylanix.web.qrcode.R;

/**
 * Covers the unchecked cast in findView, which lets a caller assign the found view to any View
 * subtype.
 */
@SuppressWarnings("unchecked")
public class ScanMenuDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = ScanMenuDialog.class.getSimpleName();

    /**
     * Held only in memory, not in the arguments, so it is lost when the system recreates the
     * fragment; while it is null, onClick does nothing.
     */
    private MenuActionListener listener;

    private View recognizeView, wxScanView, alipayScanView, cancelView;

    /**
     * scanType 2 shows only the WeChat entry, 3 shows only the Alipay entry, and any other value
     * shows both.
     */
    public static ScanMenuDialog newInstance(MenuActionListener listener, int scanType) {
        Bundle args = new Bundle();
        ScanMenuDialog fragment = new ScanMenuDialog();
        args.putInt("scanType", scanType);
        fragment.setListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Because of type erasure, a wrong T for the id fails with ClassCastException at the caller's
     * assignment, not inside this method.
     */
    private <T extends View> T findView(View root, @IdRes int id) {
        return (T) root.findViewById(id);
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system (rotation, restore), the menu has no chooser to answer to.
        if (null == listener) dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so layout params on the root of wq_menu are not applied;
        // onStart sets the window width instead.
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(R.layout.wq_menu, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != getDialog()) {
            Dialog dialog = getDialog();
            // Bottom gravity plus the screen width below turns the dialog into a full-width sheet;
            // the transparent background removes the default dialog frame so the layout's own
            // background shows.
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            if (null != attributes) {
                attributes.width = getContext().getResources().getDisplayMetrics().widthPixels;
                dialog.getWindow().setAttributes(attributes);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recognizeView = findView(view, R.id.wq_menu_recognize);
        wxScanView = findView(view, R.id.wq_menu_wx_scan);
        alipayScanView = findView(view, R.id.wq_menu_alipay_scan);
        cancelView = findView(view, R.id.wq_menu_cancel);
        recognizeView.setOnClickListener(this);
        wxScanView.setOnClickListener(this);
        alipayScanView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // -1 marks a missing argument and falls to the default branch; only VISIBLE is ever set,
        // so in cases 2 and 3 the other entry keeps whatever visibility the layout declares.
        int scanType = -1;
        if (getArguments() != null) scanType = getArguments().getInt("scanType", -1);
        switch (scanType) {
            case 3: // Alipay scan only
                alipayScanView.setVisibility(View.VISIBLE);
                break;
            case 2: // WeChat scan only
                wxScanView.setVisibility(View.VISIBLE);
                break;
            default:
                wxScanView.setVisibility(View.VISIBLE);
                alipayScanView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the listener stops callbacks once the view is gone and releases the reference
        // to the host.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Identity comparison against the views bound in onViewCreated picks the callback; nothing
        // here dismisses the dialog, which is left to the listener.
        if (null == listener) return;
        if (recognizeView == v) listener.onRecognize(this);
        else if (wxScanView == v) listener.onWxScan(this);
        else if (alipayScanView == v) listener.onAlipayScan(this);
        else if (cancelView == v) listener.onCancel(this);
    }
}
