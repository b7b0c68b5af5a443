package com.BriraRio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.StartSupport;
import com.BriraRio.StoreTest;
import com.BriraRio.data.MedalList;
import com.BriraRio.data.SeriesInfo;
import com.app.service.AudioService;
import com.book.utils.ConfigPrefs;
import com.bookstore.onlineupdate.BookstoreClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The store's detail screens as the main screen opens them: series, audio series, recommendation, bundle, programme, book reviews,
 *  publishers, and the library zone a library card opens. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest extends StoreTest {
    @Test
    public void roleAvatarOpensTheSeriesWithItsBooks() throws Exception {
        View category = categoryPage();
        View avatar = waitForId(category, R.id.avatarView);
        assertNotNull(avatar);
        avatar.performClick();
        Activity series = open(SeriesDetailActivity.class);
        View root = series.getWindow().getDecorView();
        assertNotNull(StartSupport.waitForText(root, "恐龙大陆"));
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertNotNull(StartSupport.waitForText(root, "霸王龙来了"));
        assertNotNull(StartSupport.waitForText(root, "三角龙的角"));
        assertNull("only the series' own books", StartSupport.findText(root, "公主的舞会"));
        Button whole = (Button) series.findViewById(R.id.easySeriesBtn);
        assertEquals("全套: the bundle of its books is for sale", View.VISIBLE, whole.getVisibility());
        assertEquals("购买全套", whole.getText().toString());
    }

    @Test
    public void audioTagListsTheSeriesAudioBooksAndPlaysOne() throws Exception {
        View category = categoryPage();
        RecyclerView list = (RecyclerView) category.findViewById(R.id.fbscRecyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TextView tag = StartSupport.waitForText(category, "睡前故事");
        assertNotNull(tag);
        tag.performClick();
        Activity listening = open(BookListeningActivity.class);
        View root = listening.getWindow().getDecorView();
        TextView title = StartSupport.waitForText(root, "小熊晚安");
        assertNotNull(title);
        assertNotNull(StartSupport.waitForText(root, "睡前听故事"));
        assertNull("only the audio books", StartSupport.findText(root, "霸王龙来了"));

        // the device's decoder: Robolectric's MediaPlayer plays what it is told the length of
        String url = "http://127.0.0.1:" + server.getPort() + "/files/audio/8.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((View) title.getParent()).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        AudioService service = runningAudioService();
        service.onStartCommand(play, 0, 1);
        View playing = ((View) title.getParent()).findViewById(R.id.playIconView);
        for (int i = 0; i < 300 && playing.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        NotificationManager notifications = (NotificationManager) listening.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        service.onDestroy(); // the service ends with the test's process: its progress timer stops
        assertEquals(View.VISIBLE, playing.getVisibility());
        assertEquals("小熊晚安", ((TextView) listening.findViewById(R.id.playingTitleView)).getText().toString());
        // the notification shows the track with its play and next buttons
        View shown = posted.get(0).contentView.apply(listening, null);
        assertEquals("小熊晚安", ((TextView) shown.findViewById(R.id.titleView)).getText().toString());
        assertNotNull(shown.findViewById(R.id.iconView));
        assertNotNull(shown.findViewById(R.id.playBtn));
        assertNotNull(shown.findViewById(R.id.nextBtn));
    }

    @Test
    public void bannerOpensTheRecommendationsFullList() throws Exception {
        Activity main = mainScreen(BookStoreMainActivity.TAB_RECOMMEND);
        ViewGroup banner = (ViewGroup) waitForId(page(main, BookStoreMainActivity.TAB_RECOMMEND), R.id.cover_flow);
        assertNotNull(banner);
        Intent intent = null;
        for (int tries = 0; tries < 1000 && intent == null; tries++) {
            idle();
            banner = (ViewGroup) page(main, BookStoreMainActivity.TAB_RECOMMEND).findViewById(R.id.cover_flow);
            ListView list = (ListView) page(main, BookStoreMainActivity.TAB_RECOMMEND).findViewById(R.id.new_store_list);
            if (!banner.isShown()) {
                list.setSelection(0); // the user goes back to the top of the list, where the banner is
                continue;
            }
            for (int i = 0; i < banner.getChildCount() && intent == null; i++) {
                banner.getChildAt(i).performClick();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                intent = next != null && next.getComponent().getClassName().equals(RecommendDetailActivity.class.getName()) ? next : null;
            }
        }
        assertNotNull("the 恐龙世界专题 banner opens its recommendation", intent);
        Activity list = StartSupport.start(intent);
        View root = list.getWindow().getDecorView();
        assertNotNull(StartSupport.waitForText(root, "霸王龙来了"));
        assertNotNull(StartSupport.waitForText(root, "翼龙飞呀飞"));
        assertNull("only the recommendation's goods", StartSupport.findText(root, "公主的舞会"));
    }

    @Test
    public void bundleInARecommendationShowsItsBooksAndPrice() throws Exception {
        Activity main = mainScreen(BookStoreMainActivity.TAB_RECOMMEND);
        TextView title = StartSupport.waitForText(page(main, BookStoreMainActivity.TAB_RECOMMEND), "恐龙世界");
        assertNotNull(title);
        // its fourth goods, the bundle k1, opens the first cell of the second row
        ViewGroup row = (ViewGroup) ((View) title.getParent().getParent()).findViewById(R.id.bookcover_parent2);
        row.getChildAt(0).performClick();
        Activity bundle = open(PackageDetailActivity.class);
        View root = bundle.getWindow().getDecorView();
        assertNotNull(StartSupport.waitForText(root, "恐龙大陆全套"));
        assertNotNull(StartSupport.waitForText(root, "6.00"));
        assertNotNull(StartSupport.waitForText(root, "翼龙飞呀飞"));
        assertNull(StartSupport.findText(root, "公主的舞会"));
    }

    @Test
    public void programsRowOpensTheProgrammeWithItsStages() throws Exception {
        Activity program = StartSupport.start(firstProgram());
        View root = program.getWindow().getDecorView();
        assertNotNull(StartSupport.waitForText(root, "恐龙探险关"));
        // the store's answer (achievement/getGames) lays the stages out again around the reader's avatar
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertTrue(program.findViewById(R.id.avatarView).isShown());

        // the row's 更多 lists all the programmes, each opening its own
        View row = (View) waitForId(page(mainScreen(BookStoreMainActivity.TAB_RECOMMEND), BookStoreMainActivity.TAB_RECOMMEND),
                R.id.cbrpProgramRecyclerView).getParent();
        row.findViewById(R.id.recommand_more).performClick();
        View cover = waitForId(open(ProgramsActivity.class).findViewById(R.id.bsaListView), R.id.capProgramImageView);
        cover.performClick();
        assertEquals(ProgramActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seriesButtonOfABookOpensItsSeries() throws Exception {
        Activity detail = bookDetail(1);
        assertNotNull(StartSupport.waitForText(detail.getWindow().getDecorView(), "霸王龙来了"));
        detail.findViewById(R.id.seriesView).performClick();
        View root = open(SeriesDetailActivity.class).getWindow().getDecorView();
        assertNotNull(StartSupport.waitForText(root, "恐龙大陆"));
        assertNotNull(seriesBook(root, "三角龙的角"));
    }

    @Test
    public void publisherLinkListsThatPublishersBooksUnderItsName() throws Exception {
        Robolectric.buildActivity(BookStoreMainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("neuchild://neuchild.app/publisher#1"))).setup();
        View root = open(RecommendDetailActivity.class).getWindow().getDecorView();
        assertNotNull(StartSupport.waitForText(root, "蒲公英童书馆"));
        assertNotNull(StartSupport.waitForText(root, "小熊晚安"));
        assertNotNull(StartSupport.findText(root, "霸王龙来了"));
        assertNull(StartSupport.findText(root, "公主的舞会"));
    }

    @Test
    public void publisherButtonListsThePartners() throws Exception {
        View button = partnerButton(R.id.publisherBtn);
        button.performClick();
        Activity partners = open(PartnerActivity.class);
        GridView grid = loaded((GridView) partners.findViewById(R.id.partner_grid));
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("蒲公英童书馆", grid.getAdapter().getView(0, null, grid).findViewById(R.id.iconView).getContentDescription());
        assertEquals("出版社", partners.getTitle().toString());
    }

    @Test
    public void libraryCardSignsInAndOpensTheLibrarysSeries() throws Exception {
        Activity library = libraryCardSignIn("card00");
        AccountSupport.idleUntil(SignInTest.toastShown());
        assertEquals("借书证号或密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) library.findViewById(R.id.editText_password)).setText("card01");
        library.findViewById(R.id.textView_login).performClick();
        assertTrue(AccountSupport.idleUntil(SignInTest.finishing(library)));

        Activity seriesList = librarySeriesList();
        View root = seriesList.getWindow().getDecorView();
        assertNotNull(StartSupport.waitForText(root, "沈阳市少年儿童图书馆"));
        GridView grid = loaded((GridView) seriesList.findViewById(R.id.school_gridview));
        assertEquals("恐龙大陆", ((SeriesInfo) grid.getAdapter().getItem(0)).getName());
        assertEquals("小公主成长记", ((SeriesInfo) grid.getAdapter().getItem(1)).getName());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity series = open(SeriesDetailActivity.class);
        assertNotNull(StartSupport.waitForText(series.getWindow().getDecorView(), "恐龙大陆"));
    }

    @Test
    public void ageChosenWhileAPageOfSeriesLoadsListsThatAgesSeries() throws Exception {
        assertTrue(AccountSupport.idleUntil(SignInTest.finishing(libraryCardSignIn("card01"))));
        Activity seriesList = librarySeriesList();
        final GridView grid = loaded((GridView) seriesList.findViewById(R.id.school_gridview));
        assertEquals("[恐龙大陆, 小公主成长记]", seriesNames(grid).toString());
        // 3-6岁 is picked, and 9-12岁 once its page has come but before the screen has taken it
        pickAge(seriesList, "3-6岁");
        awaitSeriesPage();
        pickAge(seriesList, "9-12岁");
        final View none = seriesList.findViewById(R.id.no_book_left);
        AccountSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return none.getVisibility() == View.VISIBLE || !seriesNames(grid).isEmpty();
            }
        });
        assertEquals("the library has no series for 9-12", "[]", seriesNames(grid).toString());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void readingEveryStageOfAProgrammeEarnsItsMedal() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // xiaoming has read (reviewed) the first two stages' books
        new BookstoreClient(RuntimeEnvironment.getApplication()).login("xiaoming", "123456", null, null, 0, null, 0, true);
        ConfigPrefs.recordLaunchTime(RuntimeEnvironment.getApplication()); // today's welcome page was seen already
        ActivityController<ProgramActivity> program = Robolectric.buildActivity(ProgramActivity.class, firstProgram()).setup();
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertNull("stages left to read: no medal yet", shadowOf(program.get()).getNextStartedActivity());

        // the third stage on the programme's map opens its book
        program.get().findViewById(R.id.programLayout).findViewById(2).performClick();
        Activity detail = StartSupport.start(shadowOf(program.get()).getNextStartedActivity());
        assertEquals(3, detail.getIntent().getIntExtra("book_id", 0));
        TextView button = (TextView) detail.findViewById(R.id.btn_download);
        for (int i = 0; i < 300 && !button.getText().toString().equals(detail.getString(R.string.download)); i++) {
            idle();
        }
        button.performClick();
        for (int i = 0; i < 300 && !button.getText().toString().equals(detail.getString(R.string.str_btn_open)); i++) {
            idle();
        }
        program.pause().resume();
        Intent medal = null;
        for (int i = 0; i < 300 && medal == null; i++) {
            idle();
            medal = shadowOf(program.get()).getNextStartedActivity();
        }
        assertEquals(ShareMedalActivity.class.getName(), medal.getComponent().getClassName());
        assertEquals("小书虫", ((MedalList.Medal) medal.getSerializableExtra(ShareMedalActivity.EXTRA_MEDAL)).getTitle());
    }

    @Test
    public void bookDetailShowsItsReviewsAndOffersAReaderToReview() throws Exception {
        Activity detail = bookDetail(1);
        View root = detail.getWindow().getDecorView();
        assertNotNull(StartSupport.waitForText(root, "画面很漂亮，故事有点短。"));
        assertNotNull(StartSupport.waitForText(root, "孩子每天都要看霸王龙。"));
        assertNotNull("one of two reviews gives five stars", StartSupport.waitForText(root, "50%"));
        assertEquals("xiaoming has read it: he reviewed it", View.VISIBLE, reviewButton(detail).getVisibility());
    }

    @Test
    public void sentReviewShowsOnTheBookDetail() throws Exception {
        Activity detail = bookDetail(2);
        reviewButton(detail).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(SendCommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity send = StartSupport.start(intent);
        ((RatingBar) send.findViewById(R.id.comment_ratingbar)).setRating(4);
        ((EditText) send.findViewById(R.id.et_comment)).setText("角比我的手还长。");
        send.findViewById(R.id.tv_send_comment).performClick();
        for (int i = 0; i < 300 && !send.isFinishing(); i++) {
            idle();
        }
        assertNotNull(StartSupport.waitForText(detail.getWindow().getDecorView(), "角比我的手还长。"));
        assertNotNull(StartSupport.waitForText(detail.getWindow().getDecorView(), "三角龙好可爱。"));
    }

    @Test
    public void sendingAnEmptyReviewShowsWhatIsMissing() throws Exception {
        Activity detail = bookDetail(2);
        reviewButton(detail).performClick();
        Activity send = StartSupport.start(shadowOf(detail).getNextStartedActivity());
        Callable<Boolean> toast = SignInTest.toastShown();
        send.findViewById(R.id.tv_send_comment).performClick();
        assertTrue(AccountSupport.idleUntil(toast));
        assertEquals("评分不能选择0分且评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
    }

    @Test
    public void bookLinkOpensTheBookDetail() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("neuchild://neuchild.app/booksInfo?booksType=book&booksId=3"));
        StartSupport.start(link.setClass(RuntimeEnvironment.getApplication(), BookStoreMainActivity.class));
        Activity detail = open(BookDetailActivity.class);
        assertNotNull(StartSupport.waitForText(detail.getWindow().getDecorView(), "翼龙飞呀飞"));
    }

    /** The intent the recommend tab's programmes row opens its first programme (恐龙探险关) with. */
    public static Intent firstProgram() throws Exception {
        Activity main = mainScreen(BookStoreMainActivity.TAB_RECOMMEND);
        RecyclerView programs = (RecyclerView) waitForId(page(main, BookStoreMainActivity.TAB_RECOMMEND), R.id.cbrpProgramRecyclerView);
        assertNotNull(programs);
        for (int i = 0; i < 300 && programs.getChildCount() == 0; i++) {
            idle();
        }
        programs.getChildAt(0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Activity bookDetail(int bookId) throws Exception {
        new BookstoreClient(RuntimeEnvironment.getApplication()).login("xiaoming", "123456", null, null, 0, null, 0, true);
        return StartSupport.start(new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book_id", bookId));
    }

    private static View reviewButton(Activity detail) throws Exception {
        View review = detail.findViewById(R.id.reviewBtn);
        for (int i = 0; i < 300 && review.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        return review;
    }

    /** The running AudioService, to which Android hands each startService intent. */
    private static AudioService runningAudioService() throws Exception {
        final IBinder[] bound = new IBinder[1];
        RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), AudioService.class),
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        bound[0] = binder;
                    }
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        idle();
        Method getService = bound[0].getClass().getDeclaredMethod("getService");
        getService.setAccessible(true);
        return (AudioService) getService.invoke(bound[0]);
    }

    private static Activity mainScreen(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStoreMainActivity.class);
        Activity main = Robolectric.buildActivity(BookStoreMainActivity.class, intent).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        return main;
    }

    private static View page(Activity main, int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static View categoryPage() throws Exception {
        View page = page(mainScreen(BookStoreMainActivity.TAB_CATEGORY), BookStoreMainActivity.TAB_CATEGORY);
        assertNotNull(StartSupport.waitForText(page, "主题"));
        return page;
    }

    private static Activity open(Class<? extends Activity> screen) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 300 && intent == null; i++) {
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return StartSupport.start(intent);
    }

    /** A book's title in a series' list (once the list is scrolled to its end). */
    private static TextView seriesBook(View root, String name) throws Exception {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        TextView found = null;
        for (int i = 0; i < 300 && found == null; i++) {
            idle();
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            found = StartSupport.findText(root, name);
        }
        return found;
    }

    /** The grid once its first item has come. */
    private static GridView loaded(GridView grid) throws Exception {
        for (int i = 0; i < 1000 && (grid.getAdapter().getCount() == 0 || grid.getAdapter().getItem(0) == null); i++) {
            idle();
        }
        return grid;
    }

    /** A button of the 分类 tab's partner row (合作方), the list's last: scrolled to until it shows (rows above may grow meanwhile). */
    private static View partnerButton(int id) throws Exception {
        View category = categoryPage();
        RecyclerView list = (RecyclerView) category.findViewById(R.id.fbscRecyclerView);
        for (int i = 0; i < 300 && category.findViewById(id) == null; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
        }
        return category.findViewById(id);
    }

    /** Signs in on the sign-in screen's library tab with the 沈阳 library's card and the password; returns that tab's screen. */
    private static Activity libraryCardSignIn(String password) throws Exception {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tv_library).performClick();
        Activity library = open(UserSignInLibraryActivity.class);
        choose(library.findViewById(R.id.spinner_province), "辽宁省");
        assertEquals("沈阳市少年儿童图书馆", ((TextView) library.findViewById(R.id.spinner_library)).getText().toString());
        ((EditText) library.findViewById(R.id.editText_username)).setText("2100100001");
        ((EditText) library.findViewById(R.id.editText_password)).setText(password);
        library.findViewById(R.id.textView_login).performClick();
        return library;
    }

    /** The library zone (the 分类 tab's 图书馆 button) and, tapping the card's library in it, that library's series list. */
    private static Activity librarySeriesList() throws Exception {
        partnerButton(R.id.libraryBtn).performClick();
        Activity zone = open(SchoolAreaActivity.class);
        GridView libraries = loaded((GridView) zone.findViewById(R.id.school_gridview));
        libraries.getAdapter().getView(0, null, libraries).findViewById(R.id.school_img).performClick();
        return open(SchoolAreaSeriesActivity.class);
    }

    /** Taps the series list's 学段 (age) button and, in the list it drops down, the age. */
    private static void pickAge(Activity seriesList, String age) {
        seriesList.findViewById(R.id.tv_age).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView ages = (GridView) popup.getContentView().findViewById(R.id.all_gridview);
        for (int i = 0; i < ages.getAdapter().getCount(); i++) {
            TextView cell = (TextView) ages.getAdapter().getView(i, null, ages).findViewById(R.id.tv_all_sort);
            if (age.equals(cell.getText().toString())) {
                cell.performClick();
                return;
            }
        }
        fail("no " + age);
    }

    /** Waits for the series list's page under way to come: its answer then waits on the main looper, not yet taken. */
    private static void awaitSeriesPage() throws InterruptedException {
        for (Thread running : Thread.getAllStackTraces().keySet()) {
            if (running.getClass().getName().startsWith(SchoolAreaSeriesActivity.class.getName() + "$")) {
                running.join(30000);
            }
        }
    }

    /** The names of the series a series grid lists. */
    private static List<String> seriesNames(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof SeriesInfo) {
                names.add(((SeriesInfo) grid.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    /** Picks an item of a sign-in spinner's drop-down list once its items have come. */
    private static void choose(View spinner, String item) throws Exception {
        PopupWindow popup = null;
        for (int i = 0; i < 300 && (popup == null || !popup.isShowing()); i++) {
            idle();
            spinner.performClick();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (item.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
    }

    private static View waitForId(View root, int id) throws Exception {
        for (int i = 0; i < 300 && root.findViewById(id) == null; i++) {
            idle();
        }
        return root.findViewById(id);
    }

    private static void idle() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
