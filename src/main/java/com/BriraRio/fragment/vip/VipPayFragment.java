/*
 * Builds the VIP purchase screen as one mixed list, items, which VipPayAdapter renders. The list
 * can hold ads, header strings, categories, payment rows, an address row and a hint. Loading is
 * chained from ads to categories to payment methods, and each step starts the next one on both
 * success and failure. Row callbacks update selectedCategory, payType, agreed and addressReady,
 * patch items and notify the adapter. updateActivateButton enables purchasing only when all three
 * gates hold. A purchase checks the network, sign-in and phone binding, then calls
 * PurchaseManager; on success it reloads the VIP status and closes the activity.
 */
package com.BriraRio.fragment.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.SignInActivity;
import com.BriraRio.activity.UserBindingPhoneActivity;
import com.BriraRio.activity.VipPurchaseHistoryActivity;
import com.BriraRio.activity.VipReadActivity;
import com.BriraRio.activity.WebViewCmmnPopupActivity;
import com.BriraRio.adapter.vip.VipPayAdapter;
import com.BriraRio.adapter.vip.holder.AddressCallbacks;
import com.BriraRio.adapter.vip.holder.CategoryCallbacks;
import com.BriraRio.adapter.vip.holder.PaymentCallbacks;
import com.daldaro.app.AppSettings;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Address;
import com.BriraRio.data.AdvertisementList;
import com.BriraRio.data.Model;
import com.BriraRio.data.Payment;
import com.BriraRio.data.User;
import com.BriraRio.data.VipCategoryList;
import com.BriraRio.data.VipHint;
import com.BriraRio.data.VipRecharge;
import com.BriraRio.data.VipStatus;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.bookstore.onlineupdate.BookstoreClient;
import com.BriraRio.purchase.PurchaseCallback2;
import com.BriraRio.purchase.PurchaseManager;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.KeyboardWatcher;
import com.book.utils.PayChannel;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so one handler serves the header buttons and both popup-menu entries.
 */
public class VipPayFragment extends VipBaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private VipPayAdapter orderAdapter;
    private ImageButton backButton;
    private ImageButton menuButton;
    private VipPayMenu popupMenu;
    private Button activateButton;

    /**
     * Backing list shared by reference with the adapter. The order is the ad list, the category
     * header and categories, the payment header and payments, then the hint. An address header and
     * address row may be inserted after the last payment. The index arithmetic in the listeners
     * depends on this order.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Stays null until a category flagged default arrives or the user picks one. While it is null,
     * startPurchase returns early and the button stays disabled.
     */
    private VipCategoryList.VipCategory selectedCategory;

    /**
     * Set to WeChat by loadPaymentMethods and replaced on each payment pick. It is passed
     * unchanged to purchase.
     */
    private PayChannel payType;

    /**
     * Together with selectedCategory, agreed and addressReady decide whether the activate button
     * is enabled.
     */
    private boolean agreed;
    private boolean addressReady;

    private PurchaseManager purchaseManager;

    private RequestManager request;

    private CategoryCallbacks.OnCategorySelected categoryListener = new CategoryCallbacks.OnCategorySelected() {
        @Override
        public void onCategorySelected(VipCategoryList.VipCategory category, boolean refreshUI) {
            // Posting to a new Handler runs the list changes after the current callback returns,
            // on the calling thread's looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Index 1 is the first category position and index 2 counts categories, which
                    // is why it starts at 0. Index 3 is the address row and index 4 the last
                    // payment row. A value of -1 means not found.
                    int categoryIndex1 = -1;
                    int categoryIndex2 = 0;
                    int categoryIndex3 = -1;
                    int categoryIndex4 = -1;

                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof VipCategoryList.VipCategory) {
                            if (categoryIndex1 == -1) {
                                categoryIndex1 = i;
                            }
                            categoryIndex2++;

                            VipCategoryList.VipCategory category2 = (VipCategoryList.VipCategory) items.get(i);

                            // Matching by id flags exactly one row as default. selectedCategory
                            // then points at the list's own object.
                            if (category2.getCategoryId() == category.getCategoryId()) {
                                // 当前所选套餐修改状态
                                category2.setDefault(true);
                                selectedCategory = category2;
                            } else {
                                category2.setDefault(false);
                            }
                        } else if (items.get(i) instanceof Payment) {
                            categoryIndex4 = i;
                        } else if (items.get(i) instanceof Address) {
                            ((Address) items.get(i)).setSaved(false);
                            // Any category change marks the address unsaved, even when the row is
                            // kept.
                            categoryIndex3 = i;
                        }
                    }

                    if (categoryIndex1 != -1 && refreshUI) {
                        // The range is first position plus count: three categories at positions 2
                        // to 4 give notifyRangeChanged(2, 3).
                        orderAdapter.notifyRangeChanged(categoryIndex1, categoryIndex2);
                    }

                    // The new category needs no address but a row exists. The address row and the
                    // header one position above it are removed: an address at 9 removes 9, then 8.
                    // No entry is required, so addressReady becomes true.
                    if (categoryIndex3 != -1 && !category.isAddressShown()) {
                        orderAdapter.notifyItemRemoved(categoryIndex3);
                        items.remove(categoryIndex3);
                        orderAdapter.notifyItemRemoved(categoryIndex3 - 1);
                        items.remove(categoryIndex3 - 1);
                        // 不用显示地址栏，直接修改地址为已录入
                        addressReady = true;
                    } else if (categoryIndex3 == -1 && category.isAddressShown()) {
                        items.add(categoryIndex4 + 1, "收货地址（在我的页面客服功能中查询物流）");
                        Address address = new Address();
                        address.setSaved(false);
                        items.add(categoryIndex4 + 2, address);
                        orderAdapter.notifyItemInserted(categoryIndex4 + 2);
                        // 需要显示地址栏，直接修改地址为未录入
                        addressReady = false;
                    }
                    orderAdapter.notifyAllChanged();

                    // Recomputed because selectedCategory and addressReady may both have changed
                    // above.
                    updateActivateButton();
                }
            });
        }
    };

    /**
     * Sends the confirmed address to the server as free text through the proposal endpoint. The
     * address counts as saved only after the server reports success.
     */
    private AddressCallbacks.OnAddressConfirmed addressListener = new AddressCallbacks.OnAddressConfirmed() {
        @Override
        public void onAddressConfirmed(final Address info) {
            StringBuilder conetnt = new StringBuilder();
            // 购买内容
            conetnt.append("购买VIP" + selectedCategory.getDays() + "天 ");
            // 地址栏信息
            conetnt.append("[我的VIP支付收货地址] ");
            // 收货人、电话、地址
            conetnt.append(getString(R.string.vip_pay_name)).append(info.getName());
            conetnt.append(getString(R.string.vip_pay_phone)).append(info.getTel());
            conetnt.append(getString(R.string.vip_pay_address)).append(info.getAddress());

            Map<String, String> params = RequestParams.buildContentParams(conetnt.toString(), currentUser.getUserId());
            request.request(1, Urls.ADD_PROPOSAL_URL, params, Model.class,
                    new RequestCallback<Model>(getSafeContext()) {
                        @Override
                        public void onSuccess(Model model) {
                            super.onSuccess(model);
                            addressReady = true;

                            // Every Address row is flagged saved, but only the last one found is
                            // redrawn.
                            int addressIndex = -1;
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i) instanceof Address) {
                                    ((Address) items.get(i)).setSaved(addressReady);
                                    addressIndex = i;
                                }
                            }
                            if (addressIndex != -1) {
                                orderAdapter.notifyItemChanged(addressIndex);
                            }

                            // addressReady is now true, so the button may become enabled.
                            updateActivateButton();
                        }
                    });
        }
    };

    private CompoundButton.OnCheckedChangeListener agreeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            agreed = isChecked;
            updateActivateButton();
        }
    };

    /**
     * Clears the default flag on every Payment row, then sets it on the picked object. For the
     * range refresh to redraw it, that object must be one of those rows.
     */
    private PaymentCallbacks.OnPaymentSelected paymentListener = new PaymentCallbacks.OnPaymentSelected() {
        @Override
        public void onPaymentSelected(final Payment info) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    int index = -1;
                    int removeCount = 0;

                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof Payment) {
                            if (index == -1) {
                                index = i;
                            }
                            removeCount++;
                            ((Payment) items.get(i)).setDefault(false);
                        }
                    }
                    // 设置所选的支付方式
                    info.setDefault(true);

                    payType = info.getPayType();

                    if (index != -1) {
                        // Three payments at positions 6, 7 and 8 give notifyRangeChanged(6, 3).
                        orderAdapter.notifyRangeChanged(index, removeCount);
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vip_read, container, false);
        // The adapter must exist before initData, because the loading chain notifies orderAdapter
        // as responses arrive.
        setupViews(v);
        initData();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancels outstanding requests tied to this fragment before its views are destroyed.
        if (request != null) {
            request.cancelAll();
        }
        super.onDestroyView();
    }

    @Override
    public String getPageName() {
        return "VIP支付";
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.vippayRecyclerView);
        backButton = v.findViewById(R.id.vipreadBackBtn);
        menuButton = v.findViewById(R.id.vippayHamburgImgBtn);
        activateButton = v.findViewById(R.id.vippayActivateBtn);
    }

    @Override
    public void onClick(View v) {
        AppUtils.trackClick(v.getContext());
        // Reloads the user on each click. The map records whether VIP state equals 1 and feeds the
        // menu analytics events.
        currentUser = userStore.getCurrentUser();
        final HashMap<String, String> map = new HashMap<>();
        map.put("是否已是VIP", currentUser.getVipState() == 1 ? "是" : "否");
        switch (v.getId()) {
            case R.id.vipreadBackBtn:
                getActivity().finish();
                break;
            case R.id.vippayHamburgImgBtn:
                popupMenu.showAt(v);
                break;
            case R.id.vippayActivateBtn:
                // 立即开通
                startPurchase();
                break;


            // Menu entries arrive here because VipPayMenu is built with this fragment as both
            // listeners. Each entry launches its screen and then dismisses the popup.
            case R.id.menuvippayHistoryTxtView: {
                AnalyticsUtils.trackEvent(getActivity(),"VIP购买界面","【消费记录】按钮点击",map);
                Intent intent = new Intent(getActivity(), VipPurchaseHistoryActivity.class);
                startActivity(intent);

                popupMenu.hide();
            }
            break;

            case R.id.menuvippayRegulationTxtView: {
                //【使用规则】
                AnalyticsUtils.trackEvent(getActivity(),"VIP购买界面","【使用规则】点击",map);
                // The title, page address and margin flag travel as extras.
                Intent intent = new Intent(v.getContext(),WebViewCmmnPopupActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", v.getContext().getString(R.string.vip_read_regulation));
                bundle.putString("url", "http://downloads.example/downloads/vip_use_rule.html");
                bundle.putBoolean("with_margin", true);
                intent.putExtras(bundle);
                startActivity(intent);

                popupMenu.hide();
            }
            break;
        }
    }


    private void setupViews(View v) {
        bindViews(v);

        popupMenu = new VipPayMenu(getActivity(), this, this);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // On large screens the width comes from the window_width argument, which must then be
        // present. Otherwise the app-wide screen width is used.
        int width;
        if (AppUtils.isLargeScreen()) {
            width = getArguments().getInt("window_width");
        } else {
            width = AppSettings.getInstance().getScreenWidth();
        }
        // The third argument scales the width by 130/375: a width of 750 gives 260, and 1080 gives
        // 374.
        orderAdapter = new VipPayAdapter(items, width, (int) (width / 375f * 130),
                categoryListener, addressListener, agreeListener, paymentListener);
        recyclerView.setAdapter(orderAdapter);

        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputing here re-enables the button after startPurchase disabled it and a sign-in or
        // phone-binding screen returned.
        updateActivateButton();

        // 键盘状态监听
        getActivityHelper().setListener(new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible) {
                if (!visible) {
                    if (orderAdapter != null) {
                        orderAdapter.restoreScroll();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivityHelper().stopListening();
    }

    private void initData() {
        // Reset so that a fresh view never keeps a category from an earlier load.
        selectedCategory = null;

        onlineApi = new BookstoreClient(getActivity());

        request = new RequestManager(getActivity(), this);

        // Uses context from the base class, which must be available by this point.
        purchaseManager = new PurchaseManager(context);

        currentUser = userStore.getCurrentUser();
        final HashMap<String, String> map = new HashMap<>();
        map.put("是否已是VIP", currentUser.getVipState() == 1 ? "是" : "否");
        //购买界面展现次数
        AnalyticsUtils.trackEvent(getActivity(),"VIP购买界面","页面展现次数",map);
        // Starts the chain that fills items.
        loadAds();
    }

    private void loadAds() {
        String url=RequestParams.buildDivisionUrl("3");

        request.get(url, AdvertisementList.class, new RequestCallback<AdvertisementList>(getSafeContext()) {
            @Override
            public void onSuccess(AdvertisementList adList) {
                super.onSuccess(adList);
                // When the ad request succeeds, the ad list becomes the first item. On failure, no
                // ad row is added.
                items.add(adList);
                orderAdapter.notifyDataSetChanged();

                // Continues to categories after both success and failure, so one failed request
                // does not stop later sections.
                loadCategories();
            }

            @Override
            public void onFailure(int failedCode, String failedMsg) {
                super.onFailure(failedCode, failedMsg);

                loadCategories();
            }
        });
    }

    private void loadCategories() {
        request.get(RequestParams.getBaseUrl(), VipCategoryList.class, new RequestCallback<VipCategoryList>(getSafeContext()) {
            @Override
            public void onSuccess(VipCategoryList result) {
                super.onSuccess(result);
                if (result != null && result.getVipTypeList() != null) {
                    // If several categories are flagged default, the last one wins. If none is
                    // flagged, selectedCategory stays null.
                    for (VipCategoryList.VipCategory item : result.getVipTypeList()) {
                        if (item.isDefault()) {
                            selectedCategory = item;
                        }
                    }
                    // The header string goes in just before the categories. Both are skipped when
                    // the response or its list is null.
                    items.add("选择VIP套餐");
                    items.addAll(result.getVipTypeList());
                    orderAdapter.notifyDataSetChanged();
                }
                loadPaymentMethods();
            }

            @Override
            public void onFailure(int failedCode, String failedMsg) {
                super.onFailure(failedCode, failedMsg);

                loadPaymentMethods();
            }
        });
    }

    /**
     * Adds the payment rows locally without a request. WeChat is preselected, both in its row flag
     * and in payType.
     */
    private void loadPaymentMethods() {
        // 添加支付方式：微信支付/支付宝支付/微信扫码支付，默认为微信支付
        items.add("选择支付方式");
        Payment payWECHAT = new Payment();
        payWECHAT.setIconRes(R.drawable.img_buy_weixin);
        payWECHAT.setName("微信支付");
        payWECHAT.setDefault(true);
        payWECHAT.setPayType(PayChannel.WECHAT);
        payType = PayChannel.WECHAT;
        items.add(payWECHAT);

        Payment payALI = new Payment();
        payALI.setIconRes(R.drawable.img_buy_ali);
        payALI.setName("支付宝支付");
        payALI.setPayType(PayChannel.ALI);
        items.add(payALI);

        Payment payWECHATSCAN = new Payment();
        payWECHATSCAN.setIconRes(R.drawable.img_buy_weixin_scan);
        payWECHATSCAN.setName("微信扫码支付");
        payWECHATSCAN.setPayType(PayChannel.WECHAT_SCAN);
        items.add(payWECHATSCAN);

        // 默认已输入地址
        addressReady = true;

        // 默认已勾选同意
        VipHint vipHint = new VipHint();
        // The agreement box starts checked, and agreed is kept in step with the hint row.
        agreed = true;
        vipHint.setAgree(true);
        items.add(vipHint);

        orderAdapter.notifyDataSetChanged();
    }

    private void startPurchase() {
        if (!AppUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "请先检查您的网络环境，再继续购买");
            return;
        }

        // With no category, the method returns silently and the button keeps its state.
        if (selectedCategory == null) {
            // 未选择套餐
            return;
        }

        // Requires VipReadActivity as the host. Its callback re-runs the whole check sequence
        // whenever that activity invokes it.
        final VipReadActivity callbacks = (VipReadActivity) getActivity();
        callbacks.setResultCallback(new VipReadActivity.ResultCallback() {
            @Override
            public void onResult() {
                // 回调后重新发起购买
                startPurchase();
            }
        });

        // Reads the user from the local database, separately from currentUser.
        UserDbManager userDb = new UserDbManager(context);
        User user = userDb.getCurrentUser();

        // 点击量
        StringBuilder clickEventVale=new StringBuilder();
        // The click label holds the days and the bonus days when delay is positive, then the
        // price. When there is a discount, it adds the discount price and the ratio of discount to
        // price, scaled by ten.
        clickEventVale.append(String.format("VIP %s天",selectedCategory.getDays()));
        if (selectedCategory.getDelay() > 0) {
            clickEventVale.append(String.format(" (送%s天)", selectedCategory.getDelay()));
        }
        clickEventVale.append(" "+AppUtils.formatAmount(selectedCategory.getPrice())+"元");

        if (selectedCategory.getDiscountPrice() > 0) {
            clickEventVale.append(" "+AppUtils.formatAmount(selectedCategory.getDiscountPrice())+"元");
            clickEventVale.append(String.format(" (%s折)", AppUtils.formatAmount(selectedCategory.getDiscountPrice() / selectedCategory.getPrice() * 10)));
        }

        AnalyticsUtils.trackEvent(context,"【立即开通】点击量", clickEventVale.toString());

        // Stays disabled until a purchase result, a null error, or onResume recomputes the state.
        activateButton.setEnabled(false);

        if (AppUtils.needsSignIn(getActivity(), user)) {
            // 当前为游客用户，跳转到登录页面
            Intent intent = new Intent(getActivity(), SignInActivity.class);
            // The same request code goes both in the extra and to startActivityForResult on the
            // activity.
            intent.putExtra("flag_buy_vip", 4105);
            getActivity().startActivityForResult(intent, 4105);
        } else if (user.getBindPhoneState() == 0) {
            // 需要绑定手机
            Intent intent = new Intent(getActivity(), UserBindingPhoneActivity.class);
            intent.putExtra("flag_buy_vip", 4105);
            intent.putExtra("bindGetGiftFlag", false);
            getActivity().startActivityForResult(intent, 4105);
        } else {
            purchaseManager.purchase(payType, user.getUserId(), selectedCategory.getCategoryId(), new PurchaseCallback2() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(int result, VipRecharge vipRecharge3) {
                    updateActivateButton();

                    // Only result 0 triggers a status refresh. Any other result just recomputes
                    // the button.
                    if (result == 0) {
                        refreshVipStatus(vipRecharge3);
                    }
                }

                @Override
                public void onError(String error) {
                    // Only a null error re-enables the button here. A non-null error leaves it
                    // disabled until onResume.
                    if (error == null) {

                        updateActivateButton();
                    }
                }
            });
        }
    }

    /**
     * Fetches the user's VIP status, stores it locally, and broadcasts the RefreshHeadImg action.
     * The activity is then closed, directly or after a dialog.
     */
    private void refreshVipStatus(final VipRecharge vipRecharge3) {
        currentUser = userStore.getCurrentUser();
        String url=RequestParams.buildUserUrlAlt(currentUser.getUserId());

        request.get(url, VipStatus.class, new RequestCallback<VipStatus>(getSafeContext()) {
            @Override
            public void onSuccess(VipStatus status) {
                super.onSuccess(status);
                UserDbManager userDb = new UserDbManager(context);
                userDb.updateVipStatus(status);
                updateActivateButton();
                context.sendBroadcast(new Intent("RefreshHeadImg"));
                // Without recharge data the activity finishes at once. Otherwise a dialog is
                // shown, and tapping its button finishes the activity.
                if(vipRecharge3==null){
                    getActivity().finish();
                }else {
                    String credits2 = vipRecharge3.getCredits();
                    String text="";
                    // Empty or null credits show only the card line; otherwise the credit amount
                    // is added on a second line.
                    if(TextUtils.isEmpty(credits2)||credits2.length()<=0){
                        text="获得补签卡1张";
                    }else {
                        text="获得补签卡1张"+"\n"+"购买成功+"+credits2+"积分";
                    }
                    UiHelper.showReloadDialogOnUi((Context) context, text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int failedCode, String failedMsg) {
                super.onFailure(failedCode, failedMsg);
                // A failed status request still closes the activity.
                getActivity().finish();
            }
        });
    }

    private void updateActivateButton() {
        // All three gates must hold: a category is selected, the agreement is checked, and the
        // address is ready or not needed.
        activateButton.setEnabled(selectedCategory != null && agreed && addressReady);
    }

    /**
     * Dropdown popup with two entries, history and rules, whose clicks go to the listeners passed
     * in.
     */
    private class VipPayMenu {
        private DisplayMetrics mDisplayMetrics;
        private PopupWindow window;

        private TextView historyItem;
        private TextView regulationItem;

        public VipPayMenu(Context context, View.OnClickListener historyListener, View.OnClickListener regulationListener) {
            mDisplayMetrics = context.getResources().getDisplayMetrics();

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.menu_vippay, new RelativeLayout(context), false);

            int width = (int) getResources().getDimension(R.dimen.vippay_menu_item_w);
            // The last argument makes the window focusable, and the width comes from a dimension
            // resource.
            window = new PopupWindow(layout, width,ViewGroup.LayoutParams.WRAP_CONTENT , true);
            // A background drawable is set so that, together with outside-touchable, touches
            // outside the popup can dismiss it.
            window.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
            window.setOutsideTouchable(true);

            historyItem = layout.findViewById(R.id.menuvippayHistoryTxtView);
            regulationItem = layout.findViewById(R.id.menuvippayRegulationTxtView);

            historyItem.setOnClickListener(historyListener);
            regulationItem.setOnClickListener(regulationListener);
        }

        public void showAt(View anchor) {
            // The horizontal offset is -80dp in landscape and -60dp otherwise, and the vertical
            // offset is -10dp. At density 3, -60dp becomes -180 px.
            int xd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    AppUtils.isLandscape(getActivity()) ? -80 : -60, mDisplayMetrics);
            int yd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -10, mDisplayMetrics);
            window.showAsDropDown(anchor, xd, yd);
        }

        public void hide() {
            window.dismiss();
        }
    }
}
