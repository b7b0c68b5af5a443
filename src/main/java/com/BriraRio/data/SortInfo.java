package com.BriraRio.data;

import java.util.List;

/**
 * 分类.
 */
public class SortInfo {
    private String name;
    private String cat;
    private String logo;
    private List<SubSortInfo> subSortList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<SubSortInfo> getSubSortList() {
        return subSortList;
    }

    public void setSubSortList(List<SubSortInfo> subSortList) {
        this.subSortList = subSortList;
    }
}
