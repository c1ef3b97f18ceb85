package com.syvavia.App;

/**
 * The thread shown on screen, so that pushes for it show no notification.
 */
public class CurrentResumedThread {
    private static CurrentResumedThread _instance;

    public static CurrentResumedThread getInstance() {
        if (_instance == null) _instance = new CurrentResumedThread();
        return _instance;
    }

    private String threadId;

    // null when no thread is on screen
    public void setCurrentThread(String threadId) {
        this.threadId = threadId;
    }

    public String getThreadId() {
        return threadId;
    }
}
