/*
 * Receives decoded voice events from VoiceNotify on that Handler's thread, with one method for
 * each connection event or protocol reply; every error value is the code given to
 * VoiceEvent.OnNotifyMsg, passed on unchanged.
 */
package cn.jj.www.event;

public interface IEventListen
{
    void connectSuccessEvent();

    void authenticationIDEvent(int error);

    void requestVoiceInfoEvent(int error);

    void joinRoomEvent(int error, String roomName, int memberID);

    void statusUpdateEvent(int error, String roomName, int memberID);

    void quitRoomEvent(int error, String roomName);

    void memberVoiceEvent(String data);

    /**
     * Overload for a change to one member; the one-argument form receives the raw, unparsed reply
     * for all members.
     */
    void memberVoiceEvent(String roomName, int member, int status);

    void uploadFileEvent(int error, String filePath, String fileID);

    void downloadFileEvent(int error, String filePath, String fileID);

    void playRecordedFileEvent(int error, String filePath);

    void applyMessageKeyEvent(int error);

    void speechToTextEvent(int error, String fileID, String text);

    void streamSpeechToTextEvent(int error, int errMsg, String text, String voicePath);

    void roleChangedEvent(int error, String roomName, int memberID, int role);

    void disconnectEvent();
}
