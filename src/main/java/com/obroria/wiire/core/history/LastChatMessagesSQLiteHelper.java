/*
 * Defines last_chats.db: a chat_messages table with one row per user and chat, enforced by the
 * unique constraint, holding the brief text, timestamp, sender and pending flags, and JSON extras.
 * SQLiteOpenHelper calls onCreate when the file is first opened and onUpgrade when the version
 * rises.
 */
package com.obroria.wiire.core.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LastChatMessagesSQLiteHelper extends SQLiteOpenHelper {

    /**
     * This shares its table name with the full history table, but lives in a separate database
     * file, so the two never clash.
     */
    public static final String TABLE_CHAT_MESSAGES = "chat_messages";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CHAT_ID = "chat_id";
    public static final String COLUMN_BRIEF_TEXT = "brief_text";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_WAS_SENDER_SELF = "was_sender_self";
    public static final String COLUMN_PENDING = "pending";
    /**
     * extras is the only nullable column.
     */
    public static final String COLUMN_EXTRAS = "extras";

    public static final String DATABASE_NAME = "last_chats.db";
    /**
     * Raising this number makes onUpgrade discard every summary row.
     */
    public static final int DATABASE_VERSION = 1;

    public LastChatMessagesSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_CHAT_MESSAGES + "(" + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_USER_ID + " text not null, "
            + COLUMN_CHAT_ID + " text not null, "
            + COLUMN_BRIEF_TEXT + " text not null, "
            + COLUMN_TIMESTAMP + " integer not null, "
            + COLUMN_WAS_SENDER_SELF + " integer not null, "
            + COLUMN_PENDING + " integer not null, "
            + COLUMN_EXTRAS + " text, "
            + "CONSTRAINT unq UNIQUE ("+COLUMN_USER_ID+", "+COLUMN_CHAT_ID+")"
            + ");";

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and then rebuilt empty; the unique constraint is recreated with it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_MESSAGES);
        onCreate(db);
    }
}
