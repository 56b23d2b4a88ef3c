/*
 * Drives VoiceEngine through the calls a game makes: initSDK and the open id, rooms, mic and
 * speaker levels, recorded messages and speech to text. Each call's return code is checked, and so
 * is each event that comes back. Events reach the listener only when the main looper runs, after
 * the call has returned. The listener therefore records one short text line per event in a shared
 * list, and the helpers idle the looper and then take the oldest line. init and then ready form
 * the required prefix: initSDK with a voice type, then setOpenID and initVoice, before any room or
 * message call.
 */
package cn.jj.www.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import cn.jj.www.event.IEventListen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A game's calls on VoiceEngine, answered by the voice stand-in through IEventListen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceEngineTest
{
    /**
     * JUnit builds a new test instance per test method, so this list starts empty each time. Tests
     * take events from the front, so any event a test leaves unconsumed sits ahead of the next one
     * and breaks the following assertion.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback becomes one space-separated line that starts with a tag, so a test can compare
     * whole strings. For example, joinRoomEvent(1, "team1", 1) is recorded as "join 1 team1 1".
     * Not every callback keeps all its arguments: statusUpdateEvent drops memberID, and
     * streamSpeechToTextEvent keeps only error.
     */
    private final IEventListen listen = new IEventListen() {
        public void connectSuccessEvent() { events.add("connect"); }
        public void authenticationIDEvent(int error) { events.add("auth " + error); }
        public void requestVoiceInfoEvent(int error) { events.add("info " + error); }
        public void joinRoomEvent(int error, String roomName, int memberID) { events.add("join " + error + " " + roomName + " " + memberID); }
        public void statusUpdateEvent(int error, String roomName, int memberID) { events.add("status " + error + " " + roomName); }
        public void quitRoomEvent(int error, String roomName) { events.add("quit " + error + " " + roomName); }
        public void memberVoiceEvent(String data) { events.add("members " + data); }
        public void memberVoiceEvent(String roomName, int member, int status) { events.add("member " + roomName + " " + member + " " + status); }
        public void uploadFileEvent(int error, String filePath, String fileID) { events.add("upload " + error + " " + filePath + " " + fileID); }
        public void downloadFileEvent(int error, String filePath, String fileID) { events.add("download " + error + " " + filePath + " " + fileID); }
        public void playRecordedFileEvent(int error, String filePath) { events.add("play " + error + " " + filePath); }
        public void applyMessageKeyEvent(int error) { events.add("key " + error); }
        public void speechToTextEvent(int error, String fileID, String text) { events.add("stt " + error + " " + fileID + " " + text); }
        public void streamSpeechToTextEvent(int error, int errMsg, String text, String voicePath) { events.add("rstt " + error); }
        public void roleChangedEvent(int error, String roomName, int memberID, int role) { events.add("role " + error + " " + roomName + " " + memberID + " " + role); }
        public void disconnectEvent() { events.add("disconnect"); }
    };

    /** Init as a game does: engine, listener, SDK with the given voice type; the connect event is consumed. */
    private VoiceEngine init(int voiceType)
    {
        // The listener is set before initSDK, so the connect event that follows initSDK is
        // recorded.
        VoiceEngine engine = VoiceEngine.getInstance(RuntimeEnvironment.getApplication());
        engine.setEventListen(listen);
        // The JSON carries init_appID and voice_type. The first test shows that text which is not
        // JSON, or JSON without voice_type, gives 5 instead of 0.
        assertEquals(0, engine.initSDK("{\"init_appID\":1001,\"voice_type\":" + voiceType + "}", true));
        // The connect event is delivered only when the main looper runs, so the looper is idled
        // before the event is taken.
        ShadowLooper.idleMainLooper();
        assertEquals("connect", events.remove(0));
        return engine;
    }

    /** Init, open id and voice ready, as before any room or message call. */
    private VoiceEngine ready()
    {
        VoiceEngine engine = init(VoiceType.VOICE_TYPE_JJ_VOICE);
        assertEquals(0, engine.setOpenID("10086"));
        assertEquals(0, engine.initVoice());
        return engine;
    }

    /**
     * Runs every task posted to the main looper, then removes and returns the oldest recorded
     * line. ArrayList.remove(0) throws IndexOutOfBoundsException if nothing was recorded.
     */
    private String next()
    {
        ShadowLooper.idleMainLooper();
        return events.remove(0);
    }

    @Test
    public void initConnectsAndRefusesWhatVoiceEngineChecks()
    {
        VoiceEngine engine = VoiceEngine.getInstance(RuntimeEnvironment.getApplication());
        // init below expects connect to be the first recorded event, so these two refusals must
        // post no event.
        assertEquals(5, engine.initSDK("not json", false));
        assertEquals(5, engine.initSDK("{\"init_appID\":1001}", false));
        engine = init(VoiceType.VOICE_TYPE_JJ_VOICE);
        assertEquals(VoiceType.VOICE_TYPE_JJ_VOICE, engine.getVoiceType());
        // JJ voice takes only a numeral open id
        assertEquals(1, engine.setOpenID("12a45"));
        assertEquals(0, engine.setOpenID("10086"));
        assertEquals(0, engine.initVoice());
        assertEquals(0, engine.pause());
        assertEquals(0, engine.resume());
        // The disconnect that follows uninitSDK is delivered when next() idles the looper.
        engine.uninitSDK();
        assertEquals("disconnect", next());
    }

    @Test
    public void authenticationAndVoiceInfo()
    {
        // With the GCloud voice type, a non-numeric open id such as player-a is accepted; the JJ
        // voice type in the test above refuses one.
        VoiceEngine engine = init(VoiceType.VOICE_TYPE_GCLOUD_VOICE);
        // Text that is not JSON gives 1. The open id set next is the same one named by OpenID in
        // the JSON that is then accepted with 0 and answered by "auth 0".
        assertEquals(1, engine.authenticationID("no json"));
        assertEquals(0, engine.setOpenID("player-a"));
        assertEquals(0, engine.authenticationID("{\"OpenID\":\"player-a\"}"));
        assertEquals("auth 0", next());
        assertEquals(0, engine.requestVoiceInfo());
        assertEquals("info 0", next());
    }

    @Test
    public void teamAndNationalRooms()
    {
        VoiceEngine engine = ready();
        assertEquals(0, engine.joinTeamRoom("team1", 5000));
        assertEquals("join 1 team1 1", next());
        assertEquals(0, engine.quitRoom("team1", 5000));
        assertEquals("quit 6 team1", next());
        assertEquals(0, engine.joinNationalRoom("nation", VoiceMemberRole.Audience, 5000));
        assertEquals("join 1 nation 1", next());
        // Joining the already joined room again, now as Anchor, gives a role change event instead
        // of a second join. The last field, 1, is the role argument of roleChangedEvent.
        assertEquals(0, engine.joinNationalRoom("nation", VoiceMemberRole.Anchor, 5000));
        assertEquals("role 0 nation 1 1", next());
        // The call is reported through the three-argument memberVoiceEvent, with member 7 and
        // status 1.
        assertEquals(0, engine.forbidMemberVoice(7, true, "nation"));
        assertEquals("member nation 7 1", next());
    }

    @Test
    public void micAndSpeakerLevelsFollowTheVolumesSet()
    {
        VoiceEngine engine = ready();
        assertEquals(0, engine.joinTeamRoom("levels", 5000));
        assertEquals(0, engine.openMic());
        assertEquals(0, engine.openSpeaker());
        assertEquals(0, engine.setMicVolume(60));
        assertEquals(0, engine.setSpeakerVolume(40));
        // While mic and speaker are open, the levels read back the volumes just set, 60 and 40.
        // After both are closed they read 0, so a level depends on the open state as well as on
        // the volume.
        assertEquals(60, engine.getMicLevel());
        assertEquals(40, engine.getSpeakerLevel());
        assertEquals(0, engine.closeMic());
        assertEquals(0, engine.closeSpeaker());
        assertEquals(0, engine.getMicLevel());
        assertEquals(0, engine.getSpeakerLevel());
    }

    @Test
    public void voiceMessageRecordUploadDownloadPlay() throws Exception
    {
        VoiceEngine engine = ready();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String rec = new File(dir, "rec.amr").getPath(), got = new File(dir, "got.amr").getPath();
        // Messages mode is set before recording starts. The applyMessageKey event must be consumed
        // before the upload event, because events are taken in order.
        assertEquals(0, engine.setMode(VoiceMode.Messages));
        assertEquals(0, engine.startRecording(rec, false));
        assertEquals(0, engine.stopRecording());
        assertEquals(0, engine.applyMessageKey(5000));
        assertEquals("key 7", next());
        assertEquals(0, engine.uploadRecordedFile(rec, 5000, false));
        // The upload line splits into tag, code, path and file id. up[2] equals the whole path
        // only if the path holds no space.
        String[] up = next().split(" ");
        assertEquals("11", up[1]);
        assertEquals(rec, up[2]);
        String fileID = up[3];
        assertEquals(0, engine.downloadRecordedFile(fileID, got, 5000, false));
        assertEquals("download 13 " + got + " " + fileID, next());
        // The downloaded file must match the recorded one byte for byte. The file id from the
        // upload event is all that links the two calls.
        assertArrayEquals(Files.readAllBytes(new File(rec).toPath()), Files.readAllBytes(new File(got).toPath()));
        assertEquals(0, engine.playRecordedFile(got));
        assertEquals("play 21 " + got, next());
    }

    @Test
    public void speechToTextReadsTheUploadedFile() throws Exception
    {
        VoiceEngine engine = ready();
        File said = new File(RuntimeEnvironment.getApplication().getFilesDir(), "said.amr");
        // The file holds plain UTF-8 text, not audio, and the stt event is expected to return
        // exactly that text, "hello world".
        Files.write(said.toPath(), "hello world".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, engine.setMode(VoiceMode.Translation));
        assertEquals(0, engine.applyMessageKey(5000));
        assertEquals("key 7", next());
        assertEquals(0, engine.uploadRecordedFile(said.getPath(), 5000, true));
        String fileID = next().split(" ")[3];
        assertEquals(0, engine.speechToText(fileID, VoiceLanguage.English, 5000));
        assertEquals("stt 15 " + fileID + " hello world", next());
        // Every event this flow produced has been taken, so no further event was posted.
        assertTrue(events.isEmpty());
    }
}
