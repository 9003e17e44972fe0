/* Plain stand-in for the app's native Adobe Analytics module (not rebuilt): each native method prints its call. */
#include "engine.h"

/* The class name of o (getClass().getName()), as by cstr. */
static char *class_name(JNIEnv *env, jobject o)
{
    if (!o) return cstr(env, NULL);
    jclass c = (*env)->GetObjectClass(env, o);
    jclass k = (*env)->GetObjectClass(env, c);
    jmethodID get = (*env)->GetMethodID(env, k, "getName", "()Ljava/lang/String;");
    jstring name = get ? (*env)->CallObjectMethod(env, c, get) : NULL;
    char *r = cstr(env, name);
    if (name) (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, k);
    (*env)->DeleteLocalRef(env, c);
    return r;
}

JNIEXPORT void JNICALL Java_com_ixnevel_analytics_AdobeAnalytics_nativeInit(JNIEnv *env, jobject self, jobject activity)
{
    char *a = class_name(env, activity);
    say(env, "AdobeAnalytics.nativeInit(%s)", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_ixnevel_analytics_AdobeAnalytics_nativePause(JNIEnv *env, jobject self)
{ say(env, "AdobeAnalytics.nativePause()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_analytics_AdobeAnalytics_nativeResume(JNIEnv *env, jobject self)
{ say(env, "AdobeAnalytics.nativeResume()"); }
