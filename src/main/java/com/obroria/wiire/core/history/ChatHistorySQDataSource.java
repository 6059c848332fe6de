/*
 * Stores full chat messages in chats.db, one row per message, keyed by user id (Wiire.username),
 * chat id, sender id and timestamp. Callers must call open before any other method, because every
 * operation uses the database field that open sets. Messages are saved as their toJSON string,
 * together with the timestamp and status from messageMetaData. Status updates and single deletes
 * find a row by sender, user, chat and timestamp together. Reads return raw cursors in descending
 * _id order, and itemFromCursor maps a row to Item by column position.
 */
package com.obroria.wiire.core.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obroria.wiire.core.Wiire;
import com.obroria.wiire.core.chatitem.BaseChatItem;
import com.obroria.wiire.core.chatitem.ChatItem;

import org.json.JSONException;

public class ChatHistorySQDataSource {

    // Database fields
    private SQLiteDatabase database;
    private ChatHistorySQLiteHelper dbHelper;

    public ChatHistorySQDataSource(Context context) {
        dbHelper = new ChatHistorySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Removes every stored message of the given user, across all chats.
     */
    public void clear(String userId){
        database.delete(ChatHistorySQLiteHelper.TABLE_CHAT_MESSAGES, ChatHistorySQLiteHelper.COLUMN_USER_ID + " =? ",
                new String[] {userId});
    }

    /**
     * Only BaseChatItem instances are stored; any other ChatItem is ignored, and a JSON failure is
     * printed and the row is skipped.
     */
    public synchronized void save(ChatItem chatItem, String chatId) {

        if(chatItem instanceof BaseChatItem){

            BaseChatItem msg = (BaseChatItem)chatItem;
            try {
                ContentValues values = new ContentValues();
                // The user id comes from Wiire.username, not from a parameter.
                values.put(ChatHistorySQLiteHelper.COLUMN_USER_ID, Wiire.username);
                values.put(ChatHistorySQLiteHelper.COLUMN_CHAT_ID, chatId);
                values.put(ChatHistorySQLiteHelper.COLUMN_SENDER_ID, msg.senderId);
                values.put(ChatHistorySQLiteHelper.COLUMN_MESSAGE_JSON, chatItem.toJSON().toString());
                values.put(ChatHistorySQLiteHelper.COLUMN_TIMESTAMP, msg.messageMetaData.getTimestamp());
                values.put(ChatHistorySQLiteHelper.COLUMN_STATUS, msg.messageMetaData.getStatus());
                database.insert(ChatHistorySQLiteHelper.TABLE_CHAT_MESSAGES, null, values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * recipient is matched against the chat id. timestamp is bound as text; SQLite converts it to
     * a number when comparing it with the integer column, so "12345" matches a stored 12345.
     */
    public synchronized void saveStatus(String recipient, String sender, String timestamp, int status) {
        String query = "UPDATE " + ChatHistorySQLiteHelper.TABLE_CHAT_MESSAGES +
                " SET " + ChatHistorySQLiteHelper.COLUMN_STATUS + " = " + status +
                " WHERE " + ChatHistorySQLiteHelper.COLUMN_SENDER_ID + " = ?" +
                " AND " + ChatHistorySQLiteHelper.COLUMN_USER_ID  + " = ?" +
                " AND " + ChatHistorySQLiteHelper.COLUMN_CHAT_ID + " = ?" +
                " AND " + ChatHistorySQLiteHelper.COLUMN_TIMESTAMP + " = ?";
        // Every row matching all four values gets the new status, including duplicates.
        database.execSQL(query, new Object[] {sender, Wiire.username, recipient, timestamp});
    }

    /**
     * sourceId is matched against the chat id. Every row with the same sender, user, chat and
     * timestamp is removed, not just one.
     */
    public synchronized void delete(BaseChatItem msg, String sourceId) {

        database.delete(ChatHistorySQLiteHelper.TABLE_CHAT_MESSAGES,  ChatHistorySQLiteHelper.COLUMN_SENDER_ID + " =?  and " +
                ChatHistorySQLiteHelper.COLUMN_USER_ID + " =?  and " +
                ChatHistorySQLiteHelper.COLUMN_CHAT_ID + " =? " +
                " and " + ChatHistorySQLiteHelper.COLUMN_TIMESTAMP + " = " + msg.messageMetaData.getTimestamp(),
                new String[] {msg.senderId, Wiire.username, sourceId });
    }

    /**
     * Removes a whole chat's messages for the given user.
     */
    public synchronized void delete(String userId, String chatId){
        database.delete(ChatHistorySQLiteHelper.TABLE_CHAT_MESSAGES, ChatHistorySQLiteHelper.COLUMN_USER_ID + " =?  and " +
                ChatHistorySQLiteHelper.COLUMN_CHAT_ID + " =? ",
                new String[] {userId, chatId});
    }

    /**
     * Returns the rows from one sender in one chat at an exact timestamp; the caller owns the
     * cursor and must close it.
     */
    public Cursor getCursorForChat(String chatId, String sender, long timestamp) {

        String query = "select * from " + ChatHistorySQLiteHelper.TABLE_CHAT_MESSAGES + " where "
                + ChatHistorySQLiteHelper.COLUMN_USER_ID + " =? " + " and "
                + ChatHistorySQLiteHelper.COLUMN_CHAT_ID + " =? " + " and "
                + ChatHistorySQLiteHelper.COLUMN_SENDER_ID + " =? "
                + " and " + ChatHistorySQLiteHelper.COLUMN_TIMESTAMP
                + " = " + timestamp
                +  " order by " + ChatHistorySQLiteHelper.COLUMN_ID + " DESC ";
        return database.rawQuery(query, new String[]{Wiire.username, chatId, sender});
    }

    /**
     * Orders by _id, so the most recently inserted rows come first, which may differ from
     * timestamp order.
     */
    public Cursor getCursorForChat(String chatId) {

        String query = "select * from " + ChatHistorySQLiteHelper.TABLE_CHAT_MESSAGES + " where " +
                ChatHistorySQLiteHelper.COLUMN_USER_ID + " =? " + " and " +
                ChatHistorySQLiteHelper.COLUMN_CHAT_ID + " =? " +
                " order by " + ChatHistorySQLiteHelper.COLUMN_ID + " DESC ";
        return database.rawQuery(query, new String[] {Wiire.username, chatId});
    }

    public class Item {
        public int id;
        public String senderId;
        public String messageJSON;
        public long timestamp;
        public int status;

        public Item(int id, String senderId, String messageJSON, long timestamp, int status){
            this.id = id;
            this.senderId = senderId;
            this.messageJSON = messageJSON;
            this.timestamp = timestamp;
            this.status = status;
        }
    }

    public Item itemFromCursor(Cursor cursor){
        // Positions follow the table's column order (0 _id, 3 sender_id, 4 message_json, 5
        // timestamp, 6 status), so this only fits cursors from select *.
        return new Item(cursor.getInt(0), cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getInt(6));
    }
}
