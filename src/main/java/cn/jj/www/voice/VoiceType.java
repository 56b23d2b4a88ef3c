/*
 * Values for the voice_type config key, which VoiceEngine compares against.
 */
package cn.jj.www.voice;

public class VoiceType 
{
	/** Gcloud语音类型 */
	public final static int VOICE_TYPE_GCLOUD_VOICE = 1;
	/** 自研类型 */
	public final static int VOICE_TYPE_JJ_VOICE		= 2;
}
