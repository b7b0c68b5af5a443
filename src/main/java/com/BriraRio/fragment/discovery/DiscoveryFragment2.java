/*
 * Builds a discovery screen with a looping banner pager in the list header and a list of discovery
 * entries below it. Both lists come from setData, and the listener from setListener; both must be
 * in place before the view is created. A tap on a banner or a list row resolves the entry to a URL
 * with buildUrl. It then reports that URL, the isSpecialActivity result and buildShareInfo's share
 * data to the listener. The fields selectedPosition and selectedBannerIndex are shared between the
 * list and the banner. On tablets they suppress a repeated tap on the item already shown, and each
 * side resets the other's field when it takes over. A Handler advances the banner every five
 * seconds until touched or until the view is destroyed.
 */
package com.BriraRio.fragment.discovery;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.daldaro.app.AppSettings;
import com.book.customerview.MyViewPager;
import com.book.customerview.ItemListAdapter;
import com.book.customerview.SharePopup;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.DiscoveryModel;
import com.BriraRio.data.User;
import com.app.fragment.BaseFragment;
import com.solvolix.net.Urls;
import com.book.utils.Logger;
import com.book.utils.AppUtils;
import com.book.utils.AnalyticsUtils;
import com.book.utils.ImageLoader2;

import java.util.ArrayList;

public class DiscoveryFragment2 extends BaseFragment {
    private static final String TAG = "Found_Left_Fragment";

    /* 标题类别 */
    private static final String DISCOVERY_TAG_ACTIVITY = "_activity";
    /**
     * The category tag values compared against getCat_type when labelling rows.
     */
    private static final String DISCOVERY_TAG_NOTICE = "_announcement";
    private static final String DISCOVERY_TAG_ENTERTAINMENT = "_entertainment";
    private static final String DISCOVERY_TAG_LINK = "_link";

    /**
     * The active_type values that change how buildUrl, buildShareInfo and isSpecialActivity treat
     * an entry.
     */
    private static final String DISCOVERY_TAG_O2N = "_o2n";
    private static final String DISCOVERY_TAG_APP = "_app";

    /* 标题类别对应的名称 */
    private static final String[] CATEGORY_NAMES = { "活动", "公告", "听书" };
    /**
     * Indexed in parallel with CATEGORY_NAMES: index 0 for the activity tag, 1 for the notice tag,
     * 2 for the entertainment tag.
     */
    private static final int[] TAG_BACKGROUNDS = { //
            R.drawable.tag_activity_bg, //
                    R.drawable.tag_notice_bg, //
                    R.drawable.tag_entertainment_bg };

    private View rootView;
    private ListView listView;
    private ArrayList<DiscoveryModel> discoveryList;
    private ArrayList<DiscoveryModel> titleList;
    /**
     * Index within titleList of the banner last reported to the listener, or -1 when the list side
     * was used last.
     */
    private int selectedBannerIndex = -1;
    /**
     * List position of the last reported row, counted with the header at 0, so real rows start at
     * 1; 0 means a banner was used last.
     */
    private int selectedPosition;
    private OnDiscoverySelectedListener listener;
    private ItemListAdapter<DiscoveryModel> listAdapter;

    /**
     * Page count reported for two or more banners, so the pager can be swiped for a long time in
     * either direction before reaching an end.
     */
    private final int loopCount = 16700000;

    private Context context;
    private String baseUrl;
    private UserDbManager userStore;
    private User currentUser;

    public DiscoveryFragment2() {
    }

    /**
     * Needs setData to have supplied a non-null list first.
     */
    public int getItemCount() {
        return discoveryList.size();
    }

    /**
     * The lists are kept by reference, and their DiscoveryModel select flags are changed in place
     * by this fragment.
     */
    public void setData(ArrayList<DiscoveryModel> discoveryList, ArrayList<DiscoveryModel> titleList) {
        this.discoveryList = discoveryList;
        this.titleList = titleList;
    }

    public void setListener(OnDiscoverySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All setup happens here, so setData and setListener must be called before the fragment's
        // view is created.
        context = getSafeContext();
        userStore = new UserDbManager(context);
        currentUser = userStore.getCurrentUser();
        // Common prefix for ordinary entries: user id, app version and fixed client, platform and
        // flag parameters. buildUrl appends the entry fragment to it.
        baseUrl = Urls.DISCOVERY_URL + "/?user=" + userStore.getCurrentUser().getUserId() + "&client=neuchild&platform=android&version=" + AppSettings.getInstance().getVersion()
                + "&flag=show";
        rootView = inflater.inflate(R.layout.fragment_found_left_layout, container, false);

        list: {
            listView = (ListView) rootView.findViewById(R.id.found_listview);

            headerView = View.inflate(context, R.layout.discovery_title_img_layout, null);

            coverPager = (MyViewPager) headerView.findViewById(R.id.cover_flow);
            dotLayout = (LinearLayout) headerView.findViewById(R.id.dot_layout);

            // Banner sizing: tablets use three eighths of the screen width, phones the full width.
            // The height is always half the width, e.g. a 1080 px phone screen gives 1080 by 540.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverPager.getLayoutParams();
            if (AppUtils.isTablet(context))
                layoutParams.width = AppUtils.getScreenWidth() * 3 / 8;
            else
                layoutParams.width = AppUtils.getScreenWidth();
            layoutParams.height = layoutParams.width / 2;


            // The header is added before the adapter is set, which shifts every row's list
            // position up by one.
            listView.addHeaderView(headerView);

            setupListView();

            setupBanner();
        }

        return rootView;
    }

    private synchronized void setupListView() {
        if (discoveryList == null) {
            Logger.e(TAG, "mDiscoveryList is null!!!!!!");
        } else {
            // Position 0 is the banner header, so row n maps to discoveryList index n - 1.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (position < 1)
                        return;
                    DiscoveryModel discovery = discoveryList.get(position - 1);
                    AnalyticsUtils.onEvent(context, "发现页列表点击", discovery.getTitle());

                    // Clearing the banner choice lets the next banner tap through on tablets.
                    selectedBannerIndex = -1;
                    // On tablets a tap on the row already shown is ignored; on phones every tap is
                    // reported.
                    if (selectedPosition != position || !AppUtils.isTablet(context)) {
                        selectedPosition = position;
                        // Only tablets highlight the chosen row, so only they clear every select
                        // flag, mark the new one and redraw.
                        if (AppUtils.isTablet(context)) {
                            for (int i = 0; i < discoveryList.size();i++)
                                discoveryList.get(i).setSelect(false);
                            discovery.setSelect(true);
                            listAdapter.notifyDataSetChanged();
                        }

                        String url = buildUrl(discovery);
                        listener.onItemSelected(url, isSpecialActivity(discovery), buildShareInfo(discovery, url));
                    }
                }
            });

            listAdapter = new ItemListAdapter<DiscoveryModel>(discoveryList);
            listAdapter.setEnabled(true);
            listAdapter.setViewProvider(itemViewProvider);
            listView.setAdapter(listAdapter);

            // The first entry starts marked. On a tablet it is also reported at once, which needs
            // the listener already set, and recorded as position 1.
            if (discoveryList.size() > 0) {
                DiscoveryModel discovery = discoveryList.get(0);
                discovery.setSelect(true);
                if (AppUtils.isTablet(context)) {
                    String url = buildUrl(discovery);
                    listener.onItemSelected(url, isSpecialActivity(discovery), buildShareInfo(discovery, url));
                    selectedPosition = 1;
                }
            }
        }
    }

    /**
     * Link entries use their own link_url; others get a "#id=…&type=…" fragment. If active_type is
     * o2n, that result is returned untouched. Otherwise app entries get user and activity query
     * parameters appended, link entries stay as they are, and all remaining entries are prefixed
     * with baseUrl. For example, id 5 and type x give baseUrl + "#id=5&type=x".
     */
    public String buildUrl(DiscoveryModel discovery) {
        String url;

        if (discovery.getType() != null && discovery.getType().equals(DISCOVERY_TAG_LINK))
            url = discovery.getLink_url();
        else
            url = "#id=" + discovery.getId() + "&type=" + discovery.getType();

        if (!discovery.getActive_type().equals(DISCOVERY_TAG_O2N)) {
            if (discovery.getActive_type().equals(DISCOVERY_TAG_APP))
                url += "?user=" + currentUser.getUserId() + "&activity=" + discovery.getActive_id();
            else if (discovery.getType() != null && discovery.getType().equals(DISCOVERY_TAG_LINK)) {
                // 在这里不做处理
            }
            else{
                url = baseUrl + url;
            }
        }
        return url;
    }

    /**
     * Returns null for app entries. For o2n entries, whatever follows the last "/" of the URL is
     * replaced with an o2n.html page carrying user, activity and userType=new parameters. For
     * example, "a/b/c" becomes "a/b/o2n.html?user=…&activity=…&userType=new". The endsWith check
     * stops that suffix from being added twice. A share_flag of "1" then appends "&shared=1".
     */
    public SharePopup.ShareContent buildShareInfo(DiscoveryModel discovery, String url) {
        SharePopup.ShareContent shareAttr = null;

        if (discovery.getActive_type().equals(DISCOVERY_TAG_APP)) {
            // 原生应用，不提供分享功能
        } else {
            if (discovery.getActive_type().equals(DISCOVERY_TAG_O2N) && !url.endsWith("&userType=new")) {
                String openId = url.substring(0, url.lastIndexOf("/") + 1) + "o2n.html";
                openId += "?user=" + currentUser.getUserId() + "&activity=" + discovery.getActive_id();
                url = openId + "&userType=new";
            }

            if ("1".equals(discovery.getShare_flag()))
                url += "&shared=1";

            shareAttr = new SharePopup.ShareContent(discovery.getTitle(), //
                    discovery.getAbstractString(), url, discovery.getThumbnail_url());
        }

        return shareAttr;
    }

    /**
     * True for o2n entries, app entries and link-type entries, exactly the cases where buildUrl
     * does not prefix baseUrl.
     */
    public boolean isSpecialActivity(DiscoveryModel discovery) {
        return discovery.getActive_type().equals(DISCOVERY_TAG_O2N) //
                || discovery.getActive_type().equals(DISCOVERY_TAG_APP) //
                || (discovery.getType() != null && discovery.getType().equals(DISCOVERY_TAG_LINK));
    }

    /**
     * Standard holder pattern: views are looked up once per inflated row and reused through the
     * view tag.
     */
    ItemListAdapter.ItemViewProvider itemViewProvider = new ItemListAdapter.ItemViewProvider() {
        @Override
        public View provideView(int index, View convertView) {
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = View.inflate(context, R.layout.discovery_item, null);

                holder.logo = (ImageView) convertView.findViewById(R.id.img_logo);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.layout);
                holder.tagText = (TextView) convertView.findViewById(R.id.tv_tag);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // 显示logo
            ImageLoader2.getInstance().displayImage(discoveryList.get(index).getThumbnail_url(), holder.logo, ImageLoader2.ImageType.SQUARE);
            // 显示标题
            holder.titleText.setText(discoveryList.get(index).getTitle());

            // 显示内容
            holder.contentText.setText(discoveryList.get(index).getAbstractString());

            // Only tablets show the selected background; phones always draw the transparent one.
            if (discoveryList.get(index).isSelect() && AppUtils.isTablet(context))
                holder.container.setBackgroundColor(selectedColor);
            else
                holder.container.setBackgroundColor(unselectedColor);

            // 设置标签
            String tag = discoveryList.get(index).getCat_type();
            // Maps the category to its label and background by shared index into CATEGORY_NAMES
            // and TAG_BACKGROUNDS.
            if (tag.equals(DISCOVERY_TAG_ACTIVITY)) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(CATEGORY_NAMES[0]);
                holder.tagText.setBackgroundResource(TAG_BACKGROUNDS[0]);
            } else if (tag.equals(DISCOVERY_TAG_NOTICE)) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(CATEGORY_NAMES[1]);
                holder.tagText.setBackgroundResource(TAG_BACKGROUNDS[1]);
            } else if (tag.equals(DISCOVERY_TAG_ENTERTAINMENT)) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(CATEGORY_NAMES[2]);
                holder.tagText.setBackgroundResource(TAG_BACKGROUNDS[2]);
            } else
                holder.tagText.setVisibility(View.GONE);
            holder.tagText.setVisibility(View.GONE);

            return convertView;
        }

    };
    /**
     * Fully transparent and partly opaque white row backgrounds, compared by tablets to show
     * selection.
     */
    private final int unselectedColor = Color.parseColor("#00ffffff");
    private final int selectedColor = Color.parseColor("#b0ffffff");

    private final class ItemHolder {
        ImageView logo;
        TextView titleText;
        TextView contentText;
        RelativeLayout container;
        TextView tagText;
    }

    private final class CoverPagerAdapter extends PagerAdapter {

        /**
         * Two rows of one ImageView per banner, used alternately for consecutive cycles.
         * Neighbouring pages then use different view instances; for example, with three banners
         * positions 2, 3 and 4 map to row 0 column 2, row 1 column 0 and row 1 column 1.
         */
        private ImageView[][] cachedImages = new ImageView[2][];

        public CoverPagerAdapter() {
            cachedImages[0] = new ImageView[titleList.size()];
            cachedImages[1] = new ImageView[titleList.size()];

            // Every image view is loaded once here, and the same instances are re-added to the
            // pager on later cycles.
            for (int i = 0; i < cachedImages.length; i++)
                for (int j = 0; j < cachedImages[i].length; j++) {
                    cachedImages[i][j] = new ImageView(context);
                    cachedImages[i][j].setPadding(AppUtils.dipToPx(10.00f, context), AppUtils.dipToPx(15.00f, context), AppUtils.dipToPx(10.00f, context), 0);
                    ImageLoader2.getInstance().displayImage(titleList.get(j).getImg_url(), cachedImages[i][j], ImageLoader2.ImageType.BANNER);
                }
        }

        @Override
        public int getCount() {
            // A single banner has one page and does not loop.
            return titleList.size() == 1 ? 1 : loopCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup viewPager, int position, Object object) {
            // Removes the same cached view that instantiateItem chose for this position, using the
            // same row and column arithmetic.
            if (titleList.size() == 1)
                ((ViewPager) viewPager).removeView(cachedImages[(position / titleList.size()) % 2][0]);
            else
                ((ViewPager) viewPager).removeView(cachedImages[(position / titleList.size()) % 2][position % titleList.size()]);
        }

        @Override
        public Object instantiateItem(View viewPager, int position) {

            if (titleList.size() == 0)
                return null;

            // Row is which cycle the position falls in, taken modulo 2; column is the banner
            // index, position modulo the list size.
            ImageView imageView = cachedImages[(position / titleList.size()) % 2][position % titleList.size()];
            ((ViewPager) viewPager).addView(imageView, 0);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As with the list, on tablets a repeated tap on the banner already shown is
                    // ignored.
                    if (position % titleList.size() != selectedBannerIndex || !AppUtils.isTablet(context)) {

                        AnalyticsUtils.onEvent(context, "发现页列表点击", titleList.get(position % titleList.size()).getTitle());

                        selectedBannerIndex = position % titleList.size();
                        DiscoveryModel title = titleList.get(position % titleList.size());
                        String url = buildUrl(title);
                        listener.onItemSelected(url, isSpecialActivity(title), buildShareInfo(title, url));

                        // Resetting to 0, the header's position, means the next row tap always
                        // differs from selectedPosition and is reported. The loop clears the
                        // backgrounds of the rows currently visible.
                        selectedPosition = 0;
                        for (int i = 0; i < listView.getChildCount(); i++)
                            listView.getChildAt(i).setBackgroundColor(unselectedColor);
                    }
                }
            });
            return cachedImages[(position / titleList.size()) % 2][position % titleList.size()];
        }
    }

    public interface OnDiscoverySelectedListener {
        public void onItemSelected(String url, boolean isSpecialActivity, SharePopup.ShareContent info);
    }

    public Handler handler = new Handler();
    /**
     * Moves the banner one page forward and schedules itself again five seconds later.
     */
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int position = coverPager.getCurrentItem();
            coverPager.setCurrentItem(position + 1, true);
            handler.postDelayed(this, 5000);
        }
    };

    private MyViewPager coverPager;
    private LinearLayout dotLayout;
    private CoverPagerAdapter coverAdapter;
    private View headerView;

    /**
     * With no banners the pager, dots and margin view are hidden. With one banner scrolling is
     * disabled. With two or more the pager starts in the middle and auto-scrolls.
     */
    private void setupBanner() {
        if (titleList == null) {
            Logger.e(TAG, "mDiscoveryTitleList is null!!!!!!");
        } else {
            coverAdapter = new CoverPagerAdapter();
            coverPager.setAdapter(coverAdapter);

            int currentPos;
            if (titleList.size() > 0) {
                // Starts halfway through loopCount, rounded down to a multiple of the banner count
                // so the first banner shows. With three banners 8350000 % 3 is 1, giving 8349999,
                // and 8349999 % 3 is 0.
                currentPos = 8350000 - 8350000 % titleList.size();
                coverPager.setVisibility(View.VISIBLE);
                dotLayout.setVisibility(View.VISIBLE);
            } else {
                currentPos = 0;
                coverPager.setVisibility(View.GONE);
                dotLayout.setVisibility(View.GONE);
                headerView.findViewById(R.id.view_margin).setVisibility(View.GONE);
            }
            coverPager.setCurrentItem(currentPos, true);

            if (titleList.size() > 1) {
                // One 8 dp dot per banner, with an 8 dp left margin set for dots after the first.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dipToPx(8.00f, context), AppUtils.dipToPx(8.00f, context));
                for (int i = 0; i < titleList.size(); i++) {
                    View view = new View(context);
                    if (i > 0)
                        params.setMargins(AppUtils.dipToPx(8, context), 0, 0, 0);
                    view.setLayoutParams(params);
                    view.setBackgroundResource(R.drawable.circle_no_select);
                    dotLayout.addView(view);
                }

                // Highlights the dot for the starting page before scrolling begins.
                dotLayout.getChildAt(coverPager.getCurrentItem() % titleList.size()).setBackgroundResource(R.drawable.circle_select);
                handler.postDelayed(autoScrollTask, 5000);
                coverPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Resets every dot and then marks the one for the selected banner,
                        // position modulo the banner count.
                        for (int i = 0; i < titleList.size(); i++)
                            dotLayout.getChildAt(i).setBackgroundResource(R.drawable.circle_no_select);
                        dotLayout.getChildAt(position % titleList.size()).setBackgroundResource(R.drawable.circle_select);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                // Any touch cancels the pending auto-scroll; releasing the finger restarts it with
                // a longer ten-second delay. Returning false leaves the swipe to the pager itself.
                coverPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        handler.removeCallbacks(autoScrollTask);
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                                handler.postDelayed(autoScrollTask, 10000);
                                break;
                        }
                        return false;
                    }
                });
            } else {
                coverPager.setScrollEnable(false);
            }
        }
    }

    public void scrollListToTop() {
        AppUtils.scrollToTop(listView, 300);
    }

    @Override
    public void onDestroyView() {
        // Removes the pending auto-scroll so the Runnable does not keep posting itself and driving
        // the pager after the view is gone.
        handler.removeCallbacks(autoScrollTask);
        super.onDestroyView();
    }

    @Override
    public String getPageName() {
        return null;
    }

}
