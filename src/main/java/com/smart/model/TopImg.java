package com.smart.model;

/**
 * 栏目顶部图片，字段与首页顶部图片相同
 */
public class TopImg extends Index_img {
}
