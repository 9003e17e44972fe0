/*
 * Exercises the started engine activity's input and platform services: touches and keys sent to
 * the surface view, the soft keyboard and its input connection, the paste menu, back handling,
 * window flags, orientation, email and app info. Engine requests are made by calling the
 * activity's underscore methods by name through act, and what reaches the engine is read from its
 * printed lines, filtered by the TOUCH and KEY prefixes. setUp starts the full app for each test
 * and tearDown ends it.
 */
package com.caltavia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.ixnevel.uswish.CYISurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The user's input on the engine surface, and the services the engine asks of its activity. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * Prefix of a touch line; its last field is the action, 0 for down, 2 for move and 1 for up.
     */
    private static final String TOUCH = "CYISurfaceView.nativeOnTouchEvent(";
    /**
     * Prefix of a key line; its fields start with key code, character, action (0 down, 1 up) and
     * shift, as the expectations and the composition test read them.
     */
    private static final String KEY = "CYISurfaceView.nativeOnKeyEvent(";

    private AppHost host;
    private OriginAppActivity activity;
    private CYISurfaceView surface;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        activity = host.activity;
        surface = activity.getSurfaceView();
    }

    @After
    public void tearDown() {
        host.finish();
    }

    /**
     * Calls an activity method by name as the engine's JNI would, capturing what reaches the
     * engine meanwhile.
     */
    private String act(String name, Object... args) throws Exception {
        return host.engine(() -> AppHost.call(activity, name, args));
    }

    /**
     * Pointer i has id i and sits at x 10 + 100 * i, y 20, so the first pointer is always at (10,
     * 20) and a second one at (110, 20).
     */
    private static MotionEvent touch(int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + 100 * i;
            coords[i].y = 20;
        }
        // After coords come meta state, button state, x and y precision of 1, device, edge flags,
        // source and flags.
        return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchReachesTheEngineForTheFirstPointerOnly() throws Exception {
        // Pointer index 1 is packed into the action's index bits, so these are pointer-down and
        // pointer-up for the second pointer.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        String out = host.engine(() -> {
            surface.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
            surface.dispatchTouchEvent(touch(secondDown, 2));
            surface.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2));
            surface.dispatchTouchEvent(touch(secondUp, 2));
            return surface.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));
        });
        // Only the first pointer's down, move and up appear; the second pointer's down and up give
        // no lines, and the move reports only pointer 0's position.
        assertEquals(TOUCH + "10, 20, 0, 0)\n" + TOUCH + "10, 20, 0, 2)\n" + TOUCH + "10, 20, 0, 1)\n",
                AppHost.lines(out, TOUCH));
    }

    @Test
    public void keysReachTheEngineAndBackOnlyOnReleaseBeforeTheImeGetsIt() throws Exception {
        String out = host.engine(() -> {
            // Shift-A down reaches the engine as key code 29, character 65 (A) with shift set.
            surface.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0,
                    KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON));
            // The up event has no meta state, so it carries lowercase 97 and shift false.
            surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
            // Back through normal dispatch sends nothing to the engine; only the pre-IME release
            // is reported, once.
            surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            surface.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return surface.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        assertEquals(KEY + "29, 65, 0, true, false, false, false)\n" + KEY + "29, 97, 1, false, false, false, false)\n"
                + "CYISurfaceView.nativeBackKeyPressedPreIME() = false\n", AppHost.lines(out, "CYISurfaceView."));
    }

    @Test
    public void softKeyboardShowsHidesAndTypesThroughKeyEvents() throws Exception {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // _showKeyboard both shows the soft input and gives the surface focus.
        act("_showKeyboard");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(surface.hasFocus());
        act("_hideKeyboard");
        assertFalse(shadowOf(imm).isSoftInputVisible());

        EditorInfo info = new EditorInfo();
        InputConnection[] connection = new InputConnection[1];
        // Creating the connection asks the engine for its input and action types; with both 0 the
        // editor info gets plain text and only the no-fullscreen option.
        String out = host.engine(() -> connection[0] = surface.onCreateInputConnection(info));
        assertTrue(out.contains("nativeGetInputType() = 0") && out.contains("nativeGetActionType() = 0"));
        assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType);
        assertEquals(EditorInfo.IME_FLAG_NO_FULLSCREEN, info.imeOptions);

        // && runs the delete only if the commit returned true; H is typed with shift (code 36,
        // char 72), i without (37, 105), and the delete sends KEYCODE_DEL 67, each as a down and
        // then an up.
        out = host.engine(() -> connection[0].commitText("Hi", 1) && connection[0].deleteSurroundingText(1, 0));
        assertEquals(KEY + "36, 72, 0, true, false, false, false)\n" + KEY + "36, 72, 1, true, false, false, false)\n"
                + KEY + "37, 105, 0, false, false, false, false)\n" + KEY + "37, 105, 1, false, false, false, false)\n"
                + KEY + "67, 0, 0, false, false, false, false)\n" + KEY + "67, 0, 1, false, false, false, false)\n",
                AppHost.lines(out, KEY));

        // The hardware keyboard check follows the configuration's hardKeyboardHidden flag as it is
        // at the time of the call.
        activity.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        assertEquals(true, AppHost.call(activity, "_isHardwareKeyboardAvailable"));
        activity.getResources().getConfiguration().hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        assertEquals(false, AppHost.call(activity, "_isHardwareKeyboardAvailable"));
    }

    @Test
    public void softKeyboardCompositionReachesTheEngineAsItChanges() throws Exception {
        InputConnection connection = surface.onCreateInputConnection(new EditorInfo());
        // he types h and e; hello shares he, so l, l and o follow; help shares hel, so two deletes
        // remove l and o and p is typed; the commit adds the space, and finish sends nothing.
        String out = host.engine(() -> connection.setComposingText("he", 1) && connection.setComposingText("hello", 1)
                && connection.setComposingText("help", 1) && connection.commitText("help ", 1)
                && connection.finishComposingText());
        List<Integer> downs = new ArrayList<>();
        for (String line : AppHost.lines(out, KEY).split("\n")) {
            String[] fields = line.substring(KEY.length()).split(", ");
            // fields[2] is the action and 0 means down, so each key press counts once.
            if (fields[2].equals("0")) {
                downs.add(Integer.parseInt(fields[0]));
            }
        }
        // Down key codes in order: h, e, l, l, o, two deletes, p, space.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_L,
                KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_SPACE),
                downs);
    }

    @Test
    public void selectionMenuPastesTheClipboardIntoTheEngine() throws Exception {
        act("_showSelectionMenu", true);
        ActionMode mode = (ActionMode) AppHost.field(activity, "mActionMode");
        // A second request with false while the menu is open leaves the same mode in place.
        act("_showSelectionMenu", false);
        assertSame(mode, AppHost.field(activity, "mActionMode"));
        assertEquals("Paste", mode.getMenu().findItem(com.ixnevel.uswish.R.id.paste).getTitle().toString());
        // Paste carries both a title and an icon from the menu resource.
        assertNotNull(mode.getMenu().findItem(com.ixnevel.uswish.R.id.paste).getIcon());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "pasted words"));
        // performIdentifierAction runs the callback's onActionItemClicked, which reads the clip's
        // first item as text and hands it to the engine.
        String out = host.engine(() -> mode.getMenu().performIdentifierAction(com.ixnevel.uswish.R.id.paste, 0));
        assertTrue(out.contains("CYISurfaceView.nativePasteText(pasted words)"));
        // Pasting closes the mode and clears the field.
        assertNull(AppHost.field(activity, "mActionMode"));

        act("_showSelectionMenu", true);
        assertNotNull(AppHost.field(activity, "mActionMode"));
        // Hiding the menu clears the field as well.
        act("_hideSelectionMenu");
        assertNull(AppHost.field(activity, "mActionMode"));
    }

    @Test
    public void selectionMenuOpensAgainAfterBackClosedIt() throws Exception {
        act("_showSelectionMenu", true);
        ActionMode closed = (ActionMode) AppHost.field(activity, "mActionMode");
        // Back on the decor view closes the action mode instead of finishing the activity.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        // onDestroyActionMode has cleared the field, so a new mode opens instead of the closed one
        // being kept.
        act("_showSelectionMenu", true);
        ActionMode mode = (ActionMode) AppHost.field(activity, "mActionMode");
        assertNotNull(mode);
        assertNotSame(closed, mode);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "again"));
        String out = host.engine(() -> mode.getMenu().performIdentifierAction(com.ixnevel.uswish.R.id.paste, 0));
        assertTrue(out.contains("CYISurfaceView.nativePasteText(again)"));
    }

    @Test
    public void backGoesToTheWebViewInProgressThenToTheEngine() throws Exception {
        // While a web view runs, back is posted to it as a web view message event and the engine's
        // back handler is not called.
        host.engine(() -> AppHost.call(activity.mWebView, "_startWebView"));
        String out = host.engine(() -> { activity.onBackPressed(); return null; });
        assertTrue(out.contains("CYIWebView.nativePostWebViewMessageEvent(3)"));
        assertFalse(out.contains("nativeOnBackPressed"));
        assertFalse(activity.isFinishing());

        host.engine(() -> AppHost.call(activity.mWebView, "_stopWebView"));
        // With the web view stopped, the engine's handler returns false and the activity handles
        // back itself; the finish shows only after the main looper has run.
        out = host.engine(() -> { activity.onBackPressed(); return null; });
        assertTrue(out.contains("CYIActivity.nativeOnBackPressed() = false"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusBarVisibilityIsKeptAcrossResume() throws Exception {
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int notFullscreen = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        // A visible status bar sets FLAG_FORCE_NOT_FULLSCREEN and clears FLAG_FULLSCREEN; the mask
        // keeps only those two bits.
        activity.setStatusBarVisibility(true);
        assertEquals(notFullscreen, activity.getWindow().getAttributes().flags & (fullscreen | notFullscreen));
        // Flags are changed directly on the window here, so after pause and resume the activity
        // must put back the visibility last requested.
        activity.getWindow().setFlags(fullscreen, fullscreen | notFullscreen);
        host.main.pause().resume();
        assertEquals(notFullscreen, activity.getWindow().getAttributes().flags & (fullscreen | notFullscreen));
        activity.setStatusBarVisibility(false);
        assertEquals(fullscreen, activity.getWindow().getAttributes().flags & (fullscreen | notFullscreen));
    }

    @Test
    public void orientationRequestsAndChangesReachTheEngineOnce() throws Exception {
        act("_orientLandscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        act("_orientPortrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The same landscape configuration applied twice yields a single engine call.
        String out = host.engine(() -> host.main.configurationChange(landscape).configurationChange(landscape));
        assertEquals("CYIActivity.nativeOnOrientationChanged(false)\n", AppHost.lines(out, "CYIActivity.nativeOnOrientation"));
    }

    @Test
    public void emailClientIsOfferedWithTheAddressAndSubject() throws Exception {
        // The email intent travels inside a chooser as EXTRA_INTENT, with the address as a
        // one-element array.
        act("_openEmailClient", "someone@example.com", "Hello");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The message/rfc822 type keeps the offer to apps that handle email messages.
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] { "someone@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void appInfoGivesTheManifestVersion() throws Exception {
        assertEquals("1.0", AppHost.call(activity, "_getAppVersion"));
        // Device type follows the resource qualifiers: a normal screen 360dp wide gives phone, an
        // xlarge one 800dp wide gives tablet.
        RuntimeEnvironment.setQualifiers("w360dp-normal");
        assertEquals("phone", AppHost.call(activity, "_getDeviceType"));
        RuntimeEnvironment.setQualifiers("w800dp-xlarge");
        assertEquals("tablet", AppHost.call(activity, "_getDeviceType"));
    }
}
