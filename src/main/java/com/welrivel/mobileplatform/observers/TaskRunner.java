/*
 * Runs a batch of AsyncTasks, each with its own argument list, and notifies observers with a null
 * argument once the tasks have called onTaskComplete as many times as there are tasks. The two
 * lists stay aligned by index.
 */
package com.welrivel.mobileplatform.observers;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Observable;

public class TaskRunner extends Observable {

    private ArrayList tasks = new ArrayList();
    private ArrayList taskArgs = new ArrayList();
    private int completedCount = 0;

    public void executeAll() {
        // Reset so a later run counts from zero again.
        completedCount = 0;

        for (Object task: tasks) {
            AsyncTask aTask = (AsyncTask) task;

            // Args are found by the task's index; if the same task was added twice, indexOf yields
            // its first args.
            ArrayList<String> args = (ArrayList<String>)taskArgs.get(tasks.indexOf(task));
            aTask.execute(args.toArray(new String[taskArgs.size()]));
        }
    }

    public void addTask(AsyncTask task, ArrayList args) {
        tasks.add(task);
        taskArgs.add(args);
    }

    // Observers are notified once every added task has reported completion
    public void onTaskComplete() {
        completedCount++;

        // Equality check, so calls beyond the task count notify nothing more, and with no tasks
        // added, 1 never equals 0.
        if(completedCount == tasks.size()) {
            this.setChanged();
            this.notifyObservers(null);
        }
    }
}
