package com.neusoft.bs.newmedia.orm;

import com.neusoft.bs.newmedia.data.Bookmark;

import java.util.ArrayList;

/**
 * 
 * 功能模块：ORM<br>
 * 内容摘要：创建ORM的配置文件<br> 
 * 其他：无<br>
 */
public class OrmConfig {
    /** 数据库 版本 */
    public static final int DATABASE_VERSION = 1;
    /** 数据库 名称 */
    public static final String DATABASE_NAME = "book.db";
    /** ORM 类 list  */
    public static final ArrayList<Class> sOrmClassList = new ArrayList<Class>();
    static {
        // Classes handled by the ORM; Bookmark is the only entry.
        sOrmClassList.add(Bookmark.class);
    }
}
