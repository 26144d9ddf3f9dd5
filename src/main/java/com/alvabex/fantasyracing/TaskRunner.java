package com.alvabex.fantasyracing;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task on a background thread and hands its result, or its exception, to a callback on
 * that same thread. Callbacks that touch views post to the UI thread themselves.
 */
public class TaskRunner {

    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "TaskRunner");
        thread.setDaemon(true);
        return thread;
    });

    public interface Callback<R> {
        void onComplete(R result);

        void onError(Exception e);
    }

    public <R> void executeAsync(Callable<R> tache, Callback<R> callback) {
        executor.execute(() -> {
            R resultat;
            try {
                resultat = tache.call();
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onComplete(resultat);
        });
    }
}
