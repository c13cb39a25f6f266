/*
 * Tests HsH5Session against QuoteServer, a local stub on a free port. Its answer is overridden to
 * record each request, send nothing for UNANSWERED, close the link for CLOSE_LINK, and otherwise
 * defer to the stub. Sessions made by open() log in with fixed settings. Listener events go into
 * one blocking queue as "name EVENT", and answerTo callbacks add "name errors info" to the same
 * queue. next() waits up to 10 seconds for the next entry, and after each test every opened
 * session is destroyed before the server stops.
 */
package com.wellebex.message.net;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.interfaces.IH5Session.SessionStatus;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.stubs.QuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HsH5SessionTest {
	/**
	 * UNKNOWN is left to the stub, which answers it with the error "unknown function 2002".
	 */
	private static final int UNANSWERED = 2001, UNKNOWN = 2002, CLOSE_LINK = 2003;

	private final List<HsH5Session> sessions = new ArrayList<>();
	/**
	 * Copy-on-write because the server's threads add requests while the test thread reads them.
	 */
	private final List<HsCommMessage> requests = new CopyOnWriteArrayList<>();
	/**
	 * A blocking queue, so the test thread can wait for events raised on the session's threads.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	private QuoteServer server;

	@Before
	public void startServer() throws IOException {
		server = new QuoteServer(0) {
			@Override
			protected HsCommMessage answer(HsCommMessage request, Socket link) throws IOException {
				requests.add(request);
				if (request.getFuncId() == CLOSE_LINK) {
					// The link is closed before returning null, so no reply is written and the
					// session sees the connection drop.
					link.close();
				}
				// A null result means the stub sends no reply.
				return request.getFuncId() == UNANSWERED || request.getFuncId() == CLOSE_LINK ? null : super.answer(request, link);
			}
		};
		server.start();
	}

	@After
	public void stop() throws IOException {
		for (HsH5Session session : sessions) {
			session.destroy();
		}
		server.stop();
	}

	private HsH5Session open(String name, int port) {
		// Tracked so that stop() destroys the session even when the test fails.
		HsH5Session session = HsSessionManager.createSession();
		sessions.add(session);
		SessionSettings settings = (SessionSettings) session.getSessionSettings();
		settings.setNetworkAddr(new NetworkAddr("127.0.0.1", port));
		settings.setAppKey("key");
		settings.setUserName("alice");
		settings.setUserPassword("pw");
		session.init();
		// initiate connects and logs in; the listener reports each session event under this name.
		session.initiate((event, msg, s) -> events.add(name + " " + event));
		return session;
	}

	private HsH5Session ready(String name) throws InterruptedException {
		HsH5Session session = open(name, server.getPort());
		assertEquals(name + " SESSION_READY", next());
		return session;
	}

	private String next() throws InterruptedException {
		// Returns null on timeout, so a missing event fails the assertEquals instead of hanging
		// the test.
		return events.poll(10, TimeUnit.SECONDS);
	}

	private static HsCommMessage request(HsH5Session session, int funcId, String userInfo) {
		HsCommMessage msg = session.createMessage(3, funcId, HsH5Session.H5SDK_MSG_PACKAGE_REQUEST);
		msg.setString("user_info", userInfo);
		return msg;
	}

	/** Puts "name errors user_info-or-error-info" into events. */
	private INetworkResponse answerTo(String name) {
		return (errors, msg) -> events.add(name + " " + errors + " "
				+ (msg.getErrorNo() == Integer.MIN_VALUE ? msg.getString("user_info") : msg.getErrorInfo()));
	}

	private int requestsOf(int funcId) {
		return (int) requests.stream().filter(r -> r.getFuncId() == funcId).count();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks every 20ms and fails once 10 seconds have passed.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < end);
		}
	}

	@Test
	public void job10_opensSessionAndLogsIn() throws Exception {
		HsH5Session session = ready("a");
		assertEquals(SessionStatus.INITIATED, session.getStatus());
		// The login is the first request the server records, and it carries the settings given in
		// open().
		HsCommMessage login = requests.get(0);
		assertEquals(HsH5Session.H5SDK_MSG_LOGIN, login.getFuncId());
		assertEquals("key", login.getString("app_key"));
		assertEquals("alice", login.getString("user_name"));
		assertEquals("pw", login.getString("password"));
		assertEquals("mobile", login.getString("client_type"));
		// A session id sent back by the server was stored on login.
		assertTrue(session.mServerSessionId.length > 0);
	}

	@Test
	public void job11_answerReachesCallback() throws Exception {
		HsH5Session session = ready("a");
		session.sendMessage(request(session, HsH5Session.H5SDK_MSG_CHANGE_USER_INFO, "vip"), answerTo("info"));
		assertEquals("info MSG_SUCCESS vip", next());
	}

	@Test
	public void job12_sendMessagesyncWaitsForAnswer() throws Exception {
		HsH5Session session = ready("a");
		HsSyncMessage result = session.sendMessagesync(request(session, HsH5Session.H5SDK_MSG_CHANGE_USER_INFO, "gold"), null, 5, 1);
		assertEquals(HsH5Session.MessageErrors.MSG_SUCCESS, result.getErrors());
		assertEquals("gold", result.getMessage().getString("user_info"));
	}

	@Test
	public void job13_kickOffReachesListenerAndPushCallback() throws Exception {
		HsH5Session first = ready("a");
		first.setPushCallback((errors, msg, s) -> events.add("push " + msg.getFuncId() + " " + errors));
		// Logging in as the same user again makes the server kick the first session and push
		// function 1008 to it. Events from the two sessions can arrive in any order, so
		// containsAll is used.
		open("b", server.getPort());
		List<String> got = Arrays.asList(next(), next(), next(), next());
		assertTrue(got.toString(), got.containsAll(Arrays.asList("a USER_KICK_OFF", "push 1008 MSG_SUCCESS", "b SESSION_READY")));
	}

	@Test
	public void job14_heartbeatsReconnectPauseResumeDestroy() throws Exception {
		HsH5Session session = ready("a");
		((SessionSettings) session.getSessionSettings()).setHeartbeatTime(200);
		await(() -> requestsOf(HsH5Session.H5SDK_MSG_HEARTBEAT) >= 2);
		// The server closes the link, and the session reconnects and logs in again, which gives a
		// second SESSION_READY.
		session.sendMessage(request(session, CLOSE_LINK, null), null);
		assertEquals("a SESSION_READY", next());
		assertEquals(SessionStatus.INITIATED, session.getStatus());
		// pause drops the session to NEW, and resume connects and logs in again.
		session.pause();
		assertEquals(SessionStatus.NEW, session.getStatus());
		session.resume();
		assertEquals("a SESSION_READY", next());
		session.destroy();
		assertEquals(SessionStatus.DESTROY, session.getStatus());
	}

	@Test
	public void answerIsMatchedBySequenceNumberAndUnansweredRequestIsResentThenTimesOut() throws Exception {
		HsH5Session session = ready("a");
		// With 1 and 2 as the last arguments, the unanswered request is sent twice, then ends with
		// MSG_TIMEOUT and null info.
		session.sendMessage(request(session, UNANSWERED, null), answerTo("unanswered"), null, 1, 2);
		// Sent second but answered first, which shows that answers are matched by sequence number
		// and not by order.
		session.sendMessage(request(session, HsH5Session.H5SDK_MSG_CHANGE_USER_INFO, "x"), answerTo("info"), null, 1, 2);
		assertEquals("info MSG_SUCCESS x", next());
		assertEquals("unanswered MSG_TIMEOUT null", next());
		assertEquals(2, requestsOf(UNANSWERED));
	}

	@Test
	public void errorAnswerGivesParseFail() throws Exception {
		HsH5Session session = ready("a");
		session.sendMessage(request(session, UNKNOWN, null), answerTo("unknown"));
		// The stub's error answer reaches the callback as MSG_PARSE_FAIL with the error text.
		assertEquals("unknown MSG_PARSE_FAIL unknown function 2002", next());
	}

	@Test
	public void failedConnectIsRetriedThreeTimesThenConnectedFail() throws Exception {
		int port;
		// The socket is closed at once, so nothing listens on this port and each connect fails.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Stdout is captured to count handleConnectClosed log lines, and the finally block
		// restores it.
		System.setOut(new PrintStream(log, true));
		HsH5Session session;
		try {
			session = open("a", port);
		} finally {
			System.setOut(out);
		}
		// the failed connect and three more tries
		assertEquals(4, log.toString().split("handleConnectClosed").length - 1);
		// After the retries, the listener gets CONNECTED_FAIL and the status stays NEW.
		assertEquals("a CONNECTED_FAIL", next());
		assertEquals(SessionStatus.NEW, session.getStatus());
	}

	@Test
	public void kickedOffSessionIsNotReconnectedWhenLinkCloses() throws Exception {
		HsH5Session first = ready("a");
		// Waits until the first session has sent a heartbeat, so its heartbeat state has left -1.
		await(() -> first.mLastHeartbeatSendedTime != -1);
		HsH5Session second = open("b", server.getPort());
		// the push and the server's closing the link each tell the listener
		List<String> got = Arrays.asList(next(), next(), next());
		// Sorted because the events come from different threads in no fixed order.
		got.sort(null);
		assertEquals(Arrays.asList("a USER_KICK_OFF", "a USER_KICK_OFF", "b SESSION_READY"), got);
		assertNull("a reconnect's login would kick b off", events.poll(1, TimeUnit.SECONDS));
		// The kicked session stays NEW, while the new one keeps its login.
		assertEquals(SessionStatus.NEW, first.getStatus());
		assertEquals(SessionStatus.INITIATED, second.getStatus());
	}
}
