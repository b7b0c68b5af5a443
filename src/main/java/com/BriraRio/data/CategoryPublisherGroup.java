package com.BriraRio.data;

/**
 * 分类页“合作方”一行（出版社入口），替代标签组列表里的合作方分组。
 */
public class CategoryPublisherGroup extends CategoryGroupBase {
}
