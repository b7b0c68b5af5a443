/*
 * Binds bookmark entries to list rows that show chapter name, update time, page number and
 * description. Recycled rows are reused through a ViewHolder kept in each row's tag.
 */
package com.solvolix.epubreader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.data.EpubBookMark;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EpubBookMarkListAdapter extends EpubCatalogAdapterBase
{
  private static class ViewHolder
  {
    private TextView tv_chaptername;
    private TextView tv_time;
    private TextView tv_pagenum;
    private TextView tv_desc;
  }

  public EpubBookMarkListAdapter(Context context, List data)
  {
    super(context, data);
  }

  @SuppressLint("SimpleDateFormat")
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder viewHolder;

    // A fresh row is inflated and its four text views are looked up once; recycled rows take the
    // holder from their tag instead.
    if (convertView == null)
    {
      convertView = View.inflate(mContext, R.layout.epubreader_bookmark_list_item, null);

      viewHolder = new ViewHolder();
      viewHolder.tv_chaptername = (TextView) convertView.findViewById(R.id.tv_chaptername);
      viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
      viewHolder.tv_pagenum = (TextView) convertView.findViewById(R.id.tv_pagenum);
      viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
      convertView.setTag(viewHolder);
    }
    else
    {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Each list element must be an EpubBookMark; any other type throws ClassCastException here.
    EpubBookMark bookmark = (EpubBookMark) mList.get(position);
    viewHolder.tv_chaptername.setText(bookmark.getChapterName());

    // Date reads the update time as epoch milliseconds, and the row shows it as month-day
    // hour:minute with no year.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    String date = dateFormat.format(new Date(bookmark.getUpdatetime()));
    viewHolder.tv_time.setText(date);
    // Page numbers are stored from zero and shown from one, so page 0 reads as 1.
    viewHolder.tv_pagenum.setText((bookmark.getPageNum() + 1) + "");
    viewHolder.tv_desc.setText(bookmark.getDesc());

    return convertView;
  }
}
