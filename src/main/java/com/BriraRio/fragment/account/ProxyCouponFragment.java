package com.BriraRio.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.data.ProxyModel;
import com.book.customerview.ItemListAdapter;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券列表
 */
public class ProxyCouponFragment extends BaseUserFragment {
    private View rootView;
    private ListView listView;
    private TextView emptyView;
    private ItemListAdapter<ProxyModel> adapter;
    private final List<ProxyModel> coupons = new ArrayList<ProxyModel>();
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_coupon, container, false);
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
        backButton.setVisibility(onPreLoad() ? View.GONE : View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        rootView.findViewById(R.id.tv_balance).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_use_title)).setText("代金券");
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_use);
        listView = (ListView) rootView.findViewById(R.id.list_coupon);
        adapter = new ItemListAdapter<ProxyModel>(coupons);
        adapter.setViewProvider(itemRenderer);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    loadCoupons();
                }
            }
        });
        if (!AppUtils.needsLogin(context, currentUser)) {
            loadCoupons();
        }
        return rootView;
    }

    private void loadCoupons() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ProxyModel> pageItems = new ArrayList<ProxyModel>();
                final int result = onlineApi.fetchCashCoupons(pageItems, currentUser.getUserId(), page);
                UiHelper.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (getActivity() == null) {
                            return;
                        }
                        if (result == 0) {
                            page++;
                            hasMore = !pageItems.isEmpty();
                            coupons.addAll(pageItems);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(context, "网络获取失败，请稍后再试！");
                        }
                        emptyView.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                        listView.setVisibility(coupons.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    private final ItemListAdapter.ItemViewProvider itemRenderer = new ItemListAdapter.ItemViewProvider() {
        @Override
        public View provideView(int position, View convertView) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.usercantre_coupon_list_item, null);
            }
            ProxyModel coupon = coupons.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(coupon.getName());
            ((TextView) convertView.findViewById(R.id.tv_price)).setText(coupon.getValues() + "元");
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(coupon.getTime_from() + " - " + coupon.getTime_to());
            return convertView;
        }
    };

    @Override
    public String getPageName() {
        return "代金券";
    }
}
