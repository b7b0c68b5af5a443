package com.torvovan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BriraRio.activity.BookDetailActivity;
import com.BriraRio.activity.BookSearchDetailSeriesActivity;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookSearchHeaderModel;
import com.BriraRio.data.BookSearchList;
import com.BriraRio.data.FooterModel;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;

import java.util.List;

/**
 * 搜索结果列表：可选的“无结果” header、书籍/系列条目、加载更多 footer。
 * 点系列进入系列结果页，点单本进入图书详情。
 */
public class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int headerViewType = 1;
    public final int footerViewType = 2;
    private final int itemViewType = 0;

    private List<Object> items;
    private Listener listener;
    private int fromWhere;

    public interface Listener {
        void onCoverClick(String seriesName);
    }

    public BookAdapter(List<Object> items, Listener listener, int fromWhere) {
        this.items = items;
        this.listener = listener;
        this.fromWhere = fromWhere;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof BookSearchHeaderModel) {
            return headerViewType;
        }
        return item instanceof FooterModel ? footerViewType : itemViewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int pad = AppUtils.dpToPx(8, context);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == itemViewType) {
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, AppUtils.dpToPx(72, context), AppUtils.dpToPx(96, context));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            texts.addView(new TextView(context));
            TextView intro = new TextView(context);
            intro.setMaxLines(3);
            texts.addView(intro);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            row.setGravity(Gravity.CENTER);
            if (viewType == footerViewType) {
                row.addView(new ProgressBar(context), AppUtils.dpToPx(24, context), AppUtils.dpToPx(24, context));
            }
            row.addView(new TextView(context));
        }
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LinearLayout row = (LinearLayout) holder.itemView;
        Object item = items.get(position);
        if (item instanceof BookSearchHeaderModel) {
            TextView text = (TextView) row.getChildAt(0);
            text.setText("没有找到相关的书，看看这些吧");
            row.setVisibility(((BookSearchHeaderModel) item).isHide() ? View.GONE : View.VISIBLE);
        } else if (item instanceof FooterModel) {
            FooterModel footer = (FooterModel) item;
            row.getChildAt(0).setVisibility(footer.isShowProgressBar() ? View.VISIBLE : View.GONE);
            ((TextView) row.getChildAt(1)).setText(footer.getLoadMoreText());
        } else if (item instanceof Book) {
            bindBook(row, (Book) item);
        }
    }

    private void bindBook(LinearLayout row, final Book book) {
        final String name;
        String intro;
        String thumb;
        if (book instanceof BookSearchList.ResultBean) {
            BookSearchList.ResultBean bean = (BookSearchList.ResultBean) book;
            name = bean.getGoodsName() != null ? bean.getGoodsName() : bean.getName();
            intro = bean.getShortIntro() != null ? bean.getShortIntro() : bean.getGoodsIntro();
            thumb = bean.getGoodsThumb() != null ? bean.getGoodsThumb() : bean.getThumbPath();
        } else if (book instanceof BookSearchList.ResultBean.BooksBean) {
            BookSearchList.ResultBean.BooksBean bean = (BookSearchList.ResultBean.BooksBean) book;
            name = bean.getGoodsName() != null ? bean.getGoodsName() : bean.getName();
            intro = bean.getGoodsIntro();
            thumb = bean.getGoodsThumb() != null ? bean.getGoodsThumb() : bean.getThumbPath();
        } else {
            name = book.getName();
            intro = null;
            thumb = book.getThumbPath();
        }
        ImageView cover = (ImageView) row.getChildAt(0);
        ViewGroup texts = (ViewGroup) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(name);
        ((TextView) texts.getChildAt(1)).setText(intro);
        ImageLoader2.getInstance().displayImage(thumb, cover, ImageLoader2.ImageType.BOOK_COVER);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCoverClick(name);
                }
                Context context = v.getContext();
                Intent intent;
                if (book instanceof BookSearchList.ResultBean
                        && "series".equals(((BookSearchList.ResultBean) book).getType())) {
                    intent = new Intent(context, BookSearchDetailSeriesActivity.class);
                    intent.putExtra("books_list", (BookSearchList.ResultBean) book);
                    intent.putExtra("title", name);
                } else {
                    intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("book_id", book.getId());
                    intent.putExtra("BOOK_DETAIL_FROM", fromWhere == 0 ? "search" : "tag");
                }
                context.startActivity(intent);
            }
        });
    }
}
