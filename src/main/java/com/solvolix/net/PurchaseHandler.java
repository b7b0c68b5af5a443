/*
 * Handles a successful purchase response by merging the purchased files into the local book
 * database, saving the share links to preferences, and then handing the purchase to the subclass.
 * onSuccess casts the response to Purchase and calls savePurchase. savePurchase first runs the
 * base success handling that hides the loading dialog and status view, then writes each book, then
 * the share URLs, and only after that calls onPurchaseSuccess.
 */
package com.solvolix.net;

import android.content.Context;
import android.text.TextUtils;

import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.Model;
import com.BriraRio.data.Purchase;
import com.book.utils.AppUtils;
import com.book.utils.ConfigPrefs;

import java.util.List;

public abstract class PurchaseHandler extends RequestCallback {

    private Context context;

    @Override
    public void onSuccess(Model data) {
        // The cast assumes the request was made with Purchase as its response type; any other
        // model throws ClassCastException.
        savePurchase((Purchase) data);
    }

    public PurchaseHandler(Context context) {
        super(context);
        this.context = context;
    }

    public void savePurchase(Purchase purchase) {
        super.onSuccess(purchase);
        List<Book> files = purchase.getGoodsFiles();
        BookDao bookDao = new BookDao(context);
        // Each file updates the stored book with the same id if one exists, so fields not set
        // below keep their stored values.
        for (Book f : files) {

            Book book = bookDao.getBookWithSeries(f.getId());
            if (book == null) {
                book = new Book();
            }
            book.setId(f.getId());
            book.setFilePath(f.getFilePathByType(10));
            book.setExt(f.getExt());
            book.setTotalSize(book.getTotalSize());
            // SD and probation URLs and sizes are copied only when the response has a URL, so an
            // empty value never replaces a stored one.
            if (!TextUtils.isEmpty(f.getFileUrlForSD())) {
                book.setFileUrlForSD(f.getFileUrlForSD());
                book.setFileSizeSd(f.getFileSizeSd());
            }
            if (!TextUtils.isEmpty(f.getFileUrlForProbation())) {
                book.setFileUrlForProbation(f.getFileUrlForProbation());
                book.setFileSizeProbation(f.getFileSizeProbation());
            }
            book.setIsCopySd(f.getIsCopySd());
            book.setIsCopy(f.getIsCopy());
            book.setExtSd(f.getExtSd());
            book.setExtTr(f.getExtTr());
            // Marks the book as paid regardless of the flags in the response.
            book.setPay_status(1);
            book.setFree_tag(f.getFree_tag());
            book.setBookVipState(f.getBookVipState());
            bookDao.saveBook(book);
        }

        if (!AppUtils.isEmptyString(purchase.getSharedUrl())) {
            // Example: a shared URL "a?b=1" is stored unchanged as the detail URL and as
            // "a?b=1&userType=new" as the share URL.
            String sharedUrlNew = purchase.getSharedUrl() + "&userType=new";
            ConfigPrefs.setStringValue(context, "config_share_detail_url",
                    purchase.getSharedUrl());
            ConfigPrefs.setStringValue(context, "config_share_url", sharedUrlNew);
        }

        // Called last, so the subclass sees the database and preferences already updated.
        onPurchaseSuccess(purchase);

    }

    public abstract void onPurchaseSuccess(Purchase purchase);

}
