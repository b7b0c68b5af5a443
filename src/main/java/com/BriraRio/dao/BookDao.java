/*
 * Stores and queries the app's local book data through a small ORM session API: books, series,
 * labels, preferences, goods, download queues, galleries, coupons, bookmarks and launch-screen
 * records. Nearly every method follows one pattern. It opens a fresh Session on the stored
 * Context, chains prepareLoad, prepareSave or prepareDelete with an optional selection and order,
 * runs it, then destroys the session, so no connection state is kept between calls. Some methods
 * build on others: saveBook consults getSeriesById before saveSeries, and saveDownloadQueue reuses
 * an id found by getDownloadQueuesByBookId. Bookmark methods use the book engine's own Session
 * type instead, and the static ones take a Context argument rather than the instance field.
 */
package com.BriraRio.dao;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.BriraRio.data.Book;
import com.BriraRio.data.BookGallery;
import com.BriraRio.data.BookLabel;
import com.BriraRio.data.BookPreference;
import com.BriraRio.data.BookTag;
import com.BriraRio.data.CouponInfo;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.DownloadState;
import com.BriraRio.data.EpubBookMark;
import com.BriraRio.data.Goods;
import com.BriraRio.data.GoodsInfo;
import com.BriraRio.data.PublisherLogo;
import com.BriraRio.data.ScreenModel;
import com.BriraRio.data.Series;
import com.BriraRio.orm.Session;
import com.book.utils.AppUtils;
import com.neusoft.bookengine.engine.data.Bookmark;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图书DAO
 */
public class BookDao {
	/**
	 * Context handed to every Session this instance opens; the static bookmark methods ignore it
	 * and use their own argument.
	 */
	private final Context context;
	
	/**
	 * Label name that getAllLabels passes to moveLabelToFront, so that label ends up second in its
	 * result.
	 */
	private static final String DEFAULT_LABEL_NAME = "Cricket";
	
	
	public BookDao (Context context) {
		this.context = context;
	}
	
	/**
	 * 判断是否有下载队列
	 * 
	 */
	public boolean hasActiveDownloadQueue() {
		// True exactly when findDownloadQueueByState finds at least one queue record with state 1.
		DownloadQueue downloadQueue = findDownloadQueueByState(1);
		if (downloadQueue == null) { // 没有下载队列
			return false;
		} else { // 有下载队列
			return true;
		}
	}
	

	/**
	 * 获取下载队列
	 * @return 下载队列
	 */
	public DownloadQueue getActiveDownloadQueue(){
		// Same query as hasActiveDownloadQueue, but returns the first state-1 record itself, or
		// null when there is none.
		return findDownloadQueueByState(1);
	}
	
	
	/**
	 * 取得所有书籍
	 * 
	 * @return
	 */
	public ArrayList<Book> getAllBooks() {
		// Loads every Book row with no filter and no order; the session is destroyed before the
		// list is returned.
		Session session = new Session(context);
		ArrayList<Book> list = session.prepareLoad(Book.class).
				load();
		session.destroy();
		return list;
	}
	
	/**
	 * 将书城中带有指定标签的商品加入列表
	 * @param labelId [in] 标签ID
	 * @param[in,out]  goodslist
	 */
	public void addGoodsByLabel(int labelId,List<Goods> goodslist) {
		Session session = new Session(context);
		String[] selectionArgs = {"1"};
		ArrayList<Book> booklist = new ArrayList<Book>();
		// Snapshot of the caller's list taken on entry. The duplicate check below compares only
		// against it, so goods appended during this call are not in it.
		ArrayList<Goods> Goodslist1 = new ArrayList<Goods>();
		// Candidates are all goods flagged as bookstore goods, newest publishing_time first,
		// loaded through their own session.
		ArrayList<Goods> Goodslist0 = getBookstoreGoods();
		if(goodslist!= null){
			Goodslist1.addAll(goodslist);
		}
		// Set to false when a candidate's id is already present, and reset to true in the else
		// branch below, so one skipped candidate does not suppress the next.
		boolean isAdd = true;
		if(Goodslist0!=null){
			// Worked example: the caller's list holds id 3, the bookstore has ids 5, 3 and 8, and
			// only 8 carries the label. Then 3 is skipped as present, 5 finds no label, 8 is
			// appended, and the list becomes 3, 8.
			for(int i=0;i<Goodslist0.size();i++){
				if(goodslist!= null){
					for(int j=0;j<Goodslist1.size();j++){
						// A candidate whose id matches any id in the snapshot is skipped.
						if(Goodslist0.get(i).getId()==Goodslist1.get(j).getId()){
							isAdd=false;
						}
					}
				}
				if(isAdd!=false){
				// Loads the first BookLabel associated with this goods object whose id equals
				// labelId; a non-null result means the goods carries that label.
				BookLabel book = (BookLabel) session.prepareLoad(Goodslist0.get(i), BookLabel.class).setSelection("BookLabel_id =? ",new String[]{String.valueOf(labelId)}).loadFirst();
				// With a null goodslist nothing is ever appended, so the call only runs the
				// queries.
				if(book!=null && goodslist!= null){
					goodslist.add(Goodslist0.get(i));
				}
				}else{
					isAdd=true;
				}
			}
			session.destroy();
		}
	}
	
	/**
	 * 按条件查询书籍
	 * @return  书籍列表
	 */
	public ArrayList<Book> findBooks(String selection,String[] selectionArgs) {
		// selection is a where clause with ? placeholders, filled in order from selectionArgs.
		Session session = new Session(context);
		ArrayList<Book> list = session.prepareLoad(Book.class).setSelection(selection, selectionArgs).
				load();
		session.destroy();
		return list;
	}

	/**
	 * 根据id获取book
	 * @param id bookId
	 *
	 * @return book
	 */
	public Book getBookById(int id) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(id)};
		ArrayList<Book> list = session.prepareLoad(Book.class).setSelection("_id =? ", selectionArgs).
				load();
		session.destroy();
		
		// Returns the first row matching the id, or null when none matches.
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 获取书店中所有商品
	 * @return 商品列表
	 */
	public ArrayList<Goods> getBookstoreGoods() {
		Session session = new Session(context);
		String[] selectionArgs = {"1"};
		// Goods with bookstoreBook = 1, newest publishing_time first.
		ArrayList<Goods> Goodslist = session.prepareLoad(Goods.class).setSelection("bookstoreBook =? ", selectionArgs).setOrder("publishing_time desc").load();
		session.destroy();

		return Goodslist;
	}
	
	/**
	 * 按分页从本地获取书店书
	 * @param startRow   开始
	 * @param pageSize  每页数量
	 * @param bookLabel  标签
	 *
	 * @return books
	 */
	public ArrayList<Book> getLabelBooksPage(int startRow, int pageSize, BookLabel bookLabel) {
		Session session = new Session(context);
		String[] selectionArgs = {"1"};
		// First loads all books flagged bookstoreBook = 1, then keeps those that have an
		// associated BookLabel with the given label's id.
		@SuppressWarnings("unchecked")
		ArrayList<Book> list = session.prepareLoad(Book.class).setSelection("bookstoreBook =? ", selectionArgs).
				load();
		@SuppressWarnings("unchecked")
		ArrayList<Book> booklist = new ArrayList<Book>();
		for(int i=0;i<list.size();i++){
			// One association query per bookstore book. bookLabel must be non-null, since its id
			// is read on every pass.
			ArrayList<BookLabel> book = session.prepareLoad(list.get(i), BookLabel.class).setSelection("BookLabel_id =?  ",new String[]{String.valueOf(bookLabel.getId())}).
					load();
			if(book.size()>0){
				booklist.add(list.get(i));
			}
		}
		
		@SuppressWarnings("unchecked")
		ArrayList<Book> booklists = new ArrayList<Book>();
		if(booklist.size()>0){
			// Paging happens in memory over the filtered list, covering indexes startRow to
			// startRow+pageSize-1, clipped at the list end. With 25 matches, startRow 10 and
			// pageSize 10 yield items 10 to 19; startRow 30 yields an empty list.
			for(int i=startRow;i<booklist.size()&&i<startRow+pageSize;i++){
				if(booklist.get(i)!=null){
					booklists.add(booklist.get(i));
				}
			}
		}
		session.destroy();
		return booklists;
	}

	/**
	 * 获取一本书，及与其关联的series对象
	 * @param id bookId
	 *
	 * @return book
	 */
	public Book getBookWithSeries(int id) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(id)};
		// The book is loaded and this session closed before the series lookup, which opens its own
		// session.
		Book book = (Book) session.prepareLoad(Book.class).setSelection("_id =? ", selectionArgs).
				loadFirst();
		session.destroy();
		
		// 关联series对象
		if (book != null && book.getSeries() != null) {
			// Replaces the book's series reference with the full Series row of the same id. If no
			// row has that id, the series becomes null.
			book.setSeries(getSeriesById(book.getSeries().getId()));
		}
		
		return book;
	}
	
	/**
	 * 获取书架中所有书籍
	 * 
	 * @return
	 */
	public ArrayList<Book> getShelfBooks() {
		Session session = new Session(context);
		String[] selectionArgs = {"1"};
		// Shelf membership is booshelfBook = 1; the most recently operated books come first.
		ArrayList<Book> list = session.prepareLoad(Book.class).setSelection("booshelfBook =? ", selectionArgs).setOrder("operatetime desc").
				load();
		session.destroy();
		return list;
	}

	
	/**
	 * 获取书架中某个Series的所有书
	 * @param seriesId seriesId
	 *
	 * @return books
	 */
	public ArrayList<Book> getShelfBooksBySeries(int seriesId) {
		Session session = new Session(context);
		// Bound in order: the shelf flag 1, then the series id. Results are ordered oldest pubdate
		// first.
		String[] selectionArgs = {"1", String.valueOf(seriesId)};
		ArrayList<Book> list = session.prepareLoad(Book.class).
				setSelection("booshelfBook =? AND series_id =? ", selectionArgs).
				setOrder("pubdate asc").load();
		session.destroy();
		return list;
	}

	/**
	 * 获取书架中未下载或暂停的书籍
	 */
	public ArrayList<Book> getPendingShelfBooks() {
		Session session = new Session(context);
		
		String[] selectionArgs = {String.valueOf(4), "1", String.valueOf(2), "1"};
		// In SQL, AND binds tighter than OR, so this reads as (state 4 and on shelf) or (state 2
		// and on shelf). The four arguments are bound in that order.
		ArrayList<Book> list = session.prepareLoad(Book.class).setSelection("downloadState_id =? and booshelfBook =?  or downloadState_id =? and booshelfBook =? ", selectionArgs).
				load();
		session.destroy();
		return list;
	}
	
	/**
	 * 按名字称获取书籍属性
	 * @param name preferenceName
	 *
	 * @return preference
	 */
	public BookPreference getPreferenceByName(String name) {
		Session session = new Session(context);
		String[] selectionArgs = {name};
		// First preference whose name equals the argument, or null.
		BookPreference preference = (BookPreference) session.prepareLoad(BookPreference.class).setSelection("name =? ", selectionArgs).
				loadFirst();
		session.destroy();
		return preference;
	}

	/**
	 * 取所有标签（大对象）
	 * 
	 * @return 所有标签
	 */
	public ArrayList<BookLabel> getAllLabels() {
		Session session = new Session(context);

		// Labels are loaded newest id first; the default label is then moved forward.
		ArrayList<BookLabel> list = session.prepareLoad(BookLabel.class).setOrder("_id desc").
				load();
		session.destroy();
		
		return moveLabelToFront(list, DEFAULT_LABEL_NAME);
	}
	
	/**
	 * 将指定标签移动到队列前面
	 * 
	 * @param list
	 * @param labelName
	 * 
	 * @return
	 */
	private ArrayList<BookLabel> moveLabelToFront(List<BookLabel> list, String labelName) {
		// Keeps the first label in place and puts the first label named labelName second. If that
		// label is already first or absent, index stays 0 and a plain copy is returned. Example:
		// A, B, C, D with C as the named label gives A, C, B, D. Every name is read with equals,
		// so each label needs a non-null name.
		final int length = list.size();
		
		// 搜索指定标签
		int index = 0;
		for (int i = 0; length > i; ++i) {
			if (list.get(i).getName().equals(labelName)) {
				index = i;
				break;
			}
		}
		
		if (index == 0) {
			return new ArrayList<BookLabel>(list);
		}
		ArrayList<BookLabel> result = new ArrayList<BookLabel>();
		result.add(list.get(0)); // 首个标签
		result.add(list.get(index)); // 第二个标签为指定标签
		// index is above 0 here, so it is removed before position 0. Removing 0 first would shift
		// the named label to index-1. Both removals change the caller's list.
		list.remove(index);
		list.remove(0);
		result.addAll(list);
		
		return result;
	}
	
	/**
	 * 根据标签名字取标签
	 * @param name labelName
	 *
	 * @return label
	 */
	public BookLabel getLabelByName(String name) {
		Session session = new Session(context);
		String[] selectionArgs = {name};
		// Exact name match; returns the first such label or null.
		BookLabel label = (BookLabel) session.prepareLoad(BookLabel.class).setSelection("name =? ", selectionArgs).
				loadFirst();
		session.destroy();
		return label;
	}
	
	/**
	 * 取得标签
	 * 
	 * @param id
	 * @return
	 */
	public BookLabel getLabelById(int id) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(id)};
		BookLabel label = (BookLabel) session.prepareLoad(BookLabel.class).setSelection("_id =? ", selectionArgs).
				loadFirst();
		session.destroy();
		return label;
	}
	
	/**
	 * 获取downloadState
	 * @param downloadStateId downloadStateId
	 * @return 获取downloadState
	 */
	public DownloadState getDownloadState(int downloadStateId) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(downloadStateId)};
		DownloadState downloadState = (DownloadState) session.prepareLoad(DownloadState.class).setSelection("_id =? ", selectionArgs).
				loadFirst();
		session.destroy();
		return downloadState;
	}

	/**
	 * 取得所有下载状态
	 * @return 所有下载状态
	 */
	public ArrayList<DownloadState> getAllDownloadStates() {
		Session session = new Session(context);
		// All download state rows, unordered.
		ArrayList<DownloadState> list = session.prepareLoad(DownloadState.class).load();
		session.destroy();
		return list;
	}
	

	/**
	 * 初期化下载状态
	 */
	public void initDownloadStates() {
		Session session = new Session(context);
		
		// Each state row gets an explicit id. Ids 4 and 2 are the downloadState_id values that
		// getPendingShelfBooks filters on.
		DownloadState downloadState1 = new DownloadState();
		downloadState1.setId(4);
		downloadState1.setName("\u672a\u4e0b\u8f7d");
		session.prepareSave(downloadState1).save();
		
		DownloadState downloadState2 = new DownloadState();
		downloadState2.setId(1);
		downloadState2.setName("\u4e0b\u8f7d\u5b8c\u6210");
		session.prepareSave(downloadState2).save();
		
		DownloadState downloadState3 = new DownloadState();
		downloadState3.setId(2);
		downloadState3.setName("\u6682\u505c");
		session.prepareSave(downloadState3).save();

		
		DownloadState downloadState5 = new DownloadState();
		downloadState5.setId(5);
		downloadState5.setName("\u4e0b\u8f7d\u4e2d");
		session.prepareSave(downloadState5).save();
		
		DownloadState downloadState6 = new DownloadState();
		downloadState6.setId(7);
		downloadState6.setName("\u4e0b\u8f7d\u5931\u8d25");
		session.prepareSave(downloadState6).save();

		session.destroy();
	}

	/**
	 * 保存标签
	 * 
	 * @param label
	 */
	public void saveLabel(BookLabel label) {
		Session session = new Session(context);
		session.prepareSave(label).save();
		session.destroy();
	}

	/**
	 * 按条件查询书籍属性
	 * @param selection 
	 *			查询条件
	 * @param selectionArgs
	 *		     查询的参数
	 * @return 书籍属性列表
	 */
	public ArrayList<BookPreference> findPreferences(String selection, String[] selectionArgs) {
		Session session = new Session(context);
		ArrayList<BookPreference> list = session.prepareLoad(BookPreference.class).
				setSelection(selection, selectionArgs).load();
		session.destroy();
		return list;
	}
	
	/**
	 * 读取所有书籍preference
	 * 
	 * @return preferences
	 */
	public ArrayList<BookPreference> getAllPreferences() {
		Session session = new Session(context);
		// Ordered by sortOrder ascending.
		ArrayList<BookPreference> list = session.prepareLoad(BookPreference.class).
				setOrder("sortOrder asc").load();
		session.destroy();
		return list;
	}

	/**
	 * 保存book及其关联的series对象
	 *  book book实体
	 */
	public void saveBook(Book book) {
		// A null book is ignored without opening a session.
		if (null == book) {
			return;
		}
		Session session = new Session(context);
		// The book row is written first in its own session; the series handling below uses
		// separate sessions.
		session.prepareSave(book).save();
		session.destroy();
		
		
		Series series = book.getSeries();
		// 保存关联的series
		if (series != null && !TextUtils.isEmpty(series.getName())) {
			Series mergedSeries = null;
			// If a series with the same id is stored, only its name is taken from the incoming
			// object and the stored record is saved back. Otherwise the incoming series object is
			// saved as it is.
			Series oriSeries = getSeriesById(series.getId()); // 根据id查询原有的series
			if (oriSeries == null) {
				mergedSeries = book.getSeries();
			} else {
				oriSeries.setName(series.getName()); // 更新名字
				mergedSeries = oriSeries;
			}
			
			saveSeries(mergedSeries);
		}
	}

	/**
	 * 删除书籍
	 *  book book
	 */
	public void deleteBook(Book book) {
		Session session = new Session(context);
		session.prepareDelete(book).delete();
		session.destroy();
	}
	
	/**
	 * 从书架中移除指定的书
	 */
	public void removeBooksFromShelf(List<Integer> ids) {
		Session session = new Session(context);
		// Each id is resolved through getBookWithSeries, which opens its own session. The book is
		// then saved through this loop's shared session with booshelfBook set to -1. Every id must
		// exist as a book.
		for (int i = 0; i < ids.size(); ++i) {
			Book book = getBookWithSeries(ids.get(i));
			book.setBooshelfBook(-1);
			session.prepareSave(book).save();
		}
		session.destroy();
	}

	/**
	 *  book
	 * @param preserveShelf boolean
	 */
	public synchronized void saveBookPreservingShelf(Book book, boolean preserveShelf) {
		// 保持书架中原有的书，除了以下几个属性
		if (preserveShelf) {
			// Synchronized on the instance, so this read-then-save cannot interleave with
			// updateGoods, updateBook or another call here on the same BookDao. Only a stored book
			// on the shelf (booshelfBook == 1) keeps its shelf flag, local path and operatetime;
			// filePath is recomputed from the incoming book. When preserveShelf is false or
			// nothing is stored, the incoming book is saved unchanged.
			Book oriBook = getBookById(book.getId());
			if (oriBook != null) {
				int oriBooshelfBook = oriBook.getBooshelfBook();
				if (oriBooshelfBook == 1) { // 保持原有在书架中的属性
					book.setBooshelfBook(oriBooshelfBook);
					book.setFilePath(book.getFilePathByType(AppUtils.getFilePathType(false)));
					book.setFilePathLocal(oriBook.getFilePathLocal());
					book.setOperatetime(oriBook.getOperatetime());
				}
			}
		}
		
		saveBook(book);
	}

	/**
	 *  book
	 * @return
	 */
	public ArrayList<BookPreference> getPreferencesOfBook(Book book) {
		Session session = new Session(context);
		// Loads the preferences associated with the given book, using the relation form of
		// prepareLoad.
		ArrayList<BookPreference> list = session.prepareLoad(book, BookPreference.class).
				load();
		session.destroy();
		return list;
	}

	/**
	 * 读取所有series
	 * 
	 * @return series
	 */
	public ArrayList<Series> getAllSeries() {
		Session session = new Session(context);
		ArrayList<Series> list = session.prepareLoad(Series.class).load();
		session.destroy();
		return list;
	}
	

	/**
	 * 根据id获取Series
	 * @param id
	 * @return
	 */
	public Series getSeriesById(int id) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(id)};
		Series series = (Series) session.prepareLoad(Series.class).setSelection("_id =? ", selectionArgs).
				loadFirst();
		session.destroy();
		return series;
	}
	
	/**
	 * 设置系列的LOGO路径
	 * 
	 * @param seriesId
	 * @param logoPath
	 */
	public void setSeriesLogoPath(int seriesId, String logoPath) {
		// A null path returns early. Otherwise the series with seriesId must exist; its local logo
		// path is overwritten and saved in this session.
		if (logoPath == null) {
			return;
		}
		Session session = new Session(context);
		Series series = getSeriesById(seriesId);
		series.setLogo_path_loc(logoPath);
		session.prepareSave(series).save();
		session.destroy();
	}

	/**
	 * 保存系列
	 *  series
	 */
	public void saveSeries(Series series) {
		Session session = new Session(context);
		session.prepareSave(series).save();
		session.destroy();
	}
	
	/**
	 * 获取所有书签
	 * 
	 * @param context 上下文
	 * @return 书签列表
	 */
	public ArrayList<Bookmark> getBookmarks(Context context) {
		// Uses the book engine's Session rather than the app's, and the context parameter rather
		// than the field.
		com.neusoft.bookengine.engine.orm.Session session = new com.neusoft.bookengine.engine.orm.Session(context);
		ArrayList<Bookmark> list = new ArrayList<Bookmark>();
		// The empty list created above is replaced by the load result.
		list = session.prepareLoad(Bookmark.class).load();
		session.destroy();
		return list;
	}


	public void saveBookmark(Bookmark bookmark) {
		// Saved through the book engine's Session, like the other Bookmark methods.
		com.neusoft.bookengine.engine.orm.Session session = new com.neusoft.bookengine.engine.orm.Session(context);
		session.prepareSave(bookmark).save();
		session.destroy();
	}
	
	/**
	 * 获取指定书的所有书签
	 * 
	 * @param bookId
	 * @return
	 */
	public ArrayList<Bookmark> getBookmarksByBook(int bookId) {
		com.neusoft.bookengine.engine.orm.Session session = new com.neusoft.bookengine.engine.orm.Session(context);
		String[] selectionArgs = {String.valueOf(bookId)};
		// Bookmarks whose bookId matches, in the book engine's store.
		ArrayList<Bookmark> list = session.prepareLoad(Bookmark.class).
				setSelection("bookId =? ", selectionArgs).load();
		session.destroy();
		return list;
	}

	/**
	 * 保存出版社logo
	 *  publisherLogo
	 */
	public void savePublisherLogo(PublisherLogo publisherLogo) {
		Session session = new Session(context);
		session.prepareSave(publisherLogo).save();
		session.destroy();
	}
	
	/**
	 *  
	 * @return publisherLogo
	 */
	public ArrayList<PublisherLogo> getAllPublisherLogos() {
		Session session = new Session(context);
		ArrayList<PublisherLogo> list = new ArrayList<PublisherLogo>();
		list = session.prepareLoad(PublisherLogo.class).load();
		session.destroy();
		return list;
	}
	

	/**
	 *  publisherLogo
	 */
	public void updatePublisherLogo(PublisherLogo publisherLogo) {
		Session session = new Session(context);
		// Runs the same save as savePublisherLogo.
		session.prepareSave(publisherLogo).save();
		session.destroy();
	}
	
	/**
	 * 根据书籍ID获取所有附带图片
	 * @param bookId
	 * @return
	 */
	public ArrayList<BookGallery> getGalleriesByBook(int bookId) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(bookId)};
		ArrayList<BookGallery> list = session.prepareLoad(BookGallery.class).
				setSelection("bookId =? ", selectionArgs).load();
		session.destroy();
		return list;
	}
	
	/**
	 * 读取非默认的附带图片
	 * 
	 * @param bookId
	 * @return
	 */
	public ArrayList<BookGallery> getNonDefaultGalleries(int bookId) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(bookId), String.valueOf(0)};
		// defaultImg = 0 selects galleries not marked as default. bookId is bound first, then 0.
		ArrayList<BookGallery> list = session.prepareLoad(BookGallery.class).
				setSelection("bookId =? and defaultImg =? ", selectionArgs).load();
		session.destroy();
		return list;
	}
	
	/**
	 * 根据ID获取附带图片
	 * 
	 * @param id
	 * @return
	 */
	public BookGallery getGalleryById(int id) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(id)};
		BookGallery gallery = (BookGallery) session.prepareLoad(BookGallery.class).setSelection("_id =? ", selectionArgs).
				loadFirst();
		session.destroy();
		return gallery;
	}

	/**
	 * 保存附带图片
	 *  gallery
	 */
	public void saveGallery(BookGallery gallery) {
		Session session = new Session(context);
		session.prepareSave(gallery).save();
		session.destroy();
	}
	

	/**
	 * 更新附带图片
	 *  gallery
	 */
	public void updateGallery(BookGallery gallery) {
		Session session = new Session(context);
		// Runs the same save as saveGallery.
		session.prepareSave(gallery).save();
		session.destroy();
	}
	
	/**
	 * 根据标签内容取标签
	 * @param tag 标签内容
	 */
	public BookTag getTagByText(String tag) {
		Session session = new Session(context);
		String[] selectionArgs = {tag};
		// Exact text match; returns the first tag or null.
		BookTag bookTag = (BookTag) session.prepareLoad(BookTag.class).setSelection("text =? ", selectionArgs).
				loadFirst();
		session.destroy();
		return bookTag;
	}

	/**
	 * 保存下载队列
	 *  downloadQueue
	 */
	public void saveDownloadQueue(DownloadQueue downloadQueue) {
		// 原有id保存到新队列中
		ArrayList<DownloadQueue> oriList = getDownloadQueuesByBookId(downloadQueue.getBookid());
		// If queues already exist for this book, the first one's id is copied onto the incoming
		// queue, so the save carries that stored id instead of its own. Otherwise the incoming id
		// is left as given.
		if (oriList.size() > 0) {
			downloadQueue.setId(oriList.get(0).getId());
		}
		
		Session session = new Session(context);
		session.prepareSave(downloadQueue).save();
		session.destroy();
	}
	
	/**
	 * allDownloadQueues
	 * 
	 * @return 所有下载队列
	 */
	public ArrayList<DownloadQueue> getAllDownloadQueues() {
		Session session = new Session(context);
		ArrayList<DownloadQueue> list = session.prepareLoad(DownloadQueue.class).load();
		session.destroy();
		return list;
	}

	/**
	 * downloadQueue
	 * 
	 * @param type type
	 * @return downloadQueue
	 */
	public ArrayList<DownloadQueue> getDownloadQueuesByType(int type) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(type)};
		// All queues whose type column equals the argument.
		ArrayList<DownloadQueue> list = session.prepareLoad(DownloadQueue.class).setSelection("type =? ", selectionArgs).load();
		session.destroy();
		
		return list;
	}
	
	/**
	 * downloadQueue
	 * 
	 * @param bookId bookId
	 *@return downloadQueue
	 */
	public ArrayList<DownloadQueue> getDownloadQueuesByBookId(int bookId) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(bookId)};
		ArrayList<DownloadQueue> list = session.prepareLoad(DownloadQueue.class).
				setSelection("bookid =? ", selectionArgs).load();
		session.destroy();
		
		return list;
	}
	
	/**
	 * downloadQueue
	 * 
	 * @param state state
	 * @return downloadQueue
	 */
	public ArrayList<DownloadQueue> getDownloadQueuesByState(int state) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(state)};
		ArrayList<DownloadQueue> list = session.prepareLoad(DownloadQueue.class).
				setSelection("state =? ", selectionArgs).load();
		session.destroy();
		return list;
	}
	
	/**
	 * Undownloaded
	 * 
	 * @return Undownloaded downloadQueue
	 */
	public ArrayList<DownloadQueue> getUnfinishedDownloadQueues() {
		Session session = new Session(context);
		// States 6, 4, 2 and 1 are joined with OR; a queue in any other state is excluded.
		String[] selectionArgs = {String.valueOf(6), 
				String.valueOf(4), 
				String.valueOf(2), 
				String.valueOf(1)};
		ArrayList<DownloadQueue> list = session.prepareLoad(DownloadQueue.class).
				setSelection("state =? or state =? or state =? or state =?", selectionArgs).load();
		session.destroy();
		return list;
	}
	

	/**
	 * 根据下载状态取下载队列的第一个元素
	 * @param state 状态
	 * @return downloadQueue 下载队列
	 */
	public DownloadQueue findDownloadQueueByState(int state) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(state)};
		// First queue with the given state, or null. No order is set, so when several match, which
		// one comes back is not fixed here.
		DownloadQueue downloadQueue = (DownloadQueue) session.prepareLoad(DownloadQueue.class)
				.setSelection("state =? ", selectionArgs)
				.loadFirst();
		session.destroy();
		
		return downloadQueue;
	}
	

	/**
	 * 根据bookId从down队列中找元素
	 *  bookId bookId
	 * @return down队列
	 */
	public DownloadQueue getDownloadQueueByBookId(int bookId) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(bookId)};
		// Returns a single record, the first queue for the book, or null.
		// getDownloadQueuesByBookId returns them all.
		DownloadQueue downloadQueue = (DownloadQueue) session.prepareLoad(DownloadQueue.class).
				setSelection("bookid =? ", selectionArgs).loadFirst();
		session.destroy();
		
		return downloadQueue;
	}

	/**
	 * 获取正在下载的非本地下载队列
	 * @return DownloadQueue
	 */
	public ArrayList<DownloadQueue> getActiveNonLocalDownloadQueues() {
		Session session = new Session(context);
		// Bound in order: states 2, 4, 6 and 1, then 1 for location. The parentheses make the
		// location condition apply to every state.
		String[] selectionArgs = {String.valueOf(2),
				String.valueOf(4),
				String.valueOf(6),
				String.valueOf(1),
				String.valueOf(1)
		};
		ArrayList<DownloadQueue> list = session.prepareLoad(DownloadQueue.class).
				setSelection("( state =? or state =? or state =? or state =? ) and location !=? ", selectionArgs).load();
		session.destroy();
		return list;
	}
	
	/**
	 * 根据bookId和state从down队列中找元素
	 *  bookid bookId
	 * @param state state
	 * @return down下载队列
	 */
	public DownloadQueue getDownloadQueueByBookIdAndState(int bookId, int state) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(bookId), String.valueOf(state)};
		// Both bookid and state must match; first match or null.
		DownloadQueue downloadQueue = (DownloadQueue) session.prepareLoad(DownloadQueue.class).
				setSelection("bookid =? and state =? ", selectionArgs).loadFirst();
		session.destroy();
		
		return downloadQueue;
	}

	/**
	 * 删除下载队列
	 *  downloadQueue
	 */
	public void deleteDownloadQueue(DownloadQueue downloadQueue) {
		Session session = new Session(context);
		session.prepareDelete(downloadQueue).delete();
		session.destroy();
	}

	/**
	 * 保存优惠券
	 *  couponInfo
	 */
	public void saveCoupon(CouponInfo couponInfo) {
		Session session = new Session(context);
		session.prepareSave(couponInfo).save();
		session.destroy();
	}
	
	/**
	 * 获取所有优惠券
	 * 
	 * @return 优惠券
	 */
	public ArrayList<CouponInfo> getAllCoupons() {
		Session session = new Session(context);
		ArrayList<CouponInfo> list = session.prepareLoad(CouponInfo.class).load();
		session.destroy();
		
		return list;
	}
	
	/**
	 * 根据code获取优惠券
	 * @param couponCode
	 */
	public CouponInfo getCouponByCode(String couponCode) {
		Session session = new Session(context);
		String[] selectionArgs = {couponCode};
		// Exact code match; first coupon or null.
		CouponInfo couponInfo = (CouponInfo) session.prepareLoad(CouponInfo.class).setSelection("code =? ", selectionArgs).loadFirst();
		session.destroy();
		return couponInfo;
	}

	/**
	 * 删除优惠券
	 *  couponInfo
	 */
	public void deleteCoupon(CouponInfo couponInfo) {
		Session session = new Session(context);
		session.prepareDelete(couponInfo).delete();
		session.destroy();
	}

	/**
	 *  goodsInfo
	 */
	public void saveGoodsInfo(GoodsInfo goodsInfo) {
		Session session = new Session(context);
		session.prepareSave(goodsInfo).save();
		session.destroy();
	}
	
	/**
	 *  goodsInfo
	 */
	public ArrayList<GoodsInfo> getAllGoodsInfos() {
		Session session = new Session(context);
		ArrayList<GoodsInfo> list = session.prepareLoad(GoodsInfo.class).load();
		session.destroy();
		return list;
	}
	

	/**
	 * ID
	 * @param id
	 * @return goodsInfo
	 */
	public GoodsInfo getGoodsInfoById(int id) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(id)};
		// Looks the row up by _id; null when absent.
		GoodsInfo goodsInfo = (GoodsInfo) session.prepareLoad(GoodsInfo.class).setSelection("_id =? ", selectionArgs).loadFirst();
		session.destroy();
		return goodsInfo;
	}

	/**
	 *  goodsInfo
	 */
	public void deleteGoodsInfo(GoodsInfo goodsInfo) {
		Session session = new Session(context);
		session.prepareDelete(goodsInfo).delete();
		session.destroy();
	}
	
	
	/**
	 * 获取书架书籍
	 * @return book
	 */
	public Book getShelfBookById(int id) {
		Session session = new Session(context);
		String[] selectionArgs = {"1", String.valueOf(id)};
		// Both the shelf flag 1 and the id must match. Since the id picks at most the rows of one
		// book, the order clause only ranks duplicates.
		Book book = (Book) session.prepareLoad(Book.class).
				setSelection("booshelfBook =? and _id =? ", selectionArgs).
				setOrder("operatetime desc").loadFirst();
		session.destroy();
		return book;
	}

	public void deleteAllTags() {
		Session session = new Session(context);
		session.prepareDelete(BookTag.class).delete();
		session.destroy();
	}

	/**
	 * 根据ID获取商品
	 * @param id id
	 * @return goods
	 */
	public Goods getGoodsById(int id) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(id)};
		Goods goods = (Goods) session.prepareLoad(Goods.class).
				setSelection("_id =? ", selectionArgs).loadFirst();
		session.destroy();
		
		return goods;
	}

	/**
	 * 
	 * @param Goods
	 */
	public void saveGoods(Goods Goods) {
		Session session = new Session(context);
		session.prepareSave(Goods).save();
		session.destroy();
	}

	/**
	 * 
	 * @param goods
	 */
	public synchronized void updateGoods(Goods goods) {
		Session session = new Session(context);
		// Synchronized on the instance, sharing its lock with updateBook and
		// saveBookPreservingShelf.
		session.prepareSave(goods).save();
		session.destroy();
	}

	/**
	 * 
	 * @param book
	 */
	public synchronized void updateBook(Book book) {
		Session session = new Session(context);
		session.prepareSave(book).save();
		session.destroy();
	}

	/**
	 * 获取所有Goods
	 * @return goodslist
	 */
	public ArrayList<Goods> getAllGoods() {
		Session session = new Session(context);
		ArrayList<Goods> list = session.prepareLoad(Goods.class).load();
		session.destroy();
		return list;
	}

	/**
	 * 获取指定书的所有书签
	 * @param bookId bookid
	 * @return 所有书签
	 */
	public ArrayList<EpubBookMark> getEpubBookMarksByBook(int bookId) {
		Session session = new Session(context);
		String[] selectionArgs = {String.valueOf(bookId)};
		ArrayList<EpubBookMark> list = session.prepareLoad(EpubBookMark.class).
				setSelection("bookId =? ", selectionArgs).load();
		session.destroy();
		return list;
	}

	/**
	 * 书签
	 * 
	 *  epubBookMark
	 */
	public void saveEpubBookMark(EpubBookMark epubBookMark) {
		Session session = new Session(context);
		session.prepareSave(epubBookMark).save();
		session.destroy();
	}
	public void deleteEpubBookMark(EpubBookMark epubBookMark) {
		Session session = new Session(context);
		session.prepareDelete(epubBookMark).delete();
		session.destroy();
	}
	
	public Book getBookByFilePath(String name) {
		Session session = new Session(context);
		// name is wrapped in % wildcards, so any filePathLocal containing it matches; a % or _
		// inside name also acts as a wildcard. Returns the first match or null.
		String[] selectionArgs = {"%" + name + "%"};
		Book book = (Book) session.prepareLoad(Book.class).
				setSelection("filePathLocal like ? ", selectionArgs).loadFirst();
		session.destroy();
		return book;
	}
	
	/**
	 * 保存启动屏实体
	 * @param model 启动屏实体
	 */
	public void saveScreenModel(ScreenModel model) {
		Session session = new Session(context);
		session.prepareSave(model).save();
		session.destroy();
	}

	/**
	 * 读取当前时间的有效时间的启动屏实体
	 * @param times 时间
	 * @return 启动屏实体
	 */
	public ScreenModel getScreenModelAt(String times) {		
		Session session = new Session(context);
		// times is bound twice, selecting records with time_from <= times <= time_to, both ends
		// inclusive. Returns the first match or null.
		String[] selectionArgs = {times,times};
		ScreenModel model= (ScreenModel) session.prepareLoad(ScreenModel.class)
				.setSelection("time_to>=? AND time_from<=?", selectionArgs).loadFirst();
		session.destroy();
		return model;
	}
	
	/**
	 * 删除过期的的启动屏实体
	 * @param times 时间
	 */
	public void deleteExpiredScreenModels(String times) {
		Session session = new Session(context);
		String[] selectionArgs = {times};
		// Strictly less than: a record whose time_to equals times is kept.
		List<ScreenModel> modelList= (List<ScreenModel>) session.prepareLoad(ScreenModel.class)
				.setSelection("time_to<?", selectionArgs).load();
		
		for (ScreenModel screenModel : modelList) {//删除文件夹中的图片
			// The row is deleted before its image file. AppUtils.isPad decides whether the pad or
			// the mobile image URL is used.
			session.prepareDelete(screenModel).delete();//删除实体
			// The file name is the URL tail from the last slash, slash included: ".../img/b.png"
			// becomes "/b.png", which is appended to the FlashScreen folder on external storage.
			String url = AppUtils.isPad(context)? 
					screenModel.getImg_pad_url().substring(screenModel.getImg_pad_url().lastIndexOf("/")):
					screenModel.getImg_mobile_url().substring(screenModel.getImg_mobile_url().lastIndexOf("/"));
			File file = new File(Environment.getExternalStorageDirectory()+"/NeuChild/FlashScreen/"+url);            
			// A missing file is skipped, and the result of the delete is not checked.
			if(file.exists()){                 
				 file.delete();
			}  	}
		
		session.destroy();
	}
	
	/**
     * 根据书籍id更新书籍平均分和评分人数
     * @param goodsId 书籍id
     * @param averagePoint 添加评分后书籍平均分
     * @param bookRaters 添加评分后书籍的评分人数
     */
	public void updateBookScore(int goodsId,String averagePoint,String bookRaters){
		// goodsId is looked up as a Book _id, so that book must exist. The score and rater count
		// are stored as strings and saved in a new session.
		Book book =  getBookWithSeries(goodsId);
		book.setScore_average(averagePoint);
		book.setRaters(bookRaters);
		Session session = new Session(context);
		session.prepareSave(book).save();
		session.destroy();
	}
	
	/**
     * 根据用户ID读取书签
     *@param  context上下文
     *@param userId 用户ID
     * @return 书签列表
     */
    public static ArrayList<Bookmark> getBookmarksByUser(Context context,int userId){
    	// Static: uses the passed context and the book engine's Session to load bookmarks whose
    	// userId matches.
    	com.neusoft.bookengine.engine.orm.Session session = new com.neusoft.bookengine.engine.orm.Session(context);
		String[] selectionArgs = {String.valueOf(userId)};
		ArrayList<Bookmark> bookmarkList = new ArrayList<Bookmark>();
		bookmarkList = session.prepareLoad(Bookmark.class).setSelection("userId =? ", selectionArgs).load();
		session.destroy();
		return bookmarkList;
    }
    /**
     * 根据用户ID和书籍ID读取书签
     *@param context 上下文
     * userid 用户Id
     * bookId 书籍Id
     */
    public static ArrayList<Bookmark> getBookmarksByUserAndBook(Context context,int userId,int bookId) {
		com.neusoft.bookengine.engine.orm.Session session = new com.neusoft.bookengine.engine.orm.Session(context);
		String[] selectionArgs = {String.valueOf(userId), String.valueOf(bookId)};
		ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		// userId is bound first, then bookId; both must match.
		bookmarks = session.prepareLoad(Bookmark.class).setSelection("userId =? and bookId =? ", selectionArgs).load();
		session.destroy();
		return bookmarks;
	}
    
    /**
     * 删除图书数据表书签
     * @param bookMark 需要删除的书签
     */
    public static void deleteBookmark(Context context,Bookmark bookMark) {
		com.neusoft.bookengine.engine.orm.Session session = new com.neusoft.bookengine.engine.orm.Session(context);
		// Static: deletes through the book engine's Session using the passed context.
		session.prepareDelete(bookMark).delete();
		session.destroy();
	}

}
