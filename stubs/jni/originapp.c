/* Plain stand-in for the app's native engine (not rebuilt): each native method prints its call. */
#include <stdatomic.h>
#include "engine.h"

/* True from CYIActivity.nativeSurfaceCreated until CYIActivity.nativeSurfaceDestroyed. */
static atomic_int surface_up;

/* com.caltavia.OriginActivity */

JNIEXPORT void JNICALL Java_com_caltavia_OriginActivity_nativeCopyCompressedTextureAssets(JNIEnv *env, jclass cls,
    jstring internal, jstring external, jobject assets, jstring version, jstring extensions)
{
    char *a = cstr(env, internal), *b = cstr(env, external), *c = cstr(env, version), *d = cstr(env, extensions);
    say(env, "OriginActivity.nativeCopyCompressedTextureAssets(%s, %s, %s, %s, %s)", a, b, OBJ(assets, "assets"), c, d);
    free(a); free(b); free(c); free(d);
}

JNIEXPORT void JNICALL Java_com_caltavia_OriginActivity_nativeOnCreate(JNIEnv *env, jobject self)
{ say(env, "OriginActivity.nativeOnCreate()"); }

JNIEXPORT void JNICALL Java_com_caltavia_OriginActivity_nativeOnPause(JNIEnv *env, jobject self)
{ say(env, "OriginActivity.nativeOnPause()"); }

JNIEXPORT void JNICALL Java_com_caltavia_OriginActivity_nativeOnResume(JNIEnv *env, jobject self)
{ say(env, "OriginActivity.nativeOnResume()"); }

JNIEXPORT void JNICALL Java_com_caltavia_OriginActivity_nativeForceDraw(JNIEnv *env, jobject self)
{ say(env, "OriginActivity.nativeForceDraw()"); }

JNIEXPORT jboolean JNICALL Java_com_caltavia_OriginActivity_nativeIsSurfaceAvailable(JNIEnv *env, jobject self)
{
    jboolean up = atomic_load(&surface_up) ? JNI_TRUE : JNI_FALSE;
    say(env, "OriginActivity.nativeIsSurfaceAvailable() = %s", TF(up));
    return up;
}

/* com.ixnevel.uswish.CYIActivity */

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeCopyAssets(JNIEnv *env, jclass cls,
    jstring internal, jstring external, jobject assets, jstring version)
{
    char *a = cstr(env, internal), *b = cstr(env, external), *c = cstr(env, version);
    say(env, "CYIActivity.nativeCopyAssets(%s, %s, %s, %s)", a, b, OBJ(assets, "assets"), c);
    free(a); free(b); free(c);
}

JNIEXPORT jboolean JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnCreate(JNIEnv *env, jobject self,
    jstring internal, jstring external, jint sdk, jstring version, jobject assets, jbyteArray saved)
{
    char len[16] = "null";
    if (saved) snprintf(len, sizeof len, "%d", (int)(*env)->GetArrayLength(env, saved));
    char *a = cstr(env, internal), *b = cstr(env, external), *c = cstr(env, version);
    say(env, "CYIActivity.nativeOnCreate(%s, %s, %d, %s, %s, %s) = true", a, b, (int)sdk, c, OBJ(assets, "assets"), len);
    free(a); free(b); free(c);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnPause(JNIEnv *env, jobject self)
{ say(env, "CYIActivity.nativeOnPause()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnResume(JNIEnv *env, jobject self)
{ say(env, "CYIActivity.nativeOnResume()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnStart(JNIEnv *env, jobject self)
{ say(env, "CYIActivity.nativeOnStart()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnStop(JNIEnv *env, jobject self)
{ say(env, "CYIActivity.nativeOnStop()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnDestroy(JNIEnv *env, jobject self)
{ say(env, "CYIActivity.nativeOnDestroy()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnLowMemory(JNIEnv *env, jobject self, jint level)
{ say(env, "CYIActivity.nativeOnLowMemory(%d)", (int)level); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeUpdate(JNIEnv *env, jobject self, jboolean update)
{ say(env, "CYIActivity.nativeUpdate(%s)", TF(update)); }

JNIEXPORT jbyteArray JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnSaveInstanceState(JNIEnv *env, jobject self)
{
    static const char state[] = "state";
    jsize n = (jsize)strlen(state);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    if (!bytes) return NULL;
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *)state);
    say(env, "CYIActivity.nativeOnSaveInstanceState() = %d", (int)n);
    return bytes;
}

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnOrientationChanged(JNIEnv *env, jobject self, jboolean portrait)
{ say(env, "CYIActivity.nativeOnOrientationChanged(%s)", TF(portrait)); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeSurfaceDestroyed(JNIEnv *env, jobject self)
{
    atomic_store(&surface_up, 0);
    say(env, "CYIActivity.nativeSurfaceDestroyed()");
}

JNIEXPORT jboolean JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeSurfaceCreated(JNIEnv *env, jobject self,
    jobject surface, jfloat xdpi, jfloat ydpi)
{
    atomic_store(&surface_up, 1);
    say(env, "CYIActivity.nativeSurfaceCreated(%s, %g, %g) = true", OBJ(surface, "surface"), xdpi, ydpi);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeSurfaceChanged(JNIEnv *env, jobject self,
    jobject surface, jint format, jint width, jint height, jfloat xdpi, jfloat ydpi)
{
    say(env, "CYIActivity.nativeSurfaceChanged(%s, %d, %d, %d, %g, %g)", OBJ(surface, "surface"),
        (int)format, (int)width, (int)height, xdpi, ydpi);
}

JNIEXPORT jboolean JNICALL Java_com_ixnevel_uswish_CYIActivity_nativeOnBackPressed(JNIEnv *env, jobject self)
{
    say(env, "CYIActivity.nativeOnBackPressed() = false");
    return JNI_FALSE;
}

/* com.ixnevel.uswish.CYISurfaceView */

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYISurfaceView_nativeOnTouchEvent(JNIEnv *env, jobject self,
    jfloat x, jfloat y, jint id, jint action)
{ say(env, "CYISurfaceView.nativeOnTouchEvent(%g, %g, %d, %d)", x, y, (int)id, (int)action); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYISurfaceView_nativeOnKeyEvent(JNIEnv *env, jobject self,
    jint key, jint unicode, jint orig, jboolean shift, jboolean alt, jboolean control, jboolean meta)
{
    say(env, "CYISurfaceView.nativeOnKeyEvent(%d, %d, %d, %s, %s, %s, %s)", (int)key, (int)unicode, (int)orig,
        TF(shift), TF(alt), TF(control), TF(meta));
}

JNIEXPORT jboolean JNICALL Java_com_ixnevel_uswish_CYISurfaceView_nativeBackKeyPressedPreIME(JNIEnv *env, jobject self)
{
    say(env, "CYISurfaceView.nativeBackKeyPressedPreIME() = false");
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_ixnevel_uswish_CYISurfaceView_nativeGetInputType(JNIEnv *env, jobject self)
{
    say(env, "CYISurfaceView.nativeGetInputType() = 0");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixnevel_uswish_CYISurfaceView_nativeGetActionType(JNIEnv *env, jobject self)
{
    say(env, "CYISurfaceView.nativeGetActionType() = 0");
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_CYISurfaceView_nativePasteText(JNIEnv *env, jobject self, jstring text)
{
    char *a = cstr(env, text);
    say(env, "CYISurfaceView.nativePasteText(%s)", a);
    free(a);
}

/* com.ixnevel.uswish.platform.CYIWebView */

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_platform_CYIWebView_nativeSetup(JNIEnv *env, jobject self)
{ say(env, "CYIWebView.nativeSetup()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_platform_CYIWebView_nativePostWebViewMessageEvent(JNIEnv *env, jobject self, jint event)
{ say(env, "CYIWebView.nativePostWebViewMessageEvent(%d)", (int)event); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_platform_CYIWebView_nativeSetLastRequestUrl(JNIEnv *env, jobject self, jstring url)
{
    char *a = cstr(env, url);
    say(env, "CYIWebView.nativeSetLastRequestUrl(%s)", a);
    free(a);
}

JNIEXPORT jboolean JNICALL Java_com_ixnevel_uswish_platform_CYIWebView_nativeIsWebViewVisible(JNIEnv *env, jobject self)
{
    say(env, "CYIWebView.nativeIsWebViewVisible() = true");
    return JNI_TRUE;
}

/* com.ixnevel.uswish.platform.CYITelephonyInformationBridge and CYIAudioVolumeBridge */

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_platform_CYITelephonyInformationBridge_nativeCallStateChanged(JNIEnv *env, jclass cls, jint state)
{ say(env, "CYITelephonyInformationBridge.nativeCallStateChanged(%d)", (int)state); }

JNIEXPORT void JNICALL Java_com_ixnevel_uswish_platform_CYIAudioVolumeBridge_nativeVolumeChanged(JNIEnv *env, jclass cls, jfloat volume)
{ say(env, "CYIAudioVolumeBridge.nativeVolumeChanged(%g)", volume); }

/* com.ixnevel.videoplayer.CYIAdobePrimetimePlayer */

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeCreate(JNIEnv *env, jobject self)
{ say(env, "CYIAdobePrimetimePlayer.nativeCreate()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeOnClosedCaptionsAvailable(JNIEnv *env, jobject self)
{ say(env, "CYIAdobePrimetimePlayer.nativeOnClosedCaptionsAvailable()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeDrmAuthorizationCompleted(JNIEnv *env, jobject self, jdouble expires)
{ say(env, "CYIAdobePrimetimePlayer.nativeDrmAuthorizationCompleted(%.0f)", expires); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeAdStarted(JNIEnv *env, jobject self, jint index, jint count, jfloat duration, jstring url)
{
    char *a = cstr(env, url);
    say(env, "CYIAdobePrimetimePlayer.nativeAdStarted(%d, %d, %g, %s)", (int)index, (int)count, duration, a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeAdCompleted(JNIEnv *env, jobject self)
{ say(env, "CYIAdobePrimetimePlayer.nativeAdCompleted()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeAdBreakStarted(JNIEnv *env, jobject self)
{ say(env, "CYIAdobePrimetimePlayer.nativeAdBreakStarted()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeAdBreakCompleted(JNIEnv *env, jobject self)
{ say(env, "CYIAdobePrimetimePlayer.nativeAdBreakCompleted()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoFrameSize(JNIEnv *env, jobject self, jint width, jint height)
{ say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoFrameSize(%d, %d)", (int)width, (int)height); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoAudioFormat(JNIEnv *env, jobject self, jstring format)
{
    char *a = cstr(env, format);
    say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoAudioFormat(%s)", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativePostVideoMessageEvent(JNIEnv *env, jobject self, jint code)
{ say(env, "CYIAdobePrimetimePlayer.nativePostVideoMessageEvent(%d)", (int)code); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeReportVideoPlaybackError(JNIEnv *env, jobject self, jstring code, jstring description)
{
    char *a = cstr(env, code), *b = cstr(env, description);
    say(env, "CYIAdobePrimetimePlayer.nativeReportVideoPlaybackError(%s, %s)", a, b);
    free(a); free(b);
}

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeAdProgress(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeAdProgress(%g)", v); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeSetTotalAdsDuration(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeSetTotalAdsDuration(%g)", v); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoTime(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoTime(%g)", v); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoTimeToStart(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoTimeToStart(%g)", v); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoTimeToLoad(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoTimeToLoad(%g)", v); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoBufferTime(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoBufferTime(%g)", v); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoBufferLength(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoBufferLength(%g)", v); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoBufferingTime(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoBufferingTime(%g)", v); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoBitrate(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoBitrate(%g)", v); }

JNIEXPORT void JNICALL Java_com_ixnevel_videoplayer_CYIAdobePrimetimePlayer_nativeUpdateVideoFramerate(JNIEnv *env, jobject self, jfloat v)
{ say(env, "CYIAdobePrimetimePlayer.nativeUpdateVideoFramerate(%g)", v); }
