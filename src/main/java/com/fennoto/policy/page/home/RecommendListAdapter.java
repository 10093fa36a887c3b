/*
 * Feeds the home page's recommended-content list. Each row shows a title, a creation time and an
 * image loaded with Glide. A tap opens the enterpriseServicesDetail route on the policy site with
 * the item's id, the typeId given to setItems and the stored userType, then sends an analytics
 * event carrying the title. Rows are inflated once and their views kept in a RecommendViewHolder
 * tag, while data is bound on every getView call.
 */
package com.fennoto.policy.page.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.HomeRecommendListBean;
import com.fennoto.policy.utils.ApiHelper;
import com.fennoto.policy.utils.AnalyticsUtils;
import com.fennoto.policy.utils.PrefsStore;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecommendListAdapter extends BaseAdapter {
    private Context context;
    private List<HomeRecommendListBean.DataBean> items = new ArrayList<>();
    /**
     * Set only by setItems, since both constructors leave it null. Every row's tap URL shares this
     * one value.
     */
    private String typeId;
    /**
     * Reassigned on every getView call and valid only for the row being bound; the view tag keeps
     * the per-row link.
     */
    private RecommendViewHolder holder;

    public RecommendListAdapter(Context context) {
        this.context = context;
    }

    private class RecommendViewHolder {
        public TextView title;
        public TextView date;
        public ImageView image;
        public TextView extra1;
        public TextView extra2;
        public TextView extra3;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list stays empty instead of throwing.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 赋值操作放在else外边就行,这样第一次初始化也有数据了
        if (convertView == null) {
            // 引用item布局文件
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_list, null);
            holder = new RecommendViewHolder();
            holder.title = convertView.findViewById(R.id.item_recommend_title);
            holder.date = convertView.findViewById(R.id.item_recommend_date);
            holder.image = convertView.findViewById(R.id.recommend_img);

            // 把控件对象封装到convertView的对象上
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }


        final HomeRecommendListBean.DataBean item = items.get(position);

        // 给子控件赋值
        holder.title.setText(item.title);
        holder.date.setText(item.crtTime);
        // skipMemoryCache(false) lets Glide serve repeat loads from its memory cache. Loading into
        // a recycled ImageView replaces any earlier Glide request aimed at that view.
        Glide.with(context).load(item.itemUrl).skipMemoryCache(false).into(holder.image);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TreeMap hands out its keys in sorted order: id, typeId, userType.
                Map<String, String> paramsMap = new TreeMap<>();
                paramsMap.put("id", item.id);
                paramsMap.put("typeId", typeId);
                // Read at tap time, so the URL carries the userType stored at the moment of the
                // tap.
                String userType = PrefsStore.getEncrypted(context, "userType");
                paramsMap.put("userType", userType);

                String url = AppConfig.POLICY_URL + "/#/enterpriseServicesDetail?" + ApiHelper.buildParamString(paramsMap);
                Intent businessIntent = new Intent(context, WebViewNoTitleActivity.class);
                businessIntent.putExtra("url", url);
                context.startActivity(businessIntent);

                AnalyticsUtils.trackEvent(context.getApplicationContext(), "星桥APP-首页-星桥APP-首页-推荐内容条目点击-title=" + item.title);
            }
        });

        return convertView;
    }

    /**
     * Sets the list and typeId together, so tap URLs use the typeId that came with this list.
     * Nothing here redraws the list.
     */
    public void setItems(List items, String typeId) {
        this.items = items;
        this.typeId = typeId;
    }

    /**
     * Leaves typeId null until setItems is called.
     */
    public RecommendListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }
}
