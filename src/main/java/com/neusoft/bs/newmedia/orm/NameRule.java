/*
 * Naming rules for the ORM. They turn table names and entity fields into foreign-key column names,
 * relation-table names and aliased projections, all by plain string joining.
 */
package com.neusoft.bs.newmedia.orm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 功能模块：orm<br>
 * 内容摘要：orm中使用到的命名规则器<br>
 * 其他：无<br>
 */
public class NameRule {
    /** 字符_ */
    private static final String SEPARATOR_UNDER_LINE = "_";
    /** 字符. */
    private static final String SEPARATOR_DOT = ".";
    /** 字符(空格) */
    private static final String SEPARATOR_BLANK = " ";
    /** 定义字符as */
    private static final String KEY_WORD_AS = " as ";
    /** 主键列名 */
    public static final String COLUMN_PRIMARY_KEY = "_id";
    /** 主键字段名 */
    public static final String FIELD_PRIMARY_KEY = "id";
    /** 基本类型集合 */
    public static final HashSet<String> sBaseType = new HashSet<String>();
    static {
        // Keys are Class.getName values, "int", "long" and "java.lang.String", matched against a
        // field's type name in createColumnName.
        sBaseType.add(int.class.getName());
        sBaseType.add(long.class.getName());
        sBaseType.add(String.class.getName());
    }

    /**
     * 创建外键名.
     * @param baseName 表名
     * @return 外键名
     */
    public static String createForeignKeyName(String baseName) {
        // Example: "book" gives "book_id"; a null base name gives "null_id" through
        // String.valueOf.
        return new StringBuilder(String.valueOf(baseName)).append(COLUMN_PRIMARY_KEY).toString();
    }

    /**
     * 创建关系表表名.
     * @param mainTableName 主表名
     * @param subTableName 次表
     * @return 关系表名
     */
    public static String createRalationTableName(String mainTableName, String subTableName) {
        // Example: main table "book" and sub table "mark" give "book_mark".
        return new StringBuilder(String.valueOf(mainTableName)).append(SEPARATOR_UNDER_LINE).append(subTableName).toString();
    }

    /**
     * 创建字段名projection.
     * @param columnName 列名
     * @param tableName 表名
     * @return projection 字符
     */
    public static String createProjectionName(String columnName, String tableName) {
        // Example: column "title" in table "book" gives "book.title as title", so the result
        // column keeps the bare column name.
        return new StringBuilder(String.valueOf(tableName)).append(SEPARATOR_DOT).append(columnName).append(KEY_WORD_AS).
                append(columnName).toString();
    }

    /**
     * 获取字段对应的列名.
     * @param field 域
     * @return classColumnName 
     */
    public static String createColumnName(Field field) {
        String classColumnName = null;
        String fieldClassName = field.getType().getName();
        String fieldName = field.getName();
        // Fields of type int, long or String map to their own name, except a field named "id",
        // which maps to "_id". ArrayList fields get null, meaning no column. Any other type, such
        // as a field author of an entity class, becomes "author_id".
        if (sBaseType.contains(fieldClassName)) {
            classColumnName = fieldName;
            if (FIELD_PRIMARY_KEY.equals(fieldName)) {
                classColumnName = COLUMN_PRIMARY_KEY;
            }
        } else if (!ArrayList.class.getName().equals(fieldClassName)) {
            classColumnName = createForeignKeyName(fieldName);
        }
        return classColumnName;
    }
}
