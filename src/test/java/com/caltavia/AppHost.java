package com.caltavia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.ixnevel.uswish.CYISurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * The host's part of a start, done as the system does it on a device: the start example and the
 * tests go through these steps. The engine's part (JNI calls into Java) is done by reflection.
 */
public final class AppHost {
    public static final String GL_EXTENSIONS = "GL_OES_compressed_ETC1_RGB8_texture GL_OES_texture_npot";

    public ActivityController<OriginAppBootActivity> boot;
    public ActivityController<OriginAppActivity> main;
    public OriginAppActivity activity;
    public SurfaceHolder holder;

    /** Launches the app up to the resumed engine activity with its surface up. */
    public static AppHost start() throws Exception {
        AppHost host = new AppHost();
        host.boot();
        host.launchMain(null);
        host.giveSurface();
        host.waitForBootIndicator(false);
        return host;
    }

    /** Launcher: the renderer reads the GL strings, the engine copies its assets. */
    public void boot() throws Exception {
        boot = Robolectric.buildActivity(OriginAppBootActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ViewGroup bootLayout = boot.get().findViewById(R.id.boot_layout);
        GLSurfaceView glView = (GLSurfaceView) bootLayout.getChildAt(bootLayout.getChildCount() - 1);
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> (Integer) args[0] == GL10.GL_EXTENSIONS ? GL_EXTENSIONS : "Host GL renderer");
        ((GLSurfaceView.Renderer) field(glView, "mRenderer")).onSurfaceCreated(gl, null);
        until(() -> shadowOf(boot.get()).peekNextStartedActivity() != null);
    }

    /** Starts the activity that the launcher started, as the system does. */
    public void launchMain(Bundle savedState) {
        main = Robolectric.buildActivity(OriginAppActivity.class, shadowOf(boot.get()).getNextStartedActivity());
        activity = main.get();
        if (savedState == null) {
            main.setup();
        } else {
            main.setup(savedState);
        }
    }

    /** The window's surface comes up: created, then changed to its size. */
    public void giveSurface() {
        final Surface surface = new Surface(new SurfaceTexture(0));
        holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] { SurfaceHolder.class },
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, PixelFormat.RGBA_8888, 1920, 1080);
    }

    public void waitForBootIndicator(boolean shown) throws Exception {
        until(() -> (activity.getMainLayout().findViewById(R.id.boot_layout) != null) == shown);
    }

    /** Runs the main looper (16 ms a step) and the engine's thread until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        if (!condition.call()) {
            throw new AssertionError("the host waited in vain");
        }
    }

    /** Runs the main looper and the engine's thread for a while. */
    public static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    /** Lets what the act queued on the main looper and on the engine queue run. */
    public void settle() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            CYISurfaceView.processEngineQueue(() -> { });
        }
    }

    /** What reached the engine (the stand-in's lines) during the act, once it has settled. */
    public String engine(Callable<?> act) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        System.setOut(new PrintStream(lines, true));
        try {
            act.call();
            if (main != null && !activity.isDestroyed()) {
                settle();
            } else {
                ShadowLooper.idleMainLooper();
            }
        } finally {
            System.setOut(out);
        }
        return lines.toString();
    }

    /** The lines of the engine's output that start with the prefix. */
    public static String lines(String out, String prefix) {
        StringBuilder lines = new StringBuilder();
        for (String line : out.split("\n")) {
            if (line.startsWith(prefix)) {
                lines.append(line).append('\n');
            }
        }
        return lines.toString();
    }

    /** Pause, stop and destroy, as the system ends the activity. */
    public void finish() {
        if (main != null && !activity.isDestroyed()) {
            main.pause();
            ShadowLooper.idleMainLooper();
            main.stop().destroy();
        }
    }

    /** A call as JNI makes it: any method of the object's class or its supers, by name. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }
}
