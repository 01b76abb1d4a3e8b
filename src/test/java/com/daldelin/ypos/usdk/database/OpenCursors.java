package com.daldelin.ypos.usdk.database;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Keeps every cursor a store opens, so that a test can check that the store closed them. */
class OpenCursors {
    private final List<Cursor> cursors = new ArrayList<>();

    OpenCursors(SQLiteOpenHelper store) {
        // Set in the constructor, before the store's first query, because open params only apply
        // when the database is opened.
        store.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((db, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }).build());
    }

    /**
     * Passes trivially when the store opened no cursor.
     */
    void assertAllClosed() {
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
