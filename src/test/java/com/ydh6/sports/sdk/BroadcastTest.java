/*
 * Streams camera and microphone through Publisher to an RtmpServer, then reads the recorded FLV
 * back to check what arrived. startPreview prepares Robolectric's camera and audio shadows, builds
 * the push skin and brings its renderer's surface up by hand. The test then acts as the GL thread
 * itself, calling onDrawFrame with the gl proxy and idling the main looper. Listener codes from
 * Publisher mark the first frame and the stop, and the server log links the publish to its
 * disconnect.
 */
package com.ydh6.sports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.le.camera.CameraView;
import com.le.skin.PublisherSkinView;
import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.controller.CameraSurfaceView;
import com.letv.recorder.controller.Publisher;
import com.letv.recorder.letvrecorderskin.R;
import com.ydh6.sports.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceTexture;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/** J1: camera and microphone through Publisher, the renderer, x264 and RtmpPublisher to nginx-rtmp. */
@Config(application = android.app.Application.class, shadows = BroadcastTest.FrameClock.class)
public class BroadcastTest extends AppTestBase {
	/** The host's SurfaceTexture has no camera behind it: frames are stamped with the clock. */
	@Implements(SurfaceTexture.class)
	public static class FrameClock extends ShadowSurfaceTexture {
		@Implementation
		protected long getTimestamp() {
			// Returning System.nanoTime gives every frame a rising timestamp, which the FLV
			// timestamp check relies on.
			return System.nanoTime();
		}
	}

	@Test
	public void streamReachesServerAndStops() throws Exception {
		// try-with-resources closes the server when the test ends, even after a failed assertion.
		try (RtmpServer server = new RtmpServer()) {
			final List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<Integer>();
			GLSurfaceView.Renderer renderer = renderer(startPreview(codes));
			Publisher publisher = Publisher.getInstance();
			// The stream name j1cam is the key for both the server log and the recording file.
			publisher.setUrl(server.url("j1cam") + "?tm=1&sign=x");
			assertEquals(0, publisher.publish());
			GL10 gl = gl();
			long deadline = System.currentTimeMillis() + 20000;
			// the GL thread's part: one frame every 50 ms, until a second after the first one went out
			for (int sent = 0; sent < 20; Thread.sleep(50)) {
				renderer.onDrawFrame(gl);
				shadowOf(Looper.getMainLooper()).idle();
				// Once code 104 appears, every later loop counts, and the loop ends after 20
				// counted loops.
				sent += codes.contains(104) ? 1 : 0;
				// The deadline is checked on every loop, so the whole run must fit in 20 s, not
				// just the wait for code 104.
				assertTrue("no first frame: " + codes, System.currentTimeMillis() < deadline);
			}
			publisher.stopPublish();
			// The regex captures the server's connection number. For example, "*7 publish:
			// name='j1cam'" gives 7, and the wait below then looks for "*7 disconnect".
			final String log = "\\*(\\d+) publish: name='j1cam'";
			final Matcher m = Pattern.compile(log).matcher(server.log());
			assertTrue(server.log(), m.find());
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Both the listener's code 110 and that connection's disconnect line must
					// appear.
					return codes.contains(110) && server.log().contains("*" + m.group(1) + " disconnect");
				}
			});
			// FLV tags as recorded: AVC sequence header first, then frames with strictly rising timestamps; AAC-tagged audio
			int frames = 0, audio = 0, firstTs = -1, lastTs = -1;
			boolean header = false;
			DataInputStream in = new DataInputStream(new FileInputStream(server.recording("j1cam")));
			// Skips the 9-byte FLV header and the 4-byte previous-tag size that precedes the first
			// tag.
			in.skipBytes(13);
			while (in.available() > 0) {
				// The type byte comes first. The body size is 24-bit big-endian, read as a short
				// shifted left 8 bits and or'ed with a byte.
				int type = in.readUnsignedByte(), size = in.readUnsignedShort() << 8 | in.readUnsignedByte();
				// The timestamp's low 24 bits are read the same way, and the next byte supplies
				// bits 24 to 31. For example, bytes 00 01 F4 then 00 give 500.
				int ts = (in.readUnsignedShort() << 8 | in.readUnsignedByte()) | in.readUnsignedByte() << 24;
				// Skips the 3-byte stream id. After the body, the 4-byte previous-tag size is
				// skipped as well.
				in.skipBytes(3);
				byte[] body = new byte[size];
				in.readFully(body);
				in.skipBytes(4);
				// A video tag whose AVC packet type byte is 0 is a sequence header. It sets the
				// flag only if no frame came before it and its first byte is 0x17, an AVC
				// keyframe.
				if (type == 9 && body[1] == 0) {
					header |= frames == 0 && body[0] == 0x17;
				} else if (type == 9) {
					// Every other video tag is a frame. The header must already have been seen,
					// and the frame's timestamp must exceed the previous frame's.
					assertTrue("frame before its sequence header", header);
					assertTrue("timestamp " + ts + " after " + lastTs, ts > lastTs);
					frames++;
					firstTs = firstTs < 0 ? ts : firstTs;
					lastTs = ts;
				} else if (type == 8 && (body[0] & 0xF0) == 0xA0 && body[1] == 1) {
					// Audio counts only with sound format 10 (AAC, high nibble 0xA0) and AAC
					// packet type 1, which is raw data rather than config.
					audio++;
				}
			}
			in.close();
			// At least 20 frames, at least 500 ms between the first and last frame timestamps, and
			// at least 10 AAC tags must have been recorded.
			assertTrue("video frames: " + frames, frames >= 20);
			assertTrue("timestamps " + firstTs + ".." + lastTs, lastTs - firstTs >= 500);
			assertTrue("audio tags: " + audio, audio >= 10);
			// After stopping, the publisher must report that it is not recording, and only then is
			// it released.
			assertEquals(false, publisher.isRecording());
			publisher.release();
		}
	}

	/** Publisher set up by the push skin, the preview started and the GL surface made. */
	static CameraSurfaceView startPreview(final List<Integer> codes) throws Exception {
		// Grants camera, record-audio and phone-state permissions to the application up front.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
				"android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE");
		// Registers cameras 0 and 1 with facing equal to the id, which matches CAMERA_FACING_BACK
		// (0) and CAMERA_FACING_FRONT (1). Both are rotated 90 degrees.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(id, info);
		}
		// the microphone: a 440 Hz tone, paced like a real one (44.1 kHz, 16-bit mono)
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			// start and samples persist across reads, so the tone's phase carries on from one
			// buffer to the next.
			final long start = System.nanoTime();
			long samples;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Each sample is written little-endian, low byte first. Sample n holds 8000 times
				// sin(2π·440·n/44100).
				for (int i = 0; i + 1 < size; i += 2, samples++) {
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 44100.0));
					data[offset + i] = (byte) v;
					data[offset + i + 1] = (byte) (v >> 8);
				}
				// Sleeps until wall time catches up with the audio written, so after 44100 samples
				// a read returns no earlier than one second after start.
				long wait = start + samples * 1000000000L / 44100 - System.nanoTime();
				try {
					Thread.sleep(Math.max(0, wait / 1000000));
				} catch (InterruptedException e) {
					// An interrupted read reports 0 bytes.
					return 0;
				}
				return size;
			}
		});
		// The skin needs a real activity as its context.
		PublisherSkinView skin = new PublisherSkinView(Robolectric.buildActivity(Activity.class).setup().get(), null);
		skin.initPublish(null);
		Publisher.getInstance().setPublishListener(new PublishListener() {
			public void onPublish(int code, String msg, Object... args) {
				codes.add(code);
			}
		});
		CameraSurfaceView view = (CameraSurfaceView) skin.findViewById(R.id.camera_surface_view);
		// onResume, followed by the manual onSurfaceCreated and onSurfaceChanged at 720 by 1080,
		// takes the place of the GL thread's calls.
		view.onResume();
		renderer(view).onSurfaceCreated(gl(), null);
		renderer(view).onSurfaceChanged(gl(), 720, 1080);
		// Idling runs the main-thread work these calls queued before the view is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** The renderer the camera view made (the GL thread never calls it here). */
	static GLSurfaceView.Renderer renderer(CameraSurfaceView view) throws Exception {
		// The camera view's first child is a CameraView, whose private renderer field is read.
		return (GLSurfaceView.Renderer) field(view.getChildAt(0), CameraView.class, "renderer");
	}

	static Object field(Object o, Class<?> c, String name) throws Exception {
		// getDeclaredField sees only fields declared by c itself, so c must be the class that
		// declares name, not a subclass. setAccessible opens private fields.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The GL10 the GL thread would pass: only glGetString is read. */
	static GL10 gl() {
		// A dynamic proxy implements GL10. glGetString answers "host" and every other method
		// returns null, which a method with a primitive return type cannot unbox, so only object
		// or void methods may be called on it.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getName().equals("glGetString") ? "host" : null;
			}
		});
	}
}
