package com.BriraRio.data;

/**
 * 列表里的分组标题行（书城 VIP 页每组书的标题），记着是否已展开全部。
 */
public class ListTitle {
    private String name;
    private boolean expanded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
