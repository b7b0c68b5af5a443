/*
 * Holds the fixed database file name and schema version, and the list of persisted classes, which
 * holds only Bookmark, registered once in a static initializer.
 */
package com.neusoft.bookengine.engine.orm;

import com.neusoft.bookengine.engine.data.Bookmark;

import java.util.ArrayList;

/**
 * ORM配置管理类. 
 * 
 *
 */
public class OrmConfig {
	/**
	 * 数据库名称. 
	 */
	public static final String DATABASE_NAME = "book.db";
	
	/**
	 * 数据库版本. 
	 */
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * 持久化类对象集合. 
	 */
	public static final ArrayList<Class> sOrmClassList;
	static {
		sOrmClassList = new ArrayList<Class>();
		sOrmClassList.add(Bookmark.class);
	}
}
