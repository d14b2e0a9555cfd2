/*
 * buildSections walks the whole cursor once, at construction and on every swapCursor, and fills
 * the cursorPositions map. Every list-position method then looks up that map. Item rows are passed
 * to CursorAdapter at their cursor position, and header rows are built and bound by the subclass.
 */
package com.pa.calllog.tracker.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor adapter that puts a section header row before each run of cursor rows with the same section title.
 * List positions count the headers; each row position maps to its cursor position.
 */
public abstract class SectionCursorAdapter extends CursorAdapter {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    // for each list position: the cursor position of its row, or -1 for a section header
    private int[] cursorPositions = new int[0];
    /**
     * Section titles in order; sectionPositions holds, at the same index, the list position of
     * that section's header.
     */
    private final List<Object> sectionTitles = new ArrayList<>();
    private final List<Integer> sectionPositions = new ArrayList<>();

    public SectionCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        buildSections();
    }

    protected abstract Object getSectionTitle(Cursor cursor);

    protected abstract View newSectionView(Context context, Object item, ViewGroup parent);

    protected abstract void bindSectionView(View view, Context context, int position, Object sectionData);

    private void buildSections() {
        sectionTitles.clear();
        sectionPositions.clear();
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            cursorPositions = new int[0];
            return;
        }
        int count = cursor.getCount();
        List<Integer> positions = new ArrayList<>();
        Object lastTitle = null;
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            Object title = getSectionTitle(cursor);
            // Titles are compared with equals, so getSectionTitle must not return null after the
            // first row. Example: titles A, A, B give positions [-1, 0, 1, -1, 2], with headers at
            // list positions 0 and 3.
            if (i == 0 || !title.equals(lastTitle)) {
                sectionPositions.add(positions.size());
                sectionTitles.add(title);
                positions.add(-1);
                lastTitle = title;
            }
            positions.add(i);
        }
        cursorPositions = new int[positions.size()];
        for (int i = 0; i < cursorPositions.length; i++) {
            cursorPositions[i] = positions.get(i);
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // super.swapCursor notifies observers before the map is rebuilt, so the second
        // notification after buildSections is the one that reports the new count.
        Cursor old = super.swapCursor(newCursor);
        buildSections();
        notifyDataSetChanged();
        return old;
    }

    private boolean isSection(int position) {
        return cursorPositions[position] < 0;
    }

    private int getCursorPosition(int position) {
        return cursorPositions[position];
    }

    @Override
    public int getCount() {
        return cursorPositions.length;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle headers and items separately, which the
        // convertView reuse in getView relies on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSection(position);
    }

    @Override
    public Object getItem(int position) {
        // A header's title is found by a linear search of sectionPositions for its list position.
        return isSection(position) ? sectionTitles.get(sectionPositions.indexOf(position))
                : super.getItem(getCursorPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSection(position) ? -1 : super.getItemId(getCursorPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isSection(position)) {
            // CursorAdapter moves the cursor to the mapped position and calls newView or bindView.
            return super.getView(getCursorPosition(position), convertView, parent);
        }
        Object title = getItem(position);
        View view = convertView != null ? convertView : newSectionView(parent.getContext(), title, parent);
        bindSectionView(view, parent.getContext(), position, title);
        return view;
    }
}
