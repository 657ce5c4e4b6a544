package com.garvenor.statussaver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvenor.statussaver.R;
import com.garvenor.statussaver.entity.StatusImage;

import java.util.ArrayList;

/**
 * Grid cells of images and videos with a Glide thumbnail; videos (imageFlag false) get a play
 * mark. The click helpers are AudioAdapter's.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    public ArrayList<StatusImage> galleryList;
    public Context context;

    public MediaAdapter(Context context, ArrayList<StatusImage> galleryList) {
        this.galleryList = galleryList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.media_cell_layout, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        StatusImage statusImage = galleryList.get(i);
        Glide.with(context).load(statusImage.getPath()).error(R.drawable.logo).into(viewHolder.img);
        viewHolder.play.setVisibility(statusImage.getImageFlag() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public ImageView play;

        public ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.m_img);
            play = view.findViewById(R.id.m_play);
        }
    }

    public static class RecyclerTouchListener extends AudioAdapter.RecyclerTouchListener {

        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener listener) {
            super(context, recyclerView, listener);
        }
    }

    public interface ClickListener extends AudioAdapter.ClickListener {
    }
}
