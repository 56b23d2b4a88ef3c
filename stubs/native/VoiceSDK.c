/* Stand-in for the voice engine's native library libVoiceSDK.so: each VoiceEngineHelper native calls the static method of the same name and signature in cn.jj.www.voice.VoiceEngineStandIn (stubs/java). */
#include <jni.h>
#include <stdarg.h>

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, "cn/jj/www/voice/VoiceEngineStandIn");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

static jint ci(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass c; jmethodID m = find(env, &c, name, sig); jint r = 0; va_list ap;
    if (m) { va_start(ap, sig); r = (*env)->CallStaticIntMethodV(env, c, m, ap); va_end(ap); }
    return r;
}

static jboolean cz(JNIEnv *env, const char *name, const char *sig)
{
    jclass c; jmethodID m = find(env, &c, name, sig);
    return m ? (*env)->CallStaticBooleanMethod(env, c, m) : JNI_FALSE;
}

static void cv(JNIEnv *env, const char *name, const char *sig)
{
    jclass c; jmethodID m = find(env, &c, name, sig);
    if (m) (*env)->CallStaticVoidMethod(env, c, m);
}

#define F(name) JNIEXPORT jint JNICALL Java_cn_jj_www_voice_VoiceEngineHelper_##name
#define S "Ljava/lang/String;"

F(initSDK)(JNIEnv *e, jobject o) { return ci(e, "initSDK", "()I"); }
JNIEXPORT void JNICALL Java_cn_jj_www_voice_VoiceEngineHelper_uninitSDK(JNIEnv *e, jobject o) { cv(e, "uninitSDK", "()V"); }
F(setSDKNotifyInterface)(JNIEnv *e, jobject o, jobject cb) { return ci(e, "setSDKNotifyInterface", "(Lcn/jj/www/event/VoiceEventCallback;)I", cb); }
F(setVoiceType)(JNIEnv *e, jobject o, jint t) { return ci(e, "setVoiceType", "(I)I", t); }
F(setSvrInfo)(JNIEnv *e, jobject o, jbyte b) { return ci(e, "setSvrInfo", "(B)I", b); }
F(setDeviceInfo)(JNIEnv *e, jobject o, jbyteArray b) { return ci(e, "setDeviceInfo", "([B)I", b); }
F(openSDK)(JNIEnv *e, jobject o) { return ci(e, "openSDK", "()I"); }
JNIEXPORT void JNICALL Java_cn_jj_www_voice_VoiceEngineHelper_closeSDK(JNIEnv *e, jobject o) { cv(e, "closeSDK", "()V"); }
JNIEXPORT jboolean JNICALL Java_cn_jj_www_voice_VoiceEngineHelper_isOpenSDK(JNIEnv *e, jobject o) { return cz(e, "isOpenSDK", "()Z"); }
F(authenticationID)(JNIEnv *e, jobject o, jbyteArray b) { return ci(e, "authenticationID", "([B)I", b); }
F(requestVoiceInfo)(JNIEnv *e, jobject o, jint id) { return ci(e, "requestVoiceInfo", "(I)I", id); }
F(setAppInfo)(JNIEnv *e, jobject o, jstring s) { return ci(e, "setAppInfo", "(" S ")I", s); }
F(setMode)(JNIEnv *e, jobject o, jint m) { return ci(e, "setMode", "(I)I", m); }
F(initVoice)(JNIEnv *e, jobject o) { return ci(e, "initVoice", "()I"); }
F(poll)(JNIEnv *e, jobject o) { return ci(e, "poll", "()I"); }
F(pause)(JNIEnv *e, jobject o) { return ci(e, "pause", "()I"); }
F(resume)(JNIEnv *e, jobject o) { return ci(e, "resume", "()I"); }
F(joinTeamRoom)(JNIEnv *e, jobject o, jstring r, jint t) { return ci(e, "joinTeamRoom", "(" S "I)I", r, t); }
F(joinNationalRoom)(JNIEnv *e, jobject o, jstring r, jint role, jint t) { return ci(e, "joinNationalRoom", "(" S "II)I", r, role, t); }
F(quitRoom)(JNIEnv *e, jobject o, jstring r, jint t) { return ci(e, "quitRoom", "(" S "I)I", r, t); }
F(openMic)(JNIEnv *e, jobject o) { return ci(e, "openMic", "()I"); }
F(closeMic)(JNIEnv *e, jobject o) { return ci(e, "closeMic", "()I"); }
F(openSpeaker)(JNIEnv *e, jobject o) { return ci(e, "openSpeaker", "()I"); }
F(closeSpeaker)(JNIEnv *e, jobject o) { return ci(e, "closeSpeaker", "()I"); }
F(forbidMemberVoice)(JNIEnv *e, jobject o, jint m, jboolean f, jstring r) { return ci(e, "forbidMemberVoice", "(IZ" S ")I", m, f, r); }
F(applyMessageKey)(JNIEnv *e, jobject o, jint t) { return ci(e, "applyMessageKey", "(I)I", t); }
F(startRecording)(JNIEnv *e, jobject o, jstring p, jboolean opt) { return ci(e, "startRecording", "(" S "Z)I", p, opt); }
F(stopRecording)(JNIEnv *e, jobject o) { return ci(e, "stopRecording", "()I"); }
F(uploadRecordedFile)(JNIEnv *e, jobject o, jstring p, jint t, jboolean perm) { return ci(e, "uploadRecordedFile", "(" S "IZ)I", p, t, perm); }
F(downloadRecordedFile)(JNIEnv *e, jobject o, jstring id, jstring p, jint t, jboolean perm) { return ci(e, "downloadRecordedFile", "(" S S "IZ)I", id, p, t, perm); }
F(playRecordedFile)(JNIEnv *e, jobject o, jstring p) { return ci(e, "playRecordedFile", "(" S ")I", p); }
F(stopPlayFile)(JNIEnv *e, jobject o) { return ci(e, "stopPlayFile", "()I"); }
F(speechToText)(JNIEnv *e, jobject o, jstring id, jint lang, jint t) { return ci(e, "speechToText", "(" S "II)I", id, lang, t); }
F(getMicLevel)(JNIEnv *e, jobject o) { return ci(e, "getMicLevel", "()I"); }
F(setMicVolume)(JNIEnv *e, jobject o, jint v) { return ci(e, "setMicVolume", "(I)I", v); }
F(getSpeakerLevel)(JNIEnv *e, jobject o) { return ci(e, "getSpeakerLevel", "()I"); }
F(setSpeakerVolume)(JNIEnv *e, jobject o, jint v) { return ci(e, "setSpeakerVolume", "(I)I", v); }
