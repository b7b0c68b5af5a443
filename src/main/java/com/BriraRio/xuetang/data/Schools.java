package com.BriraRio.xuetang.data;

import java.io.Serializable;

/**
 * 学校.
 */
public class Schools implements Serializable {
    private String sch_id;
    private String sch_name;

    public String getSch_id() {
        return sch_id;
    }

    public void setSch_id(String sch_id) {
        this.sch_id = sch_id;
    }

    public String getSch_name() {
        return sch_name;
    }

    public void setSch_name(String sch_name) {
        this.sch_name = sch_name;
    }
}
