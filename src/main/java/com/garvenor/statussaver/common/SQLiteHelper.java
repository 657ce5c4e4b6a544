package com.garvenor.statussaver.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvenor.statussaver.entity.ChatEntity;
import com.garvenor.statussaver.entity.MediaEntity;
import com.garvenor.statussaver.entity.WChatEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's one database: captured chat lines, one picture and one default reply number per
 * sender, recovered media and exception records. Times are "dd/MM/yyyy HH:mm:ss" text, which does
 * not sort, so chat lines keep their arrival order by id.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public SQLiteHelper(Context context) {
        super(context, "recover_message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chat (id INTEGER PRIMARY KEY, sender_name TEXT, chat_text TEXT, time TEXT, group_flag TEXT, group_text TEXT, pkg_name TEXT)");
        db.execSQL("CREATE TABLE picture (sender_name TEXT PRIMARY KEY, image BLOB)");
        db.execSQL("CREATE TABLE contact (sender_name TEXT PRIMARY KEY, number TEXT)");
        db.execSQL("CREATE TABLE media (id INTEGER PRIMARY KEY, media_name TEXT, media_type TEXT, media_path TEXT, time TEXT, modify_time TEXT)");
        db.execSQL("CREATE TABLE exception (id INTEGER PRIMARY KEY, exception TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertExceptionRecord(String exception, String time) {
        ContentValues values = new ContentValues();
        values.put("exception", exception);
        values.put("time", time);
        getWritableDatabase().insert("exception", null, values);
    }

    public void insertChatRecord(ChatEntity chatEntity) {
        ContentValues values = new ContentValues();
        values.put("sender_name", chatEntity.getSenderName());
        values.put("chat_text", chatEntity.getChatText());
        values.put("time", chatEntity.getTime());
        values.put("group_flag", chatEntity.getGroupFlag());
        values.put("group_text", chatEntity.getGroupText());
        values.put("pkg_name", chatEntity.getPkgName());
        getWritableDatabase().insert("chat", null, values);
    }

    /**
     * Replaces the sender's earlier picture, if any.
     */
    public void insertPicture(String senderName, byte[] image) {
        ContentValues values = new ContentValues();
        values.put("sender_name", senderName);
        values.put("image", image);
        getWritableDatabase().insertWithOnConflict("picture", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The sender's newest stored text, or null when none is stored.
     */
    public String getLastChatText(String senderName) {
        return first(strings("SELECT chat_text FROM chat WHERE sender_name = ? ORDER BY id DESC LIMIT 1", senderName));
    }

    /**
     * Distinct senders, the one with the newest message first.
     */
    public ArrayList<String> getSenderDetails() {
        return strings("SELECT sender_name FROM chat GROUP BY sender_name ORDER BY MAX(id) DESC");
    }

    /**
     * The sender's messages, oldest first.
     */
    public ArrayList<WChatEntity> getChatDetails(String senderName) {
        ArrayList<WChatEntity> chatList = new ArrayList<WChatEntity>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, sender_name, chat_text, time FROM chat WHERE sender_name = ? ORDER BY id", new String[]{senderName});
        while (cursor.moveToNext()) {
            WChatEntity chatEntity = new WChatEntity();
            chatEntity.setID(cursor.getString(0));
            chatEntity.setSenderName(cursor.getString(1));
            chatEntity.setChatText(cursor.getString(2));
            chatEntity.setTime(cursor.getString(3));
            chatList.add(chatEntity);
        }
        cursor.close();
        return chatList;
    }

    /**
     * Distinct senders with a message containing the text (case-sensitive), newest first.
     */
    public ArrayList<String> getSenderNamesByChat(CharSequence text) {
        return strings("SELECT sender_name FROM chat WHERE instr(chat_text, ?) > 0 GROUP BY sender_name ORDER BY MAX(id) DESC", text.toString());
    }

    public HashMap<String, byte[]> getPicMap() {
        HashMap<String, byte[]> picMap = new HashMap<String, byte[]>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sender_name, image FROM picture", null);
        while (cursor.moveToNext()) {
            picMap.put(cursor.getString(0), cursor.getBlob(1));
        }
        cursor.close();
        return picMap;
    }

    /**
     * The sender's picture bytes, or null when none is stored.
     */
    public byte[] getPicture(String senderName) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT image FROM picture WHERE sender_name = ?", new String[]{senderName});
        byte[] image = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        return image;
    }

    /**
     * True when any of the sender's messages is marked "Y" as a group message.
     */
    public boolean getGroupFlag(String senderName) {
        return exists("chat", "sender_name = ? AND group_flag = ?", senderName, "Y");
    }

    /**
     * Removes the sender's messages and picture.
     */
    public void deleteChatEntity(String senderName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("chat", "sender_name = ?", new String[]{senderName});
        db.delete("picture", "sender_name = ?", new String[]{senderName});
    }

    /**
     * Removes every message and picture.
     */
    public void clearAllRecords() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("chat", null, null);
        db.delete("picture", null, null);
    }

    /**
     * True when a default reply number is stored for the sender.
     */
    public boolean isNoAlreadyThere(String senderName) {
        return exists("contact", "sender_name = ?", senderName);
    }

    public void insertContactRecord(String senderName, String number) {
        ContentValues values = new ContentValues();
        values.put("sender_name", senderName);
        values.put("number", number);
        getWritableDatabase().insert("contact", null, values);
    }

    public void updateContactRecord(String senderName, String number) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        getWritableDatabase().update("contact", values, "sender_name = ?", new String[]{senderName});
    }

    /**
     * The sender's default reply number, or null when none is stored.
     */
    public String getNumberByName(String senderName) {
        return first(strings("SELECT number FROM contact WHERE sender_name = ?", senderName));
    }

    public void insertMediaRecord(MediaEntity mediaEntity) {
        ContentValues values = new ContentValues();
        values.put("media_name", mediaEntity.getMediaName());
        values.put("media_type", mediaEntity.getMediaType());
        values.put("media_path", mediaEntity.getMediaPath());
        values.put("time", mediaEntity.getTime());
        values.put("modify_time", mediaEntity.getModifyTime());
        getWritableDatabase().insert("media", null, values);
    }

    public boolean isMediaAlreadyThere(String mediaName) {
        return exists("media", "media_name = ?", mediaName);
    }

    private boolean exists(String table, String selection, String... args) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, selection, args) > 0;
    }

    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    private static String first(ArrayList<String> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
