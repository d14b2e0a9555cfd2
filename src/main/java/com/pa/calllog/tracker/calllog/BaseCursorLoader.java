/*
 * Loads one Cursor in the background from the subclass's loadCursor and owns the cursor it last
 * delivered. A newer result closes the older one, a cancelled result is closed at once, and reset
 * closes the held one. Starting again redelivers the held cursor and reloads only when content
 * changed or nothing is held yet.
 */
package com.pa.calllog.tracker.calllog;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads the cursor that {@link #loadCursor()} gives, in the background.
 */
public abstract class BaseCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor cursor;

    public BaseCursorLoader(Context context) {
        super(context);
    }

    public abstract Cursor loadCursor();

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    @Override
    public void deliverResult(Cursor data) {
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one is handed on, and never when the same
        // cursor is delivered again, as onStartLoading does.
        if (old != null && old != data) {
            old.close();
        }
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null) {
            data.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }
}
