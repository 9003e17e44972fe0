/*
 * Prepares files before the main engine activity starts. It moves an old settings file, shows a
 * splash and adds a 1x1 GLSurfaceView whose renderer reads the GL extension string once a GL
 * context exists. That string goes to a background task that copies engine assets and compressed
 * textures into storage. When the task ends, it sends message 0 to a UI-thread handler, which
 * calls the subclass's bootCompleted. An activity that is not the task root finishes at once
 * without booting.
 */
package com.caltavia;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixnevel.uswish.CYIActivity;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class OriginBootActivity extends Activity {

    private static final String LOG_TAG = "OriginBootActivity";

    // Resource ids supplied by the concrete activity
    public enum RESOURCE_ID {
        ID_BOOT_LAYOUT,
        LAYOUT_SPLASH,
    }

    protected abstract int getResourceId(RESOURCE_ID resId);

    static {
        // Loads the native libraries when the class is first initialized, ahead of any native call
        // made during boot.
        System.loadLibrary("adobe_analytics_android");
        System.loadLibrary("adobepass_android");
        System.loadLibrary("originapp");
    }

    // Renderer used only to read the OpenGL renderer info
    class OpenGLESInfoRenderer implements GLSurfaceView.Renderer {
        private String mExtensions;
        private String mRenderer;
        private boolean mCopyStarted = false;

        public OpenGLESInfoRenderer() { }

        protected void determineGraphicSupport(GL10 gl) {
            mExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
            mRenderer = gl.glGetString(GL10.GL_RENDERER);
            Log.i(LOG_TAG, "OpenGL renderer: " + mRenderer);
            Log.i(LOG_TAG, "OpenGL extensions: " + mExtensions);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            determineGraphicSupport(gl);
            // mExtensions becomes glParams[0] in CopyAssetTask. GLSurfaceView calls
            // onSurfaceCreated again after losing its context; only the first call starts the copy.
            if (!mCopyStarted) {
                mCopyStarted = true;
                new CopyAssetTask().execute(mExtensions);
            }
        }
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {}

        @Override
        public void onDrawFrame(GL10 gl) {}
    }

    protected void copyAssetsCompleted() {
        bootCompleted();
    }

    protected void extractExpansionFilesCompleted() {
        // Hook for subclasses
    }

    protected abstract void bootCompleted();

    /**
     * Created during field initialization on the UI thread, so messages sent from onPostExecute
     * are handled there.
     */
    protected Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            messageReceived(msg.what);
        }
    };

    /**
     * Id 0 is sent by CopyAssetTask; subclasses may override this to handle other ids.
     */
    protected void messageReceived(int msgId) {
        switch (msgId) {
            case 0: // assets copied
                copyAssetsCompleted();
                break;

            case 1: // expansion files extracted
                extractExpansionFilesCompleted();
                break;

            default:
                break;
        }
    }

    // Moves OriginAppSettings.json from assets/OriginAppSettings.json to OriginAppSettings.json
    protected void tryToMigrateSettings() {
        String internalDataDir = getFilesDir().toString();

        String fileAssetsPath = internalDataDir + "/assets";

        File fileAssets = new File(fileAssetsPath);

        //check if app settings file exists inside old directory
        File fileOldSettings = new File(fileAssets.getAbsolutePath() + "/OriginAppSettings.json");
        if (fileOldSettings.exists()) {
            Log.d(LOG_TAG, "Setting file (OriginAppSettings.json) in old directory. Moving to new location...");
            File fileNewSettings = new File(getFilesDir().getAbsolutePath() + "/OriginAppSettings.json");
            // The result of renameTo is not checked; if the move fails, the old file stays and the
            // same check runs again on the next create.
            fileOldSettings.renameTo(fileNewSettings);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(LOG_TAG, "Adding FLAG_KEEP_SCREEN_ON");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tryToMigrateSettings();

        super.onCreate(savedInstanceState);

        // only run the boot process on the task root
        if (!isTaskRoot()) {
            Log.d(LOG_TAG, "Not a Task Root, finishing Boot Activity");
            finish();
        }
        else {
            setContentView(getResourceId(RESOURCE_ID.LAYOUT_SPLASH));

            GLSurfaceView surfaceView = new GLSurfaceView(this);
            // Made 1x1 pixels because the view is only there so that a GL context gets created,
            // not to show anything.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(1, 1);
            surfaceView.setLayoutParams(layoutParams);
            OpenGLESInfoRenderer renderer = new OpenGLESInfoRenderer();
            surfaceView.setRenderer(renderer);
            ViewGroup bootLayout = findViewById(getResourceId(RESOURCE_ID.ID_BOOT_LAYOUT));
            bootLayout.addView(surfaceView);
        }
    }

    private class CopyAssetTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... glParams) {

            // Falls back to 0 when package info is missing; the same version string is passed to
            // both copy calls.
            String version = "0";
            try {
                PackageInfo appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = appInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, "You.i Engine package not found");
            }

            CYIActivity.copyAssets(getFilesDir().toString(), Environment.getExternalStorageDirectory().toString(), getAssets(), version);
            // Runs after the plain asset copy, using the extension string the renderer passed as
            // the only argument.
            OriginActivity.copyCompressedTextureAssets(getFilesDir().toString(), Environment.getExternalStorageDirectory().toString(), getAssets(), version, glParams[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, and message 0 reaches messageReceived whatever
            // result holds.
            mMessageHandler.sendEmptyMessage(0);
        }
    }
}
