package com.BriraRio.xuetang.data;

import java.io.Serializable;

/**
 * 作业详情页的列表项: 作业、提交内容、练习、录音.
 */
public interface HomeworkItem extends Serializable {
}
