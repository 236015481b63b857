/*
 * Shows the reading tasks for today, yesterday and the day before, each on its own tab of a
 * ViewPager. Each page, when it is instantiated, computes its date from its position, requests
 * that day's tasks from the server and fills a ListView with the title and scaled money of each
 * task. The TabLayout takes its labels from getPageTitle.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.ItemAdapter;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadHistory extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_read_history);

        ViewPager viewPager = findViewById(R.id.i_read_history_viewpager);
        viewPager.setAdapter(new MyPagerAdapter());
        // With three pages and an off-screen limit of 2, every page stays attached, so each day's
        // list is fetched once rather than on each swipe.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = findViewById(R.id.i_read_history_tablayout);
        // Tab labels come from getPageTitle, so the tab order matches the day offset used in
        // instantiateItem.
        tabLayout.setupWithViewPager(viewPager);
    }

    private class MyPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // Fixed at three pages; positions 0 to 2 map to day offsets 0 to 2 in instantiateItem
            // and to the three titles.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own views, so the key object is the view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Calendar c = Calendar.getInstance();
            // Steps back one day per position: position 0 is today and position 2 is two days ago.
            // Calendar rolls over month and year boundaries.
            c.add(Calendar.DAY_OF_YEAR, -position);
            String date = new SimpleDateFormat("yyyyMMdd").format(c.getTime());

            // The page is added to the container right away and filled later, when the request
            // answers; until then its list is empty.
            View tab = getLayoutInflater().inflate(R.layout.i_read_history_tab,null);
            ListView lv = tab.findViewById(R.id.i_read_history_tab_listview);

            // The date goes into the query as yyyyMMdd, the format built above.
            String url = LoginInfo.getUrl(getActivity(), api("/v4/user/get_user_date_task"), "date=" + date);
            HttpTool.get(getActivity(), url, new HttpTool.Run() {
                @Override
                public void if100000(JSONObject json) throws Exception {

                    JSONArray ary = json.getJSONArray("data");
                    List<Item> items = new ArrayList<>();

                    // Each element of data must carry title, url and money; getString and
                    // getDouble throw when a key is missing.
                    for(int i=0;i<ary.length();i++){
                        JSONObject obj = ary.getJSONObject(i);
                        items.add(new Item(obj.getString("title"), obj.getString("url"), obj.getDouble("money")));
                    }

                    lv.setAdapter(new ItemAdapter(items){

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {

                            // Inflates a row only when the list offers no recycled view; otherwise
                            // the recycled row is refilled.
                            if (convertView == null) {
                                convertView = ReadHistory.this.getLayoutInflater().inflate(R.layout.i_read_history_tab_item, parent, false);
                            }

                            Item item = (Item) getItem(position);

                            TextView tv_money = convertView.findViewById(R.id.i_read_history_tab_item_tv_money);
                            // Money is scaled by 10000 and truncated to an int, so 0.25 shows as
                            // 2500 and any fraction left after scaling is dropped.
                            tv_money.setText("积分：" + (int)(item.money * 10000));

                            TextView tv_title = convertView.findViewById(R.id.i_read_history_tab_item_tv_title);
                            tv_title.setText("阅读文章：" + item.title);


                            return convertView;
                        }
                    });
                }
            });

            container.addView(tab);

            return tab;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0){
                return "今天";
            }
            if(position == 1){
                return "昨天";
            }
            if(position == 2){
                return "前天";
            }
            return "xxx";
        }

        /**
         * Holds one parsed task entry for the list adapter.
         */
        private class Item{

            String title;
            String url;
            double money;

            Item(String title, String url, double money){
                this.title = title;
                this.url = url;
                this.money = money;
            }
        }
    }
}
