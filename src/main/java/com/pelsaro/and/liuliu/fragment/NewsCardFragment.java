/*
 * Shows news items as full-screen ViewPager2 pages, with an ad page before every fifth item after
 * the first, and fetches further batches of items by a cursor. initData and loadMoreData both go
 * through requestData. Its HttpToolRun parses the items, stores the next cursor in mLast and
 * whether more exist in mHasNextPage, and then calls onLoaded. The fragment's list is shared with
 * ScreenSlidePagerAdapter, which walks it with mListIndex and isShowAd as it builds pages and asks
 * for more when near the end. The SmartRefreshLayout gestures trigger the same two loads, and
 * every load ends its spinner through loadAdsList or onError.
 */
package com.pelsaro.and.liuliu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.adapter.NewsListAdapter;
import com.pelsaro.and.liuliu.bean.NewsInfo;
import com.pelsaro.and.liuliu.event.RefreshHomeEvent;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCardFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * The pager reports at most 200 pages (as many as the list fills), and loadMoreData stops
     * appending once the list reaches this size.
     */
    private static final int NUM_PAGES = 200;

    private ViewPager2 mPager;

    private ScreenSlidePagerAdapter pagerAdapter;
    private SmartRefreshLayout mRefresher;
    private NewsListAdapter mAdapter;
    private Context mContext;
    /**
     * Cursor sent as last on the next request. initData resets it to "0", and each response's
     * data.last replaces it.
     */
    private String mLast = "0";
    /**
     * True when the latest batch had more than 9 items; onLoadMore stops requesting once it is
     * false.
     */
    private boolean mHasNextPage = true;
    /** A next page is on its way: pages made meanwhile wait for it instead of asking again. */
    private boolean mLoadingMore;

    /**
     * Scratch list that refreshFeedsAdapter refills with each new batch before handing it to
     * mAdapter.
     */
    private List datums = new ArrayList();

    private TextView uidTv;
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        mContext = getActivity();

        EventBus.getDefault().register(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        showUid();
        startRead();
    }

    private void initViews() {
        uidTv = (TextView) findViewById(R.id.tv_uid);
        mRefresher = (SmartRefreshLayout) findViewById(R.id.news_refresher);
        mRefresher.setOnRefreshLoadMoreListener(this);
        mRefresher.setReboundDuration(10);
        mRefresher.setDisableContentWhenRefresh(true);
        mRefresher.setDisableContentWhenLoading(true);
        mRefresher.setEnableNestedScroll(true);
        mRefresher.setEnableLoadMore(true);
        mRefresher.autoRefresh();

        mPager = (ViewPager2) findViewById(R.id.viewpager);
        mPager.setVisibility(View.VISIBLE);
        initData();


    }

    private void initData() {
        //首次加载
        mLast = "0";
        requestData("0", new HttpToolRun() {
            @Override
            protected void onLoaded(List datums) {
                // The shared list is replaced in place, so it stays the same object the adapter
                // reads.
                list.clear();
                list.addAll(datums);
                // the new pages start from the first item again
                mListIndex = 0;
                isShowAd = false;
                // A new adapter is needed because the old one's pages cache was built from the
                // previous walk. Reusing it would map positions to items of the old list.
                pagerAdapter = new ScreenSlidePagerAdapter(getActivity(), list);
                mPager.setAdapter(pagerAdapter);
                loadAdsList(datums, false);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshHomeEvent event) {
        if (event.isRefresh) {
            Toast.makeText(getActivity(), "刷新列表", Toast.LENGTH_SHORT).show();
            initData();
            showUid();
        }
    }

    private void showUid() {
        String uid = LoginInfo.getUid(getActivity());
        // With no stored uid, the label keeps its previous text.
        if (uid != null) {
            uidTv.setText(uid);
            return;
        }
    }

    private void loadMoreData() {
        // Pages created while a request is out each call this method. The flag lets only the first
        // call through, and both onLoaded and onError clear it.
        if (mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        requestData(mLast, new HttpToolRun() {
            @Override
            protected void onLoaded(List datums) {
                mLoadingMore = false;
                // The cap is checked before appending, so the list can pass 200: 195 items plus a
                // batch of 20 gives 215, while getItemCount still reports 200.
                if (list.size() < NUM_PAGES) {
                    list.addAll(datums);
                    pagerAdapter.updateList(list);
                }
                // Called even when the list is full, so the load-more spinner is still ended.
                loadAdsList(datums, true);
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // With no next batch, the gesture ends at once without a request.
        if (!mHasNextPage) {
            mRefresher.finishLoadMore(true);
            return;
        }
        // the pulled page goes to the pager like one asked for by the pager itself
        loadMoreData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // a refresh replaces the list and starts the pages over, as the first load does
        initData();
    }

    private void loadAdsList(List newsList, boolean isLoadMore) {
        if (newsList == null || newsList.isEmpty()) {
            // nothing came, but the refresh or load-more has ended
            if (isLoadMore) {
                mRefresher.finishLoadMore(true);
            } else {
                mRefresher.finishRefresh(true);
            }
            return;
        }
        refreshFeedsAdapter(newsList, null, isLoadMore);
    }

    /**
     * Its only caller passes a null adsList, so only news items are used. mAdapter is built from
     * the first non-empty batch; later batches are appended or replace it according to isLoadMore.
     */
    private void refreshFeedsAdapter(List newsList,List adsList, boolean isLoadMore) {
        datums.clear();
        if ((adsList == null || adsList.isEmpty()) &&   (newsList == null || newsList.isEmpty())) {
            //刷新后无数据
            return;
        }

        if (newsList != null && !newsList.isEmpty()) {
            datums.addAll(newsList);
            if (mAdapter == null) {
                mAdapter = new NewsListAdapter(datums, getActivity());
            } else {
                if (isLoadMore) {
                    mAdapter.appendDatums(datums);
                    mRefresher.finishLoadMore(true);
                } else {
                    mAdapter.refreshDatums(datums);
                    mRefresher.finishRefresh(true);
                }
            }

            if (isLoadMore) {
                mRefresher.finishLoadMore(true);
            } else {
                mRefresher.finishRefresh(true);
            }
        }

    }



    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private void requestData(String last, final HttpToolRun callback) {
        // Signed-out requests ask for 10 items on the plain URL; signed-in ones ask for 20 and go
        // through LoginInfo.getUrl. The path is chosen the same way in both branches.
        boolean login = LoginInfo.isLogin(getActivity());
        String url;
        if (!login) { //未登录
            String path = Cfg.url("commonUser".equals("common") ? "/v4/news/hot" : "/v4/Newspeed/real_hot");
            url = path + "?limit=10&last=" + last;
        } else {
            String path = Cfg.url("commonUser".equals("common") ? "/v4/news/hot" : "/v4/Newspeed/real_hot");
            String query = "limit=20&last=" + last;
            url = LoginInfo.getUrl(getActivity(), path, query);
        }
        new HttpGet(url) {
            @Override
            protected void after(String result) {
                // Any exception goes to onError, whether it comes from bad JSON, parsing or the
                // caller's onLoaded. The spinners and mLoadingMore are therefore reset either way.
                try {
                    JSONObject json = new JSONObject(result);
                    callback.if100000(json);
                } catch (Exception e) {
                    callback.onError();
                }
            }
        }.go();
    }

    /**
     * Success path shared by every load: parse the items, update mHasNextPage and mLast, then hand
     * the items to the caller's onLoaded.
     */
    private abstract class HttpToolRun extends HttpTool.Run {
        @Override
        public void if100000(JSONObject json) throws Exception {
            List<NewsInfo> list = parseNewsListFromJson(json);
            // More than 9 items counts as a full batch. Ten items under the signed-out limit of 10
            // give true, 15 under the signed-in limit of 20 also give true, and 9 give false.
            mHasNextPage = list != null && list.size() > 9;
            // The cursor is read after the items, so a response whose list fails to parse leaves
            // mLast unchanged.
            parseLastValue(json);
            onLoaded(list);
        }

        protected void onError() {
            mLoadingMore = false;
            mRefresher.finishRefresh(true);
            mRefresher.finishLoadMore(true);
        }

        protected abstract void onLoaded(List<NewsInfo> datums);
    }


    /**
     * Every item needs an id, title, author and a non-empty thumbnail array; only the first
     * thumbnail is kept. One bad item throws, and the whole batch is dropped through onError.
     */
    private List<NewsInfo> parseNewsListFromJson(JSONObject json) throws Exception {
        List<NewsInfo> list = new ArrayList<NewsInfo>();
        // 解析json数据
        JSONArray array = json.getJSONObject("data").getJSONArray("list");

        for (int i = 0; i < array.length(); i++) {
            JSONObject news = array.getJSONObject(i);
            NewsInfo info = new NewsInfo();
            info.setId(news.getString("id")); //保存新闻ID，为记录已读新闻做准备
            info.setTitle(news.getString("title")); //新闻标题
            info.setAuthor(news.getString("author")); //新闻作者
            info.setImgs((String) news.getJSONArray("thumbnail").get(0)); //缩略图

            list.add(info);
        }

        return list;
    }


    private void parseLastValue(JSONObject jsonObject) throws Exception {
        mLast = jsonObject.getJSONObject("data").getString("last");
    }

    /**
     * Calls the start endpoint once per view setup. On success, the stored read count and read
     * progress go back to 0.
     */
    private void startRead() {

        String action;
        if ("commonUser".equals("common")) { //common版走老接口
            action = "/v4/news/start";
        } else {
            action = "/v4/Newspeed/real_start";//其他版本走新接口
        }

        String url = LoginInfo.getUrl(getActivity(), Cfg.url(action), null);

        HttpTool.get(getActivity(), url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                SPUtil.setReadNums(getActivity(), 0);
                SPUtil.setReadProgress(getActivity(), 0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消EventBus注册, with the view it was registered for in onViewCreated
        EventBus.getDefault().unregister(this);
    }

    /**
     * Items the pages draw from, shared with ScreenSlidePagerAdapter by reference.
     */
    private List<NewsInfo> list = new ArrayList<>();

    /**
     * Index of the next item to place on a page; only createFragment advances it, and initData
     * resets it.
     */
    private int mListIndex = 0;
    /**
     * Set when an item at a multiple of five has just been placed without an ad, meaning an ad
     * page is owed before the next multiple of five.
     */
    private boolean isShowAd = false;

    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        private List<NewsInfo> mList = new ArrayList<>();
        /** What each page shows, in page order: a news id, or null for an ad. */
        private final List<String> pages = new ArrayList<>();

        public ScreenSlidePagerAdapter(FragmentActivity fragmentActivity, List<NewsInfo> list) {
            super(fragmentActivity);
            // The list object itself is kept, so items appended to it count in the next
            // getItemCount.
            mList = list;
        }

        public void updateList(List<NewsInfo> list) {
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public Fragment createFragment(int position) {

            // Asks for more once the walk is within two items of the end: with 20 items, from
            // mListIndex 18 onward.
            if (mListIndex >= mList.size() - 2) {
                loadMoreData();
            }

            // The running counter mListIndex walks the pages in order once, and each page keeps
            // what it got, so a page made again (swiping back) shows the same as before.
            while (pages.size() <= position) {
                NewsInfo newsInfo = mList.get(mListIndex);
                String newId = newsInfo.getId();
                Log.d("******1", String.valueOf(mListIndex % 3));
                Log.d("******2", String.valueOf(mListIndex % 3 == 0));
                Log.d("******3", String.valueOf(!isShowAd));
                // Trace from a fresh adapter: items 0 to 4 fill pages 0 to 4. Page 5 is an ad,
                // because item 0 set isShowAd, and the ad clears it. Item 5 takes page 6 and sets
                // isShowAd again, so the next ad is page 11.
                if (mListIndex % 5 == 0 && isShowAd) {
                    isShowAd = false;
                    pages.add(null);
                    // mListIndex is not advanced, so the same item goes on the next page after the
                    // ad.
                    continue;
                } else if (mListIndex % 5 == 0) {
                    isShowAd = true;
                }
                mListIndex = mListIndex + 1;
                pages.add(newId);
            }
            String newId = pages.get(position);
            return newId == null ? new AdVideoFragment() : new ScreenSlidePageFragment(newId);
        }

        //返回Fragment个数: the pages the list fills so far (an ad before every fifth item after the
        // first), at most NUM_PAGES, so no page runs past the items that have arrived
        @Override
        public int getItemCount() {
            int n = mList.size();
            // n items need n + (n - 1) / 5 pages. Six items give 7 (five items, an ad, one item)
            // and five give 5, because the ad after item 4 is only added once item 5 exists.
            return Math.min(NUM_PAGES, n == 0 ? 0 : n + (n - 1) / 5);
        }
    }


}
