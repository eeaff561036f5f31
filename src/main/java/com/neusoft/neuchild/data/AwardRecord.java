/*
 * A list of prize records, each holding the prize name, type and pick date as strings. It is
 * read-only through getters and extends Model.
 */
package com.neusoft.neuchild.data;

import java.util.List;

/**
 * 中奖记录
 */
public class AwardRecord extends Model {
    private List<Record> record;

    public List<Record> getRecord() {
        return this.record;
    }

    public static class Record {
        private String award_name;
        private String award_type;
        private String pick_date;

        public String getAward_name() {
            return this.award_name;
        }

        public String getAward_type() {
            return this.award_type;
        }

        public String getPick_date() {
            return this.pick_date;
        }
    }
}
