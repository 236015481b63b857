/*
 * Binds a list of MessageInfo notices into recycled list rows showing title, HTML content, time
 * text and an optional action label, with unread rows flagged by a red point and dark text.
 * Tapping a row marks an unread item as read, both on the item and through a request to the
 * server, and then starts a screen chosen by the item's landing code. The adapter keeps the
 * caller's list by reference, so the read flag set on click is still there when the row is bound
 * again.
 */
package com.pelsaro.and.liuliu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.book.BookIndexActivity;
import com.pelsaro.and.liuliu.activity.comment.CommentIndexActivity;
import com.pelsaro.and.liuliu.activity.common.WebViewActivity;
import com.pelsaro.and.liuliu.activity.douyin.DouyinIndexActivity;
import com.pelsaro.and.liuliu.activity.fast.FastIndexActivity;
import com.pelsaro.and.liuliu.activity.pdd.PddIndexActivity;
import com.pelsaro.and.liuliu.activity.shot.ShotIndex;
import com.pelsaro.and.liuliu.activity.wxTask.WXTaskIndexActivity;
import com.pelsaro.and.liuliu.bean.MessageInfo;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.LoginInfo;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to start the activities a tapped row leads to.
     */
    private Context context;
    /**
     * The caller's list itself, not a copy; the click handler writes read flags back into its
     * items.
     */
    private List<MessageInfo> list;

    public NoticeListAdapter(Context cxt, List<MessageInfo> list) {
        this.context = cxt;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not the message id, so it follows list order rather than
        // identity.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Final so the click listener can grey out the same row views it was bound with.
        final ViewHolder holder;
        // Rows are inflated only when there is no recycled view; the holder in the tag saves the
        // findViewById calls on every later bind.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.adapter_message,null);
            holder.redPoint  = (TextView) view.findViewById(R.id.adapter_message_redpoint);
            holder.title = (TextView) view.findViewById(R.id.adapter_message_title);
            holder.content = (TextView) view.findViewById(R.id.adapter_message_content);
            holder.time = (TextView) view.findViewById(R.id.adapter_message_time);
            holder.stepinto = (TextView) view.findViewById(R.id.adapter_message_stepinto);

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // Id and send time are final because the click listener captures them for the read
        // request.
        final int messageId = list.get(i).getMessageId();
        String title = list.get(i).getTitle();
        final long send_time = list.get(i).getSend_time();
        final int isRead = list.get(i).getIsOpen();
        String content = list.get(i).getContent();
        String ts = list.get(i).getTs();
        String btnTxt = list.get(i).getBtnTxt();
        final String landing = list.get(i).getLanding();

        holder.title.setText(title);
        // Content is parsed as HTML, so markup in the message is rendered rather than shown as
        // text.
        holder.content.setText(Html.fromHtml(content));
        holder.time.setText(ts);
        // A landing of "0" means there is no target, so the action label is hidden; landing must
        // not be null, as equals is called on it.
        if(landing.equals("0")){
            holder.stepinto.setVisibility(View.GONE);
        }else{
            holder.stepinto.setVisibility(View.VISIBLE);
            holder.stepinto.setText(btnTxt);
        }
        // Only 0 counts as unread; any other value shows as read. Both branches set every style
        // because a recycled row still carries the previous item's look.
        if(isRead==0){
            holder.redPoint.setVisibility(View.VISIBLE);
            holder.title.setTextColor(Color.parseColor("#333333"));
            holder.content.setTextColor(Color.parseColor("#333333"));
        }else{
            holder.redPoint.setVisibility(View.GONE);
            holder.title.setTextColor(Color.parseColor("#999999"));
            holder.content.setTextColor(Color.parseColor("#999999"));
        }
        // A new listener is set on every bind so it captures this item's position, id and send
        // time, replacing the listener from the row's earlier item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only unread messages report the read, once: the item keeps it, so the row stays
                // grey when bound again. The request result is not awaited, so the row is greyed at
                // once.
                if(list.get(i).getIsOpen()==0){
                    list.get(i).setIsOpen(1);
                    // Id and send time are joined with "-", e.g. id 42 sent at 1600000000 gives
                    // "messageId=42-1600000000".
                    String uri = LoginInfo.getUrl(context, Cfg.url("/v4/user/read_site_message"), "messageId="+messageId+"-"+send_time);
                    HttpTool.get(context,uri,null);
                    holder.redPoint.setVisibility(View.GONE);
                    holder.title.setTextColor(Color.parseColor("#999999"));
                    holder.content.setTextColor(Color.parseColor("#999999"));
                }
                //跳转
                switch (landing){
                    case "1":
                    case "9":
                        context.startActivity(new Intent(context, CommentIndexActivity.class));
                        break;
                    case "2":
                        context.startActivity(new Intent(context, DouyinIndexActivity.class));
                        break;
                    case "3":
                        context.startActivity(new Intent(context, BookIndexActivity.class));
                        break;
                    case "4":
                        context.startActivity(new Intent(context, FastIndexActivity.class));
                        break;
                    case "7":
                        context.startActivity(new Intent(context, PddIndexActivity.class));
                        break;
                    case "11":
                        context.startActivity(new Intent(context, WXTaskIndexActivity.class));
                        break;
                    case "12":
                    case "15":
                        context.startActivity(new Intent(context, ShotIndex.class));
                        break;
                    case "13":
                        Intent intent = new Intent(context, MainActivity.class);
                        // Both "13" and "14" open MainActivity and differ only in the fragmentTag
                        // extra passed, 1 here and 2 below.
                        intent.putExtra("fragmentTag",1);
                        context.startActivity(intent);
                        break;
                    case "14":
                        Intent intent2 = new Intent(context, MainActivity.class);
                        intent2.putExtra("fragmentTag",2);
                        context.startActivity(intent2);
                        break;
                    case "16":
                        // Codes "16" and "20" open fixed web pages through WebViewActivity instead
                        // of a native screen.
                        WebViewActivity.go(context,"https://h5.app.example/html/wxvideo/wxvideo.html",null);
                        break;
                    case "20":
                        WebViewActivity.go(context,"https://h5.app.example/html/download.html",null);
                        break;
                    default:
                        break;
                }
            }
        });


        return view;
    }


    /**
     * Holds the five TextViews of a row so recycled views can be refilled without looking them up
     * again.
     */
    static class ViewHolder {
        TextView redPoint,title,content,time,stepinto;
    }
}
