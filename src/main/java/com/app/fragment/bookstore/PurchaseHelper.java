package com.app.fragment.bookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 书城页的购买完成通知：BuyHelper / BookDownloadHelper 在购买、开始下载后调用适配器的
 * notifyDataSetChanged()，这里把它转给 PurchaseCallback。本身没有列表项。
 */
public class PurchaseHelper extends BaseAdapter {

    public interface PurchaseCallback {
        void onPurchaseFinished();
    }

    private final Context context;
    private final PurchaseCallback callback;

    public PurchaseHelper(Context context, PurchaseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (callback != null) {
            callback.onPurchaseFinished();
        }
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(context);
    }
}
