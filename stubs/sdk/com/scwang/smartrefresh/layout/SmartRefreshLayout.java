// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, no registry serves it): a
// small working refresh / load-more layout around one content view (and an optional ClassicsFooter
// child, shown at the bottom while pulling up or loading). Pulling down at the top of the content,
// or autoRefresh(), starts a refresh (onRefresh); pulling up at its bottom, scrolling a nested
// scrolling content (RecyclerView) to its bottom when auto load-more is on, or autoLoadMore(), starts
// a load-more (onLoadMore). finishRefresh / finishLoadMore end the state; after
// finishLoadMoreWithNoMoreData no load-more starts again. No animation: the rebound, bounce,
// translation and follow settings are accepted and have no effect.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int NONE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int pullDistance;
    private OnRefreshLoadMoreListener listener;
    private ClassicsFooter footer;
    private int state = NONE;
    private boolean noMoreData;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean enableNestedScroll;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ClassicsFooter) {
                footer = (ClassicsFooter) getChildAt(i);
                ((LayoutParams) footer.getLayoutParams()).gravity = Gravity.BOTTOM;
                footer.setVisibility(GONE);
            }
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != footer) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void showFooter(String text) {
        if (footer != null) {
            footer.setText(text);
            footer.setVisibility(VISIBLE);
        }
    }

    private void hideFooter() {
        if (footer != null) {
            footer.setVisibility(GONE);
        }
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * No refresh header is drawn here at any point, while the library shows one while pulling and
     * refreshing.
     */
    public boolean autoRefresh() {
        if (state != NONE || !enableRefresh) {
            return false;
        }
        state = REFRESHING;
        handler.post(() -> {
            if (state == REFRESHING && listener != null) {
                listener.onRefresh(this);
            }
        });
        return true;
    }

    public boolean autoLoadMore() {
        if (state != NONE || !enableLoadMore || noMoreData) {
            return false;
        }
        state = LOADING;
        showFooter(ClassicsFooter.REFRESH_FOOTER_LOADING);
        handler.post(() -> {
            if (state == LOADING && listener != null) {
                listener.onLoadMore(this);
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING) {
            state = NONE;
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == LOADING) {
            state = NONE;
            hideFooter();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        if (state == LOADING) {
            state = NONE;
        }
        hideFooter();
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
        return this;
    }

    /** Whether scrolling the content to its bottom starts a load-more by itself. */
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enable) {
        enableAutoLoadMore = enable;
        return this;
    }

    /** Whether the layout takes part in its content's nested scrolling (needed for auto load-more). */
    public SmartRefreshLayout setEnableNestedScroll(boolean enable) {
        enableNestedScroll = enable;
        return this;
    }

    /** Whether touches on the content are ignored while refreshing. */
    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
        return this;
    }

    /** Whether touches on the content are ignored while loading more. */
    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableContentWhenLoading = disable;
        return this;
    }

    // Settings of the animation and over-scroll behaviour, which this stand-in does not have.

    public SmartRefreshLayout setReboundDuration(int duration) {
        return this;
    }

    public SmartRefreshLayout setEnablePureScrollMode(boolean enable) {
        return this;
    }

    public SmartRefreshLayout setEnableOverScrollBounce(boolean enable) {
        return this;
    }

    public SmartRefreshLayout setEnableOverScrollDrag(boolean enable) {
        return this;
    }

    public SmartRefreshLayout setEnableScrollContentWhenLoaded(boolean enable) {
        return this;
    }

    public SmartRefreshLayout setEnableFooterTranslationContent(boolean enable) {
        return this;
    }

    public SmartRefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enable) {
        return this;
    }

    /** A content shorter than the layout can always be pulled up here. */
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enable) {
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((state == REFRESHING && disableContentWhenRefresh) || (state == LOADING && disableContentWhenLoading)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == NONE && content() != null) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && enableRefresh && !content().canScrollVertically(-1)) {
                return true;
            }
            if (dy < -touchSlop && enableLoadMore && !content().canScrollVertically(1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy < 0 && state == NONE && enableLoadMore) {
                    showFooter(noMoreData ? ClassicsFooter.REFRESH_FOOTER_NOTHING
                            : -dy >= pullDistance ? ClassicsFooter.REFRESH_FOOTER_RELEASE : ClassicsFooter.REFRESH_FOOTER_PULLING);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= pullDistance) {
                    autoRefresh();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && -dy >= pullDistance) {
                    autoLoadMore();
                }
                if (state != LOADING) {
                    hideFooter();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return enableNestedScroll && (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if (enableAutoLoadMore && dyConsumed + dyUnconsumed > 0 && !target.canScrollVertically(1)) {
            autoLoadMore();
        }
    }
}
