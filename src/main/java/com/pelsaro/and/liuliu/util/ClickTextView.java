/*
 * Turns a TextView into an underlined link-style label. The constructor casts the given View to
 * TextView, underlines it, and forwards its clicks to the subclass's doClick.
 */
package com.pelsaro.and.liuliu.util;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

public abstract class ClickTextView {

    public ClickTextView(final View v) {
        TextView tv = (TextView) v;
        // setPaintFlags replaces the existing flags rather than adding to them, so only underline
        // stays set.
        tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doClick(view);
            }
        });
    }

    public abstract void doClick(View v);

}
