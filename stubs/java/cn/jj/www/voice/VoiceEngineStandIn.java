// Stand-in for the voice engine behind the VoiceEngineHelper natives (libVoiceSDK.so forwards each call here); answers are posted to the main looper.
package cn.jj.www.voice;

import android.os.Handler;
import android.os.Looper;

import cn.jj.www.event.VoiceEvent;
import cn.jj.www.event.VoiceEventCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceEngineStandIn
{
    private static boolean inited, open, voiceReady, messageKey, recording, playing, micOn, speakerOn;
    private static VoiceEventCallback callback;
    private static int voiceType, appID, mode;
    private static int micVolume = 100, speakerVolume = 100;
    private static String openID, recordPath;
    /** Joined rooms: room name -> role (0 team room, else VoiceMemberRole) and member id. */
    private static final Map<String, Integer> roles = new HashMap<>(), members = new HashMap<>();
    /** Kept by the "server" across sessions: joins per room (member ids count up) and uploaded files by id. */
    private static final Map<String, Integer> joins = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();

    private static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static int answer(final int type, final int error, Map<String, ?> data)
    {
        final VoiceEventCallback cb = callback;
        final byte[] bytes = new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8);
        post(() -> cb.OnNotifyMsg(type, error, bytes));
        return JJVoiceErrno.JJ_VOICE_SUCC;
    }

    private static void reset()
    {
        inited = open = voiceReady = messageKey = recording = playing = micOn = speakerOn = false;
        callback = null;
        openID = null;
        mode = VoiceMode.RealTime;
        roles.clear();
        members.clear();
    }

    public static int initSDK() { reset(); inited = true; return 0; }

    public static void uninitSDK() { reset(); }

    public static int setSDKNotifyInterface(VoiceEventCallback cb)
    {
        if (!inited) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (cb == null) return JJVoiceErrno.JJ_VOICE_PARAM_NULL;
        callback = cb;
        return 0;
    }

    public static int setVoiceType(int type)
    {
        if (!inited) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (type != VoiceType.VOICE_TYPE_GCLOUD_VOICE && type != VoiceType.VOICE_TYPE_JJ_VOICE) return JJVoiceErrno.JJ_VOICE_PARAM_INVALID;
        voiceType = type;
        return 0;
    }

    public static int setSvrInfo(byte type)
    {
        if (!inited) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        return type == 1 || type == 2 ? 0 : JJVoiceErrno.JJ_VOICE_PARAM_INVALID;
    }

    public static int setDeviceInfo(byte[] info)
    {
        if (!inited) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        try {
            appID = new JSONObject(new String(info, StandardCharsets.UTF_8)).getInt("AppID");
            return 0;
        } catch (JSONException e) {
            return JJVoiceErrno.JJ_VOICE_PARAM_INVALID;
        }
    }

    public static int openSDK()
    {
        if (!inited || callback == null) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        open = true;
        final VoiceEventCallback cb = callback;
        post(() -> cb.OnNotifyConnectSuccess(VoiceEvent.CONNECT_TYPE_OPS));
        return 0;
    }

    public static void closeSDK()
    {
        if (!open) return;
        open = false;
        final VoiceEventCallback cb = callback;
        post(() -> cb.OnNotifyDisconnect(VoiceEvent.CONNECT_TYPE_OPS));
    }

    public static boolean isOpenSDK() { return open; }

    public static int authenticationID(byte[] param)
    {
        if (!open) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        try {
            JSONObject json = new JSONObject(new String(param, StandardCharsets.UTF_8));
            return answer(VoiceEvent.PROTOCOL_TYPE_AUTHENTICATION, json.optInt("AppID") == appID ? 0 : JJVoiceErrno.JJ_VOICE_AUTHKEY_ERR, Map.of());
        } catch (JSONException e) {
            return JJVoiceErrno.JJ_VOICE_PARAM_INVALID;
        }
    }

    public static int requestVoiceInfo(int id)
    {
        if (!open) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        return answer(VoiceEvent.PROTOCOL_TYPE_REQUEST_VOICE_INFO, id == appID ? 0 : JJVoiceErrno.JJ_VOICE_PARAM_INVALID,
                Map.of("AppID", id, "VoiceType", voiceType));
    }

    public static int setAppInfo(String id)
    {
        if (!inited) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (id == null || id.isEmpty()) return JJVoiceErrno.JJ_VOICE_PARAM_NULL;
        openID = id;
        return 0;
    }

    public static int setMode(int m)
    {
        if (m < VoiceMode.RealTime || m > VoiceMode.HighQuality) return JJVoiceErrno.JJ_VOICE_PARAM_INVALID;
        mode = m;
        return 0;
    }

    public static int initVoice()
    {
        if (!inited) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (openID == null) return JJVoiceErrno.JJ_VOICE_NEED_SETAPPINFO;
        voiceReady = true;
        return 0;
    }

    public static int poll() { return voiceReady ? 0 : JJVoiceErrno.JJ_VOICE_NEED_INIT; }

    public static int pause() { return poll(); }

    public static int resume() { return poll(); }

    public static int joinTeamRoom(String room, int msTimeout) { return join(room, 0); }

    public static int joinNationalRoom(String room, int role, int msTimeout)
    {
        if (role != VoiceMemberRole.Anchor && role != VoiceMemberRole.Audience) return JJVoiceErrno.JJ_VOICE_PARAM_INVALID;
        return join(room, role);
    }

    private static int join(String room, int role)
    {
        if (!voiceReady) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (room == null || room.isEmpty()) return JJVoiceErrno.JJ_VOICE_PARAM_NULL;
        if (mode != VoiceMode.RealTime && mode != VoiceMode.HighQuality) return JJVoiceErrno.JJ_VOICE_MODE_STATE_ERR;
        Integer had = roles.get(room);
        if (had != null) {
            // joining a national room again with the other role changes the role
            if (had == role || had == 0 || role == 0) return JJVoiceErrno.JJ_VOICE_ALREADY_IN_THE_ROOM;
            roles.put(room, role);
            return answer(VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_ROLE_CHANGED, 0,
                    Map.of("roomName", room, "memberID", members.get(room), "role", role));
        }
        int id = joins.merge(room, 1, Integer::sum);
        roles.put(room, role);
        members.put(room, id);
        return answer(VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_JOIN_ROOM, JJVoiceCompleteCode.JV_ON_JOINROOM_SUCC,
                Map.of("roomName", room, "memberID", id));
    }

    public static int quitRoom(String room, int msTimeout)
    {
        if (room == null || roles.remove(room) == null) return JJVoiceErrno.JJ_VOICE_NOT_IN_ROOM;
        members.remove(room);
        if (roles.isEmpty()) micOn = speakerOn = false;
        return answer(VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_QUIT_ROOM, JJVoiceCompleteCode.JV_ON_QUITROOM_SUCC, Map.of("roomName", room));
    }

    public static int openMic()
    {
        if (roles.isEmpty()) return JJVoiceErrno.JJ_VOICE_NOT_IN_ROOM;
        if (!roles.containsValue(0) && !roles.containsValue(VoiceMemberRole.Anchor)) return JJVoiceErrno.JJ_VOICE_OPENMIC_NOTANCHOR_ERR;
        micOn = true;
        return 0;
    }

    public static int closeMic() { micOn = false; return 0; }

    public static int openSpeaker()
    {
        if (roles.isEmpty()) return JJVoiceErrno.JJ_VOICE_NOT_IN_ROOM;
        speakerOn = true;
        return 0;
    }

    public static int closeSpeaker() { speakerOn = false; return 0; }

    public static int forbidMemberVoice(int member, boolean forbid, String room)
    {
        if (room == null || !roles.containsKey(room)) return JJVoiceErrno.JJ_VOICE_NOT_IN_ROOM;
        return answer(VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_MEMBER_VOICE, 0,
                Map.of("roomName", room, "member", member, "status", forbid ? 1 : 0));
    }

    public static int applyMessageKey(int msTimeout)
    {
        if (!voiceReady) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        messageKey = true;
        return answer(VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_MESSAGE_KEY, JJVoiceCompleteCode.JV_ON_MESSAGE_KEY_APPLIED_SUCC, Map.of());
    }

    public static int startRecording(String path, boolean optimized)
    {
        if (!voiceReady) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (path == null || path.isEmpty()) return JJVoiceErrno.JJ_VOICE_PARAM_NULL;
        if (recording) return JJVoiceErrno.JJ_VOICE_RECORDING_ERR;
        File dir = new File(path).getAbsoluteFile().getParentFile();
        if (dir == null || !dir.isDirectory() || !dir.canWrite()) return JJVoiceErrno.JJ_VOICE_PATH_ACCESS_ERR;
        recordPath = path;
        recording = true;
        return 0;
    }

    /** There is no microphone: the recording holds, as text, who spoke. */
    public static int stopRecording()
    {
        if (!recording) return JJVoiceErrno.JJ_VOICE_MODE_STATE_ERR;
        recording = false;
        try {
            Files.write(new File(recordPath).toPath(), ("voice message from " + openID).getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return JJVoiceErrno.JJ_VOICE_PATH_ACCESS_ERR;
        }
    }

    public static int uploadRecordedFile(String path, int msTimeout, boolean permanent)
    {
        if (!voiceReady) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (!messageKey) return JJVoiceErrno.JJ_VOICE_NEED_AUTHKEY;
        if (recording) return JJVoiceErrno.JJ_VOICE_RECORDING_ERR;
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return JJVoiceErrno.JJ_VOICE_OPENFILE_ERR;
        }
        String id = UUID.nameUUIDFromBytes(data).toString();
        files.put(id, data);
        return answer(VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_UPLOAD_FILE, JJVoiceCompleteCode.JV_ON_UPLOAD_RECORD_DONE,
                Map.of("filePath", path, "fileID", id));
    }

    public static int downloadRecordedFile(String id, String path, int msTimeout, boolean permanent)
    {
        if (!voiceReady) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (!messageKey) return JJVoiceErrno.JJ_VOICE_NEED_AUTHKEY;
        byte[] data = id == null ? null : files.get(id);
        if (data == null) return JJVoiceErrno.JJ_VOICE_DOWNLOAD_ERR;
        try {
            Files.write(new File(path).toPath(), data);
        } catch (IOException | RuntimeException e) {
            return JJVoiceErrno.JJ_VOICE_PATH_ACCESS_ERR;
        }
        return answer(VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_DOWNLOAD_FILE, JJVoiceCompleteCode.JV_ON_DOWNLOAD_RECORD_DONE,
                Map.of("filePath", path, "fileID", id));
    }

    /** Playback ends when the posted answer runs, unless stopPlayFile came first. */
    public static int playRecordedFile(final String path)
    {
        if (!voiceReady) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (path == null || !new File(path).isFile()) return JJVoiceErrno.JJ_VOICE_OPENFILE_ERR;
        playing = true;
        final VoiceEventCallback cb = callback;
        final byte[] bytes = new JSONObject(Map.of("filePath", path)).toString().getBytes(StandardCharsets.UTF_8);
        post(() -> {
            if (playing) {
                playing = false;
                cb.OnNotifyMsg(VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_PLAY_FILE, JJVoiceCompleteCode.JV_ON_PLAYFILE_DONE, bytes);
            }
        });
        return 0;
    }

    public static int stopPlayFile() { playing = false; return 0; }

    /** The recognized text is the text the file holds. */
    public static int speechToText(String id, int language, int msTimeout)
    {
        if (!voiceReady) return JJVoiceErrno.JJ_VOICE_NEED_INIT;
        if (!messageKey) return JJVoiceErrno.JJ_VOICE_NEED_AUTHKEY;
        byte[] data = id == null ? null : files.get(id);
        if (data == null || language < VoiceLanguage.China || language > VoiceLanguage.Japanese) return JJVoiceErrno.JJ_VOICE_PARAM_INVALID;
        return answer(VoiceEvent.PROTOCOL_TYPE_GCLOUD_VOICE_EX_SPEECH_TO_TEXT, JJVoiceCompleteCode.JV_ON_STT_SUCC,
                Map.of("fileID", id, "result", new String(data, StandardCharsets.UTF_8).trim()));
    }

    public static int getMicLevel() { return micOn ? micVolume : 0; }

    public static int setMicVolume(int volume) { micVolume = volume; return 0; }

    public static int getSpeakerLevel() { return speakerOn ? speakerVolume : 0; }

    public static int setSpeakerVolume(int volume) { speakerVolume = volume; return 0; }
}
