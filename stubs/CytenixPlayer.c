/*
 * Stand-in for the Cytenix engine and player libraries (libCytenixPlayer.so; libCytenixEngine.so is
 * built empty beside it). The engine is a renderer and is not rebuilt here: every native only logs
 * its name and arguments through android.util.Log under the tag CytenixEngine. onTriggerEvent
 * queues its pair and getEngineTriggers hands the queued pairs back once; back is never consumed.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(name) JNIEXPORT void JNICALL Java_com_cytenix_zooplayer_CytenixPlayerJNI_##name

static void engineLog(JNIEnv *env, const char *format, ...)
{
	char message[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "CytenixEngine"),
			(*env)->NewStringUTF(env, message));
}

static const char *text(JNIEnv *env, jobject object)
{
	static char buffer[512];
	if (object == NULL)
		return "null";
	jclass type = (*env)->GetObjectClass(env, object);
	jstring string = (*env)->CallObjectMethod(env, object,
			(*env)->GetMethodID(env, type, "toString", "()Ljava/lang/String;"));
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	snprintf(buffer, sizeof buffer, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
	return buffer;
}

JNI(create)(JNIEnv *env, jclass c, jobject assets) { engineLog(env, "create %s", assets ? "assets" : "null"); }
JNI(destroy)(JNIEnv *env, jclass c) { engineLog(env, "destroy"); }
JNI(initWindow)(JNIEnv *env, jclass c, jobject surface) { engineLog(env, "initWindow %s", text(env, surface)); }
JNI(termWindow)(JNIEnv *env, jclass c) { engineLog(env, "termWindow"); }
JNI(renderOneFrame)(JNIEnv *env, jclass c) { engineLog(env, "renderOneFrame"); }
JNI(setUserDataPath)(JNIEnv *env, jclass c, jstring path) { engineLog(env, "setUserDataPath %s", text(env, path)); }
JNI(onTouchEvent)(JNIEnv *env, jclass c, jint id, jint state, jint x, jint y)
{
	engineLog(env, "onTouchEvent %d %d %d %d", id, state, x, y);
}
JNI(onTapEvent)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { engineLog(env, "onTapEvent %d %g %g", id, x, y); }
JNI(onKeyEvent)(JNIEnv *env, jclass c, jint event, jint code) { engineLog(env, "onKeyEvent %d %d", event, code); }
JNI(onScaleEvent)(JNIEnv *env, jclass c, jfloat ratio) { engineLog(env, "onScaleEvent %g", ratio); }
JNI(onFlingEvent)(JNIEnv *env, jclass c, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat vx, jfloat vy)
{
	engineLog(env, "onFlingEvent %g %g %g %g %g %g", x1, y1, x2, y2, vx, vy);
}
JNI(onSensorEvent)(JNIEnv *env, jclass c, jint type, jfloat x, jfloat y, jfloat z)
{
	engineLog(env, "onSensorEvent %d %g %g %g", type, x, y, z);
}
JNI(onOrientationChangedEvent)(JNIEnv *env, jclass c, jint orientation)
{
	engineLog(env, "onOrientationChangedEvent %d", orientation);
}

JNIEXPORT jboolean JNICALL Java_com_cytenix_zooplayer_CytenixPlayerJNI_onBackPressedConsumed(JNIEnv *env, jclass c)
{
	engineLog(env, "onBackPressedConsumed false");
	return JNI_FALSE;
}

/* Triggers raised through onTriggerEvent, waiting for the next poll. */
static char **queued = NULL;
static int queuedCount = 0;

JNI(onTriggerEvent)(JNIEnv *env, jclass c, jstring trigger, jstring value)
{
	queued = realloc(queued, sizeof(char *) * 2 * (queuedCount + 1));
	queued[2 * queuedCount] = strdup(text(env, trigger));
	queued[2 * queuedCount + 1] = value ? strdup(text(env, value)) : NULL;
	engineLog(env, "onTriggerEvent %s %s", queued[2 * queuedCount], text(env, value));
	queuedCount++;
}

JNIEXPORT jobjectArray JNICALL Java_com_cytenix_zooplayer_MainActivity_getEngineTriggers(JNIEnv *env, jobject activity)
{
	engineLog(env, "getEngineTriggers %d", queuedCount);
	if (queuedCount == 0)
		return NULL;
	jclass type = (*env)->FindClass(env, "com/cytenix/zooplayer/triggers/TriggerEvent");
	jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
	jobjectArray triggers = (*env)->NewObjectArray(env, queuedCount, type, NULL);
	for (int i = 0; i < queuedCount; i++)
	{
		char *name = queued[2 * i], *value = queued[2 * i + 1];
		jstring jvalue = value ? (*env)->NewStringUTF(env, value) : NULL;
		(*env)->SetObjectArrayElement(env, triggers, i,
				(*env)->NewObject(env, type, init, (*env)->NewStringUTF(env, name), jvalue));
		free(name);
		free(value);
	}
	queuedCount = 0;
	return triggers;
}
