/*
 * Holds the configuration that the session reads: request timeout, heartbeat interval, template
 * path, server address list, client identity and user credentials. The constructor fills in
 * defaults, and every other member only stores or returns a value, except the two address-list
 * setters, which replace the whole list.
 */
package com.wellebex.message.net;

import com.wellebex.message.interfaces.IH5SessionSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SessionSettings implements IH5SessionSettings {
	/**
	 * Default request timeout; the session multiplies it by 1000, so 180 gives 180000 ms.
	 */
	final int TIMEOUT = 180;

	private int mTimeout = TIMEOUT;
	private int mQueueSize;
	private String mClientId;
	private String mClientSecret;
	private String mClientVersion;
	private String mClientType;
	private String mOSType;
	private ArrayList<NetworkAddr> mNetworkAddrList = new ArrayList<NetworkAddr>();
	private int mDefaultNetworkAddr = 0;
	private String mTemplatePath;
	private int mHeartbeatTime;
	private String mUserName;
	private String mUserPassword;
	private String mSecret;

	public SessionSettings() {
		super();
		// Defaults: client type "mobile", the OS type joined from the JVM's os.name and os.version
		// properties, and a 30000 ms heartbeat.
		this.mClientType = "mobile";

		Properties props = System.getProperties();
		this.mOSType = props.getProperty("os.name") + " "
				+ props.getProperty("os.version");
		mHeartbeatTime=30*1000;
	}
	
	/**
	 * Compared against elapsed milliseconds in the heartbeat check; with a value above 60000, such
	 * as 90000, an unforced check either waits or hits the 60000 ms limit, so the timer never
	 * sends a heartbeat.
	 */
	public void setHeartbeatTime(int milliseconds){
		mHeartbeatTime=milliseconds;
	}
	@Override
	public int getHeartbeatTime(){
		return mHeartbeatTime;
	}

	@Override
	public void setTimeout(int milliseconds) {
		mTimeout = milliseconds;
	}

	@Override
	public int getTimeout() {
		return mTimeout;
	}

	@Override
	public void setTemplatePath(String path) {
		mTemplatePath = path;
	}

	@Override
	public String getTemplatePath() {
		return mTemplatePath;
	}

	@Override
	public void setQueueSize(int size) {
		mQueueSize = size;
	}

	@Override
	public int getQueueSize() {
		return mQueueSize;
	}

	@Override
	public void setAppKey(String clientID) {
		mClientId = clientID;
	}

	@Override
	public void setAppSecret(String clientSecret) {
		mClientSecret = clientSecret;
	}

	@Override
	public void setAppVersion(String clientVersion) {
		mClientVersion = clientVersion;
	}

	@Override
	public void setNetworkAddr(NetworkAddr address) {
		// Replaces the whole list with this single entry.
		mNetworkAddrList.clear();
		mNetworkAddrList.add(address);
	}

	@Override
	public void setNetworkAddrList(List<NetworkAddr> address) {
		// Copied first, so the list from getNetworkAddrList can be passed back. A null list throws
		// NullPointerException and keeps the old entries.
		List<NetworkAddr> copy = new ArrayList<>(address);
		mNetworkAddrList.clear();
		mNetworkAddrList.addAll(copy);
	}
	
	@Override
	public NetworkAddr getNetworkAddr(int index) {
		// Returns null for an index outside the list, rather than throwing.
		if (index >= 0 && index < mNetworkAddrList.size())
			return mNetworkAddrList.get(index);
		else
			return null;
	}

	@Override
	public void setDefaultNetworkAddr(int index) {
		mDefaultNetworkAddr = index;
	}

	@Override
	public List<NetworkAddr> getNetworkAddrList() {
		// Returns the live list, so changes made through it alter these settings.
		return mNetworkAddrList;
	}

	@Override
	public void setClientType(String clientType) {
		mClientType = clientType;

	}

	@Override
	public String getClientType() {
		return mClientType;
	}

	@Override
	public void setOSType(String ostype) {
		mOSType = ostype;
	}

	@Override
	public String getOSType() {
		return mOSType;
	}

	@Override
	public String getAppKey() {
		return mClientId;
	}

	@Override
	public String getAppSecret() {
		return mClientSecret;
	}

	@Override
	public String getAppVersion() {
		return mClientVersion;
	}

	@Override
	public int getDefaultNetworkAddr() {
		return mDefaultNetworkAddr;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;

	}

	public String getUserPassword() {
		return mUserPassword;
	}

	public void setUserPassword(String userPassword) {
		mUserPassword = userPassword;

	}

	public void setCommunicationSecret(String secret) {
		mSecret = secret;
	}

	public String getSecret() {
		return mSecret;
	}
}
