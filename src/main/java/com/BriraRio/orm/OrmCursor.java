/*
 * Wraps a Cursor and builds an object of a given class from the current row by reflection. For
 * each declared field, NameRule supplies the column. Int, long and String fields are read through
 * the Cursor getter named in sGetterMap, and ArrayList fields are skipped. Other fields get a
 * fresh instance of their type holding only the stored foreign key as its id. Any reflection
 * failure is logged and yields null rather than a half-filled object.
 */
package com.BriraRio.orm;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.book.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class OrmCursor extends CursorWrapper {
	private static final String TAG = "OrmCursor"; 
	/**
	 * Keys are Class.getName() values, so the primitive keys are int and long, matching the types
	 * NameRule treats as plain columns.
	 */
	private static final HashMap<String, String> sGetterMap ;
	
	static{
		sGetterMap = new HashMap<String, String>();
		sGetterMap.put(int.class.getName(), "getInt");
		sGetterMap.put(String.class.getName(), "getString");
		sGetterMap.put(long.class.getName(), "getLong");
	}
	
	public OrmCursor(Cursor cursor) {
		super(cursor);
	}

	/**
	 * The cursor must already sit on a row, and the class needs an accessible no-argument
	 * constructor.
	 */
	public Object getOrmObject(Class ormClass) {
		Object ormObj = null;
		String ormClassName = ormClass.getSimpleName();
		Field[] javaFields = ormClass.getDeclaredFields();

		try {
			ormObj = ormClass.newInstance();
			for (int i = 0; i < javaFields.length; ++i) {
				Field field = javaFields[i];
				field.setAccessible(true);
				Class<?> fieldType = field.getType();
				String columnName = NameRule.createColumnName(field);
				if ( columnName != null) {
					String getterName = sGetterMap.get( fieldType.getName());
					if ( getterName != null) {
						// Looks up, for example, Cursor.getLong(int) by name and calls it on the
						// wrapped cursor with the column's index.
						Method getter = Cursor.class.getDeclaredMethod(getterName, int.class);
						field.set(ormObj, getter.invoke(getWrappedCursor(), getWrappedCursor().getColumnIndex(columnName)));
					} else {
						// Foreign key: create a stub object holding only the referenced id
						int fkId = getWrappedCursor().getInt(getWrappedCursor().getColumnIndex(columnName));
						// A stored -1 means no reference, so the field keeps its default value.
						if (fkId != -1) {
							Object newObj = fieldType.newInstance();
							Field fieldId = fieldType.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
							fieldId.setAccessible(true);
							fieldId.set(newObj, fkId);
							field.set(ormObj, newObj);
						}
					}
				}
			}
		} catch (InstantiationException e) {
			Logger.e(TAG, "Can not create orm object with InstantiationException.");
			ormObj = null;
		} catch (IllegalAccessException e) {
			Logger.e(TAG, "Can not create orm object with IllegalAccessException.");
			ormObj = null;
		} catch (NoSuchMethodException e) {
			Logger.e(TAG, "" + e.getMessage());
			ormObj = null;
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, "" + e.getMessage());
			ormObj = null;
		} catch (InvocationTargetException e) {
			Logger.e(TAG, "" + e.getMessage());
			ormObj = null;
		} catch (NoSuchFieldException e) {
			Logger.e(TAG, "" + e.getMessage());
			ormObj = null;
		}
		
		return ormObj;
	}

}
