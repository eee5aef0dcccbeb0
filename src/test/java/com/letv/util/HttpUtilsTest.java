package com.letv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.letv.domain.LeMac2;
import com.letv.parse.JsonSerializer;
import com.letv.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private static final String SNO = "test-sno";
	private static final String MAC = "A0B1C2D3E4F5";

	@Before
	public void startServer() {
		StubServer.start();
	}

	@Test
	public void unforcedDeviceDetailsComeFromTheCache() {
		assertTrue(HttpUtils.operateOnDevice(SNO, Config.key, "light", "on", -1, -1, -1).isSuccess());
		String cached = HttpUtils.getDeviceDetail(MAC, SNO, Config.key, false).data;
		assertTrue(HttpUtils.operateOnDevice(SNO, Config.key, "light", "off", -1, -1, -1).isSuccess());
		try {
			assertEquals(cached, HttpUtils.getDeviceDetail(MAC, SNO, Config.key, false).data);
			LeMac2 fresh = JsonSerializer.getInstance().deserialize(
					AES128.decrypt(HttpUtils.getDeviceDetail(MAC, SNO, Config.key, true).data), LeMac2.class);
			assertEquals(0, fresh.lightopen);
		} finally {
			HttpUtils.operateOnDevice(SNO, Config.key, "light", "on", -1, -1, -1);
		}
	}

	@Test
	public void serverNotAnsweringGivesFailedResult() {
		String domain = Config.HTTP_DOMAIN;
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
	public void aesRoundTripMatchesTheServer() {
		String plain = AES128.decrypt(HttpUtils.getDeviceDetail(MAC, SNO, Config.key, true).data);
		assertTrue(plain.startsWith("{") && plain.contains("\"version\""));
		assertEquals(plain, AES128.decrypt(AES128.encrypt(plain)));
	}
}
