/*
 * Builds the bookstore recommendation screen: a list whose optional banner header shows
 * advertisements and whose rows come from the shared items list, which holds an on-air program
 * list at index 0 followed by recommendation groups. showUpdateFailure starts three loads: ads and
 * programs through the request manager, and recommendations on a background thread through
 * BookstoreClient. The pendingRequests counter goes up for each started load and down in each
 * callback, and it decides when the loading dialog is dismissed and whether updateEmptyState shows
 * the loading view. A local sign-in broadcast reloads the user, clears recommends and runs the
 * load again through bindCallbacks. Lifecycle hooks start and stop the banner's auto-scroll.
 */
package com.app.fragment.bookstore;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.R;
import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.PackageDetailActivity;
import com.BriraRio.activity.ProgramsActivity;
import com.BriraRio.activity.RecommendDetailActivity;
import com.BriraRio.activity.SeriesDetailActivity;
import com.BriraRio.adapter.RecommendListAdapter;
import com.book.customerview.BookstoreRecommendAdapter;
import com.book.customerview.MyListView;
import com.BriraRio.data.AdvertisementList;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Goods;
import com.BriraRio.data.Program;
import com.BriraRio.data.ProgramList;
import com.BriraRio.data.Recommend;
import com.BriraRio.downloadmanager.DownloadController;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ListUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.widget.BannerPagerAdapter;
import com.BriraRio.widget.CircleIndicatorView;
import com.BriraRio.widget.LoopViewPager;
import com.daldaro.app.AppSettings;
import com.bookstore.onlineupdate.BookstoreClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookRecommendFragment extends BaseBookStoreFragment {

	private View rootView;
	private MyListView listView;
	private List<AdvertisementList.Advertisement> ads;
	private View bannerView;
	private LoopViewPager bannerPager;
	private CircleIndicatorView bannerIndicator;
	private BannerPagerAdapter bannerAdapter;
	/**
	 * Number of loads still in flight; each load increments it before starting and decrements it
	 * once in success or failure, and whichever callback brings it to zero dismisses the loading
	 * dialog.
	 */
	private int pendingRequests;

	// 注册守望者
	private BroadcastReceiver signInReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.BriraRio.signin.success")) {
					user = loadCurrentUser();
					recommends.clear();
					bindCallbacks();
				}
			}
		}
	};
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the view is returned to the caller instead of being added
		// to container here.
		rootView = inflater.inflate(R.layout.fragment_view_bs_recommend,
                container, false);
		initListView();
        initRecommendList();
		return rootView;
	}

	private void initListView() {
		listView = (MyListView) rootView.findViewById(R.id.new_store_list);
		// The blank layout is appended after the last row; the list has no adapter yet at this
		// point, which is only set later by showRecommendList or the error path.
		View blankView = activity.getLayoutInflater().inflate(R.layout.grid_store_blank, listView, false);
		listView.addFooterView(blankView);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch asks the adapter to recycle its cover view; returning false leaves
				// scrolling and item clicks to the list itself.
				if (recommendAdapter != null)
					recommendAdapter.recycleCoverView();
				return false;
			}
		});
	}

    private void initRecommendList() {
        // headerState 0 means the recommendation list is the one shown; loadRecommendItems and
        // onBookPurchased only touch the list in that state.
        headerState = 0;
        recommendAdapter = new BookstoreRecommendAdapter(context, items);
        onPopupClosed();
        recommendAdapter.setOnGoodsClickListener(new BookstoreRecommendAdapter.OnGoodsClickListener() {
            @Override
            public void onGoodsClick(Goods goods) {
                // Debounce: the first click sets isLoading and a runnable clears it 1000 later, so
                // taps at 0 ms and 400 ms open only one screen.
                if (!isLoading) {
                    isLoading = true;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                        }
                    }, 1000);
                    // A "bundle" opens the package detail with the id as both bundle_id and
                    // goods_id, a "series" opens the series detail with its metadata, and a null
                    // type or "goods" opens the book detail; any other type opens nothing but
                    // still starts the debounce.
                    String type = goods.getType();
                    if (type != null && !type.equals("goods")) {
                        if (type.equals("bundle")) {
                            Intent intent = new Intent(context,
                                    PackageDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("bundle_id", goods.getId());
                            bundle.putInt("goods_id", goods.getId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (type.equals("series")) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("seriesid", goods.getId());
                            bundle.putString("series_logo_url",
                                    goods.getImage_url());
                            bundle.putInt("bundle_id", goods.getBundle_id());
                            bundle.putString("seriesname", goods.getName());
                            bundle.putString("content", goods.getDescription());
                            bundle.putString("publisher_name",
                                    goods.getPublisherName());
                            bundle.putString("ages_text", goods.getAge_text());
                            bundle.putInt("is_vip_goods",
                                    goods.getBookVipState());
                            intent.putExtras(bundle);
                            intent.setClass(context,
                                    SeriesDetailActivity.class);
                            intent.putExtra("SERIES_DETAIL_FROM", getPageName());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        Bundle parameters = new Bundle();
                        parameters.putInt("book_id", goods.getId());
                        parameters.putInt("is_vip_goods",
                                goods.getBookVipState());
                        intent.putExtras(parameters);
                        intent.setClass(context, BookDetailActivity.class);
                        intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                        startActivity(intent);
                    }
                }
            }
        });
        recommendAdapter
                .setOnItemClickListener(new BookstoreRecommendAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Intent intent) {

                        // Rows whose view type is 2 open ProgramsActivity and ignore the supplied
                        // intent; other rows reuse the adapter's intent, which carries the
                        // recommend id and name.
                        if (recommendAdapter.getItemViewType(position) == 2) {
                            startActivity(new Intent(getActivity(),
                                    ProgramsActivity.class));
                        } else {
                            intent.setClass(context,
                                    RecommendDetailActivity.class);
                            int recommendId = intent.getIntExtra("recommend",
                                    -1);
                            String recommendName = intent
                                    .getStringExtra("recommendName");
                            // The id defaults to -1 when the extra is missing, so the "store_more"
                            // event is sent only for a real positive id.
                            if (recommendId > 0) {
                                MobclickAgent.onEvent(context, "store_more",
                                        recommendId + "");
                            }
                            intent.putExtra("from_info",
                                    "推荐页更多点击,推荐名：" + recommendName);
                            intent.putExtra("pre_page", getPageName());
                            startActivity(intent);
                            Map<String, String> prop = new HashMap<String, String>();
                            prop.put("组合名称", recommendName);
                            AnalyticsUtils.trackEvent(context, "书城推荐页",
                                    "书城组合内更多按钮点击量", prop);
                        }
                    }
                });
    }

    private void loadAds() {
        // 尝试获滚动广告
        if (ads != null && ads.size() > 0) {
            return;
        }
        pendingRequests++;
        getRequestManager().get(
                RequestParams.buildDivisionUrl("1"),
                AdvertisementList.class,
                new RequestCallback<AdvertisementList>(getSafeContext()) {

                    @Override
                    public void onSuccess(AdvertisementList object) {
                        super.onSuccess(object);
                        if (--pendingRequests == 0) {
                            UiHelper.dismissLoading();
                        }
                        // An empty or missing ad list leaves ads and the header as they were.
                        if (object.getAds() == null || object.getAds().isEmpty()) {
                            return;
                        }
                        ads = object.getAds();

                        // The old banner is removed before being added again, so the header
                        // appears only once.
                        if (listView.getHeaderViewsCount() > 0) {
                            listView.removeHeaderView(bannerView);
                        }

                        // Page width is 70% of the screen on phones; on tablets it is ad_height
                        // scaled by 752/423, so an ad_height of 423 px gives 752.
                        int bannerWidth = (int) (AppSettings.getInstance()
                                .getScreenWidth() * 0.7f);
                        if (AppSettings.getInstance().isTablet()) {
                            bannerWidth = (int) (getSafeContext().getResources()
                                    .getDimensionPixelOffset(R.dimen.ad_height) / 423.0f * 752);
                        }
                        // The banner views are inflated and sized only on the first successful
                        // load; later loads reuse them with a new adapter.
                        if (bannerPager != null) {
                            listView.removeHeaderView(bannerView);
                        } else {
                            bannerView = View.inflate(context,
                                    R.layout.layout_banner, null);
                            bannerPager = (LoopViewPager) bannerView
                                    .findViewById(R.id.cover_flow);
                            bannerIndicator = (CircleIndicatorView) bannerView
                                    .findViewById(R.id.bannerIndicatorView);
                            // 适配不同分辨率的手机
                            RelativeLayout.LayoutParams coverFlowParams = (RelativeLayout.LayoutParams) bannerPager
                                    .getLayoutParams();
                            coverFlowParams.width = AppSettings.getInstance()
                                    .getScreenWidth();
                            // Height keeps the 752:423 ratio of the page width, e.g. a 1080 px
                            // screen gives a width of 756 and a height of 756 * 423 / 752 = 425.
                            coverFlowParams.height = bannerWidth * 423 / 752;
                        }

                        List<String> imageUrls = new ArrayList<String>();
                        for (AdvertisementList.Advertisement ad : ads) {
                            imageUrls.add(ad.getImageUrl());
                        }

                        // A new page adapter is built from the image URLs, and a
                        // RecommendListAdapter over the same ads handles clicks on the pages.
                        bannerAdapter = new BannerPagerAdapter(imageUrls);
                        RecommendListAdapter advertisementAdapter = new RecommendListAdapter(
                                ads, 0);
                        bannerAdapter.setClickHandler(advertisementAdapter);
                        bannerPager.setAdapterWithItemWidth(bannerAdapter,
                                bannerWidth);
                        bannerPager.setAutoScrollDuration(5000);
                        bannerIndicator.setIndicatorDrawables(
                                R.drawable.circle_select,
                                R.drawable.circle_no_select);
                        bannerIndicator.setViewPager(bannerPager);
                        listView.addHeaderView(bannerView);

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        super.onFailure(statusCode, error_msg);
                        if (--pendingRequests == 0) {
                            UiHelper.dismissLoading();
                        }
                        // On failure the empty state is re-evaluated so a screen with nothing
                        // loaded can show the loading view.
                        updateEmptyState();
                    }

                }.setShowLoading(false));
    }

    /**
     * Reposts itself every 200 until the fragment is added, since showUpdateFailure needs a
     * context and resources, then starts the load.
     */
    public void bindCallbacks() {
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!BookRecommendFragment.this.isAdded()) {
                    postHandler.postDelayed(this, 200);
                    return;
                }
                showUpdateFailure();
            }
        });
    }

    /**
     * Synchronized, and it returns early once recommendations exist, so repeated calls do not
     * refetch; unregistering before registering keeps the receiver registered only once.
     */
    public synchronized void showUpdateFailure() {
        if (recommends.size() > 0) {
            return;
        }
        // 注册
        IntentFilter intentFilter = new IntentFilter(
                "com.BriraRio.signin.success");
        LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(
                signInReceiver);
        LocalBroadcastManager.getInstance(getSafeContext()).registerReceiver(
                signInReceiver, intentFilter);
        UiHelper.showDefaultLoading(getSafeContext());
        loadAds();
        loadPrograms();
        // Counts the background recommendation load; its matching decrement runs on the main
        // thread at the end of loadRecommendItems.
        pendingRequests++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Message 13 makes uiHandler show the loading dialog from the handler's thread
                // rather than from this worker thread.
                uiHandler.sendEmptyMessage(13);
                if (onlineUpdater == null)
                    onlineUpdater = new BookstoreClient(context);
                loadRecommendItems();
            }
        }).start();
    }

    private synchronized void loadPrograms() {
        // The "NeuCar" channel skips program loading entirely, before pendingRequests is
        // incremented.
        if (AppSettings.getInstance().getChannel().equals("NeuCar")) {
            return;
		}
		pendingRequests++;
		getRequestManager().request(
				1,
				Urls.PROGRAM_LIST_URL,
				RequestParams.buildUserParams(user
						.getUserId()), ProgramList.class,
				new RequestCallback<ProgramList>(getSafeContext()) {
					@Override
					public void onSuccess(ProgramList object) {
						super.onSuccess(object);
						if (--pendingRequests == 0) {
							UiHelper.dismissLoading();
						}
						if (object == null
								|| ListUtils.isEmpty(object.getPrograms()))
							return;

						// Only programs whose isPrevious is false are kept.
						List<Program> onAirPrograms = new ArrayList<Program>();

						for (Program program : object.getPrograms()) {
							if (!program.isPrevious()) {
								onAirPrograms.add(program);
							}
						}

						// The program section always sits at index 0: an existing one is replaced,
						// so [programs, recA, recB] becomes [newPrograms, recA, recB].
						if (hasProgramSection())
							items.remove(0);
						items.add(0, onAirPrograms);
						// Notifying is needed only once the adapter is attached to the list.
						if(listView.getAdapter()!=null)
							recommendAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int status, String message) {
						super.onFailure(status, message);
						if (--pendingRequests == 0) {
							UiHelper.dismissLoading();
						}
						updateEmptyState();
						// Without an activity no toast is shown; status -999 shows the network
						// error message.
						if (getActivity() == null) {
							return;
						}
						switch (status) {
						case -999:
							ToastUtils.showToast(context,
									R.string.network_error);
							break;
						default:
							if (!TextUtils.isEmpty(message)) {
							}
							break;
						}
					}
				}.setShowErrorToast(false).setShowLoading(false));
	}

	/**
	 * True only when items[0] is a non-empty List whose first element is a Program; callers use
	 * this to keep index 0 when replacing recommendations.
	 */
	private boolean hasProgramSection() {
		return (items.size() > 0 && items.get(0) instanceof List)
				&& (items.get(0) != null && !((List<?>) items.get(0)).isEmpty()
						&& ((List<?>) items.get(0)).get(0) instanceof Program);
	}

	private synchronized void loadRecommendItems() {
		// Requests 11 recommendation groups on tablets and 7 on phones.
		int recommendCount = AppUtils.isTablet(context.getApplicationContext()) ? 11
				: 7;
		final List<Recommend> loaded = new ArrayList<Recommend>();
		final BaseModel baseModel;
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("key_param_limit", recommendCount + "");
		parameters.put("key_param_time_zone", AppUtils.getTimeZone());
		parameters.put("key_param_osl", AppUtils.getOsLanguage(context));// 设备语言
		// 添加用户年龄属性
		int userAge = AppUtils.parseAge(user.getUser_ages());
		// Ages outside 3 to 18 are sent as 99, so parseAge returning 2 sends 99 while 10 sends 10.
		if (userAge < 3 || userAge > 18) {
			userAge = 99;
		}
		parameters.put("age", userAge + "");
		// 添加用户id属性
		parameters.put("user", user.getUserId() + "");
		// Blocking call on the worker thread that fills loaded; any status code other than "0"
		// shows the error on the main thread and attaches the adapter so the list is still shown.
		baseModel = onlineUpdater.loadRecommendations(loaded, parameters);
		if (!baseModel.getStatuscode().equals("0")) {
			UiHelper.mainHandler.post(new Runnable() {
				@Override
				public void run() {
                    ToastUtils.showToast(context,
                            baseModel.getError(),
                            1000);
                    listView.setAdapter(recommendAdapter);
                }
			});
		}

		// The list changes run on uiHandler because items is shared with the adapter and must
		// change on the handler's thread.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				recommends.clear();
				recommends.addAll(loaded);
				if (hasProgramSection()) {
					// Removes from the end down to index 1 so the program section at index 0
					// stays: with four entries, indices 3, 2 and 1 are removed before the fresh
					// recommendations are appended.
					for (int i = items.size() - 1; i > 0; i--) {
						items.remove(i);
					}
				} else {
					items.clear();
				}
				items.addAll(recommends);
				if (--pendingRequests == 0) {
					UiHelper.dismissLoading();
				}
				updateEmptyState();
				// The adapter is attached and scrolled to the top only while the recommendation
				// list is the active view.
				if (headerState == 0)
					showRecommendList();
			}
		});
	}

    /**
     * Message codes: 13 shows the loading dialog, 14 dismisses it, 15 reloads, and 22 refreshes
     * the adapter unless dataLocked, in which case it returns without calling super.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    UiHelper.showDefaultLoading(context);
                    break;
                case 14:
                    UiHelper.dismissLoading();
                    break;
                case 15:
                    showUpdateFailure();
                    break;
                case 22:
                    if (!dataLocked) {
                        recommendAdapter.notifyDataSetChanged();
                        break;
                    }
                    return;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
	};

	private void showRecommendList() {
		listView.setAdapter(recommendAdapter);
		// Resets headerState so later loads and purchases keep refreshing this list.
		listView.scrollTo(0, 0);
		headerState = 0;
	};

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(
				signInReceiver);
		super.onDestroy();
	}

    @Override
    public void onResume() {
        super.onResume();
        downloadManager.setCallback(downloadListener);
        // Auto-scroll resumes with the fragment and is stopped in onPause; before the first ads
        // arrive there is no pager to control.
        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In a pager of fragments this keeps only the visible page's banner scrolling.
        if (bannerPager != null) {
            if (isVisibleToUser) {
                bannerPager.startAutoScroll();
            } else {
                bannerPager.stopAutoScroll();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    @Override
    public void onBookPurchased() {
        // Skipped before the view exists or when another view replaces the recommendation list.
        if (listView != null && headerState == 0) {
            recommendAdapter.notifyDataSetChanged();
            recommendAdapter.clearPendingBook();
        }
    }
    public void updateEmptyState() {
        // The view controlled by setLoadingVisibility is visible only when no request is pending
        // and neither ads nor items were loaded; any data hides it.
        if (pendingRequests == 0 && ads == null && items.size() == 0) {
            setLoadingVisibility(View.VISIBLE);
        } else {
            setLoadingVisibility(View.GONE);
        }
	}
	
	private final DownloadController.DownloadCallback downloadListener = new DownloadController.DownloadCallback() {
		@Override
		public void onProgress(int id, int progress) {
		}

		@Override
		public void onComplete(int id) {
		}

		@Override
        public void onFailure(int id, int state) {
		}
	};

	@Override
	public void onFilterChanged() {
		// Redraws the rows from the current items after the filter changes.
		recommendAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDataReset() {
		AppUtils.scrollToTop(listView, 300);
	}
	
	/**
	 * Used as the analytics page name and as the origin extra passed to the detail screens.
	 */
	@Override
    public String getPageName() {
        return "书城推荐页";
    }
    
    /**
     * Shared with recommendAdapter, which receives it in its constructor, so changes here must be
     * followed by notifyDataSetChanged or a setAdapter call.
     */
    private final List<Object> items = new ArrayList<Object>();
    /**
     * Last loaded recommendations; while it is non-empty, showUpdateFailure does not reload.
     */
    private final List<Recommend> recommends = new ArrayList<Recommend>();
    private BookstoreRecommendAdapter recommendAdapter = null;
    /**
     * Runs bindCallbacks' retries on the thread that created the fragment.
     */
    private Handler postHandler = new Handler();
    /**
     * While true, message 22 does not refresh the adapter.
     */
    private boolean dataLocked = false;
    private int headerState = 0;

}
