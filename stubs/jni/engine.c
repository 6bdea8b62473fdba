/*
 * Stand-in for the game's native engine (not here). The build compiles this file into each of the
 * six libraries that SService loads. Each JNI entry point prints its name
 * and argument through Java's System.out, so that what the engine is asked shows up beside the
 * Java side's output.
 */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *name, jstring arg)
{
    char line[4096];
    const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    snprintf(line, sizeof line, "engine %s(%s)", name, text ? text : "");
    if (text)
        (*env)->ReleaseStringUTFChars(env, arg, text);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out,
        (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"),
        (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_reload(JNIEnv *env, jclass c, jstring datapath)
{
    print(env, "SService.reload", datapath);
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_breathe(JNIEnv *env, jclass c)
{
    print(env, "SService.breathe", NULL);
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SService_schedule(JNIEnv *env, jclass c)
{
    print(env, "SService.schedule", NULL);
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_nativeLog(JNIEnv *env, jclass c, jstring msg)
{
    print(env, "SUtility.nativeLog", msg);
}

JNIEXPORT void JNICALL Java_com_pelredor_lib_SUtility_nativeExcScript(JNIEnv *env, jclass c, jstring script)
{
    print(env, "SUtility.nativeExcScript", script);
}
