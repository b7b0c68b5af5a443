/*
 * Gives callers a fluent front end to a content provider for reflection-mapped objects:
 * prepareLoad, prepareSave and prepareDelete return small inner helpers that do their work only
 * when load, save or delete is called. Tables are named by each class's simple name, and rows are
 * addressed by content URIs under OrmConfig.AUTHORITIES. Relation tables use a main/sub path keyed
 * by the main object's id. Every helper reads the Session's context, so helpers only work before
 * destroy clears it. An id of -1 marks an object with no stored row.
 */
package com.BriraRio.orm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.book.utils.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class Session {
	//Global
	private static final String TAG = "Session"; 
	private static final String URI_PREFIX = "content://"
			+ OrmConfig.AUTHORITIES;
	
	private Context mContext = null;

	public Session(Context context) {
		mContext = context;
	}

	/**
	 * Builds a loader for the row whose id matches the object's id field, read back as an object
	 * of the same class. Returns null, after logging, when there is no id field or it cannot be
	 * read as an int.
	 */
	public OrmLoader prepareLoad(Object mainObj) {
		OrmLoader loader = null;
		Class mainObjClass = mainObj.getClass();
		try {
			Field idField = mainObjClass.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
			idField.setAccessible(true);
			int id = idField.getInt(mainObj);
			Uri mainUri = createUri( mainObjClass.getSimpleName(), id);
			loader = new OrmLoader( mainUri, mainObjClass);
		} catch (NoSuchFieldException e) {
			Logger.e(TAG, "Obj has no id field.");
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, "Can not get id.");
		} catch (IllegalAccessException e) {
			Logger.e(TAG, "Can not get id with secure problem.");
		}
		return loader;
	}

	/**
	 * Loads relation rows under the main object's id and builds them as subClass objects; for a
	 * Book with id 7 and subClass BookLabel the URI ends in Book/BookLabel/7. Returns null on the
	 * same id failures as the single-object form.
	 */
	public OrmLoader prepareLoad(Object mainObj, Class subClass) {
		OrmLoader loader = null;
		Class mainObjClass = mainObj.getClass();
		try {
			String mainObjName = mainObjClass.getSimpleName();
			String subObjName = subClass.getSimpleName();
			
			Field idField = mainObjClass.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
			idField.setAccessible(true);
			int id = idField.getInt(mainObj);
			Uri mainUri = createUri( mainObjName, subObjName, id);
			loader = new OrmLoader( mainUri, subClass);
		} catch (NoSuchFieldException e) {
			Logger.e(TAG, "Obj has no id field.");
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, "Can not get id.");
		} catch (IllegalAccessException e) {
			Logger.e(TAG, "Can not get id with secure problem.");
		}
		return loader;
	}
	
	/**
	 * Targets the whole table; narrow it with setSelection before load.
	 */
	public OrmLoader prepareLoad( Class ormClass) {
		Uri mainUri = createUri( ormClass.getSimpleName());
		OrmLoader loader = new OrmLoader( mainUri, ormClass);
		return loader;
	}
	
	public OrmMainObjSaver prepareSave( Object obj) {
		return new OrmMainObjSaver(obj);
	}
	
	public OrmRelationTableSaver prepareSave( Object mainObj, ArrayList objList, Class subClass) {
		return new OrmRelationTableSaver( mainObj, objList, subClass);
	}
	
	public OrmMainTableDeleter prepareDelete( Class ormClass) {
		return new OrmMainTableDeleter( ormClass);
	}
	
	public OrmMainObjDeleter prepareDelete( Object obj) {
		return new OrmMainObjDeleter( obj);
	}
	
	public OrmRelationTableDeleter prepareDelete( Object mainObj, Class subClass) {
		return new OrmRelationTableDeleter( mainObj, subClass);
	}
	
	public void destroy() {
		mContext = null;
	}	
	
	public class OrmLoader {
		private Uri mMainUri = null;
		private Class mMainClass = null;
		
		public HashMap< String, Uri> mColumnUriMap = new HashMap<String, Uri>();
		private String mSelection = null;
		private String[] mSelectionArgs = null;
		private String mOrder = null;
		
		public OrmLoader( Uri mainUri, Class mainClass) {
			mMainUri = mainUri;
			mMainClass = mainClass;
		}
		
		public ArrayList load() {
			return loadMainObject();
		}
		
		/**
		 * Runs the full query and keeps only the first row, so setOrder decides which one; returns
		 * null when nothing matches.
		 */
		public Object loadFirst() {
			ArrayList result = loadMainObject();
			if ( result.size()>0) {
				return result.get(0);
			} else {
				return null;
			}
		}
		
		/**
		 * Returns this so calls chain, as in setSelection(...).setOrder(...).load().
		 */
		public OrmLoader setSelection(String selection, String[] selectionArgs) {
			mSelection = selection;
			mSelectionArgs = selectionArgs;
			return this;
		}
		
		public OrmLoader setOrder(String order) {
			mOrder = order;
			return this;
		}
		
		/**
		 * Queries with a projection built from the class fields and converts each row with
		 * OrmCursor; a row that fails conversion is added as null. The returned list is never
		 * null.
		 */
		private ArrayList loadMainObject() {
			OrmCursor ormCursor = null;
			ArrayList retList = new ArrayList();
			
			try {
				ContentResolver contentResolver = mContext.getContentResolver();
				String[] projection = createProjection(mMainClass);
				Cursor cursor = contentResolver.query(mMainUri, projection,
						mSelection, mSelectionArgs, mOrder);
				ormCursor = new OrmCursor(cursor);

				while ((ormCursor != null) && !ormCursor.isClosed()
						&& ormCursor.moveToNext()) {
					Object ormObj = ormCursor.getOrmObject(mMainClass);
					retList.add(ormObj);
				}
			} catch(Exception e) {
				// A failed query returns the objects read so far
			} finally {
				// Closing in finally releases the cursor even when conversion throws midway.
				if ( ormCursor != null) {
					ormCursor.close();
				}
			}
			
			return retList;
		}

		/**
		 * Each mapped field yields one qualified, aliased column in declaration order; for
		 * example, Book fields id and title give Book._id as _id and Book.title as title. List
		 * fields add nothing, matching what OrmCursor later reads by bare name.
		 */
		private String[] createProjection(Class classObj) {
			ArrayList<String> retList = new ArrayList<String>();
			String tableName = classObj.getSimpleName();
			Field[] javaFields = classObj.getDeclaredFields();

			for (int i = 0; i < javaFields.length; ++i) {
				Field field = javaFields[i];
				String columnName = NameRule.createColumnName(field);
				if ( columnName != null) {
					retList.add(NameRule.createProjectionName(columnName, tableName));
				}
			}

			String[] ret = new String[retList.size()];
			retList.toArray(ret);
			return ret;
		}
	}
	
	public class OrmMainObjSaver {
		private Object mMainObj = null;

		public OrmMainObjSaver( Object mainObj) {
			mMainObj = mainObj;
		}
		
		/**
		 * Tries an update by id first and inserts only when no row changed. Returns the same
		 * object on success, with its id field set to the new row id after an insert. Returns null
		 * when values cannot be built, the id field is missing, or the insert fails.
		 */
		public Object save() {
			Object ret = null;
			int rowNumberOfUpdate = 0;
			Class mainObjClass = mMainObj.getClass();
			
			String tName = mainObjClass.getSimpleName();
			ContentResolver contentResolver = mContext.getContentResolver();

			try {
				Field idField = mainObjClass.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
				idField.setAccessible(true);

				// Update at first
				int id = idField.getInt(mMainObj);
				// An id of -1 marks an unsaved object, so the update is skipped.
				if (id != -1) {
					Uri uri = createUri( tName, id);
					ContentValues cv = createContentValues(mMainObj);
					if (cv == null) {
						return ret;
					}
					rowNumberOfUpdate = contentResolver.update(uri, cv, null, null);
					if ( rowNumberOfUpdate>0) {
						ret = mMainObj;
					}else {
						rowNumberOfUpdate = contentResolver.update(uri, cv, "userId =?", null);
						if ( rowNumberOfUpdate>0) {
							ret = mMainObj;
						}
					}
				}

				// Insert later
				if (rowNumberOfUpdate == 0) {
					Uri uri = createUri( tName);
					ContentValues cv = createContentValues(mMainObj);
					if (cv == null) {
						return ret;
					}
					
					// Dropping a -1 id lets the provider assign one; an insert answered with a URI
					// ending in Book/42 then sets the object's id to 42.
					Integer idInCv = cv.getAsInteger(NameRule.COLUMN_PRIMARY_KEY);
					if ( idInCv.equals(-1)) {
						cv.remove(NameRule.COLUMN_PRIMARY_KEY);
					}
					Uri ret1 = contentResolver.insert(uri, cv);
					if (ret1 != null) {
						// parseId reads the last path segment; it is narrowed to int to fit the id
						// field.
						id = (int) ContentUris.parseId(ret1);
						idField.set(mMainObj, id);
						ret = mMainObj;
					} else {
						// A null insert result is raised as IllegalAccessException so the catch
						// below logs it and save returns null.
						throw new IllegalAccessException();
					}
				}
					
			} catch (NoSuchFieldException e) {
				Logger.warn(TAG, "Can not save " + e);
			}  catch (IllegalArgumentException e) {
				Logger.warn(TAG, "Can not save " + e);
			}  catch (IllegalAccessException e) {
				Logger.warn(TAG, "Can not save " + e);
			}
			
			return ret;
		}
		
		/**
		 * Plain fields are stored as their toString text, with null kept as null, so an int 5 is
		 * stored as "5". Reference fields are stored as the referenced object's id, or -1 when the
		 * reference is null. Returns null on any reflection failure, which makes save stop and
		 * return null.
		 */
		private ContentValues createContentValues(Object mainObj) {
			ContentValues cv = new ContentValues();
			try {
				Field[] fieldList = mainObj.getClass().getDeclaredFields();
				
				for (int i = 0; i < fieldList.length; ++i) {
					String columnKey = NameRule.createColumnName( fieldList[i]);
					if ( columnKey != null) {//list fields have no column
						Class<?> fieldTypeClass = fieldList[i].getType();
						fieldList[i].setAccessible(true);
						Object fieldObj = fieldList[i].get(mainObj);
	
						if (NameRule.sBaseType.contains( fieldTypeClass.getName())) {//is base type
							cv.put(columnKey, null==fieldObj?null:fieldObj.toString());
						} else {
							int fkId = -1;
							if ( fieldObj != null) {
								Field idField = fieldTypeClass.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
								idField.setAccessible(true);
								fkId = idField.getInt(fieldObj);
							} 
							cv.put(columnKey, fkId);
						}
					}
				}
			}  catch (IllegalArgumentException e) {
				Logger.e(TAG, "Can not create content values " + e);
				cv = null;
			} catch (IllegalAccessException e) {
				Logger.e(TAG, "Can not create content values " + e);
				cv = null;
			} catch (NoSuchFieldException e) {
				Logger.e(TAG, "Can not create content values " + e);
				cv = null;
			}
			
			return cv;
		}
		
	}
	
	/**
	 * Writes link rows between one main object and a list of sub objects.
	 */
	public class OrmRelationTableSaver {
		private Object mMainObj = null;
		private ArrayList mItemList = null;
		private final Class mSubClass;

		public OrmRelationTableSaver(Object mainObj, ArrayList saveList, Class subClass) {
			mMainObj = mainObj;
			mItemList = saveList;
			mSubClass = subClass;
		}
		
		/**
		 * Returns how many links were inserted. The count is 0 when the list is null, the main id
		 * is -1, or a reflection call fails before any insert. A failure midway keeps the rows
		 * already written and returns their count.
		 */
		public int save() {
			int rows = 0;
			if ( mItemList != null) {
				try {
					ContentResolver cr = mContext.getContentResolver();
					Class mainObjClass = mMainObj.getClass();
						
					Field mainIdField = mainObjClass.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
					mainIdField.setAccessible(true);	int orderId = mainIdField.getInt(mMainObj);
					String tMainName = mainObjClass.getSimpleName();
					
					Class subClass = mSubClass;
					Field subIdField = subClass.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
					subIdField.setAccessible(true);	
					String tSubName = subClass.getSimpleName();
					
					// Deleting before inserting makes the stored links equal the list, so an empty
					// list just removes every link.
					if (orderId != -1) {
						//Erase old relation first
						cr.delete( createUri(tMainName, tSubName, orderId), null, null);

						//Write new relation
						Uri uri = createUri( tMainName, tSubName, orderId);
						ContentValues cv = new ContentValues();
						// Sub class BookLabel gives the column BookLabel_id.
						String columnName = NameRule.createForeignKeyName(tSubName);
						
						// One ContentValues is reused, each put replacing the previous id. Items
						// whose id is -1 are skipped, so ids 3, -1, 5 give two inserts and a count
						// of 2. Every item must be a subClass instance with an id readable as int.
						for (int i = 0; i < mItemList.size(); ++i) {
							int id = subIdField.getInt(mItemList.get(i));
							if (id != -1) {
								cv.put(columnName, id);
								if (cr.insert(uri, cv) != null) {
									++rows;
								}
							}
						}
					}
				} catch (NoSuchFieldException e) {
					Logger.warn(TAG, "Can not save object " + e);
				}  catch (IllegalArgumentException e) {
					Logger.warn(TAG, "Can not save object " + e);
				}  catch (IllegalAccessException e) {
					Logger.warn(TAG, "Can not save object " + e);
				}
			}
			return rows;
		}
	}
	
	public class OrmMainObjDeleter {
		
		private Object mMainObj = null;

		public OrmMainObjDeleter( Object mainObj) {
			mMainObj = mainObj;
		}
		
		/**
		 * True only when the provider reports at least one deleted row. An id of -1 returns false
		 * without calling it, as do reflection failures.
		 */
		public boolean delete() {
			boolean result = false;
			Class mainObjClass = mMainObj.getClass();
			
			String tName = mainObjClass.getSimpleName();
			ContentResolver contentResolver = mContext.getContentResolver();

			try {
				Field idField = mainObjClass.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
				idField.setAccessible(true);

				int id = idField.getInt(mMainObj);
				if (id != -1) {
					Uri uri = createUri( tName, id);
					int rowNumberOfDeletion = contentResolver.delete(uri, null,
							null);
					if (rowNumberOfDeletion > 0) {
						result = true;
					}
				}
			} catch (NoSuchFieldException e) {
				Logger.warn(TAG, "Can not delete " + e);
			} catch (IllegalArgumentException e) {
				Logger.warn(TAG, "Can not delete " + e);
			} catch (IllegalAccessException e) {
				Logger.warn(TAG, "Can not delete " + e);
			}
			return result;
		}
	}
	
	public class OrmMainTableDeleter {
		private Class mMainClass = null;

		public OrmMainTableDeleter(Class mainClass) {
			mMainClass = mainClass;
		}

		/**
		 * Deletes every row of the class's table and returns the provider's count.
		 */
		public int delete() {
			ContentResolver contentResolver = mContext.getContentResolver();
			String tName = mMainClass.getSimpleName();
			int rowNumberOfDeletion = contentResolver.delete(createUri(tName),
					null, null);
			return rowNumberOfDeletion;
		}
	}
	
	public class OrmRelationTableDeleter {
		private Object mMainObj = null;
		private Class mSubClass = null;

		public OrmRelationTableDeleter(Object mainObj, Class subClass) {
			mMainObj = mainObj;
			mSubClass = subClass;
		}

		/**
		 * Removes all links under the main object's id and returns the provider's count, or 0 when
		 * the id is -1 or cannot be read.
		 */
		public int delete() {
			Class mainObjClass = mMainObj.getClass();
			String tMainName = mainObjClass.getSimpleName();
			String tSubName = mSubClass.getSimpleName();
			ContentResolver contentResolver = mContext.getContentResolver();
			int rowNumberOfDeletion = 0;
			try {
				Field idFieldMain = mainObjClass.getDeclaredField(NameRule.FIELD_PRIMARY_KEY);
				idFieldMain.setAccessible(true);

				int idMain = idFieldMain.getInt(mMainObj);
				if (idMain != -1) {
					Uri uri = createUri( tMainName, tSubName, idMain);
					rowNumberOfDeletion = contentResolver.delete(uri, null, null);
				}
				
			} catch (NoSuchFieldException e) {
				Logger.warn(TAG, "Can not delete " + e);
			} catch (IllegalArgumentException e) {
				Logger.warn(TAG, "Can not delete " + e);
			} catch (IllegalAccessException e) {
				Logger.warn(TAG, "Can not delete " + e);
			}
			return rowNumberOfDeletion;
		}
	}
	
	private Uri createUri( String tableName) {
		return Uri.withAppendedPath(Uri.parse(URI_PREFIX), tableName);
	}
	
	/**
	 * Single-row URI; for example, table Book and id 7 give a URI ending in Book/7.
	 */
	private Uri createUri( String tableName, int idRow) {
		return ContentUris.withAppendedId( Uri.withAppendedPath(Uri.parse(URI_PREFIX), tableName), idRow);
	}	
		
	/**
	 * Relation URI: main table, sub table, then the main row id, as in Book/BookLabel/7.
	 */
	private Uri createUri( String table1Name, String table2Name, int idRow) {
		return ContentUris.withAppendedId( Uri.withAppendedPath( Uri.withAppendedPath(Uri.parse(URI_PREFIX), table1Name),table2Name), idRow);
	}
	
}
