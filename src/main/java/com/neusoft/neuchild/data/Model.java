package com.neusoft.neuchild.data;

/**
 * 网络返回数据（Gson解析）的VO基类
 */
public class Model {
}
