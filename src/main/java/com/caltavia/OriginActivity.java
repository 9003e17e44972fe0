/*
 * Runs the native engine's main screen on Android. It passes lifecycle callbacks to native methods
 * and owns a video player and a web view placed in the main layout. While no native surface is
 * available, it shows a splash layout with a spinning indicator. A Handler polls every 15 ms until
 * the native layer calls _onBootCompleted to set the shared flag, then fades the splash out and
 * removes it. FLAG_KEEP_SCREEN_ON is set at create and resume and cleared only after the engine
 * has drawn once. Static helpers copy compressed textures through native code and unzip expansion
 * archives into internal storage.
 */
package com.caltavia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.ixnevel.analytics.AdobeAnalytics;
import com.ixnevel.login.CYIAdobePassProxy;
import com.ixnevel.uswish.CYIActivity;
import com.ixnevel.uswish.CYISurfaceView;
import com.ixnevel.uswish.platform.CYIAudioVolumeBridge;
import com.ixnevel.uswish.platform.CYIWebView;
import com.ixnevel.videoplayer.CYIAbstractPlayer;
import com.ixnevel.videoplayer.CYIAdobePrimetimePlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Concrete subclasses supply getResourceId, so the splash layout, its indicator view and both
 * animations come from the app's own resources.
 */
public abstract class OriginActivity extends CYIActivity {

    private static final String LOG_TAG = "OriginActivity";

    // Resource ids supplied by the concrete activity
    public enum RESOURCE_ID {
        ANIM_ACTIVITY_INDICATOR_FADE,
        ANIM_ACTIVITY_INDICATOR_ROTATION,
        ID_ACTIVITY_INDICATOR,
        LAYOUT_SPLASH
    }

    /**
     * Called whenever the splash is built or faded; each constant must resolve to a resource of
     * the matching kind: an animation, a view id or a layout.
     */
    protected abstract int getResourceId(RESOURCE_ID resId);

    static {
        // Loaded when the class is first initialized, before any of the native methods declared
        // below can be called.
        System.loadLibrary("adobepass_android");
    }

    /**
     * Layer index handed to the player in onCreate together with the main layout.
     */
    private static final int PLAYER_SCREEN_LAYER_ID = 0;

    private RelativeLayout mBootProgressIndicatorLayout;
    private Animation mBootRotationAnimation;
    /**
     * Registered in onResume and unregistered in onPause on the application context, so the two
     * calls have to stay paired across the lifecycle.
     */
    protected final BroadcastReceiver volumeStateListener = new CYIAudioVolumeBridge();
    /**
     * Matches the system broadcast sent when a stream volume changes; the bridge receiver above
     * handles it.
     */
    protected final IntentFilter volumeStatusIntent = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");

    /**
     * Called from the native layer; it only sets the flag that CheckBootProgressTask polls on the
     * UI thread.
     */
    @Override
    protected void _onBootCompleted() {
        Log.i(LOG_TAG, "Native layer indicates boot has finished");
        mBootProcessComplete = true;
    }

    private Handler mCheckBootProgressHandler = new Handler();
    private CheckBootProgressTask mCheckBootProgressTask = new CheckBootProgressTask();
    /**
     * Poll period for CheckBootProgressTask while the splash is on screen.
     */
    private final int BOOT_CHECK_DELAY = 15; // milliseconds
    /**
     * Set by the native boot callback and read by the poll. It is reset when the splash is removed
     * or the activity pauses, so a later splash waits for a fresh boot signal.
     */
    private boolean mBootProcessComplete = false;

    /**
     * Static so that the boot activity's background task can run the native texture copy before
     * this activity exists; pOpenGlExtensions is the GL extension string read there.
     */
    public static void copyCompressedTextureAssets(String pInternalDataDir, String pExternalDataDir, AssetManager pAssetMgr, String pAppVersion, String pOpenGlExtensions) {
        nativeCopyCompressedTextureAssets(pInternalDataDir, pExternalDataDir, pAssetMgr, pAppVersion, pOpenGlExtensions);
    }

    private static native void nativeCopyCompressedTextureAssets(String pInternalDataDir, String pExternalDataDir, AssetManager pAssetMgr, String pAppVersion, String pOpenGlExtensions);

    private native void nativeAdSessionStarted(float fDuration, float fBlockDuration, int nBlocks);
    private native void nativeAdStarted(int nIndex);
    private native void nativeUpdateAds(long[] all_start_ptr, long[] all_end_ptr);
    private native void nativeAdSessionCompleted();
    
    /**
     * Its create, pause, resume and destroy calls are driven from the matching lifecycle methods
     * of this activity.
     */
    CYIAbstractPlayer mPlayer = new CYIAdobePrimetimePlayer();

    CYIAdobePassProxy   mAdobePassInterface;
    CYIWebView          mWebView;

    /**
     * Created once in onCreate, then used by the runnables queued on the engine in onPause and
     * onResume.
     */
    AdobeAnalytics      mAdobeAnalytics = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "Creating the Origin activity");

        setSurfaceOnTop(true);

        Log.d(LOG_TAG, "Adding FLAG_KEEP_SCREEN_ON");
        // Keeps the display on until the engine's first draw; the runnable posted in onResume or
        // surfaceCreated clears it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Constructed before super.onCreate runs.
        mAdobePassInterface = new CYIAdobePassProxy(this);

        super.onCreate(savedInstanceState);

        // Runs after super.onCreate; the player is attached to the layout returned by
        // getMainLayout.
        mPlayer.create(this, PLAYER_SCREEN_LAYER_ID, getMainLayout());
        
        // Gives the Adobe Mobile Config library the application context before lifecycle
        // collection starts in onResume.
        Config.setContext(getApplicationContext());

        nativeOnCreate();

        // The null check keeps a single analytics object for each activity instance.
        if (mAdobeAnalytics == null)
            mAdobeAnalytics = new AdobeAnalytics(this);
    }

    @Override
    protected void onPause() {
        CYISurfaceView surfaceView = getSurfaceView();
        if (null != surfaceView)
        {
            // Multi-touch is switched off on every pause and on every resume if it is on.
            if (surfaceView.isMultiTouchEnabled())
            {
                surfaceView.setMultiTouchEnabled(false);
            }
            
            // Analytics and lifecycle collection are paused from the engine queue rather than
            // directly on the UI thread.
            CYISurfaceView.processEngineQueue(new Runnable() {
                public void run() {
                    mAdobeAnalytics.pause();
                    Config.pauseCollectingLifecycleData();
                }
            });
        }
        mPlayer.pause();
        
        nativeOnPause();

        Log.i(LOG_TAG, "Pausing the Origin activity");

        super.onPause();

        comScore.onExitForeground();

        // Undoes the registration made in onResume.
        getApplicationContext().unregisterReceiver(volumeStateListener);

        // Cleared so that a splash shown after the next resume waits for a new boot signal instead
        // of fading at once.
        mBootProcessComplete = false;

        // clean up any leftovers from the boot progress indicators
        if (null != mBootProgressIndicatorLayout) {
            // Removes a splash still on screen when the app leaves; the next onResume inflates a
            // new one if the native surface is still unavailable.
            ViewGroup mainLayout = getMainLayout();
            mainLayout.removeView(mBootProgressIndicatorLayout);
            mBootProgressIndicatorLayout = null;
        }
    }

    @Override
    protected void onResume() {
        Log.i(LOG_TAG, "Resuming the Origin activity");

        Log.d(LOG_TAG, "Adding FLAG_KEEP_SCREEN_ON");
        // Set again on each resume because the engine runnable below clears it after drawing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mPlayer.resume();

        super.onResume();

        comScore.onEnterForeground();

        boolean bSurfaceAvailable = nativeIsSurfaceAvailable();
        // Without a native surface the engine cannot draw, so the splash covers the screen until
        // boot completes.
        if (!bSurfaceAvailable) {
            launchBootAnimation();
        }
        
        // Created lazily on the first resume and kept for later resumes.
        if (mWebView == null)
            mWebView = new CYIWebView(this, getMainLayout());

        getApplicationContext().registerReceiver(volumeStateListener, volumeStatusIntent);
        
        CYISurfaceView surfaceView = getSurfaceView();
        if (null != surfaceView)
        {
            if (surfaceView.isMultiTouchEnabled())
            {
                surfaceView.setMultiTouchEnabled(false);
            }

            // On the engine thread this resumes analytics, starts lifecycle collection and forces
            // a draw. It then returns to the UI thread to clear the keep-screen-on flag, so the
            // flag drops only after a frame exists.
            CYISurfaceView.postToEngineQueue(new Runnable() {
                public void run() {
                    mAdobeAnalytics.resume();
                    Config.collectLifecycleData(OriginActivity.this);

                    // Let the engine know that the surfaceview is ready to be drawn onto.
                    nativeForceDraw();
    
                    // Once the engine has drawn onto the main window,
                    // the main window is visible and will not trigger a dimmed keyguard.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d(LOG_TAG, "Clearing FLAG_KEEP_SCREEN_ON");
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                }
            });
        }

        // Native resume comes last, after the player, the receiver and the engine runnable are set
        // up.
        nativeOnResume();
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "Destroying the Origin activity");

        super.onDestroy();

        // The player is torn down after the base class has finished its own teardown.
        mPlayer.destroy();
    }

    @Override
    public void onBackPressed() {
        Log.i(LOG_TAG, "Handling the back button");

        // Intercept the back command if within web view
        if (!mWebView.HandleBack()) {
            // Reached only when HandleBack returns false.
            super.onBackPressed();
        }
    }

    private native void nativeOnCreate();
    private native void nativeOnPause();
    private native void nativeOnResume();
    private native void nativeSurfaceResized(final int width, final int height);
    private native void nativeForceDraw();
    private native boolean nativeIsSurfaceAvailable();

    /**
     * Method called by the view to notify the engine that the surface is ready for
     * rendering.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder surfaceholder) {
        Log.i(LOG_TAG, "Surface has been created");

        super.surfaceCreated(surfaceholder);

        // The window surface may be attached while the actual surface is still invalid.

        // Queue a task on the engine thread and post a runnable to the UI thread to
        // clear the 'keep screen on' flag once the engine draws to the surface.
        CYISurfaceView.postToEngineQueue(new Runnable() {
            public void run() {
                // Checked on the engine thread because the surface can still be invalid when this
                // callback runs; if it is invalid, nothing is drawn and the keep-screen-on flag
                // stays set.
                if (surfaceholder.getSurface().isValid()) {
                    // Let the engine know that the surfaceview is ready to be drawn onto.
                    nativeForceDraw();

                    // Once the engine has drawn onto the main window,
                    // the main window is visible and will not trigger a dimmed keyguard.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d(LOG_TAG, "Clearing FLAG_KEEP_SCREEN_ON");
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void _orientLandscape() {
        // Wrapped in runOnUiThread so callers on any thread can request the orientation change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    private void _orientPortrait() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Builds the chooser on the UI thread; To becomes the single recipient and Subject the subject
     * line.
     */
    void _openEmailClient(String To, String Subject) {
        runOnUiThread(new LaunchEmailClientRunnable(To, Subject));
    }

    /**
     * Carries the two values captured at call time into the UI-thread runnable.
     */
    class LaunchEmailClientRunnable implements Runnable {

        String emailTo;
        String subject;

        LaunchEmailClientRunnable(String email, String subj) {
            emailTo = email;
            subject = subj;
        }

        @Override
        public void run() {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String[] receiver = new String[1];
            receiver[0] = emailTo;
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, receiver);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // createChooser shows the picker on every call rather than a remembered default app.
            startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
        }
    }

    /**
     * Polls the boot flag on the UI thread and, once boot is done, fades the splash out. It is
     * also the listener for that fade and removes the splash when the fade ends.
     */
    class CheckBootProgressTask implements Runnable, Animation.AnimationListener {
        @Override
        public void run() {
            // While the flag is unset or no splash exists, the task reposts itself every
            // BOOT_CHECK_DELAY ms.
            if (mBootProcessComplete && null != mBootProgressIndicatorLayout) {
                Log.i(LOG_TAG, "Boot progress is complete");

                Animation fadeAnimation = AnimationUtils.loadAnimation(OriginActivity.this, getResourceId(RESOURCE_ID.ANIM_ACTIVITY_INDICATOR_FADE));
                fadeAnimation.setAnimationListener(this);
                mBootProgressIndicatorLayout.startAnimation(fadeAnimation);
            }
            else {
                mCheckBootProgressHandler.postDelayed(mCheckBootProgressTask, BOOT_CHECK_DELAY);
            }
        }

        @Override
        public void onAnimationEnd(Animation ani) {
            Log.i(LOG_TAG, "Boot progress is finished");

            ViewGroup mainLayout = getMainLayout();
            mainLayout.removeView(mBootProgressIndicatorLayout);

            // Drops any pending poll, then resets the shared state so that launchBootAnimation can
            // build a new splash later.
            mCheckBootProgressHandler.removeCallbacksAndMessages(mCheckBootProgressTask);
            mBootProgressIndicatorLayout = null;
            mBootProcessComplete = false;
        }

        @Override
        public void onAnimationRepeat(Animation ani) {
        }

        @Override
        public void onAnimationStart(Animation ani) {
        }
    }

    void launchBootAnimation() {
        // Does nothing while a splash already exists, so repeated resumes don't stack layouts or
        // poll chains.
        if (null == mBootProgressIndicatorLayout) {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, then added to the main layout below.
            mBootProgressIndicatorLayout = (RelativeLayout)layoutInflater.inflate(getResourceId(RESOURCE_ID.LAYOUT_SPLASH), null);

            ViewGroup mainLayout = getMainLayout();
            // A freshly inflated view has no parent, so this test passes and the view is added.
            if (-1 == mainLayout.indexOfChild(mBootProgressIndicatorLayout))
            {
                mainLayout.addView(mBootProgressIndicatorLayout);
            }
            // Brought to the front so it covers the engine surface and the other children.
            mainLayout.bringChildToFront(mBootProgressIndicatorLayout);
            mBootProgressIndicatorLayout.setVisibility(View.VISIBLE);

            Animation rotationAnimation = AnimationUtils.loadAnimation(this, getResourceId(RESOURCE_ID.ANIM_ACTIVITY_INDICATOR_ROTATION));
            ImageView activityIndicator = mBootProgressIndicatorLayout.findViewById(getResourceId(RESOURCE_ID.ID_ACTIVITY_INDICATOR));
            activityIndicator.setVisibility(View.VISIBLE);
            activityIndicator.startAnimation(rotationAnimation);

            // Clears an earlier poll before posting a new one, so only one poll chain runs.
            mCheckBootProgressHandler.removeCallbacks(mCheckBootProgressTask);
            mCheckBootProgressHandler.postDelayed(mCheckBootProgressTask, BOOT_CHECK_DELAY);
        }
    }

    /**
     * Extract the expansion files found for the package.
     *
     * @param pInternalDataDir Root of app's internal file directory.
     * @param pExternalDataDir Root of app's external file directory.
     * @param pAppPackage Package name of the app.
     * @param pAppVersion String describing the app version.
     */
    public static void extractExpansionFiles(String pInternalDataDir, String pExternalDataDir, String pAppPackage, String pAppVersion) {
        // This determines the directory holding the expansion files
        String expansionFilePath = pExternalDataDir + "/Android/obb/" + pAppPackage;
        // For example, with pExternalDataDir /sdcard and package com.x, the folder searched is
        // /sdcard/Android/obb/com.x.
        String expansionFiles[] = getAPKExpansionFiles(expansionFilePath, pAppPackage, pAppVersion);
        // An empty result is only logged; the loop below then does nothing.
        if(expansionFiles.length < 1) {
            Log.e(LOG_TAG, "No expansion files found in " + expansionFilePath);
        }

        for (String expansionFile : expansionFiles) {
            // Every archive is extracted into the same internal folder, and its boolean result is
            // not checked here.
            extractExpansionZip(expansionFile, pInternalDataDir, pAppVersion);
        }
    }

    /**
     * Function that will determine the expansion files.
     * Returns an Array of strings.
     */
    private static String[] getAPKExpansionFiles(String expansionFileDir, String packageName, String versionCode) {
        // Collects the full paths of entries directly inside the folder. It returns an empty array
        // when external storage is not mounted or the folder is missing.
        ArrayList<String> fileNameList = new ArrayList<String>();

        // Check to make sure that external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Build the full path to the app's expansion files
            File root = new File(expansionFileDir);

            // Check that the expansion file path exists
            if (root.exists()) {
                // Array to hold all expansion files
                File expansionFiles[] = root.listFiles();

                // Get all expansion files
                for (File file : expansionFiles) {
                    // The folder path already contains the package name, so this test matches
                    // every entry listed in the folder.
                    if (file.getPath().contains(packageName)) {
                        fileNameList.add(file.getPath());
                    }
                }
            } else { // file directory does not exist, notify error.
                Log.e(LOG_TAG, "Directory does not exist: " + root.getPath());
            }
        }
        else { // External storage is not mounted, notify error.
            Log.e(LOG_TAG, "External storage is not mounted");
        }

        // Convert fileNameList from ArrayList<String> to String[]
        return fileNameList.toArray(new String[fileNameList.size()]);
    }

    /**
     * Returns false when the outer try throws, such as when the archive cannot be opened or
     * closed. Failures while reading entries are logged by the inner handler, and the method still
     * returns true.
     */
    private static boolean extractExpansionZip(String pathOfZip, String pathToExtractDir, String appVersion) {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            File unzipDir = new File(pathToExtractDir);
            if (!unzipDir.isDirectory()) {
                unzipDir.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(pathOfZip), BUFFER_SIZE));
            try {
                // The trailing separator makes the prefix test below match whole folder names, so
                // /data/files2 does not pass as inside /data/files.
                String canonicalExtractDir = unzipDir.getCanonicalPath() + File.separator;
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    // Example: with appVersion 1.2, entry assets/img/a.png goes to
                    // pathToExtractDir/assets/1.2/img/a.png; replace changes every occurrence of
                    // assets/ in the name.
                    String path = pathToExtractDir + "/" + ze.getName().replace("assets/", "assets/"+appVersion+"/");

                    // Skip entries that would be written outside of the extraction directory
                    if (!new File(path).getCanonicalPath().startsWith(canonicalExtractDir)) {
                        Log.e(LOG_TAG, "Skipping zip entry outside of extraction directory: " + ze.getName());
                        continue;
                    }

                    // Directory entries only create folders; no file is written for them.
                    if (ze.isDirectory()) {
                        File unzipFile = new File(path);
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    }
                    else {
                        // Zips need not hold an entry for each folder, so the file's folder is made
                        // first.
                        new File(path).getParentFile().mkdirs();
                        // Passing false truncates an existing file, so a new extraction overwrites
                        // older copies.
                        FileOutputStream out = new FileOutputStream(path, false);
                        BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
                        try {
                            int size = 0;
                            // Reads only the current entry's data; read returns -1 at the end of
                            // that entry.
                            while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                fout.write(buffer, 0, size);
                            }

                            zin.closeEntry();
                        }
                        catch(Exception e)
                        {
                            Log.e(LOG_TAG, "Exception occured while extracting to file:" + path + " exception: " + e.toString());
                            // A partly written file is not kept.
                            new File(path).delete();
                        }
                        finally
                        {
                            // Runs even after a failed copy. getNextEntry closes the current entry if
                            // closeEntry was skipped, so extraction continues.
                            try {
                                fout.flush();
                            } finally {
                                fout.close();
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "Exception occured while extracting from zip file: :" + pathOfZip + " exception: " + e.toString());
            }
            finally {
                // Closes the archive whether or not an entry failed; an exception here reaches the
                // outer handler, which returns false.
                zin.close();
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "Exception occured while creating directory [" + pathToExtractDir + "] exception:" + e.toString());
            return false;
        }

        return true;
    }

    /**
     * Returns the package's versionName, or an empty string when the lookup throws.
     */
    String _getAppVersion() {
        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();

        String packageName = context.getPackageName();

        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // This shouldn't occur because we are looking for our own package.
        }

        return versionName;
    }

    String _getDeviceType() {
        // Masks out the size bits of screenLayout: LARGE and XLARGE count as tablet, while SMALL,
        // NORMAL and UNDEFINED count as phone.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        String type = "phone";
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            type = "tablet";
        }
        return type;
    }
}
