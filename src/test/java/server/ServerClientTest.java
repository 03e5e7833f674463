package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The lock screen's passcode recovery (ServerClient.recoverPassword) against the account-server
 * stand-in, which answers service.example's /password_recovery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerClientTest {

	@Rule
	public final AccountServerRule server = new AccountServerRule();

	@Test
	public void passcodeIsMailedToAWellFormedAddressOnly() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("1234", ServerClient.getInstance().recoverPassword(context, "ann@mail.test", "1234"));
		List<String[]> mails = server.getStore().getOutbox();
		assertEquals("ann@mail.test", mails.get(mails.size() - 1)[0]);
		assertTrue(mails.get(mails.size() - 1)[2].contains("1234"));
		try {
			ServerClient.getInstance().recoverPassword(context, "not-an-address", "1234");
			fail();
		} catch (IOException e) {
			assertEquals(1, server.getStore().getOutbox().size());
		}
	}
}
