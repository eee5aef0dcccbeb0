/*
 * Static HTTP helpers that build GET, PUT and POST requests and return the response body as a
 * string. Most of them go through sendRequest, which opens a new DefaultHttpClient per call, reads
 * the body only on status 200 and turns any failure into an empty string. The cached doGet
 * variants first look up LeCacheManager by URL and store fresh results back into it. The multipart
 * doPost runs its own client and returns null instead of an empty string when the request fails.
 */
package com.letv.net;

import android.content.Context;
import android.util.Log;

import com.letv.activity.LeXiaoBaoApplication;
import com.letv.util.LeCacheManager;
import com.letv.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @category HttpClient工具类
 */
public class HttpClientHelper {

	/**
	 * 发送Http请求
	 * 
	 * @param request
	 *            HTTP请求对象
	 * @return 结果字符串
	 */
	private static String sendRequest(HttpUriRequest request) {
		// A fresh client per request; its connection manager is shut down in finally, so no
		// connection is reused between calls.
		HttpClient httpClient = new DefaultHttpClient();
		StringBuffer sb = new StringBuffer();
		try {

			HttpResponse response = httpClient.execute(request);
			// Any status other than 200 skips the read and yields an empty string, the same as a
			// failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStreamReader isr = new InputStreamReader(entity.getContent(), "UTF-8");
				BufferedReader bufr = new BufferedReader(isr);
				String line = "";
				// readLine drops line terminators, so a multi-line body comes back joined into one
				// line.
				while ((line = bufr.readLine()) != null) {
					sb.append(line);
				}
				isr.close();// 记得关闭
			}
		} catch (Exception e) {

			// Errors are logged, not thrown. A failure partway through the read returns an empty
			// string too, so a cut-off body is never taken for a reply.
			Log.e("HTTP服务存在异常，请检查http地址是否能访问！！", sb.toString() + "+++++++++++" + e.toString());
			sb.setLength(0);

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return sb.toString();
	}

	/**
	 * 发送HttpPut请求
	 * 
	 * @param url
	 *            请求URL
	 * @param qparams
	 *            参数List
	 * @return 返回结果字符串
	 * @throws IOException
	 */
	public static String doPut(String url, List<NameValuePair> qparams) throws IOException {
		HttpPut httpPut = new HttpPut(url);
		// With null parameters the PUT is sent without a body.
		if (qparams != null) {
			httpPut.setEntity(new UrlEncodedFormEntity(qparams));
		}

		return sendRequest(httpPut);
	}

	/**
	 * 发送Get请求
	 * 
	 * @param url
	 *            请求URL
	 * @return 返回结果字符串
	 */
	public static String doGet(String url) {
		HttpGet httpGet = new HttpGet(url);
		return sendRequest(httpGet);
	}

	/**
	 * 发送Get请求
	 * 
	 * @param url
	 *            请求URL
	 * @param forceFromInternet
	 *            是否强制从网络中获取
	 * @return 返回结果字符串
	 */
	public static String doGet(String url, boolean forceFromInternet) {
		Context context = LeXiaoBaoApplication.getAppContext();
		String result = "";
		if (!forceFromInternet) {
			// The cache is consulted only when forceFromInternet is false; a hit returns at once
			// without touching the network.
			if (LeCacheManager.getInstance().getCache(context, url) != null) {
				result = LeCacheManager.getInstance().getCache(context, url);
				Log.e("From cache=======>", "======" + url + "======" + result);
				return result;
			}
		}
		HttpGet httpGet = new HttpGet(url);
		result = sendRequest(httpGet);
		Log.e("From http=======>", "======" + url + "======" + result);
		// A result is written to the cache only when Tools.isNotEmpty accepts it, keyed by the
		// exact URL string.
		if (Tools.isNotEmpty(result)) {
			LeCacheManager.getInstance().saveCache(context, url, result);
		}
		return result;
	}

	/**
	 * 发送Get请求
	 * 
	 * @param url
	 *            请求URL
	 * @param forceFromInternet
	 *            是否强制从网络中获取
	 * @return 返回结果字符串
	 */
	public static String doGet(String url, boolean forceFromInternet, long timeThrehold) {
		Context context = LeXiaoBaoApplication.getAppContext();
		String result = "";
		// Same cache-first path as the two-argument version but without logging; the threshold is
		// not checked here, only stored.
		if (!forceFromInternet) {
			if (LeCacheManager.getInstance().getCache(context, url) != null) {
				result = LeCacheManager.getInstance().getCache(context, url);
				return result;
			}
		}
		HttpGet httpGet = new HttpGet(url);
		result = sendRequest(httpGet);
		if (Tools.isNotEmpty(result)) {
			LeCacheManager.getInstance().saveCache(context, url, result);
			// The threshold is recorded for this URL after the body is saved, and only when a
			// result was cached.
			LeCacheManager.getInstance().setTimeThresHold(context, url, timeThrehold);
		}
		return result;
	}

	/**
	 * 发送POST请求
	 * 
	 * @param url
	 *            请求URL
	 * @return 返回结果字符串
	 * @throws IOException
	 */
	public static String doPost(String url) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		return sendRequest(httpPost);
	}

	/**
	 * 发送POST请求
	 * 
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数名称
	 * @param filepath
	 *            文件路径
	 * @return 返回结果字符串
	 * @throws IOException
	 * @throws ParseException
	 */
	public static String doPost(String url, String params, String filepath) throws ParseException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);

		MultipartEntity reqEntity = new MultipartEntity();
		FileBody bin = null;
		File file = new File(filepath);

		if (file != null) {
			bin = new FileBody(file);

		}
		// 请求参数名称
		reqEntity.addPart(params, bin);
		// The multipart entity carries a single part, named by params, that holds the file.
		request.setEntity(reqEntity);
		System.out.println("executing request " + request.getRequestLine());
		HttpResponse response = null;
		try {
			// Protocol and I/O errors are printed and swallowed, which leaves response null.
			response = httpclient.execute(request);
			response.getEntity();
			System.out.println(response.getStatusLine());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body is returned whatever the status code; null means the request never got a
		// response.
		return response != null ? EntityUtils.toString(response.getEntity()) : null;
	}

}
