package com.alvabex.fantasyracing.moteurgraphique.enligne;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The system's side of JobIntentService, which Robolectric's JobScheduler leaves out (it only
 * records jobs): each work enqueued goes to the service its job names, created on the main thread,
 * whose onHandleWork then runs on a background thread of that service, one work after the other.
 * A work that throws fails the test from the main looper, as it would crash the app.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class TravauxDesServices extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final Map<String, ExecutorService> FILS = new ConcurrentHashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem travail) {
        Handler principal = new Handler(Looper.getMainLooper());
        principal.post(() -> {
            String classe = job.getService().getClassName();
            JobIntentService service;
            try {
                service = Robolectric.setupService(RuntimeEnvironment.getApplication().getClassLoader().loadClass(classe).asSubclass(JobIntentService.class));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            FILS.computeIfAbsent(classe, c -> Executors.newSingleThreadExecutor(r -> {
                Thread fil = new Thread(r, c);
                fil.setDaemon(true);
                return fil;
            })).execute(() -> {
                try {
                    Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                    onHandleWork.setAccessible(true);
                    onHandleWork.invoke(service, travail.getIntent());
                } catch (InvocationTargetException e) {
                    principal.post(() -> {
                        throw new AssertionError(e.getCause());
                    });
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
        });
        return JobScheduler.RESULT_SUCCESS;
    }
}
