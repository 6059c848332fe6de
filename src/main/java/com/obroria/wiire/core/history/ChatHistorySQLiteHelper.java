/*
 * Defines chats.db: the chat_messages table has an autoincrement _id and non-null user, chat,
 * sender, message JSON, timestamp and status columns. SQLiteOpenHelper calls onCreate when the
 * file is first opened and onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
package com.obroria.wiire.core.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatHistorySQLiteHelper extends SQLiteOpenHelper {

    /**
     * The column order in DATABASE_CREATE fixes the indexes that itemFromCursor reads.
     */
    public static final String TABLE_CHAT_MESSAGES = "chat_messages";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CHAT_ID = "chat_id";
    public static final String COLUMN_SENDER_ID = "sender_id";
    public static final String COLUMN_MESSAGE_JSON = "message_json";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_STATUS = "status";

    public static final String DATABASE_NAME = "chats.db";
    /**
     * Raising this number triggers onUpgrade, which discards every stored message.
     */
    public static final int DATABASE_VERSION = 1;

    public ChatHistorySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_CHAT_MESSAGES + "(" + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_USER_ID + " text not null, "
            + COLUMN_CHAT_ID + " text not null, "
            + COLUMN_SENDER_ID + " text not null, "
            + COLUMN_MESSAGE_JSON + " text not null, "
            + COLUMN_TIMESTAMP + " integer not null, "
            + COLUMN_STATUS + " integer not null "
            + ");";

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the table is dropped with all its rows and then recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_MESSAGES);
        onCreate(db);
    }
}
