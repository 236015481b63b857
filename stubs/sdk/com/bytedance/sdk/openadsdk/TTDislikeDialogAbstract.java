// Stand-in for the CSJ (Pangle / ByteDance) ads SDK (no registry serves it): base of an app's own
// dislike dialog, which the SDK shows when the user taps the ad's close mark. It shows the layout
// the subclass names.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setContentView(getLayoutId());
        } else {
            setContentView(getLayoutInflater().inflate(getLayoutId(), null), params);
        }
    }

    public abstract int getLayoutId();

    /** Ids of the TTDislikeListView lists in the layout. */
    public abstract int[] getTTDislikeListViewIds();

    /** Layout params of the dialog content, or null for the layout's own. */
    public abstract ViewGroup.LayoutParams getLayoutParams();
}
