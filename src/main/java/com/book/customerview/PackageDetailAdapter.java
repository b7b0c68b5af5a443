/*
 * Binds a list of books to grid cells that show a title and a price, inflating each cell once and
 * reusing it through a holder kept in the view's tag. A price is shown with two decimals on the
 * paid background, while the exact string "0" shows the free label on the free background.
 */
package com.book.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.R;
import com.BriraRio.data.Book;
import com.book.utils.UiHelper;

import java.text.DecimalFormat;
import java.util.List;

public class PackageDetailAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Book> books;
    private final Context context;

    public PackageDetailAdapter(Context context, List<Book> books) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.size();
    }
    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder holder;
        if (convertView == null) {
            holder = new BookViewHolder();
            convertView = inflater.inflate(R.layout.grid_pacakage_detail, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.imageV_book);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
            // The text style is applied only once, when the cell is inflated.
            UiHelper.applyTextStyle(holder.title);
            UiHelper.applyTextStyle(holder.price);
        } else {
            holder = (BookViewHolder) convertView.getTag();
        }
        Book book = books.get(position);
        // A null name leaves the title text unchanged.
        if (book.getName() != null) {
            holder.title.setText(book.getName());
        }

        String tempPrice=book.getPrice();
        DecimalFormat df = new DecimalFormat("0.00");
        // The price string must parse as a double or valueOf throws, e.g. "12.5" becomes "12.50".
        String price=df.format(Double.valueOf(tempPrice));
        if (price != null) {
            // The free check compares the raw string, so only "0" counts as free; "0.00" is shown
            // as the formatted price 0.00.
            if ("0".equals(book.getPrice())) {
                holder.price.setBackgroundResource(R.drawable.btn_free_bg);
                holder.price.setText(context.getResources().getString(R.string.free_price));
            }else{
                holder.price.setBackgroundResource(R.drawable.btn_load_bg);
                holder.price.setText(price);
            }
        }
        return convertView;
    }


    /**
     * Holds the views of one cell so recycled cells skip findViewById.
     */
    private class BookViewHolder {
        ImageView cover;
        TextView title;
        TextView price;

    }
}
