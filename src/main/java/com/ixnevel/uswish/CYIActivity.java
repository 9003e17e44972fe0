/*
 * Hosts a native engine inside an Android activity. It forwards lifecycle, memory, orientation,
 * surface, back-button and saved-state events to native methods, and offers keyboard,
 * selection-menu and status-bar helpers that marshal their work onto the UI thread. onCreate loads
 * the native library named in the activity's meta-data and calls nativeOnCreate. onResume then
 * builds the CYISurfaceView and its thread, whose SurfaceHolder callbacks come back to this class.
 * Most engine calls are handed to CYISurfaceView's engine queue, and UI work asked for from there
 * returns through runOnUiThread. A self-reposting update loop, started by createUpdateTimer and
 * stopped by resetUpdateTimer under mUpdateTimerLock, calls nativeUpdate about every 16 ms.
 */
package com.ixnevel.uswish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class CYIActivity extends Activity implements SurfaceHolder.Callback2 {
  /**
   * Meta-data key on the activity's manifest entry whose string value names the native library
   * that onCreate loads.
   */
  public static final String META_DATA_LIB_NAME = "com.ixnevel.lib_name";
  private static final String TAG = "CYIActivity";

  /**
   * Created on the first onResume and reused afterward; the update loop skips nativeUpdate while
   * it is null.
   */
  private CYISurfaceView muSwishSurface;
  private CYISurfaceView.CYISurfaceThread muSwishSurfaceThread;
	/**
	 * Handler that drives the update loop; null means the loop is stopped, and it is only cleared
	 * under mUpdateTimerLock.
	 */
	Handler mUpdateTimer;
	UpdateTimerTask mUpdateTask;
	/**
	 * Frame budget in milliseconds; each update is padded with sleep up to this length.
	 */
	private static final long MIN_FRAME_TIME = 16;
	private static final long MAX_FRAME_RATE = 60;
	/**
	 * Static, so it lasts for the process rather than one activity instance; onCreate queues an
	 * asset copy only while it is false, and the static copyAssets sets it.
	 */
	private static boolean mAssetsCopied = false;
  private FrameLayout mMainLayout;
  private boolean mStatusBarVisible;
  /**
   * Bundle key for the native engine's opaque saved-state bytes, written in onSaveInstanceState
   * and read back in onCreate.
   */
  private final String KEY_NATIVE_SAVED_STATE = "com.ixnevel:native_state";
  private ActionMode mActionMode = null;
  private boolean mKeyboardShown = false;
  private InputMethodManager mImManager;
  private KeyboardResultReceiver mKBResultReceiver;
  private BroadcastReceiver networkStateListener = null;
  private IntentFilter networkStatusIntent = null;

  private static native void nativeCopyAssets(String internalPath, String externalPath, AssetManager assets, String versionName);
  private native boolean nativeOnCreate(String internalPath, String externalPath, int sdkLevel, String versionName, AssetManager assets, byte[] savedState);
  private native void nativeOnPause();
  private native void nativeOnResume();
  private native void nativeOnStart();
  private native void nativeOnStop();
  private native void nativeOnDestroy();
  private native void nativeOnLowMemory(int level);
  protected native void nativeUpdate(boolean update);
  private native void nativeOnWindowFocusChanged(boolean hasFocus);
  private native byte[] nativeOnSaveInstanceState();
  private native void nativeOnOrientationChanged(boolean isPortrait);
  private native void nativeSurfaceDestroyed();
  private native boolean nativeSurfaceCreated(Surface surface, float xdpi, float ydpi);
  private native void nativeSurfaceChanged(Surface surface, int format, int width, int height, float xdpi, float ydpi);
  private native void nativeSurfaceRedrawNeeded(Surface surface);
  private native boolean nativeOnBackPressed();
  
  
  /* Configuration related */
  private final CYIConfiguration mConfiguration = new CYIConfiguration();

  /**
   * Holds the orientation last reported to native code and whether the surface should sit on top
   * as a transparent media overlay.
   */
  class CYIConfiguration {
    boolean mIsPortrait;
    boolean mIsOnTop;
  }
  
  
  /* Private utility class for controlling the update timer */
  Object mUpdateTimerLock = new Object();

  /**
   * One loop step: it runs on the Handler and hands the real work to the engine queue, and that
   * work reposts this same task. The chain therefore continues until mUpdateTimer is cleared.
   */
  class UpdateTimerTask implements Runnable {
    @Override
    public void run() {
      CYISurfaceView.postToEngineQueue(new Runnable() {
        @Override
        public void run() {
          synchronized (mUpdateTimerLock) {
            // A null timer means resetUpdateTimer ran after this step was queued; returning
            // without reposting ends the loop.
            if (mUpdateTimer == null) {
              return;
            }

            if (muSwishSurface != null) {
              long t1 = System.currentTimeMillis();
              nativeUpdate(true);
              long t2 = System.currentTimeMillis();
              long elapsed = t2 - t1;
              // Pads the frame to MIN_FRAME_TIME. An update taking 5 ms sleeps 11 ms before
              // reposting, while one taking 20 ms gives -4 and reposts at once. The sleep holds
              // mUpdateTimerLock, so resetUpdateTimer waits for it.
              long waitTime = MIN_FRAME_TIME - elapsed;

              if (waitTime <= 0) {
                mUpdateTimer.post(mUpdateTask);
              } else {
                try {
                  Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
                mUpdateTimer.post(mUpdateTask);
              }
            } else {
              // With no surface yet, the loop keeps cycling without updating, so drawing begins as
              // soon as the surface exists.
              mUpdateTimer.post(mUpdateTask);
            }
          }	
        }
      });
    }
  };


  /************************ CYIActivity lifecycle methods **************************/
  @Override
  protected void onCreate(Bundle savedInstanceValues) {
    Log.i(TAG, "You.i Engine's activity created");

    String libname = "";
    ActivityInfo ai;
    try {
      // Meta-data is only filled in when GET_META_DATA is asked for; a missing bundle or key
      // leaves libname empty.
      ai = getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);

      if (ai.metaData != null) {
          String ln = ai.metaData.getString(META_DATA_LIB_NAME);
          if (ln != null) {
              libname = ln;
          }
      }

      final int config = ai.configChanges;

      // Orientation and screen-size changes are expected to reach onConfigurationChanged instead
      // of restarting the activity; a missing flag only logs a warning.
      if ((config & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
        Log.w(TAG, "Activity not configured to handle orientation changes, please check the manifest file");
      }

      if ((config & ActivityInfo.CONFIG_SCREEN_SIZE) != ActivityInfo.CONFIG_SCREEN_SIZE) {
        Log.w(TAG, "Activity not configured to handle screen size changes, please check the manifest file");
      }

      String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
      if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
        Log.e(TAG, "Missing WRITE_EXTERNAL_STORAGE permission, please check the manifest file.");
      }

    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException("Error getting activity information for the You.i Engine application", e);
    }
    
    if (libname.length() != 0) {
      // The library must be loaded before nativeOnCreate and the other native methods are called,
      // since they are resolved from it.
      System.loadLibrary(libname);
    } else {
      Log.e(TAG, "Library " + libname + " not found; check the manifest file");
    }
    
    // Window features must be requested before content is added, so this comes before
    // setContentView.
    getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
    mMainLayout = new FrameLayout(this);
    setContentView(mMainLayout);

    // Passes the storage paths, SDK level, app version, asset manager and any bytes saved by
    // onSaveInstanceState. A false result shows a dialog whose OK button closes the activity.
    boolean native_result = nativeOnCreate(getFilesDir().toString(), Environment.getExternalStorageDirectory().toString(), Build.VERSION.SDK_INT, getAppVersion(), getAssets(), savedInstanceValues != null? savedInstanceValues.getByteArray(KEY_NATIVE_SAVED_STATE) : null);
    if (native_result == false) {
      displayErrorAlertDialog("Error loading", "You.i Engine failed to load. Check device logs for details.");
    }

    mKBResultReceiver = new KeyboardResultReceiver(null);
    mImManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Records the starting orientation so onConfigurationChanged notifies native code only on an
    // actual flip.
    mConfiguration.mIsPortrait = ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)? true : false);
    // Created on the UI thread, so its posts run on the main looper.
    mUpdateTimer = new Handler();
    	
    //Copy the bundled assets unless this process already did so
    if (!mAssetsCopied) {
      // Posted rather than run inline, so the copy runs on the main thread after onCreate returns,
      // through the three-argument copyAssets.
      mUpdateTimer.post(new Runnable() {
        @Override
        public void run() {
          copyAssets(getFilesDir().toString(), Environment.getExternalStorageDirectory().toString(), getAssets());
        }
      });
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    super.onCreate(savedInstanceValues);
  }

  
  /**
   * Marks the copy done for the process, then hands the paths, asset manager and version name to
   * native code.
   */
  public static void copyAssets(String internalDataPath, String externalDataPath, AssetManager assetMgr, String versionName) {
    mAssetsCopied = true;
    nativeCopyAssets(internalDataPath, externalDataPath, assetMgr, versionName);
  }

  //Always uses this activity's own paths, assets and version, whatever is passed in
  protected void copyAssets(String internalDataPath, String externalDataPath, AssetManager assetMgr) {
    nativeCopyAssets(getFilesDir().toString(), Environment.getExternalStorageDirectory().toString(), getAssets(), getAppVersion());
  }

  private String getAppVersion() {
    // Falls back to "0" when the package lookup fails.
    String versionName = "0";
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "You.i Engine package not found");
    }
    return versionName;
  }


  @Override
  protected void onStart() {
    Log.i(TAG, "You.i Engine's activity started");
    nativeOnStart();
    super.onStart();

    // createUpdateTimer returns at once if a loop task already exists, so this call and the one in
    // surfaceCreated never start two loops.
    createUpdateTimer();
  }

  @Override
  protected void onResume() {
    Log.i(TAG, "You.i Engine's activity resumed");
    // Reapplies the last requested status-bar state on each resume.
    setStatusBarVisibility(mStatusBarVisible);

    if (muSwishSurface == null) {
      muSwishSurface = new CYISurfaceView(this);
    }

    if (muSwishSurfaceThread == null) {
      muSwishSurfaceThread = muSwishSurface.new CYISurfaceThread();
      muSwishSurfaceThread.setRunning(true);
      muSwishSurfaceThread.start();
    }

    muSwishSurface.setThread(muSwishSurfaceThread);
    SurfaceHolder uSwishHolder = muSwishSurface.getHolder();
    // Registers for surface callbacks; surfaceDestroyed removes this callback, so each resume adds
    // it again.
    uSwishHolder.addCallback(this);

    // Applies only when setSurfaceOnTop(true) was called before this resume: a transparent format
    // with media-overlay Z order.
    if (mConfiguration.mIsOnTop) {
      uSwishHolder.setFormat(PixelFormat.TRANSPARENT);
      muSwishSurface.setZOrderMediaOverlay(true);
    }
	
    CYISurfaceView.resume();

    // Keeps the same view from being added twice on later resumes.
    if (mMainLayout.indexOfChild(muSwishSurface) < 0) {
      mMainLayout.addView(muSwishSurface);
    }

    /**
     *	Optional network connectivity listener, loaded by name so the
     *	network module can be left out of the application
     */
    try {
      // When the bridge class is absent, the exception is printed, networkStateListener keeps its
      // previous value, and registration below is skipped if that value is null.
      Class<?> networkInfoBridge = Class.forName("com.ixnevel.uswish.network.CYINetworkInformationBridge");
      networkStateListener = (BroadcastReceiver) networkInfoBridge.newInstance();
      networkStatusIntent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    } catch (ClassNotFoundException e){
      e.printStackTrace();
    } catch (java.lang.InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    if (networkStateListener != null) {
      // Registered on the application context; onPause unregisters from the same context, and the
      // two must match.
      getApplicationContext().registerReceiver(networkStateListener, networkStatusIntent);
    }

    nativeOnResume();
    super.onResume();
  }

  @Override
  protected void onPause() {
    Log.i(TAG, "You.i Engine's activity paused");
    if (networkStateListener != null) {
      getApplicationContext().unregisterReceiver(networkStateListener);
    }
    // Pause, like stop, destroy, memory and back events, goes through processEngineQueue, while
    // start and resume call native code directly on the UI thread.
    CYISurfaceView.processEngineQueue(new Runnable() {
      @Override
      public void run() {
        nativeOnPause();
      }
    });
    super.onPause();
  }
  
  @Override
  protected void onStop() {
    Log.i(TAG, "You.i Engine's activity stopped");
    // Stops the loop before native stop; a step already queued then finds mUpdateTimer null and
    // returns without calling nativeUpdate.
    resetUpdateTimer();

    CYISurfaceView.processEngineQueue(new Runnable() {
      @Override
      public void run() {
        nativeOnStop();
      }
    });
    super.onStop();
  }
  
  @Override
  protected void onDestroy() {
    Log.i(TAG, "You.i Engine's activity destroyed");
    // muSwishSurface is assigned in onResume, so this expects a resume to have happened first.
    SurfaceHolder uSwishHolder = muSwishSurface.getHolder();
    uSwishHolder.removeCallback(this);

    // Native code tears down the surface before the engine itself.
    CYISurfaceView.processEngineQueue(new Runnable() {
      @Override
      public void run() {
        nativeSurfaceDestroyed();
        nativeOnDestroy();
      }
    });
    // Tells the surface thread to leave its loop once teardown has been handed off.
    muSwishSurfaceThread.setRunning(false);
    super.onDestroy();
  }
  
  @Override
  public void onLowMemory() {
    Log.w(TAG, "You.i Engine's activity low memory warning");
    CYISurfaceView.processEngineQueue(new Runnable() {
      @Override
      public void run() {
        // Low memory is reported as the most severe trim level, so one native entry point serves
        // both callbacks.
        nativeOnLowMemory(TRIM_MEMORY_COMPLETE);
      }
    });
  }
  
  @Override
  public void onTrimMemory(int level) {
    Log.w(TAG, "You.i Engine's activity trim memory warning: " + level);
    CYISurfaceView.processEngineQueue(new Runnable() {
      @Override
      public void run() {
        nativeOnLowMemory(level);
      }
    });
  }

  @Override
  protected void onSaveInstanceState(Bundle savedState) {
    Log.i(TAG, "You.i Engine's activity requested to save state");
    super.onSaveInstanceState(savedState);

    byte[] nativeSavedData = nativeOnSaveInstanceState();
    // When native code returns null, no key is stored and the next onCreate passes null to
    // nativeOnCreate.
    if (nativeSavedData != null) {
      savedState.putByteArray(KEY_NATIVE_SAVED_STATE, nativeSavedData);
    }
  }
  
  
  /************************* Surface creation and handling ********************************/
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.i(TAG, "You.i Engine's activity configuration changed");
    // Reads the orientation from the resources rather than newConfig. Going from portrait to
    // landscape gives false against a stored true, so native code is told once and the stored
    // value is updated; a resize that keeps the orientation sends nothing.
    boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)? true : false;

    if (isPortrait != mConfiguration.mIsPortrait) {
      nativeOnOrientationChanged(isPortrait);
      mConfiguration.mIsPortrait = isPortrait;
    }

    super.onConfigurationChanged(newConfig);
  }

  /**
   * Empty hook called from the engine queue after each valid surface create or change; subclasses
   * may override it.
   */
  protected void _onBootCompleted() {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Log.i(TAG, "You.i Engine's surface changed. width: " + width + " height: " + height);
    // Display metrics are read here, on the UI thread.
    final Surface surface = holder.getSurface();

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);

    // The surface, size and metrics are captured now, and isValid is checked again when the
    // runnable runs, because the surface may be destroyed in between.
    CYISurfaceView.postToEngineQueue(new Runnable() {
      @Override
      public void run() {
        if (surface.isValid()) {
          nativeSurfaceChanged(surface, format, width, height, metrics.xdpi, metrics.ydpi);
          _onBootCompleted();
        }
      }
    });
  }
  
  @Override
  public void surfaceRedrawNeeded(SurfaceHolder holder) {
    
  }
  
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    Log.i(TAG, "You.i Engine's surface created");
    // Marks the thread's surface as ready before native surface creation is queued.
    muSwishSurfaceThread.setSurfaceReady(true);

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    final Surface surface = holder.getSurface();

    CYISurfaceView.postToEngineQueue(new Runnable() {
      @Override
      public void run() {
        if (surface.isValid()) {
          boolean result = nativeSurfaceCreated(surface, metrics.xdpi, metrics.ydpi);
          trySetBootCompleted();

          // This code runs from the engine queue, so the error dialog is built on the UI thread
          // through runOnUiThread.
          if (result == false) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                displayErrorAlertDialog("Error loading", "You.i Engine surface could not be created. Check device logs for details.");
              }
            });
          }

          nativeUpdate(false);
          nativeUpdate(false);

          _onBootCompleted();
        }
      }
    });

    // Restarts the loop that surfaceDestroyed stopped; it returns early when a loop is already
    // running.
    createUpdateTimer();
  }
  
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.i(TAG, "You.i Engine's surface destroyed");
    // Stops the loop before the native surface goes away, so no loop step calls nativeUpdate on
    // it.
    resetUpdateTimer();
    holder.removeCallback(this);

    CYISurfaceView.processEngineQueue(new Runnable() {
      @Override
      public void run() {
        nativeSurfaceDestroyed();
      }
    });

    CYISurfaceView.pause();
  }

  //Starts and restarts (if timer stopped) the engine update loop
  public void createUpdateTimer() {
    // The task is created outside the lock and is shared by every post of the loop. A task that
    // exists already is running the loop, so it is not posted a second time.
    if (mUpdateTask != null) {
      return;
    }
    mUpdateTask = new UpdateTimerTask();

    // Checking or creating the Handler and posting to it happen under the lock, so they cannot
    // interleave with resetUpdateTimer clearing it.
    synchronized (mUpdateTimerLock) {
      if (mUpdateTimer == null) {
        mUpdateTimer = new Handler();
      }

      mUpdateTimer.post(mUpdateTask);
    }
  }
  
  //Stops the engine update loop timer
  public void resetUpdateTimer() {
    synchronized (mUpdateTimerLock) {

      if (mUpdateTimer != null) {
        // Removes a task still waiting on the Handler; a step already on the engine queue is
        // stopped by the null check in UpdateTimerTask.
        mUpdateTimer.removeCallbacks(mUpdateTask);
      }

      mUpdateTimer = null;
    }

    // Clearing the task lets the next createUpdateTimer build and post a fresh one.
    mUpdateTask = null;
  }

  /************************** Scene and game logic *************************************/
  public ViewGroup getMainLayout() {
    return mMainLayout;
  }

  public CYISurfaceView getSurfaceView() {
    return muSwishSurface;
  }
  
  /**
   * Takes effect at the next onResume, where the surface format and Z order are set.
   */
  public void setSurfaceOnTop(boolean onTop) {
    mConfiguration.mIsOnTop = onTop;
  }

  public void pasteText(String text) {
    Log.i(TAG, "You.i Engine's activity requested to paste text");

    if (muSwishSurface != null) {
      muSwishSurface.pasteText(text);
    } else {
      Log.e(TAG, "You.i Engine's surface is null so text cannot be pasted");
    }
  }

  public void clearActionMode() {
    // Expects an active action mode; _hideSelectionMenu checks for null before calling this.
    mActionMode.finish();
    mActionMode = null;
  }

  private void setSoftKeyboardShown(boolean isShown) {
    mKeyboardShown = isShown;
  }

  public boolean isSoftKeyboardShown() {
    return mKeyboardShown;
  }
  
  
  /*************************** Android overrides **********************************/
  @Override
  public void onBackPressed() {
    Log.i(TAG, "You.i Engine received a back button pressed event");

    CYISurfaceView.processEngineQueue(new Runnable() {
      @Override
      public void run() {
        // Native code gets the event first. Only when it returns false does default back handling
        // run, on the UI thread, through CYIActivity.super because this is an anonymous class.
        if (!nativeOnBackPressed()) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Log.i(TAG, "Application did not handle the back button pressed event");
              CYIActivity.super.onBackPressed();
            }
          });
        } else {
          Log.i(TAG, "Application handled the back button pressed event");
        }
      }
    });
  }
  
  
  /************************** Error handling *******************************/
  protected void trySetBootCompleted() {
  }

  void displayErrorAlertDialog(String title, String message) {
    AlertDialog.Builder error = new AlertDialog.Builder(this);
    error.setTitle(title);
    error.setMessage(message);
    // Not cancelable, so the OK button, which finishes the activity, is the only way to dismiss
    // it.
    error.setCancelable(false);

    error.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        finish();
      }
    });

    error.show();
  }
  
  
  /************************** Soft keyboard ******************************/
  //Keeps the keyboard state in sync with the input method's results
  private class KeyboardResultReceiver extends ResultReceiver {
    /**
     * A null handler makes onReceiveResult run on an arbitrary thread rather than through a
     * Handler.
     */
    public KeyboardResultReceiver(Handler handler) {
      super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
      // Brings mKeyboardShown in line with what the input method reports, treating changed and
      // unchanged results alike, and acts only when the flag disagrees.
      if (resultCode == InputMethodManager.RESULT_HIDDEN || resultCode ==  InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
        if (isSoftKeyboardShown()) {
          setSoftKeyboardShown(false);
          _hideKeyboard();
        }
      } else if (resultCode == InputMethodManager.RESULT_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
        if (!isSoftKeyboardShown()) {
          setSoftKeyboardShown(true);
          _showKeyboard();
        }
      }
    }
  }

  void _showKeyboard() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (muSwishSurface != null) {
          // The flag is set before the request, so repeated calls while shown do nothing. Focus in
          // touch mode lets the input method target the surface view, and the result comes back to
          // mKBResultReceiver.
          if (mImManager != null && !mKeyboardShown) {
            mKeyboardShown = true;
            muSwishSurface.setFocusableInTouchMode(true);
            muSwishSurface.requestFocus();

            mImManager.showSoftInput(muSwishSurface, InputMethodManager.SHOW_FORCED, mKBResultReceiver);
          }
        } else {
          Log.e(TAG, "You.i Engine's surface is null so keyboard cannot be shown");
        }
      }
    });
  }

  void _hideKeyboard() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (muSwishSurface != null) {
          if (mImManager != null && mKeyboardShown) {
            mKeyboardShown = false;
            // Hides through the surface's window token; the flag is cleared first, so a second
            // hide is skipped.
            mImManager.hideSoftInputFromWindow(muSwishSurface.getWindowToken(), 0, mKBResultReceiver);
          }
        } else {
          Log.e(TAG, "You.i Engine's surface is null so keyboard cannot be hidden");
        }
      }
    });
  }

  void _resetKeyboard() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (muSwishSurface != null) {
          // Restarts input on the surface view so the input method begins a fresh connection.
          mImManager.restartInput(muSwishSurface);
        } else {
          Log.e(TAG, "You.i Engine's surface is null so keyboard cannot be reset");
        }
      }
    });
  }

  boolean _isHardwareKeyboardAvailable() {
    Configuration config = getResources().getConfiguration();
    // HARDKEYBOARDHIDDEN_NO means a hardware keyboard is currently exposed.
    return (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
  }
  
  
  /******************** Copy, cut and paste *****************************/
  boolean _setSelection(final int start, final int end) {
    // Returns true at once, before the selection is applied on the UI thread, and also when the
    // surface is missing or the input method is not active for it.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (muSwishSurface != null) {
          if (mImManager != null && mImManager.isActive(muSwishSurface)) {
            mImManager.updateSelection(muSwishSurface, start, end, 0, 0);
          }
        } else {
          Log.e(TAG, "You.i Engine's surface is null so text cannot be selected");
        }
      }
    });
    return true;
  }
  
  void _showSelectionMenu(boolean textSelected) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (muSwishSurface != null) {
          // Only one action mode is kept; a call while one is open does nothing.
          if (mActionMode == null) {
            mActionMode = startActionMode(new CYITextMenuCallback(CYIActivity.this));
          }
        } else {
          Log.e(TAG, "You.i Engine's surface is null so selection menu cannot be shown");
        }
      }
    });
  }
  
  void _hideSelectionMenu() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (muSwishSurface != null) {
          if(mActionMode != null) {
            clearActionMode();
          }
        } else {
          Log.e(TAG, "You.i Engine's surface is null so selection menu cannot be hidden");
        }
      }
    });
  }
  
  
  /**************** Status bar visibility ********************/
  public void setStatusBarVisibility(boolean statusBarVisible) {
    Log.i(TAG, "Application requested to change the status bar visibility: " + statusBarVisible);

    // Both the stored flag and the window flags change on the UI thread, and onResume reapplies
    // the stored value.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mStatusBarVisible = statusBarVisible;
        Window win = getWindow();
        if (win != null) {
          // Showing the bar clears FULLSCREEN and adds FORCE_NOT_FULLSCREEN; hiding does the
          // reverse, so the two flags are never set together.
          if (mStatusBarVisible) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
          } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
        }
      }
    });
  }
}
