/*
 * Data model wrapping a list of achievements, each with a title, an award description and a state
 * string exposed through read-only getters.
 */
package com.BriraRio.data;

import java.util.List;

public class Achievements extends Model {

    private List<Achievement> achievements;

    public List<Achievement> getAchievements() {
        return achievements;
    }

    public static class Achievement extends Model {
        private String title;
        private String awardDesc;
        private String state;

        public String getTitle() {
            return title;
        }

        public String getAwardDesc() {
            return awardDesc;
        }

        public String getState() {
            return state;
        }
    }

}
