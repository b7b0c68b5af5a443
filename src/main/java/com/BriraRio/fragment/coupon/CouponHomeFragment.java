/*
 * Shows the user's coupons whose type is "_goods", fetching up to 12 records per request on a
 * background thread and filtering them on the main thread. Tapping a coupon passes its goods list
 * as a code to the goods page. That page is reached through the host's page listener when
 * onPreLoad() is true, or through GiftCardDownloadActivity otherwise. fetchedCount counts every
 * record received, so the request offset follows the server's paging even though the list shows
 * only the kept coupons. Back pops the whole fragment back stack or finishes the activity.
 */
package com.BriraRio.fragment.coupon;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.GiftCardDownloadActivity;
import com.BriraRio.activity.UserCentreActivity;
import com.book.customerview.CircleImageView;
import com.book.customerview.EndlessScrollListener;
import com.book.customerview.ItemListAdapter;
import com.book.customerview.ScrollLoadListener;
import com.BriraRio.data.CardInfo;
import com.BriraRio.fragment.account.BaseUserFragment;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponHomeFragment extends BaseUserFragment {
    /**
     * Used in the item click handler when onPreLoad() is true. It is called there without a null
     * check, so the host must set it first.
     */
    public CouponHostFragment.PageSwitchListener pageListener;


    private View rootView;
    // 返回按钮
    private ImageButton backButton;
    private TextView emptyView;

    private TextView titleView;
    private ListView listView;
    private ItemListAdapter<CardInfo> adapter;
    private List<CardInfo> cards;

    private boolean noMoreData;
    /**
     * Counts all records returned, kept or not. For example, if a page of 12 contains 4 goods
     * coupons, cards grows by 4 while the next offset is 12.
     */
    private int fetchedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_view_coupon_first_page, container, false);
        // Writes this flag into CacheManager every time the view is created.
        CacheManager.getInstance(context).put("couponsState_flag",
                "clicked");
        initViews();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
        titleView = (TextView)rootView.findViewById(R.id.textView1);
        titleView.setText(R.string.chongzhi_charge_text);
        listView = (ListView) rootView.findViewById(R.id.list_coupon);

        backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
        // On tablets the back button is made invisible but keeps its layout space, and it gets no
        // click listener.
        if(isTablet) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(backClickListener);
        }

        emptyView = (TextView) rootView.findViewById(R.id.tv_no_use);
        UiHelper.applyTextStyle(emptyView);

        cards = new ArrayList<CardInfo>();
        fetchedCount = 0;
        adapter = new ItemListAdapter<CardInfo>(cards);
        adapter.setViewProvider(adapterViewProvider);
        adapter.setEnabled(true);
        listView.setAdapter(adapter);

        // Guests see the empty view straight away and nothing is fetched.
        if(!AppUtils.isGuest(context, currentUser)) {
            loadFirstPage();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // This goods list string becomes the code that CouponGoodsFragment reads under the
                // "GIFT_CARD_DOWNLOAD_BOOK_CODE" key.
                String codeString = cards.get(position).getGoods_list();
                if(onPreLoad()) {
                    pageListener.onPageSelected(CouponHostFragment.PAGE_GOODS,
                            codeString, CouponHomeFragment.this);
                } else {
                    // Outside the host, the same code is sent as an extra under the same key.
                    Intent downloadIntent = new Intent(getActivity(),
                            GiftCardDownloadActivity.class);
                    downloadIntent.putExtra("GIFT_CARD_DOWNLOAD_BOOK_CODE", codeString);
                    getActivity().startActivity(downloadIntent);
                }

                // 领书券点击统计
                Map<String, String> values = new HashMap<String, String>();
                // Records the coupon's name for the click event.
                values.put("领书券名称",
                        cards.get(position).getName());
                AnalyticsUtils.trackEvent(context,
                        "UserCenterCoupon", "点击领书券", values);
            }
        });

        listView.setOnScrollListener(new ScrollLoadListener(true, true,
                new EndlessScrollListener() {
                    @Override
                    public void onBottomReached() {
                        // Each bottom reach while noMoreData is false shows the loading dialog and
                        // starts another fetch from the current fetchedCount.
                        if (!noMoreData) {
                            UiHelper.showDefaultLoading(context);
                            new Thread(loadMoreTask).start();
                        }
                    }
                }));

    }

    private void loadFirstPage() {
        UiHelper.showDefaultLoading(context);
        new Thread(loadMoreTask).start();
    }

    public void setPageListener(CouponHostFragment.PageSwitchListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public String getPageName() {
        return "领书券页";
    }

    /**
     * Runs on a worker thread and fetches up to 12 coupons from offset fetchedCount. All state
     * changes happen in the block posted to the main handler.
     */
    public Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            final List<CardInfo> b = new ArrayList<CardInfo>();
            final int result = onlineApi.fetchCoupons(currentUser
                    .getUserId(), 12, fetchedCount, b);
            UiHelper.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismissed on success and failure alike.
                    UiHelper.dismissLoading();
                    if(result==0) {
                        fetchedCount += b.size();
                        for(int i=0; i < b.size(); i++) {
                            // 取出type类型为goods的领书券
                            if(b.get(i).getType().equals("_goods")) {
                                cards.add(b.get(i));
                            }
                        }
                        // Visibility depends on the kept cards, so a full page made up entirely of
                        // other coupon types still leaves the empty view shown.
                        if (cards.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        // Based on the raw page size, not on how many coupons were kept.
                        if (b.size() < 12) {
                            noMoreData = true;
                        }
                    } else {
                        // On failure, noMoreData is left unchanged, so the next bottom reach tries
                        // the same offset again.
                        ToastUtils.show(context, "网络获取失败，请稍后再试！",
                                Toast.LENGTH_SHORT);
                    }

                }
            });
        }
    };

    ItemListAdapter.ItemViewProvider adapterViewProvider = new ItemListAdapter.ItemViewProvider() {
        @Override
        public View provideView(final int position, View convertView) {
            CouponViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.usercentre_coupon_item, null);
                holder = new CouponViewHolder();
                holder.couponImage = (ImageView) convertView.findViewById(R.id.couponImage);
                holder.couponTitle = (TextView) convertView.findViewById(R.id.couponTitle);
                holder.bookCount = (TextView) convertView.findViewById(R.id.bookNum);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.circleImage = (CircleImageView) convertView.findViewById(
                        R.id.couponCircleImage
                );
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder)convertView.getTag();
            }

            CardInfo cardInfo = cards.get(position);
            // Set on every bind so that recycled rows always show the circular image rather than
            // the square one.
            holder.couponImage.setVisibility(View.GONE);
            holder.circleImage.setVisibility(View.VISIBLE);
            if(cardInfo.getThumbUrl()!=null) {
                ImageLoader2.getInstance().display(cardInfo.getThumbUrl(),
                        holder.circleImage, ImageLoader2.ImageType.BOOK_COVER);
            }
            // Falls back to the default title when the name is null or is the literal text "null".
            if(cardInfo.getName()!=null && !cardInfo.getName().equals("null")) {
                holder.couponTitle.setText(cardInfo.getName());
            } else {
                holder.couponTitle.setText(context.getResources().getString(
                        R.string.chongzhi_charge_text));
            }
            holder.bookCount.setVisibility(View.INVISIBLE);
            // The price field shows the coupon's goods count, formatted with the
            // chongzhi_charge_num string.
            holder.price.setText(String.format(context
                            .getResources().getString(R.string.chongzhi_charge_num),
                    cardInfo.getGoods_count()));

            return convertView;
        }
    };

    private static class CouponViewHolder {
        ImageView couponImage;
        CircleImageView circleImage;
        TextView couponTitle;
        TextView bookCount;
        TextView price;
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack(true);
        }
    };

    /**
     * The initiatively argument does not change anything here. popBackStack with a null name and
     * POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
     */
    private void goBack(boolean initiatively) {
        if(onPreLoad()) {
            // 返回之前的Fragment页
            getActivity().getFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((UserCentreActivity)getActivity()).setBackListener(null);
        }else {
            getActivity().finish();
        }

    }
}
