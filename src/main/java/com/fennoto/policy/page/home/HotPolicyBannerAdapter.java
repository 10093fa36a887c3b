/*
 * Shows hot policies as banner pages. Each page shows a policy's name, amount and two labels, and
 * a tap opens that policy's detail page on the policy site in the title-less web view. The pages
 * come from the hotPolicies list, not from the DataBean list handed to BannerAdapter: getItemCount
 * counts hotPolicies, and onBindView indexes it by position. detailContext is set together with
 * hotPolicies by the three-argument constructor and is what starts the detail activity.
 */
package com.fennoto.policy.page.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.policy.AppConfig;
import com.fennoto.policy.R;
import com.fennoto.policy.page.WebViewNoTitleActivity;
import com.fennoto.policy.page.bean.DataBean;
import com.fennoto.policy.page.bean.HomeBean;
import com.fennoto.policy.utils.ApiHelper;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HotPolicyBannerAdapter extends BannerAdapter<DataBean, RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The tap handler builds its Intent with this context and starts the detail web view from it.
     */
    private Context detailContext;
    private List<HomeBean.DataBean.HotPolicyBean> hotPolicies;

    /**
     * Only the three-argument constructor sets hotPolicies and detailContext. onBindView and the
     * tap handler read them; without hotPolicies the banner has no pages.
     */
    public HotPolicyBannerAdapter(Context context, List<DataBean> list) {
        super(list);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero pages. This is the state left by the two-argument constructor.
        return hotPolicies == null ? 0 : hotPolicies.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new HotPolicyViewHolder(BannerUtils.getView(parent, R.layout.banner_home_hot_policy));
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, DataBean data, int position, int size) {
        HotPolicyViewHolder myholder = (HotPolicyViewHolder) holder;
        // position indexes hotPolicies directly, so it has to stay below hotPolicies.size(), the
        // count that getItemCount reports.
        final HomeBean.DataBean.HotPolicyBean policy = hotPolicies.get(position);
        myholder.policyTitle.setText(policy.policyName);
        // Only the exact strings "0" and "0.0" count as no amount and show the fallback text at
        // 13sp. Any other value, for example "50", shows as "50万" at 27sp, and "0.00" would show
        // as "0.00万".
        if ("0".equals(policy.amount) || "0.0".equals(policy.amount)) {
            myholder.money.setText("以最终审批为准");
            myholder.money.setTextSize(13);
        } else {
            myholder.money.setText(policy.amount + "万");
            myholder.money.setTextSize(27);
        }
        myholder.label1.setText(policy.labOne);
        myholder.label2.setText(policy.labTwo);
        // The listener goes on this holder's own itemView field, which is the R.id.item_view child
        // found in the layout, not the page root that RecyclerView.ViewHolder.itemView holds.
        myholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> paramsMap = new TreeMap<>();
                paramsMap.put("pid", policy.pid);

                // For pid "12" the URL is POLICY_URL + "/#/policyDetails?" followed by the pid
                // parameter from ApiHelper.buildParamString.
                String url = AppConfig.POLICY_URL + "/#/policyDetails?" + ApiHelper.buildParamString(paramsMap);
                Intent businessIntent = new Intent(detailContext, WebViewNoTitleActivity.class);
                businessIntent.putExtra("url", url);
                detailContext.startActivity(businessIntent);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class HotPolicyViewHolder extends RecyclerView.ViewHolder {
        private final TextView policyTitle;
        private final TextView money;
        private final TextView label1;
        private final TextView label2;
        /**
         * Shadows RecyclerView.ViewHolder.itemView inside this class, so code here that uses
         * itemView gets the child view, not the page root.
         */
        private final View itemView;
        public HotPolicyViewHolder(@NonNull View itemView) {
            super(itemView);
            policyTitle = itemView.findViewById(R.id.policy_title);
            money = itemView.findViewById(R.id.money);
            label1 = itemView.findViewById(R.id.label_1);
            label2 = itemView.findViewById(R.id.label_2);
            this.itemView = itemView.findViewById(R.id.item_view);
        }
    }

    /**
     * The list still goes to BannerAdapter, but page count and content come from hotPolicy. The
     * context field stays unset on this path.
     */
    public HotPolicyBannerAdapter(Context detailContext, List<DataBean> list, List<HomeBean.DataBean.HotPolicyBean> hotPolicy) {
        super(list);
        this.detailContext = detailContext;
        this.hotPolicies = hotPolicy;
    }
}
