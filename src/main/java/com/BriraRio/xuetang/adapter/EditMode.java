package com.BriraRio.xuetang.adapter;

/**
 * 列表编辑状态: 普通 / 选择删除
 */
public enum EditMode {
    NONE, DELETE
}
