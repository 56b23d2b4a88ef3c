/*
 * Role values for the joinNationalRoom role argument.
 */
package cn.jj.www.voice;

/**
 * 成员角色
 */
public final class VoiceMemberRole 
{
	public final static int Anchor 	= 1;        	  	 
	public final static int Audience 	= 2;  
}
