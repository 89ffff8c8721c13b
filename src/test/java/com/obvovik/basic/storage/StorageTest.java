/*
 * Robolectric test of DbAttendance, which keeps one attendance record per date. A second insert
 * for the same date returns -1, and the sent flag drives the unsent count and list, the lookups by
 * date and deletion.
 */
package com.obvovik.basic.storage;

import com.obvovik.basic.model.AttendanceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void attendanceRecordPerDate() {
        DbAttendance db = new DbAttendance(RuntimeEnvironment.getApplication());
        assertNotEquals(-1, db.addAttendance(new AttendanceModel("2024-01-15", "[1]")));
        assertEquals(-1, db.addAttendance(new AttendanceModel("2024-01-15", "[2]")));
        AttendanceModel sent = new AttendanceModel("2024-01-16", "[3]");
        db.addAttendance(sent);
        // Marking the second record sent and saving it leaves the first date's record as the only
        // unsent one.
        sent.setStatus(1);
        db.updateAttendance(sent);
        assertEquals(2, db.getAttendanceCount());
        assertEquals(1, db.getUnsentCount());
        List<AttendanceModel> unsent = db.getUnsentAttendance();
        assertEquals(1, unsent.size());
        assertEquals("[1]", unsent.get(0).getRecord());
        assertFalse(db.getAttendance("2024-01-15").isSent());
        // getAllAttendance lists the later date first.
        assertEquals("2024-01-16", db.getAllAttendance().get(0).getDate());

        db.deleteAttendance(unsent.get(0));
        assertFalse(db.attendanceExist("2024-01-15"));
        assertEquals(1, db.getAttendanceCount());
    }
}
