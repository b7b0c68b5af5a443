/*
 * Binds table-of-contents entries (CatalogItem) to list rows, showing each entry's label. A side
 * bar marks every entry whose chapterIndex equals the current chapter. Each row's child views are
 * cached in a ViewCache held in the row's tag.
 */
package com.solvolix.epubreader.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BriraRio.R;

import java.util.List;

public class EpubCatalogListAdapter extends EpubCatalogAdapterBase
{
  /**
   * Until setCurrentChapter is called this stays 0, so entries with chapter index 0 are marked.
   */
  private int currentChapter;

  public EpubCatalogListAdapter(Context context, List data)
  {
    super(context, data);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      LayoutInflater mInflater = getLayoutInflater();
      convertView = mInflater.inflate(R.layout.epubreader_catalog_list_item, null);
      ViewCache viewCache = new ViewCache(convertView);
      convertView.setTag(viewCache);
    }

    ViewCache viewCache = (ViewCache) convertView.getTag();

    CatalogItem data = (CatalogItem) mList.get(position);

    viewCache.getBookNameTextView().setText(data.navLabel);

    if (data.chapterIndex == this.currentChapter)
    {
      viewCache.getLeftSideBar().setVisibility(View.VISIBLE);
    }
    else
    {
      // INVISIBLE hides the bar but keeps its layout space.
      viewCache.getLeftSideBar().setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  /**
   * Looks up each child view on first request and keeps it, so findViewById runs at most once per
   * view per row.
   */
  class ViewCache
  {
    private View baseView;
    private TextView book_name;
    private ImageView leftSideBar;

    public ViewCache(View baseView)
    {
      this.baseView = baseView;
    }

    public TextView getBookNameTextView()
    {
      if (book_name == null)
      {
        book_name = (TextView) baseView.findViewById(R.id.epub_catalog_item_chapter_name);
      }
      return book_name;
    }

    public ImageView getLeftSideBar()
    {
      if (leftSideBar == null)
      {
        leftSideBar = (ImageView) baseView.findViewById(R.id.epub_catalog_item_index_bar);
      }
      return leftSideBar;
    }
  }

  public void setCurrentChapter(int currentChapter)
  {
    this.currentChapter = currentChapter;
  }

  /**
   * One navigation entry; only navLabel and chapterIndex are read in this adapter.
   */
  public static class CatalogItem
  {
    public String navId;

    public String navLabel;

    public String navSrc;

    public String playOrder;

    public int chapterIndex;
  }

}
