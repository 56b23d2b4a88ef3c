/*
 * Exercises text and byte helpers, an image loader, broadcast relaying, a weakly held message
 * handler and animation helpers. The asynchronous helpers report through recorder, a main-looper
 * Handler that copies each message into got. Each such test posts or broadcasts, runs the main
 * looper by hand, then inspects got in arrival order. The image test serves a generated PNG from a
 * loopback HTTP server and polls until the loader's messages arrive. The animation test advances
 * the main looper's clock to finish animators and frame sequences.
 */
package cn.jj.sdkcomtools.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.jj.sdkcomtools.utils.Container.Pair;
import cn.jj.sdkcomtools.utils.Interface.IMessageHandler;
import cn.jj.util.model.KeyValuePair;

/** Text and bytes, image download, broadcasts and messages, animations. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTextAndUiTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Messages in the order recorder handled them. JUnit makes a new test instance for each
     * method, so each test starts with an empty list.
     */
    private final List<Message> got = new ArrayList<Message>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The framework recycles a message once handleMessage returns, so a copy is kept
            // instead of the original.
            got.add(Message.obtain(msg));
        }
    };

    @Test
    public void textAndByteHelpers() {
        // Spaces and the given marker are stripped from both ends, so " --ab-- " gives "ab".
        assertEquals("ab", StringUtils.trimString(" --ab-- ", "--"));
        assertEquals("你好", StringUtils.UTF8ToString(StringUtils.stringToUTF8("你好")));
        // Each of these characters takes three bytes in UTF-8, so decoding only the first 3 bytes
        // of "你好" gives "你".
        assertEquals("你", StringUtils.UTF8ToString(StringUtils.stringToUTF8("你好"), 3));
        assertEquals(42, StringUtils.parseIntSafe("42"));
        // 1536 / 1024 = 1.5, shown with two decimals as "1.50 KB", while 999 stays in bytes.
        assertEquals("1.50 KB", StringUtils.formatSize(1536));
        assertEquals("999 B", StringUtils.formatSize(999));
        // ToSBC maps half-width letters, digits and the space to their full-width forms, the space
        // becoming the ideographic space, and ToDBC undoes it.
        assertEquals("ＡＢ　１", StringUtils.ToSBC("AB 1"));
        assertEquals("AB 1", StringUtils.ToDBC("ＡＢ　１"));
        assertEquals("4月1日", StringUtils.convertIntToCHSTimeMD(1491048000L));

        ArrayList<String> names = new ArrayList<String>(Arrays.asList("li", "wang", "zhao"));
        String joined = StringArrayListUtil.arrayToString(names);
        // Items are joined with "<&~#>" and split back into an equal list.
        assertEquals("li<&~#>wang<&~#>zhao", joined);
        assertEquals(names, StringArrayListUtil.stringToArray(joined));

        String cmd = SimpleCmdUtils.createCommand(KeyValuePair.create("Name", "login"),
                KeyValuePair.create("Id", "7"));
        // Each pair becomes key=value followed by ";", in argument order.
        assertEquals("Name=login;Id=7;", cmd);
        Map<String, String> parsed = SimpleCmdUtils.parseCommand(cmd);
        assertEquals("login", SimpleCmdUtils.getMapValue(parsed, "Name", ""));
        assertEquals("7", parsed.get("Id"));
        // isCommand matches the value stored under Name, here login.
        assertTrue(SimpleCmdUtils.isCommand(cmd, "login"));
        // createCommand also takes a map, and parsing its output gives the same map back.
        assertEquals(parsed, SimpleCmdUtils.parseCommand(SimpleCmdUtils.createCommand(parsed)));

        byte[] merged = BufferUtils.mergeBuffer(new byte[] {1, 2}, new byte[] {3, 4, 5});
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, merged);
        // shrinkBufferHeader drops the first n bytes and shrinkBufferTail the last n, so 5 bytes
        // less 2 leaves 3.
        assertArrayEquals(new byte[] {3, 4, 5}, BufferUtils.shrinkBufferHeader(merged, 2));
        assertArrayEquals(new byte[] {1, 2, 3}, BufferUtils.shrinkBufferTail(merged, 2));
        byte[] small = BufferUtils.createBuffer(3);
        // copyBuffer fills the 3-byte destination with the first 3 bytes of the source.
        BufferUtils.copyBuffer(merged, small);
        assertArrayEquals(new byte[] {1, 2, 3}, small);
    }

    @Test
    public void stringChecksAndFailedConversions() {
        // Exactly 11 digits pass, while 10 digits, 12 digits or a letter fail.
        assertTrue(StringUtils.isPhoneNumber("13812345678"));
        assertFalse(StringUtils.isPhoneNumber("1381234567"));
        assertFalse(StringUtils.isPhoneNumber("138123456789"));
        assertFalse(StringUtils.isPhoneNumber("1381234567a"));
        assertTrue(StringUtils.isDigits("0123"));
        // An empty string is not digits. isEmpty does not trim, so " " is not empty.
        assertFalse(StringUtils.isDigits(""));
        assertFalse(StringUtils.isDigits("12.5"));
        assertTrue(StringUtils.isLetters("abCD"));
        assertFalse(StringUtils.isLetters("ab1"));
        assertTrue(StringUtils.isEmpty(null) && StringUtils.isEmpty(""));
        assertFalse(StringUtils.isEmpty(" "));

        // parseIntSafe returns CONVERT_FAIL instead of throwing for null or non-numeric text.
        assertEquals(StringUtils.CONVERT_FAIL, StringUtils.parseIntSafe(null));
        assertEquals(StringUtils.CONVERT_FAIL, StringUtils.parseIntSafe("12a"));
        // Empty or null inputs give null, "" or an empty list depending on the helper, so callers
        // must check each helper's own result.
        assertNull(StringUtils.stringToUTF8(""));
        assertEquals("", StringUtils.trimString(null, "--"));
        assertNull(SimpleCmdUtils.parseCommand(""));
        assertNull(StringArrayListUtil.arrayToString(new ArrayList<String>()));
        assertTrue(StringArrayListUtil.stringToArray(null).isEmpty());
        // Dropping 2 bytes from a 2-byte buffer leaves nothing, which comes back as null rather
        // than an empty array.
        assertNull(BufferUtils.shrinkBufferHeader(new byte[] {1, 2}, 2));
    }

    /**
     * Messages posted to the main looper run only when the test idles it. This loop sleeps 20 ms
     * and idles until count messages have arrived or 10 seconds have passed.
     */
    private void idleUntil(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (got.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void imageDownloadedFromLoopbackServer() throws Exception {
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, read back from getAddress to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/head.png", exchange -> {
            // The body length goes in the header, so the response is sent with a fixed size.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // With the true flag the loader reports raw bytes, arg1 of 1 for success and the
            // served PNG unchanged.
            SimpleImageLoader.startLoadingImage(base + "/head.png", recorder, true);
            idleUntil(1);
            assertEquals(SimpleImageLoader.LOADING_IMAGE_BYTES_FINISH, got.get(0).what);
            assertEquals(1, got.get(0).arg1);
            assertArrayEquals(body, (byte[]) got.get(0).obj);

            // Without the flag the bytes come back decoded as a Bitmap, 3 by 2 like the generated
            // image.
            SimpleImageLoader.startLoadingImage(base + "/head.png", recorder);
            idleUntil(2);
            assertEquals(SimpleImageLoader.LOADING_IMAGE_FINISH, got.get(1).what);
            Bitmap bitmap = (Bitmap) got.get(1).obj;
            assertEquals(3, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());

            // a missing image reports failure
            SimpleImageLoader.startLoadingImage(base + "/none.png", recorder, true);
            idleUntil(3);
            // No context matches /none.png, so the server answers 404, and the loader reports arg1
            // of 0 with no object.
            assertEquals(0, got.get(2).arg1);
            assertNull(got.get(2).obj);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void broadcastsArriveAsHandlerMessages() {
        // The test expects this constructor to register a receiver for the SCORE action that
        // forwards each broadcast to recorder.
        BroadcastUtils receiver = new BroadcastUtils(ctx, recorder, "cn.jj.tools.SCORE");
        // Each overload gives its own message kind. A string arrives as itself, a Bundle as
        // itself, and a Bundle sent under a caller's key arrives as the whole Intent, read back
        // with that key.
        BroadcastUtils.broadMessage(ctx, "cn.jj.tools.SCORE", "100");
        Bundle parcel = new Bundle();
        parcel.putInt("points", 5);
        BroadcastUtils.broadMessage(ctx, "cn.jj.tools.SCORE", parcel);
        BroadcastUtils.broadMessage(ctx, "cn.jj.tools.SCORE", "own_key", parcel);
        // Nothing listens for OTHER, so this broadcast adds no message.
        BroadcastUtils.broadMessage(ctx, "cn.jj.tools.OTHER", "ignored");
        ShadowLooper.idleMainLooper();

        assertEquals(3, got.size());
        assertEquals(BroadcastUtils.MSG_RECV_BROADCAST_STRING, got.get(0).what);
        assertEquals("100", got.get(0).obj);
        assertEquals(BroadcastUtils.MSG_RECV_BROADCAST_PARCELABLE, got.get(1).what);
        assertEquals(5, ((Bundle) got.get(1).obj).getInt("points"));
        assertEquals(BroadcastUtils.MSG_RECV_BROADCAST_CUSTOM, got.get(2).what);
        assertEquals(5, ((Intent) got.get(2).obj).getBundleExtra("own_key").getInt("points"));

        // After uninit the receiver stops forwarding, so the later broadcast leaves the count at
        // 3.
        receiver.uninit();
        BroadcastUtils.broadMessage(ctx, "cn.jj.tools.SCORE", "after");
        ShadowLooper.idleMainLooper();
        assertEquals(3, got.size());
    }

    /**
     * A host that records the what of each message handed to it.
     */
    static class Host implements IMessageHandler {
        final List<Integer> whats = new ArrayList<Integer>();

        @Override
        public void handleMessage(Message msg) {
            whats.add(msg.what);
        }
    }

    @Test
    public void messageHandlerHoldsItsHostWeakly() {
        Host host = new Host();
        // MessageHandler passes each message to the host it holds. SimpleInnerClazz holds the same
        // host, so both can be checked for release.
        MessageHandler<Host> handler = new MessageHandler<Host>(host);
        SimpleInnerClazz<Host> holder = new SimpleInnerClazz<Host>(host);
        handler.sendEmptyMessage(7);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(7), host.whats);
        assertSame(host, handler.host());
        assertSame(host, holder.base());

        // Dropping the only strong reference lets the collector clear the weak ones. System.gc is
        // only a request, so it is repeated up to 20 times until the handler sees null.
        host = null;
        for (int i = 0; i < 20 && handler.host() != null; i++) {
            System.gc();
        }
        assertNull(handler.host());
        assertNull(holder.base());
        // A message sent after the host is gone is still handled without error, with no host left
        // to receive it.
        handler.sendEmptyMessage(8);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void viewAndFrameAnimations() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        ImageView image = new ImageView(activity);
        root.addView(view);
        root.addView(image);
        activity.setContentView(root);

        AnimationHelper.raiseAlphaAnimation(view, 300, 0f, 1f);
        // The helper starts an AnimationSet on the view whose first member is the alpha animation
        // with the given duration.
        AnimationSet set = (AnimationSet) view.getAnimation();
        assertTrue(set.getAnimations().get(0) instanceof AlphaAnimation);
        assertEquals(300, set.getAnimations().get(0).getDuration());
        AnimationHelper.raiseAnimation(activity, view, android.R.anim.fade_in);
        // Loading fade_in by resource id gives a set with a single animation.
        assertEquals(1, ((AnimationSet) view.getAnimation()).getAnimations().size());

        AnimationHelper.raiseTranslateXAnimator(view, 200, 0f, 50f);
        AnimationHelper.raiseAlphaAnimator(view, 200, 1f, 0.25f);
        // Both animators run for 200 ms, so advancing the clock 500 ms lets them reach their end
        // values, translation 50 and alpha 0.25.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(50f, view.getTranslationX(), 0.01f);
        assertEquals(0.25f, view.getAlpha(), 0.01f);

        AnimationDrawable frames = AnimationHelper.raiseAnimationList(activity, image,
                android.R.drawable.stat_sys_download);
        assertSame(frames, image.getDrawable());
        // The frame-list drawable is set on the image and is already running.
        assertTrue(frames.isRunning() && frames.getNumberOfFrames() > 1);

        // frame by frame from the app's own images, then the callback
        final List<String> done = new ArrayList<String>();
        List<Pair<Integer, Integer>> list = Arrays.asList(
                new Pair<Integer, Integer>(ResourceUtils.getDrawable(activity, "jjgamesdk_btn_jj"), 100),
                new Pair<Integer, Integer>(ResourceUtils.getDrawable(activity, "jjgamesdk_btn_jj_gray"), 100));
        // Two frames of 100 ms each, then the runnable. The handler drives the frame changes on
        // the main looper.
        SimpleAnimation anim = new SimpleAnimation(activity, new Handler(Looper.getMainLooper()), image, list,
                () -> done.add("finished"));
        anim.start();
        // Idling runs the start, which shows the first frame, while the callback waits for both
        // frames.
        ShadowLooper.idleMainLooper();
        Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(done.isEmpty());
        // 250 ms covers both 100 ms frames, so the callback has run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(Arrays.asList("finished"), done);
        // The first frame's bitmap is recycled once it is replaced, while the bitmap still shown
        // stays usable.
        assertTrue(first.isRecycled());
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
    }
}
