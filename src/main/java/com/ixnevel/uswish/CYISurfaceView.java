/*
 * Connects an Android surface view to native engine code. Touch, key and text-entry events become
 * small action codes passed to native methods. Runnables posted from any thread wait in two static
 * deques and run one at a time on the nested surface thread. That thread loops while its running
 * flag is set, blocks on a shared monitor while paused, and takes tasks only once the surface is
 * ready, high-priority queue first. processEngineQueue posts a task and blocks until the thread
 * reports both queues drained. It resumes a paused engine for the duration of the call.
 */
package com.ixnevel.uswish;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayDeque;
import java.util.Deque;

public class CYISurfaceView extends SurfaceView
{
    private static final String TAG = "CYISurfaceView";

    // Actions for touch begin, end, move
    private static final int YI_ACTION_DOWN = 0;
    /**
     * These values are the action argument of nativeOnTouchEvent; cancel and outside events are
     * also sent with the up code.
     */
    private static final int YI_ACTION_UP = 1;
    private static final int YI_ACTION_MOVE = 2;

    // Key Actions: key down, up
    private static final int YI_KEY_DOWN = 0;
    /**
     * Passed as the type argument to nativeOnKeyEvent by doKeyDown and doKeyUp.
     */
    private static final int YI_KEY_UP = 1;
    // Key input
    private static final int YI_KEY_INPUT = 2;

    /**
     * Chooses the deque for postToEngineQueue; runQueue polls the High deque before the normal one
     * on every call, so a High task jumps ahead of normal tasks already waiting.
     */
    public enum EnginePriority
    {
        High,
        Normal,
    }

    /**
     * Assigned only through setThread; every key and touch override dereferences it, so it must be
     * set before the view receives input.
     */
    private CYISurfaceThread mSurfaceThread;

    /**
     * When false, doTouchEvent forwards only the pointer whose id is 0.
     */
    private boolean     mMultiTouchEnabled = true;

    public CYISurfaceView(Context context)
    {
        super(context);
        initView(context, null, 0);
    }

    public CYISurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CYISurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public static boolean isPaused() {
        // Reads the volatile flag without the monitor, so the value can change right after it is
        // returned.
        return mPaused;
    }

    // Surface Thread Management

    public static void pause()
    {
        // The flag is set under the same monitor the surface thread checks, but a thread already
        // inside runQueue finishes its current task before it blocks at the next loop check.
        synchronized (mNotifyPaused) {
            mPaused = true;
        }
    }

    public static void resume()
    {
        synchronized (mNotifyPaused) {
            mPaused = false;
            // Wakes the surface thread and any other thread blocked waiting for the pause to end.
            mNotifyPaused.notifyAll();
        }
    }

    public void pasteText(final String text) {
        // Defers the native paste to the surface thread through the normal queue, so it runs in
        // order with other normal tasks and after any pending high-priority ones.
        postToEngineQueue(new Runnable()
        {
            @Override
            public void run()
            {
                nativePasteText(text);
            }
        });
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // Starts from plain text and replaces it for native input types 1 to 5; any other value
        // keeps TYPE_CLASS_TEXT. For example, type 3 yields the text class combined with the
        // email-address variation.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        int type = nativeGetInputType();
        if (type == 1) {
            outAttrs.inputType = InputType.TYPE_CLASS_PHONE;
        } else if (type == 2) {
            outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (type == 3) {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (type == 4) {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        } else if (type == 5) {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        // Action types 1 to 4 OR GO, SEARCH, NEXT or DONE into the existing imeOptions bits; any
        // other value adds no action.
        type = nativeGetActionType();
        if (type == 1) {
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_GO;
        } else if (type == 2) {
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_SEARCH;
        } else if (type == 3) {
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
        } else if (type == 4) {
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }

        // Applied whatever action was chosen, so the keyboard never switches to its full-screen
        // editing mode for this view.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;

        return new CYIInputConnection(this, true);
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        // Reports the view as a text editor to the input method framework, which is how Android
        // decides to offer it a soft keyboard and an input connection.
        return true;
    }


    // Call this function to post code to the engine queue
    public static void postToEngineQueue(final Runnable run) {
        synchronized (mUpdateQueueLock) {
            // FIFO append under the shared lock; a null task makes ArrayDeque.add throw
            // NullPointerException.
            mUpdateQueue.add(run);
        }
    }

    public static void postToEngineQueue(final Runnable run, EnginePriority priority) {
        synchronized (mUpdateQueueLock) {
            // Any other priority, including null, goes to the normal deque.
            if (priority == EnginePriority.High) {
                mPriorityUpdateQueue.add(run);
            } else {
                mUpdateQueue.add(run);
            }
        }
    }

    // Call this function to jump start engine queue processing
    public static void processEngineQueue(final Runnable run) {
        // The caller blocks until the surface thread, running with a ready surface, has run this
        // task and found both deques empty. The engine is paused again afterwards only if it was
        // paused on entry.
        boolean oldPause = mPaused;
        if (mPaused) {
            resume();
        }
        try {
            synchronized (mNotifyEmpty) {
                // Posted under the lock, so the surface thread cannot report the queues empty
                // before this caller waits; a wakeup without a new report waits again.
                postToEngineQueue(run, EnginePriority.High);
                // For example, if the count is 7 when the task is posted, the caller keeps waiting
                // until runQueue raises it to 8. That can happen only after this task and every
                // task pending with it have run.
                long reports = mEmptyReports;
                while (reports == mEmptyReports) {
                    mNotifyEmpty.wait();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, so the posted task may still be queued when the
            // method returns; the pause state is still restored below.
            Log.e(TAG, "Interrupted during engine queue processing");
        }

        if (oldPause == true) {
            pause();
        }
    }

    public void setMultiTouchEnabled(boolean enabled) {
        mMultiTouchEnabled = enabled;
    }

    public boolean isMultiTouchEnabled() {
        return mMultiTouchEnabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Native code is called directly on the thread delivering the event, not through the
        // engine queue; the false result leaves the key to default handling.
        return mSurfaceThread.doKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mSurfaceThread.doKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Runs before the input method sees the key, so native code can decide on the Back release
        // while a keyboard is showing.
        return mSurfaceThread.doKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // doTouchEvent always returns true, so this view claims every touch gesture that reaches
        // it.
        return mSurfaceThread.doTouchEvent(event);
    }


    public CYISurfaceThread getThread() {
        return mSurfaceThread;
    }

    public void setThread(CYISurfaceThread thread) {
        mSurfaceThread = thread;
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Focusability lets the view receive key events and become the soft keyboard's target.
        this.setFocusable(true);
    }

    // Nested subclass for the surface thread
    public class CYISurfaceThread extends Thread {
        /**
         * Volatile so setRunning from another thread reaches the loop; clearing it ends the loop
         * after the current pass, but a thread waiting on the pause monitor stays there until
         * resumed.
         */
        private volatile boolean mSurfaceThreadRunning = false;
        private volatile boolean mSurfaceReady = false;
        private Object mSurfaceReadyLock = new Object();

        public void run() {
            while (mSurfaceThreadRunning)
            {
                // We have to check here too for engine pause
                synchronized (mNotifyPaused) {
                    // Wait while the engine is paused
                    while (mPaused) {
                        try {
                            // An interrupt is only logged and mPaused is tested again, so
                            // interrupting does not unpause the thread.
                            mNotifyPaused.wait();
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Surface thread has been interrupted");
                        }
                    }
                }
                // Run the engine only if the surface is ready
                if (mSurfaceReady) {
                    // Run some task if we have it
                    runQueue();
                } else {
                    try {
                        // Readiness is polled every 200 ms rather than signalled, so
                        // setSurfaceReady(true) takes effect within about that interval.
                        sleep(200);
                    } catch (InterruptedException e) {
                        // If sleep was interrupted, catch the exception. Not a big deal
                    }
                }
            }
        }

        public boolean isSurfaceReady()
        {
            return mSurfaceReady;
        }

        public boolean isRunning()
        {
            return mSurfaceThreadRunning;
        }

        public void setRunning(boolean running)
        {
            mSurfaceThreadRunning = running;
        }

        public void setSurfaceReady(boolean isReady) {
            // Until this is true the run loop never touches the deques, so posted tasks
            // accumulate.
            mSurfaceReady = isReady;
        }

        boolean doKeyDown(int keyCode, KeyEvent event)
        {
            // Back is never sent to nativeOnKeyEvent; it reaches native code only through
            // doKeyPreIme on release. Returning false lets Android handle every key as well.
            if(keyCode != KeyEvent.KEYCODE_BACK) {
                onKeyEvent(keyCode, event, YI_KEY_DOWN);
            }

            return false;
        }

        boolean doKeyUp(int keyCode, KeyEvent event)
        {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return handled;
            } else {
                onKeyEvent(keyCode, event, YI_KEY_UP);
            }

            return handled;
        }

        boolean doKeyPreIme(int keycode, KeyEvent event) {
            boolean handled = false;
            // Only the release of Back is offered to native code, and its answer decides whether
            // the framework stops dispatching the key.
            if (keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                handled = nativeBackKeyPressedPreIME();
            }
            return handled;
        }

        private void onKeyEvent(int keyCode, KeyEvent event, int type) {
            boolean metaPressed = event.isMetaPressed();
            boolean controlPressed = event.isCtrlPressed();

            int metaState = event.getMetaState();
            // The full meta state lets shift and similar modifiers apply, so shift with the A key
            // yields the code for 'A'; keys with no printable character give 0.
            int unicodeChar = event.getUnicodeChar(metaState);
            boolean shiftPressed = event.isShiftPressed();
            boolean altPressed = event.isAltPressed();

            nativeOnKeyEvent(keyCode, unicodeChar, type, shiftPressed, altPressed, controlPressed, metaPressed);
        }

        public boolean doTouchEvent(MotionEvent event)
        {
            // Masking strips the pointer-index bits so primary and secondary pointer events share
            // a case; getActionIndex then picks the pointer that changed.
            int actionMask = event.getActionMasked();
            int action;
            int touchID;
            float touched_x;
            float touched_y;
            switch (actionMask) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    action = YI_ACTION_DOWN;
                    // Get the number of the touching finger
                    int touchFinger = event.getActionIndex();
                    // Get the X and Y Coordinate of the touching finger
                    touched_x = event.getX(touchFinger);
                    touched_y = event.getY(touchFinger);
                    touchID = event.getPointerId(touchFinger);

                    // With multi-touch on, any non-negative id passes; with it off only id 0 does.
                    // For example, with pointers 0 and 1 down and multi-touch off, only pointer
                    // 0's down is sent.
                    if ((mMultiTouchEnabled && touchID >= 0) || (!mMultiTouchEnabled && touchID == 0))
                        nativeOnTouchEvent(touched_x, touched_y, touchID, action);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                // Cancel and outside end the touch for the pointer at the action index, reported
                // as an up so native code does not keep a stale touch.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    action = YI_ACTION_UP;
                    // Get the number of the unused finger
                    touchFinger = event.getActionIndex();
                    touched_x = event.getX(touchFinger);
                    touched_y = event.getY(touchFinger);
                    touchID = event.getPointerId(touchFinger);

                    if ((mMultiTouchEnabled && touchID >= 0) || (!mMultiTouchEnabled && touchID == 0))
                        nativeOnTouchEvent(touched_x, touched_y, touchID, action);
                    break;
                case MotionEvent.ACTION_MOVE:
                    action = YI_ACTION_MOVE;
                    // A move event carries every active pointer, so each one is forwarded, not
                    // only the pointer at the action index.
                    int fingers = event.getPointerCount();
                    // With multi-touch off, only the first pointer index is looked at, and its
                    // move is sent only while it is the pointer with id 0.
                    if (!mMultiTouchEnabled) fingers = 1;
                    for (touchFinger = 0; touchFinger < fingers; touchFinger++) {
                        touched_x = event.getX(touchFinger);
                        touched_y = event.getY(touchFinger);
                        touchID = event.getPointerId(touchFinger);

                        if ((mMultiTouchEnabled && touchID >= 0) || (!mMultiTouchEnabled && touchID == 0))
                            nativeOnTouchEvent(touched_x, touched_y, touchID, action);
                    }
                    break;
            }

            // True is returned even when nothing was forwarded, as for other action types or
            // filtered pointers.
            return true;
        }

        //
	    // queue of commands we run on the surface thread
	    //
        private void runQueue()
        {
            Runnable r = null;
            // At most one task runs per call, so the pause and running flags are checked again
            // between tasks. The task runs outside the queue lock, so other threads can keep
            // posting while it executes.
            if (!isEngineQueueEmpty())
            {
                synchronized (mUpdateQueueLock) {
                    r = mPriorityUpdateQueue.poll();
                    if (r == null) {
                        r = mUpdateQueue.poll();
                    }
                }
                if (r != null) {
                    r.run();
                }
                synchronized (mNotifyEmpty) {
                    // A report is made only after a task has run and both deques are empty, so a
                    // task that posts another delays the report until that one has run as well.
                    if (isEngineQueueEmpty()) {
                        mEmptyReports++;
                        mNotifyEmpty.notifyAll();
                    }
                }
            }
        }
    }

    // The queues' sizes are read under their lock, as the threads that post change them.
    private static boolean isEngineQueueEmpty() {
        synchronized (mUpdateQueueLock) {
            return mUpdateQueue.size() == 0 && mPriorityUpdateQueue.size() == 0;
        }
    }

    /**
     * Touch and key natives run on the thread that delivers input, while nativePasteText runs on
     * the surface thread through the queue.
     */
    native void nativeOnTouchEvent(float touched_x, float touched_y, int touch_id, int action);
    native void nativeOnKeyEvent(int keyCode, int unicode, int type, boolean shiftPressed, boolean altPressed, boolean controlPressed, boolean metaPressed);
    native boolean nativeBackKeyPressedPreIME();
    native int nativeGetInputType();
    native int nativeGetActionType();
    native void nativePasteText(String s);

    /**
     * Static, so the pause state, counter and deques are shared by every instance of the view and
     * every surface thread.
     */
    private volatile static boolean mPaused = false;
    final static Object mNotifyEmpty = new Object();
    // How often the surface thread has reported both queues empty; guarded by mNotifyEmpty.
    private static long mEmptyReports = 0;
    final static Object mNotifyPaused = new Object();

    /**
     * ArrayDeque is not thread-safe itself, so every access in this class goes through
     * mUpdateQueueLock.
     */
    private static Deque<Runnable> mUpdateQueue = new ArrayDeque<Runnable>();
    private static Deque<Runnable> mPriorityUpdateQueue = new ArrayDeque<Runnable>();
    private static Object mUpdateQueueLock = new Object();
}
