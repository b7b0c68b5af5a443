/*
 * Base screen that lists a series' books in a grid: phones get one column, tablets get two, and
 * header and footer rows span the full width. onCreate sets the layout and then calls the hooks
 * readBooks, setupRecycler and afterViewsReady in that order. Subclasses override these hooks and
 * share the items list, adapter, layout manager and filter bar with this class.
 */
package com.BriraRio.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.torvovan.R;
import com.BriraRio.data.BookSearchList;
import com.torvovan.ui.adapter.BookAdapter;
import com.book.utils.AppUtils;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;

public class BookSearchDetailSeriesActivity extends BaseStoreActivity implements BookAdapter.Listener {

    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected List<Object> items = new ArrayList<>();
    protected BookAdapter adapter;
    protected boolean isTablet;
    protected int fromWhere = -1; // 页面来源，-1 为未指定
    protected LinearLayout filterBar; // 筛选栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setTranslucentStatus(false);
        setContentView(R.layout.activity_book_search_detail);
        ApkEditorLoader.load(this);
        setTitle("系列结果");
        // Order matters: readBooks fills items or reads extras before setupRecycler builds the
        // adapter over them, and afterViewsReady runs once the views exist.
        readBooks();
        setupRecycler();
        afterViewsReady();
    }

    protected void readBooks() {
        BookSearchList.ResultBean books = (BookSearchList.ResultBean) getIntent().getSerializableExtra("books_list");
        // Expects a serializable books_list extra holding the series.
        items.addAll(books.getBooks());
    }

    protected void setupRecycler() {
        isTablet = AppUtils.isTablet();
        recyclerView = (RecyclerView) findViewById(R.id.rv_book_list);
        // Uses two spans on tablets and one on phones.
        layoutManager = new GridLayoutManager(this, isTablet ? 2 : 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookAdapter(items, this, fromWhere);
        recyclerView.setAdapter(adapter);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header 和 footer 占满整行
                boolean isSpecial = adapter.getItemViewType(position) == adapter.headerViewType || adapter.getItemViewType(position) == adapter.footerViewType;
                // Header and footer take every span, and books take one span each.
                return isSpecial ? layoutManager.getSpanCount() : 1;
            }
        });
        filterBar = (LinearLayout) findViewById(R.id.filterBar);
        // Starts hidden; subclasses decide when to show it.
        filterBar.setVisibility(View.GONE);
    }

    protected void afterViewsReady() {

    }

    @Override
    protected String getTrackingName() {
        return null;
    }

    @Override
    public void onCoverClick(String seriesName) {

    }
}
