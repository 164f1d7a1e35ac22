/*
 * Gives a service one worker thread that calls the subclass's runTask and then sleeps
 * getTaskInterval milliseconds, in a loop. startTask and stopTask share the taskThread field, so
 * only one worker runs at a time and a stopped one is replaced on the next start.
 */
package com.dalsaria.abaker.promotion2;

import android.app.Service;
import android.util.Log;

public abstract class PromotionTaskService extends Service {

    protected final String TAG = "PromotionTaskService";

    public abstract void runTask();
    public abstract long getTaskInterval();

    public synchronized void startTask() {
        Log.i(TAG, "Start Task");
        // A thread that has ended, as when runTask threw, cannot be started again; a fresh one
        // replaces it.
        if(taskThread == null || taskThread.getState() == Thread.State.TERMINATED) {
            taskThread = new Thread(new Task());
        }
        if(!taskThread.isAlive()) {
            taskThread.start();
        }
    }

    public void stopTask() {
        Log.i(TAG, "Stop Task");
        if(taskThread != null) {
            taskThread.interrupt();
            taskThread = null;
        }
    }

    private Thread taskThread;

    private class Task implements Runnable {

        public Task() {
            Log.i(TAG, "Create New Task");
        }

        @Override
        public void run() {
            try {
                while (true) {
                    runTask();
                    // stopTask's interrupt either hits this sleep or is pending when it begins;
                    // both make it throw and end the loop, though a runTask already running
                    // finishes first.
                    Thread.sleep(getTaskInterval());
                }
            } catch (InterruptedException e) {
                Log.i(TAG, "Task Interrupted Exception");

            }
        }
    }
}
