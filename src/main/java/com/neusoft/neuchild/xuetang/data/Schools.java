/*
 * Holds one school as a string id and a name, each with a setter and a getter; both stay null
 * until set.
 */
package com.neusoft.neuchild.xuetang.data;

public class Schools {
    private String sch_id;
    private String sch_name;

    public void setSch_id(String sch_id) {
        this.sch_id = sch_id;
    }

    public void setSch_name(String sch_name) {
        this.sch_name = sch_name;
    }

    public String getSch_name() {
        return sch_name;
    }

    public String getSch_id() {
        return sch_id;
    }
}
