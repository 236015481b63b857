// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, no registry serves it): told
// when a refresh or a load-more starts; it ends it with finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {
    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
