/*
 * Shows chat messages as rows, with the message text and a shortened time. Messages that contain
 * one of several media labels get a dots icon, and tapping it shows a Snackbar. The adapter keeps
 * its own list next to ArrayAdapter's storage. getCount and getItem read only that list, which
 * only add fills, so a row appears only for a message passed to add.
 */
package com.garvenor.statussaver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.garvenor.statussaver.R;
import com.garvenor.statussaver.entity.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {
    private TextView chatText, chatTime;
    private ImageView dots;
    private List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
    private LinearLayout singleMessageContainer;

    @Override
    public void add(ChatMessage object) {
        // Adds to both lists, keeping this adapter's list and ArrayAdapter's storage in step for
        // messages added here.
        chatMessageList.add(object);
        super.add(object);
    }

    public ChatArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public int getCount() {
        return this.chatMessageList.size();
    }

    public ChatMessage getItem(int index) {
        return this.chatMessageList.get(index);
    }

    /**
     * Recycles convertView when present but looks up the child views on every call, storing them
     * in shared fields. Those fields therefore always refer to the row most recently bound.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.single_message, parent, false);
        }
        singleMessageContainer = row.findViewById(R.id.singleMessageContainer);
        dots = row.findViewById(R.id.mediadots);
        ChatMessage chatMessageObj = getItem(position);


        chatText = row.findViewById(R.id.singleMessage);
        chatText.setText(chatMessageObj.message);
        chatTime = row.findViewById(R.id.singleMessageTime);


        try {
            // A null time is treated as empty. If the time holds a space, only the text after the
            // first space is kept, so "Yesterday 10:45:30" becomes "10:45:30" before the trim
            // below.
            String realTime = chatMessageObj.time == null ? "" : chatMessageObj.time;
            if (realTime.contains(" ")) {
                realTime = realTime.split(" ", 2)[1].trim();
            }
            if (":".equals(realTime)) {
                realTime = realTime.split(":", 2)[1].trim();
            }
            // Drops the last three characters, so "10:45:30" becomes "10:45". A missing time, or one
            // shorter than three characters, shows as empty.
            realTime = realTime.substring(0, Math.max(0, realTime.length() - 3));
            // The leading spaces put a gap between the message text and the time.
            chatTime.setText("    " + realTime);

            singleMessageContainer.setGravity(Gravity.LEFT);
            String mediaType = getMediaType(chatMessageObj.message);
            // Both branches set the dots visibility and text selectability, because a recycled row
            // may have been used for the other kind of message.
            if(!"Text".equalsIgnoreCase(mediaType)){
                dots.setVisibility(View.VISIBLE);
                chatText.setTextIsSelectable(false);
                // The message text is copied into a final local so the click listener can use it
                // after getView returns.
                final String messageText = chatMessageObj.message;
                dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Snackbar snackbar = Snackbar.make(view, "Tap on "+ messageText, Snackbar.LENGTH_LONG)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view2) {
                                        // Do nothing
                                    }
                                });

                        snackbar.setActionTextColor(Color.YELLOW);

                        View snackbarView = snackbar.getView();
                        // snackbar_text is the Material Snackbar's message view, so the text
                        // colour can be changed to white.
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    }
                });
            }else{
                dots.setVisibility(View.GONE);
                chatText.setTextIsSelectable(true);
            }

        } catch (Exception e) {
            Calendar cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        }
        return row;
    }

    /**
     * Returns a label for the first media marker found in the message, checked in order: Photo,
     * then Video (, Audio (, GIF and Voice message (, each preceded by an escaped character. A
     * null message or no match gives "Text", which is the only value getView compares against.
     */
    private String getMediaType(String messageString){
        if(messageString == null) return "Text";
        if(messageString.contains("\uD83D\uDCF7 Photo")){
            return "WhatsApp Images";
        }else if(messageString.contains("\uD83C\uDFA5 Video (")){
            return "WhatsApp Video";
        }else if(messageString.contains("\uD83C\uDFB5 Audio (")){
            return "WhatsApp Audio";
        }else if(messageString.contains("\uD83D\uDC7E GIF")){
            return "WhatsApp Animated Gifs";
        }else if(messageString.contains("\uD83C\uDFA4 Voice message (")){
            return "WhatsApp Voice Notes";
        }else{
            return "Text";
        }
    }
}
