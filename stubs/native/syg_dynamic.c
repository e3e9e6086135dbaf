/*
 * Stand-in for the native library libsyg_dynamic.so, which SygApp.loadDynamicLibrary loads with
 * System.load. The app declares no native methods for it, so this is a plain JNI library: loading
 * it only reports the JNI version it needs.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
