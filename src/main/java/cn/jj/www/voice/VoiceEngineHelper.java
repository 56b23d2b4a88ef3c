/*
 * Declares the native entry points of the voice engine; their bodies live in the libraries that
 * VoiceEngine's static initializer loads, so none can run if those loads failed. VoiceEngine calls
 * them in its own order, initSDK through openSDK for setup and closeSDK with uninitSDK for
 * teardown. It hands their int results, 0 for success, straight back to its callers.
 */
package cn.jj.www.voice;

import cn.jj.www.event.VoiceEventCallback;

public class VoiceEngineHelper
{
	/** 打印日志TAG */
	private static final String TAG = "VoiceEngineHelper";

	public native int initSDK();

	public native void uninitSDK();

	public native int setSDKNotifyInterface(VoiceEventCallback callback);

	public native int setVoiceType(int voiceType);

	public native int setSvrInfo(byte bType);

	/**
	 * Receives the bytes of the JSON object built by VoiceEngine.getDeviceInfo.
	 */
	public native int setDeviceInfo(byte[] bDeviceInfo);

	public native int openSDK();

	public native void closeSDK();

	/**
	 * VoiceEngine checks this so that closeSDK runs only on a session that openSDK started.
	 */
	public native boolean isOpenSDK();

	/**
	 * Receives the caller's JSON with AppID and AuthenticationType added by VoiceEngine.
	 */
	public native int authenticationID(byte[] bStr);

	public native int requestVoiceInfo(int appid);

	public native int setAppInfo(String appInfo);

	public native int setMode(int voiceMode);

	public native int initVoice();

	public native int poll();

	public native int pause();

	public native int resume();

	public native int joinTeamRoom(String roomName, int msTimeout);

	public native int joinNationalRoom(String roomName, int role, int msTimeout);

	public native int quitRoom(String roomName, int msTimeout);

	public native int openMic();

	public native int closeMic();

	public native int openSpeaker();

	public native int closeSpeaker();

	public native int forbidMemberVoice(int memberID, boolean isForbidden,
			String roomName);

	public native int applyMessageKey(int msTimeout);

	public native int startRecording(String filePath, boolean optimized);

	public native int stopRecording();

	public native int uploadRecordedFile(String filePath, int msTimeout,
			boolean permanent);

	public native int downloadRecordedFile(String fileID, String filePath,
			int msTimeout, boolean permanent);

	public native int playRecordedFile(String filePath);

	public native int stopPlayFile();

	public native int speechToText(String fileID, int language, int msTimeout);

	public native int getMicLevel();

	public native int setMicVolume(int volume);

	public native int getSpeakerLevel();

	public native int setSpeakerVolume(int volume);
}
