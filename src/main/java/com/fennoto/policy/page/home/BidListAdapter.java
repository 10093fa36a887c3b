/*
 * Feeds the bid list. Each row shows a bid's title, release date, up to three labels and a bidding
 * tag, and a tap opens the bid's detail page in the title-less web view. getView inflates a row
 * only once and stores its views in a BidViewHolder tag, so recycled rows skip the findViewById
 * lookups; the data itself is bound on every call. The items list comes from the two-argument
 * constructor or from setItems.
 */
package com.fennoto.policy.page.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.BidLsitBean;
import com.fennoto.policy.utils.ApiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BidListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount and getView work before any data arrives. setItems and the
     * two-argument constructor replace the reference without copying the list.
     */
    private List<BidLsitBean.DataBean> items = new ArrayList<>();
    /**
     * Reassigned on every getView call, so it only describes the row currently being bound. The
     * lasting link between a row and its views is the view tag.
     */
    private BidViewHolder holder;

    public BidListAdapter(Context context) {
        this.context = context;
    }

    private class BidViewHolder {
        public TextView biddingTag;
        public TextView title;
        public TextView label1;
        public TextView label2;
        public TextView label3;
        public TextView date;
        public TextView extra1;
        public TextView extra2;
    }

    @Override
    public int getCount() {
        // A null list, which setItems(null) would leave behind, counts as zero rows, so the list
        // shows nothing instead of throwing.
        if(items == null || items.size() == 0){
            return 0;
        }else {
            return items.size();
        }

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 赋值操作放在else外边就行,这样第一次初始化也有数据了
        if (convertView == null) {
            // 引用item布局文件
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bid_list, null);
            holder = new BidViewHolder();
            holder.biddingTag = convertView.findViewById(R.id.bidding_tv);
            holder.title = convertView.findViewById(R.id.item_policy_title);
            holder.label1 = convertView.findViewById(R.id.item_label_1);
            holder.label2 = convertView.findViewById(R.id.item_label_2);
            holder.label3 = convertView.findViewById(R.id.item_label_3);
            holder.date = convertView.findViewById(R.id.item_policy_date);

            // 把控件对象封装到convertView的对象上
            convertView.setTag(holder);
        } else {
            holder = (BidViewHolder) convertView.getTag();
        }

        // 拿到当前条目的数据对象
        final BidLsitBean.DataBean bid = items.get(position);

        // 给子控件赋值
        if("0".equals(bid.is_on_bidding)){
            // equals is called on the literal, so a null is_on_bidding hides the tag instead of
            // throwing. Only the exact string "0" shows the tag.
            holder.biddingTag.setVisibility(View.VISIBLE);
        }else{
            holder.biddingTag.setVisibility(View.GONE);
        }
        holder.title.setText(bid.title);
        // Each label is hidden when its text is null or empty and shown otherwise. Visibility must
        // be set in both branches because a recycled row may still carry the previous bid's state.
        if(TextUtils.isEmpty(bid.region_name)){
            holder.label1.setVisibility(View.GONE);
        }else {
            holder.label1.setVisibility(View.VISIBLE);
            holder.label1.setText(bid.region_name);
        }
        if(TextUtils.isEmpty(bid.sort)){
            holder.label2.setVisibility(View.GONE);
        }else {
            holder.label2.setVisibility(View.VISIBLE);
            holder.label2.setText(bid.sort);
        }
        if(TextUtils.isEmpty(bid.class_name)){
            holder.label3.setVisibility(View.GONE);
        }else {
            holder.label3.setVisibility(View.VISIBLE);
            holder.label3.setText(bid.class_name);
        }
        holder.label3.setText(bid.class_name);
        holder.date.setText(bid.release_date);
        // A new listener is attached on every bind so that a recycled row opens the bid it now
        // shows. The captured final bid makes this work.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> paramsMap = new TreeMap<>();
                paramsMap.put("uid", bid.uid);

                // For uid "42" the URL is BID_URL + "/#/tenderDetail?" followed by the uid
                // parameter as built by ApiHelper.buildParamString.
                String url = AppConfig.BID_URL + "/#/tenderDetail?" + ApiHelper.buildParamString(paramsMap);
                Intent businessIntent = new Intent(context, WebViewNoTitleActivity.class);
                businessIntent.putExtra("url", url);
                context.startActivity(businessIntent);

            }
        });

        return convertView;
    }

    /**
     * The raw List type accepts any list at compile time; each element is only treated as a
     * BidLsitBean.DataBean when getView reads it. Only the reference is swapped, and nothing here
     * redraws the list.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public BidListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }
}
