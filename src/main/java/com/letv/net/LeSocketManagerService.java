/*
 * Keeps one TCP connection to the server address in Config and exchanges JSON messages over it,
 * each framed between the characters 0x1 and 0x2. Device reports are relayed to registered
 * DeviceStateListeners, broadcasts and EventBus. onCreate builds the main-thread handler and
 * registers a receiver. onStartCommand connects only after login, by posting CONNECT_SOCKET; its
 * handling closes the old socket and calls connectSocket, which starts a reader thread that posts
 * each frame back as HANDLE_ACT for handleAct to dispatch by code. A heartbeat runnable and the
 * reader's failure paths schedule further CONNECT_SOCKET messages, and mNotDestroy decides whether
 * HANDLE_ACT and CONNECT_SOCKET are acted on at all.
 */
package com.letv.net;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.letv.activity.SplashActivity;
import com.letv.event.DownloadState;
import com.letv.event.OnDownloadStateChangeEvent;
import com.letv.service.DeviceStateListener;
import com.letv.service.MediaType;
import com.letv.service.PlayState;
import com.letv.util.Config;
import com.letv.util.LePreferences;
import com.letv.util.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.orange_box.storebox.StoreBox;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LeSocketManagerService extends Service {

	static final String TAG = "LeSocketManagerService";
	static final int HANDLE_ACT = 1001;
	static final int CONNECT_SOCKET = 1002;
	static final int DISCONNECT_SOCKET = 1003;
	static final int UPDATE_MACHINE_INFO = 1004;
	static final int GET_DOWNLIST_LIST = 1005;
	static final int DEVICE_LOST = 1006;
	static final int CLOSE_SOCKET = 1007;
	/**
	 * Throttle state for connectSocket: lastMillSec is the time of the last accepted connect and
	 * stays 0 until the first one.
	 */
	private long currentMillSec, timeInterval, lastMillSec;
	/**
	 * Set only by a successful sendMsg, not by sendSocket, so the heartbeat measures its wait from
	 * the last heartbeat it sent.
	 */
	private long sendTime = 0;
	long lastTime = 0;
	/**
	 * Time of the last received frame whose text contains "heartbeat" or "connect"; once non-zero,
	 * sendMsg fails when 20 s pass without such a frame.
	 */
	long lastSocketTime = 0;

	/**
	 * Character codes that open and close each outgoing frame; the reader tests the literals 0x1
	 * and 0x2, so both sides must stay in step.
	 */
	public static int PREFIX = 1;
	public static int SUFFIX = 2;
	private static final long RECONNECT_TIMEOUT = 2000;
	private static final long MAX_TIMEOUT = 30000;

	/**
	 * Connect target, refilled from Config on each request; the mac-id receiver and CONNECT_SOCKET
	 * reuse the last values.
	 */
	String mIp;
	int mPort;
	/**
	 * Replaced by each connect thread and set to null by disconnectSocket or when the server
	 * closes the stream.
	 */
	Socket mSocket;
	int mReconnectTimes = 0;
	/**
	 * Gate for HANDLE_ACT and CONNECT_SOCKET: while false, queued frames and reconnects are
	 * dropped when handled.
	 */
	boolean mNotDestroy = false;
	
	ConnectivityManager connectivityManager;
	NetworkInfo info;
	/**
	 * mWifiStatus picks flag_online 1 or 0 when a heartbeat fails; isConnect is set once a connect
	 * was requested, and the connectivity receiver reconnects only after that.
	 */
	boolean mSocketStatus = false;
	boolean mWifiStatus = false;
	boolean isConnect = false;
	
	private List<DeviceStateListener> mDeviceStateListeners;

	private BroadcastReceiver mReceiver;
	/**
	 * Makes onUpgrade reach listeners at most once per service instance; nothing resets it.
	 */
	private boolean mDeviceHasUpgraded = false;
	private Handler mHandler = null;

	private static final long HEART_BEAT_RATE = 9 * 1000;
	/**
	 * Reacts to five actions. Losing the network sets mWifiStatus false and broadcasts flag_online
	 * 0. Regaining it after a connect was requested schedules a reconnect in 6 s when there is no
	 * socket or it never connected. A voice upload is forwarded to the device. A mac-id change
	 * disconnects and reconnects to the last mIp and mPort 2 s later.
	 */
	private void initReceiver() {
		this.mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					connectivityManager = (ConnectivityManager) context
							.getSystemService(CONNECTIVITY_SERVICE);
					info = connectivityManager.getActiveNetworkInfo();
					if (info == null || !info.isAvailable()) {
						mWifiStatus = false;
						Intent intentDEVICE_CONNECT_STATUS = new Intent(
								"hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
						intentDEVICE_CONNECT_STATUS.putExtra("flag_online", 0);
						context
								.sendBroadcast(intentDEVICE_CONNECT_STATUS);
					} else if(isConnect){
						mWifiStatus = true;
						if(mSocket==null || !mSocket.isConnected()){
							System.out.println("=========connect====socket====wifi====");
							// Collapses a burst of connectivity broadcasts into a single pending
							// connect.
							mHandler.removeMessages(CONNECT_SOCKET);
							mHandler.sendEmptyMessageDelayed(CONNECT_SOCKET, 6000);
						}
					}
				} else if (action
						.equals("com.letv.lebao.videoplaystate")) {
				} else if (action
						.equals("com.letv.lebao.voiceUpload")) {
					sendVoiceMessage(intent.getStringExtra("stream"));
				} else if (action
						.equals("com.letv.lebao.book")) {
				} else if (action
						.equals("macid.changed.event")) {
					// Cleared while disconnecting so frames and reconnects already queued are
					// ignored during the 2 s gap; the delayed runnable sets it again before
					// connecting, though connectSocket's 30 s throttle may postpone the actual
					// connect.
					mNotDestroy  = false;
					disconnectSocket();
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mNotDestroy  = true;
							connectSocket(mIp, mPort);
						}
					}, RECONNECT_TIMEOUT);
				}
			}
		};
	}

	/**
	 * Replaces the handler after removing every callback and message queued on the old one.
	 * connectSocket calls it, so each accepted connect also drops a pending heartbeat, a pending
	 * reconnect and frames not yet handled.
	 */
	@SuppressLint("HandlerLeak")
	private void prepareHanlder() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// HANDLE_ACT and CONNECT_SOCKET depend on mNotDestroy; DISCONNECT_SOCKET,
				// DEVICE_LOST and CLOSE_SOCKET are always handled.
				if((HANDLE_ACT == msg.what) && mNotDestroy){
					handleAct( (String)(msg.obj) );
				}else if ( (CONNECT_SOCKET == msg.what) && mNotDestroy) {
					mHandler.removeMessages(CONNECT_SOCKET);
					// Without a network nothing is rescheduled here; the connectivity receiver
					// posts the next CONNECT_SOCKET when the network returns.
					if(Tools.isNetworkAvaible(LeSocketManagerService.this)){
						Log.d("connect", mIp + "," + mPort);
						isConnect = true;
						System.out.println("========connect======="+mIp+";;;"+mPort);
						mNotDestroy  = false;
						// The old socket is closed before the new one is opened, so its reader
						// thread ends instead of competing for mSocket.
						disconnectSocket();
						mNotDestroy  = true;
						connectSocket(mIp, mPort);
					}
				}else if (DISCONNECT_SOCKET == msg.what){
					disconnectSocket();
				}else if (msg.what == DEVICE_LOST) {
					if (mDeviceStateListeners != null) {
						for (DeviceStateListener dsl : mDeviceStateListeners) {
							dsl.onConnectionChanged(false);
						}
					}
				} else if (msg.what == CLOSE_SOCKET) {
					if (mDeviceStateListeners != null) {
						for (DeviceStateListener dsl : mDeviceStateListeners) {
							dsl.onConnectionChanged(false);
						}
					}
					if (mHandler != null) {
						mHandler.removeCallbacks(heartBeatRunnable);
						mHandler.removeMessages(HANDLE_ACT);
					}
				}
			}
		};
	}

	/**
	 * The listener list and handler must exist before the receiver is registered, because its
	 * callbacks use both. The connectivity action string is the value of
	 * ConnectivityManager.CONNECTIVITY_ACTION, which onReceive compares against.
	 */
	private void init() {
		mDeviceStateListeners = new ArrayList<DeviceStateListener>();

		this.prepareHanlder();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		localIntentFilter.addAction("com.letv.lebao.videoplaystate");
		localIntentFilter.addAction("com.letv.lebao.voiceUpload");
		localIntentFilter.addAction("com.letv.lebao.book");
		localIntentFilter.addAction("macid.changed.event");
		this.initReceiver();
		registerReceiver(this.mReceiver, localIntentFilter);

	}

	/**
	 * A listener added twice receives each callback twice; removal takes out one occurrence per
	 * call.
	 */
	public void setDeviceStateListener(DeviceStateListener deviceStateListener) {
		mDeviceStateListeners.add(deviceStateListener);
	}

	public void removeDeviceStateListener(DeviceStateListener deviceStateListener) {
		mDeviceStateListeners.remove(deviceStateListener);
	}

	/**
	 * Does nothing before login; the START_STICKY restart path calls this again and repeats the
	 * check.
	 */
	public void startSocketConn() {
		if (SplashActivity.isLogin) {
			this.requestToSer();
		}
	}

	/**
	 * Only acts when there is no socket or it is closed. Without a network, the connect is left to
	 * the receiver, which makes it once the network is back.
	 */
	private void requestToSer(){
		if(mSocket==null ||mSocket.isClosed()){
			if (Tools.isNetworkAvaible(this)) {
				Log.d(TAG, "wifi is connected");
				if(!mNotDestroy){
					mNotDestroy  = true;
				}
				getIpPortAndConnectServer();
			}else{
				Log.d(TAG, "wifi is not connected");
				// Records the target and sets the flags so the receiver's later CONNECT_SOCKET
				// passes the mNotDestroy gate and has an address.
				mNotDestroy = true;
				isConnect = true;
				mIp = Config.g_ServerIP;
				mPort = Config.FILE_PORT;
			}
		}
	}
	
	/**
	 * Runs the teardown in onDestroy without stopping the service itself; handleAct calls it for
	 * code -3.
	 */
	public void exitSocketConn(){
		onDestroy();
	};

	@Override
	public void onCreate() {
		// Listeners, handler and receiver are set up before anything can bind or start the
		// service.
		this.init();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startSocketConn();
		// If the process is killed, the system recreates the service and calls this again, so the
		// login check and connect repeat.
		return START_STICKY;
	}
	

	/**
	 * Clearing mNotDestroy first means a reconnect that the reader thread posts after this
	 * teardown is still delivered, but ignored. The CLOSE_SOCKET that disconnectSocket posts is
	 * removed by the next lines, so listeners get no onConnectionChanged(false) from it.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		mNotDestroy = false;
		this.disconnectSocket();
		if (mHandler != null) {
			mHandler.removeCallbacks(heartBeatRunnable);
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			// Nulling the receiver keeps a second call, from exitSocketConn and then the system,
			// from unregistering it twice, which Android rejects with an exception.
			mReceiver = null;
		}
	}

	private void getIpPortAndConnectServer() {
		mIp = Config.g_ServerIP;
		mPort = Config.FILE_PORT;
		// Replaces any delayed connect with an immediate one; it runs only because requestToSer
		// has just set mNotDestroy.
		mHandler.removeMessages(CONNECT_SOCKET);
		mHandler.sendEmptyMessage(CONNECT_SOCKET);
	}
	
	/**
	 * Picture-book commands use code 130 with the phone number as macid and the device id as "to";
	 * starting and stopping always name page 1. The boolean from sendSocket is discarded, so a
	 * failed send is not reported.
	 */
	public void startBookConversation(int bookId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("macid", Config.PHONE_NUM);
			jsonObject.put("to", Config.MAC_ID);
			jsonObject.put("op", "play");
			jsonObject.put("id", bookId);
			jsonObject.put("page", 1);
			String bookCmd = fabricateCommand(jsonObject, 130);
			Log.e("TAG send 130=================>", bookCmd);
			this.sendSocket(bookCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void stopBookConversation(int bookId) {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("macid", Config.PHONE_NUM);
			jsonObject.put("to", Config.MAC_ID);
			jsonObject.put("op", "over");
			jsonObject.put("id", bookId);
			jsonObject.put("page", 1);
			String bookCmd = fabricateCommand(jsonObject, 130);
			Log.e("TAG send 130=================>", bookCmd);
			this.sendSocket(bookCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void turnToPage(int bookId, int pageIndex) {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("macid", Config.PHONE_NUM);
			jsonObject.put("to", Config.MAC_ID);
			jsonObject.put("op", "page");
			jsonObject.put("id", bookId);
			jsonObject.put("page", pageIndex);
			String bookCmd = fabricateCommand(jsonObject, 130);
			Log.e("TAG send 130=================>", bookCmd);
			this.sendSocket(bookCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an uploaded voice message (its address) to the device, as code 120 carries the
	 * device's voice messages to the phone.
	 */
	public void sendVoiceMessage(String voiceUrl) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("macid", Config.PHONE_NUM);
			jsonObject.put("to", Config.MAC_ID);
			jsonObject.put("stream", voiceUrl);
			String voiceCmd = fabricateCommand(jsonObject, 120);
			Log.e("TAG send 120=================>", voiceCmd);
			this.sendSocket(voiceCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First frame on every new socket, sent from the reader thread so sendSocket writes directly.
	 * Here the device id goes under "macid" and the phone number under "uid", the reverse of the
	 * other commands' roles.
	 */
	private void connectMac(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("macid", Config.MAC_ID);
			jsonObject.put("uid", Config.PHONE_NUM);
			String connCmd = fabricateCommand(jsonObject, 200);
			Log.e("TAG send 200=================>", connCmd);
			this.sendSocket(connCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posted on the main-thread handler, so sendMsg hands its write to SEND_EXECUTOR. On a failed
	 * send it schedules CONNECT_SOCKET in 1 s and broadcasts flag_online 1 with a network or 0
	 * without; on success it broadcasts 2. In both cases it reposts itself. Example: sendTime 5000
	 * ms ago gives a repost after 4000 ms and no send.
	 */
	private final Runnable heartBeatRunnable = new Runnable() {
		
		@Override
		public void run() {
			long beginTime = System.currentTimeMillis();
			long time = beginTime - sendTime;
			
			try {
				// If less than HEART_BEAT_RATE has passed since the last sendMsg, nothing is sent
				// and the runnable runs again when HEART_BEAT_RATE has passed.
				if((time) >= HEART_BEAT_RATE){
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("uid", String.valueOf(Config.PHONE_NUM));
					// The code 210 frame is written out literally, with the same PREFIX and SUFFIX
					// framing that fabricateCommand produces.
					String heart = new StringBuilder(""+(char)PREFIX).append("{\"data\": {\"uid\":\""+ Config.PHONE_NUM + "\"}, \"code\": 210}").append((char)SUFFIX).toString();
					Log.e( "heart command", heart );
					boolean isSuccess = sendMsg(heart);
					mSocketStatus = isSuccess;
					System.out.println("======devlog====socket==sendmsg="+heart+";;;"+isSuccess);
					Intent intentDEVICE_CONNECT_STATUS = new Intent("hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
					if(!isSuccess){
						mHandler.removeCallbacks(heartBeatRunnable);
						mHandler.removeMessages(CONNECT_SOCKET);
						mHandler.sendEmptyMessageDelayed(CONNECT_SOCKET, 1000);
						System.out.println("=========connect====socket====heart====");
						if(mWifiStatus){
							intentDEVICE_CONNECT_STATUS.putExtra("flag_online", 1);
						}else{
							intentDEVICE_CONNECT_STATUS.putExtra("flag_online", 0);
						}
					}else {
						intentDEVICE_CONNECT_STATUS.putExtra("flag_online", 2);
					}
					sendBroadcast(intentDEVICE_CONNECT_STATUS);
					mHandler.postDelayed(this,HEART_BEAT_RATE);
				} else {
					mHandler.postDelayed(this, HEART_BEAT_RATE - time);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Starts one reader thread per accepted call; the blocking Socket constructor and the reads
	 * run there, and results return to the main thread only through mHandler messages.
	 */
	private void connectSocket(final String ip, final int port){
		currentMillSec = System.currentTimeMillis();
		timeInterval = currentMillSec - lastMillSec;
		// Reconnects are throttled: with lastMillSec still 0 the interval equals the current time,
		// so the first call always connects; after that, a call within 30 s of the last accepted
		// one is tried again once more than 30 s have passed.
		if (timeInterval == currentMillSec || timeInterval > MAX_TIMEOUT) {
			lastMillSec = currentMillSec;
			// The fresh handler set here is the one the new thread posts frames, DEVICE_LOST and
			// reconnects to.
			prepareHanlder();
			System.out.println("================connect===================");
			Log.d("socket", "================connect===================");
			mIp = ip;
			mPort = port;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The local copy lets the end-of-stream check tell whether mSocket still
						// holds this thread's socket or was cleared or replaced meanwhile.
						final Socket socket = mSocket = new Socket(mIp, mPort);
						mSocket.setKeepAlive(true);
						
						BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
						connectMac();
						// The heartbeat starts 300 ms after the connect frame, on the handler that
						// this connect created.
						mHandler.postDelayed(heartBeatRunnable,300);
						// Its body runs at most once: the inner read loop ends only at end of
						// stream or by exception, and afterwards the code either throws or breaks.
						while (mSocket != null
								&& mSocket.isConnected()
								&& !mSocket.isClosed()
								&& !mSocket.isInputShutdown()
								&& !mSocket.isOutputShutdown()) {
							Log.d("socket", "read begin");
							StringBuffer sbf = new StringBuffer();
							char[] buf = new char[32];
							int readCount = 0;
							while ((readCount = in.read(buf, 0, buf.length)) > 0) {
								Log.d("socket", "read 32");
								// a message starts with 0x1 and ends with 0x2
								for (int i = 0; i < readCount; i++) {
									// sbf survives across 32-character reads, so a frame split
									// between reads is joined. Example: one read holding a whole
									// frame followed by 0x1 and a partial frame emits the first
									// frame and keeps the start of the second. Characters before
									// any 0x1 are collected as well.
									if (buf[i] == 0x1) {
										sbf = new StringBuffer();
									} else if (sbf != null && buf[i] != 0x2) {
										sbf.append(buf[i]);
									}else if (buf[i] == 0x2) {
										// read over
										if (sbf.toString().length() > 0) {
											Log.d("socket", "content == " + sbf.toString());
											String frame = sbf.toString();
											// Any frame containing either word anywhere refreshes
											// lastSocketTime, which keeps sendMsg's 20 s check
											// passing.
											if(frame.contains("heartbeat") || frame.contains("connect")){
												lastSocketTime = System.currentTimeMillis();
											}
											// Parsing happens on the handler thread, not here; the
											// frame is queued to the handler field that is current
											// at this moment.
											mHandler.obtainMessage(HANDLE_ACT, sbf.toString()).sendToTarget();
										}
										// the rest of the read goes on to the next frame
										sbf = new StringBuffer();
									}
								}
								Log.d("socket", "read another 32");
							}
							// End of stream. Unless this service shut the input down to disconnect,
							// the server closed the connection: it is lost, as below.
							if (mSocket == socket && !socket.isInputShutdown()) {
								mSocket = null;
								socket.close();
								throw new SocketException("Connection closed by the server");
							}
							break;
						}
					} catch (SocketException e) {
						mHandler.obtainMessage(DEVICE_LOST).sendToTarget();
						e.printStackTrace();
						sendReconnectMsg();
					} catch(UnknownHostException e){
						mHandler.obtainMessage(DEVICE_LOST).sendToTarget();
						e.printStackTrace();
						Intent intentDEVICE_CONNECT_STATUS = new Intent("hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
						intentDEVICE_CONNECT_STATUS.putExtra("flag_online", 0);
						sendBroadcast(intentDEVICE_CONNECT_STATUS);
						sendReconnectMsg();
					} catch (IOException e) {
						mHandler.obtainMessage(DEVICE_LOST).sendToTarget();
						e.printStackTrace();
						sendReconnectMsg();
					} catch (Exception e) {
						mHandler.obtainMessage(DEVICE_LOST).sendToTarget();
						e.printStackTrace();
						sendReconnectMsg();
					} finally {
						Log.d(TAG, "exit for exception above reconnect");
					}
				}
			}).start();
		} else {
			// Retries once the window has passed. Example: last accepted connect at 100000 ms,
			// call at 115000: interval 15000, so the retry comes after 15001 ms, at 130001, when
			// the interval is 30001 and passes.
			mHandler.sendEmptyMessageDelayed(CONNECT_SOCKET, 30001L - timeInterval);
		}
	}
	
	/**
	 * Replaces any pending connect with one in 2 s, only when there is no socket or it never
	 * connected; a Java socket stays connected in that sense even after it is closed.
	 */
	private void sendReconnectMsg(){
		if((mSocket==null) || !mSocket.isConnected()){
			mHandler.removeMessages(CONNECT_SOCKET);
			mHandler.sendEmptyMessageDelayed(CONNECT_SOCKET, RECONNECT_TIMEOUT);
		}
		
	}

	/**
	 * Returns true when sending one byte of urgent data throws, for any reason; a successful send
	 * does not show that the peer is reading.
	 */
	public Boolean isServerClose(Socket socket) {
		try {
			socket.sendUrgentData(0);// 发送1个字节的紧急数据
			return false;
		} catch (Exception se) {
			return true;
		}
	}
	/**
	 * Only a fully open socket is shut down and closed; a failure part way still leaves mSocket
	 * null. Shutting down input lets a blocked reader finish, and because mSocket is no longer its
	 * socket the reader skips the server-close path.
	 */
	public void disconnectSocket() {
		if (mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown() && !mSocket.isOutputShutdown()) {
			try {
				mSocket.shutdownInput();  
				mSocket.shutdownOutput(); 
				mSocket.close();
				mSocket = null;
				Log.e("LeSocketManagerService","exitexitexitexitexitexitexitexitexitexitexitexitexitexitexit");
			} catch (Exception e) {
				mSocket = null;
				e.printStackTrace();
			}
		}
		// CLOSE_SOCKET is posted even when there was no open socket. When handled, it tells
		// listeners the device is disconnected, stops the heartbeat and drops the frames still
		// queued. A reconnect queued after it is kept.
		if (mHandler != null) {
			mHandler.obtainMessage(CLOSE_SOCKET).sendToTarget();
		}
	}
	
	/**
	 * Runs on the handler thread for each frame. Frames without a code are ignored, and JSON
	 * errors, including a missing "data" for code 150, are only logged. Code 100 "connect" reports
	 * a connection and then requests device details; any other type reports a disconnect.
	 */
	private void handleAct(String data){
		try {
			JSONObject jsonData = new JSONObject(data);
			if (!jsonData.isNull("code")){
				int code = jsonData.getInt("code");
				switch (code) {
				case 100:
					if ( jsonData.has("type") )
			        {
						Log.e(TAG, "Device connection reponse is =====>"+jsonData.getString("type") );
						if("connect".equals(jsonData.getString("type"))){
							if (mDeviceStateListeners != null) {
				            	for (DeviceStateListener listener : mDeviceStateListeners) {
									listener.onConnectionChanged(true);
								}
				            }
							requestDeviceDetails();
						}else{
							if (mDeviceStateListeners != null) {
				            	for (DeviceStateListener listener : mDeviceStateListeners) {
									listener.onConnectionChanged(false);
								}
				            }
						}
			        }
					break;
				case 102:
					if ( jsonData.has("data") )
			        {
			            parseDeviceActionResponse(jsonData.getJSONObject("data"));
			        }
					break;
				case 120:
					if ( jsonData.has("data") )
			        {
			            parseVoiceMessageResponse(jsonData.getJSONObject("data"));
			        }
					break;
				case 130:
					if ( jsonData.has("data") )
			        {
			            parseBookInfo(jsonData.getJSONObject("data"));
			        }
					break;
				case 140:
					// Only short frames are taken: {"code":140,"data":1} is 21 characters, so its
					// data is stored; a longer frame is skipped.
					if ( !jsonData.isNull("data") && data.length() < 25) {
						Config.isDeviceOnline = jsonData.getInt("data");
					}
					break;
				case 150:
					parseRtmpConnection(jsonData.getJSONObject("data"));
					break;
				case 200:
					if ( jsonData.has("data") )
			        {
			            parseConnection(jsonData.getJSONObject("data"));
			        }
					break;
				case 210:
					if ( jsonData.has("data") )
			        {
			            // The whole frame is passed, so parseHeartbeat looks for "type" at the top
			            // level, not inside "data".
			            parseHeartbeat(jsonData);
			        }
					break;
				case -3:
					// Teardown comes first, so mNotDestroy is false and later queued frames are
					// dropped; listeners are still told of the remote login.
					exitSocketConn();
					if (mDeviceStateListeners != null) {
						for (DeviceStateListener dsl : mDeviceStateListeners) {
							dsl.onRemoteLogin();
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "sucess" is compared exactly as spelled; "stop" and "error" report failure, and any other op
	 * is ignored.
	 */
	private void parseRtmpConnection(JSONObject jsonObject) {
		if(jsonObject.has("op")){
			try {
				String state = jsonObject.getString("op");
				if(state.equals("sucess")){
					if (mDeviceStateListeners != null) {
		            	for (DeviceStateListener listener : mDeviceStateListeners) {
							listener.onRTMPServerConnection(true);
						}
		            }
				}else if(state.equals("stop") || state.equals("error")){
					if (mDeviceStateListeners != null) {
		            	for (DeviceStateListener listener : mDeviceStateListeners) {
							listener.onRTMPServerConnection(false);
						}
		            }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Acts only when "update" is present. Listeners hear onUpgrade and onPowerChanged before the
	 * broadcast is built; if macid, power, volume, version, discsize, usesize or lightopen is
	 * missing, the exception is caught and no broadcast is sent. The version's non-digits are
	 * stripped, so "V2.0.3" gives 203.
	 */
	private void parseMachineInfo(JSONObject jsonObject) {
		if (jsonObject.has("update")) {
			try {
				int updateStatus = jsonObject.getInt("update");
				if (mDeviceStateListeners != null && !mDeviceHasUpgraded) {
            		for(DeviceStateListener dsl : mDeviceStateListeners){
            			dsl.onUpgrade(updateStatus);
            		}
            		mDeviceHasUpgraded = true;
            	}
				
				if (jsonObject.has("power")) {
					int powerLevel = jsonObject.getInt("power");
					if (mDeviceStateListeners != null) {
						for(DeviceStateListener dsl : mDeviceStateListeners){
							 dsl.onPowerChanged(powerLevel);
						}
					}
				}
				
				Intent macInfoChangedIntent = new Intent("device.details.update.event");
				macInfoChangedIntent.putExtra("macid", jsonObject.getString("macid"));
				macInfoChangedIntent.putExtra("power", jsonObject.getInt("power"));
				macInfoChangedIntent.putExtra("volume", jsonObject.getInt("volume"));
				macInfoChangedIntent.putExtra("version", jsonObject.getString("version"));
				
				SplashActivity.CURRENT_DEVICE_VERSION = Tools.strToInt(jsonObject.getString("version").replaceAll("\\D+", ""));
				if(!SplashActivity.isDeviceVersionMatch) {
					checkIfDeviceMatch(jsonObject.getString("version"));
				}
				
				macInfoChangedIntent.putExtra("discsize", jsonObject.getLong("discsize"));
				macInfoChangedIntent.putExtra("usesize", jsonObject.getLong("usesize"));
				macInfoChangedIntent.putExtra("lightopen", jsonObject.getInt("lightopen"));
				if(jsonObject.has("brightness")) {
					macInfoChangedIntent.putExtra("brightness", jsonObject.getInt("brightness"));
				}
				
				sendBroadcast(macInfoChangedIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Compares the version's digits as one number: "1.9.9" gives 199 and no match; "2.0.1" gives
	 * 201, a match, and the version string is stored in preferences. No digits or too many digits
	 * throw NumberFormatException, which leaves the flag unchanged.
	 */
	private void checkIfDeviceMatch(String version) {
		try {
			int versionNumber = Integer.valueOf(version.replaceAll("\\D+",""));
			if(versionNumber < 201) {
				SplashActivity.isDeviceVersionMatch = false;
			} else {
				SplashActivity.isDeviceVersionMatch = true;
				LePreferences le = StoreBox.create(LeSocketManagerService.this, LePreferences.class);
				le.setDeviceVersion(version);
			}
		} catch (NumberFormatException e) {
			
		}
	}

	/**
	 * Wraps the payload under "data" next to "code" and frames it between PREFIX and SUFFIX, the
	 * form the reader thread splits frames on.
	 */
	private String fabricateCommand(JSONObject jsonObject, int code) {
		JSONObject command = new JSONObject();
		try {
			command.put("data", jsonObject);
			command.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new StringBuilder("" + (char) PREFIX).append(command.toString()).append((char) SUFFIX).toString();
	}

	/**
	 * Code 202 commands carry only "type" and "op", without the sender and target ids that book
	 * and voice commands include.
	 */
	public void requestUpgrade() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "update");
			String updateCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", updateCmd);
			this.sendSocket(updateCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void playNext() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "cartoon");
			jsonObject.put("op", "next");

			String nextCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", nextCmd);
			this.sendSocket(nextCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void playPrev() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "cartoon");
			jsonObject.put("op", "prev");

			String prevCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", prevCmd);
			this.sendSocket(prevCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void playPause() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "cartoon");
			jsonObject.put("op", "pause");

			String pauseCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", pauseCmd);
			this.sendSocket(pauseCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void playResume() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "cartoon");
			jsonObject.put("op", "resume");

			String resumeCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", resumeCmd);
			this.sendSocket(resumeCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Device reports of type machineinfo arrive under code 102 and reach parseMachineInfo.
	 */
	public void requestDeviceDetails() {
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("type", "machineinfo");

			String getDetailsCmd = fabricateCommand(dataJson, 202);
			Log.e("socket", getDetailsCmd);
			this.sendSocket(getDetailsCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseVoiceMessageResponse(JSONObject jsonObject) {
		if (jsonObject.has("stream")) {
			try {
				String voiceUrl = jsonObject.getString("stream");
				if(mDeviceStateListeners != null){
					for(DeviceStateListener dsl : mDeviceStateListeners){
						dsl.onReceivedVoiceMessage(voiceUrl);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Routes code 102 reports by "type": cartoon, machineinfo, radio, download state and the pre
	 * and next failure notices. An unknown type goes to parseOtherInfo and a report with no type
	 * goes to parseNoTypeInfo.
	 */
	private void parseDeviceActionResponse(JSONObject jsonObject) {
		if (jsonObject.has("type")) {
			try {
				String actionType = jsonObject.getString("type");
				if ("cartoon".equals(actionType)) {
					Log.e(TAG, "video data info from device===>" + jsonObject.toString() );
					this.parseCartoonInfo(jsonObject);
				} else if ("machineinfo".equals(actionType)) {
					Log.e(TAG, "machineinfo data info from device===>" + jsonObject.toString() );
					this.parseMachineInfo(jsonObject);
				} else if ("radio".equals(actionType)) {
					Log.e(TAG, "radio data info from device===>" + jsonObject.toString() );
					this.parseRadioInfo(jsonObject);
				} else if ("pre".equals(actionType)) {
					if (mDeviceStateListeners != null) {
						for (DeviceStateListener dsl : mDeviceStateListeners) {
							dsl.onPlayPrevFailed();
						}
					}
				} else if ("next".equals(actionType)) {
					if (mDeviceStateListeners != null) {
						for (DeviceStateListener dsl : mDeviceStateListeners) {
							dsl.onPlayNextFailed();
						}
					}
				} else if ("downloadstate".equals(actionType)) {
					parseDownloadStateInfo(jsonObject);
				} else {
					Log.e(TAG, "other data info from device===>" + jsonObject.toString() );
					this.parseOtherInfo(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			this.parseNoTypeInfo(jsonObject);
		}
	}

	/**
	 * Exact, case-sensitive match on "playing", "pause" and "stop"; any other value, including
	 * null, gives None.
	 */
	private PlayState getPlayStateByString(String playStateString) {
		return "playing".equals(playStateString) ? PlayState.Playing : "pause"
				.equals(playStateString) ? PlayState.Pause : "stop".equals(playStateString) ? PlayState.Stop : PlayState.None;
	}

	/**
	 * "PlayState" is required here, as in the radio and no-type parsers; without it the
	 * JSONException is logged and no listener is called.
	 */
	private void parseOtherInfo(JSONObject jsonObject) {
		try {
			String action = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(action);
			if(mDeviceStateListeners != null){
				for(DeviceStateListener dsl : mDeviceStateListeners){
					dsl.onPlayMedia(state , MediaType.OtherType, jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts an event only when both "state" and "rsid" are present; an unknown state still posts,
	 * carrying None.
	 */
	private void parseDownloadStateInfo(JSONObject jsonObject) {
		DownloadState downloadState = DownloadState.None;
		try {
			if(jsonObject.has("state")){
				int state = jsonObject.getInt("state");
				if(jsonObject.has("rsid")){
					int id = jsonObject.getInt("rsid");
					switch (state) {
					case 1:
						downloadState = DownloadState.Downloading;
						break;
					case 4:
						downloadState = DownloadState.Paused;
						break;
					case 2:
						downloadState = DownloadState.Finished;
						break;
					case 3:
						downloadState = DownloadState.Deleted;
						break;
					case 5:
						downloadState = DownloadState.Failed;
						break;

					default:
						break;
					}
					EventBus.getDefault().post(new OnDownloadStateChangeEvent(id, downloadState));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseRadioInfo(JSONObject jsonObject) {
		try {
			String action = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(action);
			if(mDeviceStateListeners != null){
				for(DeviceStateListener dsl : mDeviceStateListeners){
					dsl.onPlayMedia(state , MediaType.Radio, jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseCartoonInfo(JSONObject jsonObject) {
		try {
			// A VideoId of -1 produces no callback at all.
			if (jsonObject.has("VideoId") && (jsonObject.getInt("VideoId") == -1)) {

			} else {
				String action = jsonObject.getString("PlayState");
				PlayState state = getPlayStateByString(action);
				if(mDeviceStateListeners != null){
					for(DeviceStateListener dsl : mDeviceStateListeners){
						dsl.onPlayMedia(state , MediaType.Collection, jsonObject);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The device's answer to a picture-book command (code 130): state 1 when it shows the book and
	 * page it names, 0 when it could not. A closed book ("over") is a stop.
	 */
	private void parseBookInfo(JSONObject jsonObject) {
		// State 1 with op "page" gives Playing, state 1 with "over" gives Stop, and a missing or
		// other state gives None, since optInt returns 0.
		PlayState state = jsonObject.optInt("state") != 1 ? PlayState.None
				: "over".equals(jsonObject.optString("op")) ? PlayState.Stop : PlayState.Playing;
		if(mDeviceStateListeners != null){
			for(DeviceStateListener dsl : mDeviceStateListeners){
				dsl.onPlayMedia(state , MediaType.StoryBook, jsonObject);
			}
		}
	}

	private void parseNoTypeInfo(JSONObject jsonObject) {
		try {
			String action = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(action);
			if(mDeviceStateListeners != null){
				for(DeviceStateListener dsl : mDeviceStateListeners){
					dsl.onPlayMedia(state , MediaType.NoType, jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only logs; the arrival time of heartbeat frames is already recorded by the reader thread in
	 * lastSocketTime.
	 */
	private void parseHeartbeat(JSONObject jsonObject) {
		if(jsonObject.has("type")){
			try {
				String connectResult = jsonObject.getString("type");
				Log.e(TAG, "Heartbeat ====>" + connectResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void parseConnection(JSONObject jsonObject) {
		if(jsonObject.has("type")){
			try {
				String connectResult = jsonObject.getString("type");
				Log.e(TAG, "Type of connection" + connectResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Used by the heartbeat. On the main thread it reruns itself on SEND_EXECUTOR and blocks for
	 * the answer. Example: last heartbeat frame received at 100 s and a send at 121 s gives 21000
	 * ms ≥ 20000, so it returns false and the heartbeat schedules a reconnect. While
	 * lastSocketTime is still 0 that check is skipped.
	 */
	public boolean sendMsg(String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return sendOffMainThread(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return sendMsg(msg);
				}
			});
		}
		
		if (mSocket == null || mSocket.isClosed()) {
			return false;
		}
		
		if (lastSocketTime > 0) {
			//server not response over 20 second
			if ((System.currentTimeMillis() - lastSocketTime) >= 20000) {
				return false; 
			}
		}

		boolean sendSuccess = false;
		try {
			if (!isServerClose(mSocket) && mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown() && !mSocket.isOutputShutdown()) {
				PrintWriter out = new PrintWriter(mSocket.getOutputStream());
				out.write(msg);
				out.flush();
				sendTime = System.currentTimeMillis();
				// Means the write and flush were issued: PrintWriter records write errors in its
				// error flag rather than throwing.
				sendSuccess = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sendSuccess;
	}
	
	/**
	 * Same path as sendMsg without the 20 s staleness check and without updating sendTime, so
	 * commands never delay the next heartbeat.
	 */
	public boolean sendSocket(String msg){
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return sendOffMainThread(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return sendSocket(msg);
				}
			});
		}
		boolean sendSuccess = false;
		if(mSocket!=null){
			try {
				if (!isServerClose(mSocket) && mSocket != null && mSocket.isConnected() && !mSocket.isClosed()  && !mSocket.isInputShutdown() && !mSocket.isOutputShutdown()) {
					PrintWriter out = new PrintWriter(mSocket.getOutputStream());
					out.write(msg);
					out.flush();
					sendSuccess = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sendSuccess;
	}

	/**
	 * Socket I/O is not allowed on the main thread, where the heartbeat, the device reports and the
	 * screens' commands start a send: there it runs on this thread, and the caller waits for it.
	 */
	private static final ExecutorService SEND_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Blocks the caller until the task ends; execution failures and interruption both return
	 * false. The executor is static and has one thread, so sends from every instance run one at a
	 * time in submission order.
	 */
	static boolean sendOffMainThread(Callable<Boolean> send) {
		try {
			return SEND_EXECUTOR.submit(send).get();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private final MyBinder myBinder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	/**
	 * Clients bound in the same process get the service object itself and call its public methods
	 * directly.
	 */
	public class MyBinder extends Binder {
		public LeSocketManagerService getService() {
			return LeSocketManagerService.this;
		}
	}
}
