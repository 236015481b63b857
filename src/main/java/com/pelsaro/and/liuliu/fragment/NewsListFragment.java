/*
 * Shows a pull-to-refresh list of news items, fetched from the server one page at a time using a
 * "last" cursor. A refresh resets the cursor to "0" and replaces the adapter's data, while a
 * load-more sends the current cursor and appends the results. Each response passes through
 * HttpToolRun, which parses the items, decides from the page size whether another page exists,
 * stores the next cursor and hands the items to loadAdsList. loadAdsList then fills datums and
 * ends the running refresh or load-more. Tapping an item opens NewsActivity with the whole datums
 * list, but only for a logged-in user.
 */
package com.pelsaro.and.liuliu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.NewsActivity;
import com.pelsaro.and.liuliu.adapter.NewsListAdapter;
import com.pelsaro.and.liuliu.bean.NewsInfo;
import com.pelsaro.and.liuliu.thread.HttpGet;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment showing a refreshable news list backed by a {@link NewsListAdapter}.
 */
public class NewsListFragment extends BaseFragment implements
        OnRefreshLoadMoreListener, NewsListAdapter.OnItemClickedListener {

    private RecyclerView mNewsList;
    private NewsListAdapter mAdapter;
    private SmartRefreshLayout mRefresher;

    /**
     * Paging cursor sent as the last parameter; "0" asks for the first page, and each successfully
     * parsed response replaces it with data.last.
     */
    private String mLast = "0";
    /**
     * Set from each response: true when the page held 10 or more items.
     */
    private boolean mHasNextPage = true;
    private MainActivity mainActivity;
    /**
     * The same list object is handed to NewsListAdapter, so changes here appear after
     * notifyDataSetChanged or refreshDatums; a click also passes it whole to NewsActivity.
     */
    private List datums = new ArrayList();	// 新闻内容列表
    private List<NewsInfo> list = new ArrayList<>();

    // create the realView of this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    // define the contentView of this fragment
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the root view in the inherited contentView field before onActivityCreated builds
        // the child views.
        contentView = view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews starts an automatic refresh, which runs through onRefresh and loads the first
        // page; startRead then resets the stored read count and progress.
        initViews();
        startRead();
    }

    private void initViews() {
        // 下拉刷新组件
        mRefresher = (SmartRefreshLayout) findViewById(R.id.news_refresher);
        mRefresher.setOnRefreshLoadMoreListener(this);
        mRefresher.setReboundDuration(10);
        // While a refresh or load-more runs, the list content ignores touches.
        mRefresher.setDisableContentWhenRefresh(true);
        mRefresher.setDisableContentWhenLoading(true);
        mRefresher.setEnableNestedScroll(true);
        mRefresher.setEnableLoadMore(true);
        mRefresher.autoRefresh();

        // 新闻列表
        mNewsList = (RecyclerView) findViewById(R.id.news_list);
        mNewsList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        mNewsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                try {
                    // Image loads are paused while the list scrolls or flings and resumed once it
                    // comes to rest; the getActivity checks skip this after the fragment is
                    // detached.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (getActivity()!=null){
                            Glide.with(getActivity()).resumeRequests();
                        }
                    } else {
                        if (getActivity()!=null){
                            Glide.with(getActivity()).pauseRequests();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.item_divider));
        mNewsList.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Once a short page has arrived, load-more sends no request until onRefresh runs again,
        // and the pull ends at once.
        if (!mHasNextPage) {
            mRefresher.finishLoadMore(true);
            return;
        }

        // The saved cursor asks for the page after the last one loaded.
        requestData(mLast, new HttpToolRun() {
            @Override
            protected void onLoaded(List<NewsInfo> newsList) {
                loadAdsList(newsList, true /* isLoadMore */);

            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always starts from the first page again, whatever was loaded before.
        mLast = "0";
        requestData(mLast, new HttpToolRun() {
            @Override
            protected void onLoaded(List<NewsInfo> newsList) {
                loadAdsList(newsList, false /* isLoadMore */);
                list.addAll(newsList);
            }
        });
    }

    /**
     * Entry point for parsed pages. An empty or null page only ends the running refresh or
     * load-more; anything else goes to refreshFeedsAdapter with no extra list.
     */
    private void loadAdsList(List<NewsInfo> newsList, boolean bLoadMore) {

        if ((newsList == null || newsList.isEmpty())) {
            // nothing came, but the refresh or load-more has ended
            if (bLoadMore) {
                mRefresher.finishLoadMore(true);
            } else {
                mRefresher.finishRefresh(true);
            }
            return;
        }
        refreshFeedsAdapter(newsList,null, bLoadMore);
    }

    private void refreshFeedsAdapter(List<NewsInfo> newsList, List adsList, boolean isLoadMore) {
        // 拼装数据
        // datums is the adapter's own list: a load-more adds to it, a refresh starts it over.
        if (!isLoadMore) datums.clear();
        // An empty or null news list leaves the adapter untouched (loadAdsList finishes the refresh
        // or load-more for it).
        if ((adsList == null || adsList.isEmpty()) && (newsList == null || newsList.isEmpty())) {
            return;
        } else if (newsList == null || newsList.isEmpty()) {
            return;
        } else if (adsList == null || adsList.isEmpty()) {
            datums.addAll(newsList);
        } else {
            datums.addAll(newsList);
        }

        // 设置适配器
        if (mAdapter == null) {     // 第一次加载数据，这里处理一些与视图有关的操作
            mAdapter = new NewsListAdapter(datums, getActivity());
            mNewsList.setAdapter(mAdapter);
            mAdapter.setOnItemClickedListener(this);
        } else {
            // On a load-more the new items were appended to the same datums list, so a full notify
            // is enough; on a refresh the rebuilt list goes to refreshDatums.
            if (isLoadMore) {
                mAdapter.notifyDataSetChanged();
                mRefresher.finishLoadMore(true);
            } else {
                mAdapter.refreshDatums(datums);
                mRefresher.finishRefresh(true);
            }
        }

        // Also ends the refresh or load-more on the first load, when the adapter was only just
        // created.
        if (isLoadMore) {
            mRefresher.finishLoadMore(true);
        } else {
            mRefresher.finishRefresh(true);
        }

    }

    public void setMainActivity(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    private void requestData(final String last, final HttpToolRun callback) {
        String str = "commonUser";
        // Since str is "commonUser", the "/v4/Newspeed/real_hot" path is always chosen. A
        // logged-in user gets the URL from LoginInfo.getUrl with limit=20; otherwise the query
        // string is appended directly with limit=10.
        String url = LoginInfo.isLogin(getActivity())?
                LoginInfo.getUrl(getActivity(),Cfg.url(str.equals("common")?"/v4/news/hot":"/v4/Newspeed/real_hot"),"limit=20"+"&last="+last) :
                Cfg.url(str.equals("common")?"/v4/news/hot":"/v4/Newspeed/real_hot")+ "?limit=10&last="+last;
        new HttpGet(url) {
            @Override
            protected void after(String result) {
                try {
                    // Any failure here lands in onError: building the JSON from the body, or
                    // parsing inside if100000. onError ends both the refresh and the load-more.
                    callback.if100000(new JSONObject(result));
                } catch (Exception e) {
                    callback.onError();
                }
            }
        }.go();
    }


    /**
     * Reads data.list. Each entry needs an id, title, author and a thumbnail array whose first
     * element is a string; otherwise the whole parse throws and the page is dropped. Only the
     * first thumbnail is kept.
     */
    private List<NewsInfo> parseNewsListFromJson(JSONObject json) throws Exception {
        List<NewsInfo> list = new ArrayList<>();
        JSONObject data = json.getJSONObject("data");
        JSONArray array = data.getJSONArray("list");

        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);

            NewsInfo newsInfo = new NewsInfo();

            newsInfo.setId(temp.getString("id"));
            newsInfo.setTitle(temp.getString("title"));
            newsInfo.setAuthor(temp.getString("author"));
            newsInfo.setImgs((String) temp.getJSONArray("thumbnail").get(0));

            list.add(newsInfo);
        }

        return list;
    }

    private void parseLastValue(JSONObject jsonObject) throws Exception {
        JSONObject data = jsonObject.getJSONObject("data");
        // The next cursor is read after the list is parsed, so a response without data.last throws
        // after mHasNextPage has already been set.
        this.mLast = data.getString("last");
    }

    // 实现点击跳转新闻的RecyclerView点击事件
    @Override
    public void onItemClicked(NewsInfo obj, int position) {
        // A user who is not logged in is sent to login instead of opening the item.
        if (!LoginInfo.isLogin(getActivity())) {
            AppUtil.goToLogin(getActivity());
            return;
        }
        if (obj == null) return;
        try {
            Intent intent =new Intent(getContext(),NewsActivity.class);
            // NewsActivity receives the whole loaded list plus the tapped index, not just the
            // item; datums is an ArrayList and so Serializable.
            intent.putExtra("NewsList",(Serializable) datums);
            intent.putExtra("position",position);
            getContext().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startRead() {
        String str = "commonUser";
        // Because str is "commonUser", newUrl is always the one requested.
        String oldUrl = Cfg.url("/v4/news/start");
        String newUrl = Cfg.url("/v4/Newspeed/real_start");
        HttpTool.get(getActivity(),
                LoginInfo.getUrl(getActivity(), str.equals("common")?oldUrl:newUrl, null), new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {

                // 看新闻次数置零
                SPUtil.setReadNums(getActivity(),0);
                SPUtil.setReadProgress(getActivity(),0);


            }
        });
    }

    // 内部类
    private abstract class HttpToolRun extends HttpTool.Run {

        /**
         * Receives the parsed page, after mHasNextPage and mLast have been updated.
         */
        protected abstract void onLoaded(List<NewsInfo> newsList);

        @Override
        public void if100000(JSONObject json) throws Exception {
            List<NewsInfo> newsList = parseNewsListFromJson(json);
            // Example: a page of 20 items sets true and a page of 7 sets false, after which
            // onLoadMore stops sending requests.
            mHasNextPage = newsList != null && newsList.size() > 9;
            parseLastValue(json);

            onLoaded(newsList);
        }

        protected void onError() {
            // Ends both the refresh and the load-more, since the failing request could have been
            // either.
            mRefresher.finishRefresh(true);
            mRefresher.finishLoadMore(true);
        }
    }
}
