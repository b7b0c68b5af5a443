package com.BriraRio.xuetang.adapter.album.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.view.MomentView;

/**
 * 相册列表中的一条动态.
 */
public class AlbumMomentViewHolder extends RecyclerView.ViewHolder {
    public View contentView;
    public TextView dateHeaderView;
    public View bottomDivider;
    public View footerDivider;
    public View detailView;
    public MomentView momentView;
    public TextView deleteView;
    public TextView collectView;

    public AlbumMomentViewHolder(View itemView) {
        super(itemView);
        contentView = itemView;
        dateHeaderView = (TextView) itemView.findViewById(R.id.tv_album_date);
        bottomDivider = itemView.findViewById(R.id.v_album_bottom_divider);
        footerDivider = itemView.findViewById(R.id.v_album_footer_divider);
        detailView = itemView.findViewById(R.id.ll_album_detail);
        momentView = (MomentView) itemView.findViewById(R.id.mv_album_moment);
        deleteView = (TextView) itemView.findViewById(R.id.tv_album_delete);
        collectView = (TextView) itemView.findViewById(R.id.tv_album_collect);
    }
}
