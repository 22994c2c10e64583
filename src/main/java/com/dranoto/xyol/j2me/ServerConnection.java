/*
 * Sends game requests to the server over HTTP and downloads resource files, all from one
 * background thread. sendCommand and sendBatch build a RequestData, close any open connection on a
 * separate thread, add the request to the shared static queue and call startWorker. run then sends
 * the current request through doConnect, hands a successful reply to PacketParser, and re-arms
 * itself while the queue still holds a request. When nothing is pending, run downloads one queued
 * file name per pass into RecordStoreCache. doConnect, downloadResource and closeConnection share
 * the connection and stream fields, so each instance has only one connection open at a time.
 */
package com.dranoto.xyol.j2me;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.PacketParser;
import unnamed.ServiceLocator;

public final class ServerConnection implements unnamed.ServerLink,
		Runnable {
	/**
	 * Static, so every instance feeds and sends from the same two-slot queue.
	 */
	private static RequestQueue queue = new RequestQueue();

	private static Random random = new Random();

	/**
	 * When null, run posts to a fixed default URL instead.
	 */
	private static String serverUrl = null;

	private static boolean useLocalHost = false;

	/**
	 * When true, doConnect and downloadResource connect to a fixed address and name the real host
	 * only in the X-Online-Host header. Failed posts flip it when autoSwitchHost is set.
	 */
	private static boolean useWapGateway = false;

	private static boolean autoSwitchHost = true;

	private static int counter = 0;

	private static int userId;

	private static String sessionId = "";

	/**
	 * Milliseconds the last getResponseCode call took.
	 */
	private long netTime = 0;

	/**
	 * Milliseconds from receiving the last response to the end of handling it in doConnect.
	 */
	private long readTime = 0;

	private int connectTimes = 0;

	private boolean busy = false;

	/**
	 * Set by startWorker and cleared by every doConnect call; run sends while it is true and
	 * downloads otherwise.
	 */
	private boolean sendPending = false;

	/**
	 * Pause between passes of run: 500 ms right after startWorker, 1000 ms after any send or
	 * download.
	 */
	private int sleepInterval = 1000;

	/**
	 * File names waiting for download, without duplicates, fetched oldest first.
	 */
	private Vector pendingFiles = new Vector();

	/**
	 * Created once in the constructor and started lazily by startWorker.
	 */
	private Thread thread;

	/**
	 * The open connection and its streams, which closeConnection closes and sets to null.
	 */
	private HttpConnection connection = null;

	private DataInputStream input = null;

	private DataOutputStream output = null;

	public ServerConnection() {
		if (thread == null) {
			thread = new Thread(this);
		}
	}

	/**
	 * Loops forever, so the thread never ends. A pending send always takes priority over
	 * downloads, and at most one send or one download happens per pass.
	 */
	public final void run() {
		while (true) {
			long temp_time;
			if (sendPending) {
				temp_time = System.currentTimeMillis();
				// 调试信息只拼接不输出
				("\n do_Connect start:" + temp_time).toString();
				GameView.log();
				("net_SMOD_dst_ID=" + serverUrl).toString();
				GameView.log();
				GameView.log();

				if (serverUrl != null) {
					doConnect(serverUrl);
				} else {
					doConnect("http://game.example/xiyou_main/Start_java");
				}

				sleepInterval = 1000;

				temp_time = System.currentTimeMillis() - temp_time;
				("do_Connect end:" + temp_time).toString();
				GameView.log();
				GameView.log();

				// doConnect always leaves sendPending false. If any slot still holds a request,
				// such as an urgent one that failed, it is selected and sending resumes on the
				// next pass.
				if (queue.selectNeedSend()) {
					GameView.log();
					startWorker();
				}
			} else {
				// 下载资源
				if (pendingFiles.size() > 0) {
					String fileName = (String) pendingFiles.elementAt(0);
					downloadResource(fileName,
							"http://game.example/xiyou_main/res/240320png/");
					// The name is dropped after one attempt whether or not the download worked; it
					// is fetched again only if download is called anew.
					pendingFiles.removeElementAt(0);

					sleepInterval = 1000;
				}
			}

			try {
				Thread.sleep(sleepInterval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void setSessionId(String sid) {
		sessionId = sid;
		(" sid=" + sessionId).toString();
		GameView.log();
	}

	public final void setUserId(int uid) {
		userId = uid;
		(" user_id=" + userId).toString();
		GameView.log();
	}

	public final void setServerUrl(String url) {
		serverUrl = url;
		(" net_SMOD_dst_ID=" + serverUrl).toString();
		GameView.log();
	}

	public final void setZoneUrl(String url) { setServerUrl(url); }

	public final void setParameter(String url) { setServerUrl(url); }

	public final void submit(String url) { setServerUrl(url); }

	/**
	 * A name already waiting is ignored, so it is queued only once.
	 */
	public final void download(String fileName) {
		if (!pendingFiles.contains(fileName)) {
			pendingFiles.addElement(fileName);
		}
	}

	public final void markDone(String fileName) {
		if (pendingFiles.contains(fileName)) {
			pendingFiles.removeElement(fileName);
		}
	}

	/**
	 * run never returns, so once started the thread stays alive and later calls only set the flag
	 * and the shorter sleep. The isAlive check keeps start from being called a second time.
	 */
	private void startWorker() {
		sendPending = true;
		sleepInterval = 500;
		if (!thread.isAlive()) {
			thread.start();
		}
	}

	// 关闭连接
	public final void closeConnection() {
		try {
			if (output != null) {
				output.close();
				output = null;
			}
			if (input != null) {
				input.close();
				input = null;
			}
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * closeConnection is not synchronized, so this can close the streams of a send or download
	 * running at that moment. The caller does not wait for the close.
	 */
	private void closeAsync() {
		ConnectionCloser closer = new ConnectionCloser(this);
		closer.start();
	}

	/**
	 * Packs four groups of five values from fighter_data, indexes 0 to 19, into a type 1 request
	 * that doConnect sends as headers; the array must hold at least 20 entries. Because the
	 * request is urgent, it is always queued, after any open connection has been told to close.
	 */
	public final void sendBatch(int[] fighter_data, int count) {
		RequestData req;

		busy = false;
		req = new RequestData();
		req.type = 1;
		req.fighterData = fighter_data;
		req.count = count;

		("sendFighterData>> 1. " + req.fighterData[0] + "|" + req.fighterData[1] + "|"
				+ req.fighterData[2] + "|" + req.fighterData[3] + "|" + req.fighterData[4]).toString();
		GameView.log();
		("sendFighterData>> 2. " + req.fighterData[5] + "|" + req.fighterData[6] + "|"
				+ req.fighterData[7] + "|" + req.fighterData[8] + "|" + req.fighterData[9]).toString();
		GameView.log();
		("sendFighterData>> 3. " + req.fighterData[10] + "|" + req.fighterData[11]
				+ "|" + req.fighterData[12] + "|" + req.fighterData[13] + "|" + req.fighterData[14]).toString();
		GameView.log();
		("sendFighterData>> 4. " + req.fighterData[15] + "|" + req.fighterData[16]
				+ "|" + req.fighterData[17] + "|" + req.fighterData[18] + "|" + req.fighterData[19]).toString();
		GameView.log();

		req.actId = 508;
		req.p1 = 0;
		req.p2 = 0;
		req.p3 = 0;
		req.p4 = 0;
		req.p5 = 0;
		req.str1 = "";
		req.str2 = "";
		req.str3 = "";
		req.urgent = true;

		closeAsync();
		queue.add(req);
		startWorker();
	}

	// 发送西游数据
	public final int sendCommand(int id, int p1, int p2, int p3, int p4,
			int p5, String p_str1, String p_str2, String p_str3,
			boolean is_urgent) {

		busy = false;
		("sendXiyouData>> act_id:" + id + " " + is_urgent + " p:"
				+ p1 + "|" + p2 + "|" + p3 + "|" + p4 + "|" + p5 + " ps="
				+ p_str1 + "," + p_str2 + "," + p_str3).toString();
		GameView.log();

		// Builds a type 0 request that doConnect sends as a scrambled body. The three strings must
		// not be null, because doConnect takes their lengths. The queue drops a non-urgent request
		// when any slot is busy, and the method returns 0 in every case.
		RequestData req = new RequestData();
		req.type = 0;
		req.actId = id;
		req.p1 = p1;
		req.p2 = p2;
		req.p3 = p3;
		req.p4 = p4;
		req.p5 = p5;
		req.str1 = p_str1;
		req.str2 = p_str2;
		req.str3 = p_str3;
		req.urgent = is_urgent;

		// Only an urgent request triggers an asynchronous close of whatever connection is open.
		if (is_urgent) {
			closeAsync();
		}
		queue.add(req);
		startWorker();
		return 0;
	}

	public final void clear() {
		closeAsync();
		queue.clearAll();
	}

	public final void disconnect() { clear(); }

	/**
	 * current() is never null because every slot holds an object, so this returns 0 only when the
	 * current slot is empty.
	 */
	public final int getCurrentActId() {
		RequestData req = queue.current();
		if (req != null)
			return req.actId;
		return 0;
	}

	/**
	 * Restores the static host flags to their initial values, so the next post goes direct again.
	 */
	public final void reset() {
		useLocalHost = false;
		useWapGateway = false;
		autoSwitchHost = true;
		counter = 0;
	}

	// 连接
	private synchronized void doConnect(String url) {

		// Posts queue.current() and decides what happens to it. On success the reply goes to
		// PacketParser and the slot is freed. An XML error page keeps the request for another try,
		// and any other failure drops a non-urgent request but keeps an urgent one. It always ends
		// with sendPending false.
		long time_begin;
		long time_end;
		// 操作结果，是否连通
		boolean connect_succeed = false;
		boolean need_reconnect = false;

		byte[] buffer = null;
		String _path;
		String _host;
		int act_id = 0;
		time_begin = time_end = 0;

		try {
			// Any connection left open is closed before a new one is opened.
			closeConnection();
			String s_content_size = "";
			// Draws five digits from 0 to 9. They scramble the body and, joined in order, form the
			// Content-Size header, so digits 3,0,7,1,9 give 30719.
			int rand_size = 5;
			byte randomDigits[] = new byte[rand_size];
			for (int j = 0; j < rand_size; j++) {
				randomDigits[j] = (byte) random.nextInt(10);
				s_content_size += randomDigits[j];
			}
			time_begin = time_end = System.currentTimeMillis();
			System.currentTimeMillis();
			time_end = System.currentTimeMillis();

			try {
				_host = "";
				_path = "";
				if (url != null) {
					_host = url.substring(7, url.indexOf("/", 10));
					_path = url.substring(url.indexOf("/", 10) + 1);
				}
				if (useWapGateway) {
					connection = (HttpConnection) Connector.open(
							"http://10.0.0.172:80/" + _path, Connector.READ_WRITE,
							true);
				} else {
					connection = (HttpConnection) Connector.open("http://"
							+ _host + "/" + _path, Connector.READ_WRITE, true);
				}
				("connect.getURL() =" + connection.getURL()).toString();
				GameView.log();

				// Set on both routes; in fixed-address mode it is the only place the real host
				// appears.
				connection.setRequestProperty("X-Online-Host", _host);
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("User-Agent",
						"Profile/MIDP-1.0 Configuration/CLDC-1.0");
				connection.setRequestProperty("Content-Type",
						"text/xml; charset=utf-8");
				connection.setRequestProperty("user_id", userId + "");

				RequestData req = (RequestData) queue.current();
				connection.setRequestProperty("type", req.type + "");
				connection.setRequestProperty("act_id", req.actId + "");

				connection.setRequestProperty("cid", "1036");
				connection.setRequestProperty("Content-Size", s_content_size);
				connection
						.setRequestProperty("https-session",
								sessionId);
				connection.setRequestProperty("https-s", time_begin + "");
				connection.setRequestProperty("cln_ver", "101");

				(">>> act_id=" + req.actId).toString();
				GameView.log();
				act_id = req.actId;

				// Type 1 sends its data only as headers, with no body; every other type, including
				// 0, takes the default branch and posts a body.
				switch (req.type) {
				default:
					// 正常任务数据处理
					String content = userId + "," + sessionId + "," + req.actId
							+ "," + req.p1 + "," + req.p2 + "," + req.p3 + ","
							+ req.p4 + "," + req.p5 + "," + req.str1.length() + ","
							+ req.str2.length() + "," + req.str3.length() + ",";

					// Content-Sizes is the character count of the comma-separated prefix before
					// the three strings are appended, and the prefix itself holds their lengths.
					// userId 12, session ab, act 5, five zeros and strings x, empty and yz give a
					// 24-character prefix.
					connection.setRequestProperty("Content-Sizes", content
							.length()
							+ "");
					content += req.str1 + req.str2 + req.str3;
					// 要上传到服务器的数据是content
					byte[] body = content.getBytes("utf-8");

					// Each byte pair j, j+1 is swapped and each value subtracted from 255. Bytes
					// 65,66 become 189,190, and an odd final byte stays as it is.
					for (int j = 0; j + 1 < body.length; j = j + 2) {
						byte bb = body[j];
						body[j] = (byte) (255 - body[j + 1]);
						body[j + 1] = (byte) (255 - bb);
					}
					// Then, in each ten-byte block with at least eleven bytes from its start, byte
					// j is swapped with j+d for each non-zero digit d, in draw order. Digits
					// 3,0,7,1,9 swap j with j+3, j+7, j+1 and j+9. For 25 bytes only the blocks at
					// 0 and 10 are touched, so bytes 20 to 24 stay as they are.
					for (int j = 0; j + 10 < body.length; j = j + 10) {
						for (int kk = 0; kk < randomDigits.length; kk++) {
							if (randomDigits[kk] == 0) {
							} else {
								byte cc = body[j];
								body[j] = body[j + randomDigits[kk]];
								body[j + randomDigits[kk]] = cc;
							}
						}
					}

					// A failed write is only printed; the request still goes on to
					// getResponseCode.
					output = connection.openDataOutputStream();
					if (output != null) {
						try {
							output.write(body);
						} catch (Exception localException) {
							localException.printStackTrace();
						}
					}
					break;

				case 1:
					// 战斗数据
					connection.setRequestProperty("sid",
							sessionId + "");
					connection
							.setRequestProperty("count", req.count + "");

					connection.setRequestProperty("FD1_p1", req.fighterData[0] + "");
					connection.setRequestProperty("FD1_p2", req.fighterData[1] + "");
					connection.setRequestProperty("FD1_p3", req.fighterData[2] + "");
					connection.setRequestProperty("FD1_p4", req.fighterData[3] + "");
					connection.setRequestProperty("FD1_p5", req.fighterData[4] + "");

					connection.setRequestProperty("FD2_p1", req.fighterData[5] + "");
					connection.setRequestProperty("FD2_p2", req.fighterData[6] + "");
					connection.setRequestProperty("FD2_p3", req.fighterData[7] + "");
					connection.setRequestProperty("FD2_p4", req.fighterData[8] + "");
					connection.setRequestProperty("FD2_p5", req.fighterData[9] + "");

					connection.setRequestProperty("FD3_p1", req.fighterData[10] + "");
					connection.setRequestProperty("FD3_p2", req.fighterData[11] + "");
					connection.setRequestProperty("FD3_p3", req.fighterData[12] + "");
					connection.setRequestProperty("FD3_p4", req.fighterData[13] + "");
					connection.setRequestProperty("FD3_p5", req.fighterData[14] + "");

					connection.setRequestProperty("FD4_p1", req.fighterData[15] + "");
					connection.setRequestProperty("FD4_p2", req.fighterData[16] + "");
					connection.setRequestProperty("FD4_p3", req.fighterData[17] + "");
					connection.setRequestProperty("FD4_p4", req.fighterData[18] + "");
					connection.setRequestProperty("FD4_p5", req.fighterData[19] + "");
					break;
				}

				time_end = System.currentTimeMillis();
				(" connect.getResponseCode() time = " + time_end).toString();
				GameView.log();

				// getResponseCode sends the request and waits for the reply, so netTime covers the
				// round trip.
				int resp_code = connection.getResponseCode();
				netTime = System.currentTimeMillis() - time_end;
				(" time_net = " + netTime).toString();
				GameView.log();

				time_end = System.currentTimeMillis();

				if (resp_code == HttpConnection.HTTP_OK) {
					InputStream inputs = null;
					inputs = connection.openInputStream();
					input = new DataInputStream(inputs);
					// The DataInputStream is kept in input only so that closeConnection closes it;
					// reading uses the raw stream.
					buffer = readBytes(inputs);

					// A reply starting with <?xml is treated as an error page: it sets
					// need_reconnect and jumps to the catch below.
					if (buffer[0] == '<' && buffer[1] == '?' && buffer[2] == 'x'
							&& buffer[3] == 'm' && buffer[4] == 'l') {
						need_reconnect = true;
						throw new Exception("ERROR PAGE !!!");
					}
					connect_succeed = true;
				} else if (resp_code / 100 == 3) {
					need_reconnect = false;
				} else {
					sendPending = false;
					connectTimes = 0;
					// 删除数据
					req = queue.current();
					if (!req.urgent)
						queue.removeCurrent();

					throw new Exception("Other Response Code !!!"
							+ connection.getResponseCode());
				}
				System.gc();
			} catch (Exception e) {

				// Any exception in this block, including the two thrown above, flips between the
				// direct and the fixed-address route when autoSwitchHost is set. The next attempt
				// then takes the other route.
				if (autoSwitchHost) {
					// 切换连接地址
					if (useWapGateway) {
						useWapGateway = false;
					} else {
						useWapGateway = true;
					}
				}

				e.printStackTrace();

			} finally {
				closeConnection();
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}

		// An error page leaves the request in its slot even when it is non-urgent. run then finds
		// it with selectNeedSend and sends it again over the switched route.
		if (need_reconnect) {
			connectTimes = 0;
			connectTimes += 3;
			sendPending = false;
			(" need_reconnect = " + need_reconnect).toString();
			GameView.log();
		} else {
			// Without success or an error page, a non-urgent request is dropped while an urgent
			// one stays for another try.
			if (!connect_succeed) {
				// 连接错误，删除数据
				RequestData req = queue.current();
				if (!req.urgent)
					queue.removeCurrent();
				("联网出现异常 ！！！connect_times=" + connectTimes).toString();
				GameView.log();
			}

			sendPending = false;
			// act_id was captured before sending, so the parser gets the action of the request
			// that produced this buffer. The slot is freed only after parsing.
			if (connect_succeed) {
				PacketParser.setPacketData(buffer, act_id);
				queue.markSent();
				connectTimes = 0;
				GameView.log();
			}
			System.gc();
			// Measured from just after the response code arrived, so it covers reading and
			// parsing.
			readTime = System.currentTimeMillis() - time_end;
			(" time_jx = " + readTime).toString();
			GameView.log();
			System.currentTimeMillis();
		}
		("c_s: connect_succeed = " + connect_succeed).toString();
		GameView.log();
	}

	/**
	 * Fetches baseUrl plus fileName with GET, over the same direct or fixed-address route as
	 * doConnect, and stores the bytes in RecordStoreCache under fileName.
	 * ServiceLocator.downloadEnded is called after a non-200 reply and after storing, but not when
	 * opening or reading throws. The result is 1 on every path, and run ignores it.
	 */
	private synchronized int downloadResource(String fileName,
			String baseUrl) {
		int stateGetFile = 1;
		String s_path = "";
		String s_host = "";
		try {
			closeConnection();

			try {
				s_host = "";
				s_path = "";
				("......http_url_str:" + baseUrl
						+ fileName).toString();
				GameView.log();
				if (baseUrl != null) {
					// Host and path are split as in doConnect, with fileName appended to the path.
					s_host = baseUrl.substring(7, baseUrl
							.indexOf("/", 10));
					s_path = baseUrl.substring(baseUrl.indexOf(
							"/", 10) + 1);
				}
				if (useWapGateway) {
					connection = (HttpConnection) Connector.open(
							"http://10.0.0.172:80/" + s_path + fileName, Connector.READ_WRITE, true);
				} else {
					connection = (HttpConnection) Connector.open("http://"
							+ s_host + "/" + s_path + fileName, Connector.READ_WRITE, true);
				}
				connection.setRequestProperty("X-Online-Host", s_host);
				connection.setRequestMethod(HttpConnection.GET);
				connection.setRequestProperty("User-Agent",
						"Profile/MIDP-1.0 Configuration/CLDC-1.0");
				connection.setRequestProperty("Content-Type",
						"text/xml; charset=utf-8");
				if (connection.getResponseCode() != HttpConnection.HTTP_OK) {

					ServiceLocator.downloadEnded(fileName);

					throw new Exception("Other Response Code !!!"
							+ connection.getResponseCode());

				} else {

					input = new DataInputStream(connection.openInputStream());
					byte[] buffer = readAllBytes(input);
					(" ............ filename down size:"
							+ buffer.length).toString();
					GameView.log();
					RecordStoreCache.put(fileName,
							buffer);

					ServiceLocator.downloadEnded(fileName);
				}
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				stateGetFile = 1;
			} finally {
				closeConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stateGetFile;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks. Returns null for a null stream or when a
	 * read fails, discarding any bytes already read.
	 */
	private static byte[] readAllBytes(DataInputStream instr) {
		byte[] buffer = null;
		if (instr == null)
			return buffer;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bs = new byte[1024];
			int nread;
			while ((nread = instr.read(bs)) != -1) {
				out.write(bs, 0, nread);
			}
			buffer = out.toByteArray();
			out.close();
		} catch (Exception e) {
			return buffer;
		}
		return buffer;
	}

	// 从服务器连接中读取内容
	private static byte[] readBytes(InputStream instr) {
		// Reads one byte at a time into a buffer that grows by 4096 bytes whenever it fills. 5000
		// bytes fill the first 4096, grow the buffer to 8192, and are then trimmed to an array of
		// exactly 5000. A failing read gives null.
		byte[] buffer = null;
		if (instr == null)
			return buffer;
		try {

			int nread;
			int count = 0;
			int length = 4096;
			byte[] b1 = new byte[length];
			while ((nread = instr.read()) != -1) {
				b1[count] = (byte) nread;
				count++;

				if (count == length) {
					length += 4096;
					byte[] b2 = new byte[length];
					System.arraycopy(b1, 0, b2, 0, count);
					b1 = b2;
				}

			}
			// only the bytes read, without the rest of the last chunk
			byte[] b2 = new byte[count];
			System.arraycopy(b1, 0, b2, 0, count);
			b1 = b2;
			buffer = b1;
		} catch (Exception e) {
			e.printStackTrace();
			return buffer;
		}
		return buffer;
	}
}
