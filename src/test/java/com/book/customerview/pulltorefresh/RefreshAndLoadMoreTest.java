package com.book.customerview.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.xuetang.view.recycler.ImageLoadScrollListener;
import com.BriraRio.xuetang.view.recycler.LoadMoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RefreshAndLoadMoreTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final int[] calls = new int[1];

    /** The free tab's list (fragment_view_bs_free_new): a long pull down from the top refreshes, nothing else does. */
    @Test
    public void pullDownAtTheTopRefreshes() {
        activity.setContentView(R.layout.fragment_view_bs_free_new);
        PullToRefreshAdapterView refreshView = (PullToRefreshAdapterView) activity.findViewById(R.id.swipe_refresh);
        ListView list = (ListView) activity.findViewById(R.id.new_store_list);
        String[] books = new String[60];
        for (int i = 0; i < books.length; i++) {
            books[i] = "book " + i;
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, books));
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView<?> view) {
                calls[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        drag(refreshView, 50, 120);
        assertEquals("a short pull springs back", 0, calls[0]);
        drag(refreshView, 50, 600);
        assertEquals(1, calls[0]);
        refreshView.onHeaderRefreshComplete();

        list.setSelection(30);
        shadowOf(Looper.getMainLooper()).idle();
        drag(refreshView, 50, 600);
        assertEquals("a scrolled list scrolls back instead", 1, calls[0]);
    }

    /** Search results (BookSearchDetailActivity): the next page is asked for when scrolling stops at the last row. */
    @Test
    public void scrollingToTheLastRowLoadsMore() {
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new GridLayoutManager(activity, 1));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("book " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        recycler.addOnScrollListener(new ImageLoadScrollListener(true, true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls[0]++;
            }
        }));
        activity.setContentView(recycler);
        shadowOf(Looper.getMainLooper()).idle();

        recycler.smoothScrollToPosition(10);
        settle();
        assertEquals(0, calls[0]);
        recycler.smoothScrollToPosition(29);
        settle();
        assertEquals(1, calls[0]);
    }

    private static void drag(ViewGroup view, int fromY, int toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int y = fromY + 20; y <= toY; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
