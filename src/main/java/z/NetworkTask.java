package z;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import z.playw.brain.Mid;

/**
 * One request to the ranking server, run on its own thread. It POSTs its type byte and the bytes
 * in output to Mid.serverUrl; the reply's first byte becomes resultCode and the rest is left in
 * input. resultCode stays -1 when no reply arrives.
 * <p>
 * Requests of type 2 (register) and 3 (sync) carry the session ahead of their output; type 0
 * (ranking) callers write it into their header themselves.
 */
public final class NetworkTask implements Runnable {

	public int resultCode = -1;

	public ByteArrayInputStream input;

	public HttpConnection connection;

	public ByteArrayOutputStream output;

	private int type;

	// the session: set by start, stamped by prepare
	private static long sessionClock;

	private static int sessionScore;

	private static int sessionGames;

	private static int sessionFlags;

	private static long sentAt;

	public NetworkTask(int type, ByteArrayOutputStream output) throws IOException {
		this.type = type;
		this.output = output;
		// Type 0 gets no session. For other types the session is appended after whatever the
		// caller already wrote to output.
		if (type != 0) {
			// prepare runs first so that sentAt is the time of this request and not of an earlier
			// one.
			prepare();
			writeSession(new DataOutputStream(output));
		}
	}

	/**
	 * Begins a session: the play time the caller counted so far and the three values it sends.
	 */
	public static void start(long clock, int score, int games, int flags) {
		sessionClock = clock;
		sessionScore = score;
		sessionGames = games;
		sessionFlags = flags;
	}

	/**
	 * Stamps the session with the time of the request about to be written.
	 */
	public static void prepare() {
		sentAt = System.currentTimeMillis();
	}

	/**
	 * Who is asking: the player's name and codes, then the session's values.
	 */
	public static void writeSession(DataOutputStream dos) throws IOException {
		dos.write(Mid.toBytes(Mid.playerName));
		dos.write(Mid.toBytes(Mid.registeredCode));
		dos.write(Mid.toBytes(Mid.pendingCode));
		dos.writeLong(sessionClock);
		dos.writeInt(sessionScore);
		dos.writeInt(sessionGames);
		dos.writeInt(sessionFlags);
		dos.writeLong(sentAt);
	}

	public void run() {
		try {
			connection = (HttpConnection) Connector.open(Mid.serverUrl);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.openOutputStream();
			// write(int) sends only the low 8 bits of type. The server sees the type byte first,
			// then the payload.
			out.write(type);
			out.write(output.toByteArray());
			out.close();
			// A non-200 reply leaves resultCode at -1 and input null.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				return;
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				reply.write(b);
			}
			in.close();
			byte[] data = reply.toByteArray();
			// An empty body also leaves resultCode at -1.
			if (data.length > 0) {
				input = new ByteArrayInputStream(data, 1, data.length - 1);
				// data[0] is a signed byte, so reply codes 128 to 255 arrive as negative values.
				resultCode = data[0];
			}
		} catch (Exception e) {
			resultCode = -1;
		}
	}
}
