/*
 * Serves the ORM database through a ContentProvider whose authority is the app's package name. A
 * URI names a table, a row of a table by id, or main/sub/id, which reaches sub rows through a
 * relation table named main_sub with foreign key columns main_id and sub_id. The schema comes from
 * TableBuilder the first time the database is opened, and successful inserts, deletes and updates
 * notify content observers.
 */
package com.neusoft.bookengine.engine.orm;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The URI matcher is filled in onCreate, so query, insert, delete and update depend on onCreate
 * having run first.
 */
public class OrmProvider extends ContentProvider {
	private static final String TAG = "OrmProvider";
    private static final boolean LOGD = true;
    
    // Types of URL this provider understands.
    private static final int TABLE = 0;
    private static final int TABLE_ID = 1;
    /**
     * main/sub/#: rows of the sub table linked through the relation table to the main row with
     * that id.
     */
    private static final int MAIN_SUB = 2;
 
    private final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mOpenHelper;

    // Retrieve the Table name for the URL.
	private static String getMainTableName(Uri url) {
		return url.getPathSegments().get(0);
	}
	
    // Retrieve the sub Table name for the URL.
	private static String getSubTableName(Uri url) {
		// Second path segment, only present for MAIN_SUB URIs.
		return url.getPathSegments().get(1);
	}

    // Get the Table id for the URL.
    private static long getMainId(Uri url) {
        // Parses the last path segment as a long, e.g. 5 for .../Bookmark/5; for MAIN_SUB this is
        // the main row's id.
        return ContentUris.parseId(url);
    }

    // Quote a table or column name as an SQLite identifier.
    private static String quoteIdentifier(String name) {
        // Doubles embedded quotes, e.g. a"b becomes "a""b", so a name taken from the URI stays one
        // identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
	
    /**
     * Copies the asset of the same name to the database path only when no file exists there yet;
     * an existing file is left untouched and IO errors are printed, not thrown.
     */
    public void copyFile(String name) {
    	InputStream is = null;
        FileOutputStream fos = null;
		try {
			File file = getContext().getDatabasePath(name);
			File parent = new File(file.getParent());
			if(!parent.exists()){
				// mkdir creates only the last directory level.
				parent.mkdir();
			}
			if(!file.exists()){
				is = getContext().getResources().getAssets().open(name);
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
				while((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// Closing in finally releases the asset and the output file even when the copy fails
			// midway.
			try {
				if(is != null){
					is.close();
					is = null;
				}
				if(fos != null) {
					fos.close();
					fos = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
    
    /**
     * Creates the database schema built by TableBuilder.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, OrmConfig.DATABASE_NAME, null, OrmConfig.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (LOGD) Log.d(TAG, "creating new launcher database");
            // Runs only when the database file does not exist yet; each statement from
            // createSchemas is executed in list order.
            TableBuilder builder = new TableBuilder();
            ArrayList<String> outList = builder.createSchemas();
            for(int i = 0; i < outList.size(); i++) {
            	db.execSQL(outList.get(i));
            }
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
    }
    
    private void sendNotify(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        // A null observer argument means no observer is skipped.
        resolver.notifyChange(uri, null);
    }

    @Override
    public boolean onCreate() {
    	String authority = getContext().getPackageName();
    	// "*" matches any single segment, so any table name is accepted; "#" accepts digits only.
    	sURIMatcher.addURI(authority, "*", TABLE);
    	sURIMatcher.addURI(authority, "*/#", TABLE_ID);
    	sURIMatcher.addURI(authority, "*/*/#", MAIN_SUB);

        // The helper opens or creates the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {
    	String mainTableName = null;
    	String subTableName = null;
    	String relationTableName = null;
    	String combinationTableName = null;
    	String clauseMainForeignKey = null;
    	String clauseSubForeignKey = null;
    	String clausePrimarykey = null;
		// Generate the body of the query.
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	switch (sURIMatcher.match(url)) {
    	case TABLE:
    		mainTableName = getMainTableName(url);
    		qb.setTables(quoteIdentifier(mainTableName));
    		break;
    	case TABLE_ID:
    		mainTableName = getMainTableName(url);
    		long id = getMainId(url);
    		qb.setTables(quoteIdentifier(mainTableName));
    		qb.appendWhere(NameRule.COLUMN_PRIMARY_KEY + "=" + id);
    		break;
    	case MAIN_SUB:
    		mainTableName = getMainTableName(url);
    		subTableName = getSubTableName(url);
    		relationTableName = NameRule.createRalationTableName(mainTableName, subTableName);
    		combinationTableName = quoteIdentifier(subTableName) + "," + quoteIdentifier(relationTableName);
    		clauseMainForeignKey = quoteIdentifier(relationTableName) + "." + quoteIdentifier(NameRule.createForeignKeyName(mainTableName));
    		clauseSubForeignKey = quoteIdentifier(relationTableName) + "." + quoteIdentifier(NameRule.createForeignKeyName(subTableName));
    		clausePrimarykey = quoteIdentifier(subTableName) + "." + NameRule.COLUMN_PRIMARY_KEY;
    		id = getMainId(url);
    		qb.setTables(combinationTableName);
    		// The id is a parsed long, so appending it directly keeps the clause numeric.
    		qb.appendWhere(clauseMainForeignKey + "=" + id);
    		// Together: "Bookmark_Tag"."Bookmark_id"=3 AND "Bookmark_Tag"."Tag_id"="Tag"._id, i.e.
    		// the Tag rows linked to Bookmark 3; the caller's selection is ANDed on by the
    		// builder.
    		qb.appendWhere(" AND " + clauseSubForeignKey + "=" + clausePrimarykey);
    		break;
    	}

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // No grouping, having or limit is applied.
        Cursor ret = qb.query(db, projectionIn, selection, selectionArgs, null, null, sortOrder, null);

        return ret;
    }
    
    @Override
    public String getType(Uri url) {
        return null;
    }
    
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
    	long rowId = 0;
    	String mainTableName = null;
    	String subTableName = null;
    	String relationTableName = null;
    	String mainForeignKey = null;
    	Uri uri = null;
    	
        switch (sURIMatcher.match(url)) {
        // Inserts a link row into the relation table, adding the main foreign key from the URI to
        // the caller's ContentValues, which are changed in place; the caller supplies the sub key.
        case MAIN_SUB:
    		mainTableName = getMainTableName(url);
    		subTableName = getSubTableName(url);
    		relationTableName = NameRule.createRalationTableName(mainTableName, subTableName);
    		mainForeignKey = quoteIdentifier(NameRule.createForeignKeyName(mainTableName));
    		initialValues.put(mainForeignKey, getMainId(url));
    		// Redirects the insert below to the relation table.
    		mainTableName = relationTableName;
    		break;
    	case TABLE:
    		mainTableName = getMainTableName(url);
    		break;
    	default:
    		// TABLE_ID URIs are not accepted for insert.
    		throw new IllegalArgumentException("Unknown URL " + url);
    	}

         // Get the database and insert the record
         SQLiteDatabase db = mOpenHelper.getWritableDatabase();
         rowId = db.insert(quoteIdentifier(mainTableName), null, initialValues);

         // SQLiteDatabase.insert returns -1 on failure, so no URI is built or notified then.
         if (rowId > 0) {
             uri = ContentUris.withAppendedId(url, rowId);
             sendNotify(uri);
         }
         return uri;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count = 0;
        String mainTableName = null;
        String subTableName = null;
        String relationTableName = null;
        String mainForeignKey = null;
        long mainId = 0;
        String[] args = null;
        
        switch (sURIMatcher.match(url)) {
        // Caller's where and args pass through unchanged; a null where deletes every row of the
        // table.
        case TABLE:
        	mainTableName = getMainTableName(url);
        	args = whereArgs;
        	break;
        // The caller's where is replaced by the id match and its args are dropped.
        case TABLE_ID:
        	mainId = getMainId(url);
            where = "_id=" + mainId;
        	mainTableName = getMainTableName(url);
        	break;
        // Deletes every relation row linked to the main id, unlinking all its sub rows without
        // deleting the sub rows themselves; the caller's where is ignored.
        case MAIN_SUB:
        	mainId = getMainId(url);
    		mainTableName = getMainTableName(url);
    		subTableName = getSubTableName(url);
    		// get relation table name.
    		relationTableName = NameRule.createRalationTableName(mainTableName, subTableName);
    		mainForeignKey = quoteIdentifier(NameRule.createForeignKeyName(mainTableName));
    		where = mainForeignKey + "=" + mainId;
    		mainTableName = relationTableName;
        	break;
        default: 
        	throw new IllegalArgumentException("Unknown URL " + url);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        count = db.delete(quoteIdentifier(mainTableName), where, args);

        if (count > 0) {
            // Notifies with the request URI, whereas insert notifies with the new row's URI.
            sendNotify(url);
        }
        return count;
    }

    @Override
    public int update(Uri url, ContentValues initialValues,
            String where, String[] whereArgs) {
        int count = 0;
        long mainId = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        switch (sURIMatcher.match(url)) {
        // Only single-row updates by id are accepted; the caller's where and args are ignored.
        case TABLE_ID:
        	mainId = getMainId(url);
        	count = db.update(quoteIdentifier(getMainTableName(url)), initialValues, NameRule.COLUMN_PRIMARY_KEY + "=" + mainId, null);
        	break;
        default: 
        	throw new IllegalArgumentException("Unknown URL " + url);
        }

        if (count > 0) {
            sendNotify(url);
        }
        return count;
    }
}
