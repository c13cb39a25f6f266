/*
 * Opens a TCP socket to one address with a 5-second connect limit, then starts a daemon reader
 * thread that decodes frames with HsSdkMessage.read and hands each one to the response callback.
 * The callback hears handleConnected on success, and handleConnectClosed on a failed connect or
 * when reading ends by error, unless shutdown caused the error. send is synchronized, so frames
 * written from several threads do not interleave.
 */
package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsSdkMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP link to a server; a reader thread hands each whole frame to the callback.
 */
public class NetworkConnection {
	public interface IConnectResponse {
		void handleTimeout(HsSdkMessage msg);

		void handleMessage(HsSdkMessage msg);

		void handleConnectClosed();

		void handleConnected();
	}

	private final NetworkAddr mAddr;
	private final HSMessageFoctory mFactory;
	private final IConnectResponse mResponse;
	private final Socket mSocket = new Socket();
	private volatile boolean mShutdown;

	public NetworkConnection(NetworkAddr addr, HSMessageFoctory factory, IConnectResponse response) {
		mAddr = addr;
		mFactory = factory;
		mResponse = response;
	}

	/**
	 * A failed connect is told by handleConnectClosed and gives false.
	 */
	public boolean connect() {
		try {
			mSocket.connect(new InetSocketAddress(mAddr.getServerIP(), mAddr.getServerPort()), 5000);
		} catch (IOException e) {
			mResponse.handleConnectClosed();
			return false;
		}
		// handleConnected runs before the reader starts, so it comes ahead of any handleMessage.
		mResponse.handleConnected();
		Thread reader = new Thread(this::read, "reader");
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(mSocket.getInputStream());
			while (true) {
				mResponse.handleMessage(HsSdkMessage.read(in, mFactory));
			}
		} catch (IOException e) {
			// shutdown sets the flag before closing, so the read failure it causes is not reported
			// as a drop.
			if (!mShutdown) {
				mResponse.handleConnectClosed();
			}
		}
	}

	/**
	 * A failed write leaves the reader to find the link closed.
	 */
	public synchronized void send(byte[] data) {
		try {
			mSocket.getOutputStream().write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isConnected() {
		// Socket.isConnected stays true after close, hence the extra isClosed check.
		return mSocket.isConnected() && !mSocket.isClosed();
	}

	public void shutdown() {
		mShutdown = true;
		try {
			mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
