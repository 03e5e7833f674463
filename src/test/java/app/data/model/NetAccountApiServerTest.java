package app.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.proactiveapp.netaccount.PaaNetAccountServerException;
import com.proactiveapp.netbackup.BackupNotFoundException;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.backup.BackupClient;
import server.AccountServerRule;

/**
 * The account, backup and cloud calls of NetAccountApi against the account-server stand-in on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetAccountApiServerTest {

	private static final String DOC = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><Profile cloudId='p1' name='A'><Record date='20240101' type='NOTE'/></Profile></Root>";

	@Rule
	public final AccountServerRule server = new AccountServerRule();

	private Context context;
	private NetAccountApi api;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		api = NetAccountApi.getInstance();
	}

	private static void assertCode(String code, Exception e) {
		assertTrue(e.getMessage(), e.getMessage().startsWith(code));
	}

	@Test
	public void registerLoginLogoutAndRefusals() throws Exception {
		assertTrue(api.createNativeAccount(context, "ann@mail.test", "secret1"));
		try {
			api.createNativeAccount(context, "ann@mail.test", "secret2");
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("EMAIL_ALREADY_EXISTS", e);
		}
		try {
			api.createNativeAccount(context, "bob@mail.test", "123");
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("PASSWORD_NOT_SECURE", e);
		}
		try {
			api.loginNativeAccount(context, "ann@mail.test", "wrong");
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("INCORRECT_EMAIL_OR_PASSWORD", e);
		}
		try {
			api.loginNativeAccount(context, "nobody@mail.test", "secret1");
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("EMAIL_NOT_FOUND", e);
		}

		String session = api.loginNativeAccount(context, "ann@mail.test", "secret1");
		assertNotNull(session);
		assertTrue(api.getMailingSubscriptionStatus(context, session));
		api.setMailingSubscriptionStatus(context, session, false);
		assertFalse(api.getMailingSubscriptionStatus(context, session));

		assertTrue(api.changeNativePassword(context, session, "secret2"));
		assertTrue(api.logoutAccount(context, session));
		try {
			api.getMailingSubscriptionStatus(context, session);
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("INVALID_SESSION_ID", e);
		}
		String again = api.loginNativeAccount(context, "ann@mail.test", "secret2");
		assertTrue(api.deleteAccount(context, again));
		try {
			api.loginNativeAccount(context, "ann@mail.test", "secret2");
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("EMAIL_NOT_FOUND", e);
		}
	}

	@Test
	public void passwordResetMailsANewPassword() throws Exception {
		api.createNativeAccount(context, "ann@mail.test", "secret1");
		assertTrue(api.requestPasswordReset(context, "ann@mail.test"));
		List<String[]> mails = server.getStore().getOutbox();
		String text = mails.get(mails.size() - 1)[2];
		String password = text.substring(text.lastIndexOf(' ') + 1);
		assertNotNull(api.loginNativeAccount(context, "ann@mail.test", password));
	}

	@Test
	public void backupListRestoreDelete() throws Exception {
		api.createNativeAccount(context, "ann@mail.test", "secret1");
		String session = api.loginNativeAccount(context, "ann@mail.test", "secret1");
		assertTrue(api.createManualBackup(context, session, DOC));

		List backups = api.listBackups(context, session, false);
		assertEquals(1, backups.size());
		DatasetInfo info = (DatasetInfo) backups.get(0);
		assertEquals("MANUAL", info.getType());
		assertEquals(1, info.getRecordCount());
		assertTrue(api.verifyBackup(context, session, info.getDatasetId()));
		assertEquals(DOC, api.restoreBackup(context, session, info.getDatasetId()));

		assertTrue(api.deleteBackup(context, session, info.getDatasetId()));
		try {
			api.restoreBackup(context, session, info.getDatasetId());
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("BACKUP_NOT_FOUND", e);
		}
	}

	@Test
	public void changePushedByOneDeviceIsPulledByTheOther() throws Exception {
		api.createNativeAccount(context, "ann@mail.test", "secret1");
		String phone = api.loginNativeAccount(context, "ann@mail.test", "secret1");
		String tablet = api.loginNativeAccount(context, "ann@mail.test", "secret1");
		try {
			api.checkDocument(context, phone, "W");
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("DOCUMENT_NOT_FOUND", e);
		}
		HashMap added = api.addDocument(context, phone, DOC, "W", "1", "1", null, null);
		String key = (String) added.get("document_key");
		assertEquals(key, api.checkDocument(context, tablet, "W").getDocumentKey());
		long seen = api.checkDocument(context, tablet, "W").getLastTimestamp();

		String diff = "<?xml version=\"1.0\" encoding=\"utf-8\"?><diff><add sel=\"//*/Profile[@cloudId='p1']\"><Record date='20240102' type='NOTE'/></add></diff>";
		long pushed = api.pushChange(context, phone, diff, "note", "note", "W", "1", "2", null, null, null, "1", "1", "phone");
		assertTrue(pushed > seen);

		HashMap changes = api.pullChanges(context, tablet, null, "W", seen + 1, true);
		List records = (List) changes.get("changes");
		assertEquals(1, records.size());
		DocumentRecord change = (DocumentRecord) records.get(0);
		assertEquals("PARTIAL", change.getType());
		assertEquals(diff, change.getData());
		assertEquals(String.valueOf(pushed), changes.get("last_change_timestamp"));

		// the stored document has the change applied
		HashMap all = api.pullAllDocuments(context, tablet, "W");
		DocumentData document = (DocumentData) ((List) all.get("documents")).get(0);
		assertTrue(document.getData().contains("20240102"));

		try {
			api.pushChange(context, phone, "<diff><remove msel=\"//*/Profile[@cloudId='none']\"/></diff>", "", "", "W", null, null, null, null, null, null, null, null);
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("INVALID_DATA", e);
		}
	}

	@Test
	public void sharedDocumentIsReadableUntilRevoked() throws Exception {
		api.createNativeAccount(context, "ann@mail.test", "secret1");
		api.createNativeAccount(context, "bob@mail.test", "secret2");
		String ann = api.loginNativeAccount(context, "ann@mail.test", "secret1");
		String bob = api.loginNativeAccount(context, "bob@mail.test", "secret2");
		String key = (String) api.addDocument(context, ann, DOC, "W", "1", "1", null, null).get("document_key");
		try {
			api.shareDocument(context, ann, "W", "ann@mail.test", "A");
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("CANT_SHARE_WITH_YOURSELF", e);
		}
		api.shareDocument(context, ann, "W", "bob@mail.test", "A");

		Invitation invitation = (Invitation) api.listSharedDocuments(context, bob, "W").get(0);
		assertEquals("ann@mail.test", invitation.getEmail());
		assertEquals(key, invitation.getDocumentKey());
		api.acceptSharedDocument(context, bob, key);
		assertEquals(DOC, ((DocumentData) api.pullDocument(context, bob, "W", key, 0).get("document")).getData());

		api.revokeSharedDocument(context, ann, "W", "bob@mail.test");
		try {
			api.pullDocument(context, bob, "W", key, 0);
			fail();
		} catch (PaaNetAccountServerException e) {
			assertCode("DOCUMENT_NOT_FOUND", e);
		}
	}

	@Test
	public void leftAndEndedSharesAreDroppedWhenAnsweredAgain() throws Exception {
		api.createNativeAccount(context, "ann@mail.test", "secret1");
		api.createNativeAccount(context, "bob@mail.test", "secret2");
		String ann = api.loginNativeAccount(context, "ann@mail.test", "secret1");
		String bob = api.loginNativeAccount(context, "bob@mail.test", "secret2");
		String key = (String) api.addDocument(context, ann, DOC, "W", "1", "1", null, null).get("document_key");
		api.shareDocument(context, ann, "W", "bob@mail.test", "A");
		api.acceptSharedDocument(context, bob, key);

		// bob leaves: the owner sees the share rejected, and a second answer drops the entry
		api.rejectSharedDocument(context, bob, key);
		assertTrue(((Invitation) api.listOwnedDocumentShares(context, ann, "W").get(0)).isRejected());
		api.rejectSharedDocument(context, bob, key);
		assertTrue(api.listSharedDocuments(context, bob, "W").isEmpty());
		assertTrue(api.listOwnedDocumentShares(context, ann, "W").isEmpty());

		// shared again and revoked: bob sees it revoked until ann revokes the ended share again
		api.shareDocument(context, ann, "W", "bob@mail.test", "A");
		api.revokeSharedDocument(context, ann, "W", "bob@mail.test");
		assertTrue(((Invitation) api.listSharedDocuments(context, bob, "W").get(0)).isRevoked());
		api.revokeSharedDocument(context, ann, "W", "bob@mail.test");
		assertTrue(api.listSharedDocuments(context, bob, "W").isEmpty());
	}

	@Test
	public void onlyACompletedPurchaseTurnsTheSubscriptionOn() throws Exception {
		api.createNativeAccount(context, "ann@mail.test", "secret1");
		String session = api.loginNativeAccount(context, "ann@mail.test", "secret1");
		SubscriptionStatus before = api.getSubscriptionStatus(context, session);
		assertFalse(before.isValid());
		assertTrue(before.isSpecialOffer());

		// a pending purchase (state 2) is recorded but gives nothing
		api.subscribe(context, session, "intelligent_assistant_monthly", "GPA.1", "com.dorsanex", System.currentTimeMillis(), "2", "token-1");
		assertFalse(api.getSubscriptionStatus(context, session).isValid());

		api.subscribe(context, session, "intelligent_assistant_monthly", "GPA.1", "com.dorsanex", System.currentTimeMillis(), "1", "token-1");
		SubscriptionStatus after = api.getSubscriptionStatus(context, session);
		assertTrue(after.isValid());
		assertTrue(after.isPremium());
	}

	@Test
	public void backupByEmailAndCode() throws Exception {
		BackupClient client = BackupClient.getInstance();
		String code = client.uploadBackup(context, "ann@mail.test", DOC);
		assertEquals(DOC, client.downloadBackup(context, "ann@mail.test", code));
		try {
			client.downloadBackup(context, "ann@mail.test", code + "9");
			fail();
		} catch (BackupNotFoundException e) {
			assertCode("BACKUP_NOT_FOUND", e);
		}
		client.restore(context, "ann@mail.test");
		List<String[]> mails = server.getStore().getOutbox();
		assertTrue(mails.get(mails.size() - 1)[2].contains(code));
		try {
			client.restore(context, "other@mail.test");
			fail();
		} catch (BackupNotFoundException e) {
			assertNotEquals("", e.getMessage());
		}
	}
}
