/*
 * Reports the phone's call state to native code by registering a PhoneStateListener with the
 * telephony service and passing each state as a CallState ordinal. Listener and helper thread live
 * in ThreadLocals, so each calling thread has its own pair. The listener is created on a thread
 * that has a Looper: the caller's own if present, otherwise a HandlerThread that builds it in
 * onLooperPrepared while the caller waits. Stopping unregisters the listener and quits that helper
 * thread.
 */
package com.ixnevel.uswish.platform;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CYITelephonyInformationBridge {
    private static String LOG_TAG = "CYITelephonyInformationBridge";
    /**
     * Being thread-local, a listener started on one thread is invisible to _stopCallStateListener
     * called from another, which then finds null and leaves the registration in place.
     */
    private static ThreadLocal<CallStateListener> mCallStateListener = new ThreadLocal<CallStateListener>();
    private static ThreadLocal<CallStateListenerThread> mCallStateListenerThread = new ThreadLocal<CallStateListenerThread>();

    private static class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            CallState eCallState;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    eCallState = CallState.IDLE;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    eCallState = CallState.OFF_HOOK;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    eCallState = CallState.RINGING;
                    break;
                default:
                    // States outside the three known constants are dropped without notifying
                    // native code.
                    return;
            }

            // Native code receives the ordinal, so the declaration order RINGING, OFF_HOOK, IDLE
            // (0, 1, 2) is part of the contract; CALL_STATE_OFFHOOK arrives as 1.
            nativeCallStateChanged(eCallState.ordinal());
        }
    }

    private static class CallStateListenerThread extends HandlerThread {
        private CallStateListener mCallStateListener = null;

        public CallStateListenerThread(String name) {
            super(name);
        }

        public CallStateListener getCallStateListener() {
            // Blocks on this thread object's monitor until onLooperPrepared has built the
            // listener; an interrupt is logged and the wait resumes, so a non-null listener is
            // always returned.
            synchronized (this) {
                while (mCallStateListener == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Log.e(LOG_TAG, "Unable to create a CallStateListener");
                    }
                }
                notifyAll();
            }
            return mCallStateListener;
        }

        @Override
        protected void onLooperPrepared() {
            // Runs on the new thread before its loop starts, so the listener is constructed there
            // and bound to this thread's looper.
            synchronized (this) {
                if (mCallStateListener == null) {
                    mCallStateListener = new CallStateListener();
                }
                notifyAll();
            }
        }
    }

    public static void _startCallStateListener(Context context) {
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyMgr == null) {
            Log.w(LOG_TAG, "Failed to retrieve system telephony service");
        } else {
            // A listener already made on this thread is reused, so a repeated start only registers
            // it again.
            if (mCallStateListener.get() == null) {
                // The first time that the listener is requested the looper might not have been yet initialized
                if (Looper.myLooper() == null) {
                    if (mCallStateListenerThread.get() == null) {
                        // Try to create a new thread
                        mCallStateListenerThread.set(new CallStateListenerThread("CallStateListenerThread"));
                    }
                    // Start the thread to actually start it executing
                    if (mCallStateListenerThread.get().getState() == Thread.State.NEW) {
                        mCallStateListenerThread.get().start();
                    }
                    // Get the call state listener from the thread. This blocks if the listener has not been yet created
                    mCallStateListener.set(mCallStateListenerThread.get().getCallStateListener());
                } else {
                    // We are being called from a thread that already has a looper, so create the listener here
                    mCallStateListener.set(new CallStateListener());
                }
            }
            // Only call-state changes are requested; registering the same listener again replaces
            // its earlier event mask.
            telephonyMgr.listen(mCallStateListener.get(), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public static void _stopCallStateListener(Context context) {
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyMgr == null) {
            Log.e(LOG_TAG, "Failed to retrieve system telephony service");
        } else if (mCallStateListener.get() != null) {
            // Get rid of all call state listens
            telephonyMgr.listen(mCallStateListener.get(), PhoneStateListener.LISTEN_NONE);
            // Clearing this thread's listener makes the next start build a new one.
            mCallStateListener.set(null);
            // Finish also the call state listener thread
            if (mCallStateListenerThread.get() != null) {
                // quit ends the helper thread's looper; a later start from a thread without a
                // looper creates a new thread.
                mCallStateListenerThread.get().quit();
                mCallStateListenerThread.set(null);
            }
        }
    }

    // NATIVE INTERFACE

    public enum CallState {
        RINGING, OFF_HOOK, IDLE
    }

    public static native void nativeCallStateChanged(int callState);
}
