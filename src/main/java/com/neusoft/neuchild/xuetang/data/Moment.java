package com.neusoft.neuchild.xuetang.data;

import java.io.Serializable;

/**
 * 班级圈列表中的一项：个人信息头、动态或底部“加载更多”
 */
public abstract class Moment implements Serializable {
}
