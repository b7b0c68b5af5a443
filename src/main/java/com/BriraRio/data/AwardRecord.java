package com.BriraRio.data;

import java.util.List;

/**
 * 抽奖记录.
 */
public class AwardRecord extends Model {
    private List<Award> result;

    public List<Award> getResult() {
        return result;
    }

    public void setResult(List<Award> result) {
        this.result = result;
    }
}
