package com.neusoft.neuchild.data;

/**
 * 启动页图片
 */
public class ScreenModel extends Model {
}
