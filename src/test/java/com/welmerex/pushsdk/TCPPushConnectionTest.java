package com.welmerex.pushsdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.pushsdk.httpmanager.WizardSubscribePage;
import com.welmerex.pushsdk.utils.KAesUtil;
import com.welmerex.pushsdk.utils.Services;
import com.welmerex.pushsdk.utils.Utils;
import com.welmerex.standin.PushApi;
import com.welmerex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push client's TCP framing and its registration's error paths. */
@RunWith(RobolectricTestRunner.class)
public class TCPPushConnectionTest {
	/**
	 * Sixteen ASCII bytes, an AES-128 key; read and the encrypted frames below only match the
	 * connection if it uses these same bytes.
	 */
	private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8);

	/**
	 * got collects copies of what reaches parent, because the looper recycles each Message once
	 * handleMessage returns.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Message> got = new ArrayList<>();
	private final Handler parent = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	/**
	 * For example, payload "A45" gives length 6 and the bytes 0, 6, 'A', 'A', '4', '5'. Any length
	 * above 65535 loses its high bits.
	 */
	private static byte[] frame(char cmd, byte[] payload) {
		byte[] f = new byte[3 + payload.length];
		f[0] = (byte) (f.length >> 8);
		f[1] = (byte) f.length;
		f[2] = (byte) cmd;
		System.arraycopy(payload, 0, f, 3, payload.length);
		return f;
	}

	/** Reads one frame: the command, then the decrypted payload. */
	private static String[] read(DataInputStream in) throws Exception {
		// The length includes the header, so the payload is len minus 3 bytes, and it is always
		// decrypted.
		int len = in.readUnsignedShort();
		char cmd = (char) in.readByte();
		byte[] payload = new byte[len - 3];
		in.readFully(payload);
		return new String[] { String.valueOf(cmd), new String(KAesUtil.decrypt(KEY, payload), StandardCharsets.UTF_8) };
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, idling the main looper so messages posted from
	 * other threads are delivered. On a timeout it returns quietly and leaves the failure to the
	 * assertions.
	 */
	private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void framesBothWaysAndABadFrameResetsTheConnection() throws Exception {
		// Port 0 picks a free port, so tests don't clash.
		try (ServerSocket peer = new ServerSocket(0)) {
			Services.pushPnsTCPUrl = "127.0.0.1:" + peer.getLocalPort();
			TCPPushConnection conn = new TCPPushConnection(parent);
			// The connect completes into the listen backlog, so accept may come after it.
			assertTrue(conn.buildConnection(app));
			try (Socket s = peer.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				OutputStream out = s.getOutputStream();
				// login: imei|imsi||package|wifi|cmcc
				String[] login = read(in);
				assertEquals("F", login[0]);
				// A limit of -1 keeps trailing empty fields, so there are always six, even when
				// the IMSI is blank.
				String[] id = login[1].split("\\|", -1);
				assertEquals(6, id.length);
				assertEquals(app.getPackageName(), id[3]);
				assertEquals("wifi|cmcc", id[4] + "|" + id[5]);

				// The A payload goes out in plain text, while L and P are encrypted. receiveMsg
				// gives the payload, then the command.
				out.write(frame('A', "A45".getBytes(StandardCharsets.UTF_8)));
				assertArrayEquals(new String[] { "A45", "A" }, conn.receiveMsg());
				out.write(frame('L', KAesUtil.encrypt(KEY, "L60".getBytes(StandardCharsets.UTF_8))));
				assertArrayEquals(new String[] { "L60", "L" }, conn.receiveMsg());
				out.write(frame('P', KAesUtil.encrypt(KEY, "hello##m7##ark_doc".getBytes(StandardCharsets.UTF_8))));
				assertEquals("hello##m7##ark_doc", conn.receiveMsg()[0]);
				// Confirming m7 must write a C frame whose payload is "$" plus the message id.
				assertTrue(conn.MessageConfirm("m7"));
				assertArrayEquals(new String[] { "C", "$m7" }, read(in));

				// a length shorter than the header
				out.write(new byte[] { 0, 2, 'P' });
				// A length of 2 is below the 3-byte header, so the frame is refused and the
				// connection drops.
				assertNull(conn.receiveMsg());
				assertFalse(conn.islive());
				// The reset event is posted, not sent directly, so it only appears once the looper
				// runs.
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(TCPPushEventHandler.EVENT_CONNECTION_RESET, got.get(0).what);
			}
		}
	}

	@Test
	public void registrationAndLoginAreRefusedWithoutASignIn() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			PushApi push = PushApi.of(server);
			Services.context = app;
			// no account signed in from this device: refused, the reason reaches the app
			Services.pushPNSUrl = "http://127.0.0.1:" + push.httpPort();
			// Registration runs off the test thread, so the result is awaited with idleUntil.
			new WizardSubscribePage(app).isStartPush(parent);
			idleUntil(() -> !got.isEmpty());
			// A what of 1 carries the refusal reason as its obj.
			assertEquals(1, got.get(0).what);
			assertTrue(String.valueOf(got.get(0).obj), String.valueOf(got.get(0).obj).contains("No account signed in"));

			// an unregistered device's TCP login is closed
			Services.pushPnsTCPUrl = "127.0.0.1:" + push.tcpPort();
			TCPPushConnection conn = new TCPPushConnection(parent);
			assertTrue(conn.buildConnection(app));
			assertNull(conn.receiveMsg());
			shadowOf(Looper.getMainLooper()).idle();
			// The last message is checked, since got still holds the registration refusal.
			assertEquals(TCPPushEventHandler.EVENT_CONNECTION_RESET, got.get(got.size() - 1).what);
		} finally {
			server.stop();
		}
		// no push server at all: the loop's alarm is cancelled and registration is due again
		got.clear();
		int closed;
		// The socket closes at once, so the port most likely has no listener and the connect is
		// refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Services.pushPNSUrl = "http://127.0.0.1:" + closed;
		new WizardSubscribePage(app).isStartPush(parent);
		idleUntil(() -> !got.isEmpty());
		assertEquals(1, got.get(0).what);
		// A failed registration must leave the re-register preference at "true" for the next
		// start.
		assertEquals("true", Utils.getPreference(app, TCPPushConfig.PUSHREREGISTER, ""));
	}
}
