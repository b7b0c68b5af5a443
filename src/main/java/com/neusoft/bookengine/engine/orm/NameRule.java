package com.neusoft.bookengine.engine.orm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Orm使用名称规则一致性辅助库. 
 *
 */
public class NameRule {
	/**
	 * 点分隔符号. 
	 */
	private final static String SEPARATOR_DOT = ".";
	/**
	 * 下划线分割符号. 
	 */
	private final static String SEPARATOR_UNDER_LINE = "_";
	/**
	 * 空格分隔符号. 
	 */
	private final static String SEPARATOR_BLANK = " ";
	/**
	 * 关键字:as. 
	 */
	private final static String KEY_WORD_AS = " as ";
	/**
	 * 主键字段名称. 
	 */
	public final static String FIELD_PRIMARY_KEY = "id";
	/**
	 * 主键字段数据库存储名称. 
	 */
	public final static String COLUMN_PRIMARY_KEY = "_id";
	
	/**
	 * 基本类型集合有{int ,String, long}. 
	 */
	public final static HashSet<String> sBaseType;
	static{
		// Only these type names are stored as plain columns; other field types are either
		// references or ignored lists.
		sBaseType = new HashSet<String>();
		sBaseType.add(int.class.getName());
		sBaseType.add(long.class.getName());
		sBaseType.add(String.class.getName());
	}
	
	/**
	 * 创建外键名称.
	 * @param tableName 表名称.
	 * @return 外键名称.
	 */
	public static String createForeignKeyName(String tableName){
		StringBuilder sb = new StringBuilder();
		sb.append(tableName);
		// E.g. "book" gives "book_id".
		sb.append(COLUMN_PRIMARY_KEY);
		return (sb.toString());
	}
	
	/**
	 * 创建关系表名称.
	 * @param mainTable 主表名称.
	 * @param subTable 子表名称.
	 * @return 关系表名称.
	 */
	public static String createRalationTableName(String mainTable, String subTable){
		StringBuilder sb = new StringBuilder();
		sb.append(mainTable);
		// E.g. "user" and "book" give "user_book".
		sb.append(SEPARATOR_UNDER_LINE);
		sb.append(subTable);
		return (sb.toString());
	}
	
	/**
	 * 创建投影名称. 
	 * @param columnName 字段名称.
	 * @param tableName 数据表名称.
	 * @return 投影名称.
	 */
	public static String createProjectionName(String columnName, String tableName){
		// E.g. ("name", "book") gives "book.name as name", so the result column keeps the bare
		// name.
		StringBuilder sb = new StringBuilder();
		sb.append(tableName);
		sb.append(SEPARATOR_DOT);
		sb.append(columnName);
		sb.append(KEY_WORD_AS);
		sb.append(columnName);
		return(sb.toString());
	}
	
	/**
	 * 构建字段名称.
	 * <li>基本类型：int, long, String等.</li>
	 * @param f 字段.
	 * @return 数据库字段名称.
	 */
	public static String createColumnName(Field f){
		String type = f.getType().getName();
		String fieldName = f.getName();
		// A base-typed "id" maps to "_id", other base fields keep their name; ArrayList fields get
		// null (no column), any other type gets name plus "_id".
		if(sBaseType.contains(type)){
			if(FIELD_PRIMARY_KEY.equals(fieldName)){
				fieldName = COLUMN_PRIMARY_KEY;
			}
		} else if(!ArrayList.class.getName().equals(type)){
			fieldName = createForeignKeyName(fieldName);
		}else{
			fieldName = null;
		}
		return fieldName;
	}
}
