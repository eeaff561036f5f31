/*
 * Keeps a single pending action in a process-wide singleton; setting one replaces any earlier one.
 */
package com.neusoft.neuchild.controller;

/**
 * 登录或绑定手机后要继续执行的操作
 */
public class ActionQueue {
    private static final ActionQueue instance = new ActionQueue();
    private Action pendingAction;

    public interface Action {
        void execute();
    }

    public static ActionQueue getInstance() {
        return instance;
    }

    public void setPendingAction(Action action) {
        pendingAction = action;
    }

    public Action getPendingAction() {
        return pendingAction;
    }

    /**
     * 登录或绑定界面没有成功就关闭：丢弃为它保存的操作（成功后又保存的操作保留）
     */
    public void dropPendingAction(Action action) {
        // Compared by identity, so only that same object is cleared.
        if (pendingAction == action) {
            pendingAction = null;
        }
    }

    /**
     * 登录或绑定成功后执行一次待执行的操作
     */
    public void runPendingAction() {
        Action action = pendingAction;
        // Cleared before running, so the action executes once and any action it saves for later
        // survives.
        pendingAction = null;
        if (action != null) {
            action.execute();
        }
    }
}
