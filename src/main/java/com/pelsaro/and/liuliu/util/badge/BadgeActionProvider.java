/*
 * Supplies a menu action view made of an image and a count label, sized to a square of the default
 * action bar height. The label can only be changed after onCreateActionView has inflated it, and a
 * click anywhere on the view is passed to the listener given to setOnClickListener.
 */
package com.pelsaro.and.liuliu.util.badge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

import com.pelsaro.and.liuliu.R;

public class BadgeActionProvider extends ActionProvider {

  private Context context;

  private ImageView imageView;
  private TextView textView;

  public BadgeActionProvider(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  public View onCreateActionView() {

    // The same value is used for both width and height, so the action view is square.
    int actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(actionBarHeight, actionBarHeight);

    // Inflated with no parent, so the layout params are set by hand on the next line.
    View view = LayoutInflater.from(context).inflate(R.layout.menu_badge_provider, null, false);
    view.setLayoutParams(layoutParams);


    imageView = (ImageView) view.findViewById(R.id.badge_image);
    textView = (TextView) view.findViewById(R.id.badge_num);

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The listener is read when the click happens, so it can be set before or after the view
        // is created.
        if (onClickListener != null) {
          onClickListener.onClick(view);
        }
      }
    });

    return view;
  }

  private View.OnClickListener onClickListener;
  private int clickWhat;

  /**
   * Stores the what value together with the listener.
   */
  public void setOnClickListener(int what, View.OnClickListener l) {
    this.clickWhat = what;
    this.onClickListener = l;
  }

  public void setBadge(int num) {
    // Before onCreateActionView runs there is no label, and the call is dropped.
    if (textView == null) return;
    // The count is shown as plain text, so 5 is shown as "5".
    textView.setText(num+"");
  }

  public void setBadgeShow() {
    if (textView != null) textView.setVisibility(View.VISIBLE);
  }

  public void setBadgeHide() {
    // GONE rather than INVISIBLE, so the hidden label takes up no space.
    if (textView != null) textView.setVisibility(View.GONE);
  }

  public interface OnClickListener {
    void onClick(int what);
  }
}
