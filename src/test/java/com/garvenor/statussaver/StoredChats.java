package com.garvenor.statussaver;

import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.ChatEntity;

import org.robolectric.RuntimeEnvironment;

/** Stores a chat line in the app's database, as the capture service does. */
public class StoredChats {
    public static void store(String sender, String text, String time, String groupFlag) {
        ChatEntity chat = new ChatEntity();
        chat.setSenderName(sender);
        chat.setChatText(text);
        chat.setTime(time);
        chat.setGroupFlag(groupFlag);
        new SQLiteHelper(RuntimeEnvironment.getApplication()).insertChatRecord(chat);
    }
}
