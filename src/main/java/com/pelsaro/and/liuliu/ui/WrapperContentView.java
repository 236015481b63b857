/*
 * Shows HTML content in a WebView that collapses to 60% of screen height with an expand button
 * once it grows that tall. setContent creates the WebView, inserts an ad marker paragraph in the
 * middle of the content and loads it; a global layout listener watches the measured height, and
 * the first time it reaches the threshold it clamps the WebView and overlays the expand bar; a
 * click on the bar restores full height and hides it. setContent must run before the view reaches
 * the threshold, since the collapse step uses the WebView it creates.
 */
package com.pelsaro.and.liuliu.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanix.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.ads.AdsController;
import com.pelsaro.and.liuliu.util.ads.OnLargeImageAdLoadedCallback;
import com.pelsaro.and.liuliu.util.badge.DisplayUtil;

/**
 * This a wrapped web view which can be collapsed/expanded
 */

public class WrapperContentView extends FrameLayout {
    private static final String TAG = "WrapperContentView";
    private WebView mContentView;
    private LinearLayout mExpandView;
    private TextView mExpandViewButton;

    /**
     * Collapse threshold in pixels; MAX_VALUE only until initViews sets the real value right after
     * registering the listener, before layout can trigger it.
     */
    private int mTargetHeight = Integer.MAX_VALUE;
    /**
     * Set only by the expand click; nothing resets it.
     */
    private boolean isExpanded = false;

    public WrapperContentView(Context context) {
        this(context, null);
    }

    public WrapperContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapperContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener keeps firing on each layout while the height is below the threshold
                // and removes itself on the first pass at or above it, so the collapse happens at
                // most once.
                if (!notifyHeightChanged(getMeasuredHeight())) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (isExpanded) {
                        Log.d("****************", "二次添加");
                    } else {
                        appendExpandView();
                    }
                }
            }
        });
        // For example a 2000 px tall screen gives 1200 px; the cast truncates any fraction.
        mTargetHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
    }

    public void setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Created here, before addAds2ContentMiddle, because that method passes this WebView to
        // WNAds.
        mContentView = new WebView(getContext());
        mContentView.setOverScrollMode(OVER_SCROLL_NEVER);
        mContentView.setHorizontalScrollBarEnabled(false);
        mContentView.setVerticalScrollBarEnabled(false);
        addView(mContentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        String html = addAds2ContentMiddle(content);
        mContentView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
    }

    // whether the current height is still below the collapse threshold
    private boolean notifyHeightChanged(int currentHeight) {
        return currentHeight < mTargetHeight;
    }

    // add expand view
    private void appendExpandView() {
        // Clamps the WebView to the threshold height; the expand bar is then added over its lower
        // edge with bottom gravity.
        mContentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mTargetHeight));
        mExpandView = new LinearLayout(getContext());
        mExpandView.setPadding(0, DisplayUtil.dp2px(getContext(), 60), 0, DisplayUtil.dp2px(getContext(), 0));
        mExpandView.setBackgroundResource(R.drawable.bg_expand_view);
        mExpandView.setOrientation(LinearLayout.VERTICAL);

        mExpandViewButton = new TextView(getContext());
        mExpandViewButton.setText("展开查看全文");
        mExpandViewButton.setTextAppearance(getContext(), R.style.expend_textView);
        mExpandViewButton.setPadding(
                DisplayUtil.dp2px(getContext(), 15),
                DisplayUtil.dp2px(getContext(), 7),
                DisplayUtil.dp2px(getContext(), 15),
                DisplayUtil.dp2px(getContext(), 7));

        mExpandViewButton.setBackgroundResource(R.drawable.bg_expand_button);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mExpandView.addView(mExpandViewButton, params);

        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        mParams.gravity = Gravity.BOTTOM;

        mExpandView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores wrap_content height and hides the bar; the layout listener is already
                // removed, so the view does not collapse again.
                isExpanded = true;
                mContentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                mExpandView.setVisibility(GONE);
            }
        });
        addView(mExpandView, mParams);
    }

    private String addAds2ContentMiddle(String content) {
        String pEndTag = "</p>";
        int total = content.length();
        // replaceAll takes a regex, but "</p>" has no special characters, so removing every
        // occurrence and dividing the length drop by 4 counts the tags.
        int after = content.replaceAll(pEndTag, "").length();
        int tag_size = (total - after)/ pEndTag.length();
        //select the middle</p>
        // With no middle tag (fewer than two) the marker goes first, before the whole content.
        int index = -pEndTag.length();
        // The loop walks to the start of the (tag_size/2)-th closing tag; for "a</p>b</p>c</p>"
        // tag_size is 3, one pass gives index 1, before is "a</p>" and next is "b</p>c</p>".
        for (int i = 0; i < tag_size/2; i++) {
            index = content.indexOf(pEndTag, index + pEndTag.length());
        }
        String before = content.substring(0, index + pEndTag.length());
        String next = content.substring(index + pEndTag.length());
        Log.d(pEndTag, "total " + pEndTag + " tag size = " + tag_size + " insert index = " + index);

        // Passes the WebView, ad properties from AdvertUtil with the given slot id, zero delay and
        // platform 1, and a WebViewClient to WNAds.
        new WNAds()
                .inflateAds(mContentView, AdvertUtil.getAdsProperties("new")
                        .adsId("YOUR_TT_AD_SLOT_ID")
                        .delay(0L)
                        .platform(1), new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loads every clicked URL inside the same WebView and returns true so the
                        // default handling is skipped.
                        view.loadUrl(url);
                        return true;
                    }
                }, null);
        return before + "<p id=\"66advertisement\"/>" + next;
    }

    private void addAdsView(ViewGroup rootView) {
        // Adds an empty full-width container to rootView at once; it stays empty if the ad fails,
        // since onError only logs.
        final FrameLayout adsContainer = new FrameLayout(getContext());
        rootView.addView(adsContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AdsController.getInstance(getContext()).loadSingleLargeImageAdAndCSJ2Main(getContext(), "YOUR_CSJ_AD_SLOT_ID", "YOUR_GDT_AD_POS_ID", new OnLargeImageAdLoadedCallback() {
            @Override
            public void onAdLoaded(View adView) {
                adsContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "code = " + code + "error = " + message);
            }
        });
    }
}
