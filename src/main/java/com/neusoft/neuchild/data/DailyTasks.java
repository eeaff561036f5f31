/*
 * Defines the daily task item model; the outer class adds no fields of its own.
 */
package com.neusoft.neuchild.data;

public class DailyTasks extends Model {
    public DailyTasks() {
    }

    public static class DailyTask extends Model {
        private String title;
        private String taskstate;
        private String awardDesc;
        private String content;

        public DailyTask() {
        }

        public String getTitle() {
            return this.title;
        }

        public String getContent() {
            return this.content;
        }

        /**
         * The getter names differ from the fields: the bonus text comes from awardDesc and the
         * state comes from the taskstate string.
         */
        public String getBonus() {
            return this.awardDesc;
        }

        public String getState() {
            return this.taskstate;
        }
    }
}
