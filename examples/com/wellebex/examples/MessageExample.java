/*
 * Plain main program with no test runner: it starts a QuoteServer on a free port when fewer than
 * two arguments are given, otherwise it uses the given host and port. open() configures a session,
 * initiates it and waits for its first event. Every callback adds a line to one blocking queue
 * that main reads with timeouts, so a missing answer prints null instead of hanging. The program
 * sends a request answered by callback and one by sendMessagesync, then opens a second session
 * under the same user and prints the events that follow.
 */
package com.wellebex.examples;

import com.wellebex.message.HsCommMessage;
import com.wellebex.message.net.HsH5Session;
import com.wellebex.message.net.HsSessionManager;
import com.wellebex.message.net.HsSyncMessage;
import com.wellebex.message.net.NetworkAddr;
import com.wellebex.message.net.SessionSettings;
import com.wellebex.stubs.QuoteServer;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Opens a session with the quote server (with no args, a stand-in started here; else at "host
 * port"), sends a request answered by callback and one by sendMessagesync, then a second session
 * of the same user kicks the first off.
 */
public class MessageExample {
	public static void main(String[] args) throws Exception {
		QuoteServer server = null;
		if (args.length < 2) {
			server = new QuoteServer(0);
			server.start();
			// Replacing args lets open() take the same path whichever server is used.
			args = new String[] {"127.0.0.1", String.valueOf(server.getPort())};
			System.out.println("stand-in quote server on 127.0.0.1:" + args[1]);
		}
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		HsH5Session first = open(args, "first", events);
		first.setPushCallback((errors, msg, session) -> events.add("first: push " + msg.getFuncId() + " " + errors));

		HsCommMessage info = first.createMessage(3, HsH5Session.H5SDK_MSG_CHANGE_USER_INFO, HsH5Session.H5SDK_MSG_PACKAGE_REQUEST);
		info.setString("user_info", "level 1");
		first.sendMessage(info, (errors, answer) -> events.add("callback answer: " + errors + ", user_info " + answer.getString("user_info")));
		// Waits up to 5 s for the callback; poll returns null on timeout.
		System.out.println(events.poll(5, TimeUnit.SECONDS));

		info = first.createMessage(3, HsH5Session.H5SDK_MSG_CHANGE_USER_INFO, HsH5Session.H5SDK_MSG_PACKAGE_REQUEST);
		info.setString("user_info", "level 2");
		HsSyncMessage result = first.sendMessagesync(info, null, 5, 1);
		System.out.println("sync answer: " + result.getErrors() + ", user_info " + result.getMessage().getString("user_info"));

		HsH5Session second = open(args, "second", events);
		// Drains events until none arrive for 2 s, which covers both the second session's start
		// and what the first session receives after it.
		for (String event; (event = events.poll(2, TimeUnit.SECONDS)) != null;) {
			System.out.println(event);
		}
		first.destroy();
		second.destroy();
		System.out.println("destroyed: " + first.getStatus() + " " + second.getStatus());
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Sets the address, template directory, app keys and user credentials before init(), then
	 * initiates the session. It waits up to 5 s for the first event and prints it (null when none
	 * comes).
	 */
	private static HsH5Session open(String[] addr, String name, BlockingQueue<String> events) throws InterruptedException {
		HsH5Session session = HsSessionManager.createSession();
		SessionSettings settings = (SessionSettings) session.getSessionSettings();
		settings.setNetworkAddr(new NetworkAddr(addr[0], Integer.parseInt(addr[1])));
		settings.setTemplatePath(System.getProperty("java.io.tmpdir") + File.separator);
		settings.setAppKey("demo-key");
		settings.setAppSecret("demo-secret");
		settings.setAppVersion("1.0");
		settings.setUserName("alice");
		settings.setUserPassword("alice-password");
		session.init();
		session.initiate((event, msg, s) -> events.add(name + ": " + event));
		System.out.println(events.poll(5, TimeUnit.SECONDS));
		return session;
	}
}
