package cn.jj.sdkcomtools.utils.Interface;

import android.os.Message;

/** The host a MessageHandler hands each message to. */
public interface IMessageHandler {
	void handleMessage(Message msg);
}
