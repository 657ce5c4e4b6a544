package com.garvenor.statussaver.service;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.adapter.ChatArrayAdapter;
import com.garvenor.statussaver.adapter.ChatListAdapter;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.ChatMessage;
import com.garvenor.statussaver.entity.WChatEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Started service that watches the clipboard and, when the copied text matches saved chats, shows
 * the matching chat in an overlay window over other apps.
 */
public class ClipboardMonitorService extends Service {

    public WindowManager windowManager;
    private ImageView chatClose, senderClose;
    private int layout_type;
    public ClipboardManager mClipboardManager;
    public boolean side = false;
    public ArrayList<String> modelList, clipArray;
    public HashMap<String, byte[]> picMap;
    public ArrayList<WChatEntity> chatList;
    public ChatArrayAdapter chatArrayAdapter;
    public ChatListAdapter adapter;
    private FrameLayout content;
    public TextView cHead, sHead;
    public RelativeLayout chatpopUpView, senderpopUpView;
    public ListView chatlistView, senderlistView;
    public String clipStr;
    public SQLiteHelper sqLiteHelper;

    private ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {

            try {
                // Sender names whose saved chats contain the copied text. A missing clip or a
                // non-text item can make this throw; the catch below records it so the listener
                // stays registered.
                clipArray = sqLiteHelper.getSenderNamesByChat(mClipboardManager.getPrimaryClip().getItemAt(0).getText());

                if(clipArray.size()>0)
                {

                    // Exactly one sender shows that chat directly. Several senders show a picker
                    // first.
                    if(clipArray.size()==1){

                        // A fresh adapter for each clip, so messages from an earlier lookup never
                        // pile up in the list.
                        chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.single_message);
                        clipStr = clipArray.get(0);

                        if(clipStr!=null)
                        chatList = sqLiteHelper.getChatDetails(clipStr);

                        if(chatList!=null && chatList.size()>0)
                        {
                            for(WChatEntity chatEntity : chatList)
                            {
                                chatArrayAdapter.add(new ChatMessage(side,chatEntity.getChatText(),chatEntity.getTime()));
                            }
                        }
                        cHead.setText(clipStr);
                        chatlistView.setAdapter(chatArrayAdapter);

                        addOverlayChatView();

                    }
                    else {

                        // Copied so the picker keeps its own list when clipArray is replaced on
                        // the next clip change.
                        modelList = new ArrayList<String>();
                        for(String str : clipArray){  modelList.add(str); }

                        picMap = sqLiteHelper.getPicMap();

                        sHead.setText("Choose one contact");

                        adapter = new ChatListAdapter(getApplicationContext(), modelList, picMap);
                        senderlistView.setAdapter(adapter);

                        addOverlaySenderView();

                        // Set after the picker is shown and replaced on every multi-sender clip.
                        // Taps run outside the try below, so their exceptions are not caught.
                        senderlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                // A fresh adapter for each tap, so switching contacts replaces the
                                // messages instead of appending to them.
                                chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.single_message);

                                if(adapterView.getItemAtPosition(i)!=null)
                                chatList = sqLiteHelper.getChatDetails((String) adapterView.getItemAtPosition(i));

                                if(chatList!=null && chatList.size()>0)
                                {
                                    for(WChatEntity chatEntity : chatList)
                                    {
                                        chatArrayAdapter.add(new ChatMessage(side,chatEntity.getChatText(),chatEntity.getTime()));
                                    }
                                }
                                cHead.setText((String) adapterView.getItemAtPosition(i));
                                chatlistView.setAdapter(chatArrayAdapter);

                                addOverlayChatView();

                            }
                        });

                    }

                }

                // If the service is already running, this only delivers another start request. No
                // second instance is created.
                getApplicationContext().startService(new Intent(getApplicationContext(), ClipboardMonitorService.class));

            }catch (Exception e) {


                Calendar calendar = Calendar.getInstance();
                System.out.println("issue => "+e.toString()+" Current time => " + calendar.getTime());
                // Timestamp is day/month/year with a 24-hour time, as text.
                sqLiteHelper.insertExceptionRecord(e.toString(),new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime()));

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started only. Binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        sqLiteHelper = new SQLiteHelper(this);

        mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent so the root can be handed straight to WindowManager. Its size
        // and position come from the params in the addOverlay methods.
        chatpopUpView = (RelativeLayout) inflater.inflate(R.layout.frag_clipboard_chat, null);

             chatClose = chatpopUpView.findViewById(R.id.close);
             content = chatpopUpView.findViewById(R.id.content);
             cHead =  chatpopUpView.findViewById(R.id.c_head);

        chatClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(chatpopUpView!=null)
                    windowManager.removeView(chatpopUpView);
            }
        });
        chatlistView = chatpopUpView.findViewById(R.id.popChatListView);



        senderpopUpView = (RelativeLayout) inflater.inflate(R.layout.frag_clipboard_sender, null);

        senderClose = senderpopUpView.findViewById(R.id.close_s);
        content = senderpopUpView.findViewById(R.id.content_s);
        sHead =  senderpopUpView.findViewById(R.id.s_head);

        senderClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(senderpopUpView!=null)
                    windowManager.removeView(senderpopUpView);
            }
        });

        senderlistView = senderpopUpView.findViewById(R.id.popSenderListView);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{

            // Unregistered first so a clip change during teardown cannot add the popups again.
            if(mClipboardManager!=null)
                mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);

            if(chatpopUpView!=null && chatpopUpView.getParent()!=null){
                windowManager.removeView(chatpopUpView);
                // Nulled so the close buttons' null checks skip removal after teardown.
                chatpopUpView=null;
            }
            if(senderpopUpView!=null && senderpopUpView.getParent()!=null){
                windowManager.removeView(senderpopUpView);
                senderpopUpView = null;
            }
        }catch (Exception e) {
            Calendar calendar = Calendar.getInstance();
            System.out.println("issue => "+e.toString()+" Current time => " + calendar.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(),new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(calendar.getTime()));
        }
    }

    public void addOverlayChatView()
    {

        // From Android O, overlays over other apps must use TYPE_APPLICATION_OVERLAY. Either type
        // needs the overlay permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            layout_type = WindowManager.LayoutParams.TYPE_PHONE;

        } else {
            layout_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // Full width and content height. Flags of 0 let the window take focus and touches, so the
        // close button and list respond.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, layout_type, 0, PixelFormat.TRANSLUCENT);
        // Pinned to the start edge and centred vertically. The zero offsets keep it exactly at
        // that anchor.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.x = 0;
        params.y = 0;

        // A view that is already showing keeps its window; adding it again would throw.
        if (chatpopUpView.getParent() == null)
            windowManager.addView(chatpopUpView, params);

    }

    public void addOverlaySenderView()
    {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            layout_type = WindowManager.LayoutParams.TYPE_PHONE;

        } else {
            layout_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, layout_type, 0, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.x = 0;
        params.y = 0;

        windowManager.addView(senderpopUpView, params);

    }
    
}
