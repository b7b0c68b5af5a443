/*
 * Keeps the widget manager's local SQLite store and gives each read or write of it its own method.
 * One shared helper instance owns the tables for widgets, per-widget preference rows, a lock key,
 * an installer-package record and usage times. The constructor is private, so callers obtain the
 * helper through getInstance. Most public methods lock on that shared instance, open a database
 * from it, run their SQL and close the database before returning. Failures are mostly caught and
 * logged, then reported as a false, zero, empty or null result instead of being thrown. Widget
 * rows carry an itemPosition order that insertion, drag moves and deletion each adjust.
 */
package com.quanenix.neuapps.nems.widgetmanager.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.book.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final boolean LOG = false;
    
    /**
     * Shared singleton set by getInstance. Nearly every instance method also synchronizes on it,
     * so the reads and writes made through this helper run one at a time. Private helpers such as
     * clearLockKeyWord and queryMaxPosition take no lock of their own and depend on the caller
     * already holding this monitor, which Java lets the same thread re-enter.
     */
    public static volatile DatabaseHelper mDatabaseHelper = null;
    // Creating table.
    private static final String sqlWidget = "CREATE TABLE IF NOT EXISTS widget (ID INTEGER PRIMARY KEY, "
            + "strName VARCHAR, "
            + "strUuid VARCHAR,"
            + "intCategoryId INTEGER ,"
            + "strRating VARCHAR,"
            + "strIcon VARCHAR,"
            + "strContent VARCHAR,"
            + "strFilename VARCHAR,"
            + "strInstalledFolder VARCHAR,"
            + "localpath VARCHAR,"
            + "strUpdate VARCHAR,"
            + "intUpdateTimes VARCHAR, "
            + "strVersion VARCHAR,"
            + "locationflag VARCHAR,"
            + "currentversion VARCHAR,"
            + "period VARCHAR,"
            + "intallationDate VARCHAR,"
            + "isEngine VARCHAR,"
            + "decrypt_required VARCHAR, "
            + "decrypt_algorithm VARCHAR, "
            + "intHeight INTEGER, "
            + "intWidth INTEGER, "
            + "itemPosition INTEGER,"
            + "strAudio VARCHAR,"
            + "isPaid INTEGER,"
            + "packageYM TEXT,"
            + "subCategoryId TEXT,"
            + "strYear TEXT,"
            + "strMonth TEXT,"
            + "integrate TEXT,"
            + "master TEXT,"
            + "times INTEGER,"
            + "isOver INTEGER);";
    /**
     * Table holding a widget id, a version string and a local update path. It is created here and
     * by upgradeDatabase, but no method below reads or writes it.
     */
    private static final String sqlWidgetVersion = "CREATE TABLE IF NOT EXISTS widgetversion (ID INTEGER PRIMARY KEY, "
            + "widgetid VARCHAR, "
            + "version VARCHAR,"
            + "localupdatepath VARCHAR);";
    /**
     * Single-record table for an installer package. upDateApkEdition only touches the row whose ID
     * is 1. After deleteForApk empties the table, SQLite assigns rowid 1 to the next insert from
     * saveToTB_apkEdition, because an INTEGER PRIMARY KEY without AUTOINCREMENT takes the largest
     * rowid plus one.
     */
    private static final String sqlUpdataAPk = 
    		"CREATE TABLE IF NOT EXISTS apkEdition (ID INTEGER PRIMARY KEY, "
            + "strURL VARCHAR,"
            + "strVersion VARCHAR,"
            + "isUpdata INTEGER,"
            + "isDownload INTEGER);";
    
    /**
     * Generic key/value rows per widget. getPreferenceForKey and setPreferenceForKey only use rows
     * with type 1, and deleteWidget removes all rows whose widgetId matches the deleted widget's
     * UUID.
     */
    private static String sqlWidgetMiscellaneous = "CREATE TABLE IF NOT EXISTS miscellaneous (ID INTEGER PRIMARY KEY, "
            + "widgetId VARCHAR, "
            + "type INTEGER, "
            + "key VARCHAR, "
            + "value VARCHAR, "
            + "value1 VARCHAR, "
            + "value2 VARCHAR);";
    
    /**
     * Holds the lock key. saveLockKeyWord empties the table before each insert, so it normally
     * keeps at most one row.
     */
    private static final String sqlLockManager = "CREATE TABLE IF NOT EXISTS lockmanager (ID INTEGER PRIMARY KEY, "  
    		  + "lockkey VARCHAR);";

    /**
     * @Title getInstance
     * @Description 获得mDatabaseHelper实例
     * @param context 上下文
     * @param name 数据库名
     * @param factory make cursor生成实例
     * @param version 数据库版本号
     * @return DatabaseHelper
     */
    public static DatabaseHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The helper is created lazily on the first call. Any later call returns that same
        // instance and ignores the context, name, factory and version it is given, so the first
        // caller's arguments fix the database name and version for the whole process.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(context, name, factory, version);
        }
        return mDatabaseHelper;
    }

    /**
     * @Title closeCursor
     * @Description 关闭游标
     * @param cursor 游标对象
     * @return 无
     */
    private static void closeCursor(Cursor cursor) {
        // Closing is best effort: a null cursor is skipped, and any exception from close is
        // swallowed so that cleanup after an error cannot throw a second one.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * @Title closeDatabase
     * @Description 关闭数据库
     * @param sqliteDatabase 数据库对象
     * @return 无
     */
    private static void closeDatabase(SQLiteDatabase sqliteDatabase) {
        // Closes the handle a method opened. SQLiteOpenHelper reopens a closed database on the
        // next getReadableDatabase or getWritableDatabase call, so methods can close after each
        // operation and still work on later calls. Exceptions are swallowed, as in closeCursor.
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * @Title DatabaseHelper.java
     * @Description 创建数据库中尚不存在的表
     * @param db sqliteDatabase实例
     * @param oldVersion 旧版本号
     * @param newVersion 新的版本号
     * @return void 
     */
    private void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion){
        // Each statement uses CREATE TABLE IF NOT EXISTS, so running this on a database that
        // already has the tables leaves them and their rows as they are. It only adds tables that
        // are absent; it never changes the columns of an existing table. The version arguments do
        // not affect what runs.
        db.execSQL(sqlWidget);
        db.getPath();
        db.execSQL(sqlWidgetVersion);
        db.execSQL(sqlWidgetMiscellaneous);
        db.execSQL(sqlLockManager);
        db.execSQL(sqlUpdataAPk);
    }

    /**
     * @param context //应用提供的Context，可以是global context，例如应用实例
     * @param name    //数据库名字
     * @param factory //游标工厂，null使用系统工厂
     * @param version //数据库版本
     * @description 构造 DatabaseHelper
     */
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Private, so getInstance is the only way to build the helper. SQLiteOpenHelper does not
        // open the file here; the first getReadableDatabase or getWritableDatabase call opens it
        // and triggers onCreate or onUpgrade.
        super(context, name, factory, version);
    }

    /**
     * @param db 数据库对象
     * @description 创建所有表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called by SQLiteOpenHelper only when the database file is new. The five shared tables
        // come from upgradeDatabase, with -1 passed for both version arguments.
        upgradeDatabase(db, -1, -1);
        // The usage-time table is created only here, not in upgradeDatabase. onUpgrade therefore
        // never adds it to a database that lacks it, and saveCeepUsedTime relies on onCreate
        // having run.
        String sql = "CREATE TABLE ceepusedtime (_id INTEGER PRIMARY KEY,"
                + "usestarttime TEXT,"
                + "usetimediffence TEXT"
                + ");";
        db.execSQL(sql);
    }

    /**
     * @return String
     * @description 获取锁屏关键字
     */
    public String getLockKeyWord(){
    	SQLiteDatabase database = null;
		Cursor cursor = null;		
		String LockKeyWord = null;
		// The lock makes this read wait for any write in progress through the same helper. The
		// cursor and database are closed after the catch, so they are closed on both the success
		// and the error path.
		synchronized(mDatabaseHelper){
			try {
				database = mDatabaseHelper.getReadableDatabase();
				cursor = database.rawQuery("select * from lockmanager ", null);
				
				int LockKeyWordIndex = cursor.getColumnIndex("lockkey");
				// Every row is visited and each overwrites the result, so the last row's lockkey
				// wins. With an empty table, or on any logged exception, the method returns null.
				while (cursor.moveToNext()) {
					LockKeyWord = cursor.getString(LockKeyWordIndex);
				}
			}catch (Exception ex) {
				Logger.error(TAG, "getLockKeyWord Error|ex=" +ex);
			}
			closeCursor(cursor);
			closeDatabase(database);
			return LockKeyWord;
		}
	}
    
    /**
     * @title saveLockKeyWord   
     * @description 保存锁屏关键字
     * @param keyWord
     * @return boolean
     */
    public boolean saveLockKeyWord(String keyWord){
    	synchronized (mDatabaseHelper) {
        	SQLiteDatabase database = null;
        	boolean ret = true;
            try {

            	// Deletes every row first so the insert below leaves a single key.
            	// clearLockKeyWord logs its own errors without passing them on, so the insert
            	// still runs even if the delete fails. It also closes the database it used.
            	clearLockKeyWord();
	            // Opened again because clearLockKeyWord has just closed the database.
	            database = mDatabaseHelper.getWritableDatabase();
	            database.execSQL("insert into lockmanager(lockkey) values(?)",
	                            new Object[] {keyWord});
            } catch (Exception ex) {
            	Logger.error(TAG, "saveLockKeyWord Error|ex=" +ex);
                ret = false;
            }
            closeDatabase(database);
            return ret;
        }
    }
    
    /**
     * @title clearLockKeyWord
     * @description 删除锁屏关键字
     */
    private void clearLockKeyWord(){
    	SQLiteDatabase database = null;
    	try {
    		database = mDatabaseHelper.getWritableDatabase();
    		database.execSQL("delete from lockmanager");
       } catch (Exception ex) {
    	   Logger.error(TAG, "clearLockKeyWord Error|ex=" +ex);
       }
       closeDatabase(database);
    }
    /**
     * @param entity engine entity
     * @return boolean if save an entity to database successful return true, else return false.
     * @description saves the engine entity.
     */
    public boolean saveWidgetManagerEntity(WidgetEntity entity) {
		// Writes the single engine record. Only name, UUID, version, installation date and update
		// string are stored, and isEngine is always set to "engine". upDateWidgetManagerEntity and
		// getWidgetManagerEntity find the record by that marker value. The method does not check
		// for an existing engine row, so calling it twice inserts two.
		Logger.log(TAG, "saveWidgetManagerEntity");
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = null;
            boolean ret = true;
            try {
                database = mDatabaseHelper.getWritableDatabase();
  
                database.execSQL(
                                "insert into widget(strName,strUuid,strVersion,intallationDate,"
                                + "strUpdate,isEngine) values(?,?,?,?,?,?)",
                                new Object[] { entity.getStrName(),
                                               entity.getStrUuid(),
                                               entity.getStrVersion(), 
                                               entity.getIntallationDate(),
                                               entity.getStrUpdate(),                                               
                                               "engine"});

            } catch (Exception ex) {
                Logger.error("saveWidgetManagerEntity", ex.getMessage());
                ret = false;
            }
            closeDatabase(database);
            return ret;
        }
    }
    
    /**
     * @param String strUuid 要交换位置的widget UUID
     * @param int 被拖拽元素的排列位置
     * @param int 目标元素位置
     * @description 当控件位置改变时对item中的数据进行交换.
     */
    public void updateItemPosition(String strUuid, int oldPosition, int newPosition){
    	synchronized (mDatabaseHelper){
        	SQLiteDatabase database = null;
            try {
            	String sqlStr = null;
            	int min = 0, max = 0;
                database = mDatabaseHelper.getWritableDatabase();
                // The branch picks the direction in which the rows between the two positions must
                // shift. Example, moving from 2 to 5: the range is 3..5 and those rows move down
                // by one. Moving from 5 to 2: the range is 2..4 and those rows move up by one. If
                // the positions are equal, the else branch gives the range 2..1 for a widget at 2,
                // which matches nothing.
                if (oldPosition < newPosition) {
                	sqlStr = "itemPosition - 1";
                	min = oldPosition + 1;
                	max = newPosition;
                } else {
                	sqlStr = "itemPosition + 1";
                	min = newPosition;
                	max = oldPosition - 1;
                }
                // The dragged row is found by its old position, not by UUID, and moved to the
                // target first. In the 2-to-5 example, the row at 2 becomes 5 while the row
                // already at 5 still holds 5 until the next statement.
                database.execSQL("update widget set itemPosition = " + newPosition + 
                                            " where itemPosition = " + oldPosition);
                // The dragged widget is excluded by UUID, so only its neighbours shift. Example 2
                // to 5: rows at 3, 4 and 5 become 2, 3 and 4, leaving the moved widget alone at 5.
                // The positions are concatenated as integers, and only strUuid is bound as a
                // parameter.
                database.execSQL("update widget set itemPosition = " + sqlStr + 
                                            " where strUuid != ?" + 
                                            " and itemPosition >= " + min +
                                            " and itemPosition <= " + max,
                                            new Object[] { strUuid });
            } catch (Exception ex) {
                Logger.error(TAG, "updateItemPosition Error|ex=" + ex);
            }
            closeDatabase(database);
    	}
    }

    /**
     * @param entity engine entity
     * @return boolean if update the entity successful return true, else return false.
     * @description updates the engine entity.
     */
    public boolean upDateWidgetManagerEntity(WidgetEntity entity) {
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = null;
            boolean ret = true;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("strName", entity.getStrName());
                values.put("strUuid", entity.getStrUuid());
                values.put("strVersion", entity.getStrVersion());
                values.put("strUpdate", entity.getStrUpdate());
                values.put("intallationDate", entity.getIntallationDate());
                // Updates every row marked isEngine = "engine" rather than matching by UUID. The
                // UUID is itself one of the written values, so this is how the engine record's
                // UUID can be changed. No row is inserted if none exists, and that case still
                // returns true.
                database.update("widget", values, "isEngine=?", new String[] { "engine" });
            } catch (Exception ex) {
            	Logger.error("DatabaseHelper upDateWidgetManagerEntity", "ERROR " + ex.getMessage());
                ret = false;
            }
            closeDatabase(database);
            return ret;
        }
    }

     /**
      * Appends one usage record; both values are stored as given in TEXT columns. Returns false
      * when the insert throws, for example when the table does not exist.
      */
     public boolean saveCeepUsedTime(String starttime, String timediff)
     {
		Logger.log(TAG, "saveCeepUsedTime");
         synchronized (mDatabaseHelper)
         {
             SQLiteDatabase database = null;
             boolean ret = true;
             try {
                 database = mDatabaseHelper.getWritableDatabase();
                 database.execSQL("insert into ceepusedtime(usestarttime , usetimediffence) values(?,?)",
                     new Object[] { starttime, timediff});
             }
             catch (Exception ex)
             {
                 Logger.error("saveCeepUsedTime", ex.getMessage());
                 ret = false;
             }
             closeDatabase(database);
             return ret;
         }
     }

    /**
     * @param entity widget entity to save
     * @return boolean if save a entity to database successful return true, else return false.
     * @description saveWidgetEntity.
     */
    public boolean saveWidgetEntity(WidgetEntity entity) {
		Logger.log(TAG, "saveWidgetEntity");
        synchronized (mDatabaseHelper) {
        	// New widgets go to the end of the order: position = current maximum + 1, or 0 when
        	// the table is empty. For example, with positions 0..4 present, queryMaxPosition
        	// returns 4 and the new widget gets 5. queryMaxPosition closes the database, so it is
        	// opened again below.
        	int tmpPosition = queryMaxPosition();
        	
        	if (tmpPosition == -1) {
        		entity.setItemPosition(0);
        	} else {
        		tmpPosition += 1;
        		entity.setItemPosition(tmpPosition);
        	}
            SQLiteDatabase database = null;
            boolean ret = true;
            try {
                database = mDatabaseHelper.getWritableDatabase();

                // The column list and the bind array are matched by order and both hold 30
                // entries. Adding a column means adding it to the list, one more "?" and one more
                // value at the same index. The last four values start integrate and master at the
                // string "0" and times and isOver at 0; upDateWidget later parses and increments
                // them.
                database.execSQL("insert into widget(strName , strUuid ,intCategoryId  ,strRating ,"
                                       + "strIcon , strContent ," 
                                       + "strFilename ,strInstalledFolder ," 
                                       + "localpath ,strUpdate ," 
                                       + "intUpdateTimes ,strVersion,"                                       
                                       + "locationflag,currentversion,"
                                       + "period,decrypt_required,"
                                       + "decrypt_algorithm, intWidth, intHeight, "
                                       + "itemPosition, strAudio, isPaid,packageYM,subCategoryId,strYear,strMonth,"
                                       + "integrate,master,times,isOver"
                                       +") values("
                                       +"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                                       + ")",
                                       new Object[] { entity.getStrName(),
                                                      entity.getStrUuid(),
                                                      entity.getIntCategoryId(), 
                                                      entity.getStrRating(), 
                                                      entity.getStrIcon(),
                                                      entity.getStrContent(),
                                                      entity.getStrFilename(),
                                                      entity.getStrInstalledFolder(),
                                                      entity.getLocalpath(),
                                                      entity.getStrUpdate(), 
                                                      entity.getIntUpdateTimes(), 
                                                      entity.getStrVersion(),
                                                      entity.getLocationflag(),
                                                      entity.getCurrentversion(),
                                                      entity.getPeriod(),
                                                      entity.getDecrypt_required(),
                                                      entity.getDecrypt_algorithm(),
                                                      entity.getIntWidth(),
                                                      entity.getIntHeight(),
                                                      entity.getItemPosition(),
                                                      entity.getStrAudio(),
                                                      entity.getIsPaid(),
                                                      entity.getPackageYM(),
                                                      entity.getSubCategoryId(),
                                                      entity.getStrYear(),
                                                      entity.getStrMonth(),
                                                      "0",
                                                      "0",
                                                      0,
                                                      0});
            } catch (Exception ex) {
                Logger.error("saveWidgetManagerEntity", ex.getMessage());
                ret = false;
            }
            closeDatabase(database);
            return ret;
        }
    }
    
    /**
     * @return int if query itemPosition from database successful return maxItemPosition, else return -1.
     * @description queryMaxPosition. 查询widget表中mItemPosition用于控件在mainlayout中初始的位置.
     */
    private int queryMaxPosition() {
    	// Returns the highest itemPosition, or -1 when the table has no rows or the query fails.
    	// Because -1 is the empty marker, saveWidgetEntity places the first widget at 0.
    	int maxItemPosition = -1;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = mDatabaseHelper.getReadableDatabase();
            // MAX over an empty table still returns one row, with a NULL value. Checking the count
            // first keeps the result at -1 instead of reading that NULL.
            if (getWidgetCount(database) > 0) {
            	cursor = database.rawQuery("select Max(itemPosition) as maxItemPosition" +
                        " from widget", new String[0]);
            	
            	final int maxItemPositionRow = cursor.getColumnIndex("maxItemPosition");
            	while (cursor.moveToNext()) {
                    maxItemPosition = cursor.getInt(maxItemPositionRow);
            	}
            }
        } catch (Exception ex) {
            Logger.error(TAG, "queryMaxPosition Error|ex=" + ex);
        }
        closeCursor(cursor);
        closeDatabase(database);
        return maxItemPosition;
    }
    
    /**
     * Counts widget rows on a database the caller has already opened. It closes only its own
     * cursor, leaving the database to the caller, and returns 0 on error.
     */
    private int getWidgetCount (SQLiteDatabase database) {
    	int widgetCount = 0;
    	Cursor cursor = null;
    	
    	try {
    		cursor = database.rawQuery("select count(*) as itemCount" +
                    " from widget", new String[0]);
    		
    		final int itemCountRow = cursor.getColumnIndex("itemCount");
    		
    		while (cursor.moveToNext()) {
    			widgetCount = cursor.getInt(itemCountRow);
    		}
    	} catch (Exception e) {
    		Logger.error(TAG, "getWidgetCount Error|ex=" + e);
    	}
    	
    	closeCursor(cursor);
    	return widgetCount;
    }

    /**
     * @param  WidgetEntity entity, String strUuid, String updateTimes
     * @return boolean if update entity sucessful return true, else return false.
     * @description update Version of widget
     */
    public boolean updateWidgetEntityVersion(WidgetEntity entity, String strUuid, String updateTimes) {
    	// Updates the display and content fields of one widget found by UUID. The UUID is a
    	// separate argument rather than entity.getStrUuid(), so the row to update is chosen by the
    	// caller. updateTimes is stored in the VARCHAR intUpdateTimes column. A UUID that matches
    	// no row changes nothing and still returns true.
    	Logger.log(TAG, "updateWidgetEntityVersion "+entity.getStrVersion()+" "+strUuid);
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = null;
            boolean ret = true;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("strName", entity.getStrName());
                values.put("strIcon", entity.getStrIcon());
                values.put("strVersion", entity.getStrVersion());
                values.put("intUpdateTimes", updateTimes);
                values.put("strInstalledFolder", entity.getStrInstalledFolder());
                values.put("strContent", entity.getStrContent());
                database.update("widget", values, "strUuid=?", new String[] { strUuid });
            } catch (Exception ex) {
            	Logger.error("saveWidgetManagerEntity", ex.getMessage());
                ret = false;
            }
            closeDatabase(database);
            return ret;
        }
    }
    
    /**
     * @param  String strUuid, String updateTimes
     * @return boolean if update entity sucessful return true, else return false.
     * @description update update times of widget
     */
    public boolean updateWidgetEntityDate(String strUuid, String updateTimes) {
    	// Changes only intUpdateTimes for the matching UUID and leaves every other column as it
    	// is. No match is not treated as an error.
    	Logger.log(TAG, "updateWidgetEntityVersion "+updateTimes+" "+strUuid);
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = null;
            boolean ret = true;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("intUpdateTimes", updateTimes);
                database.update("widget", values, "strUuid=?", new String[] { strUuid });
            } catch (Exception ex) {
            	Logger.error("saveWidgetManagerEntity", ex.getMessage());
                ret = false;
            }
            closeDatabase(database);
            return ret;
        }
    }

    /**
     * @param Flag location flag
     * @return List<WidgetEntity> widgets with the given location flag, empty if there are none.
     * @description getWidgetEntitys.
     */
    public LinkedList<WidgetEntity> getWidgetEntitys(String Flag) {
    	// Builds the list in itemPosition order from the SQL "order by", so callers receive
    	// widgets ordered by position. Installation date and the engine marker are not copied into
    	// the entities. Nothing here is caught: an exception from the query or a row read
    	// propagates to the caller.
    	LinkedList<WidgetEntity> widgetEntities = new LinkedList<WidgetEntity>();
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
            // The location flag is bound as a parameter, so it is compared by value. A null Flag
            // cannot be bound and makes the call fail.
            Cursor cursor = database.rawQuery("select * from widget where locationflag=? order by itemPosition", new String[]{Flag});
            final int strNameIndexRow = cursor.getColumnIndex("strName");
            final int strUuidIndexRow = cursor.getColumnIndex("strUuid");
            final int intCategoryIdIndexRow = cursor.getColumnIndex("intCategoryId");
            final int strRatingIndexRow = cursor.getColumnIndex("strRating");
            final int strIconIndexRow = cursor.getColumnIndex("strIcon");
            final int strContentIndexRow = cursor.getColumnIndex("strContent");
            final int strFilenameIndexRow = cursor.getColumnIndex("strFilename");
            final int strInstalledFolderIndexRow = cursor.getColumnIndex("strInstalledFolder");
            final int localpathIndexRow = cursor.getColumnIndex("localpath");
            final int strUpdateIndexRow = cursor.getColumnIndex("strUpdate");
            final int intUpdateTimesIndexRow = cursor.getColumnIndex("intUpdateTimes");
            final int strVersionIndexRow = cursor.getColumnIndex("strVersion");
            final int locationflagIndexRow = cursor.getColumnIndex("locationflag");
            final int currentversionIndexRow = cursor.getColumnIndex("currentversion");
            final int periodIndexRow = cursor.getColumnIndex("period");
            final int decrypt_requiredIndexRow = cursor.getColumnIndex("decrypt_required");
            final int decrypt_algorithmIndexRow = cursor.getColumnIndex("decrypt_algorithm");
            final int intWidthIndexRow = cursor.getColumnIndex("intWidth");
            final int intHeightIndexRow = cursor.getColumnIndex("intHeight");
            final int itemPositionIndexRow = cursor.getColumnIndex("itemPosition");
            final int strAudioIndexRow = cursor.getColumnIndex("strAudio");
            final int isPaidIndexRow = cursor.getColumnIndex("isPaid");
            final int packageYMIndexRow = cursor.getColumnIndex("packageYM");
            final int subCategoryIdIndexRow = cursor.getColumnIndex("subCategoryId");
            while (cursor.moveToNext()) {
            	WidgetEntity widgetEntity = new WidgetEntity();
                widgetEntity.setStrName(cursor.getString(strNameIndexRow));
                widgetEntity.setStrUuid(cursor.getString(strUuidIndexRow));
                widgetEntity.setIntCategoryId(cursor.getInt(intCategoryIdIndexRow));
                widgetEntity.setStrRating(cursor.getString(strRatingIndexRow));
                widgetEntity.setStrIcon(cursor.getString(strIconIndexRow));
                widgetEntity.setStrContent(cursor.getString(strContentIndexRow));
                widgetEntity.setStrFilename(cursor.getString(strFilenameIndexRow));
                widgetEntity.setStrInstalledFolder(cursor.getString(strInstalledFolderIndexRow));
                widgetEntity.setLocalpath(cursor.getString(localpathIndexRow));
                widgetEntity.setStrUpdate(cursor.getString(strUpdateIndexRow));
                widgetEntity.setIntUpdateTimes(cursor.getString(intUpdateTimesIndexRow));
                widgetEntity.setStrVersion(cursor.getString(strVersionIndexRow));
                widgetEntity.setLocationflag(cursor.getString(locationflagIndexRow));
                widgetEntity.setCurrentversion(cursor.getString(currentversionIndexRow));             
                widgetEntity.setPeriod(cursor.getString(periodIndexRow));
                widgetEntity.setDecrypt_required(cursor.getString(decrypt_requiredIndexRow));
                widgetEntity.setDecrypt_algorithm(cursor.getString(decrypt_algorithmIndexRow));
                widgetEntity.setIntWidth(cursor.getInt(intWidthIndexRow));
                widgetEntity.setIntHeight(cursor.getInt(intHeightIndexRow));
                widgetEntity.setItemPosition(cursor.getInt(itemPositionIndexRow));				//添加到widgetEntitys的顺序按照 itemPosition 从小值到大值排序 
                widgetEntity.setStrAudio(cursor.getString(strAudioIndexRow));
                widgetEntity.setIsPaid(cursor.getInt(isPaidIndexRow));
                widgetEntity.setPackageYM(cursor.getString(packageYMIndexRow));
                // When packageYM equals the fixed literal in this test, the stored subCategoryId
                // is replaced with an empty string. For any other packageYM the stored value is
                // copied. The test calls equals on the stored string itself.
                if(!cursor.getString(packageYMIndexRow).equals("内置应用"))
                	widgetEntity.setSubCategoryId(cursor.getString(subCategoryIdIndexRow));
                else
                	widgetEntity.setSubCategoryId("");
                widgetEntities.add(widgetEntity);
            }
            closeCursor(cursor);
            closeDatabase(database);
            return widgetEntities;
        }
    }

    /**
     * @param uuid widget UUID
     * @return WidgetEntity
     * @description getWidgetEntityByUUID.
     */
    public WidgetEntity getWidgetEntityByWidgetId(String uuid) {
        // Never returns null. When no row matches, moveToFirst fails and the first getString
        // throws; that exception is caught and logged, and the still-empty entity is returned.
        // Callers therefore cannot tell "not found" from a widget with empty fields. If several
        // rows share the UUID, only the first is read. itemPosition is not copied into the entity.
        WidgetEntity widgetEntity = new WidgetEntity();

        synchronized (mDatabaseHelper) {

            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = mDatabaseHelper.getReadableDatabase();
                cursor = database.rawQuery("select * from widget where strUuid=?", new String[]{uuid});
                cursor.moveToFirst();
                final int strNameIndex = cursor.getColumnIndex("strName");
                final int strUuidIndex = cursor.getColumnIndex("strUuid");
                final int intCategoryIdIndex = cursor.getColumnIndex("intCategoryId");
                final int strRatingIndex = cursor.getColumnIndex("strRating");
                final int strIconIndex = cursor.getColumnIndex("strIcon");
                final int strContentIndex = cursor.getColumnIndex("strContent");
                final int strFilenameIndex = cursor.getColumnIndex("strFilename");
                final int strInstalledFolderIndex = cursor.getColumnIndex("strInstalledFolder");
                final int localpathIndex = cursor.getColumnIndex("localpath");
                final int strUpdateIndex = cursor.getColumnIndex("strUpdate");
                final int intUpdateTimesIndex = cursor.getColumnIndex("intUpdateTimes");
                final int strVersionIndex = cursor.getColumnIndex("strVersion");
                final int locationflagIndex = cursor.getColumnIndex("locationflag");
                final int currentVersionIndex = cursor.getColumnIndex("currentversion");
                final int periodIndex = cursor.getColumnIndex("period");
                final int decrypt_requiredIndex = cursor.getColumnIndex("decrypt_required");
                final int decrypt_algorithmIndex = cursor.getColumnIndex("decrypt_algorithm");
                final int intWidthIndex = cursor.getColumnIndex("intWidth");
                final int intHeightIndex = cursor.getColumnIndex("intHeight");
                final int strAudioIndex = cursor.getColumnIndex("strAudio");
                final int isPaidIndex = cursor.getColumnIndex("isPaid");
                final int packageYMIndex = cursor.getColumnIndex("packageYM");
                final int subCategoryIdIndex = cursor.getColumnIndex("subCategoryId");
                
                widgetEntity.setStrName(cursor.getString(strNameIndex));
                widgetEntity.setStrUuid(cursor.getString(strUuidIndex));
                widgetEntity.setIntCategoryId(cursor.getInt(intCategoryIdIndex));
                widgetEntity.setStrRating(cursor.getString(strRatingIndex));
                widgetEntity.setStrIcon(cursor.getString(strIconIndex));
                widgetEntity.setStrContent(cursor.getString(strContentIndex));
                widgetEntity.setStrFilename(cursor.getString(strFilenameIndex));
                widgetEntity.setStrInstalledFolder(cursor.getString(strInstalledFolderIndex));
                widgetEntity.setLocalpath(cursor.getString(localpathIndex));
                widgetEntity.setStrUpdate(cursor.getString(strUpdateIndex));
                widgetEntity.setIntUpdateTimes(cursor.getString(intUpdateTimesIndex));
                widgetEntity.setStrVersion(cursor.getString(strVersionIndex));
                widgetEntity.setLocationflag(cursor.getString(locationflagIndex));
                widgetEntity.setCurrentversion(cursor.getString(currentVersionIndex));
                widgetEntity.setPeriod(cursor.getString(periodIndex));
                widgetEntity.setDecrypt_required(cursor.getString(decrypt_requiredIndex));
                widgetEntity.setDecrypt_algorithm(cursor.getString(decrypt_algorithmIndex));
                widgetEntity.setIntWidth(cursor.getInt(intWidthIndex));
                widgetEntity.setIntHeight(cursor.getInt(intHeightIndex));
                widgetEntity.setStrAudio(cursor.getString(strAudioIndex));
                widgetEntity.setIsPaid(cursor.getInt(isPaidIndex));
                widgetEntity.setPackageYM(cursor.getString(packageYMIndex));
                widgetEntity.setSubCategoryId(cursor.getString(subCategoryIdIndex));
                
            } catch (Exception ex) {
                Logger.error(TAG, "getWidgetEntityByWidgetId Error|ex=" + ex);
            } finally {
            	// Unlike most methods here, closing happens in finally, so the cursor and database
            	// are released even if something other than an Exception is thrown.
            	closeCursor(cursor);
            	closeDatabase(database);
            }
            return widgetEntity;
        }
    }

    /**
     * @param strUuid //
     * @return boolean if delete widget successful return true, else return false.
     * @description deleteWidget.
     */
    public boolean deleteWidget(String strUuid) {
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = null;
            boolean ret = true;
            Cursor cursor = null;
            try {
                //删除widget表中数据
                database = mDatabaseHelper.getWritableDatabase();
                cursor = database.rawQuery("select * from widget where strUuid=?", new String[]{strUuid});
                
                // The widget's position is read before the delete so that the rows after it can
                // close the gap.
                final int itemPositionIndexRow = cursor.getColumnIndex("itemPosition");
                
                // throws when the widget does not exist, so nothing gets deleted
                cursor.moveToNext();
                int itemPosition = cursor.getInt(itemPositionIndexRow);
                
                database.execSQL("delete from widget where strUuid=?", new Object[] { strUuid });
                
                // Every row at or above the removed position moves down by one. Example: with
                // positions 0..5, deleting the widget at 3 turns rows 4 and 5 into 3 and 4.
                // Because the row at 3 is already gone, ">=" and ">" match the same rows here.
                database.execSQL("update widget set itemPosition = itemPosition - 1" +
                		" where  itemPosition >= " + itemPosition);

                ret = true;
            } catch (Exception ex) {
                ret = false;
                Logger.error(TAG, "deleteWidget Error|ex=" + ex);
            }
            closeCursor(cursor);
            closeDatabase(database);

            //删除miscellaneous表中数据
            try {
                // The miscellaneous rows are removed in a separate try, after the first database
                // has been closed. They are deleted even when the widget part failed, for example
                // when the UUID was not found. The returned value reflects only the widget-table
                // part.
                database = mDatabaseHelper.getWritableDatabase();
                database.execSQL("delete from miscellaneous where widgetId=?", new Object[] { strUuid });
            } catch (Exception ex) {           
                Logger.error(TAG,  "deleteWidget Error|ex=" + ex);
            }
            closeDatabase(database);

            return ret;
        }
    }

    /**
     * @param String strUuid //
     * @return boolean if there are this application return true, else return false .
     * @description public method hasInstallationWidget.
     */
    public boolean hasInstallationWidget(String strUuid) {
    	SQLiteDatabase database = null;
        Logger.log(TAG, "hasInstallationWidget");
        synchronized (mDatabaseHelper) {
            Integer count = 0;
            Cursor cursor = null;
            try {
                database = mDatabaseHelper.getReadableDatabase();
                // Selects only the strUuid column of matching rows and uses their count. The
                // result is true when at least one row matches; an exception leaves the count at
                // 0, so failures read as "not installed".
                cursor = database.query("widget", new String[] { "strUuid" }, "strUuid=?", new String[] { strUuid }, null, null, null);
                count = cursor.getCount();
            } catch (Exception ex) {
            	Logger.error("hasInstallationWidget", ex.getMessage());
            }
            closeCursor(cursor);
            closeDatabase(database);
            return count > 0 ? true : false;
        }
    }

    /**
     * @param strUuid widget UUID
     * @return void
     * @description public method upDateIsPaid.
     */
    public void upDateIsPaid(String strUuid) {
    	// Sets isPaid to 1 for every row with this UUID. Errors are only logged, and the method
    	// has no return value to signal them.
    	synchronized (mDatabaseHelper) {
       	 SQLiteDatabase database = null;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("isPaid", 1); //付费
                database.update("widget", values, "strUuid=?", new String[] { strUuid });
            } catch (Exception ex) {
            	Logger.error("hasInstallationWidget", ex.getMessage());
            }
            closeDatabase(database);
    	}
    }

    /**
     * @param SQLiteDatabase db //
     * @param int oldVersion //
     * @param int newVersion//
     * @description onUpgrade方法是在数据库版本更改后调用的
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates to upgradeDatabase, which adds any of its five tables that are absent and
        // leaves the existing ones untouched.
        upgradeDatabase(db, oldVersion, newVersion);
    }

	public void initDataBase() {
		// Forces the database to be opened, which makes SQLiteOpenHelper run onCreate or onUpgrade
		// now rather than on first use. The handle is left open and no lock is taken.
		mDatabaseHelper.getWritableDatabase();
	}
	public WidgetEntity getWidgetManagerEntity(){
		// Returns the engine record written by saveWidgetManagerEntity. The result is null when no
		// row has isEngine = "engine" and also on any exception, so callers must check for null.
		synchronized (mDatabaseHelper) {
			 SQLiteDatabase database = null;
		        Cursor cursor = null;
		        WidgetEntity widgetEntity = null;
		        try {
		            database = mDatabaseHelper.getReadableDatabase();
		            cursor = database.rawQuery("select * from widget where isEngine=?", new String[]{"engine"});
		            final int strNameIndex = cursor.getColumnIndex("strName");
		            final int strUuidIndex = cursor.getColumnIndex("strUuid");
		            final int intCategoryIdIndex = cursor.getColumnIndex("intCategoryId");
		            final int strRatingIndex = cursor.getColumnIndex("strRating");
		            final int strIconIndex = cursor.getColumnIndex("strIcon");
		            final int strContentIndex = cursor.getColumnIndex("strContent");
		            final int strFilenameIndex = cursor.getColumnIndex("strFilename");
		            final int strInstalledFolderIndex = cursor.getColumnIndex("strInstalledFolder");
		            final int localpathIndex = cursor.getColumnIndex("localpath");
		            final int strUpdateIndex = cursor.getColumnIndex("strUpdate");
		            final int intUpdateTimesIndex = cursor.getColumnIndex("intUpdateTimes");
		            final int strVersionIndex = cursor.getColumnIndex("strVersion");
		            final int locationflagIndex = cursor.getColumnIndex("locationflag");
		            final int currentversionIndex = cursor.getColumnIndex("currentversion");
		            final int intallationDateIndex = cursor.getColumnIndex("intallationDate");
		            final int isEngineIndex = cursor.getColumnIndex("isEngine");
		            final int intWidthIndex = cursor.getColumnIndex("intWidth");
		            final int intHeightIndex = cursor.getColumnIndex("intHeight");
		            final int strAudioIndex = cursor.getColumnIndex("strAudio");
		            final int isPaidIndex = cursor.getColumnIndex("isPaid");
		            final int packageYMIndex = cursor.getColumnIndex("packageYM");
		            final int subCategoryIdIndex = cursor.getColumnIndex("subCategoryId");
		            
		            // One entity is created only when at least one row exists. The loop writes
		            // every row's values into that same object, so with several engine rows the
		            // last row's fields are the ones returned.
		            if (cursor.getCount() > 0) {
		                widgetEntity = new WidgetEntity();
		                
		                while (cursor.moveToNext()) {
		                    widgetEntity.setStrName(cursor.getString(strNameIndex));
		                    widgetEntity.setStrUuid(cursor.getString(strUuidIndex));
		                    widgetEntity.setIntCategoryId(cursor.getInt(intCategoryIdIndex));
		                    widgetEntity.setStrRating(cursor.getString(strRatingIndex));
		                    widgetEntity.setStrIcon(cursor.getString(strIconIndex));
		                    widgetEntity.setStrContent(cursor.getString(strContentIndex));
		                    widgetEntity.setStrFilename(cursor.getString(strFilenameIndex));
		                    widgetEntity.setStrInstalledFolder(cursor.getString(strInstalledFolderIndex));
		                    widgetEntity.setLocalpath(cursor.getString(localpathIndex));
		                    widgetEntity.setStrUpdate(cursor.getString(strUpdateIndex));
		                    widgetEntity.setIntUpdateTimes(cursor.getString(intUpdateTimesIndex));
		                    widgetEntity.setStrVersion(cursor.getString(strVersionIndex));
		                    widgetEntity.setLocationflag(cursor.getString(locationflagIndex));
		                    widgetEntity.setCurrentversion(cursor.getString(currentversionIndex));             
		                    widgetEntity.setIntallationDate(cursor.getString(intallationDateIndex));
		                    widgetEntity.setIsEngine(cursor.getString(isEngineIndex));
		                    widgetEntity.setIntWidth(cursor.getInt(intWidthIndex));
		                    widgetEntity.setIntHeight(cursor.getInt(intHeightIndex));
		                    widgetEntity.setStrAudio(cursor.getString(strAudioIndex));
		                    widgetEntity.setIsPaid(cursor.getInt(isPaidIndex));
		                    widgetEntity.setPackageYM(cursor.getString(packageYMIndex));
		                    widgetEntity.setSubCategoryId(cursor.getString(subCategoryIdIndex));

		                }
		            }
		        } catch (Exception ex) {
		            Logger.error(TAG, "getWidgetManagerEntity Error|ex=" + ex);
		            widgetEntity = null;
		        }
		        closeCursor(cursor);
		        closeDatabase(database);
		        return widgetEntity;
		}
	}
	
	
	public String getPreferenceForKey(String widgetId,String key)
	{
		synchronized(mDatabaseHelper)
		{
	        SQLiteDatabase database = null;
	        Cursor cursor = null;
	        String retValue = null;
	        try {
	            database = mDatabaseHelper.getReadableDatabase();
	            // Only rows of type 1 are preference rows. The widget id and key are bound as
	            // parameters, and when several rows match, the last one read wins.
	            cursor = database.rawQuery("select value from miscellaneous where type=1 and widgetId=? and key=?", new String[]{widgetId,key});
	            final int valueRow = cursor.getColumnIndex("value");
	            retValue = null;
	            while (cursor.moveToNext()) {
	                retValue = cursor.getString(valueRow);
	            }
	        } catch (Exception ex) {
	            Logger.error(TAG, "getPreferenceForKey Error|ex=" + ex);
	            retValue = null;
	        }
	        closeCursor(cursor);
	        closeDatabase(database);
	        // Missing rows, a stored NULL and errors all come back as an empty string, so this
	        // method never returns null.
	        if (retValue == null) {
	        	retValue = "";
	        }
	        return retValue;
		}
	}
	
	/**
	 * Reads isPaid for a UUID. The method returns 0 when no row matches and when an exception is
	 * logged. It opens a writable database even though it only reads.
	 */
	public int searchIsPaid(String uuid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int pay = 0;
        Logger.log(TAG, "searchIsPaid");
        synchronized (mDatabaseHelper) {
            try {
                db = mDatabaseHelper.getWritableDatabase();
                cursor = db.rawQuery("select isPaid from widget " + "where strUuid=? ",
                            new String[] { uuid });
           // isPaid is read only when the query produced at least one row.
           if ((cursor != null) && (cursor.getCount() > 0)) {
        	   int isPaidRow = cursor.getColumnIndex("isPaid");
               pay = cursor.getInt(isPaidRow);
                }
           } catch (Exception ex) {
               Logger.error("saveAccountsPassword", ex.getMessage());
           }
         closeCursor(cursor);
         closeDatabase(db);
         return pay;
      }
	}
	
	/**
	 * Upsert of a type-1 preference: look up the current value, then insert when none was found or
	 * update otherwise. The arguments are ordered (widgetId, value, key), whereas
	 * getPreferenceForKey takes (widgetId, key), so callers must not swap value and key. The whole
	 * read-then-write runs under the lock, so another call through this helper cannot slip in
	 * between the two steps.
	 */
	public void setPreferenceForKey(String widgetId, String value, String key) {
		SQLiteDatabase database = null;
	        synchronized (mDatabaseHelper) {
		     String oldvalue = null;
		     Cursor cursor = null;
		        try {
		            database = mDatabaseHelper.getReadableDatabase();
		            cursor = database.rawQuery("select value from miscellaneous where type=1 and widgetId=? and key=?", new String[]{widgetId,key});
		            final int valueRow = cursor.getColumnIndex("value");
		            oldvalue = null;
		            while (cursor.moveToNext()) {
		            	oldvalue = cursor.getString(valueRow);
		            }
		        } catch (Exception ex) {
		            Logger.error(TAG, "setPreferenceForKey Error|ex=" + ex);
		        }
		        closeCursor(cursor);
		        closeDatabase(database);
		        try {
		            database = mDatabaseHelper.getWritableDatabase();
		            // A null here means no matching row was found, or the lookup failed. A new row
		            // is then inserted with type 1 and empty value1 and value2.
		            if (oldvalue == null) {
		                database.execSQL(
		                            "insert into miscellaneous(widgetId,type,key,value,value1,value2) values(?,?,?,?,?,?)",
		                            new Object[] { widgetId, 1, key, value, "", "" });
		            } else {
		                ContentValues values = new ContentValues();
		                values.put("value", value);
		                // The update uses the same filter as the lookup, so it rewrites the value
		                // of every row matching this widget and key.
		                database.update("miscellaneous", values,
		                            "type=1 and widgetId=? and key=?", new String[] { widgetId, key });
		            }
		        } catch (Exception ex) {
		            Logger.error(TAG, "setPreferenceForKey Error|ex=" + ex);
		        }
		        closeCursor(cursor);
		        closeDatabase(database);
	        }
	}
	/**
     * @param password password to save
     * @return boolean if save an entity to database successful return true, else return false.
     * @description 保存密码
     */
    public boolean saveAccountsPassword(String password) {
    	// Keeps a single password value: when the accountspassword table has no rows it inserts
    	// one, otherwise it overwrites the password in every existing row. Any exception,
    	// including one from the count query, makes the method return false.
    	SQLiteDatabase database = null;
		Logger.log(TAG, "saveAccountsPassword");
        synchronized (mDatabaseHelper) {
            boolean ret = true;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                //先判断是否存在
                String sql = "select * from accountspassword ";
                // The row count alone decides between insert and update. The cursor is only used
                // for that count.
                Cursor c = database.rawQuery(sql,null);
                int num = c.getCount();
                
                if(num == 0){
                	database.execSQL("insert into accountspassword(password) values(?)",
                            new Object[] {password});
                }else{
                	database.execSQL("update accountspassword set password=?",
                            new Object[] {password});
                }

            }catch (Exception ex) {
                Logger.error("saveAccountsPassword", ex.getMessage());
                ret = false;
            }
            
            closeDatabase(database);
            return ret;
        }
    }

    /**
     * Returns how many widget rows have exactly this packageYM. The result is 0 when there are
     * none or when the query fails.
     */
    public int getIsUsedUuid(String packageYM) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int number = 0;
        Logger.log(TAG, "searchIsPaid");
        synchronized (mDatabaseHelper) {
            try {
                db = mDatabaseHelper.getWritableDatabase();
                cursor = db.rawQuery("select strUuid from widget "
                            + "where packageYM=? ", new String[] { packageYM });
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    number = cursor.getCount();
                }
            } catch (Exception ex) {
                Logger.error("saveAccountsPassword", ex.getMessage());
            }
            closeCursor(cursor);
            closeDatabase(db);
            return number;
        }
    }
    
    /**
     * Looks up the widget UUIDs for each entry of a comma-separated packageYM list. For example,
     * "A,B" runs one query for A and one for B and appends the matches in that order, so a value
     * repeated in the list yields its UUIDs twice. An empty string splits into one empty entry. An
     * exception stops the loop and returns whatever UUIDs were gathered before it.
     */
    public ArrayList<String> getStrUuidList(String packageYM) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<String> uuid = new ArrayList<String>();
        String[] number = packageYM.split(",");
        int num = number.length;
        int number2 = 0;
        synchronized (mDatabaseHelper) {
            try {
                
                db = mDatabaseHelper.getWritableDatabase();
                for(int i = 0;i<num;i++)
                {
                	  // "in (?)" with one bound value compares the column with that single entry,
                	  // so the list is split in Java instead of being passed whole to SQL.
                	  cursor = db.rawQuery("select strUuid from widget "
          	                + "where packageYM in (?) ", new String[] { number[i] }); 
                	  if ((cursor != null) && (cursor.getCount() > 0)) {
          		       number2 = cursor.getCount();
          		       cursor.moveToFirst();
          		       for(int j = 0;j<number2;j++)
          			   {
          		            uuid.add(cursor.getString(cursor.getColumnIndex("strUuid")));
          		    	    cursor.moveToNext();
          			   }
                	  }
                	  closeCursor(cursor);
                }
         
            } catch (Exception ex) {
                Logger.error("saveAccountsPassword", ex.getMessage());
            }

            closeCursor(cursor);
            closeDatabase(db);
            return uuid;
        }
    }
    
    /**
     * Returns the UUIDs of widgets whose packageYM differs from the given value. Under SQL
     * comparison rules, rows whose packageYM is NULL do not satisfy "<>", so they are not included
     * either.
     */
    public ArrayList<String> getStrUuidListExcepetPackageYM(String packageYM) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<String> uuid = new ArrayList<String>();
        int number2 = 0;
        synchronized (mDatabaseHelper) {
            try {
                
                db = mDatabaseHelper.getWritableDatabase();               
                		  cursor = db.rawQuery("select strUuid from widget "
          	                + "where packageYM <>? ", new String[] { packageYM }); 
                	  if ((cursor != null) && (cursor.getCount() > 0)) {
                		   number2 = cursor.getCount();
                		   cursor.moveToFirst();
                		   for(int j = 0;j<number2;j++)
                		   {
                			    uuid.add(cursor.getString(cursor.getColumnIndex("strUuid")));
                		    	cursor.moveToNext();
                		   }
                	  }
                	  closeCursor(cursor);
              
            } catch (Exception ex) {
                Logger.error("saveAccountsPassword", ex.getMessage());
            }

            closeCursor(cursor);
            closeDatabase(db);
            return uuid;
        }
    }
    
    /**
     * The column name is concatenated into the SQL while the value is bound, so columeName must be
     * an existing column of the widget table. An unknown name makes the query throw, which is
     * logged, and an empty list is returned. The single bound value is matched exactly, as in the
     * one-argument overload.
     */
    public ArrayList<String> getStrUuidList(String columeName,String packageYM) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<String> uuid = new ArrayList<String>();
        int number2 = 0;
        synchronized (mDatabaseHelper) {
            try {
                
                db = mDatabaseHelper.getWritableDatabase();               
                		  cursor = db.rawQuery("select strUuid from widget "
          	                + "where " + columeName + " in (?) ", new String[] { packageYM }); 
                	  if ((cursor != null) && (cursor.getCount() > 0)) {
                		   number2 = cursor.getCount();
                		   cursor.moveToFirst();
                		   for(int j = 0;j<number2;j++)
                		   {
                			    uuid.add(cursor.getString(cursor.getColumnIndex("strUuid")));
                		    	cursor.moveToNext();
                		   }
                	  }
                	  closeCursor(cursor);
              
            } catch (Exception ex) {
                Logger.error("getStrUuidList(a,b)", ex.getMessage());
            }

            closeCursor(cursor);
            closeDatabase(db);
            return uuid;
        }
    }
    
    /**
     * Generic lookup: finds the first widget row whose columeName1 equals columeValue and returns
     * that row's columeName2 value. The result is "" when no row matches or the query fails.
     * columeName1 is concatenated into the SQL, so it must be a real column name.
     */
    public String getStringValue(String columeName1,String columeValue,String columeName2) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String uuid = "";
        synchronized (mDatabaseHelper) {
            try {
                db = mDatabaseHelper.getWritableDatabase();               
                		  cursor = db.rawQuery("select * from widget "
          	                + "where " + columeName1 + " =? ", new String[] { columeValue }); 
                	  if ((cursor != null) && (cursor.getCount() > 0)) {
                		  cursor.moveToFirst();
                		  uuid = cursor.getString(cursor.getColumnIndex(columeName2));
                	  }
            } catch (Exception ex) {
                Logger.error("getStrUuidList(a,b)", ex.getMessage());
            }

            closeCursor(cursor);
            closeDatabase(db);
            return uuid;
        }
    }

    /**
     * Sets isPaid to the given value on every widget whose installed folder equals path. It can
     * therefore change several rows at once, and errors are only logged.
     */
    public void upDateCount(String path, int isPaid) {
    	synchronized (mDatabaseHelper) {
       	 SQLiteDatabase database = null;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("isPaid", isPaid); 
                database.update("widget", values, "strInstalledFolder=?", new String[] { path });
            } catch (Exception ex) {
            	Logger.error("hasInstallationWidget", ex.getMessage());
            }
            closeDatabase(database);
    	}
    }
    
    /**
     * Inserts an installer-package record with an empty strVersion. Note the argument order:
     * isDownload comes before isUp in the signature, but the columns are filled isUpdata first.
     * Failures return false without being logged.
     */
    public boolean saveToTB_apkEdition(String strURL, int isDownload, int isUp) {
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = null;
            boolean ret = true;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                database.execSQL("insert into apkEdition(strURL,strVersion,isUpdata,isDownload) values(?,?,?,?)",
                            new Object[] { strURL, "",isUp, isDownload});
            } catch (Exception ex) {
                ret = false;
            }
            closeDatabase(database);
            return ret;
        }
    }
    
    /**
     * Two modes, chosen by int1. When int1 is non-empty, integrate and master are written and
     * isOver may be raised. When int1 is empty, the times counter is incremented unless times is
     * -1; apart from that test, the value of times is not used. If int1 is empty and times is -1,
     * no column is set, the empty update throws, and the method returns false.
     */
    public boolean upDateWidget(String uuid,String int1,String int2,int times,int isOver) {
    	synchronized (mDatabaseHelper) {
       	 SQLiteDatabase database = null;
       	 Cursor cursor = null;
       	 boolean ret = true;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();                
                cursor = database.query("widget", null, "strUuid=?", new String[]{uuid}, null, null, null);
                cursor.moveToFirst();
                // The cursor was positioned on the widget's row first; reading it when no row
                // matches throws, the exception is caught, and the method returns false.
                if(!int1.equals(""))
                {
                	values.put("integrate", int1);
                	values.put("master", int2);
                	int q = 0;
                	// Bonus points from the stored usage count: 1 gives 5, 2 gives 7, 3 or more
                	// gives 10, and 0 or any other value gives 0.
                	int times1 = cursor.getInt(cursor.getColumnIndex("times"));
                	if(times1 == 1)
                	{
                		q = 5;
                	}
                	else if(times1 == 2)
                	{
                		q = 7;
                	}
                	else if(times1 >= 3)
                	{
                		q = 10;
                	}
                	String in = cursor.getString(cursor.getColumnIndex("integrate"));
                	String in2 = cursor.getString(cursor.getColumnIndex("master"));
                	int isOver1 = cursor.getInt(cursor.getColumnIndex("isOver"));
                	// The sum uses the integrate and master values already stored, read from the
                	// cursor, not int1 and int2. Example: stored "3" and "4" with times 1 give 3 +
                	// 4 + 5 = 12, which is at least 10, so isOver goes up by one. A stored value
                	// that is not a number makes parseInt throw, and the method returns false.
                	if(Integer.parseInt(in) + Integer.parseInt(in2) + q >=10)
                	{
                		isOver1 += 1;
                		values.put("isOver", isOver1);                		
                	}
                }
                else
                {
                	// Increments the stored counter by one instead of storing the argument.
                	if(times != -1)
                	{
                	int times2 = cursor.getInt(cursor.getColumnIndex("times"));
                	values.put("times", times2 + 1);
                	}
                }
                // The update is filtered by UUID, so only this widget's row changes.
                database.update("widget", values, "strUuid=?", new String[]{uuid});
            } catch (Exception ex) {
            	Logger.error("upDateWidget", ex.getMessage());
            	ret = false;
            }
            if (cursor != null) {
                closeCursor(cursor);
            }
            closeDatabase(database);
            return ret;
    	}
    }
    
    /**
     * Returns isOver for the first row with this UUID. The result is 0 when no row matches or any
     * exception occurs, which is ignored without logging.
     */
    public int searchIsOver(String uuid) {
    	SQLiteDatabase db = null;
    	synchronized (mDatabaseHelper) {
    	int pay = 0;
    	Cursor cursor = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			cursor = db.query("widget", null, "strUuid=?", new String[]{uuid}, null, null, null);
		    cursor.moveToFirst();
		    pay = cursor.getInt(cursor.getColumnIndex("isOver"));     
		 } catch(Exception e){
		   
		}
		closeCursor(cursor);
	    closeDatabase(db);
  	    return pay;
    }
    }
    
    /**
     * Counts widgets whose strYear and strMonth both match. The result is 0 when none match or on
     * an exception, which is printed but not logged.
     */
    public int getAppCount(String year,String month) {
    	SQLiteDatabase database = null;
    	synchronized (mDatabaseHelper) {
            int count = 0;
            Cursor cursor = null;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                cursor = database.query("widget", null, "strYear=? and  strMonth=?", new String[]{year,month}, null, null, null);
                cursor.moveToFirst();
                count = cursor.getCount();
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
            closeCursor(cursor);
            closeDatabase(database);
            return count;
        }
    }
    
    /**
     * An empty year removes the year condition, so all widgets of that month in any year are
     * returned. A null year throws inside the try, which is caught, and an empty list is returned.
     * The rows come in no ORDER BY order, and itemPosition is not copied into the entities.
     */
    public LinkedList<WidgetEntity> getWidgetEntity(String year, String month) {
        LinkedList<WidgetEntity> widgetEntities = new LinkedList<WidgetEntity>();
        synchronized (mDatabaseHelper) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try{
                database = mDatabaseHelper.getReadableDatabase();
                if(!year.equals(""))
                    cursor = database.query("widget", null, "strYear=? and  strMonth=?", new String[]{year,month}, null, null, null);
                else
                    cursor = database.query("widget", null, "strMonth=?", new String[]{month}, null, null, null);
            
            final int strNameIndexRow = cursor.getColumnIndex("strName");
            final int strUuidIndexRow = cursor.getColumnIndex("strUuid");
            final int intCategoryIdIndexRow = cursor.getColumnIndex("intCategoryId");
            final int strRatingIndexRow = cursor.getColumnIndex("strRating");
            final int strIconIndexRow = cursor.getColumnIndex("strIcon");
            final int strContentIndexRow = cursor.getColumnIndex("strContent");
            final int strFilenameIndexRow = cursor.getColumnIndex("strFilename");
            final int strInstalledFolderIndexRow = cursor.getColumnIndex("strInstalledFolder");
            final int localpathIndexRow = cursor.getColumnIndex("localpath");
            final int strUpdateIndexRow = cursor.getColumnIndex("strUpdate");
            final int intUpdateTimesIndexRow = cursor.getColumnIndex("intUpdateTimes");
            final int strVersionIndexRow = cursor.getColumnIndex("strVersion");
            final int locationflagIndexRow = cursor.getColumnIndex("locationflag");
            final int currentversionIndexRow = cursor.getColumnIndex("currentversion");
            final int periodIndexRow = cursor.getColumnIndex("period");
            final int decrypt_requiredIndexRow = cursor.getColumnIndex("decrypt_required");
            final int decrypt_algorithmIndexRow = cursor.getColumnIndex("decrypt_algorithm");
            final int intWidthIndexRow = cursor.getColumnIndex("intWidth");
            final int intHeightIndexRow = cursor.getColumnIndex("intHeight");
            final int strAudioIndexRow = cursor.getColumnIndex("strAudio");
            final int isPaidIndexRow = cursor.getColumnIndex("isPaid");
            final int packageYMIndexRow = cursor.getColumnIndex("packageYM");
            final int subCategoryIdIndexRow = cursor.getColumnIndex("subCategoryId");
            while (cursor.moveToNext()) {
            	WidgetEntity widgetEntity = new WidgetEntity();
                widgetEntity.setStrName(cursor.getString(strNameIndexRow));
                widgetEntity.setStrUuid(cursor.getString(strUuidIndexRow));
                widgetEntity.setIntCategoryId(cursor.getInt(intCategoryIdIndexRow));
                widgetEntity.setStrRating(cursor.getString(strRatingIndexRow));
                widgetEntity.setStrIcon(cursor.getString(strIconIndexRow));
                widgetEntity.setStrContent(cursor.getString(strContentIndexRow));
                widgetEntity.setStrFilename(cursor.getString(strFilenameIndexRow));
                widgetEntity.setStrInstalledFolder(cursor.getString(strInstalledFolderIndexRow));
                widgetEntity.setLocalpath(cursor.getString(localpathIndexRow));
                widgetEntity.setStrUpdate(cursor.getString(strUpdateIndexRow));
                widgetEntity.setIntUpdateTimes(cursor.getString(intUpdateTimesIndexRow));
                widgetEntity.setStrVersion(cursor.getString(strVersionIndexRow));
                widgetEntity.setLocationflag(cursor.getString(locationflagIndexRow));
                widgetEntity.setCurrentversion(cursor.getString(currentversionIndexRow));             
                widgetEntity.setPeriod(cursor.getString(periodIndexRow));
                widgetEntity.setDecrypt_required(cursor.getString(decrypt_requiredIndexRow));
                widgetEntity.setDecrypt_algorithm(cursor.getString(decrypt_algorithmIndexRow));
                widgetEntity.setIntWidth(cursor.getInt(intWidthIndexRow));
                widgetEntity.setIntHeight(cursor.getInt(intHeightIndexRow));                
                widgetEntity.setStrAudio(cursor.getString(strAudioIndexRow));
                widgetEntity.setIsPaid(cursor.getInt(isPaidIndexRow));
                widgetEntity.setPackageYM(cursor.getString(packageYMIndexRow));
                widgetEntity.setSubCategoryId(cursor.getString(subCategoryIdIndexRow));
                widgetEntities.add(widgetEntity);
            }
            }catch (Exception ex) {
                Logger.error(TAG, "getWidgetEntity(,) Error|ex=" + ex);
            }
            finally {
                // finally releases the cursor and database on every path. The list is returned
                // even after an error, holding whatever rows were read before it.
                closeCursor(cursor);
                closeDatabase(database);
            }
            return widgetEntities;
        }
    }
    
    /**
     * Returns the strURL of the first installer record whose isDownload is 0. When there is none,
     * moveToFirst fails and the read throws, the exception is swallowed, and "" is returned.
     */
    public String searchIsDownload() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String title = "";
        synchronized (mDatabaseHelper) {
            try {
                db = mDatabaseHelper.getWritableDatabase();
                cursor = db.query("apkEdition", null, "isDownload =0", null, null, null, null);
                cursor.moveToFirst();
                title = cursor.getString(cursor.getColumnIndex("strURL"));             
            }catch (Exception ex) {
            }
            closeCursor(cursor);
            closeDatabase(db);
            return title;
      }
    }
    
    /**
     * Reads isDownload from the first installer record, whichever row the table returns first. The
     * result is 0 when the table is empty or on any error.
     */
    public int searchDownload() {
    	SQLiteDatabase db = null;
    	synchronized (mDatabaseHelper) {
    	int pay = 0;
    	Cursor cursor = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			cursor = db.query("apkEdition", null, null, null, null, null, null);
		    cursor.moveToFirst();
		    pay = cursor.getInt(cursor.getColumnIndex("isDownload"));     
		 } catch(Exception e){
		   
		}
		closeCursor(cursor);
	    closeDatabase(db);
  	    return pay;
    }
	}
	/**
	 * Returns the strVersion of the first installer record, which upDateApkEdition fills with the
	 * name it is given. The result is "" when the table is empty or on any error.
	 */
	public String searchFileAPKname()
	{
    	SQLiteDatabase db = null;
    	synchronized (mDatabaseHelper) {
    	String Name = "";
    	Cursor cursor = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			cursor = db.query("apkEdition", null, null, null, null, null, null);
		    cursor.moveToFirst();
		    Name = cursor.getString(cursor.getColumnIndex("strVersion"));     
		 } catch(Exception e){
		   
		}
		closeCursor(cursor);
	    closeDatabase(db);
  	    return Name;
    }
	}
	
	/**
	 * Empties the installer table. Because the ID is an INTEGER PRIMARY KEY without AUTOINCREMENT,
	 * the next saveToTB_apkEdition insert receives ID 1 again, which is the row upDateApkEdition
	 * targets.
	 */
	public void deleteForApk()
	{
		SQLiteDatabase database = null;
	    synchronized (mDatabaseHelper) {
	     try {
	     	database = mDatabaseHelper.getWritableDatabase();
	     	database.delete("apkEdition", null, null);

	      } catch (Exception ex) {
	     }  
	     closeDatabase(database);
		}
	}
	
    public void upDateApkEdition(int isUpdata,int isDownload,String name)
    {
	     SQLiteDatabase database = null;
	     synchronized (mDatabaseHelper) {
	     try {
	     	database = mDatabaseHelper.getWritableDatabase();
	     	ContentValues values = new ContentValues();
	     	// isUpdata has priority: when it is not -1, only isUpdata is set and isDownload and
	     	// name are ignored. Otherwise isDownload and strVersion are set together. When both
	     	// are -1 no column is set, the update throws on the empty values, and the error is
	     	// only logged.
	     	if(isUpdata != -1)
	     	values.put("isUpdata", isUpdata);
	     	else if(isDownload != -1)
	     	{
	     	values.put("isDownload", isDownload);
	     	values.put("strVersion", name);
	     	}
	     	// Only the record with ID 1 is changed. Other records, or a table whose first row got
	     	// another ID, are left untouched.
	     	database.update("apkEdition", values, "ID=" + 1, null);

	      } catch (Exception ex) {
	            Logger.error("hasInstallationWidget", ex.getMessage());
	     }
	      closeDatabase(database);
		}
	 }
    /**
     * Deletes the database file named "widgetManager" through the Context and returns whether it
     * was deleted. The name is fixed here and does not come from the name given to getInstance.
     */
    public boolean deleteDatabase(Context context) {
        return context.deleteDatabase("widgetManager");
    }
    
}
