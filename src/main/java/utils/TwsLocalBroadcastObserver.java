/*
 * Ties a local broadcast receiver to a lifecycle. The constructor gathers the given actions into
 * one filter and wraps the callback in a receiver. onStateChanged registers that receiver with the
 * app's LocalBroadcastManager on ON_CREATE and unregisters it on ON_DESTROY, so the observer must
 * be added to a lifecycle owner before it hears anything. sendBroadcast posts an intent carrying
 * only the action through the manager of the given context, which reaches receivers registered for
 * that action.
 */
package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import atws.app.TwsApp;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Receives the app's local broadcasts of the actions while its lifecycle is created.
 */
public class TwsLocalBroadcastObserver implements LifecycleEventObserver {
    /**
     * Filled once in the constructor; an empty actions list leaves a filter that matches no
     * action.
     */
    private final IntentFilter m_filter = new IntentFilter();
    private final BroadcastReceiver m_receiver;

    public TwsLocalBroadcastObserver(List<String> actions, Function2<Context, Intent, Unit> onReceive) {
        for (String action : actions) {
            m_filter.addAction(action);
        }
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceive.invoke(context, intent);
            }
        };
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            LocalBroadcastManager.getInstance(TwsApp.instance()).registerReceiver(m_receiver, m_filter);
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            LocalBroadcastManager.getInstance(TwsApp.instance()).unregisterReceiver(m_receiver);
        }
    }

    /**
     * Sends the action to the app's local receivers.
     */
    public static void sendBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
