package com.BriraRio.data;

import java.util.List;

/**
 * 积分明细
 */
public class CreditsDetailList extends Model {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String range;
        private String description;
        private String operation_time;

        public String getRange() {
            return range;
        }

        public String getDescription() {
            return description;
        }

        public String getOperationTime() {
            return operation_time;
        }
    }
}
