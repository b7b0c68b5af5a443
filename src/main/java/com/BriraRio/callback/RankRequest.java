/*
 * Loads leaderboard indexes and leaderboard items through a client RankRequest from another
 * package. Each load wraps the caller's ResultCallback in the base ResponseHandler, so error
 * toasts happen before the caller is notified.
 */
package com.BriraRio.callback;

import android.content.Context;

import com.BriraRio.data.RankIndex;
import com.BriraRio.data.RankItem;

import java.util.List;

/**
 * <排行榜请求管理>
 */
public class RankRequest extends BaseRequest
{

    private Context context;

    private com.solvolix.net.RankRequest client;

    public RankRequest(Context context, Object data)
    {
        super(context, data);
        this.context = context;
        // The client gets the same data object that the inherited cancel() passes to
        // NetworkConfig.cancelAll.
        client = new com.solvolix.net.RankRequest(context, data);
    }

    /**
     * <加载排行榜索引>
     * @param rankIndexList
     * @param callback
     */
    public void loadRankIndexes(final List<RankIndex> rankIndexList,
            final ResultCallback callback)
    {
        // The caller's list goes to the client together with a new handler, so each call has its
        // own callback.
        client.loadRankIndex(rankIndexList, new ResponseHandler(context,
                callback));
    }

    /**
     * <加载排行榜条目>
     * @param rankItemList
     * @param categoryId
     * @param classificationHot
     * @param gradeLevel
     * @param currentPage
     * @param maxItem
     * @param callback
     */
    public void loadRankItems(final List<RankItem> rankItemList,
            final int categoryId, final String classificationHot,
            final int gradeLevel, final int currentPage, final int maxItem,
            final ResultCallback callback)
    {
        // Paging and filter arguments go to the client unchanged, followed by a handler wrapping
        // callback.
        client.loadRankItems(rankItemList, categoryId, classificationHot,
                gradeLevel, currentPage, maxItem, new ResponseHandler(context,
                        callback));
    }

}
