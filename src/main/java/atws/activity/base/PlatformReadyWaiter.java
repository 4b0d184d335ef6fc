/*
 * Defers work for an activity until the app platform exists. If the platform is already
 * initialized at construction, it is captured at once. Otherwise a broadcast receiver waits for
 * the PLATFORM_READY action, captures the platform, posts every queued task to the activity's UI
 * thread and then unregisters itself.
 */
package atws.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import atws.app.TwsApp;

import app.attrs.AppPlatform;

import java.util.LinkedList;
import java.util.List;

import utils.AppLogger;

/**
 * Encapsulates logic to run specific one time actions if platform is available or not,
 * will wait until platform init complete or run actions instantly if activity created when TwsApp
 * is already running.
 */
public class PlatformReadyWaiter {

    public final Activity activity;
    public AppPlatform platform;

    /**
     * Holds the tasks queued before the platform is set; it is emptied once the ready broadcast is
     * handled.
     */
    public volatile List<Runnable> pendingTasks = new LinkedList<>();

    public PlatformReadyWaiter(Activity activity_) {
        activity = activity_;
        if (AppPlatform.isInitialized()) {
            platform = AppPlatform.getInstance();
        } else {
            Log.i("aTws", "********* Starting activity before system init done********");
            TwsApp.instance().registerReceiver(platformReadyReceiver, new IntentFilter("atws.app.service.PLATFORM_READY"));
        }
    }

    /**
     * Run task immediately if platform is available, otherwise schedule
     * to run on the UI thread when platform is ready.
     */
    public void runWhenReady(Runnable r_) {
        // Once the platform is known, tasks run synchronously on the caller's thread; before that
        // they are queued and later run on the UI thread.
        if (platform != null) {
            r_.run();
        } else {
            pendingTasks.add(r_);
        }
    }

    public AppPlatform getPlatformOrNull() {
        return platform;
    }

    /**
     * Reached only through runWhenReady, so platform is non-null when this runs; the same holds
     * for readyRunnable.
     */
    public final Runnable unreadyRunnable = new Runnable() {
        @Override
        public void run() {
            platform.onNotReady();
        }
    };

    public void scheduleOnUnready() {
        runWhenReady(unreadyRunnable);
    }

    public final Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            platform.onReady();
        }
    };

    public void scheduleOnReady() {
        runWhenReady(readyRunnable);
    }

    public BroadcastReceiver platformReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0_, Intent arg1_) {
            try {
                // platform is set before the action check, so any later runWhenReady call runs its
                // task immediately.
                platform = AppPlatform.getInstance();
                if ("atws.app.service.PLATFORM_READY".equals(arg1_.getAction())) {
                    for (Runnable pending : pendingTasks) {
                        activity.runOnUiThread(pending);
                    }
                    pendingTasks.clear();
                    AppLogger.log(activity.getClass().getSimpleName() + " on service ready received", true);
                }
            } catch (Exception ex_) {
                AppLogger.error("Error while processing on onBind task", ex_);
            } finally {
                // Unregistering in finally makes the receiver fire only once, even when the lookup
                // or the task posting throws.
                TwsApp.instance().unregisterReceiver(platformReadyReceiver);
            }
        }
    };
}
