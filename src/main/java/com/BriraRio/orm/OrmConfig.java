/*
 * Holds the database file name, schema version and content provider authority, and registers the
 * entity classes in a static list. Session prefixes every content URI with AUTHORITIES and names
 * each table after a class's simple name.
 */
package com.BriraRio.orm;

import com.BriraRio.data.Book;
import com.BriraRio.data.BookGallery;
import com.BriraRio.data.BookLabel;
import com.BriraRio.data.ChatModel;
import com.BriraRio.data.CouponInfo;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.DownloadState;
import com.BriraRio.data.EpubBookMark;
import com.BriraRio.data.Goods;
import com.BriraRio.data.GoodsInfo;
import com.BriraRio.data.Msg;
import com.BriraRio.data.PublisherLogo;
import com.BriraRio.data.ScreenModel;
import com.BriraRio.data.Series;
import com.BriraRio.data.User;
import com.BriraRio.data.UserBook;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;

import java.util.ArrayList;

// 配置数据库的版本号
public class OrmConfig {
	public static final String DATABASE_NAME = "bookstore.db"; 
	public static final int DATABASE_VERSION = 33; 
	public static final String AUTHORITIES = "com.BriraRio.orm.OrmProvider";

	/**
	 * Filled once when the class loads, in the order below; the list is public and mutable, so
	 * later code could add or remove entries.
	 */
	public static final ArrayList<Class> sOrmClassList = new ArrayList<Class>();
	static {
		sOrmClassList.add(Book.class);
		sOrmClassList.add(User.class);
		sOrmClassList.add(DownloadState.class);
		sOrmClassList.add(Msg.class);
		sOrmClassList.add(BookLabel.class);
		sOrmClassList.add(UserBook.class);
		sOrmClassList.add(PublisherLogo.class);
		sOrmClassList.add(BookGallery.class);
		sOrmClassList.add(DownloadQueue.class);
		sOrmClassList.add(CouponInfo.class);
		sOrmClassList.add(GoodsInfo.class);
		sOrmClassList.add(Goods.class);
		sOrmClassList.add(Series.class);
		sOrmClassList.add(EpubBookMark.class);
		sOrmClassList.add(ScreenModel.class);
		sOrmClassList.add(ChatModel.class);
		sOrmClassList.add(TeacherInfo.class);
		sOrmClassList.add(StudentInfo.class);
	}
}
