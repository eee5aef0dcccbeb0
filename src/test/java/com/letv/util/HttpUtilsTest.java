/*
 * Checks HttpUtils and HttpClientHelper against the in-process StubServer, run under Robolectric
 * so the cache has an Android context. Each test calls StubServer.start() first, but it builds the
 * stub only once per process. Device state therefore carries over between tests, so any test that
 * changes it puts it back in a finally block.
 */
package com.letv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.letv.domain.LeMac2;
import com.letv.net.HttpClientHelper;
import com.letv.parse.JsonSerializer;
import com.letv.stub.StubServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private static final String SNO = "test-sno";
	/**
	 * Device detail and lock requests succeed only when this matches the stub device's mac,
	 * compared ignoring case.
	 */
	private static final String MAC = "A0B1C2D3E4F5";

	@Before
	public void startServer() {
		StubServer.start();
	}

	@Test
	public void unforcedDeviceDetailsComeFromTheCache() {
		assertTrue(HttpUtils.operateOnDevice(SNO, Config.key, "light", "on", -1, -1, -1).isSuccess());
		// With force false the reply is cached, so this text is what later unforced reads must
		// return.
		String cached = HttpUtils.getDeviceDetail(MAC, SNO, Config.key, false).data;
		assertTrue(HttpUtils.operateOnDevice(SNO, Config.key, "light", "off", -1, -1, -1).isSuccess());
		try {
			// The light is now off on the stub, yet the unforced read must still give the cached
			// text. Only the forced read reaches the server, and its decrypted lightopen must be
			// 0.
			assertEquals(cached, HttpUtils.getDeviceDetail(MAC, SNO, Config.key, false).data);
			LeMac2 fresh = JsonSerializer.getInstance().deserialize(
					AES128.decrypt(HttpUtils.getDeviceDetail(MAC, SNO, Config.key, true).data), LeMac2.class);
			assertEquals(0, fresh.lightopen);
		} finally {
			// Leaves the light on, as the first step set it, for the later tests that share the
			// stub device.
			HttpUtils.operateOnDevice(SNO, Config.key, "light", "on", -1, -1, -1);
		}
	}

	@Test
	public void serverNotAnsweringGivesFailedResult() {
		String domain = Config.HTTP_DOMAIN;
		// The stub does not serve port 1, so the request fails at the network and the result's
		// data must be NETWORK_ERROR. Config.HTTP_DOMAIN is static, hence the restore in finally.
		Config.HTTP_DOMAIN = "http://" + Config.g_ServerIP + ":1/";
		try {
			ResponseResult result = HttpUtils.getLockStatus(MAC, Config.key);
			assertFalse(result.isSuccess());
			assertEquals(HttpUtils.NETWORK_ERROR, result.data);
		} finally {
			Config.HTTP_DOMAIN = domain;
		}
	}

	@Test
	public void replyCutOffPartWayIsAFailureAndIsNotCached() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(Config.g_ServerIP));
		new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
				while (request.readLine().length() > 0) {
				}
				// the first line of the body, then the connection ends
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"status\":1,\n\"data\":".getBytes("UTF-8"));
			} catch (Exception e) {
			}
		}).start();
		String url = "http://" + Config.g_ServerIP + ":" + server.getLocalPort() + "/api/story";
		try {
			// The headers promise 100 bytes, but far fewer arrive before the socket closes. doGet
			// must give an empty string and cache nothing under the url.
			assertEquals("", HttpClientHelper.doGet(url, true));
			assertNull(LeCacheManager.getCache(RuntimeEnvironment.getApplication(), url));
		} finally {
			server.close();
		}
	}

	@Test
	public void aesRoundTripMatchesTheServer() {
		// The stub encrypts with AES/ECB/PKCS5Padding under AES128.KEY, so getting JSON with a
		// version field shows that AES128 agrees with it.
		String plain = AES128.decrypt(HttpUtils.getDeviceDetail(MAC, SNO, Config.key, true).data);
		assertTrue(plain.startsWith("{") && plain.contains("\"version\""));
		assertEquals(plain, AES128.decrypt(AES128.encrypt(plain)));
	}
}
