package com.neusoft.neuchild.data;

/**
 * 发现页条目
 */
public class DiscoveryModel extends Model {
}
