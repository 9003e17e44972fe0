/*
 * Checks the launcher activity under Robolectric. Booting it copies the assets through two engine
 * calls that get the files and external storage paths, starts the engine activity and finishes the
 * launcher. A launcher that is not the task root finishes without laying out its views, and a
 * settings file left inside the assets folder is moved up into the files directory.
 */
package com.caltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.finish();
    }

    @Test
    public void launcherCopiesAssetsThenStartsTheEngineActivity() throws Exception {
        String files = RuntimeEnvironment.getApplication().getFilesDir().toString();
        String external = Environment.getExternalStorageDirectory().toString();

        // The lambda returns null because only the text of the engine calls printed during boot is
        // checked.
        String out = host.engine(() -> { host.boot(); return null; });

        OriginAppBootActivity boot = host.boot.get();
        assertNotNull(boot.findViewById(R.id.activity_indicator));
        assertTrue(out.contains("CYIActivity.nativeCopyAssets(" + files + ", " + external + ", assets, 1.0)"));
        assertTrue(out.contains("OriginActivity.nativeCopyCompressedTextureAssets(" + files + ", " + external
                + ", assets, 1.0, " + AppHost.GL_EXTENSIONS + ")"));
        Intent started = shadowOf(boot).peekNextStartedActivity();
        assertEquals(OriginAppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(boot.isFinishing());
    }

    @Test
    public void launcherThatIsNotTheTaskRootFinishesAtOnce() {
        ActivityController<OriginAppBootActivity> boot = Robolectric.buildActivity(OriginAppBootActivity.class);
        // This is set before create, so create already sees that the activity is not the task
        // root.
        shadowOf(boot.get()).setIsTaskRoot(false);
        boot.create();
        assertTrue(boot.get().isFinishing());
        // A null lookup shows the boot layout was never set as the content.
        assertEquals(null, boot.get().findViewById(R.id.boot_layout));
    }

    @Test
    public void settingsMoveOutOfTheAssetsFolder() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File old = new File(files, "assets/OriginAppSettings.json");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "{\"volume\":3}".getBytes());

        host.boot();

        // The file is moved, not copied: the old file is gone and the new one holds the same
        // bytes.
        assertTrue(!old.exists());
        assertEquals("{\"volume\":3}", new String(Files.readAllBytes(new File(files, "OriginAppSettings.json").toPath())));
    }
}
