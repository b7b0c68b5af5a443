package com.BriraRio.adapter.vip;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.adapter.vip.holder.AddressCallbacks;
import com.BriraRio.adapter.vip.holder.CategoryCallbacks;
import com.BriraRio.adapter.vip.holder.PaymentCallbacks;
import com.BriraRio.data.Address;
import com.BriraRio.data.AdvertisementList;
import com.BriraRio.data.Payment;
import com.BriraRio.data.VipCategoryList;
import com.BriraRio.data.VipHint;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;

import java.util.List;

/**
 * VIP 支付页列表：广告、标题、套餐、支付方式、收货地址、协议勾选。
 */
public class VipPayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_AD = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_PAYMENT = 3;
    private static final int TYPE_ADDRESS = 4;
    private static final int TYPE_HINT = 5;

    private final List<Object> items;
    private final int width;
    private final int bannerHeight;
    private final CategoryCallbacks.OnCategorySelected categoryListener;
    private final AddressCallbacks.OnAddressConfirmed addressListener;
    private final CompoundButton.OnCheckedChangeListener agreeListener;
    private final PaymentCallbacks.OnPaymentSelected paymentListener;

    private RecyclerView recyclerView;
    private int savedPosition = -1;

    public VipPayAdapter(List<Object> items, int width, int bannerHeight,
                         CategoryCallbacks.OnCategorySelected categoryListener,
                         AddressCallbacks.OnAddressConfirmed addressListener,
                         CompoundButton.OnCheckedChangeListener agreeListener,
                         PaymentCallbacks.OnPaymentSelected paymentListener) {
        this.items = items;
        this.width = width;
        this.bannerHeight = bannerHeight;
        this.categoryListener = categoryListener;
        this.addressListener = addressListener;
        this.agreeListener = agreeListener;
        this.paymentListener = paymentListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void notifyRangeChanged(int start, int count) {
        notifyItemRangeChanged(start, count);
    }

    public void notifyAllChanged() {
        notifyDataSetChanged();
    }

    /**
     * 键盘收起后回到输入地址前的位置
     */
    public void restoreScroll() {
        if (recyclerView != null && savedPosition >= 0) {
            recyclerView.scrollToPosition(savedPosition);
            savedPosition = -1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof AdvertisementList) return TYPE_AD;
        if (item instanceof VipCategoryList.VipCategory) return TYPE_CATEGORY;
        if (item instanceof Payment) return TYPE_PAYMENT;
        if (item instanceof Address) return TYPE_ADDRESS;
        if (item instanceof VipHint) return TYPE_HINT;
        return TYPE_TITLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = AppUtils.dip2px(12, context);
        switch (viewType) {
            case TYPE_AD:
                ImageView banner = new ImageView(context);
                banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(banner, new LinearLayout.LayoutParams(width, bannerHeight));
                break;
            case TYPE_ADDRESS:
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                for (int i = 0; i < 3; i++) {
                    row.addView(new EditText(context));
                }
                row.addView(new Button(context));
                break;
            case TYPE_HINT:
                row.setPadding(pad, pad, pad, pad);
                row.addView(new CheckBox(context));
                break;
            default:
                row.setPadding(pad, pad, pad, pad);
                if (viewType == TYPE_PAYMENT) {
                    row.addView(new ImageView(context));
                }
                TextView text = new TextView(context);
                row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                if (viewType != TYPE_TITLE) {
                    row.addView(new CheckBox(context));
                }
                break;
        }
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final LinearLayout row = (LinearLayout) holder.itemView;
        Object item = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_AD: {
                List<AdvertisementList.Advertisement> ads = ((AdvertisementList) item).getAds();
                ImageView banner = (ImageView) row.getChildAt(0);
                if (ads != null && !ads.isEmpty()) {
                    ImageLoader2.getInstance().displayImage(ads.get(0).getImageUrl(), banner,
                            ImageLoader2.ImageType.BANNER);
                }
                break;
            }
            case TYPE_TITLE:
                ((TextView) row.getChildAt(0)).setText(String.valueOf(item));
                break;
            case TYPE_CATEGORY: {
                final VipCategoryList.VipCategory category = (VipCategoryList.VipCategory) item;
                StringBuilder text = new StringBuilder("VIP " + category.getDays() + "天");
                if (category.getDelay() > 0) {
                    text.append(" (送").append(category.getDelay()).append("天)");
                }
                text.append("  ").append(AppUtils.formatAmount(category.getPrice())).append("元");
                if (category.getDiscountPrice() > 0) {
                    text.append("  ").append(AppUtils.formatAmount(category.getDiscountPrice())).append("元");
                }
                ((TextView) row.getChildAt(0)).setText(text);
                bindChoice(row, (CheckBox) row.getChildAt(1), category.isDefault(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryListener.onCategorySelected(category, true);
                    }
                });
                break;
            }
            case TYPE_PAYMENT: {
                final Payment payment = (Payment) item;
                ((ImageView) row.getChildAt(0)).setImageResource(payment.getIconRes());
                ((TextView) row.getChildAt(1)).setText(payment.getName());
                bindChoice(row, (CheckBox) row.getChildAt(2), payment.isDefault(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paymentListener.onPaymentSelected(payment);
                    }
                });
                break;
            }
            case TYPE_ADDRESS: {
                final Address address = (Address) item;
                final EditText name = (EditText) row.getChildAt(0);
                final EditText tel = (EditText) row.getChildAt(1);
                final EditText place = (EditText) row.getChildAt(2);
                Button confirm = (Button) row.getChildAt(3);
                name.setHint("收货人");
                tel.setHint("联系电话");
                place.setHint("收货地址");
                name.setText(address.getName());
                tel.setText(address.getTel());
                place.setText(address.getAddress());
                View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && savedPosition < 0 && recyclerView != null
                                && recyclerView.getChildCount() > 0) {
                            savedPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                        }
                    }
                };
                name.setOnFocusChangeListener(focusListener);
                tel.setOnFocusChangeListener(focusListener);
                place.setOnFocusChangeListener(focusListener);
                confirm.setText(address.isSaved() ? "已保存" : "确认地址");
                confirm.setEnabled(!address.isSaved());
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        address.setName(name.getText().toString().trim());
                        address.setTel(tel.getText().toString().trim());
                        address.setAddress(place.getText().toString().trim());
                        if (TextUtils.isEmpty(address.getName()) || TextUtils.isEmpty(address.getTel())
                                || TextUtils.isEmpty(address.getAddress())) {
                            return;
                        }
                        addressListener.onAddressConfirmed(address);
                    }
                });
                break;
            }
            case TYPE_HINT: {
                final VipHint hint = (VipHint) item;
                CheckBox agree = (CheckBox) row.getChildAt(0);
                agree.setOnCheckedChangeListener(null);
                agree.setText("我已阅读并同意VIP服务协议");
                agree.setChecked(hint.isAgree());
                agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        hint.setAgree(isChecked);
                        agreeListener.onCheckedChanged(buttonView, isChecked);
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    private void bindChoice(LinearLayout row, CheckBox check, boolean checked, View.OnClickListener listener) {
        check.setClickable(false);
        check.setChecked(checked);
        row.setOnClickListener(listener);
    }
}
