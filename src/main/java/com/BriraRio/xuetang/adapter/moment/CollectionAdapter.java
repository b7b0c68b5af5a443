package com.BriraRio.xuetang.adapter.moment;

import android.content.Context;

import com.BriraRio.xuetang.constants.BundleCallback;
import com.BriraRio.xuetang.constants.SelectionCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.CommonMoment;
import com.BriraRio.xuetang.data.Moment;
import com.BriraRio.xuetang.data.UserInfoInMoment;

import java.util.List;

/**
 * 收藏的动态: 取消收藏即从列表移除.
 */
public class CollectionAdapter extends MomentAdapter {
    private final SelectionCallback removeListener;

    public CollectionAdapter(Context context, List<Moment> moments, UserRole role, UserInfoInMoment user,
                             BundleCallback pageOpener, SelectionCallback removeListener) {
        super(context, moments, role, user, pageOpener, removeListener, null, null, null);
        this.removeListener = removeListener;
    }

    @Override
    protected void onCollectChanged(CommonMoment moment) {
        if (moment.isCollected()) {
            super.onCollectChanged(moment);
        } else {
            removeListener.onSelected(items.indexOf(moment));
        }
    }
}
