/*
 * Click handler for the banners of the store's recommend and free pages. For the clicked position
 * it logs an analytics event labelled by page type and banner title. It then opens a screen chosen
 * by the advertisement's type code. Code 2 opens a web view with a title and URL, codes 4 and 5
 * open the recommendation detail with page-specific extras, and code 6 opens a marketing page
 * whose URL gets the current user id appended. Any other code only logs the click.
 */
package com.BriraRio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.BriraRio.activity.MarketingActivity;
import com.BriraRio.activity.RecommendDetailActivity;
import com.BriraRio.activity.WebViewCmmnActivity;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.AdvertisementList;
import com.BriraRio.data.User;
import com.book.utils.AnalyticsUtils;
import com.BriraRio.widget.BannerPagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendListAdapter implements BannerPagerAdapter.OnItemClickListener {
    public static final int TYPE_RECOMMEND = 0;
    public static final int TYPE_FREE = 1;

    /**
     * Marker annotation with no members or retention; it documents that pageType holds
     * TYPE_RECOMMEND or TYPE_FREE but enforces nothing.
     */
    @interface PageType {
    }

    private List<AdvertisementList.Advertisement> advertisements;
    private
    @PageType
    int pageType;

    public RecommendListAdapter(List<AdvertisementList.Advertisement> advertisements, @PageType int pageType) {
        this.advertisements = advertisements;
        this.pageType = pageType;
    }

    @Override
    public void onItemClick(View v, int position) {
        Context context = v.getContext();
        // position must index the same list the banner pager shows; a value out of range throws.
        AdvertisementList.Advertisement item = advertisements.get(position);

        Map<String, String> map = new HashMap<>();
        map.put("banner名", item.getTitle());
        // A pageType other than the two constants logs nothing here and later adds no page extras.
        switch (pageType) {
            case TYPE_RECOMMEND:
                AnalyticsUtils.trackEvent(context, "书城推荐页", "书城banner点击量", map);
                break;
            case TYPE_FREE:
                AnalyticsUtils.trackEvent(context, "书城免费页", "书城banner点击量", map);
                break;
        }

        // Type codes not listed below, such as 1 or 3, only produce the analytics event.
        switch (item.getTypeCode()) {
            case 2:
                Intent intent = new Intent(context, WebViewCmmnActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", item.getDescription());
                bundle.putString("url", item.getExternalUrl());
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case 4:
                //打開推薦頁詳情
                Intent intent2 = new Intent(context, RecommendDetailActivity.class);
                // The target id tells the detail screen which recommendation to show.
                intent2.putExtra("recommend", item.getTargetId());
                intent2.putExtra("recommendName", item.getTitle());
                switch (pageType) {
                    case TYPE_RECOMMEND:
                        intent2.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
                        intent2.putExtra("pre_page", "书城推荐页");
                        break;
                    case TYPE_FREE:
                        intent2.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_FREE", true);
                        intent2.putExtra("pre_page", "书城免费页");
                        break;
                }
                context.startActivity(intent2);
                break;
            case 5:
                //打开推荐页详情，附加参数 t
                Intent intent3 = new Intent(context, RecommendDetailActivity.class);
                intent3.putExtra("recommend", item.getTargetId());
                // Code 5 differs from code 4 by the extra "t" set to the string "true", and by
                // sending from_info instead of pre_page.
                intent3.putExtra("t", "true");
                intent3.putExtra("recommendName", item.getTitle());
                switch (pageType) {
                    case TYPE_RECOMMEND:
                        intent3.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
                        intent3.putExtra("from_info", "推荐页Banner:" + item.getTitle());
                        break;
                    case TYPE_FREE:
                        intent3.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_FREE", true);
                        intent3.putExtra("from_info", "限免页Banner:" + item.getTitle());
                        break;
                }
                context.startActivity(intent3);
                break;
            case 6:
                //// 通过URL打开指定网址 //
                UserDbManager manageUser = new UserDbManager(context);
                User user = manageUser.getCurrentUser();
                // The suffix starts with '&', so it extends an existing query string; for example
                // a URL ending in ?id=3 becomes ?id=3&user=42 for user 42. With no logged-in user
                // nothing is appended.
                String u = (user != null) ? "&user=" + user.getUserId() : "";// 用户信息
                Intent intent4 = new Intent(context, MarketingActivity.class);
                // The share title, intro, active name and share flag are forwarded unchanged for
                // the marketing screen.
                intent4.putExtra("market_title", item.getShareActiveTitle());
                intent4.putExtra("market_intro", item.getShareActiveIntro());
                intent4.putExtra("market_top_title", item.getActiveName());
                intent4.putExtra("market_flag", item.getShareFlag());
                intent4.putExtra("market_url", item.getExternalUrl() + u);
                context.startActivity(intent4);
                break;
        }
    }
}
