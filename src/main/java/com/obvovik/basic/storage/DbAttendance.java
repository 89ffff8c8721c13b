/*
 * Keeps attendance records in a local SQLite table with one row per date string, which serves as
 * the primary key. A status column marks whether a record has been sent, and rows whose status is
 * 0 count as unsent. Each method opens the database, runs one query or change, then closes it, so
 * no connection is held between calls. Reads go newest first by sorting on the date key.
 */
package com.obvovik.basic.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvovik.basic.model.AttendanceModel;

import java.util.ArrayList;

public class DbAttendance extends SQLiteOpenHelper {

    //Database version
    private static final int DATABASE_VERSION = 1;

    //Database name
    private static final String DATABASE_NAME = "Attendance.db";

    //Table name
    private static final String TABLE_ATTENDANCE = "attendance";

    //Column names
    private static final String KEY_ID = "id";
    /**
     * Holds the attendance record text; the time column gets the same date value as the id.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_TIME = "time";
    /**
     * Stored as an integer; 0 means not yet sent, and the unsent queries match only that value.
     */
    private static final String KEY_STATUS = "status";

    Context context;

    public DbAttendance(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is TEXT and is the primary key, so each date string can have at most one
        // row.
        String CREATE_ATTENDANCE_TABLE = "CREATE TABLE " + TABLE_ATTENDANCE + "("
                + KEY_ID + " Text PRIMARY KEY," + KEY_CONTENT
                + " TEXT," + KEY_TIME + " TEXT"
                + "," + KEY_STATUS + " INTEGER"
                + ")";
        db.execSQL(CREATE_ATTENDANCE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop the older table upon upgrade and recreate
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTENDANCE);
        // Upgrading deletes every stored record before the table is rebuilt.
        onCreate(db);
    }

    /**
     * CRUD operations
     */
    // Add new attendance record
    public long addAttendance(AttendanceModel attendance) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Both the key and the time column come from getDate, so inserting a second record for a
        // date that already has one fails and insert returns -1.
        values.put(KEY_ID, attendance.getDate());
        values.put(KEY_CONTENT, attendance.getRecord());
        values.put(KEY_TIME, attendance.getDate());
        values.put(KEY_STATUS, attendance.getStatus());

        // insert row
        long id = db.insert(TABLE_ATTENDANCE, null, values);
        db.close();

        return id;
    }

    // Check if attendance record exists
    public boolean attendanceExist(String date) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ATTENDANCE, new String[]{KEY_ID, KEY_CONTENT, KEY_TIME,
                        KEY_STATUS}, KEY_ID + "=?",
                new String[]{String.valueOf(date)}, null, null, null, null);
        // Counts matching rows without reading them; since the date is the key the count is 0 or
        // 1.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return exists;
    }

    //Get single attendance record
    public AttendanceModel getAttendance(String date) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_ATTENDANCE, new String[]{KEY_ID, KEY_CONTENT, KEY_TIME,
                        KEY_STATUS}, KEY_ID + "=?",
                new String[]{String.valueOf(date)}, null, null, null, null);
        // If no row matches, moveToFirst leaves the cursor before any row and the reads below
        // throw, so callers should check attendanceExist first.
        if (cursor != null)
            cursor.moveToFirst();

        AttendanceModel attendance = new AttendanceModel();

        // Columns are read by position: 0 is the id, 1 the content and 3 the status; column 2 is
        // skipped because it repeats the date.
        attendance.setDate(cursor.getString(0));
        attendance.setRecord(cursor.getString(1));
        attendance.setStatus(cursor.getInt(3));

        cursor.close();
        db.close();

        return attendance;
    }

    //Get all attendance records, newest first
    public ArrayList<AttendanceModel> getAllAttendance() {
        ArrayList<AttendanceModel> attendanceList = new ArrayList<>();
        // Sorting is by text, so descending order matches newest first only when the date strings
        // sort that way, as year-month-day forms do.
        String selectQuery = "SELECT  * FROM " + TABLE_ATTENDANCE + " ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AttendanceModel attendance = new AttendanceModel();
                attendance.setDate(cursor.getString(0));
                attendance.setRecord(cursor.getString(1));
                attendance.setStatus(cursor.getInt(3));

                attendanceList.add(attendance);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return attendanceList;
    }

    //Get attendance records not yet sent, newest first
    public ArrayList<AttendanceModel> getUnsentAttendance() {
        ArrayList<AttendanceModel> attendanceList = new ArrayList<>();
        // Same mapping as getAllAttendance, limited to rows whose status is 0.
        String selectQuery = "SELECT  * FROM " + TABLE_ATTENDANCE + " WHERE " + KEY_STATUS + " = 0 ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                AttendanceModel attendance = new AttendanceModel();
                attendance.setDate(cursor.getString(0));
                attendance.setRecord(cursor.getString(1));
                attendance.setStatus(cursor.getInt(3));

                attendanceList.add(attendance);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return attendanceList;
    }

    //Update single attendance record
    public int updateAttendance(AttendanceModel attendance) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, attendance.getDate());
        values.put(KEY_CONTENT, attendance.getRecord());
        values.put(KEY_TIME, attendance.getDate());
        values.put(KEY_STATUS, attendance.getStatus());

        // updating row
        int updated = db.update(TABLE_ATTENDANCE, values, KEY_ID + " = ?",
                new String[]{String.valueOf(attendance.getDate())});
        db.close();
        return updated;
    }

    //Delete single attendance record
    public void deleteAttendance(AttendanceModel attendance) {
        // Any error from opening the database or deleting is swallowed, so the caller gets no sign
        // of failure.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_ATTENDANCE, KEY_ID + " = ?",
                    new String[]{String.valueOf(attendance.getDate())});
            db.close();
        } catch (Exception ignored) {
        }
    }

    //Get attendance record count
    public int getAttendanceCount() {
        // Counts by loading every row into a cursor and reading its size.
        String selectQuery = "SELECT  * FROM " + TABLE_ATTENDANCE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;
    }

    //Get unsent attendance record count
    public int getUnsentCount() {
        // Same approach as getAttendanceCount, limited to rows with status 0.
        String selectQuery = "SELECT  * FROM " + TABLE_ATTENDANCE + " WHERE " + KEY_STATUS + " = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        return count;
    }
}
