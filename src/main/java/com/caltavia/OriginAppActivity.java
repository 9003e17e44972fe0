/*
 * Engine activity that OriginAppBootActivity starts once boot has completed; it only maps the
 * engine's resource keys to this app's animations, indicator view and splash layout.
 */
package com.caltavia;

/**
 * The engine's activity, started by OriginAppBootActivity once boot has completed.
 */
public class OriginAppActivity extends OriginActivity {

    @Override
    protected int getResourceId(RESOURCE_ID resId) {
        switch (resId) {
            case ANIM_ACTIVITY_INDICATOR_FADE:
                return R.anim.activity_indicator_fade;
            case ANIM_ACTIVITY_INDICATOR_ROTATION:
                return R.anim.activity_indicator_rotation;
            case ID_ACTIVITY_INDICATOR:
                return R.id.activity_indicator;
            case LAYOUT_SPLASH:
                return R.layout.splash;
            // Keys this app does not supply map to 0, which Android never uses as a resource id.
            default:
                return 0;
        }
    }
}
