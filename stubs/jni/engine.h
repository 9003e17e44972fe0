/* Helpers shared by the JNI stand-ins: each export prints one line through System.out. */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TF(b) ((b) ? "true" : "false")
#define OBJ(o, name) ((o) ? (name) : "null")

/* Throws OutOfMemoryError, so the failed call prints nothing. */
static inline void oom(JNIEnv *env)
{
    jclass e = (*env)->FindClass(env, "java/lang/OutOfMemoryError");
    if (e) (*env)->ThrowNew(env, e, "JNI stand-in");
}

/* Formats one line and passes it to System.out.println, System.out being read on each call.
 * Does nothing while a Java exception is pending. */
static inline void say(JNIEnv *env, const char *fmt, ...)
{
    va_list ap;
    if ((*env)->ExceptionCheck(env)) return;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (n < 0) return;
    char *line = malloc((size_t)n + 1);
    if (!line) { oom(env); return; }
    va_start(ap, fmt);
    vsnprintf(line, (size_t)n + 1, fmt, ap);
    va_end(ap);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jfieldID fid = sys ? (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;") : NULL;
    jobject out = fid ? (*env)->GetStaticObjectField(env, sys, fid) : NULL;
    jclass ps = out ? (*env)->FindClass(env, "java/io/PrintStream") : NULL;
    jmethodID println = ps ? (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V") : NULL;
    jstring s = println ? (*env)->NewStringUTF(env, line) : NULL;
    if (s) (*env)->CallVoidMethod(env, out, println, s);
    free(line);
    if (s) (*env)->DeleteLocalRef(env, s);
    if (ps) (*env)->DeleteLocalRef(env, ps);
    if (out) (*env)->DeleteLocalRef(env, out);
    if (sys) (*env)->DeleteLocalRef(env, sys);
}

/* Copies a jstring into a malloc'd C string ("null" for null) that the caller frees.
 * Returns NULL, with a Java exception pending, on failure or if one is already pending. */
static inline char *cstr(JNIEnv *env, jstring s)
{
    if ((*env)->ExceptionCheck(env)) return NULL;
    const char *u = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
    if (!u) return NULL;
    char *c = strdup(u);
    if (s) (*env)->ReleaseStringUTFChars(env, s, u);
    if (!c) oom(env);
    return c;
}

#endif
