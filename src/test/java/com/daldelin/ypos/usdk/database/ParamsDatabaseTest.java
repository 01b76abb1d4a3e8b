/*
 * Runs ParamsDatabase, a tag and value store, through insert, read, update and delete on a new
 * instance per test. OpenCursors is attached before any query, so the @After check fails any test
 * that leaves a database cursor open.
 */
package com.daldelin.ypos.usdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParamsDatabaseTest {
    private ParamsDatabase db;
    private OpenCursors cursors;

    @Before
    public void open() {
        db = new ParamsDatabase(RuntimeEnvironment.getApplication());
        cursors = new OpenCursors(db);
    }

    @After
    public void everyCursorIsClosed() {
        cursors.assertAllClosed();
    }

    private int count() {
        // Closed by try-with-resources, or the @After check would fail.
        try (Cursor cursor = db.select()) {
            return cursor.getCount();
        }
    }

    @Test
    public void readParamGivesTheFirstMatchOrNull() {
        db.insert("merchant", "M1");
        // This is a second row with the same tag, and readParam returns the first one inserted,
        // M1.
        db.insert("merchant", "M2");
        assertEquals("M1", db.readParam("merchant"));
        assertNull(db.readParam("absent"));
    }

    @Test
    public void updateByIdAndByTag() {
        int id = (int) db.insert("a", "1");
        db.insert("b", "2");
        db.insert("b", "3");
        // Update by id rewrites both tag and value, so row a becomes c=9 and tag a is gone.
        assertEquals(1, db.update(id, "c", "9"));
        assertEquals("9", db.readParam("c"));
        assertNull(db.readParam("a"));
        assertEquals(2, db.update("b", "7"));
        assertEquals("7", db.readParam("b"));
        assertEquals(0, db.update("absent", "7"));
    }

    @Test
    public void deleteByIdAndByTag() {
        int id = (int) db.insert("a", "1");
        db.insert("b", "2");
        db.insert("b", "3");
        assertEquals(1, db.delete(id));
        assertEquals(2, db.deleteTag("b"));
        // Deleting one row by id plus both b rows leaves the table empty.
        assertEquals(0, count());
    }
}
