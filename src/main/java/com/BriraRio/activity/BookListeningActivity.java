/*
 * Listening screen for one audio series. It loads the series from the "series_id" extra for the
 * current user, then fills the cover, title, publisher, age and a track list. Playback runs in
 * AudioService, bound in onCreate and unbound and stopped in onDestroy. The service's status
 * callbacks drive the loading indicator, the play/pause button, the scrolling title and the
 * progress bar. They also set which row shows the playing icon, through playingIndex and adapter
 * payloads. A popup sets the sleep timer from timerMinutes, and the mode button toggles loop mode
 * 1 and 2.
 */
package com.BriraRio.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.adapter.BaseListAdapter;
import com.BriraRio.binding.ActivityBookListeningBinding;
import com.BriraRio.binding.CellBookListeningItemBinding;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookSeries;
import com.solvolix.net.RequestCallback;
import android.text.TextUtils;
import com.app.service.AudioService;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.widget.DialogHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书城听书页
 */
public class BookListeningActivity extends BaseActivity {

    private ActivityBookListeningBinding binding;
    private BookAdapter bookAdapter;
    /**
     * Row currently marked as playing, or -1 for none; it is found in status 1 by matching the
     * track id against books.
     */
    private int playingIndex = -1;
    /**
     * Stays null until the series request succeeds with a non-empty list.
     */
    private List<Book> books;
    private String seriesTitle;
    /**
     * Holds this activity for use inside the anonymous listeners.
     */
    private final Context context = this;

    /**
     * The client is passed to bindService and unbindService, so it acts as the service connection
     * as well as the status listener.
     */
    private AudioService.AudioServiceClient audioConnection = new AudioService.AudioServiceClient() {

        @Override
        public void onStatusChanged(AudioService.Track track, @AudioService.PlaybackListener.StatusType int playingStatus, float progressPercent) {
            // The status codes map as follows: -1 and 8 dismiss loading; 0 and 7 show it; 1 marks
            // playing; 2 switches to resume; 4 moves progress; 5 clears everything; 6 resets the
            // timer choice.
            switch (playingStatus) {
                case -1:
                case 8:
                    UiHelper.dismissLoading();
                    break;
                case 0:
                case 7:
                    UiHelper.showDefaultLoading(context);
                    break;
                case 1:
                    UiHelper.dismissLoading();
                    // 显示暂停按钮
                    showPauseButton();
                    // 显示音频题目
                    binding.playingTitleView.setText(track.getTitle());
                    binding.playingTitleView.setSelected(true);
                    binding.playingTitleView.setHorizontallyScrolling(true);
                    // 取消原来的播放标记，再标记当前音频
                    if (playingIndex >= 0) {
                        bookAdapter.notifyItemChanged(playingIndex, false);
                        playingIndex = -1;
                    }
                    // Linear search by id; for example, if the track id matches books[3],
                    // playingIndex becomes 3 and row 3 gets payload true.
                    for (int i = 0; i < books.size(); i++) {
                        if (books.get(i).getId() == track.getId()) {
                            playingIndex = i;
                            bookAdapter.notifyItemChanged(i, true);
                            break;
                        }
                    }
                    break;
                case 2:
                    // Passing -1 makes the next play tap resume the paused track instead of
                    // restarting the list.
                    showPlayButton(-1);
                    break;
                case 4:
                    // 更新进度
                    binding.progressBar.setProgress((int) (binding.progressBar.getMax() * progressPercent));
                    break;
                // Status 5 clears the row mark, sets play to resume and empties the bar.
                case 5:
                    if (playingIndex >= 0) {
                        bookAdapter.notifyItemChanged(playingIndex, false);
                    }
                    playingIndex = -1;
                    showPlayButton(-1);
                    binding.progressBar.setProgress(0);
                    break;
                case 6:
                    // Index 0 is the 0-minute "off" entry, so the popup check mark and the
                    // analytics value go back to off.
                    sleepTimerIndex = 0;
                    break;
                default:
                    break;
            }
        }
    };
    private int sleepTimerIndex = 0;
    /**
     * Entries are matched to popup rows by position, so the popup layout must not have more rows
     * than this array has entries.
     */
    private final int[] timerMinutes = new int[]{0, 10, 20, 30, 45, 60};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setSwipeBackEnabled(false);
        setPortraitLocked(true);
        // The default layout is turned off before the data-bound layout is set as the content
        // view.
        setUseDefaultLayout(false);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_book_listening);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.ablRecyclerView.setLayoutManager(layoutManager);
        binding.nextBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                AudioService.playNext(v.getContext());
            }
        });
        setupLoopButton();
        // Index 0 makes the first play tap start the whole list at the first track.
        showPlayButton(0);
        binding.timeBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                trackClick("定时器");
                showTimerPopup();
            }
        });

        // 获取传递的参数
        seriesTitle = getIntent().getStringExtra("title");
        // 上报统计事件
        Map<String, String> map = new HashMap<String, String>();
        // seriesTitle is null if the "title" extra is missing.
        map.put("听书标签名", seriesTitle);
        AnalyticsUtils.trackEvent(context, "书城分类搜索页", getPageTitle() + "访问量", map);

        // 绑定播放服务
        Intent intent = new Intent(this, AudioService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);

        // 加载系列数据
        loadSeries();
    }

    private void showPauseButton() {
        binding.playBtn.setImageResource(R.drawable.btn_listening_pause);
        // Each show call replaces the button's listener, so the button always follows the latest
        // status.
        binding.playBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                AudioService.pause(v.getContext());
                trackClick("暂停");
            }
        });
    }

    private void showPlayButton(final int index) {
        binding.playBtn.setImageResource(R.drawable.btn_listening_play);
        binding.playBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // A negative index resumes; otherwise the full list plays from index. If books is
                // not loaded yet, nothing plays, but the click is still tracked.
                if (index < 0) {
                    AudioService.resume(v.getContext());
                } else {
                    if (null != books && !books.isEmpty()) {
                        List<AudioService.Track> items = BookListeningActivity.toAudioItems(books);
                        AudioService.playFrom(v.getContext(), items, index);
                        // 上报播放统计
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("标签名", seriesTitle);
                        map.put("音频名", books.get(index).getName());
                        AnalyticsUtils.trackEvent(context, getPageTitle(), "书城听书页音频播放量", map);
                    }
                }
                trackClick("播放");
            }
        });
    }

    private void setupLoopButton() {
        // The tag holds the current mode's drawable id. It starts as order, so the first tap sets
        // single-loop mode 1, and the next tap sets mode 2.
        binding.modeBtn.setTag(R.drawable.btn_listening_looping_order);
        binding.modeBtn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                switch ((int) v.getTag()) {
                    case R.drawable.btn_listening_looping_order:
                        binding.modeBtn.setTag(R.drawable.btn_listening_looping_single);
                        binding.modeBtn.setImageResource(R.drawable.btn_listening_looping_single);
                        AudioService.setLoopMode(v.getContext(), 1);
                        break;
                    case R.drawable.btn_listening_looping_single:
                        binding.modeBtn.setTag(R.drawable.btn_listening_looping_order);
                        binding.modeBtn.setImageResource(R.drawable.btn_listening_looping_order);
                        AudioService.setLoopMode(v.getContext(), 2);
                        break;
                }
                trackClick("循环");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Audio focus is requested again only while audio is playing.
        if (audioConnection.isPlaying()) {
            audioConnection.requestAudioFocus3();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding comes before stopping, so leaving the screen ends playback.
        super.onDestroy();
        unbindService(audioConnection);
        AudioService.stop(this);
    }

    @Override
    public void onBackPressed() {
        // While audio plays, back asks for confirmation. Confirming calls finish, and the
        // activity's teardown in onDestroy then stops the service.
        if (audioConnection.isPlaying()) {
            DialogHelper.DialogBuilder.with(context).setTitle("注意").setMessage(R.string.exit_listening_hint)
                .setConfirmText("退出").setCancelText("留下").setConfirmListener(new ClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        finish();
                    }
                }).show();
        } else {
            super.onBackPressed();
        }
    }

    private void loadSeries() {
        String seriesId = getIntent().getStringExtra("series_id");
        // Nothing is requested if series_id is empty or no user is signed in, so the screen stays
        // empty.
        if (!TextUtils.isEmpty(seriesId)) {
            if (null != getCurrentUser()) {
                getApi().fetchSeries(seriesId, getCurrentUser().getUserId(), 1, new RequestCallback<BookSeries>(this) {
                    @Override
                    public void onSuccess(BookSeries bookSeries) {
                        super.onSuccess(bookSeries);

                        // Only a non-null series with a non-empty book list fills the views;
                        // otherwise they are left as they were.
                        if (null != bookSeries && !AppUtils.isEmpty(bookSeries.getBooks())) {
                            BookListeningActivity.this.books = bookSeries.getBooks();
                            // 绑定主LOGO
                            ImageLoader2.getInstance().loadImage(bookSeries.getSeries().getLogo_path(), binding.ablBookCoverView, ImageLoader2.ImageType.BOOK_COVER);
                            // 绑定小LOGO
                            for (Book book : BookListeningActivity.this.books) {
                                if (TextUtils.isEmpty(book.getImagePath())) {
                                    book.setImagePath(bookSeries.getSeries().getLogo_path());
                                }
                            }
                            // 绑定标题
                            binding.titleView.setText(bookSeries.getSeries().getName());
                            // 绑定出处
                            binding.publisherView.setText(bookSeries.getSeries().getPublisher_name());
                            // 绑定年龄
                            binding.ageView.setText(bookSeries.getSeries().getAges_text());

                            // 绑定音频列表
                            BookListeningActivity.this.bookAdapter = new BookAdapter(books);
                            // The adapter exists only after a successful load; before that,
                            // bookAdapter is null.
                            binding.ablRecyclerView.setAdapter(bookAdapter);
                        }
                    }
                });
            }
        }
    }

    private void showTimerPopup() {
        // The popup height is the row height times the row count; for example, 6 rows of 48 px
        // give 288 px.
        ViewGroup layout = (ViewGroup) View.inflate(this, R.layout.popup_listening_time, null);
        int height = getResources().getDimensionPixelOffset(R.dimen.popup_listening_time_item_height) * layout.getChildCount();
        // The popup is as wide as the book info area, and it is focusable.
        final PopupWindow popupWindow = new PopupWindow(layout, binding.bookInfoLayout.getWidth(), height, true);
        // A background drawable is set, even one with a null bitmap, so touches outside can
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(binding.timeBtn);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                binding.popupBg.setVisibility(View.GONE);
            }
        });
        // The dim backdrop shows while the popup is open and is hidden again by the dismiss
        // listener.
        binding.popupBg.setVisibility(View.VISIBLE);
        final ClickListener clickListener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                popupWindow.dismiss();
                // The tag is the row's position, set in the loop below, and it also indexes
                // timerMinutes.
                int checkedIndex = (int) v.getTag();
                // 更新选中状态
                sleepTimerIndex = checkedIndex;
                // The chosen minutes go to the service; the off row sends 0.
                AudioService.scheduleSleepTimer(v.getContext(), timerMinutes[checkedIndex]);
            }
        };
        for (int i = 0; i < layout.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) layout.getChildAt(i);
            row.setTag(i);
            row.setOnClickListener(clickListener);

            TextView textView = (TextView) row.findViewById(R.id.timeView);
            ImageView imageView = (ImageView) row.findViewById(R.id.selectedView);
            // 还原以前的选中状态
            imageView.setVisibility(i == sleepTimerIndex ? View.VISIBLE : View.INVISIBLE);

            if (timerMinutes[i] == 0) {
                textView.setText("关闭定时");
            } else {
                textView.setText(timerMinutes[i] + "分钟");
            }
        }
    }

    /**
     * Returns null for a null or empty list; otherwise one Track per book in the same order, so
     * list positions match track positions.
     */
    private static List<AudioService.Track> toAudioItems(List<Book> books) {
        List<AudioService.Track> tracks = null;
        if (null != books && !books.isEmpty()) {
            tracks = new ArrayList<AudioService.Track>(books.size());
            for (int i = 0; i < books.size(); i++) {
                Book book = books.get(i);
                tracks.add(new AudioService.Track(
                    book.getId(), book.getName(), book.getAudioFullUrl(), book.getImagePath()));
            }
        }
        return tracks;
    }

    /**
     * Each row shows a number, a name and a formatted duration. Tapping a row plays the whole list
     * from that row. selectedIndex keeps the playing mark so that rebinding a row restores its
     * icon.
     */
    private static class BookAdapter extends BaseListAdapter<CellBookListeningItemBinding, Book> {
        // 当前选中的位置
        private int selectedIndex = -1;

        BookAdapter(List<Book> mListData) {
            super(mListData);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_book_listening_item;
        }

        @Override
        public void bindItemWithPayload(CellBookListeningItemBinding binding, int position, List<Object> payloads) {
            // 最后一个payload是Boolean类型时，更新播放图标和选中位置
            if (null != payloads && !payloads.isEmpty()) {
                // Only the last payload counts; for example, queued payloads false then true for
                // the same row leave it marked.
                Object payload = payloads.get(payloads.size() - 1);
                if (null != payload && payload instanceof Boolean) {
                    binding.playIconView.setVisibility((boolean) payload ? View.VISIBLE : View.INVISIBLE);
                    // A false payload on any row clears selectedIndex, not just on the selected
                    // one.
                    selectedIndex = ((boolean) payload) ? position : -1;
                }
            }
            super.bindItemWithPayload(binding, position, payloads);
        }

        @Override
        public void bindItem(CellBookListeningItemBinding binding, final int position) {
            // 初始化设置
            binding.indexView.setText((position + 1) + ". ");
            binding.titleView.setText((getItems().get(position)).getName());
            String duration = AppUtils.formatDuration((getItems().get(position)).getAudioDuration());
            binding.durationView.setText(duration);
            // 音频点击事件
            binding.rootLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    List<AudioService.Track> items = BookListeningActivity.toAudioItems(getItems());
                    AudioService.playFrom(v.getContext(), items, position);
                }
            });
            // 还原以前的选中状态
            binding.playIconView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected String getPageTitle() {
        return "书城听书页";
    }

    /**
     * Logs the button name with the current timer minutes; for example, sleepTimerIndex 3 logs
     * "30".
     */
    private void trackClick(String btnName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("按钮", btnName);
        map.put("定时器值", "" + timerMinutes[sleepTimerIndex]);
        AnalyticsUtils.trackEvent(context, getPageTitle(), "书城听书播放面板点击量", map);
    }
}
