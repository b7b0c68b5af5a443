package com.BriraRio.xuetang.data;

import java.io.Serializable;
import java.util.List;

/**
 * 城市列表.
 */
public class CityInfoList implements Serializable {
    private List<CityInfo> mList;

    public List<CityInfo> getmList() {
        return mList;
    }

    public void setmList(List<CityInfo> mList) {
        this.mList = mList;
    }
}
