/* Stand-in for the voice engine's native library libJJAudioCall.so: it only loads; libVoiceSDK.so holds the VoiceEngineHelper natives. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
