/*
 * Represents one task: id, title, text, type, state, award type and amount, level, and progress
 * counters. Only state has a setter, so it is the one field a caller can change after the task is
 * built. Every other field is read-only outside the class.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * 新手任务/每日任务
 */
public class NewbieTask extends Model implements Serializable {
    private static final long serialVersionUID = 1L;
    private String taskId;
    private String title;
    private String content;
    private String taskType;
    // 1:去完成 2:领奖励 3:已完成
    private String state;
    // _credits:积分 _vip:VIP天数
    private String awardType;
    private String bonus;
    private String level;
    /**
     * progress and maxProgress are separate ints; no ratio or upper bound between them is enforced
     * here.
     */
    private int progress;
    private int maxProgress;
    private int isComplete;

    public NewbieTask() {
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAwardType() {
        return this.awardType;
    }

    public String getBonus() {
        return this.bonus;
    }

    public String getLevel() {
        return this.level;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getMaxProgress() {
        return this.maxProgress;
    }

    public boolean isComplete() {
        // Only the value 1 counts as complete; 0, 2 or any other value returns false.
        return this.isComplete == 1;
    }
}
