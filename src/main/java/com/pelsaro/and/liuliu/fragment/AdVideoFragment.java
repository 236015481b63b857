/*
 * Full-page ad card placed among the news cards. Each time the view is built, AdvertUtil.showAd2
 * fills a fresh container for the news page. When the view is destroyed, that container is
 * emptied, so the ad views are let go together with the fragment's view.
 */
package com.pelsaro.and.liuliu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;

/**
 * 资讯卡片中插入的整页广告
 */
public class AdVideoFragment extends Fragment {
    private FrameLayout container;

    public AdVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_video, parent, false);
        // Kept in a field so that onDestroyView can empty the same container that the ad was
        // placed into.
        container = view.findViewById(R.id.ad_video_container);
        AdvertUtil.showAd2(getContext(), AdvertUtil.page_news, container);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 清空广告
        if (container != null && container.getChildCount() > 0) {
            // Runs only when the ad added children. Removing them detaches the ad views from a
            // view tree that is being thrown away.
            container.removeAllViews();
        }
    }
}
