/*
 * Stand-in for the native engine library libtengine. It runs no script language: an engine
 * object holds a script's text, and playing it hands each line to the callback in turn. It
 * implements the native methods of com.zenvania.core.TEngineEnv, TEngine, TEngineCallback and
 * TEngineHostConfig so that the Java side can be run and tested without the real engine.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEVICE_STATE_CREATE_ERROR (-2)
#define DEVICE_STATE_NO_ERROR 0
#define MAX_PATH_LEN 4096

typedef struct {
    char *text;
    long length;
    int is_init;
    volatile int is_running;
    volatile int stop_requested;
    jobject callback;
} engine_object;

typedef struct host_entry {
    char *name;
    char *value;
    struct host_entry *next;
} host_entry;

static host_entry *s_hosts = NULL;
static pthread_mutex_t s_hosts_lock = PTHREAD_MUTEX_INITIALIZER;

/* A copy of a Java string as a C string (modified UTF-8), or NULL for null. Free it. */
static char *copy_string(JNIEnv *env, jstring str) {
    if (str == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return copy;
}

static jstring to_jstring(JNIEnv *env, const char *bytes, long length) {
    jbyteArray array = (*env)->NewByteArray(env, (jsize) length);
    (*env)->SetByteArrayRegion(env, array, 0, (jsize) length, (const jbyte *) bytes);
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    jstring result = (jstring) (*env)->NewObject(env, string_class, ctor, array, (*env)->NewStringUTF(env, "UTF-8"));
    (*env)->DeleteLocalRef(env, array);
    return result;
}

static engine_object *new_object(const char *text, long length) {
    engine_object *object = calloc(1, sizeof(engine_object));
    object->text = malloc(length + 1);
    memcpy(object->text, text, length);
    object->text[length] = 0;
    object->length = length;
    return object;
}

static jlong object_from_file(const char *path) {
    FILE *file = path == NULL ? NULL : fopen(path, "rb");
    if (file == NULL) {
        return 0;
    }
    char *text = NULL;
    long length = 0;
    char buffer[4096];
    size_t n;
    while ((n = fread(buffer, 1, sizeof(buffer), file)) > 0) {
        text = realloc(text, length + n);
        memcpy(text + length, buffer, n);
        length += (long) n;
    }
    int failed = ferror(file);
    fclose(file);
    jlong object = failed ? 0 : (jlong) (intptr_t) new_object(text == NULL ? "" : text, length);
    free(text);
    return object;
}

JNIEXPORT jint JNICALL Java_com_zenvania_core_TEngineEnv_nativeEnvInit(JNIEnv *env, jclass clazz, jobject params) {
    if (params == NULL) {
        return DEVICE_STATE_CREATE_ERROR;
    }
    jclass map_class = (*env)->FindClass(env, "java/util/Map");
    jmethodID get = (*env)->GetMethodID(env, map_class, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jstring pkg = (jstring) (*env)->CallObjectMethod(env, params, get, (*env)->NewStringUTF(env, "pkgName"));
    if (pkg == NULL || (*env)->GetStringLength(env, pkg) == 0) {
        return DEVICE_STATE_CREATE_ERROR;
    }
    return DEVICE_STATE_NO_ERROR;
}

JNIEXPORT jlong JNICALL Java_com_zenvania_core_TEngine_nativeCreateObject1(JNIEnv *env, jclass clazz, jbyteArray buf,
        jlong len, jstring path, jstring name, jint type, jstring extra) {
    if (buf == NULL || len < 0 || len > (*env)->GetArrayLength(env, buf)) {
        return 0;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
    engine_object *object = new_object((const char *) bytes, (long) len);
    (*env)->ReleaseByteArrayElements(env, buf, bytes, JNI_ABORT);
    return (jlong) (intptr_t) object;
}

JNIEXPORT jlong JNICALL Java_com_zenvania_core_TEngine_nativeCreateObject2(JNIEnv *env, jclass clazz, jstring path) {
    char *file_path = copy_string(env, path);
    jlong object = object_from_file(file_path);
    free(file_path);
    return object;
}

/* Builds savePath/<name> into out; name is given as its bytes. Returns 0 when it does not fit. */
static int join_path(char *out, const char *dir, const char *name, long name_length) {
    int n = snprintf(out, MAX_PATH_LEN, "%s/%.*s", dir, (int) name_length, name);
    return n > 0 && n < MAX_PATH_LEN;
}

JNIEXPORT jlong JNICALL Java_com_zenvania_core_TEngine_nativeCreateObject3(JNIEnv *env, jclass clazz, jbyteArray id,
        jlong id_length, jstring save_path, jstring key, jstring value, jint return_value) {
    if (id == NULL || save_path == NULL || id_length < 0 || id_length > (*env)->GetArrayLength(env, id)) {
        return 0;
    }
    char path[MAX_PATH_LEN];
    char *dir = copy_string(env, save_path);
    jbyte *bytes = (*env)->GetByteArrayElements(env, id, NULL);
    int fits = join_path(path, dir, (const char *) bytes, (long) id_length);
    (*env)->ReleaseByteArrayElements(env, id, bytes, JNI_ABORT);
    free(dir);
    return fits ? object_from_file(path) : 0;
}

JNIEXPORT void JNICALL Java_com_zenvania_core_TEngine_nativeReleaseObject(JNIEnv *env, jclass clazz, jlong handle) {
    engine_object *object = (engine_object *) (intptr_t) handle;
    if (object == NULL) {
        return;
    }
    if (object->callback != NULL) {
        (*env)->DeleteGlobalRef(env, object->callback);
    }
    free(object->text);
    free(object);
}

JNIEXPORT jboolean JNICALL Java_com_zenvania_core_TEngine_nativeInit(JNIEnv *env, jclass clazz, jlong handle, jobject callback) {
    engine_object *object = (engine_object *) (intptr_t) handle;
    if (object->callback != NULL) {
        (*env)->DeleteGlobalRef(env, object->callback);
    }
    object->callback = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
    object->is_init = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zenvania_core_TEngine_nativeIsInit(JNIEnv *env, jclass clazz, jlong handle) {
    return ((engine_object *) (intptr_t) handle)->is_init ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zenvania_core_TEngine_nativeIsRunning(JNIEnv *env, jclass clazz, jlong handle) {
    return ((engine_object *) (intptr_t) handle)->is_running ? JNI_TRUE : JNI_FALSE;
}

/* Hands each line to callback.OnCallback(1, line number, text); 0 after the last, 1 when stopped. */
JNIEXPORT jint JNICALL Java_com_zenvania_core_TEngine_nativePlayScript(JNIEnv *env, jclass clazz, jlong handle, jobject callback) {
    engine_object *object = (engine_object *) (intptr_t) handle;
    jclass callback_class = (*env)->GetObjectClass(env, callback);
    jmethodID on_callback = (*env)->GetMethodID(env, callback_class, "OnCallback", "(IILjava/lang/String;)I");
    int stopped = 0;
    int line_number = 0;
    long start = 0;
    object->stop_requested = 0;
    object->is_running = 1;
    while (start < object->length) {
        if (object->stop_requested) {
            stopped = 1;
            break;
        }
        long end = start;
        while (end < object->length && object->text[end] != '\n') {
            end++;
        }
        long line_end = (end > start && object->text[end - 1] == '\r') ? end - 1 : end;
        jstring line = to_jstring(env, object->text + start, line_end - start);
        (*env)->CallIntMethod(env, callback, on_callback, 1, ++line_number, line);
        (*env)->DeleteLocalRef(env, line);
        if ((*env)->ExceptionCheck(env)) {
            break;
        }
        start = end + 1;
    }
    if (!stopped && object->stop_requested) {
        stopped = 1;
    }
    object->is_running = 0;
    return stopped;
}

JNIEXPORT jint JNICALL Java_com_zenvania_core_TEngine_nativeStopScript(JNIEnv *env, jclass clazz, jlong handle) {
    ((engine_object *) (intptr_t) handle)->stop_requested = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_zenvania_core_TEngine_nativeFeedBackMessage(JNIEnv *env, jclass clazz, jint height,
        jint msg_number, jstring msg_value, jbyteArray id, jlong id_length, jstring save_path, jint return_type) {
    char *value = copy_string(env, msg_value);
    char *dir = copy_string(env, save_path);
    long length = 0;
    jbyte *bytes = NULL;
    if (id != NULL && id_length > 0 && id_length <= (*env)->GetArrayLength(env, id)) {
        bytes = (*env)->GetByteArrayElements(env, id, NULL);
        length = (long) id_length;
    }
    fprintf(stderr, "feedback %d %d %s %.*s %s %d\n", height, msg_number, value ? value : "null",
            (int) length, bytes ? (const char *) bytes : "", dir ? dir : "null", return_type);
    if (bytes != NULL) {
        (*env)->ReleaseByteArrayElements(env, id, bytes, JNI_ABORT);
    }
    free(value);
    free(dir);
}

JNIEXPORT jboolean JNICALL Java_com_zenvania_core_TEngine_nativeDeleteScript1(JNIEnv *env, jclass clazz, jstring path) {
    char *file_path = copy_string(env, path);
    int deleted = file_path != NULL && remove(file_path) == 0;
    free(file_path);
    return deleted ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zenvania_core_TEngine_nativeDeleteScript2(JNIEnv *env, jclass clazz, jstring id, jstring save_path) {
    if (id == NULL || save_path == NULL) {
        return JNI_FALSE;
    }
    char path[MAX_PATH_LEN];
    char *name = copy_string(env, id);
    char *dir = copy_string(env, save_path);
    int deleted = join_path(path, dir, name, (long) strlen(name)) && remove(path) == 0;
    free(name);
    free(dir);
    return deleted ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_zenvania_core_TEngine_nativeGetVersionCode(JNIEnv *env, jclass clazz) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_zenvania_core_TEngine_nativeGetVersion(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "0.0.0-stub");
}

JNIEXPORT jlong JNICALL Java_com_zenvania_core_TEngineCallback_nativeCreateObject(JNIEnv *env, jclass clazz, jobject callback) {
    jobject *handle = malloc(sizeof(jobject));
    *handle = (*env)->NewGlobalRef(env, callback);
    return (jlong) (intptr_t) handle;
}

JNIEXPORT void JNICALL Java_com_zenvania_core_TEngineCallback_nativeReleaseObject(JNIEnv *env, jclass clazz, jlong object) {
    jobject *handle = (jobject *) (intptr_t) object;
    if (handle != NULL) {
        (*env)->DeleteGlobalRef(env, *handle);
        free(handle);
    }
}

JNIEXPORT jstring JNICALL Java_com_zenvania_core_TEngineHostConfig_getHost(JNIEnv *env, jclass clazz, jstring name) {
    char *key = copy_string(env, name);
    jstring result = NULL;
    pthread_mutex_lock(&s_hosts_lock);
    for (host_entry *entry = s_hosts; key != NULL && entry != NULL; entry = entry->next) {
        if (strcmp(entry->name, key) == 0) {
            result = entry->value == NULL ? NULL : (*env)->NewStringUTF(env, entry->value);
            break;
        }
    }
    pthread_mutex_unlock(&s_hosts_lock);
    free(key);
    return result;
}

JNIEXPORT void JNICALL Java_com_zenvania_core_TEngineHostConfig_setHost(JNIEnv *env, jclass clazz, jstring name, jstring value) {
    char *key = copy_string(env, name);
    if (key == NULL) {
        return;
    }
    char *new_value = copy_string(env, value);
    pthread_mutex_lock(&s_hosts_lock);
    host_entry *entry = s_hosts;
    while (entry != NULL && strcmp(entry->name, key) != 0) {
        entry = entry->next;
    }
    if (entry == NULL) {
        entry = calloc(1, sizeof(host_entry));
        entry->name = key;
        entry->next = s_hosts;
        s_hosts = entry;
    } else {
        free(key);
        free(entry->value);
    }
    entry->value = new_value;
    pthread_mutex_unlock(&s_hosts_lock);
}
