/*
 * Keeps the calendar's profiles in step with a cloud account through NetAccountApi. It stores the
 * account token, change timestamps, sharing flags and the last error in PreferenceStorage. A sync
 * pulls changes newer than the stored timestamp, imports whole documents or applies change
 * records, aligns shared profiles with the server's share list, then pushes pending local records
 * one by one. The owned document key is cached in a field and fetched again after a
 * document-not-found error, which can also turn cloud sync off. AsyncTasks run the sync, a
 * forecast upload and subscription checks in the background, reporting to the ReminderCallback on
 * the main thread.
 */
package app.cycle2;

import app.cycle.DateRange;
import app.cycle.DayProvider;
import app.cycle.ServerError;
import app.cycle.Settings2;
import app.cycle.SyncRecord;
import app.data.PreferenceStorage;
import app.data.model.DocumentData;
import app.data.model.DocumentRecord;
import app.data.model.DocumentSyncState;
import app.data.model.Invitation;
import app.data.model.NetAccountApi;
import app.data.model.ProbabilityStore;
import app.data.model.SubscriptionStatus;
import app.format.CrashLogger;
import app.format.DateUtils;
import app.resources.DayStateChecks;
import app.seltevex.XmlExporter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.proactiveapp.netaccount.PaaNetAccountServerException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataSyncModule {
    /**
     * Wall-clock millis of the last state check; zero means none yet, so the first
     * checkAccountStateIfDue call always passes the interval test.
     */
    private long lastSyncCheck = 0;
    /**
     * 6 * 60 * 1000 = 360,000 ms, so checkAccountStateIfDue runs its check at most once every six
     * minutes.
     */
    private long syncInterval = 6 * 60 * 1000;

    /**
     * Account and offer checks keep separate timestamps, so each gets its own 24-hour window.
     */
    private long lastAccountCheck = 0;
    private long lastOfferCheck = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private long checkInterval = 24 * 60 * 60 * 1000;

    private CalendarModel calendarModel;
    private ReminderCallback listener;
    /**
     * Milliseconds runSync waits before its single retry.
     */
    private int waitTime;
    /**
     * Cached owned document key; null or empty makes getDocumentKey ask the server.
     */
    private String documentKey;
    private Context context;

    public DataSyncModule(
            CalendarModel calendarModel,
            Context context
    ) {
        this.calendarModel = calendarModel;
        this.waitTime = 3000;
        this.documentKey = null;
        this.context = context;
    }

    public void clearDocumentKey() {
        this.documentKey = null;
    }

    public void setListener(ReminderCallback listener) {
        this.listener = listener;
    }

    /**
     * Full download path: it first backs up the current local data to the server as XML, then
     * pulls every document and share and imports them, so the backup is already sent if the import
     * fails. Returns false with no session, without touching the stored error. Also returns false
     * when any step throws, with the message saved as the last error.
     */
    public boolean fetchChanges() {
        String sessionId = getSessionId();
        if (sessionId.isEmpty()) {
            return false;
        }

        // Clears the previous error before the network calls, so a stale message doesn't outlive a
        // successful run.
        clearError();
        NetAccountApi manager = NetAccountApi.getInstance();
        try {
            // The backup is only sent when the model has some data.
            if (calendarModel.hasAnyData()) {
                String xml = XmlExporter.exportCyleViaAlt(
                        calendarModel.getActiveProfilesWithKeys()
                );
                manager.createManualBackup(context, sessionId, xml);
            }

            long changeTimestamp;
            HashMap<String, Object> packet = manager.pullAllDocuments(
                    context,
                    sessionId, "W"
            );
            ArrayList<DocumentData> documents =
                    (ArrayList<DocumentData>) packet.get("documents");
            ArrayList<Invitation> tokens =
                    (ArrayList<Invitation>) packet.get("shares");
            // The timestamp arrives as a string; Long.valueOf throws NumberFormatException if it
            // is missing or not numeric, and the catch below stores that message.
            changeTimestamp = Long.valueOf((String) packet.get("last_change_timestamp"));
            String docKey = (String) packet.get("owned_document_key");

            // import data to active profiles
            List<?> ownedShares =
                    manager.listOwnedDocumentShares(context, sessionId, "W");
            // Passes the packet's owned key and true, unlike fetchDocument, which passes the
            // cached key and false.
            calendarModel.importCloudProfiles(
                    documents,
                    tokens,
                    docKey,
                    true
            );

            // received or owned shares mark the cloud sharing data
            if (tokens.size() > 0 || ownedShares.size() > 0) {
                PreferenceStorage prefs = new PreferenceStorage(context);
                prefs.setCloudSharingData(true);
            }

            // save timestamp
            saveFetchTimestamp(changeTimestamp);

            // no errors
            return true;
        } catch (Exception ex) {
            // Any failure, network or import, ends here with false and the message kept as the
            // last cloud error.
            saveError(ex.getMessage());
        }
        return false;
    }

    /**
     * Pulls one shared document named by the invitation, starting after the stored change
     * timestamp, and imports it as a non-owned profile together with that invitation. It needs a
     * session and the cloud sync setting. It returns true only when the document carried data and
     * was imported. Example: with a stored timestamp of 1000 the request passes 1001. Errors, a
     * missing document included, end in false without saving an error.
     */
    public boolean fetchDocument(Invitation invitation) {

        String sessionId = getSessionId();
        if (sessionId.isEmpty()
                || !calendarModel.getSettings().getCloudSync()) {
            return false;
        }

        // fetch changes if any
        long lastTimestamp = getLastChangeTimestamp() + 1;
        NetAccountApi manager = NetAccountApi.getInstance();
        try {
            long changeTimestamp;
            HashMap<String, Object> packet = manager.pullDocument(
                    context,
                    sessionId,
                    "W",
                    invitation.getDocumentKey(),
                    lastTimestamp
            );
            DocumentData document =
                    (DocumentData) packet.get("document");
            changeTimestamp = Long.valueOf((String) packet.get("last_change_timestamp"));

            // import data
            if (!document.getData().isEmpty()) {
                // assign documents
                List<DocumentData> documents = new ArrayList<>();
                documents.add(document);

                // assign tokens
                List<Invitation> invitations =
                        new ArrayList<>();
                invitations.add(invitation);

                // check records in documents and apply them to
                // active profiles
                calendarModel.importCloudProfiles(
                        documents,
                        invitations,
                        this.documentKey,
                        false
                );

                // document updated
                return true;
            }

        } catch (Exception ex) {
            ServerError.isDocumentNotFound(ex.getMessage());
        }

        // error or updates not found
        return false;
    }

    /**
     * Removes the local copy of a shared profile whose share ended (ProfileSwitchActivity's "remove
     * profile"): the shared profiles are aligned with the shares the server still lists, so the
     * profiles of this share go once it is rejected, revoked or gone. False means a full sync is
     * needed (no session, or the server could not be asked).
     */
    public boolean handleRemoval(Invitation invitation) {
        String sessionId = getSessionId();
        if (sessionId.isEmpty()) {
            return false;
        }
        try {
            List<Invitation> shares =
                    NetAccountApi.getInstance().listSharedDocuments(context, sessionId, "W");
            // The full list from the server is handed over, not just this invitation, so every
            // shared profile is aligned in the same pass.
            calendarModel.syncProfilesWithShare(shares);
            return true;
        } catch (Exception ex) {
            saveError(ex.getMessage());
        }
        return false;
    }

    /**
     * Token stored at login; the methods that gate on it test isEmpty() to detect a missing
     * session.
     */
    private String getSessionId() {
        PreferenceStorage prefs = new PreferenceStorage(context);
        return prefs.getAccountToken();
    }

    /**
     * Drops the cached key first so getDocumentKey must ask the server again. The retry paths call
     * this after a document-not-found error and only retry if a fresh key came back.
     */
    public boolean hasDocumentKey() {
        this.clearDocumentKey();
        return this.getDocumentKey() != null;
    }

    /**
     * Returns the cached key or, when it is null or empty, asks the server for the owned document.
     * A not-found answer also resets the sharing state and cloud sync settings. Any failure saves
     * the error and leaves the key null. Without a session the error is cleared and null is
     * returned, so only the stored error tells that case apart from a server failure.
     */
    public String getDocumentKey() {
        if (this.documentKey == null
                || this.documentKey.isEmpty()) {

            String sessionId = getSessionId();
            if (!sessionId.isEmpty()) {
                NetAccountApi manager = NetAccountApi.getInstance();
                try {
                    DocumentSyncState document = manager.checkDocument(
                            context,
                            sessionId,
                            "W"
                    );
                    this.documentKey = document.getDocumentKey();

                    // no error
                    clearError();
                } catch (Exception ex) {
                    // A not-found answer resets sharing before the error is stored; other errors
                    // leave the settings as they are.
                    if (ServerError.isDocumentNotFound(ex.getMessage())) {
                        resetSharingData();
                    }

                    // set error
                    saveError(ex.getMessage());

                    // not found
                    this.documentKey = null;
                }
            } else {
                // no error
                clearError();

                // authentication required
                this.documentKey = null;
            }
        }

        // return id found or null if error occurred or not authenticated
        return this.documentKey;
    }

    private long getLastChangeTimestamp() {
        PreferenceStorage prefs = new PreferenceStorage(context);
        return prefs.getCloudTimestamp();
    }

    private void clearError() {
        saveError("");
    }

    private void saveError(String error) {
        PreferenceStorage prefs = new PreferenceStorage(context);
        prefs.setCloudLastError(error);
    }

    // clears the local sharing state and stores the changed settings
    private void resetSharingData() {
        PreferenceStorage prefs = new PreferenceStorage(context);
        prefs.setCloudSharingData(false);
        Settings2 settings = calendarModel.getSettings();
        // cloud sync is the "cloudsync" flag
        settings.setCloudSync(false);
        // Once these settings are saved, runSync and fetchDocument both return false at their
        // cloud sync check.
        settings.setLocalOnly(true);
        calendarModel.saveSettings(settings, false);
    }

    /**
     * Stores the server's change timestamp through setCloudTimestamp; syncs use saveSyncTimestamp,
     * which calls updateCloudTimestamp instead. Both also record the local time of this check.
     */
    private void saveFetchTimestamp(long timestamp) {
        PreferenceStorage prefs = new PreferenceStorage(context);
        prefs.setCloudTimestamp(timestamp);
        prefs.setCloudCheckTimestamp(System.currentTimeMillis());
    }

    private void saveSyncTimestamp(long timestamp) {
        PreferenceStorage prefs = new PreferenceStorage(context);
        prefs.updateCloudTimestamp(timestamp);
        prefs.setCloudCheckTimestamp(System.currentTimeMillis());
    }


    /**
     * Runs runSync off the main thread and reports on the main thread: onCompleted when runSync
     * returned true, onFailed when it threw. A run that returns false without an exception, for
     * example with cloud sync off, calls neither listener method.
     */
    public void syncInBackground() {
        new AsyncTask<Void, Void, Void>() {
            private boolean synced;
            private Exception exception;

            @Override
            public Void doInBackground(Void... params) {
                CrashLogger.logValue("asyncTask", 132);
                try {
                    this.synced = runSync();
                    CrashLogger.logValue("asyncTask", 140);
                } catch (Exception ex) {
                    // Kept for onPostExecute, which hands it to onFailed on the main thread.
                    this.exception = ex;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                CrashLogger.logValue("asyncTask", 133);
                // listener is read when the task finishes, so the listener set at that moment is
                // the one notified.
                if (synced && listener != null) {
                    CrashLogger.logKeyValue(
                            "PaaDataSyncModule",
                            "onPaaDataSyncComplete"
                    );
                    listener.onCompleted();
                } else if (listener != null && exception != null) {
                    CrashLogger.logKeyValue(
                            "PaaDataSyncModule",
                            "onPaaDataSyncError"
                    );
                    listener.onFailed(exception);
                }
            }
        }.execute();
    }

    /**
     * Blocking variant for callers that only need a yes or no: an exception from both attempts
     * becomes false and is not passed on.
     */
    public boolean trySync() {
        try {
            return this.runSync();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Runs the pull before the push, so server changes are applied before pending local records
     * are uploaded. On the first exception it waits and repeats both steps once; a second failure
     * is logged and rethrown. Being synchronized, it never overlaps with another runSync or
     * syncDocument on this object.
     */
    private synchronized boolean runSync() throws Exception {
        if (!calendarModel.getSettings().getCloudSync()) {
            return false;
        }

        try {
            CrashLogger.logValue("asyncTask", 141);
            boolean result = this.syncChanges();

            CrashLogger.logValue("asyncTask", 142);
            this.uploadPendingRecords();

            CrashLogger.logValue("asyncTask", 143);
            return result;
        } catch (Exception ex) {
            CrashLogger.logMessage(ex.getMessage());

            try {
                // wait is legal only because this synchronized method holds the object's monitor.
                // It releases the monitor for up to waitTime ms (3000 as set in the constructor)
                // or until a notify, so other synchronized calls can run meanwhile.
                this.wait(this.waitTime);
            } catch (Exception ignored) {
            }

            try {
                // The retry starts again from the pull, not from the step that failed.
                boolean result = this.syncChanges();
                CrashLogger.logValue("asyncTask", 144);
                this.uploadPendingRecords();
                CrashLogger.logValue("asyncTask", 145);
                return result;
            } catch (Exception ex2) {
                CrashLogger.logValue("asyncTask", 146);
                CrashLogger.logMessage(ex2.getMessage());
                // Rethrown so syncInBackground can pass it to onFailed, while trySync turns it
                // into false.
                throw ex2;
            }
        }
    }

    /**
     * Pulls all change records newer than the stored timestamp plus the share list, applies them,
     * imports missing shared documents and stores the newest timestamp seen. Returns true when an
     * unmarked share was found, a shared document was imported or reported missing, a change
     * record arrived, or profiles changed with the share list. Throws when there is no session, no
     * document key, or the pull fails; in the last case the error is saved first.
     */
    private boolean syncChanges() throws Exception {
        String sessionId = getSessionId();
        boolean result = false;
        if (sessionId.isEmpty()) {
            throw new Exception("SessionIdIsNull");
        }

        // retrieve documentKey
        if (getDocumentKey() == null) {
            throw new Exception("DocumentKeyNotFound");
        }

        // sync changes from server
        long changeTimestamp;

        // fetch changes if any
        long lastTimestamp = getLastChangeTimestamp() + 1;
        NetAccountApi manager = NetAccountApi.getInstance();
        Exception exception = null;
        HashMap<String, Object> packet = new HashMap<>();
        try {
            packet = manager.pullChanges(
                    context,
                    sessionId,
                    null, "W",
                    lastTimestamp,
                    true
            );
        } catch (Exception ex) {
            // document was probably deleted
            if (ServerError.isDocumentNotFound(ex.getMessage())) {

                // only if the document key can be retrieved again
                if (hasDocumentKey()) {
                    try {
                        // retry with the refreshed document key
                        packet = manager.pullChanges(
                                context,
                                sessionId,
                                null, "W",
                                lastTimestamp,
                                true
                        );
                    } catch (Exception ex2) {
                        // use this one ex2
                        exception = ex2;
                    }
                }
            } else {
                // Errors other than not-found skip the retry and are rethrown at the end of the
                // method.
                exception = ex;
            }
        }

        // no errors
        if (exception == null) {
            String docKey =
                    (String) packet.get("owned_document_key");
            ArrayList<DocumentRecord> documents =
                    (ArrayList<DocumentRecord>) packet.get("changes");
            ArrayList<Invitation> tokens =
                    (ArrayList<Invitation>) packet.get("shares");
            changeTimestamp =
                    Long.valueOf((String) packet.get("last_change_timestamp"));

            // valid document key
            if (docKey != null) {
                // for each document
                for (DocumentRecord doc : documents) {
                    // "FULL" records carry a whole document and are imported like a fresh
                    // download; any other type is applied as an incremental change to the
                    // profiles.
                    if (doc.getType().equals("FULL")) {
                        DocumentData document = new DocumentData(
                                doc.getDocumentKey(),
                                doc.getData()
                        );
                        // Ownership is decided per record by comparing its key with the owned key
                        // from this packet.
                        boolean owner = document.getDocumentKey().equals(docKey);
                        // assign documents
                        List<DocumentData> documentsList = new ArrayList<>();
                        documentsList.add(document);
                        try {
                            calendarModel.importCloudProfiles(
                                    documentsList,
                                    tokens,
                                    docKey,
                                    owner
                            );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            this.saveError(ex.getMessage());
                            // An import failure stops the sync before saveSyncTimestamp runs, so
                            // the stored timestamp stays where it was.
                            throw ex;
                        }
                    } else {
                        // apply changes to profiles
                        calendarModel.applyCloudChanges(doc, docKey);
                    }
                }
            } else {
                // A null owned key is handled like a lost document: sharing is reset and an empty
                // share list is used instead of the server's.
                resetSharingData();
                tokens = new ArrayList<>();
            }

            // dataChanged feeds the later decision to push, reset caches and clear the sharing
            // flag.
            boolean dataChanged = calendarModel.syncProfilesWithShare(
                    // by reference
                    tokens
            );

            // fetched data and sharings
            PreferenceStorage prefs = new PreferenceStorage(context);
            if (tokens.size() > 0) {
                // Cleared first so the flag stays on only when the loop finds an unmarked share.
                prefs.setCloudInviteActive(false);

                // has unmarked share to be activated by user manually
                boolean hasSharings = false;
                for (Invitation token : tokens) {
                    // The first unmarked share sets both flags and ends the loop, so shares after
                    // it are not checked for import in this run.
                    if (DayStateChecks.isUnmarked(token)) {
                        prefs.setCloudInviteActive(true);
                        prefs.setCloudSharingData(true);
                        hasSharings = true;
                        break;
                    }

                    // import documents of shares that are neither rejected
                    // nor revoked and not yet present as a profile
                    if (!token.isRejected()
                            && !token.isRevoked()
                            && !calendarModel.hasProfileNamed(token.getDocumentKey())) {
                        try {
                            HashMap<String, Object> packet2 = manager.pullDocument(
                                    context,
                                    sessionId,
                                    "W",
                                    token.getDocumentKey(),
                                    lastTimestamp
                            );
                            DocumentData document =
                                    (DocumentData) packet2.get("document");
                            long changeTimestamp2 =
                                    Long.valueOf((String) packet2.get("last_change_timestamp"));

                            // import data
                            if (!document.getData().isEmpty()) {
                                // assign documents
                                List<DocumentData> documents2 = new ArrayList<>();
                                documents2.add(document);

                                // assign tokens
                                List<Invitation> invitations2 =
                                        new ArrayList<>();
                                invitations2.add(token);

                                // check records in documents and apply them to
                                // active profiles
                                calendarModel.importCloudProfiles(
                                        documents2,
                                        invitations2,
                                        docKey,
                                        false
                                );

                                // update timestamp seeking the latest one
                                if (changeTimestamp < changeTimestamp2) {
                                    changeTimestamp = changeTimestamp2;
                                }

                                // document updated
                                prefs.setCloudSharingData(true);
                                hasSharings = true;
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (ServerError.isDocumentNotFound(ex.getMessage())) {
                                // A missing shared document still counts as a sharing result.
                                // Other errors for one share are only printed, and the loop moves
                                // on.
                                hasSharings = true;
                            }
                        }
                    }
                }
                // Only the share scan decides result here; the change check below can still set it
                // to true.
                result = hasSharings;
            } else {
                prefs.setCloudInviteActive(false);
            }

            // changes found or data changed
            if (documents.size() > 0 || dataChanged) {
                this.pushChanges();

                calendarModel.resetCaches();

                // With no shares left and profiles changed, the cloud sharing flag is cleared.
                if (tokens.size() == 0 && dataChanged) {
                    prefs.setCloudSharingData(false);
                }
                result = true;
            }
            // sync success
            this.saveSyncTimestamp(changeTimestamp);
            this.clearError();
            return result;
        }

        // reset sharing state when the document is gone
        if (ServerError.isDocumentNotFound(exception.getMessage())) {
            // Only a not-found error switches cloud sync off; other errors are just saved and
            // rethrown.
            resetSharingData();
        }

        // error occurred
        this.saveError(exception.getMessage());
        throw exception;
    }

    /**
     * Sends the period length and a comma-separated list of day counts for the ranges from
     * getDatesBetween, and returns fetchCycleForecast's result. Example: counts 28 and 31 build
     * "28,31," and the trailing comma is cut to "28,31"; no ranges send an empty list. Without a
     * session it returns false and sends nothing.
     */
    private boolean uploadDocumentInfo() {
        String sessionId = getSessionId();
        if (!sessionId.isEmpty()) {
            NetAccountApi manager = NetAccountApi.getInstance();
            DayProvider cycleTable = calendarModel.getCycleTable();

            String dayNumbers = "";
            List<DateRange> dates = cycleTable
                    .getDatesBetween(calendarModel.getRecordAt(730));
            for (DateRange date : dates) {
                dayNumbers += String.valueOf(date.getDayCount()) + ",";
            }
            if (dayNumbers.length() > 0) {
                dayNumbers = dayNumbers.substring(0, dayNumbers.length() - 1);
            }

            return manager.fetchCycleForecast(context,
                    sessionId,
                    calendarModel.getPeriodLength(),
                    dayNumbers
            );
        }
        return false;
    }

    /**
     * Uploads each pending record in order, numbered from 1 against the total; for example, three
     * records send "1" of "3", "2" of "3", "3" of "3". A document key is only needed when there is
     * something to upload. A record is passed to addSyncEntry on success or when the server
     * rejects it as invalid data. A not-found or any other error stops the loop and throws.
     */
    private void uploadPendingRecords() throws Exception {
        String sessionId = getSessionId();
        if (sessionId.isEmpty()) {
            throw new Exception("SessionIdIsNull");
        }

        // An empty pending list returns without needing a document key or making any request.
        List<SyncRecord> syncEntries = calendarModel.getPendingSyncs();

        // sync changes to server
        if (syncEntries.size() > 0) {

            // retrieve documentKey
            if (getDocumentKey() == null) {
                throw new Exception("DocumentKeyNotFound");
            }

            NetAccountApi manager = NetAccountApi.getInstance();
            long changeTimestamp = 0;

            String totalRecords = String.valueOf(syncEntries.size());
            int count = 0;
            for (SyncRecord syncEntry: syncEntries) {
                count += 1;
                int currentRecord = count;
                // Read again for every record, so a timestamp stored after the previous push is
                // the one sent.
                String clientTimestamp = String.valueOf(getLastChangeTimestamp());
                Exception exception = null;
                try {
                    changeTimestamp = manager.pushChange(
                            context,
                            sessionId,
                            syncEntry.getChangeData(),
                            syncEntry.getCommentEnglish(),
                            syncEntry.getCommentLocale(),
                            "W",
                            syncEntry.getProfileCount(),
                            syncEntry.getRecordCount(),
                            syncEntry.getMinDate(),
                            syncEntry.getMaxDate(),
                            clientTimestamp,
                            String.valueOf(currentRecord),
                            totalRecords,
                            syncEntry.getClientId()
                    );
                } catch (Exception ex) {
                    exception = ex;

                    // try retrying in case document is not found
                    if (ServerError.isDocumentNotFound(ex.getMessage())) {

                        // only if the document key can be retrieved again
                        if (hasDocumentKey()) {
                            try {
                                // retry with the refreshed document key
                                changeTimestamp = manager.pushChange(
                                        context,
                                        sessionId,
                                        syncEntry.getChangeData(),
                                        syncEntry.getCommentEnglish(),
                                        syncEntry.getCommentLocale(),
                                        "W",
                                        syncEntry.getProfileCount(),
                                        syncEntry.getRecordCount(),
                                        syncEntry.getMinDate(),
                                        syncEntry.getMaxDate(),
                                        clientTimestamp,
                                        String.valueOf(currentRecord),
                                        totalRecords,
                                        syncEntry.getClientId()
                                );

                                // no error
                                exception = null;
                            } catch (Exception ex2) {
                                // use this one ex2
                                exception = ex2;
                            }
                        }
                    }
                }

                // no errors
                if (exception == null) {
                    // On success the entry is handed to addSyncEntry and the server's returned
                    // timestamp is stored before the next record reads it.
                    this.calendarModel.addSyncEntry(syncEntry);
                    this.saveSyncTimestamp(changeTimestamp);
                    this.clearError();
                } else {
                    // Invalid-data rejections are handed to addSyncEntry like successes but store
                    // no new timestamp, so one bad record doesn't stop the rest.
                    if (ServerError.isInvalidData(exception.getMessage())) {
                        // align local data and continue with the next item
                        this.calendarModel.addSyncEntry(syncEntry);
                        this.clearError();
                    } else if (ServerError.isDocumentNotFound(exception.getMessage())) {
                        // A not-found error that remains after the key refresh, or whose refresh
                        // failed, turns cloud sync off before throwing.
                        resetSharingData();

                        // stop synchronizing as documentKey is not valid anymore
                        throw exception;
                    } else {
                        // error occurred
                        this.saveError(exception.getMessage());
                        throw exception;
                    }
                }
            }
        }
    }

    /**
     * The interval test passes on the first call and then at most once per 24 hours. The stamp is
     * set before the other checks, so premium or logged-out users also wait a full interval.
     * checkSpecialOffer runs only for logged-in non-premium users with the special subscription
     * offer flag set, whose last such offer is at least 30 days old or missing.
     */
    public void checkSpecialOfferIfDue() {
        long now = System.currentTimeMillis();
        long time = now;
        if (lastOfferCheck == 0
                || (time - lastOfferCheck) > checkInterval) {
            lastOfferCheck = time;
            if (calendarModel.hasPremium()) {
                // nothing happens for premium users
                return;
            }

            PreferenceStorage prefs = new PreferenceStorage(context);
            if (!prefs.hasAccountLogin()) {
                // user is not logged
                return;
            }

            if (!prefs.isSpecialSubOfferActive()) {
                // check is not necessary
                return;
            }

            Date lastOffer = prefs.getLastSpecialSubOfferDateTime();
            if (lastOffer != null) {
                // Example: an offer shown 12 days ago gives 12 < 30 and returns; 30 days or more
                // goes on to the check.
                long days = DateUtils.daysBetween(lastOffer, new Date());
                if (days < 30) {
                    return;
                }
            }

            this.checkSpecialOffer();
        }
    }

    /**
     * Same gating as checkSpecialOfferIfDue, but it uses the special offer flag and date and its
     * own timestamp, and ends in checkAccountStatus.
     */
    public void checkAccountStatusIfDue() {
        long now = System.currentTimeMillis();
        long time = now;
        if (lastAccountCheck == 0
                || (time - lastAccountCheck) > checkInterval) {
            lastAccountCheck = time;
            if (calendarModel.hasPremium()) {
                // nothing happens for premium users
                return;
            }

            PreferenceStorage prefs = new PreferenceStorage(context);
            if (!prefs.hasAccountLogin()) {
                // user is not logged
                return;
            }

            if (!prefs.isSpecialOfferActive()) {
                // check is not necessary
                return;
            }

            Date lastOffer = prefs.getLastSpecialOfferDateTime();
            if (lastOffer != null) {
                long days = DateUtils.daysBetween(lastOffer, new Date());
                if (days < 30) {
                    return;
                }
            }

            this.checkAccountStatus();
        }
    }

    /**
     * Skipped entirely unless both the intelligent and the automatic backup email settings are on.
     * Only then is the six-minute interval tested and its timestamp set.
     */
    public void checkAccountStateIfDue() {
        if (!calendarModel.getSettings().getIntelligentEnabled()
                || !calendarModel.getSettings().getAutomaticBackupEmail()) {
            return;
        }
        long now = System.currentTimeMillis();
        long time = now;
        if (lastSyncCheck == 0
                || (time - lastSyncCheck) > syncInterval) {
            lastSyncCheck = time;

            // check the subscription state and notify the listener
            this.checkAccountState();
        }
    }

    /**
     * Starts a forced forecast upload (ignoreFetch true) if automatic backup email is on;
     * otherwise does nothing.
     */
    public void pushChanges() {
        if (this.calendarModel.getSettings().getAutomaticBackupEmail()) {
            uploadInBackground(true);
        }
    }

    /**
     * Same gate, but with ignoreFetch false, so syncDocument uploads only when the store reports
     * no max day (-1).
     */
    public void pullChanges() {
        if (this.calendarModel.getSettings().getAutomaticBackupEmail()) {
            uploadInBackground(false);
        }
    }

    /**
     * Runs syncDocument on a background thread. With a true result and a listener set, the stored
     * forecast is loaded into the model and onStarted is called. A thrown exception goes to
     * onError. A false result reports nothing.
     */
    private void uploadInBackground(boolean ignoreFetch) {
        new AsyncTask<Void, Void, Void>() {
            private boolean upload;
            private Exception exception;

            @Override
            public Void doInBackground(Void... params) {
                CrashLogger.logValue("asyncTask", 601);
                try {
                    this.upload = syncDocument(ignoreFetch);
                    CrashLogger.logValue("asyncTask", 602);
                } catch (Exception ex) {
                    this.exception = ex;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                CrashLogger.logValue("asyncTask", 603);
                if (upload && listener != null) {
                    // reload forecast
                    ProbabilityStore store = ProbabilityStore.create(context);
                    // The cycle length is one less than the store's max day; a max day of 29 sets
                    // 28.
                    calendarModel.setCycleLength(store.getMaxDay() - 1);
                    calendarModel.setForecastValues(store.getProbabilities());

                    calendarModel.resetCaches();
                    listener.onStarted();
                } else if (listener != null && exception != null) {
                    listener.onError(exception);
                }
            }
        }.execute();
    }

    // uploads the document info when forced or when no forecast is stored yet
    private synchronized boolean syncDocument(boolean ignoreFetch) throws Exception {
        // When a forecast is stored (max day not -1) and the upload is not forced, both inner
        // cases return false without a request. Otherwise the store is cleared before the upload
        // is attempted, and failures are logged and rethrown to the task.
        ProbabilityStore store = ProbabilityStore.create(context);
        boolean result;
        if (store.getMaxDay() != -1 && !ignoreFetch) {
            int maxDay = store.getMaxDay();
            result = false;
            if (maxDay > 0 && !ignoreFetch) {
                return false;
            }
        } else {
            try {
                store.clear();
                result = uploadDocumentInfo();
            } catch (Exception ex) {
                CrashLogger.logMessage(ex.getMessage());
                throw ex;
            }
        }
        return result;
    }

    /**
     * Fetches the subscription status off the main thread and, if there was no error, reports one
     * of three states. An invalid status gives onFinished, an active, uncanceled premium status
     * gives onRetry, and a non-premium status with a special offer gives onReset. Other states and
     * any error call nothing.
     */
    private void checkAccountState() {
        new AsyncTask<Void, Void, Void>() {
            private SubscriptionStatus status = null;
            private Exception exception;
            String sessionId;

            @Override
            public void onPreExecute() {
                CrashLogger.logValue("asyncTask", 604);
                // The token is read in onPreExecute on the main thread and used unchanged by the
                // background call.
                this.sessionId = getSessionId();
            }

            @Override
            public Void doInBackground(Void... params) {
                CrashLogger.logValue("asyncTask", 605);
                try {
                    status = NetAccountApi.getInstance().getSubscriptionStatus(
                            context,
                            this.sessionId
                    );
                } catch (PaaNetAccountServerException ex) {
                    ex.printStackTrace();
                    this.exception = ex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.exception = ex;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                CrashLogger.logValue("asyncTask", 606);

                // no errors
                if (exception == null) {

                    // handle different states and warn user
                    if (!status.isValid()) {
                        if (listener != null) {
                            listener.onFinished();
                        }
                    } else if (status.isPremium()
                            && status.isActiveSubscription()
                            && !status.isCanceledSubscription()) {
                        // enabled premium subscription
                        if (listener != null) {
                            listener.onRetry();
                        }
                    } else if (!status.isPremium() && status.isSpecialOffer()) {
                        // showing special offer
                        if (listener != null) {
                            listener.onReset();
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Same background fetch; calls onReset only for an invalid, non-premium status that carries a
     * special offer.
     */
    private void checkAccountStatus() {
        new AsyncTask<Void, Void, Void>() {
            private SubscriptionStatus status = null;
            private Exception exception;
            String sessionId;

            @Override
            public void onPreExecute() {
                CrashLogger.logValue("asyncTask", 607);
                this.sessionId = getSessionId();
            }

            @Override
            public Void doInBackground(Void... params) {
                CrashLogger.logValue("asyncTask", 608);
                try {
                    status = NetAccountApi.getInstance().getSubscriptionStatus(
                            context,
                            this.sessionId
                    );
                } catch (PaaNetAccountServerException ex) {
                    ex.printStackTrace();
                    this.exception = ex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.exception = ex;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                CrashLogger.logValue("asyncTask", 609);

                // no errors, not valid, not premium and a special offer
                if (exception == null
                        && !status.isValid()
                        && !status.isPremium()
                        && status.isSpecialOffer()
                        && listener != null) {
                    listener.onReset();
                }
            }
        }.execute();
    }

    /**
     * Same background fetch; calls onCancelled when the status has an introductory or promotional
     * offer, whatever its validity or premium state.
     */
    private void checkSpecialOffer() {
        new AsyncTask<Void, Void, Void>() {
            private SubscriptionStatus status = null;
            private Exception exception;
            String sessionId;

            @Override
            public void onPreExecute() {
                CrashLogger.logValue("asyncTask", 609);
                this.sessionId = getSessionId();
            }

            @Override
            public Void doInBackground(Void... params) {
                CrashLogger.logValue("asyncTask", 610);
                try {
                    status = NetAccountApi.getInstance().getSubscriptionStatus(
                            context,
                            this.sessionId
                    );
                } catch (PaaNetAccountServerException ex) {
                    ex.printStackTrace();
                    this.exception = ex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.exception = ex;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void param) {
                CrashLogger.logValue("asyncTask", 609);

                // no errors
                if (exception == null
                        && (status.isIntroductoryOffer()
                        || status.isPromotionalOffer())) {
                    if (listener != null) {
                        Log.d("PaaDataSyncModule", "onPaaSpecialOffer");
                        listener.onCancelled();
                    }
                }
            }
        }.execute();
    }
}
