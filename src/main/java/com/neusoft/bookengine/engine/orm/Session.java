/*
 * Maps plain objects to rows of ContentProvider tables through reflection. Each public prepare
 * method returns a small helper bound to a content Uri, and the caller then runs load, save or
 * delete on that helper. The Uri is built from the package name and class simple names:
 * prefix/ClassName or prefix/ClassName/id for main tables, and prefix/Owner/Relation/ownerId for
 * relation tables. Every helper reads the object's declared int field named id and treats -1 as
 * not yet stored. All helpers reach a ContentResolver through the enclosing session's Context, so
 * they must run before destroy clears it.
 */
package com.neusoft.bookengine.engine.orm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 该类的主要功能有两个，一个是提供查询的接口，另外一个是提供保存的接口。 该类仅仅对外提供两个方法。其中一个方法load系列提供对外对象关系映射的查询接口。
 * 支持三种查询。一为获取主表中全部数据，二为获取主表中的某条数据，三为获取主表关联的从表中的数据。
 * 另外一个方法save系列提供保存接口，分为两种，一种是保存主表；另外一种保存关联从表对应的表。
 * 
 */
public class Session
{
    private static final String TAG = "Session";

    private String mUriPrefix = null;
    private Context mContext = null;

    /**
     * 构造函数。
     * 
     * @param context
     */
    public Session(Context context)
    {
        mContext = context;

        // 这里假设类似android自带的contact，所有的ContentProvider的Authority均为其包名
        mUriPrefix = "content://" + context.getPackageName();
    }

    /**
     * 根据对象的id加载主表中对应的数据。
     * 
     * @param obj
     * @return
     */
    public OrmLoader prepareLoad(Object obj)
    {
        OrmLoader loader = null;
        // Only the concrete class's own declared fields are searched, so an id declared in a
        // superclass raises NoSuchFieldException and the method returns null.
        Class mainClass = obj.getClass();

        try
        {
            Field field = mainClass.getDeclaredField("id");
            field.setAccessible(true);
            // For a class Book whose id is 7, this yields prefix/Book/7, and the loader maps the
            // matching rows back to Book.
            Uri uri = createUri(mainClass.getSimpleName(), field.getInt(obj));
            loader = new OrmLoader(uri, mainClass);
        }
        catch (NoSuchFieldException e)
        {
            Log.e(TAG, "Obj has no id field.");
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Can not get id.");
        }
        catch (IllegalAccessException e)
        {
            Log.e(TAG, "Can not get id with secure problem.");
        }

        // The result is null when any reflection step failed, so callers must check it before
        // calling load.
        return loader;
    }

    /**
     * 加载对象关联的从表数据。
     * 
     * @param obj
     * @param relationClass
     * @return
     */
    public OrmLoader prepareLoad(Object obj, Class relationClass)
    {
        OrmLoader loader = null;
        Class mainClass = obj.getClass();

        try
        {
            String ownerName = mainClass.getSimpleName();
            String relationName = relationClass.getSimpleName();

            Field field = mainClass.getDeclaredField("id");
            field.setAccessible(true);
            // The Uri names the owner, then the related class, then the owner's id, for example
            // prefix/Book/Chapter/7. Rows are mapped to relationClass rather than to the owner's
            // class.
            Uri uri = createUri(ownerName, relationName, field.getInt(obj));
            loader = new OrmLoader(uri, relationClass);
        }
        catch (NoSuchFieldException e)
        {
            Log.e(TAG, "Obj has no id field.");
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Can not get id.");
        }
        catch (IllegalAccessException e)
        {
            Log.e(TAG, "Can not get id with secure problem.");
        }
        return loader;
    }

    /**
     * @param mainClass
     * @return
     */
    public OrmLoader prepareLoad(Class mainClass)
    {
        // The Uri carries no id, so load returns every row of the table unless setSelection
        // narrows it.
        Uri uri = createUri(mainClass.getSimpleName());
        return new OrmLoader(uri, mainClass);
    }

    /**
     * 保存主对象。 如果存在相同主键的数据，则采取更新动作；如果不存在则采取插入动作。
     * 
     * @see {@link OrmMainObjSaver}
     * @param obj
     * @return
     */
    public OrmMainObjSaver prepareSave(Object obj)
    {
        // Nothing touches the provider until save is called on the returned helper.
        return new OrmMainObjSaver(obj);
    }

    /**
     * 保存关联表数据。具体逻辑是删除相关的数据，并加入新的数据。
     * 
     * @see {@link OrmRelationTableSaver}
     * @param obj
     * @param itemList
     * @param relationClass
     * @return
     */
    public OrmRelationTableSaver prepareSave(Object obj, ArrayList itemList, Class relationClass)
    {
        return new OrmRelationTableSaver(obj, itemList, relationClass);
    }

    /**
     * 删除主表全部数据。危险！！
     * 
     * @param mainClass
     * @return OrmMainTableDeleter
     */
    public OrmMainTableDeleter prepareDelete(Class mainClass)
    {
        return new OrmMainTableDeleter(mainClass);
    }

    /**
     * 删除数据库中对应的对象。如果存在，则直接删除；如果不存在，则不执行任何动作。
     * 
     * @param obj
     *            return OrmMainObjDeleter
     */
    public OrmMainObjDeleter prepareDelete(Object obj)
    {
        return new OrmMainObjDeleter(obj);
    }

    /**
     * 删除对象关联的从表数据。
     * 
     * @param obj
     * @param relationClass
     * @return OrmRelationTableDeleter
     */
    public OrmRelationTableDeleter prepareDelete(Object obj, Class relationClass)
    {
        return new OrmRelationTableDeleter(obj, relationClass);
    }

    /**
     * 释放与Session相关的资源。该调用只可以放在onDestory类中
     */
    public void destroy()
    {
        // Only the context is dropped. Helpers created earlier use mContext when they run, so none
        // of them may be called after this.
        mContext = null;
    }

    /**
     * 根据对应的主对象生成Uri。
     * 
     * @param mainClass
     * @return
     */
    private Uri createUri(String mainClass)
    {
        return Uri.withAppendedPath(Uri.parse(mUriPrefix), mainClass);
    }

    /**
     * 根据主表对象和其ID产生Uri。
     * 
     * @param mainClass
     * @param id
     * @return
     */
    private Uri createUri(String mainClass, int id)
    {
        Uri uri = Uri.withAppendedPath(Uri.parse(mUriPrefix), mainClass);
        // withAppendedId adds the id as the last path segment, where ContentUris.parseId can read
        // it back.
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * 根据映射对象的名字和其下的关联对象名字来产生Uri。
     * 
     * @param mainClass
     * @param relationClass
     * @param mainId
     * @return
     */
    private Uri createUri(String mainClass, String relationClass, int mainId)
    {
        Uri uri = Uri.withAppendedPath(Uri.parse(mUriPrefix), mainClass);
        uri = Uri.withAppendedPath(uri, relationClass);

        // The owner id goes last, after both class names, for example prefix/Book/Chapter/7.
        return ContentUris.withAppendedId(uri, mainId);
    }

    /**
     * 查询类。
     * 
     */
    public class OrmLoader
    {
        private Uri mMainUri = null;
        private Class mMainClass = null;
        public HashMap<String, Uri> mColumnUriMap = new HashMap<String, Uri>();

        /**
         * These are passed unchanged to ContentResolver.query; null means no filter and the
         * provider's default order.
         */
        private String mSelection = null;
        private String[] mSelectionArgs = null;
        private String mOrder = null;

        /**
         * 构造函数。
         * 
         * @param uri
         * @param mainClass
         */
        public OrmLoader(Uri uri, Class mainClass)
        {
            mMainUri = uri;
            mMainClass = mainClass;
        }

        /**
         * 加载主表的内容。包括主表的全部数据，和其下的内容。
         * 
         * @return ArrayList<T>
         */
        public ArrayList load()
        {
            // Each call runs a fresh query, so changes made between calls are seen.
            return loadMainObject();
        }

        public Object loadFirst()
        {
            ArrayList list = loadMainObject();
            // Runs the full query and keeps only the first mapped object, or returns null when no
            // row matches.
            return (list.size() > 0) ? list.get(0) : null;
        }

        /**
         * 做更加详细的过滤。
         * 
         * @param selection
         * @param selectionArgs
         * @return OrmLoader
         */
        public OrmLoader setSelection(String selection, String[] selectionArgs)
        {
            mSelection = selection;
            mSelectionArgs = selectionArgs;

            // Returns this so calls can be chained, as in
            // prepareLoad(Book.class).setSelection(...).setOrder(...).load().
            return this;
        }

        public OrmLoader setOrder(String order)
        {
            mOrder = order;

            return this;
        }

        private ArrayList loadMainObject()
        {
            ArrayList resultList = new ArrayList();
            // mContext must still be set here, which ties every load to a session that has not
            // been destroyed.
            ContentResolver resolver = mContext.getContentResolver();

            String[] projection = createProjection(mMainClass);
            // The projection lists only the columns derived from mMainClass's fields, so OrmCursor
            // can turn each row back into that class.
            OrmCursor cursor = new OrmCursor(resolver.query(mMainUri, projection, mSelection, mSelectionArgs, mOrder));

            // Each remaining row becomes one new mMainClass object, added in the cursor's order.
            // The loop stops once the cursor is closed or exhausted.
            while (null != cursor && cursor.isClosed() != true && cursor.moveToNext())
            {
                Object item = cursor.getOrmObject(mMainClass);
                resultList.add(item);
            }
            // Closing here releases the provider cursor once every row has been copied into the
            // list.
            cursor.close();
            return resultList;
        }

        /**
         * 该方法负责生成查询的投影列。 存在的问题是如果从表出现了重复，其产生的字段名将可能发生碰撞。
         * 
         * @param mainClass
         * @return
         */
        private String[] createProjection(Class mainClass)
        {
            ArrayList list = new ArrayList();
            Field[] fields = null;
            // The table name is the class simple name, the same name the Uri builders use.
            String tabName = mainClass.getSimpleName();

            fields = mainClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++)
            {
                String column = NameRule.createColumnName(fields[i]);
                // Fields for which NameRule gives no column name are left out of the projection.
                if (null != column)
                {
                    list.add(NameRule.createProjectionName(column, tabName));
                }
            }

            String[] projection = new String[list.size()];
            list.toArray(projection);

            return projection;
        }
    }

    /**
     * 主对象删除器。删除原有的数据。
     */
    public class OrmMainObjDeleter
    {
        private Object mMainObj = null;

        public OrmMainObjDeleter(Object obj)
        {
            mMainObj = obj;
        }

        /**
         * 如果删除成功返回true; 如果删除失败，返回false。删除的条件是对应的主表中存在该对象。
         * 
         * @return boolean
         */
        public boolean delete()
        {
            boolean succ = true;
            // Both the table name and the id come from the object's runtime class, not from any
            // class passed in.
            Class mainClass = mMainObj.getClass();
            String tabName = mainClass.getSimpleName();
            ContentResolver resolver = mContext.getContentResolver();

            try
            {
                Field mainId = mainClass.getDeclaredField("id");
                mainId.setAccessible(true);

                int id = mainId.getInt(mMainObj);
                // An id of -1 marks an object that was never stored, so no provider call is made
                // and false is returned.
                if (-1 != id)
                {
                    Uri uri = createUri(tabName, id);
                    int res = resolver.delete(uri, null, null);
                    // True only when the provider reports at least one deleted row, so an id that
                    // matches no row gives false.
                    succ = (res > 0) ? true : false;
                }
                else
                {
                    succ = false;
                }
            }
            catch (NoSuchFieldException e)
            {
                Log.d(TAG, "Can not delete " + e);
                succ = false;
            }
            catch (IllegalArgumentException e)
            {
                Log.d(TAG, "Can not delete " + e);
                succ = false;
            }
            catch (IllegalAccessException e)
            {
                Log.d(TAG, "Can not delete " + e);
                succ = false;
            }

            return succ;
        }
    }

    /**
     * 主对象保存器。
     * 如果主对象有ID，则判断主表中是否存在对应的对象，存在则进行更新；如果不存在进行插入。
     * 
     */
    public class OrmMainObjSaver
    {
        private Object mMainObj = null;

        /**
         * @param mainObj
         */
        public OrmMainObjSaver(Object mainObj)
        {
            mMainObj = mainObj;
        }

        /**
         * 保存数据。保存成功则返回主对象；否则，返回null。
         * 
         * @return Object.
         */
        public Object save()
        {
            Object obj = null;
            Class mainClass = mMainObj.getClass();
            String tabName = mainClass.getSimpleName();
            ContentResolver resolver = mContext.getContentResolver();

            try
            {
                Field mainId = mainClass.getDeclaredField("id");
                mainId.setAccessible(true);

                // id可能是-1，也可能是其他
                // 如果有ID，则先判断更新
                int res = 0;
                // A stored id is tried as an update first. When the id is -1, or the update
                // touches no row, res stays 0 and the insert branch below runs.
                int id = mainId.getInt(mMainObj);
                if (-1 != id)
                {
                    // 先根据ID作更新动作
                    Uri uri = createUri(tabName, id);
                    ContentValues values = createContentValues(mMainObj);
                    res = resolver.update(uri, values, null, null);
                    if (res > 0)
                    {
                        // Only an update that changed at least one row counts as saved here.
                        obj = mMainObj;
                    }
                }
                // 如果更新无结果，则进行插入
                if (0 == res)
                {
                    Uri uri = createUri(tabName);
                    ContentValues values = createContentValues(mMainObj);
                    // createContentValues returns null when reflection failed, and the save then
                    // returns null.
                    if (null == values)
                    {
                        return null;
                    }

                    // 如果id为-1，则删除该项，由数据库生成新的id
                    Integer idObj = values.getAsInteger("_id");
                    // The _id entry is removed when it holds -1, so the provider assigns the key.
                    // Any other id is kept, so an object whose update matched no row is inserted
                    // under its existing id.
                    if (idObj.equals(-1))
                    {
                        values.remove("_id");
                    }

                    uri = resolver.insert(uri, values);
                    if (null == uri)
                    {
                        // A null Uri means the provider refused the insert, and the object's id is
                        // left unchanged.
                        return null;
                    }
                    // The new key is parsed from the last segment of the returned Uri and written
                    // into the object's id field, so a later save takes the update path.
                    int newID = (int) ContentUris.parseId(uri);

                    mainId.set(mMainObj, newID);
                    obj = mMainObj;
                }
            }
            catch (NoSuchFieldException e)
            {
                Log.d(TAG, "Can not save " + e);
                obj = null;
            }
            catch (IllegalArgumentException e)
            {
                Log.d(TAG, "Can not save " + e);
                obj = null;
            }
            catch (IllegalAccessException e)
            {
                Log.d(TAG, "Can not save " + e);
                obj = null;
            }

            return obj;
        }

        /**
         * 把obj对象的字段生成key-value对，目前仅仅使用String可能。 如果obj的语法不正确，则返回null。
         * 
         * @param obj
         * @return ContentValues
         */
        private ContentValues createContentValues(Object obj)
        {
            ContentValues values = new ContentValues();
            try
            {
                Class mainClass = obj.getClass();
                // Only fields declared on the concrete class are written; inherited fields are not
                // included.
                Field[] fields = mainClass.getDeclaredFields();
                for (int i = 0; i < fields.length; i++)
                {
                    Field field = fields[i];
                    String column = NameRule.createColumnName(field);

                    // Fields that NameRule maps to no column are skipped, matching the projection
                    // used when loading.
                    if (null == column)
                        continue;

                    String typeName = field.getType().getName();
                    field.setAccessible(true);

                    Object fieldValue = field.get(obj);

                    // Types listed in NameRule.sBaseType are stored as their toString text, and a
                    // null value stays null.
                    if (NameRule.sBaseType.contains(typeName))
                    {
                        String value = (null != fieldValue) ? (fieldValue.toString()) : null;
                        values.put(column, value);
                    }
                    else
                    {
                        // Any other field type is treated as a reference to another mapped object
                        // and stored as that object's id. A null reference stores -1.
                        int objID = -1;
                        if (fieldValue != null)
                        {
                            // The referenced class must declare its own id field; otherwise
                            // NoSuchFieldException makes the whole result null.
                            Field objIDField = field.getType().getDeclaredField("id");
                            objIDField.setAccessible(true);

                            objID = objIDField.getInt(fieldValue);
                        }
                        values.put(column, objID);
                    }
                }
            }
            catch (IllegalArgumentException e)
            {
                values = null;
                Log.e(TAG, "Can not create content values " + e);
            }
            catch (IllegalAccessException e)
            {
                values = null;
                Log.e(TAG, "Can not create content values " + e);
            }
            catch (NoSuchFieldException e)
            {
                values = null;
                Log.e(TAG, "Can not create content values " + e);
            }

            return values;
        }
    }

    /**
     * 删除表全部的内容。
     */
    public class OrmMainTableDeleter
    {
        private Class mMainClass = null;

        public OrmMainTableDeleter(Class mainClass)
        {
            mMainClass = mainClass;
        }

        public int delete()
        {
            ContentResolver resolver = mContext.getContentResolver();
            String tabName = mMainClass.getSimpleName();

            // The Uri has no id, so the provider is asked to delete every row of the table. The
            // provider's count is returned.
            int res = resolver.delete(createUri(tabName), null, null);

            return res;
        }
    }

    /**
     * Removes every relation row that links one owner object to the given related class, through
     * prefix/Owner/Sub/ownerId. It returns the provider's deleted count, or 0 when the owner's id
     * is -1 or reflection fails.
     */
    public class OrmRelationTableDeleter
    {
        private Object mMainObj = null;
        private Class mSubClass = null;

        public OrmRelationTableDeleter(Object obj, Class subClass)
        {
            mMainObj = obj;
            mSubClass = subClass;
        }

        public int delete()
        {
            int res = 0;
            Class mainClass = mMainObj.getClass();
            String mainTabName = mainClass.getSimpleName();
            String subTabName = mSubClass.getSimpleName();
            ContentResolver resolver = mContext.getContentResolver();

            try
            {
                Field mainId = mainClass.getDeclaredField("id");
                mainId.setAccessible(true);

                // An owner that was never stored has no links, so nothing is deleted.
                int id = mainId.getInt(mMainObj);
                if (-1 != id)
                {
                    Uri uri = createUri(mainTabName, subTabName, id);
                    res = resolver.delete(uri, null, null);
                }
            }
            catch (NoSuchFieldException e)
            {
                Log.d(TAG, "Can not delete " + e);
            }
            catch (IllegalArgumentException e)
            {
                Log.d(TAG, "Can not delete " + e);
            }
            catch (IllegalAccessException e)
            {
                Log.d(TAG, "Can not delete " + e);
            }

            return res;
        }
    }

    /**
     * 保存关联表数据。先删除该对象的所有从表项，再插入新的关联数据。
     */
    public class OrmRelationTableSaver
    {
        private Object mMainObj = null;
        private ArrayList mItemList = null;
        private Class mSubClass;

        public OrmRelationTableSaver(Object mainObj, ArrayList itemList, Class subClass)
        {
            mMainObj = mainObj;
            mItemList = itemList;
            mSubClass = subClass;
        }

        public int save()
        {
            int count = 0;

            // A null list saves nothing and leaves the existing relation rows in place, whereas an
            // empty list still deletes them.
            if (mItemList == null)
            {
                return count;
            }

            try
            {
                ContentResolver resolver = mContext.getContentResolver();
                Class mainClass = mMainObj.getClass();
                // 存在主键查询
                Field mainId = mainClass.getDeclaredField("id");
                mainId.setAccessible(true);

                int id = mainId.getInt(mMainObj);
                String ownerName = mainClass.getSimpleName();
                // The related class must declare id too. If it does not, the method stops before
                // any delete and returns 0.
                Field subId = mSubClass.getDeclaredField("id");
                subId.setAccessible(true);
                String subClass = mSubClass.getSimpleName();
                // An owner with id -1 has no key to link to, so nothing is deleted or inserted.
                if (id != -1)
                {
                    // 删除无用数据
                    Uri uri = createUri(ownerName, subClass, id);
                    // All old links for this owner are deleted first, so the list replaces the
                    // stored relation instead of adding to it.
                    resolver.delete(uri, null, null);

                    // 插入新的关联
                    uri = createUri(ownerName, subClass, id);
                    // One ContentValues object is reused, and each pass overwrites its single
                    // foreign-key entry with the next item's id. The owner key travels in the Uri.
                    ContentValues values = new ContentValues();
                    String fieldName = NameRule.createForeignKeyName(subClass);
                    for (int j = 0; j < mItemList.size(); j++)
                    {
                        Object item = mItemList.get(j);
                        int itemID = subId.getInt(item);
                        // Items with id -1 are skipped, so related objects must be saved before
                        // they are linked. For example, item ids 3, -1 and 5 insert two rows and
                        // return 2 when both inserts succeed.
                        if (itemID != -1)
                        {
                            values.put(fieldName, itemID);
                        }
                        else
                        {
                            continue;
                        }

                        // Only inserts for which the provider returns a Uri are counted.
                        if (resolver.insert(uri, values) != null)
                        {
                            ++count;
                        }
                    }
                }
            }
            catch (NoSuchFieldException e)
            {
                Log.d(TAG, "Can not save object " + e);
            }
            catch (IllegalArgumentException e)
            {
                Log.d(TAG, "Can not save object " + e);
            }
            catch (IllegalAccessException e)
            {
                Log.d(TAG, "Can not save object " + e);
            }
            return count;
        }
    }
}
