/* Stand-in for the game's native engine (the libraries loaded by name: gnustl_shared, openal,
 * compress, script, iconv, ogg, vorbis, vorbisfile, curl, autoupdater, speex, mqcj, push).
 * Plain answers, but for the updater, which does the real work through stubs/src/engine/Updater.java;
 * the service's calls, the text input and the script-command sink print a line each through System.out. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *what, jstring arg)
{
    const char *s = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    size_t n = strlen(what) + (s ? strlen(s) : 0) + 16;
    char *buf = malloc(n);
    snprintf(buf, n, "engine: %s%s%s", what, s ? " " : "", s ? s : "");
    jstring line = (*env)->NewStringUTF(env, buf);
    free(buf);
    if (s)
        (*env)->ReleaseStringUTFChars(env, arg, s);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jclass ps = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"), line);
}

#define L(name) Java_com_pelredor_lib_SLaunchActivity_##name

/* SLaunchActivity: the updater. Each native hands on to the static method of the same name in
 * stubs/src/engine/Updater.java, which does the HTTP and file work. */
#define U(kind, name, sig, ...) (*env)->CallStatic##kind##Method(env, (*env)->FindClass(env, "engine/Updater"), \
        (*env)->GetStaticMethodID(env, (*env)->FindClass(env, "engine/Updater"), name, sig), ##__VA_ARGS__)
JNIEXPORT jboolean JNICALL L(prepareUpdate)(JNIEnv *env, jclass c, jstring data, jstring lib,
        jstring log, jstring pkg, jstring abi, jint versionCode)
{
    return U(Boolean, "prepareUpdate", "(Ljava/lang/String;)Z", data);
}
/* 0: the server can't be asked, 1: an update is needed, 2: the installed version is the latest */
JNIEXPORT jint JNICALL L(chkNeedUpdate)(JNIEnv *env, jclass c) { return U(Int, "chkNeedUpdate", "()I"); }
JNIEXPORT jboolean JNICALL L(startUpdate)(JNIEnv *env, jclass c, jboolean full) { return U(Boolean, "startUpdate", "(Z)Z", full); }
JNIEXPORT void JNICALL L(doneUpdate)(JNIEnv *env, jclass c) { U(Void, "doneUpdate", "()V"); }
JNIEXPORT jboolean JNICALL L(peekUpdateEvent)(JNIEnv *env, jclass c) { return U(Boolean, "peekUpdateEvent", "()Z"); }
JNIEXPORT jint JNICALL L(getLatestUpdateEventType)(JNIEnv *env, jclass c) { return U(Int, "getLatestUpdateEvent", "(I)I", 0); }
JNIEXPORT jint JNICALL L(getLatestUpdateEventSubType)(JNIEnv *env, jclass c) { return U(Int, "getLatestUpdateEvent", "(I)I", 1); }
JNIEXPORT jint JNICALL L(getLatestUpdateEventParam)(JNIEnv *env, jclass c, jint i) { return U(Int, "getLatestUpdateEvent", "(I)I", 2 + i); }
JNIEXPORT jstring JNICALL L(getLatestUpdateEventDesc)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jboolean JNICALL L(chkUpdateCfg)(JNIEnv *env, jclass c, jstring cfg, jstring dst,
        jstring url, jstring urlCrc, jstring file, jint thread)
{
    return U(Boolean, "chkUpdateCfg", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",
            cfg, dst, url, urlCrc, file);
}
JNIEXPORT jstring JNICALL L(getlocalVersion)(JNIEnv *env, jclass c) { return U(Object, "getlocalVersion", "()Ljava/lang/String;"); }
JNIEXPORT jstring JNICALL L(getLatestVersion)(JNIEnv *env, jclass c) { return U(Object, "getLatestVersion", "()Ljava/lang/String;"); }
JNIEXPORT jboolean JNICALL L(isSupperVersion)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL L(stopUpdate)(JNIEnv *env, jclass c) { return U(Boolean, "stopUpdate", "()Z"); }
JNIEXPORT jboolean JNICALL L(isUpdateStoped)(JNIEnv *env, jclass c) { return U(Boolean, "isUpdateStoped", "()Z"); }
JNIEXPORT void JNICALL L(modifyLatestUpdateEventParamAsPointer)(JNIEnv *env, jclass c, jint i, jint v)
{
    U(Void, "modifyLatestUpdateEventParamAsPointer", "(II)V", i, v);
}
JNIEXPORT void JNICALL L(downloadSvrList)(JNIEnv *env, jclass c) { say(env, "downloadSvrList", NULL); }

/* SService */
JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_reload(JNIEnv *env, jclass c, jstring dir) { say(env, "reload", dir); }
JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_breathe(JNIEnv *env, jclass c) { say(env, "breathe", NULL); }
JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_schedule(JNIEnv *env, jclass c) { say(env, "schedule", NULL); }

/* SUtility: pre-init and the script-command sink */
/* The load that preInitEngine starts takes 50 polls of its progress (5 s on the game screen). */
static int loaded = 100;
JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_preInitEngine(JNIEnv *env, jclass c, jstring data,
        jobject surface, jboolean low) { loaded = 0; say(env, "preInitEngine", data); }
JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_excScriptCmd(JNIEnv *env, jclass c, jstring cmd) { say(env, "script", cmd); }

/* SNativeActivity: surface, input and the load progress (100: loaded) */
#define N(name) Java_com_pelredor_lib_SNativeActivity_##name
JNIEXPORT void JNICALL N(nativeSetSurface)(JNIEnv *env, jclass c, jobject surface, jint w, jint h) {}
JNIEXPORT jint JNICALL N(nativeLoadProgress)(JNIEnv *env, jclass c) { return loaded < 100 ? (loaded += 2) : 100; }
JNIEXPORT void JNICALL N(nativeKey)(JNIEnv *env, jclass c, jint key, jint action) {}
JNIEXPORT void JNICALL N(nativeInput)(JNIEnv *env, jclass c, jstring text) { say(env, "input", text); }
JNIEXPORT void JNICALL N(nativeTouch)(JNIEnv *env, jclass c, jint action, jint id, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL N(nativeAccel)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) {}
