/*
 * Result of adding sunlight: the amount added, whether a medal was earned, and the medals, which
 * getMedalJson turns back into JSON with Gson or returns null when absent.
 */
package com.BriraRio.data;

import com.google.gson.Gson;

import java.util.List;

public class AddSunlight extends Model {
    private int number;
    private int medalFlag; // 是否获得勋章 1:获得勋章
    private List<MedalList.Medal> medal;

    public int getNumber() {
        return number;
    }

    public boolean hasMedal() {
        return medalFlag == 1;
    }

    public List<MedalList.Medal> getMedal() {
        return medal;
    }


    public String getMedalJson() {
        if (medal == null) {
            return null;
        }
        return new Gson().toJson(medal);
    }

}
