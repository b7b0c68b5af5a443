package com.BriraRio.epubreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.BriraRio.dao.BookDao;
import com.BriraRio.data.EpubBookMark;
import com.BriraRio.epubreader.engine.Chapter;
import com.BriraRio.epubreader.engine.EpubKernel;
import com.solvolix.epubreader.ui.EpubBookMarkListAdapter;
import com.solvolix.epubreader.ui.EpubCatalogListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录 / 书签：选中后以 "chapterIndex"、"pageIndex" 返回给阅读页。
 */
public class EpubCatalogActivity extends Activity {
    private ListView listView;
    private EpubCatalogListAdapter catalogAdapter;
    private EpubBookMarkListAdapter bookMarkAdapter;
    private final List<EpubCatalogListAdapter.CatalogItem> catalog = new ArrayList<EpubCatalogListAdapter.CatalogItem>();
    private List<EpubBookMark> bookMarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        Button catalogTab = new Button(this);
        catalogTab.setText("目录");
        Button bookMarkTab = new Button(this);
        bookMarkTab.setText("书签");
        tabs.addView(catalogTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(bookMarkTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        List<Chapter> chapters = EpubKernel.getInstance().getChapterList();
        for (int i = 0; i < chapters.size(); i++) {
            EpubCatalogListAdapter.CatalogItem item = new EpubCatalogListAdapter.CatalogItem();
            item.navLabel = chapters.get(i).getName();
            item.navSrc = chapters.get(i).getHref();
            item.chapterIndex = i;
            catalog.add(item);
        }
        catalogAdapter = new EpubCatalogListAdapter(this, catalog);
        catalogAdapter.setCurrentChapter(getIntent().getIntExtra("currentChapter", 0));
        bookMarks = new BookDao(this).getEpubBookMarksByBook(EpubKernel.getInstance().getBookID());
        bookMarkAdapter = new EpubBookMarkListAdapter(this, bookMarks);

        catalogTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setAdapter(catalogAdapter);
            }
        });
        bookMarkTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setAdapter(bookMarkAdapter);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getAdapter() == catalogAdapter) {
                    select(catalog.get(position).chapterIndex, 0);
                } else {
                    select(bookMarks.get(position).getChapterNum(), bookMarks.get(position).getPageNum());
                }
            }
        });
        listView.setAdapter(catalogAdapter);
    }

    private void select(int chapter, int page) {
        Intent data = new Intent();
        data.putExtra("chapterIndex", chapter);
        data.putExtra("pageIndex", page);
        setResult(RESULT_OK, data);
        finish();
    }
}
