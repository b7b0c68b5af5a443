/*
 * Maps Java fields to SQL names. An int, long or String field becomes a column of the same name,
 * with the field id mapped to the platform _id column. An ArrayList field gets no column, and a
 * field of any other type becomes a foreign key column. Session and OrmCursor both rely on these
 * rules, so projections, reads and writes agree on names.
 */
package com.BriraRio.orm;

import android.provider.BaseColumns;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

public class NameRule {
	//const
	public static final String COLUMN_PRIMARY_KEY = BaseColumns._ID;
	public static final String FIELD_PRIMARY_KEY = "id";
	
	private static final String SEPARATOR_UNDER_LINE = "_"; 
	private static final String SEPARATOR_DOT = "."; 
	private static final String SEPARATOR_BLANK = " "; 
	private static final String KEY_WORD_AS = " as ";

	public static final HashSet<String> sBaseType = new HashSet<String>();
	static {
		sBaseType.add(int.class.getName());
		sBaseType.add(long.class.getName());
		sBaseType.add(String.class.getName());
	}

	// Name rule
	public static String createForeignKeyName(String className) {
		return className + SEPARATOR_UNDER_LINE + "id";
	}

	public static String createRalationTableName(String class1Name,
			String class2Name) {
		return class1Name + SEPARATOR_UNDER_LINE + class2Name;
	}

	public static String createProjectionName(String columnName, String tableName) {
		// Example: column title of table Book gives Book.title as title; the alias lets readers
		// find the column by its bare name.
		return tableName + SEPARATOR_DOT + columnName + KEY_WORD_AS + columnName;
	}
	
	public static String createColumnName( Field field) {
		String fieldTypeName = field.getType().getName();
		String fieldName = field.getName();
		String ret;
		if ( sBaseType.contains(fieldTypeName)) {
			if ( FIELD_PRIMARY_KEY.equals(fieldName)) {
				ret = COLUMN_PRIMARY_KEY;
			} else {
				ret = fieldName;
			}
		} else {
			if ( ArrayList.class.getName().equals( fieldTypeName)) {
				ret = null;
			} else {
				// Uses the field name, not its type, so a field owner gives owner_id.
				ret = createForeignKeyName(fieldName);
			}
		}
		return ret;
	}
}
