/*
 * Wraps a Cursor so that its current row can be turned into an object by reflection. Each declared
 * field gets its column name from NameRule.createColumnName, and the field's type name picks a
 * Cursor getter from a static map. Fields of any other non-list type are read as an int id, and a
 * fresh instance of that type carrying only that id is stored. Caught reflection failures are
 * logged and make getOrmObject return null.
 */
package com.neusoft.bookengine.engine.orm;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 对象映射Cursor.
 * 
 *
 */
public class OrmCursor extends CursorWrapper {
	/**
	 * HashMap实体, 字段类型名称对应这Cursor字段类型名称. 
	 */
	private static final HashMap<String, String> sGetterMap = new HashMap<String, String>();
	static {
		// Keys are Class.getName values such as "int" and "java.lang.String", the same strings
		// NameRule.sBaseType holds, so every base-typed field finds its getter here.
		sGetterMap.put(int.class.getName(), "getInt");
		sGetterMap.put(String.class.getName(), "getString");
		sGetterMap.put(long.class.getName(), "getLong");
	}
	private static final String TAG = "OrmCursor";

	/**
	 * 构造方法. 
	 * @param c Cursor实体.
	 */
	public OrmCursor(Cursor c) {
		super(c);
	}
	
	/**
	 * 获得Orm对象. 
	 * @param c 对象类型
	 * @return 对应类型的Orm对象.
	 */
	public Object getOrmObject(Class c) {
		String className = c.getSimpleName();
		Field[] fields = c.getDeclaredFields();
		Object object = null;
		try {
			// Needs an accessible no-argument constructor; without one the catch blocks below turn
			// the failure into a null result.
			object = c.newInstance();
			for(int i = 0; i < fields.length; i++){
				Field field = fields[i];
				// 使能私有变量访问.
				field.setAccessible(true);
				Class<?> type = field.getType();
				String fieldName = NameRule.createColumnName(field);
				// A null name marks an ArrayList field, which has no column in the row and is
				// skipped.
				if(fieldName != null){
					String getterName = sGetterMap.get(type.getName());
					if(getterName != null){
						// Looks up getInt, getString or getLong(int) on the Cursor interface and
						// invokes it on the wrapped cursor with the column's index.
						Method m = Cursor.class.getDeclaredMethod(getterName, new Class[]{int.class});
						field.set(object, m.invoke(getWrappedCursor(), getWrappedCursor().getColumnIndex(fieldName)));
					}else {
						// A field of another class is stored as its foreign key column, e.g. field
						// "book" reads column "book_id"; -1 leaves the field unset.
						int id = getWrappedCursor().getInt(getWrappedCursor().getColumnIndex(fieldName));
						if(id != -1){
							// The linked object is only a stub: its id is filled and every other
							// field keeps its default.
							Object typeObject = type.newInstance();
							Field idField = type.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
							idField.setAccessible(true);
							idField.set(typeObject, id);
							field.set(object, typeObject);
						}
					}
				}
			}
		} catch (InstantiationException e) {
			Log.e(TAG, "Can not create orm object with InstantiationException.");
			object = null;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Can not create orm object with IllegalAccessException.");
			object = null;
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "" + e.getMessage());
			object = null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "" + e.getMessage());
			object = null;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "" + e.getMessage());
			object = null;
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "" + e.getMessage());
			object = null;
		}
		return object;
	}

	
}
