/* Stand-in for the native kernel libJJGameSDK.so: binds every native of KernelInterface and forwards it to the Java stand-in KernelStandIn. */
#include <jni.h>

#define KCLASS "cn/jj/www/jjopenplatformkernel/KernelStandIn"
#define FN(name) Java_cn_jj_www_jjopenplatformkernel_KernelInterface_##name

/* FindClass inside a native method resolves through the loader of KernelInterface, so the stand-in
   compiled beside it is found (also inside Robolectric's sandbox). */
static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, KCLASS);
	return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define CALL(T, name, sig, ...) \
	jclass c; jmethodID m = find(env, &c, name, sig); \
	return m ? (*env)->CallStatic##T##Method(env, c, m, ##__VA_ARGS__) : 0;
#define CALLV(name, sig, ...) \
	jclass c; jmethodID m = find(env, &c, name, sig); \
	if (m) (*env)->CallStaticVoidMethod(env, c, m, ##__VA_ARGS__);

#define INT0(name) JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject o) { CALL(Int, #name, "()I") }
#define INTB(name) JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject o, jbyteArray b) { CALL(Int, #name, "([B)I", b) }
#define INTS(name) JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject o, jstring s) { CALL(Int, #name, "(Ljava/lang/String;)I", s) }
#define BOOL0(name) JNIEXPORT jboolean JNICALL FN(name)(JNIEnv *env, jobject o) { CALL(Boolean, #name, "()Z") }
#define BYTES0(name) JNIEXPORT jbyteArray JNICALL FN(name)(JNIEnv *env, jobject o) { CALL(Object, #name, "()[B") }
#define BYTESI(name) JNIEXPORT jbyteArray JNICALL FN(name)(JNIEnv *env, jobject o, jint i) { CALL(Object, #name, "(I)[B", i) }
#define VOID0(name) JNIEXPORT void JNICALL FN(name)(JNIEnv *env, jobject o) { CALLV(#name, "()V") }

INT0(init)
INT0(open)
INT0(getTicket)
INTB(getRequestToken)
JNIEXPORT jint JNICALL FN(login)(JNIEnv *env, jobject o, jbyte t, jbyteArray b) { CALL(Int, "login", "(B[B)I", t, b) }
INT0(logout)
INTB(importOldData)
VOID0(uninit)
VOID0(close)
JNIEXPORT jint JNICALL FN(setSasAddrInfo)(JNIEnv *env, jobject o, jstring s, jshort p) { CALL(Int, "setSasAddrInfo", "(Ljava/lang/String;S)I", s, p) }
INTB(queryPayConfInfo)
BOOL0(isExistPayConfInfo)
BYTES0(getPayConfInfo)
INTB(excPayOrderForVirtualGoods)
BOOL0(isOpen)
INTS(setLocalInfoSavePath)
BYTESI(getRecentUserLoginInfoList)
BYTES0(getCurrentUserLoginInfo)
BYTESI(buildHeadImgUrl)
INTS(removeUserFromRecentList)
BOOL0(IsLogin)
INT0(getAccountState)
INT0(getAOSToken)
JNIEXPORT jint JNICALL FN(setTimeoutInfo)(JNIEnv *env, jobject o, jint a, jint b) { CALL(Int, "setTimeoutInfo", "(II)I", a, b) }
JNIEXPORT jint JNICALL FN(setSDKNotifyInterface)(JNIEnv *env, jobject o, jobject cb) { CALL(Int, "setSDKNotifyInterface", "(Lcn/jj/www/jjopenplatformkernel/KernelEventCallback;)I", cb) }
JNIEXPORT jint JNICALL FN(setSvrInfo)(JNIEnv *env, jobject o, jbyte t) { CALL(Int, "setSvrInfo", "(B)I", t) }
INT0(autoLogin)
JNIEXPORT jint JNICALL FN(setReconnectionNum)(JNIEnv *env, jobject o, jint n) { CALL(Int, "setReconnectionNum", "(I)I", n) }
BOOL0(isHaveSpcialCode)
INTS(setSpcialCode)
INTB(allPartnerUserLogin)
INTB(setRealIDInfo)
INTB(getRealIDInfo)
INTB(queryMobileBindInfo)
INTB(bindMobile)
INTB(queryBindMobile)
INTB(checkIfNeedRealID)
INTB(register)
INTB(getSMSCheckCode)
INTB(setDeviceInfo)
INTB(upgradeRegister)
INTB(resetPassword)
