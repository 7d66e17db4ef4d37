package com.quavivik.ocs.player.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper handler that holds its target weakly, so a pending message does not keep a finished
 * activity or view alive; messages arriving after the target is gone are dropped.
 */
public class WeakReferenceHandler extends Handler {

    public interface OnHandleMessage {
        void onHandleMessage(Message msg);
    }

    private final WeakReference<OnHandleMessage> mTarget;

    public WeakReferenceHandler(OnHandleMessage target) {
        // Bound to the main looper whatever thread builds it, so onHandleMessage runs on the UI
        // thread.
        super(Looper.getMainLooper());
        // Only this weak reference holds the target. An anonymous target that nobody else keeps
        // can be collected, and its messages are then silently dropped.
        mTarget = new WeakReference<OnHandleMessage>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        OnHandleMessage target = mTarget.get();
        if (target != null) {
            target.onHandleMessage(msg);
        }
    }
}
