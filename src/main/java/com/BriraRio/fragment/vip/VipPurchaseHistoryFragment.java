/*
 * Shows the current user's VIP purchase records in a ListView. onCreateView picks a split or
 * single layout from onPreLoad and binds the views and an adapter to the shared history list. It
 * then requests the records, and the response replaces the list contents. Each row shows the days
 * with a colored tail, the purchase date, and the price, with a fixed label in place of a zero
 * price.
 */
package com.BriraRio.fragment.vip;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.adapter.SimpleListAdapter;
import com.BriraRio.data.VipPurchaseHistoryList;
import com.BriraRio.data.VipPurchaseHistoryList.VipPurchaseHistory;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.book.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VipPurchaseHistoryFragment extends VipBaseFragment {
    /**
     * Shared by reference with the adapter, so it is cleared and refilled rather than replaced.
     */
    private List<VipPurchaseHistory> history = new ArrayList<>();
    private ListView listView;

    private ImageButton backButton;
    private PurchaseHistoryAdapter adapter;

    private RequestManager request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // 加载布局
        View v = inflater.inflate(onPreLoad()
                ? R.layout.fragment_vip_purchase_history_split
                : R.layout.fragment_vip_purchase_history, parent, false);
        // 初始化视图
        initViews(v);
        // 加载数据
        loadHistory();
        return v;
    }

    @Override
    public void onDestroyView() {
        if (request != null) {
            request.cancelAll();
        }
        super.onDestroyView();
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * 初始化视图
     *
     * @param root 根视图
     */
    private void initViews(View root) {
        // In the split layout, the host must be UserCentreActivity. Its back handling is routed to
        // closeHandler, which finishes the activity.
        if (onPreLoad()) {
            ((UserCentreActivity)getActivity()).setBackListener(closeHandler);
        }
        backButton = root.findViewById(R.id.vippurchasehistoryBackBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        listView = root.findViewById(R.id.vippurchasehistoryListView);
        adapter = new PurchaseHistoryAdapter(getActivity(), onPreLoad(), history);
        listView.setAdapter(adapter);
    }

    /**
     * 加载VIP购买历史
     */
    private void loadHistory() {
        // Created here, before the request, so that onDestroyView can cancel it.
        request = new RequestManager(getActivity(), this);

        // Relies on currentUser already being set by the base class.
        String url= RequestParams.buildUserUrl(currentUser.getUserId());

        request.get(url, VipPurchaseHistoryList.class, new RequestCallback<VipPurchaseHistoryList>(getSafeContext()) {
            @Override
            public void onSuccess(VipPurchaseHistoryList historyList) {
                super.onSuccess(historyList);
                history.clear();
                // The whole list is replaced on each response; nothing is appended or paged.
                history.addAll(historyList.getPurchaseHistorys());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private static class PurchaseHistoryViewHolder extends SimpleListAdapter.ViewHolder {
        TextView daysView;
        TextView dateView;
        TextView priceView;
        TextView yuanView;

        public PurchaseHistoryViewHolder(View itemView) {
            super(itemView);
            daysView = itemView.findViewById(R.id.cellvippurchasehistoryDaysView);
            dateView = itemView.findViewById(R.id.cellvippurchasehistoryDateView);
            priceView = itemView.findViewById(R.id.cellvippurchasehistoryPriceView);
            yuanView=itemView.findViewById(R.id.yuanView);
        }
    }

    private static class PurchaseHistoryAdapter extends SimpleListAdapter {
        private Context context;
        private boolean splitLayout;
        private List<VipPurchaseHistory> items2;

        /**
         * SimpleListAdapter calls bindHolder and createHolder, and both delegate to the typed
         * methods below.
         */
        @Override
        public void bindHolder(ViewHolder holder, int position) {
            bindViewHolder((PurchaseHistoryViewHolder) holder, position);
        }

        @Override
        public ViewHolder createHolder(ViewGroup parent) {
            return createViewHolder(parent);
        }

        public PurchaseHistoryAdapter(Context context, boolean splitLayout,
                                      List<VipPurchaseHistory> items) {
            super(items);
            this.context = context;
            this.splitLayout = splitLayout;
            // The same list object passed to super, so both see the fragment's refills.
            this.items2 = items;
        }

        public PurchaseHistoryViewHolder createViewHolder(ViewGroup parent) {
            int res = splitLayout
                    ? R.layout.cell_vip_purchase_history_split
                    : R.layout.cell_vip_purchase_history;
            View v = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
            PurchaseHistoryViewHolder vh = new PurchaseHistoryViewHolder(v);
            return vh;
        }

        public void bindViewHolder(PurchaseHistoryViewHolder viewHolder, int position) {
            String historyDaysStr;
            // An empty day value, or the literal text null, shows a placeholder with no space and
            // therefore no colored span.
            if(TextUtils.isEmpty(items2.get(position).getDays())||items2.get(position).getDays().equals("null")){
                historyDaysStr="-天";
            }else {
                historyDaysStr = context.getString(R.string.vip_purchase_history_days,
                        items2.get(position).getDays());
            }
            SpannableStringBuilder historyDaysStyle = new SpannableStringBuilder(historyDaysStr);
            // 空格之后的部分着色
            int spanStart = historyDaysStr.indexOf(" ");
            if (spanStart >= 0) {
                historyDaysStyle.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.vip_read_text_content_price)),
                        spanStart,historyDaysStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.daysView.setText(historyDaysStyle);
            viewHolder.dateView.setText(context.getString(R.string.vip_purchase_history_purchase_on,
                    items2.get(position).getDate()));
            // The price string is parsed with Float.valueOf, so text that is not a number throws
            // NumberFormatException.
            String historyPriceStr=AppUtils.formatPrice(Float.valueOf(items2.get(position).getPrice()));
            // A zero price formats to 0.00 and is replaced by the label. The unit view goes
            // INVISIBLE, which keeps its space.
            if(historyPriceStr.equals("0.00")){
                historyPriceStr="赠送";
                viewHolder.yuanView.setVisibility(View.INVISIBLE);
            }else {
                // Reset explicitly because recycled rows may still have the unit view hidden.
                viewHolder.yuanView.setVisibility(View.VISIBLE);
            }
            viewHolder.priceView.setText(historyPriceStr);
        }
    }
}
