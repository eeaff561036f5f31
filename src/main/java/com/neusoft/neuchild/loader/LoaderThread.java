/*
 * Thread with a volatile released flag that release() sets before interrupting the thread. Code
 * running in the thread can poll isReleased() to stop.
 */
package com.neusoft.neuchild.loader;

/**
 * 后台加载线程，界面销毁时调用release()释放
 */
public class LoaderThread extends Thread {
    private volatile boolean released = false;

    public boolean isReleased() {
        return released;
    }

    /**
     * 释放资源，停止加载
     */
    public void release() {
        released = true;
        interrupt();
    }
}
