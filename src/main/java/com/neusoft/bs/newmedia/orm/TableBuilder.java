/*
 * Turns a configured list of classes into SQL CREATE TABLE statements by reflecting over their
 * declared fields. createSchemas seeds a work queue from OrmConfig, and createTable turns each
 * queued class into a TableInfo of ColumnInfo entries. While doing so it adds newly found classes
 * to the same queue and registers link tables for ArrayList fields directly in the shared schema
 * map. Fields of type int, long or String become typed columns, a field named "id" becomes the
 * integer primary key, and other field types become integer foreign-key columns defaulting to -1.
 */
package com.neusoft.bs.newmedia.orm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-run state in mSchemaMap and mClassList, so one instance should not run createSchemas
 * from two threads at once.
 */
public class TableBuilder
{
    private static final String ACTION_CREATE_TABLE = "CREATE TABLE";
    
    private static final String TYPE_TEXT = "TEXT";
    private static final String TYPE_INTEGER = "INTEGER";
    
    private static final String CONSTRAIN_PRIMARY_KEY = "PRIMARY KEY";
    private static final String CONSTRAIN_UNIQUE = "UNIQUE";
    private static final String CONSTRAIN_NOT_NULL = "NOT NULL";
    /**
     * The "?" is replaced with DEFAULT_FOREIGN_ID in createForeignKeyInfo, giving "DEFAULT -1".
     */
    private static final String CONSTRAIN_DEFAULT = "DEFAULT ?";
    
    private static final String DEFAULT_FOREIGN_ID = "-1";
    
    private static final String SEPARATOR_COMMA = ",";
    private static final String SEPARATOR_BLANK = " ";
    private static final String MARK_START = "(";
    private static final String MARK_END = ");";
    
    private static final String PARAM = "?";
    
    
    private static final String LOCAL_TYPE_ARRAY_LIST = "java.util.ArrayList";
    
    private static final String LOCAL_TYPE_STRING = "java.lang.String";
    private static final String LOCAL_TYPE_INT = "int";
    private static final String LOCAL_TYPE_LONG = "long";
    
    /**
     * Keyed by Class.getName(), so primitive fields match "int" and "long", while boxed types such
     * as java.lang.Integer are not keys and fall into the foreign-key branch.
     */
    private static final HashMap<String,String> mTypeMap = new HashMap<String, String>();
    
    static {
        mTypeMap.put(LOCAL_TYPE_INT, TYPE_INTEGER);
        mTypeMap.put(LOCAL_TYPE_LONG, TYPE_INTEGER);
        
        mTypeMap.put(LOCAL_TYPE_STRING, TYPE_TEXT);
    }
    
    /**
     * Keyed by table name, so a later put with the same name replaces the earlier TableInfo.
     */
    private HashMap<String,TableInfo> mSchemaMap = new HashMap<String, TableInfo>();
    private ArrayList<Class> mClassList = new ArrayList<Class>();
    
    /**
     * 根据ORM类创建所有数据表，包括关系表
     * @return
     *          返回所有数据表的建表语句。
     */
    public ArrayList<String> createSchemas(){
        // Clearing both collections lets createSchemas be called again without carrying over
        // tables or queued classes from an earlier run.
        mSchemaMap.clear();
        mClassList.clear();
        mClassList.addAll(OrmConfig.sOrmClassList);
        
        // A work queue rather than a fixed loop, because createTable appends classes to mClassList
        // while it runs; the loop ends only once no queued classes remain.
        while(mClassList.size() > 0){
            Class ormClass = mClassList.remove(0);
            TableInfo tableInfo = createTable(ormClass);
            mSchemaMap.put(tableInfo.mName, tableInfo);
        }
        
        return getSchemaList();
    }
    
    /**
     * 获取ORM类创建表描述信息
     */
    private TableInfo createTable(Class pClass) {
        String tableName = pClass.getSimpleName();
        // getDeclaredFields returns private and static fields of this class but not inherited
        // ones, so superclass fields produce no columns.
        Field[] fields = pClass.getDeclaredFields();
        
        ArrayList<ColumnInfo> columnInfoList =  new ArrayList<ColumnInfo>();
        for(int i = 0; i < fields.length; ++i){
            Field field = fields[i];
            Class fieldClass = field.getType();
            String fieldTypeName = fieldClass.getName();
            
            ColumnInfo columnInfo = null;
            // The match is on the exact runtime class name, so a field declared as List or another
            // collection type does not take this branch and is handled as a foreign key instead.
            if(LOCAL_TYPE_ARRAY_LIST.equals(fieldTypeName)){// 变量类型是集合中，存在多对多的关系
                Type type = field.getGenericType();// 取得返回类型是泛型类型
                // 集合中包含 一类型；
                Type paramType = ((ParameterizedType) type).getActualTypeArguments()[0];
                // This cast expects a plain class argument such as ArrayList<Foo>; a wildcard or
                // nested generic argument would throw ClassCastException here, as would a raw
                // ArrayList in the ParameterizedType cast above.
                Class paramClass = (Class) paramType;
                
                // 存在多对多关系的表将独立对应到一张表中
                mClassList.add(paramClass);
                // 创建好关系对应表
                TableInfo ralationTable = createRelationTable(tableName, paramClass.getSimpleName());
                // 加入关系表描述
                mSchemaMap.put(ralationTable.mName, ralationTable);
            }else{
                // A null lookup means the field type is not int, long or String.
                String type = mTypeMap.get(fieldTypeName);
                if(null != type){
                    columnInfo = new ColumnInfo();
                    String columnName = field.getName();
                    columnInfo.mName = columnName;
                    columnInfo.mType = type;
                }else{
                    // 一对多的关系，在多的一方插入外键信息
                    columnInfo = createForeignKeyInfo(field.getName());
                    // 检测是否已经存在该Class标识的表。未建立，则加入集合进行递归处理。
                    if(null == mSchemaMap.get(tableName)){
                        // The field's class is queued so that its own table gets created in a
                        // later pass of the createSchemas loop.
                        mClassList.add(fieldClass);
                    }
                }
            }
            
            if(null != columnInfo){
                // The field is renamed, so a field "id" yields the column "_id INTEGER PRIMARY
                // KEY" and not "id INTEGER".
                if("id".equals(columnInfo.mName)){
                    columnInfo = createPrimaryKeyInfo();
                }
                columnInfoList.add(columnInfo);
            }
        }
        
        TableInfo tableInfo = new TableInfo();
        tableInfo.mName = tableName;
        tableInfo.mColumnList = columnInfoList;
        
        return tableInfo;
    }
    
    /**
     * 创建主键信息。
     * 如：_id INTEGER PRIMARY KEY
     */
    private ColumnInfo createPrimaryKeyInfo(){
        ArrayList<String> contrains = new ArrayList<String>();
        contrains.add(CONSTRAIN_PRIMARY_KEY);
        
        ColumnInfo columnInfo = new ColumnInfo();
        // Every table built here uses "_id" as its key column, including relation tables.
        columnInfo.mName = "_id";
        columnInfo.mType = TYPE_INTEGER;
        columnInfo.mConstrains = contrains;
        
        return columnInfo;
    }
    
    /**
     * 创建关系表描述。
     * @return
     *          关系表描述
     */
    private TableInfo createRelationTable(String mainTableName, String subTableName){
        // The resulting columns are the primary key, then one foreign key for each side of the
        // relation, both defaulting to -1.
        ArrayList<ColumnInfo> columnList = new ArrayList<TableBuilder.ColumnInfo>();
        
        // 创建关系表主键
        ColumnInfo parmaryKeyInfo = createPrimaryKeyInfo();
        columnList.add(parmaryKeyInfo);
        
        // 创建关系表主表外键
        ColumnInfo mainForeignInfo = createForeignKeyInfo(mainTableName);
        columnList.add(mainForeignInfo);
        
        // 创建关系表从表外键
        ColumnInfo subForeignInfo = createForeignKeyInfo(subTableName);
        columnList.add(subForeignInfo);
        
        // 创建关系表描述
        TableInfo tableInfo = new TableInfo();
        tableInfo.mName = NameRule.createRalationTableName(mainTableName, subTableName);
        tableInfo.mColumnList = columnList;
        
        return tableInfo;
    }
    
    /**
     * 获取外键描述信息，默认值为 -1
     */
    private ColumnInfo createForeignKeyInfo(String basicName){
        ArrayList<String> contrains = new ArrayList<String>();
        // The constraint placeholder is filled in here, so the column definition ends with
        // "DEFAULT -1".
        contrains.add(CONSTRAIN_DEFAULT.replace(PARAM, DEFAULT_FOREIGN_ID));
        
        ColumnInfo columnInfo = new ColumnInfo();
        columnInfo.mName = NameRule.createForeignKeyName(basicName);
        columnInfo.mType = TYPE_INTEGER;
        columnInfo.mConstrains = contrains;
        
        return columnInfo;
    }
    
    /**
     * HashMap iteration order is not the insertion order, so the statements come back in no
     * defined order relative to each other.
     */
    private ArrayList<String> getSchemaList(){
        ArrayList<String> schemaList = new ArrayList<String>();
        
        if(null != mSchemaMap){
            Set<Map.Entry<String, TableInfo>> entries = mSchemaMap.entrySet();
            for(Map.Entry<String, TableInfo> entry : entries){
                schemaList.add(entry.getValue().createSchemaString());
            }
        }
        
        return schemaList;
    }
    
    /**
     * 数据表属性描述
     */
    private static class TableInfo {
        public String mName = null;
        public ArrayList<ColumnInfo> mColumnList = null; // 包括列名，类型，属性集等信息
        
        /**
         * For a table Foo with columns _id and name, this produces "CREATE TABLE Foo(_id INTEGER
         * PRIMARY KEY,name TEXT);". mColumnList must be set first, or size() throws
         * NullPointerException.
         */
        public String createSchemaString(){
            String schemaString = ACTION_CREATE_TABLE + SEPARATOR_BLANK;
            schemaString += mName + MARK_START;
            for(int i=0;i<mColumnList.size();++i){
                ColumnInfo info = mColumnList.get(i);
                
                String columnDefinition = info.mName + SEPARATOR_BLANK + info.mType;
                ArrayList<String> constrainList = info.mConstrains;
                // Plain typed columns leave mConstrains null, so only their name and type are
                // written.
                if(null != constrainList){
                    for(int j = 0; j < constrainList.size(); ++j){
                        String constrain = constrainList.get(j);
                        columnDefinition += SEPARATOR_BLANK + constrain;
                    }
                }
                
                schemaString += columnDefinition;
                // This puts a comma between columns but not after the last one; an empty column
                // list yields "CREATE TABLE Foo();".
                if(i != mColumnList.size() - 1){
                    schemaString += SEPARATOR_COMMA;
                }
            }
            schemaString += MARK_END;
            
            return schemaString;
        }
    }
    
    /**
     * 列属性描述
     */
    private static class ColumnInfo {
        // 列名
        public String mName = null;
        // 列类型
        public String mType = null;
        // 约束列表，包括主键，唯一，不允许为空，默认值等设定
        public ArrayList<String> mConstrains = null;
    }
    
    /**
     * Prints each generated statement on its own line, using whatever classes OrmConfig lists.
     */
    public static void main(String[] args){
        TableBuilder tableBuilder = new TableBuilder();
        
        ArrayList<String> schemaStringList = tableBuilder.createSchemas();
        for(int i=0;i<schemaStringList.size();++i){
            String schemaString = schemaStringList.get(i);
            
            System.out.println(schemaString);
        }
    }
}
