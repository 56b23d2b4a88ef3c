/*
 * Mode values for VoiceEngine.setMode, which passes them unchanged to the native setMode.
 */
package cn.jj.www.voice;

/**
 * 语音模式
 */
public final class VoiceMode 
{
	/** 实时模式 */
	public final static int RealTime 	 = 0;        	 
	/** 消息模式 */  
	public final static int Messages 	 = 1; 
	/** 翻译 */        
	public final static int Translation  = 2;           	 
	/** 语音转文字 */
	public final static int RSTT 		 = 3;
	public final static int HighQuality  = 4;
}
