/*
 * Builds SQLite CREATE TABLE statements from Java classes by reflection. Each public entry point
 * first clears the shared mSchemaMap and mClassList and reloads the class list from
 * OrmConfig.sOrmClassList. It then runs createTable either on every listed class or on a fixed set
 * of classes for one schema version. createTable turns each declared field into a plain column, a
 * foreign key column or a separate relation table, and puts relation tables into mSchemaMap
 * itself; the caller stores the class's own table. getSchemaList and getSchemaMap then render
 * every stored TableInfo through createSchemaString.
 */
package com.BriraRio.orm;

import com.BriraRio.data.ChatModel;
import com.BriraRio.data.CouponInfo;
import com.BriraRio.data.EpubBookMark;
import com.BriraRio.data.Goods;
import com.BriraRio.data.GoodsInfo;
import com.BriraRio.data.ScreenModel;
import com.BriraRio.data.Series;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TableBuilder {
    private static final String ACTION_CREATE_TABLE = "CREATE TABLE";
    /**
     * The ? is replaced with DEFAULT_FOREIGN_ID in createForeignKeyInfo, giving the constraint
     * DEFAULT -1.
     */
    private static final String CONSTRAIN_DEFAULT = "DEFAULT ?";
    private static final String CONSTRAIN_PRIMARY_KEY = "PRIMARY KEY";
    private static final String DEFAULT_FOREIGN_ID = "-1";
    private static final String LOCAL_TYPE_ARRAY_LIST = "java.util.ArrayList";
    private static final String LOCAL_TYPE_FLOAT = "float";
    private static final String LOCAL_TYPE_INT = "int";
    private static final String LOCAL_TYPE_LONG = "long";
    private static final String LOCAL_TYPE_STRING = "java.lang.String";
    private static final String MARK_END = ");";
    private static final String MARK_START = "(";
    private static final String PARAM = "?";
    private static final String SEPARATOR_BLANK = " ";
    private static final String SEPARATOR_COMMA = ",";
    private static final String TYPE_FLOAT = "FLOAT";
    private static final String TYPE_INTEGER = "INTEGER";
    private static final String TYPE_TEXT = "TEXT";
    /**
     * Keys are Class.getName() of a field type, so primitives appear by keyword and classes by
     * qualified name; int and long both become INTEGER, and a boxed type such as java.lang.Integer
     * is absent and takes the foreign key path.
     */
    private static final HashMap<String, String> mTypeMap = new HashMap();
    /**
     * Reloaded by every entry point; createTable appends list element types and referenced field
     * types to it.
     */
    private final ArrayList<Class> mClassList;
    /**
     * Tables built during the current call, keyed by table name, so a later table with the same
     * name replaces an earlier one.
     */
    private final HashMap<String, TableInfo> mSchemaMap;

    /**
     * One column: its name, SQL type and constraint words written after the type; a null
     * mConstrains means none.
     */
    private static class ColumnInfo {
        public ArrayList<String> mConstrains;
        public String mName;
        public String mType;

        private ColumnInfo() {
            this.mName = null;
            this.mType = null;
            this.mConstrains = null;
        }
    }

    private static class TableInfo {
        public ArrayList<ColumnInfo> mColumnList;
        public String mName;

        private TableInfo() {
            this.mName = null;
            this.mColumnList = null;
        }

        /**
         * For table T with columns _id INTEGER PRIMARY KEY and k INTEGER DEFAULT -1 this yields
         * CREATE TABLE T(_id INTEGER PRIMARY KEY,k INTEGER DEFAULT -1); with no spaces around
         * commas.
         */
        public String createSchemaString() {
            String schemaString = "CREATE TABLE " + this.mName + "(";
            int i = 0;
            while (i < this.mColumnList.size()) {
                ColumnInfo ci = (ColumnInfo) this.mColumnList.get(i);
                String columnString = ci.mName + " " + ci.mType;
                ArrayList<String> constrains = ci.mConstrains;
                if (constrains != null) {
                    for (int j = 0; j < constrains.size(); j++) {
                        columnString = columnString + " " + ((String) constrains.get(j));
                    }
                }
                schemaString = schemaString + columnString;
                // The comma goes only between columns; an empty column list gives CREATE TABLE
                // T();.
                if (i != this.mColumnList.size() - 1) {
                    schemaString = schemaString + ",";
                }
                i++;
            }
            return schemaString + ");";
        }
    }

    public TableBuilder() {
        this.mSchemaMap = new HashMap();
        this.mClassList = new ArrayList();
    }

    static {
        mTypeMap.put(LOCAL_TYPE_INT, TYPE_INTEGER);
        mTypeMap.put(LOCAL_TYPE_LONG, TYPE_INTEGER);
        mTypeMap.put(LOCAL_TYPE_STRING, TYPE_TEXT);
        mTypeMap.put(LOCAL_TYPE_FLOAT, TYPE_FLOAT);
    }

    /**
     * Builds a table for every class in OrmConfig.sOrmClassList and returns the statements as a
     * list in HashMap order.
     */
    public ArrayList<String> createSchemas() {
        this.mSchemaMap.clear();
        this.mClassList.clear();
        this.mClassList.addAll(OrmConfig.sOrmClassList);
        // Read once, so classes that createTable appends to mClassList during the loop are not
        // visited here.
        int classNumber = this.mClassList.size();
        for (int i = 0; i < classNumber; i++) {
            TableInfo ti = createTable((Class) this.mClassList.get(i));
            this.mSchemaMap.put(ti.mName, ti);
        }
        return getSchemaList();
    }

    /**
     * Builds only the CouponInfo, GoodsInfo and Series tables, together with any relation tables
     * their list fields add, returned as table name to statement.
     */
    public HashMap<String, String> getSchemasForVer2() {
        this.mSchemaMap.clear();
        this.mClassList.clear();
        this.mClassList.addAll(OrmConfig.sOrmClassList);
        TableInfo ti = createTable(CouponInfo.class);
        this.mSchemaMap.put(ti.mName, ti);
        ti = createTable(GoodsInfo.class);
        this.mSchemaMap.put(ti.mName, ti);
        ti = createTable(Series.class);
        this.mSchemaMap.put(ti.mName, ti);
        return getSchemaMap();
    }

    /**
     * Same pattern with only the Goods and Series tables.
     */
    public HashMap<String, String> getSchemasForVer4() {
        this.mSchemaMap.clear();
        this.mClassList.clear();
        this.mClassList.addAll(OrmConfig.sOrmClassList);
        TableInfo ti = createTable(Goods.class);
        this.mSchemaMap.put(ti.mName, ti);
        ti = createTable(Series.class);
        this.mSchemaMap.put(ti.mName, ti);
        return getSchemaMap();
    }

    /**
     * Resets the shared state only; no table is built and nothing is returned.
     */
    public void getSchemasForVer5() {
        this.mSchemaMap.clear();
        this.mClassList.clear();
        this.mClassList.addAll(OrmConfig.sOrmClassList);
    }

    /**
     * Same pattern with only the EpubBookMark table.
     */
    public HashMap<String, String> getSchemasForVer7() {
        this.mSchemaMap.clear();
        this.mClassList.clear();
        this.mClassList.addAll(OrmConfig.sOrmClassList);
        TableInfo ti = createTable(EpubBookMark.class);
        this.mSchemaMap.put(ti.mName, ti);
        return getSchemaMap();
    }

    /**
     * Same pattern with only the ScreenModel table.
     */
    public HashMap<String, String> getSchemasForVer14() {
        this.mSchemaMap.clear();
        this.mClassList.clear();
        this.mClassList.addAll(OrmConfig.sOrmClassList);
        TableInfo ti = createTable(ScreenModel.class);
        this.mSchemaMap.put(ti.mName, ti);
        return getSchemaMap();
    }

    /**
     * Builds the same tables as createSchemas but returns them keyed by table name.
     */
    public HashMap<String, String> deleteSchemas() {
        this.mSchemaMap.clear();
        this.mClassList.clear();
        this.mClassList.addAll(OrmConfig.sOrmClassList);
        int classNumber = this.mClassList.size();
        for (int i = 0; i < classNumber; i++) {
            TableInfo ti = createTable((Class) this.mClassList.get(i));
            this.mSchemaMap.put(ti.mName, ti);
        }
        return getSchemaMap();
    }

    /**
     * The table name is the class's simple name, and columns follow the order of
     * getDeclaredFields.
     */
    private TableInfo createTable(Class<?> clazz) {
        String tableName = clazz.getSimpleName();
        Field[] fields = clazz.getDeclaredFields();
        ArrayList<ColumnInfo> columnList = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            ColumnInfo columnInfo = null;
            Field field = fields[i];
            Class<?> fieldType = field.getType();
            // Holds the field's type name, not the field name, for lookup in mTypeMap.
            String fieldName = fieldType.getName();
            String typeString = null;
            if (LOCAL_TYPE_ARRAY_LIST.equals(fieldName)) {
                // List fields are stored through a separate relation table
                Class<?> argumentClass = (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                this.mClassList.add(argumentClass);
                // No column is added to the owner; the link lives in a table named by NameRule
                // from both simple names.
                TableInfo ti = createRelationTable(tableName, argumentClass.getSimpleName());
                this.mSchemaMap.put(ti.mName, ti);
            } else {
                typeString = (String) mTypeMap.get(fieldName);
                if (typeString != null) {
                    columnInfo = new ColumnInfo();
                    columnInfo.mName = field.getName();
                    columnInfo.mType = typeString;
                } else {
                    // Any type absent from mTypeMap, including primitives other than int, long and
                    // float, becomes an INTEGER column defaulting to -1.
                    columnInfo = createForeignKeyInfo(field.getName());
                    // The field type is queued while no table under this class's name has been
                    // stored yet in this call.
                    if (((TableInfo) this.mSchemaMap.get(tableName)) == null) {
                        this.mClassList.add(fieldType);
                    }
                }
            }
            if (columnInfo != null) {
                // A plain column named id is swapped for _id INTEGER PRIMARY KEY, dropping its
                // mapped type.
                if ("id".equals(columnInfo.mName)) {
                    columnInfo = createPrimaryKeyInfo();
                }
                columnList.add(columnInfo);
            }
        }
        TableInfo tableInfo = new TableInfo();
        tableInfo.mName = tableName;
        tableInfo.mColumnList = columnList;
        return tableInfo;
    }

    private ColumnInfo createPrimaryKeyInfo() {
        ArrayList<String> constrainList = new ArrayList();
        constrainList.add(CONSTRAIN_PRIMARY_KEY);
        ColumnInfo pciInfo = new ColumnInfo();
        pciInfo.mName = "_id";
        pciInfo.mType = TYPE_INTEGER;
        pciInfo.mConstrains = constrainList;
        return pciInfo;
    }

    /**
     * Three columns: the _id primary key, then one foreign key per side, each named by NameRule
     * and defaulting to -1.
     */
    private TableInfo createRelationTable(String sourceTable, String targetTable) {
        ArrayList<ColumnInfo> cil = new ArrayList();
        cil.add(createPrimaryKeyInfo());
        cil.add(createForeignKeyInfo(sourceTable));
        cil.add(createForeignKeyInfo(targetTable));
        TableInfo ti = new TableInfo();
        ti.mName = NameRule.createRalationTableName(sourceTable, targetTable);
        ti.mColumnList = cil;
        return ti;
    }

    private ColumnInfo createForeignKeyInfo(String columnName) {
        ArrayList<String> constrains = new ArrayList();
        constrains.add(CONSTRAIN_DEFAULT.replace(PARAM, DEFAULT_FOREIGN_ID));
        ColumnInfo fkci = new ColumnInfo();
        fkci.mName = NameRule.createForeignKeyName(columnName);
        fkci.mType = TYPE_INTEGER;
        fkci.mConstrains = constrains;
        return fkci;
    }

    /**
     * The order follows HashMap iteration, so it is not the order in which tables were built.
     */
    private ArrayList<String> getSchemaList() {
        ArrayList<String> schemaList = new ArrayList();
        if (this.mSchemaMap != null) {
            for (Map.Entry<String, TableInfo> e : this.mSchemaMap.entrySet()) {
                schemaList.add(((TableInfo) e.getValue()).createSchemaString());
            }
        }
        return schemaList;
    }

    private HashMap<String, String> getSchemaMap() {
        HashMap<String, String> schemaMap = new HashMap();
        if (this.mSchemaMap != null) {
            for (Map.Entry<String, TableInfo> e : this.mSchemaMap.entrySet()) {
                schemaMap.put(e.getKey(), ((TableInfo) e.getValue()).createSchemaString());
            }
        }
        return schemaMap;
    }

    /**
     * Prints one CREATE TABLE statement per line for every configured class.
     */
    public static void main(String[] args) {
        TableBuilder tb = new TableBuilder();
        ArrayList<String> schemas = tb.createSchemas();
        for (int i = 0; i < schemas.size(); i++) {
            System.out.println((String) schemas.get(i));
        }
    }

    /**
     * Same pattern with only the ChatModel table.
     */
    public HashMap<String, String> getSchemasForVer13() {
        this.mSchemaMap.clear();
        this.mClassList.clear();
        this.mClassList.addAll(OrmConfig.sOrmClassList);
        TableInfo ti = createTable(ChatModel.class);
        this.mSchemaMap.put(ti.mName, ti);
        return getSchemaMap();
    }

    /**
     * Each class is built twice; ti supplies only the key, and the stored value comes from a
     * second createTable call.
     */
    public HashMap<String, String> getSchemasForVer23() {
        this.mSchemaMap.clear();
        this.mClassList.clear();
        this.mClassList.addAll(OrmConfig.sOrmClassList);
        TableInfo ti = createTable(StudentInfo.class);
        this.mSchemaMap.put(ti.mName, createTable(StudentInfo.class));
        ti = createTable(TeacherInfo.class);
        this.mSchemaMap.put(ti.mName, createTable(TeacherInfo.class));
        return getSchemaMap();
    }
}
