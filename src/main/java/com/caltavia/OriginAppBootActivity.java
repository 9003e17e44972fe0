package com.caltavia;

import android.content.Intent;

/**
 * The launcher: shows the splash while OriginBootActivity reads the GL extensions and has the
 * engine copy its assets, then hands over to OriginAppActivity.
 */
public class OriginAppBootActivity extends OriginBootActivity {

    @Override
    protected int getResourceId(RESOURCE_ID resId) {
        switch (resId) {
            case ID_BOOT_LAYOUT:
                return R.id.boot_layout;
            case LAYOUT_SPLASH:
                return R.layout.splash;
            default:
                return 0;
        }
    }

    @Override
    protected void bootCompleted() {
        startActivity(new Intent(this, OriginAppActivity.class));
        finish();
    }
}
