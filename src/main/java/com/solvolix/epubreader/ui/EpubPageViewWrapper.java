package com.solvolix.epubreader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.BriraRio.data.EpubPageInfo;
import com.BriraRio.epubreader.engine.Chapter;
import com.BriraRio.epubreader.engine.EpubJavaScript;
import com.BriraRio.epubreader.engine.EpubKernel;
import com.BriraRio.epubreader.engine.EpubReaderSetting;
import com.BriraRio.epubreader.util.UIHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

/**
 * 一个阅读页：EpubPageView（状态栏）里放一个按列分页的 WebView，显示某章的某一页。
 */
public class EpubPageViewWrapper {

    public interface LoadPageFinishedListener {
        void onPageLoaded(int chapterIndex);
    }

    /** 章节按 -webkit-column 分页显示的 WebView */
    public static class PageWebView extends WebView {
        public PageWebView(Context context) {
            super(context);
        }

        public void changeBackgroundStyle(int mode) {
            loadUrl("javascript:document.body.className='font" + mode + "';");
        }
    }

    private final Context context;
    private final EpubPageView mainView;
    private final PageWebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadPageFinishedListener pageLoadListener;
    private boolean successLoad = true;
    private int loadedChapter = -1;
    private Chapter.ChapterPosition position;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private EpubPageViewWrapper(Context context) {
        this.context = context;
        mainView = new EpubPageView(context);
        webView = new PageWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(0);
        webView.addJavascriptInterface(this, "epub");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                paginate();
            }
        });
        mainView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static EpubPageViewWrapper create(Context context) {
        return new EpubPageViewWrapper(context);
    }

    public EpubPageView getMainView() {
        return mainView;
    }

    public PageWebView getWebView() {
        return webView;
    }

    public void setId(int id) {
        mainView.setId(id);
    }

    public void setPageLoadlistener(LoadPageFinishedListener listener) {
        this.pageLoadListener = listener;
    }

    public void setSuccessLoad(boolean successLoad) {
        this.successLoad = successLoad;
    }

    public boolean getSuccessLoad() {
        return successLoad;
    }

    /** 版式变化后需要重新加载章节 */
    public void resetPosition() {
        loadedChapter = -1;
    }

    /**
     * 显示 pos 所指的页；需要（重新）排版章节时返回 true，排完后回调 LoadPageFinishedListener。
     */
    public boolean loadContent(Chapter.ChapterPosition pos) {
        position = pos;
        if (pos == null) {
            loadedChapter = -1;
            webView.loadUrl("about:blank");
            mainView.setChapterPageAndTitle(0, 0, "");
            return false;
        }
        Chapter chapter = EpubKernel.getInstance().getChapter(pos.chapterIndex);
        if (chapter == null) {
            return false;
        }
        if (loadedChapter == pos.chapterIndex && chapter.getPageCount() > 0) {
            showPage();
            return false;
        }
        loadedChapter = pos.chapterIndex;
        webView.loadUrl(Uri.fromFile(new File(chapter.getSpinePath())).toString());
        return true;
    }

    /** 注入版式 CSS，按列宽计算章节页数 */
    private void paginate() {
        if (position == null || loadedChapter < 0) {
            return;
        }
        float density = UIHelper.getDensity(context);
        int width = Math.round(mainView.getWidth() / density);
        int height = Math.round(mainView.getHeight() / density);
        EpubReaderSetting setting = EpubReaderSetting.getInstance();
        EpubReaderSetting.BackgroundStyle style = setting.getCurrentBackgroundStyle();
        String css = EpubJavaScript.getWebCss(width, height, setting.getFontSize(), style.fontColor,
                style.type == EpubReaderSetting.BACKGROUND_TYPE_PIC ? style.backgroundPic : null)
                .replace("\\", "\\\\").replace("'", "\\'");
        webView.loadUrl("javascript:(function(){var s=document.createElement('style');s.innerHTML='" + css
                + "';document.getElementsByTagName('head')[0].appendChild(s);"
                + "document.body.className='font" + setting.getBackgroundStyleId() + "';"
                + "epub.onPaginated(" + loadedChapter + ",Math.max(1,Math.ceil(document.body.scrollWidth/"
                + Math.max(width, 1) + ")));})()");
    }

    @JavascriptInterface
    public void onPaginated(final int chapterIndex, final int pageCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Chapter chapter = EpubKernel.getInstance().getChapter(chapterIndex);
                if (chapter == null || chapterIndex != loadedChapter) {
                    return;
                }
                chapter.setPageCount(pageCount);
                savePageCount(chapterIndex, pageCount);
                showPage();
                if (pageLoadListener != null) {
                    pageLoadListener.onPageLoaded(chapterIndex);
                }
            }
        });
    }

    private void showPage() {
        Chapter chapter = EpubKernel.getInstance().getChapter(position.chapterIndex);
        int page = Math.min(position.pageIndex, Math.max(chapter.getPageCount() - 1, 0));
        webView.scrollTo(page * mainView.getWidth(), 0);
        mainView.setChapterPageAndTitle(page + 1, chapter.getPageCount(), chapter.getName());
    }

    private void savePageCount(int chapterIndex, int pageCount) {
        DbUtils db = DbUtils.create(context);
        try {
            int bookId = EpubKernel.getInstance().getBookID();
            List<EpubPageInfo> list = db.findAll(Selector.from(EpubPageInfo.class)
                    .where("bookId", "=", bookId).and("chapterNum", "=", chapterIndex));
            if (list == null || list.isEmpty()) {
                EpubPageInfo info = new EpubPageInfo();
                info.setBookId(bookId);
                info.setChapterNum(chapterIndex);
                info.setPageNum(pageCount);
                info.setUpdate(true);
                db.save(info);
            } else {
                for (EpubPageInfo info : list) {
                    info.setPageNum(pageCount);
                    info.setUpdate(true);
                }
                db.updateAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        db.close();
    }
}
