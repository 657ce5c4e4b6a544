package com.garvenor.statussaver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.DbBitmapUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter for the senders, each row with the stored picture (or the logo when none), the
 * name and a profile button handed to the listener (shown only when one is set). A null list
 * shows no rows.
 */
public class ChatListAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> senders;
    HashMap<String, byte[]> picMap;
    customButtonListener buttonListener;

    public ChatListAdapter(Context context, ArrayList<String> senders, HashMap<String, byte[]> picMap) {
        this.context = context;
        this.senders = senders;
        this.picMap = picMap;
    }

    @Override
    public int getCount() {
        return senders == null ? 0 : senders.size();
    }

    @Override
    public Object getItem(int position) {
        return senders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.chat_list_row, viewGroup, false);
            holder = new ViewHolder();
            holder.pic = view.findViewById(R.id.sender_pic);
            holder.name = view.findViewById(R.id.sender_name);
            holder.profile = view.findViewById(R.id.profile_button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final String senderName = senders.get(position);
        byte[] image = picMap == null ? null : picMap.get(senderName);
        if (image != null) {
            holder.pic.setImageBitmap(DbBitmapUtility.getImage(image));
        } else {
            holder.pic.setImageResource(R.drawable.logo);
        }
        holder.name.setText(senderName);
        holder.profile.setVisibility(buttonListener != null ? View.VISIBLE : View.GONE);
        holder.profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onButtonClickListner(position, senderName);
                }
            }
        });
        return view;
    }

    public class ViewHolder {
        ImageView pic;
        TextView name;
        Button profile;
    }

    public void setCustomButtonListner(customButtonListener listener) {
        this.buttonListener = listener;
    }

    public interface customButtonListener {
        public void onButtonClickListner(int position, String senderName);
    }
}
