/*
 * Runs a message session over a network connection: outgoing HsCommMessage objects are wrapped
 * with a protocol header, written to mConnection and tracked in mQueue until an answer or a
 * timeout. Replies from the connection callback go to a dispatcher thread, which matches each one
 * to its request in the queue and routes it to that request's callback, or to the push listener
 * for server pushes. A shared timer calls onTimer, which checks timeouts and sends heartbeats
 * while the status is INITIATED. When the connection closes, the session pauses and resumes up to
 * RESEND_TIMES times, or reports a kick-off or a connection failure. mStatus is shared by all
 * these paths: pause and resume set it to NEW, destroy sets it to DESTROY, and requests are only
 * tracked in any other state.
 */
package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.INetworkServerPush;
import com.wellebex.message.interfaces.IOnSessionEvent;
import com.wellebex.message.template.TemplateParser;
import com.wellebex.message.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

abstract class HsH5SessionBase extends HSMessageFoctory implements
		IH5Session, HsSessionTimer.ITimerCallback {
	static class MessageHolder {
		public HsCommMessage message;
	}

	public static final String H5_PROTOCOL_TEMPLATE = "h5_protocol_template";

	/**
	 * Set to true while handleConnectClosed is retrying; cleared by handleConnected, or when the
	 * retries run out.
	 */
	protected boolean isReconnect;
	/**
	 * NEW until some other state is set; pause and resume both reset it to NEW, and onTimer and
	 * request tracking branch on it.
	 */
	protected IH5Session.SessionStatus mStatus = IH5Session.SessionStatus.NEW;
	protected SessionSettings mSettings = new SessionSettings();
	/**
	 * Holds sent requests awaiting answers; sendMessage and removeSdkMessageFromQueue both lock on
	 * it, so adding and matching never interleave.
	 */
	protected final HsSdkMessageQueue mQueue = new HsSdkMessageQueue(this);
	protected INetworkServerPush mPushCallbackListener;
	protected String mSessionId;

	public String getNowTimer() {
		Date date = new Date();
		// A new formatter is built on each call; the pattern puts a no-break space between date
		// and time, and a plain space is appended.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd\u00a0HH:mm:ss.SSS");
		return sdf.format(date) + " ";
	}
	/**
	 * 请求包类型
	 */
	public static final int H5SDK_MSG_PACKAGE_REQUEST = 0;
	
	/**
	 * 应答包类型
	 */
	public static final int H5SDK_MSG_PACKAGE_ANSWER = 1;
	
	/**
	 * 服务端推送
	 */
	public static final int H5SDK_MSG_PACKAGE_PUSH = 4;
	
	/**
	 * 登录
	 */
	public static final int H5SDK_MSG_LOGIN = 1001;
	
	/**
	 * 登出
	 */
	public static final int H5SDK_MSG_LOGOUT = 1002;
	
	/**
	 * 心跳
	 */
	public static final int H5SDK_MSG_HEARTBEAT = 1003;
	
	/**
	 * 用户资料变更
	 */
	public static final int H5SDK_MSG_CHANGE_USER_INFO = 1007;
	
	/**
	 * 踢人
	 */
	public static final int H5SDK_MSG_USER_KICK_OFF = 1008;
	
	//最近收到的功能号，用于判断是否被踢下线
	protected int functionId;

	protected static final String TEMPLATE_CRC = "template_crc_";
	protected static final String TEMPLATE_VERSION = "template_version_";
	/**
	 * Serves both as the limit on reconnect attempts in handleConnectClosed and as the default
	 * send count for the shorter sendMessage overloads.
	 */
	protected static final int RESEND_TIMES = 3;

	protected NetworkConnection mConnection;
	protected int mCurrentNetworkAddressIndex;
	protected HsThreadPool mHsThreadPool;
	protected HsMessageThread mSenderHandler;
	protected HsMessageThread mDispatchHandler;
	protected IOnSessionEvent mSessionReadyListener;

	/**
	 * 服务端 session id
	 */
	protected byte[] mServerSessionId;

	/**
	 * 记录上次心跳发送的时间
	 */
	protected long mLastHeartbeatSendedTime = -1;


	/**
	 * Each instance registers for timer ticks and starts its sender and dispatcher threads here;
	 * destroy undoes both.
	 */
	protected HsH5SessionBase() {
		HsSessionTimer.register(this);
		startThreads();
	}

	@Override
	public void init() {
		// The template path is built from the settings' template path plus the current host and
		// port, so the address list and template path must be set before init.
		TemplateParser tpl = new TemplateParser(getTemplateFilePath());
		mBizs = tpl.getBizs();
	}

	@Override
	public IH5SessionSettings getSessionSettings() {
		return mSettings;
	}

	@Override
	public void initiate(IOnSessionEvent resp) {
		mSessionReadyListener = resp;
	}

	protected NetworkConnection.IConnectResponse mRecvCallback = new NetworkConnection.IConnectResponse() {
		// Counts consecutive close events; handleConnected resets it to 0.
		private int mTryCount = 0;

		@Override
		public void handleTimeout(HsSdkMessage msg) {
		}

		@Override
		public void handleMessage(final HsSdkMessage sdkMessage) {

			if (mDispatchHandler!=null){

				// The packet is queued to the dispatcher thread first, and its function id is then
				// read here on the receiving thread.
				mDispatchHandler.sendMessage(sdkMessage);

				if (sdkMessage.getCommMessage()!=null){

					//提取功能号，用于帮助在断开连接方法中判断踢人逻辑
					functionId = sdkMessage.getCommMessage().getFuncId();

					// functionId keeps this value, so the same kick-off event can fire again from
					// handleConnectClosed or the heartbeat check.
					if (functionId==H5SDK_MSG_USER_KICK_OFF&&mSessionReadyListener!=null){

						mSessionReadyListener.onEvent(SessionEvents.USER_KICK_OFF, null, HsH5SessionBase.this);

					}
				}
			}

		}

		@Override
		public void handleConnectClosed() {

			System.out.println(LogUtils.getInstance().getNowTimer() + " HsH5Session handleConnectClosed  " + mStatus);

			// Once destroyed, close events are ignored.
			if(mStatus != SessionStatus.DESTROY) {

				// 重连
				if (mTryCount < RESEND_TIMES) {
					// With RESEND_TIMES 3, the first three closes without a handleConnected in
					// between each pause and then resume; the fourth close reports CONNECTED_FAIL.
					mTryCount++;
					isReconnect = true;
					pause();
					// If the last function id received was a kick-off, the session is not resumed;
					// the listener is told instead.
					if (functionId==H5SDK_MSG_USER_KICK_OFF){
						if (mSessionReadyListener!=null){
							mSessionReadyListener.onEvent(SessionEvents.USER_KICK_OFF, null, HsH5SessionBase.this);
						}
					}else {
						resume();
					}
				} else if ( mTryCount >= RESEND_TIMES ){
					isReconnect = false;
					pause();
					if ( mSessionReadyListener != null ) {
						mSessionReadyListener.onEvent(SessionEvents.CONNECTED_FAIL, null, HsH5SessionBase.this);
					}
				}
			}
		}

		@Override
		public void handleConnected () {
			mTryCount = 0;
			isReconnect = false;
		}
	};


	private void startThreads() {
		// The pool is also dropped by pause and recreated by resume; the two message threads stay
		// alive until stopThreads.
		mHsThreadPool = new HsThreadPool();
		mSenderHandler = new HsMessageThread("sender", mSendMessageCallback);
		mSenderHandler.start();
		mDispatchHandler = new HsMessageThread("Dispatcher",
				mDispatchMessageCallback);
		mDispatchHandler.start();
	}

	protected synchronized void stopThreads() {
		if (mHsThreadPool != null) {
			mHsThreadPool.shutdownNow();
			mHsThreadPool = null;
		}
		if (mSenderHandler != null) {
			mSenderHandler.stop();
			mSenderHandler = null;
		}
		if (mDispatchHandler != null) {
			mDispatchHandler.stop();
			mDispatchHandler = null;
		}
	}

	@Override
	public SessionErrors pause() {
		mStatus = IH5Session.SessionStatus.NEW;
		if ( mConnection != null ) {
			mConnection.shutdown();
			mConnection = null;
		}
		if ( mHsThreadPool != null ) {
			// shutdownNow discards send tasks that are still waiting in the pool, so those
			// requests never reach the connection or their callbacks.
			mHsThreadPool.getThreadPoolInstance().shutdownNow();
			mHsThreadPool = null;
		}

		mLastHeartbeatSendedTime = -1;

		return SessionErrors.SUCCESS;
	}

	@Override
	public SessionErrors resume() {

		mStatus = IH5Session.SessionStatus.NEW;

		if ( mHsThreadPool == null ) {
			mHsThreadPool = new HsThreadPool();
		}

		try {
			initiate(mSessionReadyListener);
		} catch (Exception e) {
			e.printStackTrace();
			return SessionErrors.CONNECT_FAILED;
		}

		return SessionErrors.SUCCESS;
	}

	@Override
	public SessionErrors destroy() {
		// Threads are stopped first; with the pool gone, the asynchronous sendMessage overloads
		// drop later requests.
		stopThreads();
		if ( mConnection != null ) {
			mConnection.shutdown();
			mConnection = null;
		}
		HsSessionTimer.remove(this);

		mStatus = SessionStatus.DESTROY;

		HsSessionManager.removeSession(mSessionId);

		return SessionErrors.SUCCESS;
	}

	/**
	 * The body length is taken from data.length, so data must be the serialized body, and null
	 * throws; the message attribute is fixed at 1 and the message id is the function id.
	 */
	protected HsProtoHeader createHeader(byte flag, int funcId, byte[] data) {
		HsProtoHeader header = new HsProtoHeader();
		header.setProtoFlag(flag);
		header.setBodyLength(data.length);
		header.setMessageAttr((short) 1);
		header.setMessageId(funcId);

		return header;
	}

	protected HsSdkMessage createSdkMessage(byte[] data, HsProtoHeader header) {
		HsSdkMessage sdkMessage = new HsSdkMessage(this);
		sdkMessage.setHeader(header);
		sdkMessage.setMessage(data);
		return sdkMessage;

	}

	private HsSdkMessage createSdkMessage(HsCommMessage msg) {
		HsSdkMessage sdkMessage = new HsSdkMessage(this);
		HsProtoHeader header = createHeader(HsSdkMessage.SDK_MSG,
				msg.getFuncId(), msg.serialize());
		sdkMessage.setHeader(header);
		sdkMessage.setMessage(msg);

		return sdkMessage;
	}

	/**
	 * An empty hook that the dispatcher calls for sync packets.
	 */
	protected void processSync(HsSdkMessage sdkMessage) {
	}

	protected void dispatchMessage(HsSdkMessage recvMsg,
			HsSdkMessage sendedmsg) {
		try {
			final HsCommMessage commMessage = recvMsg.getCommMessage();
			int packageType = commMessage.getPackageType();
			long errorNo = commMessage.getErrorNo();

			// Integer.MIN_VALUE marks a reply with no error; any other number, 0 included, is
			// passed on as MSG_PARSE_FAIL together with the reply.
			if (errorNo != Integer.MIN_VALUE) {
				String infoStr = String.format(" ErrorNo: %d  , ErrorInfo: %s",
						errorNo, commMessage.getErrorInfo());
				System.out.println(LogUtils.getInstance().getNowTimer() + infoStr);

				// Pushes go to the push listener, everything else to the request's own callback.
				if (H5SDK_MSG_PACKAGE_PUSH == packageType) {
					if (mPushCallbackListener != null) {
						mPushCallbackListener.handleMessage(
								IH5Session.MessageErrors.MSG_PARSE_FAIL,
								commMessage, HsH5SessionBase.this);
					}
				} else {
					if (sendedmsg != null && sendedmsg.callback != null) {
						sendedmsg.callback.handleMessage(
								IH5Session.MessageErrors.MSG_PARSE_FAIL,
								commMessage);
					}
				}
			} else {
				if (H5SDK_MSG_PACKAGE_PUSH == packageType) {
					if (mPushCallbackListener != null) {
						mPushCallbackListener.handleMessage(
								IH5Session.MessageErrors.MSG_SUCCESS,
								commMessage, HsH5SessionBase.this);
					}
				} else {
					if (sendedmsg != null && sendedmsg.callback != null) {
						sendedmsg.callback.handleMessage(
								IH5Session.MessageErrors.MSG_SUCCESS,
								commMessage);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions from the listeners are printed and swallowed, so the dispatcher thread
			// keeps running.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the queued request that matches the reply, or the reply itself when nothing matches;
	 * it returns null only for null input.
	 */
	protected HsSdkMessage removeSdkMessageFromQueue(HsSdkMessage sdkMessage) {
		HsSdkMessage msg = null;
		if (sdkMessage == null) {
			sdkMessage = msg;
		} else {
			synchronized (mQueue) {
				msg = mQueue.removeMessage(sdkMessage);
				if (msg != null) {
					sdkMessage = msg;
				}
			}
		}
		return sdkMessage;
	}

	/**
	 * Used for resends: a message is written only if connected, and otherwise dropped, while still
	 * returning true.
	 */
	private final HsMessageThread.Callback mSendMessageCallback = new HsMessageThread.Callback() {
		@Override
		public boolean handleMessage(HsSdkMessage msg) {
			if (msg == null) {
				return (false);
			}
			if (mConnection != null && mConnection.isConnected()) {
				send(msg);
			}
			return (true);
		}
	};

	@Override
	public void sendMessage(final HsCommMessage msg, final INetworkResponse resp) {
		// Runs on the pool; if the pool is null, after pause or destroy, the request is dropped
		// with no callback. The settings timeout is in seconds here, so the default 180 waits
		// 180000 ms.
		if (mHsThreadPool != null) {
			mHsThreadPool.getThreadPoolInstance().execute(new Runnable() {
				@Override
				public void run() {
					sendMessage(msg, resp, null, mSettings.getTimeout(),
							RESEND_TIMES);
				}
			});

		}
	}

	@Override
	public void sendMessage(final HsCommMessage msg,
			final INetworkResponse resp, final Object userinfo) {
		if (mHsThreadPool != null) {
			mHsThreadPool.getThreadPoolInstance().execute(new Runnable() {
				@Override
				public void run() {
					sendMessage(msg, resp, userinfo, mSettings.getTimeout(),
							RESEND_TIMES);
				}
			});
		}

	}

	@Override
	public void sendMessage(final HsCommMessage msg,
			final INetworkResponse handler, final Object userinfo,
			final int timeout, final int resendTimes) {

		// session id
		msg.getHeaderRecord().setFieldValue(HsCommMessage.TAG_SESSION_ID, mServerSessionId);

		final HsSdkMessage sdkMsg = createSdkMessage(msg);
		sdkMsg.extra = userinfo;
		sdkMsg.maxSendTimes = resendTimes;
		// The timeout is given in seconds: 60 becomes 60000 ms.
		sdkMsg.timeout = timeout * 1000;
		sdkMsg.callback = handler;
		// 如果没连接则先连接
		if ( mConnection == null || !mConnection.isConnected()) {
			// Reconnects through initiate, which a subclass may override; in this class it only
			// stores the listener.
			initiate(mSessionReadyListener);
		}
		synchronized (mQueue) {
			// Sent under the queue's lock, so its answer can't be dispatched before it is tracked.
			send(sdkMsg);
			// Requests sent while NEW or DESTROY are not tracked, so they get no timeout and the
			// dispatcher finds no match for their answers.
			if (mStatus != SessionStatus.NEW && mStatus != SessionStatus.DESTROY) {
					if (mQueue != null) {
						mQueue.addSdkMessage(sdkMsg);
					}
			}
		}
	}

	/**
	 * When not connected nothing is written, and neither the send time nor sendedTimes changes.
	 */
	private void send(HsSdkMessage sdkMsg) {
		if (mConnection != null && mConnection.isConnected()) {
			mConnection.send(sdkMsg.serialize());
			sdkMsg.setSendTime(System.currentTimeMillis());
			sdkMsg.sendedTimes++;
		}
	}

	/**
	 * Blocks the caller for up to timeout seconds. Answers arrive on the dispatcher thread, so a
	 * call made from that thread waits the full timeout and reports MSG_TIMEOUT.
	 */
	public HsSyncMessage sendMessagesync(HsCommMessage msg, Object userinfo,
			int timeout, int resendTimes) {
		final HsSyncMessage result = new HsSyncMessage();
		INetworkResponse tHandler = new INetworkResponse() {
			@Override
			public void handleMessage(
					MessageErrors errors,
					HsCommMessage msg) {
				result.setErrors(errors);
				result.setMessage(msg);
				synchronized (result) {
					result.notify();
				}
			}
		};
		sendMessage(msg, tHandler, userinfo, timeout, resendTimes);
		try {
			synchronized (result) {
				// The answer may have come before this wait, and its notify gone unheard.
				if (result.getErrors() == null) {
					result.wait(timeout * 1000);
				}
				// On timeout the returned message is the request itself, not a reply.
				if (result.getErrors() == null) {
					result.setErrors(MessageErrors.MSG_TIMEOUT);
					result.setMessage(msg);

				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Keeps the interrupt, and reports the missing answer as a timeout.
			Thread.currentThread().interrupt();
			if (result.getErrors() == null) {
				result.setErrors(MessageErrors.MSG_TIMEOUT);
				result.setMessage(msg);
			}
		}
		return result;
	}

	/**
	 * Hands the message to the sender thread, which writes it only while connected.
	 */
	protected void reSendMessage(HsSdkMessage sdkMsg) {
		if (mSenderHandler != null) {
			mSenderHandler.sendMessage(sdkMsg);
		}
	}

	private final HsMessageThread.Callback mDispatchMessageCallback = new HsMessageThread.Callback() {
		@Override
		public boolean handleMessage(HsSdkMessage sdkMessage) {
			if (sdkMessage == null) {
				return (false);
			}
			HsSdkMessage sendedmsg = removeSdkMessageFromQueue(sdkMessage);

			// Plain messages are dispatched, sync packets go to processSync, and other packets are
			// only removed from the queue.
			if (sdkMessage.isMessage()) {
				if (sendedmsg != null) {
					dispatchMessage(sdkMessage, sendedmsg);
				}
			} else if (sdkMessage.isSyn()) {
				processSync(sdkMessage);
			}
			return (true);
		}

	};

	@Override
	public SessionStatus getStatus() {
		return mStatus;
	}

	@Override
	public boolean setPushCallback(INetworkServerPush handler) {
		mPushCallbackListener = handler;
		return true;
	}

	@Override
	public void onTimer() {
		if (mStatus == SessionStatus.NEW) {
			if (!mQueue.isEmpty()) {
				mQueue.cleanSdkMessageInfo();
			}
		}

		if (mStatus == SessionStatus.INITIATED) {
			mQueue.checkMessageTimeout();
			sendHeartbeatMessage(false);
		}
	}

	/**
	 * Reports MSG_TIMEOUT to the request's callback, passing the request's own message.
	 */
	void onMessageTimeout(HsSdkMessage hsSdkMessage) {
		if (hsSdkMessage != null && hsSdkMessage.callback != null) {
			hsSdkMessage.callback.handleMessage(
					IH5Session.MessageErrors.MSG_TIMEOUT,
					hsSdkMessage.getCommMessage());
		}
	}

	void onSyncTimeout(HsSdkMessage hsSdkMessage) {
		hsSdkMessage.getSequenceNo();

	}

	/**
	 * Returns an empty string when the current index is beyond the address list; IP and port are
	 * joined with no separator, so host h with port 80 gives "h80".
	 */
	protected String getHostAndPort() {
		int addressCount = mSettings.getNetworkAddrList().size();

		String hostAndPort;

		if (addressCount > mCurrentNetworkAddressIndex) {
			NetworkAddr address = mSettings
					.getNetworkAddr(mCurrentNetworkAddressIndex);
			hostAndPort = address.getServerIP() + address.getServerPort();
		} else {
			hostAndPort = "";
		}

		return hostAndPort;
	}

	// 协议模板正文路径
	private String getTemplateFilePath() {
		return mSettings != null ? mSettings.getTemplatePath()
				+ H5_PROTOCOL_TEMPLATE + getHostAndPort() : null;
	}

	public String getSessionId() {
		return mSessionId;
	}
	/**
	 * 设置会话ID
	 * @param sessionId
	 */
	public void setSessionId(String sessionId){
		mSessionId = sessionId;
	}
	/**
	 * 发送心跳包
	 */
	public void sendHeartbeatMessage(boolean forceSend) {

		// Heartbeats are sent only on a live connection.
		if (mConnection == null || !mConnection.isConnected()) {
			return;
		}

		long time = System.currentTimeMillis() - mLastHeartbeatSendedTime;

		// With the default interval of 30000: after 10 s the heartbeat is skipped, after 45 s it
		// is sent, and after 70 s the session pauses and then resumes or reports a kick-off. When
		// no time is recorded (-1), or forceSend is true, the heartbeat is always sent.
		if (mLastHeartbeatSendedTime != -1
				&& (mSettings == null
						|| time < mSettings.getHeartbeatTime() // 未超过心跳间隔时间
						|| time > 60000) && !forceSend) {

			if(mLastHeartbeatSendedTime != -1){
				if(time>60000){
					System.out.println(LogUtils.getInstance().getNowTimer() + " sendHeartbeatMessage,heart beat timeout!");
					pause();

					//被踢下线时通知监听器，否则重连
					if (functionId==H5SDK_MSG_USER_KICK_OFF){

						if (mSessionReadyListener!=null){
							mSessionReadyListener.onEvent(SessionEvents.USER_KICK_OFF, null, HsH5SessionBase.this);
						}

					}else {
						resume();
					}
				}
			}

			return;
		}

		HsCommMessage heartbeatMsg = createMessage(3, H5SDK_MSG_HEARTBEAT, H5SDK_MSG_PACKAGE_REQUEST);

		// Timeout 60 s and one send; the callback records the time on success, failure or timeout
		// alike.
		sendMessage(heartbeatMsg, new INetworkResponse() {
			@Override
			public void handleMessage(MessageErrors result, HsCommMessage msg) {
				mLastHeartbeatSendedTime = System.currentTimeMillis();
			}

		}, null, 60, 1);
	}
}
