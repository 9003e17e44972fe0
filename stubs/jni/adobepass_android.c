/* Plain stand-in for the app's native Adobe Pass module (not rebuilt): each native method prints its call. */
#include "engine.h"

/* Appends p to the malloc'd *t. A NULL p (its exception pending) or a failed allocation frees *t
 * and leaves it NULL; nothing is appended to a NULL *t. */
static void add(JNIEnv *env, char **t, const char *p)
{
    if (!*t) return;
    if (!p) { free(*t); *t = NULL; return; }
    size_t n = strlen(*t), m = strlen(p);
    char *r = realloc(*t, n + m + 1);
    if (!r) { free(*t); *t = NULL; oom(env); return; }
    memcpy(r + n, p, m + 1);
    *t = r;
}

/* The String field name of o, as by cstr. */
static char *field(JNIEnv *env, jobject o, const char *name)
{
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, c);
    if (!f) return NULL;
    jstring s = (*env)->GetObjectField(env, o, f);
    char *r = cstr(env, s);
    if (s) (*env)->DeleteLocalRef(env, s);
    return r;
}

static char *text(JNIEnv *env, jobject s) { return cstr(env, (jstring)s); }

/* A CYIAdobePassProxy$Mvpd as id|displayName|imageUrl. */
static char *mvpd(JNIEnv *env, jobject m)
{
    if (!m) return cstr(env, NULL);
    char *t = field(env, m, "sProviderID"), *name = field(env, m, "sDisplayName"), *image = field(env, m, "sImageURL");
    add(env, &t, "|"); add(env, &t, name); add(env, &t, "|"); add(env, &t, image);
    free(name); free(image);
    return t;
}

/* An array as [a, b, c] ("null" for null), each element formatted by item; freed by the caller. */
static char *list(JNIEnv *env, jobjectArray arr, char *(*item)(JNIEnv *, jobject))
{
    if (!arr) return cstr(env, NULL);
    jsize n = (*env)->GetArrayLength(env, arr);
    char *t = strdup("[");
    if (!t) oom(env);
    for (jsize i = 0; t && i < n; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, arr, i);
        char *c = item(env, o);
        if (o) (*env)->DeleteLocalRef(env, o);
        if (i) add(env, &t, ", ");
        add(env, &t, c);
        free(c);
    }
    add(env, &t, "]");
    return t;
}

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativeInit(JNIEnv *env, jobject self)
{ say(env, "CYIAdobePassProxy.nativeInit()"); }

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativePreauthorizedResources(JNIEnv *env, jobject self, jobjectArray resources)
{
    char *a = list(env, resources, text);
    say(env, "CYIAdobePassProxy.nativePreauthorizedResources(%s)", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativeDisplayProviders(JNIEnv *env, jobject self, jobjectArray mvpds)
{
    char *a = list(env, mvpds, mvpd);
    say(env, "CYIAdobePassProxy.nativeDisplayProviders(%s)", a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativeSelectedProvider(JNIEnv *env, jobject self,
    jstring id, jstring logoUrl, jstring displayName)
{
    char *a = cstr(env, id), *b = cstr(env, logoUrl), *c = cstr(env, displayName);
    say(env, "CYIAdobePassProxy.nativeSelectedProvider(%s, %s, %s)", a, b, c);
    free(a); free(b); free(c);
}

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativeTokenRequestFailed(JNIEnv *env, jobject self,
    jstring resourceId, jstring errorCode, jstring errorDescription)
{
    char *a = cstr(env, resourceId), *b = cstr(env, errorCode), *c = cstr(env, errorDescription);
    say(env, "CYIAdobePassProxy.nativeTokenRequestFailed(%s, %s, %s)", a, b, c);
    free(a); free(b); free(c);
}

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativeSetToken(JNIEnv *env, jobject self, jstring token, jstring resourceId)
{
    char *a = cstr(env, token), *b = cstr(env, resourceId);
    say(env, "CYIAdobePassProxy.nativeSetToken(%s, %s)", a, b);
    free(a); free(b);
}

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativeSetAuthenticationStatus(JNIEnv *env, jobject self, jboolean status, jstring errorCode)
{
    char *a = cstr(env, errorCode);
    say(env, "CYIAdobePassProxy.nativeSetAuthenticationStatus(%s, %s)", TF(status), a);
    free(a);
}

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativeSetRequestorComplete(JNIEnv *env, jobject self, jboolean status)
{ say(env, "CYIAdobePassProxy.nativeSetRequestorComplete(%s)", TF(status)); }

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativeSetMetadataStatus(JNIEnv *env, jobject self,
    jboolean status, jstring metadata, jstring key)
{
    char *a = cstr(env, metadata), *b = cstr(env, key);
    say(env, "CYIAdobePassProxy.nativeSetMetadataStatus(%s, %s, %s)", TF(status), a, b);
    free(a); free(b);
}

JNIEXPORT void JNICALL Java_com_ixnevel_login_CYIAdobePassProxy_nativeNavigateToURL(JNIEnv *env, jobject self, jstring url)
{
    char *a = cstr(env, url);
    say(env, "CYIAdobePassProxy.nativeNavigateToURL(%s)", a);
    free(a);
}
