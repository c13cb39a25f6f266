/*
 * Declares the settings a session reads: app key, secret and version, client and OS type, timeout,
 * template path, queue size, heartbeat time, and a list of server addresses with a default index.
 */
package com.wellebex.message.interfaces;

import com.wellebex.message.net.NetworkAddr;

import java.util.List;

/**
 * A session's settings.
 */
public interface IH5SessionSettings {
	int getHeartbeatTime();

	/**
	 * HsH5Session passes getTimeout as the login request's timeout.
	 */
	void setTimeout(int milliseconds);

	int getTimeout();

	void setTemplatePath(String path);

	String getTemplatePath();

	void setQueueSize(int size);

	int getQueueSize();

	void setAppKey(String clientID);

	void setAppSecret(String clientSecret);

	void setAppVersion(String clientVersion);

	void setNetworkAddr(NetworkAddr address);

	void setNetworkAddrList(List<NetworkAddr> address);

	/**
	 * HsH5Session connects to the address at the session's current index.
	 */
	NetworkAddr getNetworkAddr(int index);

	void setDefaultNetworkAddr(int index);

	List<NetworkAddr> getNetworkAddrList();

	void setClientType(String clientType);

	String getClientType();

	void setOSType(String ostype);

	String getOSType();

	String getAppKey();

	String getAppSecret();

	String getAppVersion();

	int getDefaultNetworkAddr();
}
