package com.BriraRio.epubreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.EpubBookMark;
import com.BriraRio.epubreader.engine.Chapter;
import com.BriraRio.epubreader.engine.EpubKernel;
import com.BriraRio.epubreader.engine.EpubReaderSetting;
import com.solvolix.epubreader.ui.EpubMenuViewWrapper;
import com.solvolix.epubreader.ui.EpubPageFrameLayout;

import java.util.List;

/**
 * epub 阅读页（extras "filePath" 解压目录、"bookinfo" 书籍）
 */
public class EpubReaderActivity extends Activity {
    public static final int CATALOG_REQUEST_CODE = 1001;

    private Book book;
    private EpubPageFrameLayout pageLayout;
    private EpubMenuViewWrapper menu;
    private BookDao bookDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        book = (Book) getIntent().getSerializableExtra("bookinfo");
        String filePath = getIntent().getStringExtra("filePath");
        if (book == null || filePath == null || !EpubKernel.getInstance().open(filePath, book.getId())) {
            Toast.makeText(this, "无法打开此书", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bookDao = new BookDao(this);

        FrameLayout root = new FrameLayout(this);
        pageLayout = new EpubPageFrameLayout(this);
        TextView loadingView = new TextView(this);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setText("正在排版…");
        menu = EpubMenuViewWrapper.create(this);
        root.addView(pageLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(menu.getMainView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        menu.getMainView().setVisibility(View.GONE);
        setContentView(root);

        pageLayout.setLoadingView(loadingView);
        pageLayout.setOnMenuClickListener(new EpubPageFrameLayout.OnMenuClickListener() {
            @Override
            public void onMenuClicked(Chapter.ChapterPosition pos) {
                menu.onMenuWillAppear();
                menu.onMenuMarkView(findBookMark() != null);
                menu.getMainView().setVisibility(View.VISIBLE);
            }
        });
        pageLayout.initViews(0, 0);
    }

    public Book getBook() {
        return book;
    }

    public int getCurrentChapter() {
        return pageLayout.getCurrentPostion().chapterIndex;
    }

    public int getCurrentPage() {
        return pageLayout.getCurrentPostion().pageIndex;
    }

    public void openPage(int chapterIndex, int pageIndex) {
        quitMenu();
        pageLayout.openPage(chapterIndex, pageIndex);
    }

    public void rowSpaceUpdate() {
        pageLayout.changeRowSpace();
    }

    public void increaseFontSize() {
        changeFontSize(EpubReaderSetting.getInstance().getFontSize() + 2);
    }

    public void decreaseFontSize() {
        changeFontSize(EpubReaderSetting.getInstance().getFontSize() - 2);
    }

    private void changeFontSize(int size) {
        if (size >= EpubReaderSetting.MinFontSize && size <= EpubReaderSetting.MaxFontSize) {
            EpubReaderSetting.getInstance().setFontSize(size);
            pageLayout.changeFontSize(size);
        }
    }

    public void changeBackgroundStyle(int styleId) {
        EpubReaderSetting.getInstance().setBackgroundStyleId(styleId);
        pageLayout.changeBackgroundStyle(styleId);
    }

    public void quitMenu() {
        menu.getMainView().setVisibility(View.GONE);
    }

    public void activityFinish() {
        finish();
    }

    /** 当前页加/去书签 */
    public void bookMarkOnclick() {
        EpubBookMark mark = findBookMark();
        if (mark != null) {
            bookDao.deleteEpubBookMark(mark);
            return;
        }
        Chapter chapter = EpubKernel.getInstance().getChapter(getCurrentChapter());
        mark = new EpubBookMark();
        mark.setBookId(book.getId());
        mark.setChapterNum(getCurrentChapter());
        mark.setPageNum(getCurrentPage());
        mark.setChapterName(chapter == null ? "" : chapter.getName());
        mark.setDesc(book.getName());
        mark.setUpdatetime(System.currentTimeMillis());
        bookDao.saveEpubBookMark(mark);
    }

    private EpubBookMark findBookMark() {
        List<EpubBookMark> marks = bookDao.getEpubBookMarksByBook(book.getId());
        for (EpubBookMark mark : marks) {
            if (mark.getChapterNum() == getCurrentChapter() && mark.getPageNum() == getCurrentPage()) {
                return mark;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CATALOG_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            openPage(data.getIntExtra("chapterIndex", 0), data.getIntExtra("pageIndex", 0));
        }
    }

    @Override
    public void onBackPressed() {
        if (menu != null && menu.getMainView().getVisibility() == View.VISIBLE) {
            quitMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        EpubKernel.getInstance().close();
        super.onDestroy();
    }
}
