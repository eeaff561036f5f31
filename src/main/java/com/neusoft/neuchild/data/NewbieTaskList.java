package com.neusoft.neuchild.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A task that also holds child tasks, read from "task" or "tasklist" and written as "task".
 */
public class NewbieTaskList extends NewbieTask {
    @SerializedName(
            value = "task",
            alternate = {"tasklist"}
    )
    private List<NewbieTask> tasklist;

    public NewbieTaskList() {
    }

    /**
     * Null when neither key was present.
     */
    public List<NewbieTask> getTaskList() {
        return this.tasklist;
    }

    public void setTaskList(List<NewbieTask> list) {
        this.tasklist = list;
    }
}
