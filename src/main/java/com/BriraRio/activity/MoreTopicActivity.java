/*
 * Shows a grid of topic covers taken from the "goods" intent extra under the title from the
 * "title" extra, and opens RecommendDetailActivity for a tapped cover. onCreate reads the list,
 * wires the exit button and calls setupGrid. setupGrid sizes cells from the screen width and
 * installs an ItemListAdapter whose views come from gridCellFactory. The factory reads goods,
 * cellWidth and cellHeight, so all three must be set before the adapter is attached. The grid
 * animates in once the top layout has been laid out.
 */
package com.BriraRio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bookstore.R;
import com.book.customerview.ItemListAdapter;
import com.BriraRio.data.Goods;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;

public class MoreTopicActivity extends BaseStoreActivity{
    private GridView gridView;
    private TextView titleView;
    /**
     * Pixel size of each cover, computed in setupGrid and applied only when a cell is first
     * inflated.
     */
    int cellWidth;
    int cellHeight;
    private ItemListAdapter<Goods> adapter;
    private ArrayList<Goods> goods;
    private ImageView exitButton;
    /**
     * Builds or recycles the view for one position. A new view gets a TopicViewHolder and a sized
     * cover. A recycled view reuses the holder from its tag and keeps the size it already has.
     */
    ItemListAdapter.ItemViewProvider gridCellFactory = new ItemListAdapter.ItemViewProvider()
    {
        @Override
        public View provideView(final int position, View convertView) {
            TopicViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(MoreTopicActivity.this, R.layout.grid_more_topic_list_cell, null);
                holder = new TopicViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.iv_topic);
                // The cast requires the cover's parent in grid_more_topic_list_cell to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                layoutParams.width = cellWidth;
                layoutParams.height = cellHeight;
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            // The listener is set again on every bind because a recycled view now shows a
            // different position, and the captured position must match it.
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The analytics event is sent only when the launching intent carried this flag
                    // as true.
                    if (getIntent().getBooleanExtra("STORE_ENTER_BY_CLICKING_MORE", false)) {
                        AnalyticsUtils.trackEvent(MoreTopicActivity.this, "",goods.get(position).getName());
                    }
                    Intent recommendIntent = new Intent(MoreTopicActivity.this,RecommendDetailActivity.class);
                    recommendIntent.putExtra("recommend",goods.get(position).getId());
                    recommendIntent.putExtra("recommendName",goods.get(position).getName());
                    recommendIntent.putExtra("","true");
                    recommendIntent.putExtra("from_info","精选专题更多页:"+goods.get(position).getName());
                    startActivity(recommendIntent);

                }
            });

            // Loading on every bind replaces the previous item's cover in a recycled cell.
            ImageLoader2.getInstance().displayImage(goods.get(position).getImage_url(), holder.cover, ImageLoader2.ImageType.BOOK_COVER);

            return convertView;
        }

    };

    @Override
    protected String getPageName() {
        return null;
    }

    private class TopicViewHolder {
        ImageView cover;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        AppUtils.initScreen(this);
        setContentView(R.layout.activity_more_topic);
        ApkEditorLoader.load(this);
        gridView = (GridView)findViewById(R.id.gridview_topic);
        titleView = (TextView)findViewById(R.id.top_title);
        exitButton = (ImageView) findViewById(R.id.btn_exit);
        // This list is shared by the adapter and the click handler, which index it by grid
        // position.
        goods = (ArrayList<Goods>) getIntent().getSerializableExtra("goods");
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                AppUtils.handleExit(MoreTopicActivity.this);
                finish();
            }
        });
        titleView.setText(getIntent().getStringExtra("title"));
        setupGrid();
        RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.relative_top);
        // Waiting for layout lets the grid animate after its size is known.
        AppUtils.waitForLayout(backgroundLayout,
                new AppUtils.OnLayoutReadyListener()
                {
                    @Override
                    public void onLayoutReady() {
                        AppUtils.animateIn(gridView, 300);
                    }
                });
    }

    /**
     * Must run after goods and gridView are set in onCreate, because the adapter wraps goods.
     */
    private void setupGrid() {
        // Tablets show three columns
        if (AppUtils.isTablet(this)) {
            gridView.setNumColumns(3);
        }

        float dp = getResources().getDisplayMetrics().density;
        cellWidth = (int) ((AppUtils.getScreenWidth() - 100 * dp) / gridView.getNumColumns());
        
		// Tablets subtract four spacings and split the rest into three columns; phones subtract
		// three spacings and split into two. Example with a 1080 px screen and 20 px spacing on a
		// phone: (1080 - 60) / 2 = 510.
		if (AppUtils.isTablet(this)) {
			cellWidth = (int) ( (AppUtils.getScreenWidth() - getResources().getDimension(R.dimen.store_grid_horizontal_spacing) * 4) / 3);
		} else {
			cellWidth = (AppUtils.getScreenWidth() - (int) getResources().getDimension(R.dimen.store_grid_horizontal_spacing) * 3) / 2;
		}
        // Covers are half as tall as they are wide, so the 510 px example gives 255 px.
        cellHeight = cellWidth / 2;

        adapter = new ItemListAdapter<Goods>(goods);
        adapter.setEnabled(true);
        adapter.setViewProvider(gridCellFactory);

        gridView.setAdapter(adapter);
    }
}
