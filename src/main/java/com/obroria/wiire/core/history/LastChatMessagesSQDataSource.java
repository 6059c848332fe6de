/*
 * Keeps one summary row per chat for the current user in last_chats.db, used to list chats and to
 * total pending ones. A unique (user_id, chat_id) constraint lets replaceOrInsert overwrite a
 * chat's row through REPLACE, which deletes the old row and inserts a new one with a new _id. open
 * must be called first. Every method except clear filters by Wiire.username. Rows become
 * BriefChatItem objects through cursorToBriefChatItem, which reads columns by position.
 */
package com.obroria.wiire.core.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obroria.wiire.core.Wiire;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LastChatMessagesSQDataSource {

    // Database fields
    private SQLiteDatabase database;
    private LastChatMessagesSQLiteHelper dbHelper;
    /**
     * This order matches the table definition, so query results and select * cursors share the
     * indexes that cursorToBriefChatItem reads.
     */
    private String[] allColumns = {LastChatMessagesSQLiteHelper.COLUMN_ID,
            LastChatMessagesSQLiteHelper.COLUMN_USER_ID,
            LastChatMessagesSQLiteHelper.COLUMN_CHAT_ID,
            LastChatMessagesSQLiteHelper.COLUMN_BRIEF_TEXT,
            LastChatMessagesSQLiteHelper.COLUMN_TIMESTAMP,
            LastChatMessagesSQLiteHelper.COLUMN_WAS_SENDER_SELF,
            LastChatMessagesSQLiteHelper.COLUMN_PENDING,
            LastChatMessagesSQLiteHelper.COLUMN_EXTRAS};

    public LastChatMessagesSQDataSource(Context context) {
        dbHelper = new LastChatMessagesSQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Unlike the other methods, this takes the user id explicitly.
     */
    public void clear(String userId) {
        database.delete(LastChatMessagesSQLiteHelper.TABLE_CHAT_MESSAGES, LastChatMessagesSQLiteHelper.COLUMN_USER_ID + " =? ",
                new String[]{userId});
    }

    public int count() {
        // count(*) without GROUP BY always yields one row, holding 0 when nothing matches.
        Cursor cursor = database.rawQuery("select count(*) from " +
                LastChatMessagesSQLiteHelper.TABLE_CHAT_MESSAGES + " where " +
                LastChatMessagesSQLiteHelper.COLUMN_USER_ID + " =? ", new String[]{Wiire.username});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int c = cursor.getInt(0);
            cursor.close();
            return c;
        }
        cursor.close();
        return 0;
    }

    /**
     * Booleans are stored as 1/0 and extras as JSON text. If the chat already has a row, REPLACE
     * removes it before inserting, so each chat keeps exactly one row.
     */
    public void replaceOrInsert(BriefChatItem item) {
        ContentValues values = new ContentValues();
        values.put(LastChatMessagesSQLiteHelper.COLUMN_USER_ID, Wiire.username);
        values.put(LastChatMessagesSQLiteHelper.COLUMN_CHAT_ID, item.getChatId());
        values.put(LastChatMessagesSQLiteHelper.COLUMN_BRIEF_TEXT, item.getBriefText());
        values.put(LastChatMessagesSQLiteHelper.COLUMN_TIMESTAMP, item.getTimestamp());
        values.put(LastChatMessagesSQLiteHelper.COLUMN_WAS_SENDER_SELF, item.wasSenderSelf() ? 1 : 0);
        values.put(LastChatMessagesSQLiteHelper.COLUMN_PENDING, item.isPending() ? 1 : 0);
        values.put(LastChatMessagesSQLiteHelper.COLUMN_EXTRAS, item.getExtras().toString());
        database.replace(LastChatMessagesSQLiteHelper.TABLE_CHAT_MESSAGES, null, values);
    }

    /**
     * The unique constraint allows at most one match. With no match, moveToFirst returns false and
     * the column reads in cursorToBriefChatItem throw, so only ask for chats known to have a row.
     */
    public BriefChatItem get(String chatId) {
        Cursor cursor = database.query(LastChatMessagesSQLiteHelper.TABLE_CHAT_MESSAGES,
                allColumns, LastChatMessagesSQLiteHelper.COLUMN_CHAT_ID + " =? and " +
                        LastChatMessagesSQLiteHelper.COLUMN_USER_ID + " =? ",
                new String[]{chatId, Wiire.username}, null, null, null);

        cursor.moveToFirst();
        BriefChatItem newChatItem = cursorToBriefChatItem(cursor);
        cursor.close();
        return newChatItem;
    }

    /**
     * Returns rows in no guaranteed order, or an empty list when the user has none.
     */
    public List<BriefChatItem> getAll() {
        List<BriefChatItem> items = new ArrayList<BriefChatItem>();

        Cursor cursor = database.query(LastChatMessagesSQLiteHelper.TABLE_CHAT_MESSAGES,
                allColumns, LastChatMessagesSQLiteHelper.COLUMN_USER_ID + " =? ",
                new String[]{Wiire.username}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BriefChatItem item = cursorToBriefChatItem(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return items;
    }

    /**
     * Newest timestamp first; the caller owns the cursor and must close it.
     */
    public Cursor getCursorForAll() {

        return database.rawQuery("select * from " + LastChatMessagesSQLiteHelper.TABLE_CHAT_MESSAGES +
                        " where " + LastChatMessagesSQLiteHelper.COLUMN_USER_ID + " =? " +
                        " order by " + LastChatMessagesSQLiteHelper.COLUMN_TIMESTAMP + " desc ",
                new String[]{Wiire.username});
    }


    /**
     * Reads 2 chat_id, 3 brief_text, 4 timestamp, 5 was_sender_self, 6 pending and 7 extras. The
     * sender flag must be exactly 1, while any positive pending value counts as pending.
     */
    public BriefChatItem cursorToBriefChatItem(Cursor cursor) {
        BriefChatItem newChatItem = new BriefChatItem(cursor.getString(2), cursor.getString(3),
                cursor.getLong(4), cursor.getLong(5) == 1);
        newChatItem.setPending(cursor.getLong(6) > 0);
        try {
            // If the stored text is not valid JSON, the exception is printed and the item keeps
            // the empty extras from its constructor.
            newChatItem.setExtras(new JSONObject(cursor.getString(7)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newChatItem;
    }

    public long getNumPending(){
        // Since each flag is 0 or 1, the sum counts pending chats: flags 1, 0 and 1 give 2.
        Cursor cursor = database.rawQuery("select sum(" +
                LastChatMessagesSQLiteHelper.COLUMN_PENDING + ") from " +
                LastChatMessagesSQLiteHelper.TABLE_CHAT_MESSAGES + " where " +
                LastChatMessagesSQLiteHelper.COLUMN_USER_ID + " =? ", new String[]{Wiire.username});

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            long s = cursor.getLong(0);
            cursor.close();
            return s;
        }
        cursor.close();
        return 0;
    }

    /**
     * Changes only the flag. A chat with no row is left unchanged, and no row is created.
     */
    public void setPending(String chatId, boolean isPending) {
        ContentValues values = new ContentValues();
        values.put(LastChatMessagesSQLiteHelper.COLUMN_PENDING, isPending ? 1 : 0);
        database.update(LastChatMessagesSQLiteHelper.TABLE_CHAT_MESSAGES, values,
                LastChatMessagesSQLiteHelper.COLUMN_CHAT_ID + " =? and " +
                        LastChatMessagesSQLiteHelper.COLUMN_USER_ID + " =? ",
                new String[]{chatId, Wiire.username});
    }

    /**
     * Removes the chat's summary for the current user only.
     */
    public void delete(String chatId) {
        database.delete(LastChatMessagesSQLiteHelper.TABLE_CHAT_MESSAGES,
                LastChatMessagesSQLiteHelper.COLUMN_CHAT_ID + " =? and " +
                        LastChatMessagesSQLiteHelper.COLUMN_USER_ID + " =? ",
                new String[]{chatId, Wiire.username});
    }
}
