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

    /**
     * 登录或绑定成功后执行一次待执行的操作
     */
    public void runPendingAction() {
        Action action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.execute();
        }
    }
}
