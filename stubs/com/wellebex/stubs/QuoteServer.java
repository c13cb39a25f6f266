package com.wellebex.stubs;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.net.HsH5Session;
import com.wellebex.message.template.TemplateParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the quote server, which can't be had: on 127.0.0.1 it answers the session
 * library's frames for login (kicking off the user's older session), logout, heartbeat and user
 * info change; any other function, or a request without a valid session id, gets an error.
 */
public class QuoteServer extends HSMessageFoctory {
	private final ServerSocket mServer;
	private final List<Socket> mLinks = new CopyOnWriteArrayList<>();
	/** Session id to {user name, user info}, and to the link its pushes go to. */
	private final Map<String, String[]> mSessions = new HashMap<>();
	private final Map<String, Socket> mSessionLinks = new HashMap<>();

	public static void main(String[] args) throws IOException {
		QuoteServer server = new QuoteServer(Integer.parseInt(args[0]));
		System.out.println("QuoteServer listening on 127.0.0.1:" + server.getPort());
		server.start();
	}

	/** Port 0 takes any free port. */
	public QuoteServer(int port) throws IOException {
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		mBizs = new TemplateParser("").getBizs(); // no file: the built-in template
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void start() {
		new Thread(() -> {
			try {
				while (true) {
					Socket link = mServer.accept();
					mLinks.add(link);
					if (mServer.isClosed()) {
						link.close(); // came in while stop() was closing the port
					} else {
						new Thread(() -> serve(link)).start();
					}
				}
			} catch (IOException e) {
				// stopped
			}
		}).start();
	}

	/** Closes the port and every link. */
	public void stop() throws IOException {
		mServer.close();
		for (Socket link : mLinks) {
			link.close();
		}
	}

	private void serve(Socket link) {
		try {
			DataInputStream in = new DataInputStream(link.getInputStream());
			while (true) {
				HsSdkMessage request = HsSdkMessage.read(in, this);
				HsCommMessage answer = answer(request.getCommMessage(), link);
				if (answer != null) {
					write(link, answer, request.getSequenceNo());
				}
			}
		} catch (IOException e) {
			// link closed
		}
	}

	/** The answer to send back, or null for none. */
	protected synchronized HsCommMessage answer(HsCommMessage request, Socket link) throws IOException {
		int funcId = request.getFuncId();
		HsCommMessage answer = createMessage(3, funcId, HsH5Session.H5SDK_MSG_PACKAGE_ANSWER);
		byte[] id = request.getHeaderRecord().getFieldValue(HsCommMessage.TAG_SESSION_ID);
		String sessionId = id == null ? null : new String(id, UTF_8);
		if (funcId == HsH5Session.H5SDK_MSG_LOGIN) {
			String user = request.getString("user_name");
			for (String old : mSessions.keySet().toArray(new String[0])) {
				if (Objects.equals(mSessions.get(old)[0], user)) {
					mSessions.remove(old);
					Socket oldLink = mSessionLinks.remove(old);
					try {
						write(oldLink, createMessage(3, HsH5Session.H5SDK_MSG_USER_KICK_OFF,
								HsH5Session.H5SDK_MSG_PACKAGE_PUSH), 0);
						oldLink.shutdownOutput(); // the kick-off is the last frame on that link
					} catch (IOException e) {
						// its link is gone already
					}
				}
			}
			sessionId = UUID.randomUUID().toString();
			mSessions.put(sessionId, new String[] {user, null});
			mSessionLinks.put(sessionId, link);
			answer.getHeaderRecord().setFieldValue(HsCommMessage.TAG_SESSION_ID, sessionId.getBytes(UTF_8));
		} else if (!mSessions.containsKey(sessionId)) {
			error(answer, -1, "no valid session id");
		} else if (funcId == HsH5Session.H5SDK_MSG_LOGOUT) {
			mSessions.remove(sessionId);
			mSessionLinks.remove(sessionId);
		} else if (funcId == HsH5Session.H5SDK_MSG_CHANGE_USER_INFO) {
			mSessions.get(sessionId)[1] = request.getString("user_info");
			answer.setString("user_info", mSessions.get(sessionId)[1]);
		} else if (funcId != HsH5Session.H5SDK_MSG_HEARTBEAT) {
			error(answer, -2, "unknown function " + funcId);
		}
		return answer;
	}

	private static void error(HsCommMessage answer, int errorNo, String errorInfo) {
		answer.getHeaderRecord().setFieldValue(HsCommMessage.TAG_ERROR_NO, String.valueOf(errorNo).getBytes(UTF_8));
		answer.getHeaderRecord().setFieldValue(HsCommMessage.TAG_ERROR_INFO, errorInfo.getBytes(UTF_8));
	}

	/** Pushes go with sequence number 0, which no request has. */
	private void write(Socket link, HsCommMessage msg, int sequenceNo) throws IOException {
		HsProtoHeader header = new HsProtoHeader();
		header.setProtoFlag(HsSdkMessage.SDK_MSG);
		header.setMessageId(msg.getFuncId());
		header.setSequenceNo(sequenceNo);
		HsSdkMessage frame = new HsSdkMessage(this);
		frame.setHeader(header);
		frame.setMessage(msg);
		synchronized (link) {
			link.getOutputStream().write(frame.serialize());
		}
	}
}
