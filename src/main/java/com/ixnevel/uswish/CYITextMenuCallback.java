package com.ixnevel.uswish;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Selection menu that CYIActivity._showSelectionMenu opens: Paste hands the clipboard's text to
 * the activity.
 */
public class CYITextMenuCallback implements ActionMode.Callback {

    private final CYIActivity mActivity;

    public CYITextMenuCallback(CYIActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.text, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.paste) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(mActivity);
            mActivity.pasteText(text.toString());
        }
        mActivity.clearActionMode();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Back or the system closed the mode: forget it so that the menu can open again. After
        // Paste or _hideSelectionMenu, clearActionMode is already finishing it and finishing again
        // does nothing.
        mActivity.clearActionMode();
    }
}
