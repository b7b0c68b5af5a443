/*
 * Fills in a book response so that its Book always carries a Series built from the book's flat
 * series fields. A response with no book is reported as a failure. The Series step runs after
 * super.onSuccess has already received the response.
 */
package com.solvolix.net;

import android.content.Context;
import android.text.TextUtils;

import com.BriraRio.data.Book;
import com.BriraRio.data.BookData;
import com.BriraRio.data.Series;
import com.BriraRio.dao.BookDao;

public class BookCallback extends	RequestCallback<BookData>{

	private BookDao bookDao;
	
	public BookCallback(Context context){
		super(context);
		bookDao =new BookDao(context);
	}
	
	@Override
	public void onSuccess(BookData response) {
		super.onSuccess(response);
		if (response != null && response.getBook() != null) {
			Book book = response.getBook();
			Series series = book.getSeries();
			// If the response already has a Series, that object is reused. Its id and name are
			// always overwritten, and each price is overwritten only when the new value is
			// non-empty.
			if (series == null) {
				series = new Series();
			}
			series.setId(book.getSeriesIdInt());
			series.setName(book.getSeriesName());
			if (!TextUtils.isEmpty(book.getSeriesPrice())) {
				series.setPrice(book.getSeriesPrice());
			}

			if (!TextUtils.isEmpty(book.getSeriesOriginalPrice())) {
				series.setOriginalPrice(book.getSeriesOriginalPrice());
			}

			book.setSeries(series);
			
		}else{
			// Status 1 with an empty message. A null response and a response without a book both
			// end up here.
			onFailure(1,"");
		}
	}
	
}
