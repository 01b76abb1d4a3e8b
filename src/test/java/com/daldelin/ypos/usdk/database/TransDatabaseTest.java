/*
 * Checks TransDatabase queries, updates and deletes on three rows inserted before each test: two
 * sales in batch 001 and one void in batch 002. The first row id is kept for the by-id calls.
 * OpenCursors records every cursor, so the @After check fails a test that leaves one open.
 */
package com.daldelin.ypos.usdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daldelin.ypos.usdk.status.ConsumeResult;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransDatabaseTest {
    private TransDatabase db;
    private int first;
    private OpenCursors cursors;

    @Before
    public void fill() {
        db = new TransDatabase(RuntimeEnvironment.getApplication());
        cursors = new OpenCursors(db);
        // Arguments in order are transaction number, batch, date, time, amount, then the value
        // column that the delete test matches on "void".
        first = (int) db.insert("000001", "001", "20261212", "101500", "12.00", "sale");
        db.insert("000002", "001", "20261212", "101600", "3.50", "sale");
        db.insert("000003", "002", "20261213", "090000", "8.00", "void");
    }

    @After
    public void everyCursorIsClosed() {
        cursors.assertAllClosed();
    }

    @Test
    public void consumeRecordsWithNoTagAreAllRows() {
        // Null column and value mean no filter, and rows come back in insertion order.
        List<ConsumeResult> all = db.getConsumeRecords(null, null);
        assertEquals(3, all.size());
        ConsumeResult one = all.get(0);
        assertEquals("000001", one.getTransNo());
        assertEquals("001", one.getBatchNo());
        assertEquals("20261212", one.getDate());
        assertEquals("101500", one.getTime());
        assertEquals("12.00", one.getAmount());
        assertEquals(2, db.getConsumeRecords(TransDatabase.COL_BATCHNO, "001").size());
    }

    @Test
    public void readParamAndGetRecord() {
        // Arguments are the column to return, the column to match and the value to match; no match
        // gives null.
        assertEquals("3.50", db.readParam(TransDatabase.COL_TRANSAMT, TransDatabase.COL_TRANSNO, "000002"));
        assertNull(db.readParam(TransDatabase.COL_TRANSAMT, TransDatabase.COL_TRANSNO, "999999"));
        assertEquals(List.of("000001", "000002"), db.getRecord(TransDatabase.COL_TRANSNO, TransDatabase.COL_BATCHNO, "001"));
        // getRecord gives an empty list, not null, when nothing matches.
        assertEquals(List.of(), db.getRecord(TransDatabase.COL_TRANSNO, TransDatabase.COL_BATCHNO, "009"));
    }

    @Test
    public void updateByIdAndByColumn() {
        assertEquals(1, db.update(first, TransDatabase.COL_TRANSAMT, "13.00"));
        assertEquals("13.00", db.readParam(TransDatabase.COL_TRANSAMT, TransDatabase.COL_TRANSNO, "000001"));
        // Sets one column on every row where another column matches, here both batch 001 rows.
        assertEquals(2, db.update(TransDatabase.COL_TRANSVALUE, "settled", TransDatabase.COL_BATCHNO, "001"));
        assertEquals(List.of("settled", "settled"), db.getRecord(TransDatabase.COL_TRANSVALUE, TransDatabase.COL_BATCHNO, "001"));
    }

    @Test
    public void deleteDeleteTagAndDeleteAll() {
        assertEquals(1, db.delete(first));
        assertEquals(1, db.deleteTag(TransDatabase.COL_TRANSVALUE, "void"));
        // Only 000002 is left after the two deletes, so deleteAll removes one row and then zero.
        assertEquals(1, db.deleteAll());
        assertEquals(0, db.deleteAll());
    }
}
