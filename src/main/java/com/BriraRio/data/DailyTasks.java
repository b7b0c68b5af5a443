/*
 * Container class with no fields of its own; its only member is the nested DailyTask model.
 */
package com.BriraRio.data;

public class DailyTasks extends Model {

    /**
     * One task's title, content, bonus text taken from the awardDesc field, and state string, all
     * read-only.
     */
    public static class DailyTask extends Model {
        private String title;
        private String content;
        private String awardDesc;
        private String taskstate;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getBonus() {
            return awardDesc;
        }

        public String getState() {
            return taskstate;
        }
    }
}
