package com.letv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.letv.domain.LeUser2;
import com.letv.stub.StubServer;
import com.letv.util.AES128;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	@Before
	public void startServer() {
		StubServer.start();
	}

	private EncryptedCommonDataModel<LeUser2> login(String password) throws Exception {
		String data = AES128.encrypt("{\"telephone\":\"13800000000\",\"password\":\"" + password + "\"}");
		return RetrofitHelper.getInstance(RuntimeEnvironment.getApplication()).create(LoginService.class)
				.login(data).execute().body();
	}

	@Test
	public void rightPasswordGivesTheAccount() throws Exception {
		EncryptedCommonDataModel<LeUser2> reply = login("123456");
		assertEquals(1, reply.getStatus());
		LeUser2 user = reply.getDecryptedData(LeUser2.class);
		assertNotNull(user.getSno());
		assertEquals("13800000000", user.getTelephone());
		assertEquals("A0B1C2D3E4F5", user.getMac());
		assertEquals(1, user.getBabyId());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		EncryptedCommonDataModel<LeUser2> reply = login("654321");
		assertEquals(0, reply.getStatus());
		assertEquals("手机号或密码错误", reply.getData());
	}
}
