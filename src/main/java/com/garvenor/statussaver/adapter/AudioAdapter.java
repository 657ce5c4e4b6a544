/*
 * Shows audio status items in a RecyclerView, each row with an image and a play/pause toggle. The
 * toggle calls the static AudioPlay.playAudio with the item's path, or AudioPlay.stopAudio, and
 * swaps which icon is visible only after that call returns. Icon state belongs to each row, so
 * starting playback in one row does not reset the icons of another. RecyclerTouchListener turns
 * taps and long presses anywhere on a row into ClickListener callbacks with the row position.
 */
package com.garvenor.statussaver.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.AudioPlay;
import com.garvenor.statussaver.entity.StatusImage;

import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {

    public ArrayList<StatusImage> galleryList;
    public Context context;
    AudioPlay player;

    /**
     * Decodes the whole byte array as one image; BitmapFactory returns null for bytes it cannot
     * decode.
     */
    public static Bitmap getImage(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public AudioAdapter(Context context, ArrayList<StatusImage> galleryList) {
        this.galleryList = galleryList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.audio_cell_layout, viewGroup, false);

        return new ViewHolder(itemView);
    }

    /**
     * Every bind resets the row to the play icon, since a recycled holder may still show pause
     * from an earlier item.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A reused row starts again with the play icon.
        viewHolder.playIcon.setVisibility(View.VISIBLE);
        viewHolder.pauseIcon.setVisibility(View.GONE);

        // The listener captures the bound position i, so the row plays the path of the item it was
        // last bound to.
        viewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If playAudio throws, the exception is printed and the icon swap below is
                    // skipped, so the row keeps showing play.
                    AudioPlay.playAudio(galleryList.get(i).getPath());
                    context.getResources().getDrawable(context.getResources().getIdentifier("@drawable/ic_pause", null, context.getPackageName()));
                    viewHolder.playIcon.setVisibility(View.GONE);
                    viewHolder.pauseIcon.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    System.out.println("Exception of type : " + e.toString());
                    e.printStackTrace();
                }
            }
        });

        viewHolder.pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same order: the icons swap back only after stopAudio returns without
                    // throwing.
                    AudioPlay.stopAudio();
                    viewHolder.pauseIcon.setVisibility(View.GONE);
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    System.out.println("Exception of type : " + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public ImageView playIcon;
        public ImageView pauseIcon;

        public ViewHolder(View view) {
            super(view);
            playIcon = view.findViewById(R.id.a_play);
            pauseIcon = view.findViewById(R.id.a_pause);
            img = view.findViewById(R.id.a_img);
        }
    }

    /**
     * Feeds each touch event to a GestureDetector. A completed single tap calls
     * ClickListener.onClick, and a long press calls onLongClick, each with the touched child and
     * its position. Touches that land between children are ignored.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
            this.clickListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Returning true makes GestureDetector.onTouchEvent report the event that
                    // completes a tap, which is what onInterceptTouchEvent checks.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press is resolved from the event's coordinates, so a press outside
                    // every child fires no callback.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event passes through the detector, but onClick fires only on the event it
            // reports as a finished single tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Always returning false means the RecyclerView never takes over the gesture, so child
            // views such as the play and pause icons still get their own clicks. The row callback
            // fires as well.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
