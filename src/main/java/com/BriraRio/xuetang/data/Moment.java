package com.BriraRio.xuetang.data;

import java.io.Serializable;

/**
 * 班级圈列表项.
 */
public class Moment implements Serializable {
}
