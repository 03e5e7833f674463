/*
 * Runs DataSyncModule.handleRemoval against the account server from AccountServerRule. One account
 * uploads a profile and shares it, and a second account accepts and imports it. The share is then
 * rejected, and handleRemoval must drop the imported profile again.
 */
package app.cycle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.cycle.CalendarDate;
import app.data.PreferenceStorage;
import app.data.model.DocumentData;
import app.data.model.Invitation;
import app.data.model.NetAccountApi;
import app.seltevex.XmlExporter;
import server.AccountServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DataSyncModule against the account-server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSyncModuleTest {

    /**
     * The rule provides the account server for each test.
     */
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    private SettingsHolder config;

    @Before
    public void setUp() {
        config = ModelSetup.over(RuntimeEnvironment.getApplication());
    }

    @Test
    public void profileOfALeftShareIsRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetAccountApi api = NetAccountApi.getInstance();
        api.createNativeAccount(context, "ann@mail.test", "secret1");
        api.createNativeAccount(context, "bob@mail.test", "secret2");
        String ann = api.loginNativeAccount(context, "ann@mail.test", "secret1");
        String bob = api.loginNativeAccount(context, "bob@mail.test", "secret2");

        CalendarModel model = new CalendarModel(config);
        model.addPeriodStart(CalendarDate.today().plusDays(-4));
        String xml = XmlExporter.exportCyleVia(model.getActiveProfilesWithKeys());
        // Replacing the local cloud id makes the upload a profile different from the one already
        // on this device. The returned document_key identifies it for sharing and pulling.
        String key = (String) api.addDocument(context, ann, xml.replace(model.getProfile().getCloudId(), "other"), "W", "1", "1", null, null).get("document_key");
        api.shareDocument(context, ann, "W", "bob@mail.test", "A");
        api.acceptSharedDocument(context, bob, key);

        // bob's device holds the shared profile beside its own
        List<Invitation> shares = api.listSharedDocuments(context, bob, "W");
        List<DocumentData> docs = new ArrayList<DocumentData>();
        docs.add((DocumentData) api.pullDocument(context, bob, "W", key, 0).get("document"));
        // With the last flag false, the pulled document is added as a shared profile next to the
        // own one.
        model.importCloudProfiles(docs, shares, "own", false);
        assertEquals(2, model.getProfileCount());

        // The second account's token is stored in preferences before DataSyncModule is built.
        new PreferenceStorage(context).setAccountToken(bob);
        // Rejecting on the server first means the share has already ended when handleRemoval runs
        // with the earlier invitation.
        api.rejectSharedDocument(context, bob, key);
        assertTrue(new DataSyncModule(model, context).handleRemoval(shares.get(0)));
        assertEquals(1, model.getProfileCount());
    }
}
