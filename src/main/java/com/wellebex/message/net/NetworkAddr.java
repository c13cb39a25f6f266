/*
 * Holds a server host string and port, which NetworkConnection uses as its connect target.
 */
package com.wellebex.message.net;

public class NetworkAddr {
	private final String mServerIP;
	private final int mServerPort;

	public NetworkAddr(String serverIP, int serverPort) {
		mServerIP = serverIP;
		mServerPort = serverPort;
	}

	public String getServerIP() {
		return mServerIP;
	}

	public int getServerPort() {
		return mServerPort;
	}
}
