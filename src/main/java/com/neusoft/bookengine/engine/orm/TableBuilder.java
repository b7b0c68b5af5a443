/*
 * Builds SQLite CREATE TABLE statements from the classes listed in OrmConfig.sOrmClassList, using
 * reflection. createSchemas works through a queue: each class taken from mClassList becomes a
 * TableInfo made of ColumnInfo entries. Classes reached through ArrayList or object-typed fields
 * are appended to the queue, and each ArrayList field also adds a three-column relation table.
 * Tables are kept by name in mSchemaMap, so a class reached more than once keeps a single entry,
 * the one built last. getSchemaList then renders each table as one SQL string.
 */
package com.neusoft.bookengine.engine.orm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 1.每个类在数据库中的命名为该类的简(单类名)名，如果类名有下划线，则保持原有的下划线。<BR>
 * 2.id为该类的主键。<BR>
 * 3.时间统一为long型。<BR>
 * 4.枚举型请定义为int型.<BR>
 * 
 * 说明： 该类负责生成自定义ORM映射关系中对应的数据库表。实现办法如下： 1.
 * 读取映射类的字段信息，获取字段类型的全类名(完整的，包含包名)。 2. 扫描内容，获取对应的字段，如果是基本类型，则存入基本类型类别中；
 * 如果是java.util.ArrayList类型，则生成第三张关联表,并设置尖括号内表为待处理列表。
 * 如果是对象类型，则该对象为外键，并将该类对应的对象加入待处理队列中。 3. 取出待处理对象继续处理，直到待处理队列为空。
 * 
 */
public class TableBuilder
{
    // 数据库相关语法规则，在此处定义
    private static final String LOCAL_TYPE_STRING = "java.lang.String";
    /**
     * These names are compared with Class.getName(), which returns int and long for the primitives
     * and full package names for classes.
     */
    private static final String LOCAL_TYPE_INT = "int";
    private static final String LOCAL_TYPE_LONG = "long";
    private static final String LOCAL_TYPE_ARRAY_LIST = "java.util.ArrayList";

    private static final String TYPE_TEXT = "TEXT";
    private static final String TYPE_INTEGER = "INTEGER";

    private static final String CONSTRAIN_NOT_NULL = "NOT NULL";
    private static final String CONSTRAIN_PRIMARY_KEY = "PRIMARY KEY";
    /**
     * The ? is replaced by DEFAULT_FOREIGN_ID when foreign-key columns are built, giving DEFAULT
     * -1.
     */
    private static final String CONSTRAIN_DEFAULT = "DEFAULT ?";
    private static final String CONSTRAIN_UNIQUE = "UNIQUE";

    private static final String ACTION_CREATE_TABLE = "CREATE TABLE";
    private static final String SEPARATOR_COMMA = ",";
    private static final String SEPARATOR_BLANK = " ";
    private static final String MARK_START = "(";
    private static final String MARK_END = ");";
    private static final String PARAM = "?";

    private static final String DEFAULT_FOREIGN_ID = "-1";
    /**
     * Maps Java type names to SQLite column types; int and long both become INTEGER. Any type
     * missing here, other than ArrayList, is treated as a foreign key.
     */
    private static final HashMap<String, String> mTypeMap = new HashMap<String, String>();
    /**
     * Tables already built, keyed by name; refilled on each createSchemas call.
     */
    private HashMap<String, TableInfo> mSchemaMap = new HashMap<String, TableInfo>();
    /**
     * Queue of classes that still have to be turned into tables.
     */
    private ArrayList<Class> mClassList = new ArrayList<Class>();

    static
    {
        // 完成类型的转换
        mTypeMap.put(LOCAL_TYPE_INT, TYPE_INTEGER);
        mTypeMap.put(LOCAL_TYPE_LONG, TYPE_INTEGER);
        mTypeMap.put(LOCAL_TYPE_STRING, TYPE_TEXT);
    }
    
    /**
     * 描述Table中的列信息。
     *
     */
    private static class ColumnInfo
    {
        public String mName = null;
        public String mType = null;
        public ArrayList<String> mConstrains = null;
    }
    
    /**
     * 描述Table的基本信息。
     *
     */
    private static class TableInfo
    {
        public String mName = null;
        public ArrayList<ColumnInfo> mColumnList = null;
        
        public String createSchemaString()
        {
            // For a table Book with columns _id and title, the result is CREATE TABLE Book(_id
            // INTEGER PRIMARY KEY,title TEXT);
            String schema = ACTION_CREATE_TABLE + SEPARATOR_BLANK + mName + MARK_START;
            ColumnInfo columnInfo;
            for (int i = 0; i < mColumnList.size(); ++i)
            {
                columnInfo = mColumnList.get(i);
                String column = columnInfo.mName + SEPARATOR_BLANK + columnInfo.mType;
                ArrayList<String> constrains = columnInfo.mConstrains;
                if (constrains != null)
                {
                    for (int cIndex = 0; cIndex < constrains.size(); ++cIndex)
                    {
                        column += SEPARATOR_BLANK + constrains.get(cIndex);
                    }
                }
                schema += column;
                // A comma goes between columns only, never after the last one.
                if (i != mColumnList.size() - 1)
                {
                    schema += SEPARATOR_COMMA;
                }
            }
            schema += MARK_END;             
            
            return schema;
        }
    }
    /**
     * 构造函数。
     */
    public TableBuilder()
    {
    }

    /**
     * 创建对应Meta信息中对应的表。
     * @return ArrayList中为该类的中的表及其关联表的Schema信息。
     */
    public ArrayList<String> createSchemas()
    {
        // Both are cleared first, so each call starts again from the configured classes alone.
        mSchemaMap.clear();
        mClassList.clear();
        mClassList.addAll(OrmConfig.sOrmClassList);       
        
        while (mClassList.size() > 0)
        {
            // Classes are taken from the front, so they are processed in the order they were
            // queued. createTable may append more classes while this loop runs.
            Class mainClass = mClassList.remove(0);
            TableInfo tableInfo = createTable(mainClass);
            mSchemaMap.put(tableInfo.mName, tableInfo);
        }
        
        ArrayList<String> schemaList = getSchemaList();
        return schemaList;
        
    }
    
    private TableInfo createTable(Class mainClass)
    {
        String tabName = mainClass.getSimpleName();
        Field[] fields = mainClass.getDeclaredFields();
        
        ArrayList<ColumnInfo> columnList = new ArrayList<TableBuilder.ColumnInfo>();
        
        for (int i = 0; i < fields.length; ++i)
        {
            //获取字段信息:
            Field field = fields[i];
            Class fClass =  field.getType();
            String fType = fClass.getName();
            
            ColumnInfo column = null;
            
            // ArrayList fields must declare a type argument, such as ArrayList<Chapter>, because
            // the generic type is cast to ParameterizedType and its first argument names the
            // related class.
            if (LOCAL_TYPE_ARRAY_LIST.equals(fType))
            {
                Type relationType = field.getGenericType();
                Type[] realTypes = ((ParameterizedType) relationType).getActualTypeArguments();
                Class relationClass = (Class) realTypes[0];
                
                //Add relation class to main info.
                mClassList.add(relationClass);
                
                // The relation table goes straight into mSchemaMap, and the list field itself gets
                // no column in the owner's table.
                String tabName2 = relationClass.getSimpleName();
                TableInfo relationInfo = createRelationTable(tabName, tabName2);
                mSchemaMap.put(relationInfo.mName, relationInfo);
            }
            else
            {
                // Known primitive and String types become plain columns named after the field.
                fType = mTypeMap.get(fType);
                if (fType != null)
                {
                    column = new ColumnInfo();
                    column.mName = field.getName();
                    column.mType = fType;
                }
                else
                {
                    // Any other type becomes an INTEGER foreign-key column that defaults to -1.
                    column = createForeignKeyInfo(field.getName());
                    
                    // 将外键对应的类加入待处理列表
                    if (null == mSchemaMap.get(tabName))
                    {
                        // The referenced class is queued only while no table named after the
                        // current class is present in mSchemaMap.
                        Class tClass = field.getType();
                        mClassList.add(tClass);
                    }
                }
            }
            if (column != null)
            {
                //如果是ID作处理为主键key问题。
                if ("id".equals(column.mName))
                {
                    // A mapped-type field named id is replaced by the column _id INTEGER PRIMARY
                    // KEY, the key name Session reads when it saves.
                    column = createPrimaryKeyInfo();
                }
                columnList.add(column);
            }
        }
        
        TableInfo mainInfo = new TableInfo();
        mainInfo.mName = tabName;
        mainInfo.mColumnList = columnList;
        
        return mainInfo;
    }
    
    private ColumnInfo createPrimaryKeyInfo()
    {
        ArrayList<String> mainConstrain = new ArrayList<String>();
        mainConstrain.add(CONSTRAIN_PRIMARY_KEY);
        
        ColumnInfo column = new ColumnInfo();
        column.mName = "_id";
        column.mType = TYPE_INTEGER;
        column.mConstrains = mainConstrain;
        
        return column;
    }
    
    private TableInfo createRelationTable(String owner, String relation)
    {
        ArrayList<ColumnInfo> columnList = new ArrayList<TableBuilder.ColumnInfo>();
        
        // The relation table holds an _id key, then the owner's foreign key, then the related
        // class's foreign key, both defaulting to -1. Its name comes from NameRule.
        columnList.add(createPrimaryKeyInfo());
        columnList.add(createForeignKeyInfo(owner));
        columnList.add(createForeignKeyInfo(relation));
        
        TableInfo relationInfo = new TableInfo();
        relationInfo.mName = NameRule.createRalationTableName(owner, relation);
        relationInfo.mColumnList = columnList;
        
        return relationInfo;
    }
    
    private ColumnInfo createForeignKeyInfo(String tabName)
    {
        ArrayList<String> subConstrain = new ArrayList<String>();
        // Produces the constraint text DEFAULT -1.
        String temp = CONSTRAIN_DEFAULT.replace(PARAM, DEFAULT_FOREIGN_ID);
        subConstrain.add(temp);
        
        ColumnInfo subColumn = new ColumnInfo();
        subColumn.mName = NameRule.createForeignKeyName(tabName);
        subColumn.mType = TYPE_INTEGER;
        subColumn.mConstrains = subConstrain;
        
        return subColumn;
    }
    
    private ArrayList<String> getSchemaList()
    {
        ArrayList<String> strList = new ArrayList<String>();
        
        if (mSchemaMap == null)
        {
            return strList;
        }
        else
        {
            Set<Map.Entry<String, TableInfo>> entrys = mSchemaMap.entrySet();
            // HashMap iteration has no fixed order, so the statements come out in no particular
            // order. No statement carries a REFERENCES clause, so the order in which they run does
            // not matter.
            for (Map.Entry<String, TableInfo> entry : entrys)
            {
                TableInfo tableInfo = entry.getValue();
                String tableSchema = tableInfo.createSchemaString();
                strList.add(tableSchema);
            }
        }
        
        return strList;
    }
    
    public static void main(String[] args)
    {
        // Prints each generated statement to standard output, one per line.
        TableBuilder tb = new TableBuilder();
        ArrayList<String> strList = tb.createSchemas();
        
        for (int i = 0; i < strList.size(); ++i)
        {
            String str = strList.get(i);
            System.out.println(str);
        }
    }
    
}
