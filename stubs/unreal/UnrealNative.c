/*
 * Stand-in for the Unreal engine's native side of com.pribevan.mars.unreal.UjMarsUnrealPlugin.
 * Each of the plug-in's three native methods prints what it receives, one line, to standard
 * output (through System.out, so that it shares the JVM's stream).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void append_string(JNIEnv *env, char *line, size_t size, jstring text)
{
    if (text == NULL) {
        strncat(line, "null", size - strlen(line) - 1);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    strncat(line, chars, size - strlen(line) - 1);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

static void print_call(JNIEnv *env, const char *method, const char *id, jstring target,
                       jstring command, jobjectArray datas)
{
    char line[4096];
    snprintf(line, sizeof line, "[Unreal] %s ", method);
    if (id != NULL)
        strncat(line, id, sizeof line - strlen(line) - 1);
    else
        append_string(env, line, sizeof line, target);
    strncat(line, " ", sizeof line - strlen(line) - 1);
    append_string(env, line, sizeof line, command);
    strncat(line, " [", sizeof line - strlen(line) - 1);
    jsize count = datas == NULL ? 0 : (*env)->GetArrayLength(env, datas);
    for (jsize i = 0; i < count; i++) {
        if (i > 0)
            strncat(line, ", ", sizeof line - strlen(line) - 1);
        jstring item = (jstring) (*env)->GetObjectArrayElement(env, datas, i);
        append_string(env, line, sizeof line, item);
        (*env)->DeleteLocalRef(env, item);
    }
    strncat(line, "]", sizeof line - strlen(line) - 1);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID out_field = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, out_field);
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_pribevan_mars_unreal_UjMarsUnrealPlugin_nativeSendMessage(
        JNIEnv *env, jobject self, jstring packagename, jstring commandname, jobjectArray datas)
{
    print_call(env, "nativeSendMessage", NULL, packagename, commandname, datas);
}

JNIEXPORT void JNICALL Java_com_pribevan_mars_unreal_UjMarsUnrealPlugin_nativeSendMessageToPlugin(
        JNIEnv *env, jobject self, jstring packagename, jstring commandname, jobjectArray datas)
{
    print_call(env, "nativeSendMessageToPlugin", NULL, packagename, commandname, datas);
}

JNIEXPORT void JNICALL Java_com_pribevan_mars_unreal_UjMarsUnrealPlugin_nativeSendMessageWithPlatformId(
        JNIEnv *env, jobject self, jint cb_id, jstring commandname, jobjectArray datas)
{
    char id[16];
    snprintf(id, sizeof id, "%d", (int) cb_id);
    print_call(env, "nativeSendMessageWithPlatformId", id, NULL, commandname, datas);
}
