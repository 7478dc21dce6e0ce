/*
 * Stores notes in a local SQLite table through a private SQLiteOpenHelper that each DAO instance
 * owns. Every public method opens the database itself and closes it in a finally block, so callers
 * never hold a connection between calls. Insert stamps the time, update changes only the content,
 * delete removes by id, and the query returns notes in descending id order.
 */
package com.callezo.fta.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callezo.fta.module.left.tools.notebook.Notebook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The notebook's notes in SQLite (table notebook: id, title, content, date).
 */
public class NotebookDao {

    /**
     * Table name shared by the queries here and by Helper's CREATE TABLE statement, so a rename
     * has to go through this constant.
     */
    private static final String TABLE = "notebook";

    private final Helper helper;

    public NotebookDao(Context context) {
        helper = new Helper(context);
    }

    /** Stores a new note stamped with the current date and time. */
    public boolean insertNotebook(Notebook notebook) {
        ContentValues values = new ContentValues();
        values.put("title", notebook.title);
        values.put("content", notebook.content);
        // Minute precision, formatted in the device's default locale and time zone; the caller's
        // notebook.date is not read.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so true means a row
            // was written.
            return db.insert(TABLE, null, values) != -1;
        } finally {
            db.close();
        }
    }

    /** Replaces the content of the note with notebook.id. */
    public boolean updateNotebook(Notebook notebook) {
        ContentValues values = new ContentValues();
        // Only content is written; the stored title and date keep their values.
        values.put("content", notebook.content);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // update returns the number of rows changed, so an id with no row gives false.
            return db.update(TABLE, values, "id = ?", new String[]{String.valueOf(notebook.id)}) > 0;
        } finally {
            db.close();
        }
    }

    public boolean deleteNotebook(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // An unknown id deletes nothing and returns false.
            return db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)}) > 0;
        } finally {
            db.close();
        }
    }

    /** All notes, newest first. */
    public List<Notebook> queryNotebooks() {
        List<Notebook> notebooks = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // The ids come from AUTOINCREMENT, so descending id puts the latest insert first. The
        // column indexes 0 to 3 read below follow this projection's order.
        Cursor cursor = db.query(TABLE, new String[]{"id", "title", "content", "date"},
                null, null, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                Notebook notebook = new Notebook();
                notebook.id = cursor.getInt(0);
                notebook.title = cursor.getString(1);
                notebook.content = cursor.getString(2);
                notebook.date = cursor.getString(3);
                notebooks.add(notebook);
            }
        } finally {
            // The cursor is closed before the database it reads from.
            cursor.close();
            db.close();
        }
        return notebooks;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "notebook.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so id order stays
            // insert order.
            db.execSQL("CREATE TABLE " + TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, date TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
