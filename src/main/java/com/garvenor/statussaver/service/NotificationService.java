package com.garvenor.statussaver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;

import androidx.core.app.NotificationCompat;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.MainActivity;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.DbBitmapUtility;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.ChatEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Notification listener that keeps every WhatsApp message notification per sender, with the
 * sender's picture. It can forward the message by SMS and post its own notice that it was kept.
 */
public class NotificationService extends NotificationListenerService {

    public SQLiteHelper sqLiteHelper;
    public PrefManager prefManager;
    public CommonMethods commonMethods;

    @Override
    public void onCreate() {
        super.onCreate();
        sqLiteHelper = new SQLiteHelper(this);
        prefManager = new PrefManager(this);
        commonMethods = new CommonMethods();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            Notification notification = sbn.getNotification();
            Bundle extras = notification.extras;
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            // Group summaries ("3 new messages") repeat what the single notifications carry.
            if (!"com.whatsapp".equals(sbn.getPackageName()) || title == null || text == null
                    || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                return;
            }
            ChatEntity chatEntity = commonMethods.trimDetails(title.toString());
            String sender = chatEntity.getOriginalName();
            String chatText = text.toString();

            Object largeIcon = extras.get(Notification.EXTRA_LARGE_ICON);
            Bitmap picture = largeIcon instanceof Bitmap ? (Bitmap) largeIcon : null;
            if (picture == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notification.getLargeIcon() != null) {
                Drawable drawable = notification.getLargeIcon().loadDrawable(this);
                if (drawable instanceof BitmapDrawable) {
                    picture = ((BitmapDrawable) drawable).getBitmap();
                }
            }
            if (picture != null) {
                sqLiteHelper.insertPicture(sender, DbBitmapUtility.getBytes(picture));
            }

            // WhatsApp posts a notification again when it updates it, so a repeat is not kept twice.
            if (chatText.equals(sqLiteHelper.getLastChatText(sender))) {
                return;
            }
            chatEntity.setSenderName(sender);
            chatEntity.setChatText(chatText);
            chatEntity.setTime(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime()));
            chatEntity.setPkgName(sbn.getPackageName());
            sqLiteHelper.insertChatRecord(chatEntity);

            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.notifications_key_new_message), true)) {
                notifyKept(sender);
            }

            String phoneNumber = prefManager.getPhoneNumber();
            if (phoneNumber != null && !"".equals(phoneNumber) && prefManager.getNumberSmsSent() < prefManager.getSmsLimit()) {
                boolean chosen = prefManager.getIsAllChecked();
                for (String name : prefManager.getListPhoneNumber().split("@")) {
                    chosen = chosen || name.equalsIgnoreCase(sender);
                }
                if (chosen) {
                    SmsManager.getDefault().sendTextMessage(phoneNumber, null, commonMethods.buildMessage(sender, chatText), null, null);
                    prefManager.setNumberSmsSent();
                }
            }
        } catch (Exception e) {
            Calendar cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
        }
    }

    /**
     * Posts notification 420; its tap opens MainActivity with extra "from" = "noti", and
     * ChatFragment then cancels it.
     */
    private void notifyKept(String sender) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("new_message", "New messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "noti");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(420, new NotificationCompat.Builder(this, "new_message")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Message from " + sender + " kept")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
