package com.BriraRio.xuetang.adapter.album;

import android.app.Activity;

import com.BriraRio.widget.adapter.delegate.DelegateAdapter;
import com.BriraRio.xuetang.adapter.moment.MomentAdapter;
import com.BriraRio.xuetang.album.adapter.AlbumMomentAdapter;
import com.BriraRio.xuetang.constants.BundleCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.Moment;
import com.BriraRio.xuetang.fragment.AlbumFragment;

import java.util.List;

/**
 * 相册列表: 首项为相册主人, 之后为动态, 末项为加载更多.
 */
public class AlbumListAdapter extends DelegateAdapter<List<Moment>> {

    public AlbumListAdapter(List<Moment> moments, Activity activity, UserRole role,
                            AlbumFragment pageLoader, BundleCallback detailOpener) {
        setItems(moments);
        AlbumMomentAdapter momentDelegate = new AlbumMomentAdapter(activity, role, pageLoader, this);
        momentDelegate.setDetailOpener(detailOpener);
        delegatesManager.addDelegate(0, new MomentAdapter.HeaderDelegate(role, null, null, false));
        delegatesManager.addDelegate(1, momentDelegate);
        delegatesManager.addDelegate(2, new MomentAdapter.FooterDelegate());
    }
}
