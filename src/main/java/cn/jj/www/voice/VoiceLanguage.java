/*
 * Language codes for the speechToText language argument.
 */
package cn.jj.www.voice;

public final class VoiceLanguage {
	public final static int China 	= 0;    
	public final static int Korean 	= 1;    
	public final static int English = 2;
	public final static int Japanese = 3;
}
