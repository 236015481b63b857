/*
 * A swipeable pager of 50 pages built from a news list and a start position passed in the intent.
 * The adapter decides page contents lazily in createFragment, walking the list with mListIndex and
 * wrapping to the start, and puts a single ad page in front of the first item whose index is a
 * multiple of 10. Each position's choice is recorded in pages, and the fragment is made from that
 * entry: an ad video for null, otherwise a news page for the id.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.bean.NewsInfo;
import com.pelsaro.and.liuliu.fragment.AdVideoFragment;
import com.pelsaro.and.liuliu.fragment.ScreenSlidePageFragment;

import java.util.ArrayList;
import java.util.List;

public class CardListActivity extends FragmentActivity {
   
    /**
     * 页数
     */
    private static final int NUM_PAGES = 50;
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next pages.
     */
    private ViewPager2 mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter pagerAdapter;
    
    /**
     * Read from the "NewsList" extra; createFragment needs it non-null and non-empty, since an
     * empty list still reaches mList.get(0) after the wrap.
     */
    private List<NewsInfo> mList;

    /**
     * Next list index to place, starting at the "position" extra (0 if absent); it advances only
     * when a news page is recorded, not when the ad is.
     */
    private int mListIndex;
    
    /**
     * Set once the one ad page is placed and never cleared, so a list longer than 10 items still
     * gets a single ad.
     */
    private boolean isShowAd = false;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);

        // Instantiate a ViewPager2 and a PagerAdapter.
        mPager = (ViewPager2) findViewById(R.id.viewpager);
        pagerAdapter = new ScreenSlidePagerAdapter(this);
        mPager.setAdapter(pagerAdapter);
        
        if(getIntent() != null){
        	mList = (ArrayList<NewsInfo>) getIntent().getSerializableExtra("NewsList");
        	mListIndex = getIntent().getIntExtra("position", 0);
        }

    }



    /**
     * A simple pager adapter that represents NUM_PAGES pages, each a ScreenSlidePageFragment
     * or an AdVideoFragment.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {
       

		public ScreenSlidePagerAdapter(FragmentActivity fragmentActivity) {
    		super(fragmentActivity);
    	}

		/** What each page shows, in page order: a news id, or null for the ad. */
		private final List<String> pages = new ArrayList<>();

		@Override
        public Fragment createFragment(int position) {   

			// The counter walks the pages in order once, and each page keeps what it got, so a
			// page made again (swiping back, a restore) shows the same as before.
			while (pages.size() <= position) {
				// Wraps to the first item, so a list shorter than the 50 pages repeats.
				if(mListIndex >= mList.size())
					mListIndex = 0;

				NewsInfo news = mList.get(mListIndex);
				String newId = news.getId();

				Log.d("******1", String.valueOf(mListIndex % 3));
				Log.d("******2", String.valueOf(mListIndex % 3 == 0));
				Log.d("******3", String.valueOf(!isShowAd));
				//插广告
				if(mListIndex % 10 == 0 && !isShowAd){
					isShowAd = true;
					pages.add(null);
				}
				else{
					mListIndex ++;
					pages.add(newId);
				}
			}
			String newId = pages.get(position);
			return newId == null ? new AdVideoFragment() : new ScreenSlidePageFragment(newId);
        }


		@Override
        public int getItemCount() {
            // Always 50, whatever the list length; the wrap in createFragment supplies enough
            // items.
            return NUM_PAGES;
        }
    }
}
