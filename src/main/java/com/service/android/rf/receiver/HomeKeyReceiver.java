/*
 * Keeps one static broadcast receiver that is registered when the first listener is added and
 * unregistered when the last one is removed. Broadcasts for closing system dialogs or for
 * full-screen state changes are mapped to a HomeKeyType and passed, with a reason string, to each
 * registered listener. The static listener set is the shared state. Adding and removing lock on
 * it, and dispatch works on a copy so callbacks run outside the lock.
 */
package com.service.android.rf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public class HomeKeyReceiver {


    public static final String ACTION_CLOSE_SYSTEM_DIALOGS = "android.intent.action.CLOSE_SYSTEM_DIALOGS";
    public static final String ACTION_FULLSCREEN_STATE_CHANGE = "com.miui.fullscreen_state_change";
    public static final String ABILITY_FRAMEWORK_TAG = "ability-framework";
    /**
     * Guarded by its own monitor; whether it is empty decides when the receiver is registered or
     * unregistered.
     */
    public static final HashSet<HomeKeyListener> listeners = new HashSet<HomeKeyListener>();
    public static final BroadcastReceiver receiver = new HomeKeyBR();
    /**
     * Set only on the first registration, so unregisterReceiver uses the same context that
     * registered the receiver.
     */
    public static Context appContext;

    public interface HomeKeyListener {

        void onHomeKey(HomeKeyType type, String reason);
    }

    public enum HomeKeyType {
        // 全屏手势
        FS_GESTURE,
        // 系统主页/桌面
        HOME,
        // 系统”最近任务“
        RECENTS,
    }

    public static class HomeKeyBR extends BroadcastReceiver {

        private HomeKeyBR() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A full-screen change counts only when state is toHome and channel is gesture, both
            // compared ignoring case, and it is reported as HOME with the state as the reason.
            if (ACTION_FULLSCREEN_STATE_CHANGE.equals(intent.getAction())) {
                    final String state = intent.getStringExtra("state");
                    final String channel = intent.getStringExtra("channel");
                    if ("toHome".equalsIgnoreCase(state) && "gesture".equalsIgnoreCase(channel)) {
                        dispatchHomeKey(HomeKeyType.HOME,state);
                    }
                }else if (ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    // 获取原因
                    final String reason = intent.getStringExtra("reason");
                // Reasons are matched case-sensitively, and any value outside the three cases is
                // dropped without a callback.
                if (reason != null) {
                    switch (reason) {
                        case "fs_gesture":
                            dispatchHomeKey(HomeKeyType.FS_GESTURE,reason);
                            break;
                        case "homekey":
                            dispatchHomeKey(HomeKeyType.HOME,reason);
                            break;
                        case "recentapps":
                            dispatchHomeKey(HomeKeyType.RECENTS,reason);
                            break;
                    }
                }

            }
        }
    }

    /**
     * 添加监听
     *
     * @param listener 监听回调
     */
    public static void addListener(Context context,HomeKeyListener listener) {
        synchronized (listeners) {
            try {
                // Registration runs before the add, while the set is still empty for the first
                // listener; if it throws, the listener is not added either.
                registerReceiver(context);
                listeners.add(listener);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void registerReceiver(Context context) {
        // Must be called under the lock and before the add: a second caller sees a non-empty set
        // and skips registering again.
        if (listeners.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(ACTION_FULLSCREEN_STATE_CHANGE);
            filter.setPriority(999);
            appContext = context;
            context.registerReceiver(receiver, filter);
        }
    }

    public static void dispatchHomeKey(HomeKeyType type,String reason) {
        Set<HomeKeyListener> listeners;
        synchronized (HomeKeyReceiver.listeners) {
            // The copy lets a listener add or remove listeners during its callback without
            // changing the set being iterated.
            listeners = new HashSet<>(HomeKeyReceiver.listeners);
        }
        for (HomeKeyListener listener : listeners) {
            listener.onHomeKey(type,reason);
        }
    }

    /**
     * 移除监听
     *
     * @param listener 监听回调
     */
    public static void removeListener(HomeKeyListener listener) {
        synchronized (listeners) {
            try {
                // Unregistering is tried only when something was actually removed, so removing an
                // unknown listener does nothing.
                if (listeners.remove(listener)) {
                    unregisterReceiver();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void unregisterReceiver() {
        // A null context means registration never happened, so there is nothing to undo.
        if (listeners.isEmpty() && appContext != null) {
            appContext.unregisterReceiver(receiver);
        }
    }



}
