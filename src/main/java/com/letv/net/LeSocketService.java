package com.letv.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.letv.activity.SplashActivity;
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
import java.util.concurrent.Callable;

import net.orange_box.storebox.StoreBox;

import org.json.JSONException;
import org.json.JSONObject;

public class LeSocketService {
	public static int PREFIX = 0x01;
	public static int SUFFIX = 0x02;
	private static final long HEART_BEAT_RATE = 9000;
	static final int HANDLE_ACT = 1001;
	static final int CONNECT_SOCKET = 1002;
	static final int DISCONNECT_SOCKET = 1003;
	static final int UPDATE_MACHINE_INFO = 1004;
	static final int GET_DOWNLIST_LIST = 1005;
	static final int DEVICE_LOST = 1006;
	static final int CLOSE_SOCKET = 1007;
	private static LeSocketService mInstance;
	private final Context mContext;
	private DeviceStateListener mDeviceStateListener;

	static final String TAG = "LeSocketService";
	String mIp;
	int mPort;
	Socket mSocket;
	private long sendTime = 0L;
	long lastTime = 0;
	long lastSocketTime = 0;
	int mReconnectTimes = 0;
	
	boolean mNotDestroy = false;
	boolean mSocketStatus = false;//socket 连接是否成功
	boolean mWifiStatus = false;
	boolean isConnect = false;
	private BroadcastReceiver mReceiver = null;
	private Handler mHandler = null;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private LeSocketService(Context ctx) {
		mContext = ctx;
	}

	public static LeSocketService getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new LeSocketService(ctx);
		return mInstance;
	}

	private void initReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					info = connectivityManager.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {
						if(isConnect){
							mWifiStatus = true;
							Message msg = mHandler.obtainMessage(CONNECT_SOCKET);  
							System.out.println("=========connect====socket====wifi====");
							mHandler.sendMessageDelayed(msg, 6000);
						}
					} else {
						mWifiStatus = false;
						Intent status = new Intent("hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
						status.putExtra("flag_online",0);
						mContext.sendBroadcast(status);
					}
				} else if(action.equals("com.letv.lebao.videoplaystate")){
				} else if(action.equals("com.letv.lebao.voiceUpload")){
				} else if(action.equals("com.letv.lebao.book")){
				}else if (action.equals("macid.changed.event")) {
					mNotDestroy = false;
					disconnectSocket();
					mNotDestroy = true;
					connectSocket(mIp, mPort);
				}
			}
		};

	}

	@SuppressLint("HandlerLeak") private void prepareHanlder() { 
		mHandler = new Handler() {			
			
			public void handleMessage(Message msg) {
				
				if (msg.what == HANDLE_ACT && mNotDestroy) {
					handleAct((String)msg.obj);
				} else if (msg.what == CONNECT_SOCKET && mNotDestroy) {
					if(Tools.isNetworkAvaible(mContext)){
						Log.d("connect", mIp + "," +mPort);
						isConnect = true;
						System.out.println("========connect======="+mIp+";;;"+mPort);
						mNotDestroy = false;
						disconnectSocket();
						//wait ok
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mNotDestroy = true;
								connectSocket(mIp, mPort);
							}
						}, 1000);
					}
				} else if (msg.what == DISCONNECT_SOCKET) {
					disconnectSocket();
				}else if(msg.what == DEVICE_LOST){
					if(mDeviceStateListener != null){
						mDeviceStateListener.onConnectionChanged(false);
					}
				}else if(msg.what == CLOSE_SOCKET){
					if(mDeviceStateListener != null){
						mDeviceStateListener.onConnectionChanged(false);
					}
					if (mHandler != null) {
						mHandler.removeCallbacks(heartBeatRunnable);
						mHandler.removeMessages(HANDLE_ACT);
					}
				}
			}
		};
	}

	private void init() {
		prepareHanlder();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction("com.letv.lebao.videoplaystate");
		mFilter.addAction("com.letv.lebao.voiceUpload");
		mFilter.addAction("com.letv.lebao.book");
		mFilter.addAction("macid.changed.event");
		initReceiver();
		mContext.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * 设置设备变化监听
	 * 
	 * @param deviceStateListener
	 */
	public void setDeviceStateListener(DeviceStateListener deviceStateListener) {
		mDeviceStateListener = deviceStateListener;
	}

	
	/**
	 * 连接网络
	 */
	public void startSocketConn() {
		init();
		if(SplashActivity.isLogin){
			requestToSer();
		}
	}
	private void requestToSer(){		
		if(mSocket == null || mSocket.isClosed()){  
			if(Tools.isNetworkAvaible(mContext)){
				Log.d(TAG, "wifi is connected");
				if (!mNotDestroy) {
					mNotDestroy = true;
				}
				getIpPortAndConnectServer();
			}
			else{
				Log.d(TAG, "wifi is not connected");
				mNotDestroy = true;
				isConnect = true;
				mIp = Config.g_ServerIP;
				mPort = Config.FILE_PORT;
			}
		}
	}
	/**
	 * 退出网络
	 */
	public void exitSocketConn() {
		onDestroy();
	}
	private void onDestroy() {
		mNotDestroy = false;
		disconnectSocket();
		if (mHandler != null) {
			mHandler.removeCallbacks(heartBeatRunnable);
			mHandler.removeCallbacksAndMessages(null);
		}
		if(mReceiver != null){
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	private void getIpPortAndConnectServer() {
		mIp = Config.g_ServerIP;
		mPort = Config.FILE_PORT;
		mHandler.obtainMessage(CONNECT_SOCKET).sendToTarget();
	}

	private void connectMac() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("macid", Config.MAC_ID);
			jsonObject.put("uid", Config.PHONE_NUM);
			String connCmd = fabricateCommand(jsonObject, 200);
			Log.d("socket", connCmd);
			sendSocket(connCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private final Runnable heartBeatRunnable = new Runnable() {
		public void run() {
			long timespan = System.currentTimeMillis() - sendTime;
			try {
				if (timespan >= HEART_BEAT_RATE) {
					JSONObject jsonObj = new JSONObject();					
					jsonObj.put("uid", String.valueOf(Config.PHONE_NUM));
					String heart = (char)PREFIX
							+ "{\"data\": {\"uid\":\"" + Config.PHONE_NUM + "\"}, \"code\": 210}" 
							+ (char)SUFFIX;
					Log.e("heart command", heart);
					boolean isSuccess = sendMsg(heart);
					mSocketStatus = isSuccess;
					System.out.println("======devuser====socket==sendmsg="+heart+";;;"+isSuccess);
					Intent status = new Intent("hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
					if(!isSuccess){
						mHandler.removeCallbacks(heartBeatRunnable);
						Message msg = mHandler.obtainMessage(CONNECT_SOCKET);  
						System.out.println("=========connect====socket====heart====");
						mHandler.sendMessageDelayed(msg, 1000);
						if(mWifiStatus){
							status.putExtra("flag_online",1);
						}else{
							status.putExtra("flag_online",0);
						}
					}else{
						status.putExtra("flag_online",2);
					}
					mContext.sendBroadcast(status);
					mHandler.postDelayed(this, HEART_BEAT_RATE);
				} else {
					mHandler.postDelayed(this, HEART_BEAT_RATE - timespan);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	public void connectSocket(final String ip, final int port) {
		prepareHanlder();
		System.out.println("================connect===================");
		Log.d("socket", "================connect===================");
		mIp = ip;
		mPort = port;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader in = null;
				try {
					final Socket socket = mSocket = new Socket(mIp, mPort);
					mSocket.setKeepAlive(true);
					in = new BufferedReader(new InputStreamReader(mSocket
							.getInputStream()));
					// socket connected
					connectMac();
					mHandler.postDelayed(heartBeatRunnable, 300);
					while (null != mSocket && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown() && !mSocket.isOutputShutdown()) {
						Log.d("socket", "read begin");
						StringBuffer sbf = new StringBuffer();
						int readCount = 1;
						char[] buf = new char[32];
						while ((readCount = in.read(buf, 0, 32)) > 0) {
							Log.d("socket", "read 32");
							for (int i = 0; i < readCount; ++i) {
								if (buf[i] == '\u0001') {
									sbf = new StringBuffer();
									continue;
								} else if (null != sbf && buf[i] != '\u0002') {
									sbf.append(buf[i]);
								} else if (buf[i] == '\u0002') {
									if (sbf.toString().length() > 0) {
										Log.d("socket", "content == "
												+ sbf.toString());
										String frame = sbf.toString();
										if(frame.contains("heartbeat")||frame.contains("connect"))
											lastSocketTime = System
												.currentTimeMillis();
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
							throw new SocketException("Connection closed by the server");
						}
						break;
					}
				} catch (SocketException e) {
					mHandler.obtainMessage(DEVICE_LOST).sendToTarget();
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(CONNECT_SOCKET);  
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (UnknownHostException e) {
					mHandler.obtainMessage(DEVICE_LOST).sendToTarget();
					e.printStackTrace();
					Intent status = new Intent("hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
					status.putExtra("flag_online",0);
					mContext.sendBroadcast(status);
					Message msg = mHandler.obtainMessage(CONNECT_SOCKET);  
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (IOException e) {
					mHandler.obtainMessage(DEVICE_LOST).sendToTarget();
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(CONNECT_SOCKET);  
					mHandler.sendMessageDelayed(msg, 1000);
				} catch (Exception e) {
					mHandler.obtainMessage(DEVICE_LOST).sendToTarget();
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(CONNECT_SOCKET);  
					mHandler.sendMessageDelayed(msg, 1000);
				} finally {
					Log.d(TAG, "exit for exception above reconnect");
					
				}
			}
		}).start();
	}
	
	public Boolean isServerClose(Socket socket){  
		  try{  
		   socket.sendUrgentData(0);//发送1个字节的紧急数据，发送失败即认为连接已断开  
		   return false;  
		  }catch(Exception se){  
		   return true;  
		  }          
		 } 

	public void disconnectSocket() {
		if (mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown() && !mSocket.isOutputShutdown()) {
			try {
				mSocket.shutdownInput();
				mSocket.shutdownOutput();
				mSocket.close();
				mSocket = null;
				Log.e(TAG, "exitexitexitexitexitexitexitexitexitexitexitexitexitexitexit");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(mHandler != null){
			mHandler.obtainMessage(CLOSE_SOCKET).sendToTarget();
		}
	}
	
	private void handleAct(String data) {
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(data);

			if(jsonData.isNull("code") == false){
				int code = jsonData.getInt("code");
				switch (code) {
				case 200://连接返回
					if (jsonData.has("data")) {
						JSONObject jsonObject = jsonData.getJSONObject("data");
						parseConnection(jsonObject);
					}
					break;
				case 102://设备动作响应 返回
					if (jsonData.has("data")) {
						JSONObject jsonObject = jsonData.getJSONObject("data");
						parseDeviceActionResponse(jsonObject);
					}
					break;
				case 210:// 心跳返回
					if (jsonData.has("data")) {
						parseHeartbeat(jsonData);						
					}
					break;
				case 140://设备当前状态
					if(!jsonData.isNull("data") && data.length() < 25)
					Config.isDeviceOnline = jsonData.getInt("data");
					break;		
				case 100://worker connect back
					if (jsonData.has("type")) {
						Log.e(TAG, "Device connection reponse is =====>"+jsonData.getString("type"));
						if("connect".equals(jsonData.getString("type"))){
							if(mDeviceStateListener != null){
								mDeviceStateListener.onConnectionChanged(true);
							}
							requestDeviceDetails();// to get latest device status
		
						}else{
							if(mDeviceStateListener != null){
								mDeviceStateListener.onConnectionChanged(false);
							}
						}
					}
					break;
				
				case -3:
					exitSocketConn();
					if(mDeviceStateListener != null){
						mDeviceStateListener.onRemoteLogin();
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	private void parseMachineInfo(JSONObject jsonObject) {
		if (jsonObject.has("update")) {
			try {
				int update = jsonObject.getInt("update");
				if (mDeviceStateListener != null) {
					mDeviceStateListener.onUpgrade(update);
				}
				if (jsonObject.has("power")) {
					int power = jsonObject.getInt("power");
					if (mDeviceStateListener != null) {
						mDeviceStateListener.onPowerChanged(power);
					}
				}
				Intent macInfoChangedIntent = new Intent("device.details.update.event");
				macInfoChangedIntent.putExtra("macid",jsonObject.getString("macid"));
				macInfoChangedIntent.putExtra("power",jsonObject.getInt("power"));
				macInfoChangedIntent.putExtra("volume",jsonObject.getInt("volume"));
				macInfoChangedIntent.putExtra("version",jsonObject.getString("version"));
				if(SplashActivity.isDeviceVersionMatch == false){
					checkIfDeviceMatch(jsonObject.getString("version")); // 重连如果设备显示不匹配，依然检查设备版本以确定后续操作
				}
				macInfoChangedIntent.putExtra("discsize",jsonObject.getLong("discsize"));
				macInfoChangedIntent.putExtra("usesize",jsonObject.getLong("usesize"));
				macInfoChangedIntent.putExtra("lightopen", jsonObject.getInt("lightopen"));
				if (jsonObject.has("brightness")) {					
					macInfoChangedIntent.putExtra("brightness", jsonObject.getInt("brightness"));
				}
				mContext.sendBroadcast(macInfoChangedIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	}

	private void checkIfDeviceMatch(String version){
		int curVersion = Integer.valueOf(version.replaceAll("\\D+", ""));
		if(curVersion  < 201){
			SplashActivity.isDeviceVersionMatch = false;
		}else{
			SplashActivity.isDeviceVersionMatch = true;
			LePreferences le =StoreBox.create(mContext, LePreferences.class);
			le.setDeviceVersion(version);
		}
	}
	
	private String fabricateCommand(JSONObject content, int codeValue) {
		JSONObject rawCommand = new JSONObject();
		try {
			rawCommand.put("data", content);
			rawCommand.put("code", codeValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return (char) PREFIX + rawCommand.toString()
				+ (char) SUFFIX;
	}

	public void requestUpgrade() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "update");
			String updateCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", updateCmd);
			sendSocket(updateCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void playNext() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "cartoon");
			jsonObject.put("op","next");
			String nextCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", nextCmd);
			sendSocket(nextCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void playPrev() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "cartoon");
			jsonObject.put("op","prev");
			String prevCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", prevCmd);
			sendSocket(prevCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void playPause() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "cartoon");
			jsonObject.put("op","pause");
			String pauseCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", pauseCmd);
			sendSocket(pauseCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void playResume() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "cartoon");
			jsonObject.put("op","resume");
			String resumeCmd = fabricateCommand(jsonObject, 202);
			Log.e("socket", resumeCmd);
			sendSocket(resumeCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void requestDeviceDetails() {
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("type", "machineinfo");
			String getDetailsCmd = fabricateCommand(dataJson, 202);	
			Log.e("socket", getDetailsCmd);
			sendSocket(getDetailsCmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void parseDeviceActionResponse(JSONObject jsonObject) {		
		if (jsonObject.has("type")) {
			try {
				String actionType = jsonObject.getString("type");		
				if ("cartoon".equals(actionType)) {
					Log.e(TAG, "video data info from device===>"+jsonObject.toString());
					parseCartoonInfo(jsonObject);
				} else if ("machineinfo".equals((actionType))) {
					Log.e(TAG, "machineinfo data info from device===>"+jsonObject.toString());
					parseMachineInfo(jsonObject);
				} else if ("radio".equals((actionType))) {
					Log.e(TAG, "radio data info from device===>"+jsonObject.toString());
					parseRadioInfo(jsonObject);
				} else if("pre".equals(actionType)){ // 前一首执行失败
					if(mDeviceStateListener != null){
						mDeviceStateListener.onPlayPrevFailed();
					}
				} else if("next".equals(actionType)){ // 下一首首执行失败
					if(mDeviceStateListener != null){
						mDeviceStateListener.onPlayNextFailed(); 
					}
				} else {
					Log.e(TAG, "other data info from device===>"+jsonObject.toString());
					parseOtherInfo(jsonObject);
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			parseNoTypeInfo(jsonObject);
		}
	}

	private PlayState getPlayStateByString(String playStateString){
		PlayState state = PlayState.None;		
		if("playing".equals(playStateString)){
			state = PlayState.Playing;
		} else if("pause".equals(playStateString)){
			state = PlayState.Pause;
		} else if("stop".equals(playStateString)){
			state = PlayState.Stop;
		} else {
			state = PlayState.None;
		}
		return state;
	}
	
	// MediaType == OtherType
	private void parseOtherInfo(JSONObject jsonObject) {
		try {			
			String playState = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if(mDeviceStateListener != null){
				mDeviceStateListener.onPlayMedia(state, MediaType.OtherType,jsonObject);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Media Type == Radio
	private void parseRadioInfo(JSONObject jsonObject) {
		try {			
			String playState = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if(mDeviceStateListener != null){
				mDeviceStateListener.onPlayMedia(state, MediaType.Radio,jsonObject);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Media Type == Collection
	private void parseCartoonInfo(JSONObject jsonObject) {
		try {			
			String playState = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if(mDeviceStateListener != null){
				mDeviceStateListener.onPlayMedia(state, MediaType.Collection,jsonObject);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// Media Type == No Type
	private void parseNoTypeInfo(JSONObject jsonObject) {
		try {			
			String playState = jsonObject.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if(mDeviceStateListener != null){
				mDeviceStateListener.onPlayMedia(state, MediaType.NoType,jsonObject);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private void parseHeartbeat(JSONObject jsonObject) {
		if (jsonObject.has("type")) {
			try {
				String connectResult = jsonObject.getString("type");
				Log.e(TAG, "Heartbeat ====>"+connectResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void parserActionResponse(JSONObject jsonObject) {
	}

	private void parseConnection(JSONObject jsonObject) {
		if (jsonObject.has("type")) {
			try {
				String connectResult = jsonObject.getString("type");
				Log.e(TAG, "Type of connection" + connectResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * send Heart info
	 * */
	public boolean sendMsg(String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return LeSocketManagerService.sendOffMainThread(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return sendMsg(msg);
				}
			});
		}
		boolean sendStatus = false;
		if(mSocket == null || mSocket.isClosed()){
			return sendStatus ;
		}
		// no heartbeat/connect reply from the server for too long
		if(lastSocketTime>0 && System.currentTimeMillis()-lastSocketTime>=(HEART_BEAT_RATE*2 + 2000)){
			return sendStatus;
		}
		try {
			if(!isServerClose(mSocket) && mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown() && !mSocket.isOutputShutdown()){
				PrintWriter out = new PrintWriter(mSocket.getOutputStream());
				out.write(msg);
				out.flush();
				sendTime = System.currentTimeMillis();
				sendStatus = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sendStatus;
	}
	/*
	 * send useful info
	 * */
	public boolean sendSocket(String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return LeSocketManagerService.sendOffMainThread(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return sendSocket(msg);
				}
			});
		}
		boolean sendStatus = false;
		if(mSocket == null){
			return sendStatus;
		}
		try {
			if(!isServerClose(mSocket) && mSocket != null && mSocket.isConnected() && !mSocket.isClosed() && !mSocket.isInputShutdown() && !mSocket.isOutputShutdown()){
				PrintWriter out = new PrintWriter(mSocket.getOutputStream());
				out.write(msg);
				out.flush();
				sendStatus = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sendStatus;
	}

}
