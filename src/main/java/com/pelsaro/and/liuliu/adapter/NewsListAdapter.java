/*
 * Fills a news feed whose list mixes NewsInfo articles with two kinds of express ad objects,
 * choosing the row type from each item's class. News rows show the title, author and image and
 * report taps with the row's current position. Ad rows place the ad's view in a container and skip
 * rendering an ad that mRenderStatus marks as rendered; that map is shared by all ad holders and
 * cleared when the list is replaced. For TTNativeExpressAd, render results arrive by callback and
 * are put in the row only if it still shows that ad, and its dislike dialog removes the ad from
 * the list.
 */
package com.pelsaro.and.liuliu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.bean.NewsInfo;
import com.pelsaro.and.liuliu.ui.DislikeDialog;
import com.pelsaro.and.liuliu.ui.roundimage.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻列表中显示广告的适配器;
 */
public class NewsListAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of items: NativeExpressADView, TTNativeExpressAd, or anything else, which is bound
     * as NewsInfo.
     */
    private List mDatums;
    private Context context;
    private OnItemClickedListener mOnItemClickedListener;
    /**
     * Keyed by a view object, either the NativeExpressADView itself or the view a
     * TTNativeExpressAd callback reports; true means rendered, false means the last render failed.
     */
    private Map<Object,Boolean> mRenderStatus = new HashMap<>();//渲染状态

    /**
     * The given list is kept by reference, so appendDatums also grows the caller's list.
     */
    public NewsListAdapter(List datums, Context context) {
        mDatums = datums;
        this.context = context;
    }

    public OnItemClickedListener getOnItemClickedListener() {
        return mOnItemClickedListener;
    }

    public void setOnItemClickedListener(OnItemClickedListener mOnItemClickedListener) {
        this.mOnItemClickedListener = mOnItemClickedListener;
    }

    /**
     * Render marks are cleared along with the list, so ads in the new list render on their first
     * bind.
     */
    public void refreshDatums(List datums) {
        mDatums = datums;
        mRenderStatus.clear();
        notifyDataSetChanged();
    }

    /**
     * Null or empty input does nothing; with no list yet the given list is adopted as is, else its
     * items are added to the end, and every row is rebound.
     */
    public void appendDatums(List datums) {
        if (datums == null || datums.isEmpty()) {
            return;
        }
        if (mDatums == null) {
            mDatums = datums;
        } else {
            mDatums.addAll(datums);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Both ad kinds use the same item_ad layout, and all rows are inflated with no parent.
        if (viewType == ItemType.TYPE_GDT_ADVERT) {
            return new GDTAdvertViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ad, null));
        } else if (viewType == ItemType.TYPE_CSJ_ADVERT) {
            return new CSJAdvertViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ad, null));
        } else {
            return new NewsItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NewsItemViewHolder) {
            ((NewsItemViewHolder) viewHolder).bind((NewsInfo) getItem(position));
            // A new listener is set on each bind, replacing the one from the item this holder
            // showed before.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's position now, not at bind: rows above it may have gone since.
                    final int pos = viewHolder.getAdapterPosition();
                    // NO_POSITION means the row is no longer in the adapter's data, so the tap is
                    // ignored.
                    if (getOnItemClickedListener() != null && pos != RecyclerView.NO_POSITION) {
                        getOnItemClickedListener().onItemClicked((NewsInfo) getItem(pos), pos);
                    }
                }
            });
        } else if (viewHolder instanceof CSJAdvertViewHolder) {
            ((CSJAdvertViewHolder) viewHolder).bind((TTNativeExpressAd) getItem(position));
        } else if (viewHolder instanceof GDTAdvertViewHolder) {
            ((GDTAdvertViewHolder) viewHolder).bind((NativeExpressADView) getItem(position));
        }
    }

    public Object getItem(int position) {
        return mDatums.get(position);
    }

    /**
     * Class checks decide the type; any item that is neither ad class is TYPE_NEWS and is cast to
     * NewsInfo in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatums.get(position) instanceof NativeExpressADView) {
            return ItemType.TYPE_GDT_ADVERT;
        } else if (mDatums.get(position) instanceof TTNativeExpressAd) {
            return ItemType.TYPE_CSJ_ADVERT;
        } else {
            return ItemType.TYPE_NEWS;
        }
    }

    @Override
    public int getItemCount() {
        return mDatums == null ? 0 : mDatums.size();
    }

    public static class NewsItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mAuthor;
        private TextView mNewsTips;
        private RoundedImageView mImage;

        public NewsItemViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.adapter_news_title);
            mAuthor = itemView.findViewById(R.id.adapter_news_author);
            mNewsTips = itemView.findViewById(R.id.tv_news_tips);
            mImage = itemView.findViewById(R.id.adapter_news_img);
        }

        public void bind(NewsInfo newsInfo) {
            mTitle.setText(newsInfo.getTitle());
            mAuthor.setText(newsInfo.getAuthor());
            String commonUser = "commonUser";
            if ("topSpeed".equals(commonUser)){
                mNewsTips.setText("阅读+50  分享+50");
            }

            // Loads through the application context, so the request is not tied to the screen's
            // lifecycle; the placeholder shows until the image arrives.
            Glide.with(itemView.getContext().getApplicationContext()).load(newsInfo.getImgs()).apply(new RequestOptions()
                    .placeholder(R.drawable.bg_ph_img)).into(mImage);
        }
    }

    public class GDTAdvertViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mAdsContainer;
        public GDTAdvertViewHolder(View itemView) {
            super(itemView);
            mAdsContainer = itemView.findViewById(R.id.feed_ad_container);
        }

        public void bind(NativeExpressADView ad){
            // A recycled row may still hold an earlier ad, so the container is emptied first.
            mAdsContainer.removeAllViews();
            mAdsContainer.setPadding(0,0,0,0);
            // Each ad object is rendered once; it is marked true right away, without waiting for
            // any render result.
            if (!mRenderStatus.containsKey(ad)){
                ad.render();
                mRenderStatus.put(ad,true);
            }
            // A View can have only one parent: the ad leaves the row that showed it before.
            if (ad.getParent() instanceof ViewGroup) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            mAdsContainer.addView(ad);
        }
    }

    public class CSJAdvertViewHolder extends RecyclerView.ViewHolder implements TTNativeAd.AdInteractionListener {
        public String TAG = "CSJAdvertViewHolder";
        private FrameLayout mAdsContainer;
        /** The ad this row shows now; a render result for another one is not put in the row. */
        private TTNativeExpressAd mBound;
        public CSJAdvertViewHolder(View itemView) {
            super(itemView);
            mAdsContainer = itemView.findViewById(R.id.feed_ad_container);
        }

        /**
         * Set first, so show ignores render callbacks for an ad this row showed before.
         */
        public void bind(TTNativeExpressAd ttNativeExpressAd){
            mBound = ttNativeExpressAd;
            mAdsContainer.removeAllViews();
            mAdsContainer.setPadding(0,0,0,0);
            // Renders when the ad's view has no mark or is marked false, so a failed ad is tried
            // again on its next bind; a true mark skips straight to attaching the existing view.
            if (!mRenderStatus.containsKey(ttNativeExpressAd.getExpressAdView()) || !mRenderStatus.get(ttNativeExpressAd.getExpressAdView())){
                // The listener is set before render so the result callback is received. Either
                // callback attaches the view to this row, if the row still shows this ad.
                ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {

                    }

                    @Override
                    public void onAdShow(View view, int i) {

                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        mRenderStatus.put(view,false);
                        show(ttNativeExpressAd, view);
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        mRenderStatus.put(view,true);
                        show(ttNativeExpressAd, view);
                    }
                });
                ttNativeExpressAd.render();
            } else {
                // The view is detached from its previous parent first, since addView rejects a
                // view that already has one.
                if ((ttNativeExpressAd.getExpressAdView().getParent() instanceof ViewGroup)){
                    ((ViewGroup)(ttNativeExpressAd.getExpressAdView().getParent())).removeView(ttNativeExpressAd.getExpressAdView());
                }
                mAdsContainer.addView(ttNativeExpressAd.getExpressAdView());
            }


            /**
             * 设置不喜欢列表
             */
            DislikeDialog.attach(context, ttNativeExpressAd, (value) -> {
                // On dislike the mark is dropped and the ad leaves the list if still present;
                // indexOf gives -1 when it is already gone, e.g. on a second call.
                mRenderStatus.remove(ttNativeExpressAd.getExpressAdView());
                int position = mDatums.indexOf(ttNativeExpressAd);
                if (position!=-1){
                    mDatums.remove(position);
                    // Removing the first row redraws everything; at any later position only that
                    // row's removal is notified.
                    if (position == 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRemoved(position);
                    }
                }
            });
        }

        /** Puts a rendered view in this row, out of any row that had it, if the row still shows its ad. */
        private void show(TTNativeExpressAd ad, View view) {
            // Example: the row bound ad A and was recycled to ad B before A finished rendering;
            // A's callback then arrives, mBound is B, so A's view is not added here.
            if (mBound != ad) return;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mAdsContainer.addView(view);
        }

        /**
         * These AdInteractionListener callbacks only log under TAG.
         */
        @Override
        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
            Log.d(TAG, "onAdClicked");
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
            Log.d(TAG, "onAdCreativeClick");
        }

        @Override
        public void onAdShow(TTNativeAd ttNativeAd) {
            Log.d(TAG, "onAdShow");
        }
    }

    /**
     * Values returned by getItemViewType and tested in onCreateViewHolder.
     */
    public static class ItemType {
        public static final int TYPE_NEWS = 1;
        public static final int TYPE_CSJ_ADVERT = 2;
        public static final int TYPE_GDT_ADVERT = 3;
    }

    /**
     * Called with the tapped NewsInfo and its adapter position at tap time.
     */
    public interface OnItemClickedListener {
        void onItemClicked(NewsInfo newsInfo, int position);
    }
}
