package com.ixnevel.uswish;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection of the engine surface. The engine takes text as key events, so composing text,
 * committed text and deletions are sent to the view one key press at a time.
 */
public class CYIInputConnection extends BaseInputConnection {

    private final View mView;
    private final KeyCharacterMap mKeyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
    /** The composing text that the engine has been sent so far */
    private String mComposingText = "";

    public CYIInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        mView = targetView;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        replaceComposingText(text);
        mComposingText = text.toString();
        return true;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        replaceComposingText(text);
        mComposingText = "";
        return true;
    }

    @Override
    public boolean finishComposingText() {
        mComposingText = "";
        return super.finishComposingText();
    }

    /** Deletes what the engine has of the composing text past what it shares with text, then types the rest */
    private void replaceComposingText(CharSequence text) {
        int same = 0;
        while (same < mComposingText.length() && same < text.length() && mComposingText.charAt(same) == text.charAt(same)) {
            same++;
        }
        deleteSurroundingText(mComposingText.length() - same, 0);
        for (int i = same; i < text.length(); i++) {
            // Down and up events (with their modifiers) that type this character
            KeyEvent[] events = mKeyCharacterMap.getEvents(new char[] { text.charAt(i) });
            if (events != null) {
                for (KeyEvent event : events) {
                    mView.dispatchKeyEvent(event);
                }
            }
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        for (int i = 0; i < beforeLength; i++) {
            mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        return true;
    }
}
