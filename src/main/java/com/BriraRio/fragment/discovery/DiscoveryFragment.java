/*
 * Loads the discovery items for one tab, picked by the "tag" argument, splits them into headlines
 * and other items, and hands both lists to a DiscoveryFragment2 child. On tablets, a
 * DiscoveryDetailFragment child sits beside a list 3/8 of the screen wide, and a selection loads
 * its URL there; on phones, a selection starts DiscoveryDetailActivity. The host activity must
 * implement OnDiscoveryListener, which hears about each successful load and whether sharing is
 * possible. loadIfReady keeps re-posting itself until onCreateView has set initialized, and only
 * then fetches. The share content of the last selection is kept for onShareClicked.
 */
package com.BriraRio.fragment.discovery;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.R;
import com.BriraRio.activity.DiscoveryDetailActivity;
import com.book.customerview.SharePopup;
import com.BriraRio.data.DiscoveryList;
import com.BriraRio.data.DiscoveryModel;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.Urls;
import com.app.fragment.BaseFragment;
import com.app.fragment.DiscoveryShareDialog;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ConfigPrefs;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment {

    /**
     * Both tags get the tab tag appended, so each tab looks up its own child fragments.
     */
    private static final String TAG_LEFT_FRAGMENT = "tag_left_fragment";
    private static final String TAG_DETAIL_FRAGMENT = "fragment_tag_detail";

    private Context context;
    private RequestManager loader;
    private DiscoveryFragment2 listFragment;
    private DiscoveryDetailFragment detailFragment;
    private LinearLayout leftContainer;
    private LinearLayout detailContainer;
    private RelativeLayout errorLayout;
    /**
     * Both lists are null before the first fetch and after a failed one, and loadIfReady fetches
     * only in that state.
     */
    private ArrayList<DiscoveryModel> discoveries;
    private ArrayList<DiscoveryModel> headlines;
    private int leftWidth;

    private OnDiscoveryListener listener;

    // 是否被初始化过
    private boolean initialized = false;
    /**
     * Share content of the last selected item; null means there is nothing to share.
     */
    private SharePopup.ShareContent shareInfo;

    private String tag;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity that does not implement OnDiscoveryListener throws
        // IllegalArgumentException.
        if (activity instanceof OnDiscoveryListener) {
            listener = (OnDiscoveryListener) activity;
        } else {
            throw new IllegalArgumentException("DiscoveryFragment：你的Activity必须实现OnFragmentInteractionListener接口！");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.fragment_discovery, container, false);
        CacheManager.getInstance(context).put("discoveryState_flag",
                "clicked");
        loader = new RequestManager(getActivity(), this);

        computeLeftWidth();
        bindViews(rootView);
        initialized = true;

        // Arguments must be present. A missing tag becomes "", which fetches the _activity list.
        tag = getArguments().getString("tag", "");
        return rootView;
    }

    /**
     * For example, a 1200 px wide screen gives a list width of 450.
     */
    private void computeLeftWidth() {
        AppUtils.initScreen(getActivity());
        // 左侧占领屏幕宽度的3/8
        leftWidth = AppUtils.getScreenWidth() * 3 / 8;
    }

    /**
     * Returns at once when both lists are loaded. Otherwise it posts to the current thread's
     * looper, and if the view is not built yet it re-posts itself until it is.
     */
    public void loadIfReady() {
        if (discoveries == null || headlines == null)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (initialized)
                        fetchDiscoveries();
                    else
                        loadIfReady();
                }
            });
    }

    /**
     * The lists become empty non-null lists before the request goes out, so loadIfReady starts no
     * second fetch while this one is in flight.
     */
    private synchronized void fetchDiscoveries() {
        errorLayout.setVisibility(View.GONE);
        // 重新提交新数据，放空原数据
        headlines = new ArrayList<DiscoveryModel>();
        discoveries = new ArrayList<DiscoveryModel>();

        // For example, tag "公告" gives DISCOVERY_LIST_URL + "/flag/_announcement"; unknown tags
        // fall back to _activity.
        String url = Urls.DISCOVERY_LIST_URL + "/flag/";
        switch (tag) {
            case "活动":
                url += "_activity";
                break;
            case "公告":
                url += "_announcement";
                break;
            case "圈子":
                url += "_entertainment";
                break;
            default:
                url += "_activity";
                break;
        }
        loader.get(url, DiscoveryList.class, new RequestCallback<DiscoveryList>(getSafeContext()) {
            @Override
            public void onSuccess(DiscoveryList result) {
                super.onSuccess(result);

                List<DiscoveryModel> array = result.getDiscoveryArray();
                // Each item goes to headlines or discoveries by isHeadline, keeping server order.
                for (DiscoveryModel discoveryModel : array) {
                    if (discoveryModel.isHeadline())
                        headlines.add(discoveryModel);
                    else
                        discoveries.add(discoveryModel);
                }

                ConfigPrefs.setBooleanFlag(context, "red_point_discovery", false);
                listener.onDataLoaded();
                // The detail fragment is set up before the list, so detailFragment exists by the
                // time a tablet selection uses it.
                showDetailFragment();
                showListFragment();
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                super.onFailure(statusCode, errorMessage);
                // Nulling both lists lets a later loadIfReady retry.
                discoveries = null;
                headlines = null;
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showListFragment() {
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();

        // A new list fragment replaces the old one after each successful fetch.
        listFragment = new DiscoveryFragment2();
        listFragment.setListener(itemClickListener);
        listFragment.setData(discoveries, headlines);

        transaction.replace(R.id.ll_left_fragment, listFragment, TAG_LEFT_FRAGMENT + tag);
        transaction.commitAllowingStateLoss();
    }

    private DiscoveryFragment2.OnDiscoverySelectedListener itemClickListener = new DiscoveryFragment2.OnDiscoverySelectedListener() {
        @Override
        public void onItemSelected(String url, boolean isHeadline, SharePopup.ShareContent shareContent) {
            shareInfo = shareContent;
            if (AppUtils.isTablet(getActivity())) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailContainer.getLayoutParams();
                // Headline items push the detail container right by leftWidth and leave its
                // overlay unshifted; other items do the reverse, with margin 0 and overlay offset
                // leftWidth, so with leftWidth 450 the overlay still starts at 450.
                layoutParams.leftMargin = isHeadline ? leftWidth : 0;
                detailFragment.loadUrlWithOffset(url, isHeadline ? 0 : leftWidth);
                listener.setShareEnabled(shareContent != null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("discovery_key_url", url);
                // On phones, the URL and share content go to DiscoveryDetailActivity as extras.
                bundle.putSerializable("discovery_key_shared_url", shareInfo);

                Intent intent = new Intent(getActivity(), DiscoveryDetailActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        }
    };

    private void showDetailFragment() {

        // Tablet only; the detail fragment already registered under this tab's tag is reused if
        // one exists.
        if (AppUtils.isTablet(getActivity())) {
            detailFragment = (DiscoveryDetailFragment) getChildFragmentManager()
                    .findFragmentByTag(TAG_DETAIL_FRAGMENT + tag);
            if (detailFragment == null)
                detailFragment = new DiscoveryDetailFragment();

            FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.ll_fragment, detailFragment, TAG_DETAIL_FRAGMENT + tag);
            transaction.commitAllowingStateLoss();
        }
    }

    private void bindViews(View rootView) {
        leftContainer = (LinearLayout) rootView.findViewById(R.id.ll_left_fragment);
        detailContainer = (LinearLayout) rootView.findViewById(R.id.ll_fragment);

        // On tablets, the list column width is fixed to leftWidth.
        if (AppUtils.isTablet(getActivity()))
            leftContainer.getLayoutParams().width = leftWidth;

        errorLayout = (RelativeLayout) rootView
                .findViewById(R.id.discoveryErrorRLayout);
        errorLayout.setVisibility(View.GONE);
    }

    public void onShareClicked(View view) {
        // With no selection yet, a toast appears; otherwise the dialog gets the selected item's
        // title, URL, text and image URL.
        if (shareInfo == null)
            UiHelper.showToast(context, R.string.discovery_share_null);
        else {
            DiscoveryShareDialog dialog = DiscoveryShareDialog.createInstance(
                    shareInfo.title, shareInfo.url, shareInfo.text, shareInfo.imageUrl);

            dialog.show(getChildFragmentManager(), "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loader is null only if onCreateView never ran.
        if (loader != null)
            loader.cancelAll();
    }

    @Override
    public String getPageName() {
        return "咨询页";
    }

    /**
     * setShareEnabled is called on tablet selections with whether share content exists, and
     * onDataLoaded after each successful fetch.
     */
    public interface OnDiscoveryListener {
        void setShareEnabled(boolean enable);

        void onDataLoaded();
    }
}
