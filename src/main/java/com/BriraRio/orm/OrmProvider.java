/*
 * Exposes the app's SQLite database "bookstore.db" through a ContentProvider whose URIs name
 * tables directly. One path segment addresses a whole table, a table plus a numeric id addresses
 * one row, and main table, sub table and id address the rows of a relation table linking the two.
 * Each CRUD method maps the URI to a table name and a where clause, runs it on the database from
 * the nested DatabaseHelper, and notifies content observers when rows change. DatabaseHelper
 * builds the full schema on first creation. On upgrade it walks the stored version up one step at
 * a time through a chain of migration methods, most of which add a column only when it is absent.
 * copyFile separately seeds a database file from the app's assets.
 */
package com.BriraRio.orm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookTag;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.data.Goods;
import com.BriraRio.data.GoodsInfo;
import com.BriraRio.data.ScreenModel;
import com.BriraRio.data.Series;
import com.BriraRio.data.User;
import com.book.utils.Logger;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Table names in URIs are used verbatim as SQL table names and ids are parsed as longs, so a URI
 * segment must name an existing table; the migrations below name tables after data classes' simple
 * names, such as Book.
 */
public class OrmProvider extends ContentProvider {
    private static final String TAG = "OrmProvider";

    private static final boolean LOGD = true;

    private SQLiteOpenHelper mOpenHelper;

    /**
     * A URI with no registered pattern yields NO_MATCH (-1); delete, insert and update throw
     * IllegalArgumentException for it, while query reaches its default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Codes returned by sURIMatcher.match and switched on in each CRUD method.
     */
    private static final int TABLE = 0;

    private static final int TABLE_ID = 1;

    private static final int MAIN_SUB = 2;
    static {
        // "*" matches exactly one path segment of any text and "#" one segment of digits. So
        // .../Book is TABLE, .../Book/7 is TABLE_ID and .../Book/Series/7 is MAIN_SUB, and the
        // numeric id is always the last segment.
        sURIMatcher.addURI("com.BriraRio.orm.OrmProvider", "*", TABLE);
        sURIMatcher.addURI("com.BriraRio.orm.OrmProvider", "*/#", TABLE_ID);
        sURIMatcher.addURI("com.BriraRio.orm.OrmProvider", "*/*/#", MAIN_SUB);

    }

    /**
     * Returns the first path segment: the table for TABLE and TABLE_ID URIs, and the main table
     * for MAIN_SUB.
     */
    private static String getMainTableName(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /**
     * Returns the second segment, which is meaningful only for MAIN_SUB URIs; on a one-segment
     * URI, get(1) throws IndexOutOfBoundsException.
     */
    private static String getSubTableName(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * Parses the last path segment as a long, e.g. 7 from .../Book/Series/7; a non-numeric segment
     * makes ContentUris.parseId throw NumberFormatException.
     */
    private static long getMainId(Uri uri) {
        return ContentUris.parseId(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        int match = sURIMatcher.match(uri);

        // Read before the switch because every accepted pattern starts with the table segment; for
        // MAIN_SUB it is swapped for the relation table below.
        String mainTableName = getMainTableName(uri);

        switch (match) {
        // A whole-table delete uses the caller's selection unchanged; a null selection deletes
        // every row.
        case TABLE:
            break;
        case TABLE_ID:
            long id = getMainId(uri);
            // The id from the URI replaces any caller selection and its arguments, so .../Book/7
            // deletes exactly the row with _id 7.
            selection = "_id=" + id;
            selectionArgs = null;
            break;
        case MAIN_SUB:
            // rows of the relation table that point to the main row
            long mainId = getMainId(uri);
            String subTableName = getSubTableName(uri);
            String relationName = NameRule.createRalationTableName(
                    mainTableName, subTableName);

            // Only relation rows are removed, and the sub-table rows they point to stay. E.g.
            // .../Book/Series/7 deletes, from the relation table NameRule names for Book and
            // Series, every row whose main-table foreign key equals 7.
            String predicateCol = NameRule.createForeignKeyName(mainTableName);
            selection = predicateCol + "=" + mainId;
            selectionArgs = null;
            // Redirects the shared delete call below to the relation table.
            mainTableName = relationName;
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        count = db.delete(mainTableName, selection, selectionArgs);
        // Observers are told only when at least one row went away, and they get the URI as
        // requested, not one URI per deleted row.
        if (count > 0)
            sendNotify(uri);

        return count;
    }

    private void sendNotify(Uri uri) {
        // A null observer means no registered observer is excluded from the notification.
        getContext().getContentResolver().notifyChange(uri, null);

    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sURIMatcher.match(uri);

        long rowId = 0;
        String tableName = null;

        switch (match) {
        case TABLE:
            // Plain insert into the named table; TABLE_ID URIs reach the default branch and throw.
            tableName = getMainTableName(uri);
            break;
        case MAIN_SUB:
            String mainEntryName = getMainTableName(uri);
            tableName = NameRule.createRalationTableName(mainEntryName,
                    getSubTableName(uri));
            // put relation id to relation table
            String foreignKey = NameRule
                    .createForeignKeyName(mainEntryName);
            long rowRecognization = getMainId(uri);
            // Writes the main row id into the caller's ContentValues object itself, so the new
            // relation row links to that row; inserting at .../Book/Series/7 stores 7 in the
            // main-table foreign key column.
            values.put(foreignKey, rowRecognization);
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the check below then
        // returns null and sends no notification.
        rowId = db.insert(tableName, null, values);
        if (rowId > 0) {
            // The new row id is appended to the request URI, so a MAIN_SUB insert at
            // .../Book/Series/7 that creates relation row 12 returns .../Book/Series/7/12.
            Uri rowUri = ContentUris.withAppendedId(uri, rowId);
            sendNotify(rowUri);

            return rowUri;
        }

        return null;
    }

    /**
     * Copies the asset with the given name into the app's database directory under the same name;
     * a file already at that path is left as is and nothing is copied.
     */
    public void copyFile(String file) {
        File testFiles;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // getDatabasePath only builds the path, and the directory may not exist yet, hence the
            // mkdir, which creates just the last directory level.
            testFiles = getContext().getDatabasePath(file);
            File testDir = new File(testFiles.getParent());
            if (!testDir.exists())
                testDir.mkdir();
            if (!testFiles.exists()) {
                inputStream = getContext().getResources().getAssets().open(file);
                outputStream = new FileOutputStream(testFiles);
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset; a
                // short last chunk is written with its real length.
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not the copy succeeded.
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here. The database is opened lazily by the first
        // getReadableDatabase or getWritableDatabase call in a CRUD method, and that is when the
        // helper's onCreate or onUpgrade runs.
        mOpenHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = sURIMatcher.match(uri);
        String tableName = null;
        switch (match) {
        case TABLE:
            tableName = getMainTableName(uri);
            // Whole table, with only the caller's selection applied.
            qb.setTables(tableName);
            break;
        case TABLE_ID:
            tableName = getMainTableName(uri);
            long id = getMainId(uri);
            qb.setTables(tableName);
            // The builder combines appended where text with the caller's selection using AND, so
            // .../Book/7 with selection "x=1" returns the row with _id 7 only if it also matches
            // x=1.
            qb.appendWhere("_id=" + id);
            break;
        case MAIN_SUB:
            tableName = getMainTableName(uri);
            String subTableName = getSubTableName(uri);
            String relationTableName = NameRule.createRalationTableName(
                    tableName, subTableName);
            // Joins the sub table and the relation table by listing both in FROM; the two where
            // fragments below restrict the pairs to those linked to the main row.
            String table = subTableName + "," + relationTableName;

            String columU = relationTableName + "."
                    + NameRule.createForeignKeyName(tableName);
            String columD = relationTableName + "."
                    + NameRule.createForeignKeyName(subTableName);
            String columI = subTableName + "._id";
            long value = getMainId(uri);

            qb.setTables(table);
            // appendWhere concatenates raw text with no separator, which is why the second
            // fragment starts with " AND ". For .../Book/Series/7 the clause reads: relation's
            // Book key = 7 AND relation's Series key = Series._id, returning the Series rows
            // linked to Book row 7.
            qb.appendWhere(columU + "=" + value);
            qb.appendWhere(" AND " + columD + "=" + columI);
            break;
        default:
            break;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // groupBy, having and limit are always null; only sortOrder and the caller's projection
        // and selection pass through.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder, null);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sURIMatcher.match(uri);

        String tableName = null;
        switch (match) {
        // Only single-row updates are accepted. .../Book/7 updates the row with _id 7; the
        // caller's selection is replaced and its arguments are dropped, since null is passed for
        // them.
        case TABLE_ID:
            long id = getMainId(uri);
            tableName = getMainTableName(uri);
            selection = "_id=" + id;
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        count = db.update(tableName, values, selection, null);
        if (count > 0)
            sendNotify(uri);

        return count;
    }

    /**
     * Owns bookstore.db at schema version 33. SQLiteOpenHelper calls onCreate when the file has no
     * schema and onUpgrade when the stored version is lower, each inside a transaction, so an
     * exception escaping any step rolls back the whole upgrade and keeps the old version recorded.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Kept for BookDao, which the version-20 step builds to rewrite shelf books.
         */
        private Context mContext;

        DatabaseHelper(Context context) {
            // Raising 33 needs a matching step at the end of onUpgrade, because upgrades advance
            // one version at a time.
            super(context, "bookstore.db", null, 33);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.debug(TAG, "creating new launcher database");
            // Fresh installs get the current schema straight from TableBuilder, with statements
            // run in list order, and never run any migration step.
            TableBuilder builder = new TableBuilder();
            ArrayList<String> schemaList = builder
                    .createSchemas();
            for (int i = 0; i < schemaList.size(); i++) {
                db.execSQL(schemaList.get(i));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debug(TAG, "Upgrade new launcher database");
            // tmpVersion carries the version reached so far. Each block below runs only when
            // tmpVersion equals that block's starting version and then advances it, so an upgrade
            // from N runs every later step in order; e.g. from 30, the steps at 30, 31 and 32 run,
            // ending at 33.
            int tmpVersion = oldVersion;
            // Versions 2 and 3 share one catch-up step that creates the version-2 and version-4
            // tables and adds Book columns. It then lands on 4 either way (2 plus 2, or 3 plus 1),
            // so both continue through the version-4 block.
            if (tmpVersion == 2 || tmpVersion == 3) {
                TableBuilder builder = new TableBuilder();
                builder.createSchemas();
                HashMap<String, String> schemas = builder.getSchemasForVer2();
                if (schemas != null) {
                    // Statements come from a HashMap, whose iteration order is unspecified, so
                    // none of them may depend on another statement in the same map.
                    for (Map.Entry<String, String> entry : schemas.entrySet()) {
                        db.execSQL(entry.getValue());
                    }
                }

                HashMap<String, String> schemas2 = builder
                        .getSchemasForVer4();
                if (schemas2 != null) {
                    for (Map.Entry<String, String> entry : schemas2.entrySet()) {
                        db.execSQL(entry.getValue());
                    }
                }

                db.execSQL("ALTER TABLE " + Book.class.getSimpleName()
                        + " ADD COLUMN publisherId integer");

                User.class.getSimpleName();
                Book.class.getSimpleName();
                // These go through addColoum, which checks first, so when updateforVersion6 later
                // adds the same Book columns, they are skipped instead of failing.
                addColoum(db, Book.class.getSimpleName(), "fileUrlForSD","TEXT");
                addColoum(db, Book.class.getSimpleName(),
                        "fileUrlForProbation", "TEXT");
                addColoum(db, Book.class.getSimpleName(), "fileSizeSd", "TEXT");
                addColoum(db, Book.class.getSimpleName(),
                        "fileSizeProbation", "TEXT");
                addColoum(db, Book.class.getSimpleName(), "isCopySd", "TEXT");
                addColoum(db, Book.class.getSimpleName(), "isCopy", "TEXT");
                addColoum(db, Book.class.getSimpleName(), "extSd", "TEXT");
                addColoum(db, Book.class.getSimpleName(), "extTr", "TEXT");

                if (tmpVersion == 2) {
                    tmpVersion += 2;
                } else {
                    tmpVersion += 1;
                }
            }

            // Step 4 to 5 runs the version-4 table statements, then adds Book.publisherId only if
            // absent.
            if (tmpVersion == 4) {
                TableBuilder builder = new TableBuilder();
            
                HashMap<String, String> schemas2 = builder
                        .getSchemasForVer4();
                if (schemas2 != null) {
                    for (Map.Entry<String, String> entry : schemas2.entrySet()) {
                        db.execSQL(entry.getValue());
                    }
                }
                addColoum(db, Book.class.getSimpleName(), "publisherId", "integer");
                tmpVersion += 1;
            }
            if (tmpVersion == 5) {
                TableBuilder builder = new TableBuilder();
                builder.getSchemasForVer5();
                updateForVerSion5(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 6) {
                updateforVersion6(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 7) {
                TableBuilder builder = new TableBuilder();
                HashMap<String, String> schemas = builder.getSchemasForVer7();
                if (schemas != null) {
                    for (Map.Entry<String, String> entry : schemas
                            .entrySet()) {
                        db.execSQL(entry.getValue());
                    }
                }
                tmpVersion += 1;
            }

            if (tmpVersion == 8) {
                updateForVerSion8(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 9) {
                updateForVerSion9(db);
                tmpVersion += 1;
            }
            // From here on, each step method is named for the version it leads to: the one run at
            // 10 is updateforVersion11, and the last, run at 32, is updateForVersion33.
            if (tmpVersion == 10) {
                updateforVersion11(db);
                tmpVersion += 1;
            }

            if (tmpVersion == 11) {
                updateforVersion12(db);
                tmpVersion += 1;
            }

            if (tmpVersion == 12) {
                updateforVersion13(db);
                tmpVersion += 1;
            }

            if (tmpVersion == 13) {
                updateforVersion14(db);
                tmpVersion += 1;
            }
            
            if (tmpVersion == 14) {
                updateforVersion15(db);
                tmpVersion += 1;
            }
            
            if (tmpVersion == 15) {
                updateforVersion16(db);
                tmpVersion += 1;
            }
            
            if (tmpVersion == 16) {
                updateForVersion17(db);
                tmpVersion += 1;
            }
            
            if (tmpVersion == 17) {
                updateForVersion18(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 18) {
                updateForVersion19(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 19) {
                updateForVersion20(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 20) {
                updateForVersion21(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 21) {
                updateForVersion22(db);
                tmpVersion += 1;
            }

            if (tmpVersion == 22) {
                updateForVersion23(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 23) {
                updateForVersion24(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 24) {
                updateForVersion25(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 25) {
                updateForVersion26(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 26) {
                updateForVersion27(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 27) {
                updateForVersion28(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 28) {
                updateForVersion29(db);
                tmpVersion += 1;
            }

            if (tmpVersion == 29) {
                updateForVersion30(db);
                tmpVersion += 1;
            }
            
            if (tmpVersion == 30) {
                updateForVersion31(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 31) {
                updateForVersion32(db);
                tmpVersion += 1;
            }
            if (tmpVersion == 32) {
                // No increment follows because 33 is the target version.
                updateForVersion33(db);
            }

			// Runs after every upgrade, whatever the starting version, removing the BookTag table
			// if present.
			db.execSQL("DROP TABLE IF EXISTS " + BookTag.class.getSimpleName());
		}

        /**
         * Step 9 to 10 adds mobile and password columns to User.
         */
        private void updateForVerSion9(SQLiteDatabase db) {
			String tempTableName = User.class.getSimpleName();
			addColoum(db, tempTableName, "mobile", "TEXT");
			addColoum(db, tempTableName, "password", "TEXT");
		}

		/**
		 * Step 8 to 9. Any exception is swallowed, so a failure skips the remaining additions in
		 * this method while the chain still advances tmpVersion.
		 */
		private void updateForVerSion8(SQLiteDatabase db) {
            String tempTableName = Goods.class.getSimpleName();
            try {
            addColoum(db, tempTableName, "publisherName", "TEXT");
            addColoum(db, tempTableName, "age_text", "TEXT");
            addColoum(db, DownloadQueue.class.getSimpleName(), "location", "integer");
            } catch (Exception e) {
            }
        }

        /**
         * Step 5 to 6. Book.publisherId may already exist from the version-4 step; addColoum
         * tolerates that.
         */
        private void updateForVerSion5(SQLiteDatabase db) {
            addColoum(db, Book.class.getSimpleName(), "publisherId", "integer");
            String tempTableName = Goods.class.getSimpleName();
            addColoum(db, tempTableName, "seriesId", "integer");
            addColoum(db, tempTableName, "publisherId", "integer");
        }

        /**
         * Step 6 to 7. The two User columns use plain ALTER, while the Book and GoodsInfo columns
         * go through addColoum, so those already added on the version 2/3 path are skipped.
         */
        private void updateforVersion6(SQLiteDatabase db) {
            String tempTableName = User.class.getSimpleName();
            db.execSQL("ALTER TABLE " + tempTableName + " ADD COLUMN type integer");
			db.execSQL("ALTER TABLE " + tempTableName + " ADD COLUMN snsName TEXT");

            tempTableName = Book.class.getSimpleName();
            addColoum(db,tempTableName, "fileUrlForSD", "TEXT");
			addColoum(db,tempTableName, "fileUrlForProbation", "TEXT");
			addColoum(db,tempTableName, "fileSizeSd", "TEXT");
			addColoum(db,tempTableName, "fileSizeProbation", "TEXT");
			addColoum(db,tempTableName, "isCopySd", "TEXT");
			addColoum(db,tempTableName, "isCopy", "TEXT");
			addColoum(db,tempTableName, "extSd", "TEXT");
			addColoum(db,tempTableName, "extTr", "TEXT");
            
            tempTableName = GoodsInfo.class.getSimpleName();
            addColoum(db,tempTableName, "fileUrlForSD", "TEXT");
            addColoum(db,tempTableName, "fileUrlForProbation", "TEXT");
            addColoum(db,tempTableName, "fileSizeSd", "TEXT");
            addColoum(db,tempTableName, "fileSizeProbation", "TEXT");
            addColoum(db,tempTableName, "isCopySd", "TEXT");
            addColoum(db,tempTableName, "isCopy", "TEXT");
            addColoum(db,tempTableName, "extSd", "TEXT");
            addColoum(db,tempTableName, "extTr", "TEXT");
		}
        
        /**
         * The ALTER fails if payCode already exists; the catch lets the upgrade continue in that
         * case.
         */
        private void updateforVersion11(SQLiteDatabase db) {
            try {
                db.execSQL("ALTER TABLE " + Book.class.getSimpleName()
                        + " ADD COLUMN payCode TEXT");
            } catch (Exception e) {
            }
        }

        /**
         * Runs the statements TableBuilder returns for version 14 at this step, then adds
         * Book.purchaseTime; any failure ends the method early and is swallowed.
         */
        private void updateforVersion12(SQLiteDatabase db) {
            try {
                TableBuilder builder = new TableBuilder();
                HashMap<String, String> schemas1 = builder
                        .getSchemasForVer14();
                if (schemas1 != null) {
                    for (Map.Entry<String, String> entry : schemas1
                            .entrySet()) {
                        db.execSQL(entry.getValue());
                    }
                }
                db.execSQL("ALTER TABLE " + Book.class.getSimpleName()
                        + " ADD COLUMN purchaseTime TEXT");
            } catch (Exception e) {

            }

        }

        /**
         * Unlike the steps at 10 and 11, nothing here is caught, so a failing schema statement
         * aborts the whole upgrade transaction.
         */
        private void updateforVersion13(SQLiteDatabase db) {
            TableBuilder builder = new TableBuilder();
            HashMap<String, String> schemas = builder
                    .getSchemasForVer13();
            if (schemas != null) {
                for (Map.Entry<String, String> entry : schemas
                        .entrySet()) {
                    db.execSQL(entry.getValue());
                }
            }
            String tempTableName = User.class.getSimpleName();
            addColoum(db, tempTableName, "user_truename", "TEXT");
            addColoum(db, tempTableName, "user_ico", "TEXT");
            addColoum(db, tempTableName, "user_ico_path", "TEXT");
            addColoum(db, tempTableName, "user_gender", "TEXT");
            addColoum(db, tempTableName, "user_ages", "TEXT");

        }

        private void updateforVersion14(SQLiteDatabase db) {
            String tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "score_average",
					"TEXT");
            addColoum(db, tempTableName, "raters",
					"TEXT");
        }

        private void updateforVersion15(SQLiteDatabase db) {
            String tempTableName = User.class.getSimpleName();
            addColoum(db, tempTableName, "user_org_type",
                    "TEXT");
        }

        private void updateforVersion16(SQLiteDatabase db) {
            String tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "epubList",
                    "TEXT");
            
        }
        /**
         * Step 16 to 17 adds the same three columns to both Book and Goods.
         */
        private void updateForVersion17(SQLiteDatabase db) {
            String tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "regionalRestriction", "TEXT");
            addColoum(db, tempTableName, "free_tag", "TEXT");
            addColoum(db, tempTableName, "original_price", "TEXT");
            tempTableName = Goods.class.getSimpleName();
            addColoum(db, tempTableName, "regionalRestriction", "TEXT");
            addColoum(db, tempTableName, "free_tag", "TEXT");
            addColoum(db, tempTableName, "original_price", "TEXT");
            
        }
        
        /**
         * Step 17 to 18 extends the ScreenModel table only.
         */
        public void updateForVersion18(SQLiteDatabase db){
          String tempTableName = ScreenModel.class.getSimpleName();
          addColoum(db, tempTableName, "activity_des_url", "TEXT");
          addColoum(db, tempTableName, "share_active_title", "TEXT");
          addColoum(db, tempTableName, "share_active_intro", "TEXT");
        }
        
        public void updateForVersion19(SQLiteDatabase db){
            String tempTableName = Series.class.getSimpleName();
            addColoum(db, tempTableName, "price", "TEXT");
            addColoum(db, tempTableName, "originalPrice", "TEXT");
        }
        
        /**
         * Step 19 to 20 adds columns, then updates data: it is the only step here that changes
         * rows, through BookDao, rather than only the schema.
         */
        public void updateForVersion20(SQLiteDatabase db){
            String tempTableName = User.class.getSimpleName();
            addColoum(db, tempTableName, "bindPhoneState", "integer");
            addColoum(db, tempTableName, "showAfficheState", "integer");
            tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "autoPage", "integer");
            tempTableName = Goods.class.getSimpleName();
            addColoum(db, tempTableName, "autoPage", "integer");
            tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "supportRecord", "integer");
            tempTableName = Goods.class.getSimpleName();
            addColoum(db, tempTableName, "supportRecord", "integer");
            tempTableName = User.class.getSimpleName();
            addColoum(db, tempTableName, "thirdId", "integer");
            // shelf books stored as .ygb turn pages automatically
            BookDao bookDao = new BookDao(mContext);
            ArrayList<Book> bookList = bookDao.getShelfBooks();
            for (Book book : bookList) {
                // Only books whose extension, derived from the type of their download queue entry,
                // is exactly ".ygb" are changed; the comparison is case-sensitive.
                String ext = book.getExtByType(bookDao.getDownloadQueueByBookId(book.getId()).getType());
                if (ext.equals(".ygb")) {
                    book.setAutoPage(1);
                    // Each match is saved one book at a time. autoPage was added to Book earlier
                    // in this method, before any save.
                    bookDao.updateBook(book);
                }
            }
        }
        
        public void updateForVersion21(SQLiteDatabase db){
            String tempTableName = User.class.getSimpleName();
            addColoum(db, tempTableName, "jdPin", "TEXT");
            addColoum(db, tempTableName, "loginPath", "integer");
            tempTableName = ScreenModel.class.getSimpleName();
            addColoum(db, tempTableName, "active_name", "TEXT");
        }
        
        public void updateForVersion22(SQLiteDatabase db){
            String tempTableName  = Goods.class.getSimpleName();
            addColoum(db, tempTableName, "bookVipState", "integer");
            tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "bookVipState", "integer");
            tempTableName=User.class.getSimpleName();
            addColoum(db, tempTableName, "vipState", "integer");
            addColoum(db, tempTableName, "vipOutTime", "TEXT");
            addColoum(db, tempTableName, "vip_days", "TEXT");
            addColoum(db, tempTableName, "voucher_count", "integer");
            addColoum(db, tempTableName, "gift_card_count", "integer");
            addColoum(db, tempTableName, "prepaid_card_balance", "TEXT");
        }

        /**
         * Step 22 to 23 adds no columns, only the statements TableBuilder returns for version 23.
         */
        public void updateForVersion23(SQLiteDatabase db) {
            TableBuilder builder = new TableBuilder();
            HashMap<String, String> schemas = builder
                    .getSchemasForVer23();
            if (schemas != null) {
                for (Map.Entry<String, String> entry : schemas
                        .entrySet()) {
                    db.execSQL(entry.getValue());
                }
            }
        }
        
        public void updateForVersion24(SQLiteDatabase db) {
            String tempTableName = User.class.getSimpleName();
            addColoum(db, tempTableName, "accessToken", "TEXT");
            addColoum(db, tempTableName, "refreshToken", "TEXT");
            addColoum(db, tempTableName, "scope", "TEXT");
            addColoum(db, tempTableName, "expiresIn", "integer");
            addColoum(db, tempTableName, "tokenType", "TEXT");
        }
        
        /**
         * Step 24 to 25 touches the StudentInfo and TeacherInfo tables, named after those data
         * classes like every other table here.
         */
        public void updateForVersion25(SQLiteDatabase db){
            String tempTableName = StudentInfo.class.getSimpleName();
            addColoum(db, tempTableName, "s2_name", "TEXT");
            addColoum(db, tempTableName, "s2_stuid", "TEXT");
            addColoum(db, tempTableName, "studentNumber", "TEXT");
            
            tempTableName = TeacherInfo.class.getSimpleName();
            addColoum(db, tempTableName, "schName", "TEXT");
        }
        
        public void updateForVersion26(SQLiteDatabase db){
            String tempTableName = User.class.getSimpleName();
            addColoum(db, tempTableName, "md5pw", "TEXT");
        }
        
        public void updateForVersion27(SQLiteDatabase db){
            String tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "serial_number", "TEXT");
        }
        
        public void updateForVersion28(SQLiteDatabase db){
            String tempTableName = User.class.getSimpleName();
            addColoum(db, tempTableName, "credits", "integer");
        }
        
        public void updateForVersion29(SQLiteDatabase db){
            String tempTableName = User.class.getSimpleName();
            addColoum(db, tempTableName, "fiara_ico", "TEXT");
            addColoum(db, tempTableName, "sunlight", "TEXT");
            addColoum(db, tempTableName, "title", "TEXT");
            addColoum(db, tempTableName, "taste", "TEXT");
        }
        public void updateForVersion30(SQLiteDatabase db) {
            String tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "collection", "integer");
        }
        public void updateForVersion31(SQLiteDatabase db) {
            String tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "fileUrlAudio", "TEXT");
            addColoum(db, tempTableName, "fileExtAudio", "TEXT");
            addColoum(db, tempTableName, "fileSizeAudio", "integer");
        }
        /**
         * Step 31 to 32 is the largest column batch. Each addColoum runs its own existence check,
         * so rerunning the method adds nothing twice.
         */
        public void updateForVersion32(SQLiteDatabase db) {
            String tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "seriesId", "integer");
            addColoum(db, tempTableName, "seriesName", "TEXT");
            addColoum(db, tempTableName, "seriesPrice", "TEXT");
            addColoum(db, tempTableName, "seriesOriginalPrice", "TEXT");
            addColoum(db, tempTableName, "bookLibrary", "integer");
            addColoum(db, tempTableName, "collectionNum", "integer");
            addColoum(db, tempTableName, "readNum", "integer");
            addColoum(db, tempTableName, "limitBookEnd", "integer");
            addColoum(db, tempTableName, "discountBookEnd", "integer");
            addColoum(db, tempTableName, "limitBook", "integer");
            addColoum(db, tempTableName, "discountBook", "integer");
            tempTableName = Series.class.getSimpleName();
            addColoum(db, tempTableName, "bundleStatus", "integer");
            addColoum(db, tempTableName, "isSeriesPurchase", "integer");
        }
        /**
         * Last step, 32 to 33, matching the version passed to the constructor.
         */
        public void updateForVersion33(SQLiteDatabase db) {
            String tempTableName = Book.class.getSimpleName();
            addColoum(db, tempTableName, "fileHtml", "TEXT");
        }
        /**
         * Adds a column only if absent, so a step still completes when an earlier path already
         * added the column. An existing column is logged as an error and left unchanged, keeping
         * its original type.
         */
        private void addColoum(SQLiteDatabase db, String tableName,
				String key, String typeValue) {
			boolean bColExitst = columnExist(db, tableName, key);
			if (bColExitst) {
				Logger.e(TAG, key + " has been existed in table " + tableName + "!!!");
			} else {
				// Table, column and type are concatenated unquoted into the statement, so they
				// must be plain SQL identifiers and an SQLite type name.
				db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + key + " " + typeValue);
			}
		}
		
		private boolean columnExist(SQLiteDatabase db, String tableName, String colName) {
			Cursor c = null;
			boolean isColumnExist = false;
	        try {
	            // LIMIT 0 returns no rows but still yields the table's column names, so
	            // getColumnIndex returns -1 exactly when the column is missing.
	            c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
	            if (c != null && c.getColumnIndex(colName) != -1) {
	            	isColumnExist = true;
	            }
	        } catch (Exception e) {
	            // A failed query, for instance on a missing table, is logged and reported as
	            // "column absent", so addColoum goes on to issue the ALTER.
	            Logger.e(TAG, "columnExist:" + e.getMessage());
	        } finally {
	            // Closing in finally releases the cursor on both the normal and the exception
	            // path.
	            if (c != null && !c.isClosed()) {
	                c.close();
	            }
	        }
	        return isColumnExist;
	    }


        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }
}
