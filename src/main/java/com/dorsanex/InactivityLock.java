/*
 * Keeps a locked flag, a last-activity time and an optional deadline. Calling lock also stamps the
 * activity time. refresh clears the lock once more than 5000 ms have passed since the last touch,
 * but never while a set deadline lies ahead.
 */
package com.dorsanex;

public class InactivityLock {

    private boolean locked = false;
    private long lastActivityTime = 0;
    private long deadline = 0;

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public boolean isUnlocked() {
        return !locked;
    }

    public void lock() {
        locked = true;
        touch();
    }

    public void unlock() {
        locked = false;
    }

    public void refresh() {
        long timeNow = System.currentTimeMillis();
        // A deadline of zero or less counts as unset. Before any touch, refresh leaves the state
        // as it is.
        if (deadline > 0 && timeNow <= deadline) {
            // deadline not reached yet, keep the current state
            return;
        }
        if (lastActivityTime > 0) {
            long millis = timeNow - lastActivityTime;
            if (millis > 5000) {
                this.unlock();
            }
        }
    }

    public void touch() {
        lastActivityTime = System.currentTimeMillis();
    }
}
