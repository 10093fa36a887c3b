/*
 * Backs a list of WelfareListBean entries. Each row shows the entry's title and source, row 1 also
 * shows a fixed drawable, and a tap opens the qaDetail route under POLICY_URL with the entry's id
 * in the title-less web view. Rows are inflated once and their views kept in a CollegeViewHolder
 * tag, while content is rebound on every getView call.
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
import com.fennoto.policy.page.bean.HomeBean;
import com.fennoto.policy.utils.ApiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CollegeListAdapter extends BaseAdapter {
    private Context context;
    private List<HomeBean.DataBean.WelfareListBean> items = new ArrayList<>();
    /**
     * Reassigned on each getView call. It is valid only for the row being bound; the view tag
     * holds the per-row link.
     */
    private CollegeViewHolder holder;

    public CollegeListAdapter(Context context) {
        this.context = context;
    }

    private class CollegeViewHolder {
        public ImageView image;
        public TextView itemTitle;
        public TextView button;
        public TextView extra1;
        public TextView extra2;
        public TextView extra3;
        public TextView extra4;
        public TextView source;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so nothing is drawn instead of an exception being
        // thrown.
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
        // 只在首次创建条目时查找控件，复用的条目也要重新绑定数据
        if (convertView == null) {
            // 引用item布局文件
            convertView = LayoutInflater.from(context).inflate(R.layout.item_college_list, null);
            holder = new CollegeViewHolder();
            holder.image = convertView.findViewById(R.id.college_img);
            holder.button = convertView.findViewById(R.id.item_bnt);
            holder.itemTitle = convertView.findViewById(R.id.college_item_title);
            holder.source = convertView.findViewById(R.id.item_res_type);

            // 把控件对象封装到convertView的对象上
            convertView.setTag(holder);
        } else {
            holder = (CollegeViewHolder) convertView.getTag();
        }
        // Only the second row has an image.
        holder.image.setImageDrawable(position == 1 ? context.getResources().getDrawable(R.mipmap.college_item_img) : null);
        // The drawable set above is null for every position except 1. This clears the picture that
        // a recycled row-1 view would otherwise keep.
        HomeBean.DataBean.WelfareListBean welfareListBean = items.get(position);
        holder.itemTitle.setText(welfareListBean.title);
        holder.source.setText("来源 : " + welfareListBean.source);


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> paramsMap = new TreeMap<>();
                // The id is read from items at tap time, not at bind time. If setItems has swapped
                // the list since binding, the tap uses whatever entry now sits at this position.
                paramsMap.put("id", items.get(position).id);

                // With id "7" this gives POLICY_URL + "/#/qaDetail?" followed by the id parameter
                // from ApiHelper.buildParamString.
                String url = AppConfig.POLICY_URL + "/#/qaDetail?" + ApiHelper.buildParamString(paramsMap);
                Intent helpIntent = new Intent(context, WebViewNoTitleActivity.class);
                helpIntent.putExtra("url", url);
                context.startActivity(helpIntent);
            }
        });

        return convertView;
    }

    /**
     * Only swaps the reference; nothing here notifies the adapter that its data changed.
     */
    public void setItems(List<HomeBean.DataBean.WelfareListBean> items) {
        this.items = items;
    }

    /**
     * Raw List, so elements are only checked when getView and the tap handler read them as
     * WelfareListBean.
     */
    public CollegeListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }
}
