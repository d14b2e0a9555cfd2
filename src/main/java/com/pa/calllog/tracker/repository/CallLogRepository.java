/*
 * Keeps the call-record search index in step with the database. initialize rebuilds the index from
 * every stored record and passes true. onCallRecordsInserted passes only the new records, with
 * false. Both methods go through the index instance obtained from the app.
 */
package com.pa.calllog.tracker.repository;

import com.pa.calllog.tracker.CHMApp;
import com.pa.calllog.tracker.database.CallLogDatabase;
import com.pa.calllog.tracker.database.CallLogSearchIndex;
import com.pa.calllog.tracker.model.CallLogItem;

import java.util.List;

/**
 * Keeps the search index filled with the app's call records.
 */
public class CallLogRepository {

    private final CHMApp app;
    private final CallLogDatabase database;
    private final ActivityNavigator callLogManager;

    public CallLogRepository(CHMApp app, CallLogDatabase database, ActivityNavigator callLogManager) {
        this.app = app;
        this.database = database;
        this.callLogManager = callLogManager;
    }

    public void initialize() {
        CallLogSearchIndex.getInstance(app).rebuildSearchIndex(database.getAllCallRecords(), true);
    }

    public void onCallRecordsInserted(List<CallLogItem> records) {
        CallLogSearchIndex.getInstance(app).rebuildSearchIndex(records, false);
    }
}
