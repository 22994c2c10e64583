// A plain stand-in for the game's server, not the server itself: it lets the client's code run on
// this machine. The client reaches it only as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=<port>), so it receives absolute-URL requests: the POSTs of
// ServerConnection.doConnect (acts, answered with records built from the request) and the GETs of
// resource files (built at start-up, 404 for unknown names). It keeps a log of the acts received.
// Start: java -cp <classes> standin.StandInServer <port>
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer implements HttpHandler {

	/** One act as received, with its decoded values. */
	public static final class Act {
		/** 0: a normal act; 1: the battle batch (act 508). */
		public final int type;
		public final int actId;
		public final int userId;
		public final String session;
		/** The five numbers of a type 0 act. */
		public final int[] p;
		/** The three strings of a type 0 act. */
		public final String[] s;
		/** The 20 numbers of the 508 batch (FD1_p1 .. FD4_p5). */
		public final int[] fighters;
		/** The batch's count. */
		public final int count;

		Act(int type, int actId, int userId, String session, int[] p, String[] s, int[] fighters, int count) {
			this.type = type;
			this.actId = actId;
			this.userId = userId;
			this.session = session;
			this.p = p;
			this.s = s;
			this.fighters = fighters;
			this.count = count;
		}

		public String toString() {
			return type == 1 ? "act " + actId + " count=" + count + " " + Arrays.toString(fighters)
					: "act " + actId + " user=" + userId + " " + Arrays.toString(p) + " " + Arrays.toString(s);
		}
	}

	private final World world = new World();
	private final Files files = new Files(world);
	private final List<Act> acts = new ArrayList<Act>();
	private final List<String> fetched = new ArrayList<String>();
	private HttpServer server;
	/** While set, nothing is answered: each request and file fetch waits until it is cleared. */
	public volatile boolean silent;

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The port it listens on (useful after start(0)). */
	public int port() {
		return server.getAddress().getPort();
	}

	/** The acts received so far, oldest first. */
	public synchronized List<Act> acts() {
		return new ArrayList<Act>(acts);
	}

	/** The latest act with this id, or null. */
	public synchronized Act lastAct(int actId) {
		for (int i = acts.size() - 1; i >= 0; i--) {
			if (acts.get(i).actId == actId) {
				return acts.get(i);
			}
		}
		return null;
	}

	/** The names of the files asked for, served or not, oldest first. */
	public synchronized List<String> fetched() {
		return new ArrayList<String>(fetched);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			while (silent) {
				Thread.sleep(20);
			}
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			byte[] body = readAll(ex.getRequestBody());
			byte[] reply;
			if ("POST".equals(ex.getRequestMethod())) {
				Act act = decode(ex.getRequestHeaders(), body);
				synchronized (this) {
					acts.add(act);
				}
				System.out.println("stand-in: " + act);
				// The zones' server URL: the host asked for, unless it is the code's gateway IP.
				String host = uri.getHost();
				if (host == null || host.matches("[0-9.]+")) {
					host = "game.example";
				}
				reply = world.answer(act, "http://" + host + path);
			} else {
				String name = path.substring(path.lastIndexOf('/') + 1);
				synchronized (this) {
					fetched.add(name);
				}
				reply = files.get(name);
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, reply.length);
				OutputStream o = ex.getResponseBody();
				o.write(reply);
				o.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} catch (InterruptedException e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/**
	 * Reads an act: type 1 from its headers; type 0 from its body, after undoing the client's
	 * scrambling. The client (1) turned each byte pair (a, b) into (~b, ~a), then (2) in each
	 * 10-byte block swapped the first byte with the one d[k] further for k = 0..4, where d are the
	 * digits of Content-Size. Undone: the swaps in reverse order, then (1) again.
	 */
	static Act decode(Headers h, byte[] b) throws IOException {
		int type = num(h.getFirst("type"));
		int actId = num(h.getFirst("act_id"));
		int userId = num(h.getFirst("user_id"));
		if (type == 1) {
			int[] f = new int[20];
			for (int i = 0; i < 20; i++) {
				f[i] = num(h.getFirst("FD" + (i / 5 + 1) + "_p" + (i % 5 + 1)));
			}
			return new Act(1, actId, userId, h.getFirst("sid"), new int[5], new String[] {"", "", ""}, f,
					num(h.getFirst("count")));
		}
		String digits = h.getFirst("Content-Size");
		for (int j = 0; j + 10 < b.length; j += 10) {
			for (int k = 4; k >= 0; k--) {
				int d = digits.charAt(k) - '0';
				if (d != 0) {
					byte t = b[j];
					b[j] = b[j + d];
					b[j + d] = t;
				}
			}
		}
		for (int j = 0; j + 1 < b.length; j += 2) {
			byte t = b[j];
			b[j] = (byte) ~b[j + 1];
			b[j + 1] = (byte) ~t;
		}
		String text = new String(b, "UTF-8");
		// userId,sessionId,actId,p1..p5,len1,len2,len3, then the three strings back to back
		String[] f = new String[11];
		int at = 0;
		for (int i = 0; i < 11; i++) {
			int comma = text.indexOf(',', at);
			f[i] = text.substring(at, comma);
			at = comma + 1;
		}
		int[] p = new int[5];
		for (int i = 0; i < 5; i++) {
			p[i] = num(f[3 + i]);
		}
		String[] s = new String[3];
		for (int i = 0; i < 3; i++) {
			int len = num(f[8 + i]);
			s[i] = text.substring(at, at + len);
			at += len;
		}
		return new Act(0, num(f[2]), num(f[0]), f[1], p, s, new int[20], 0);
	}

	private static int num(String s) {
		return s == null || s.length() == 0 ? 0 : Integer.parseInt(s.trim());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			o.write(buf, 0, n);
		}
		return o.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("stand-in game server on 127.0.0.1:" + s.port());
	}
}
