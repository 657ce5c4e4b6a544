package com.garvenor.statussaver.frags;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.VideoActivity;
import com.garvenor.statussaver.common.TouchImageView;
import com.garvenor.statussaver.entity.StatusImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class SlideshowDialogFragment extends DialogFragment {


    /**
     * Filled from the "images" argument in onCreateView; the adapter and displayMetaInfo both
     * index into it, so it must be set before the pager is attached.
     */
    public ArrayList<StatusImage> images;
    /**
     * Each selected page triggers displayMetaInfo, which keeps the label and button actions tied
     * to the visible item.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            displayMetaInfo(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private TextView lblCount;
    /**
     * Zero-based start page, read from the "position" argument.
     */
    private int selectedPosition = 0;
    private ImageView downloadIcon, deleteIcon;
    private boolean downloadIconShow, deleteIconShow;
    private ImageView share;

    public static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_media_slider, container, false);
        viewPager = v.findViewById(R.id.viewpager);
        lblCount = v.findViewById(R.id.lbl_count);
        downloadIcon = v.findViewById(R.id.download);
        deleteIcon = v.findViewById(R.id.delete);
        share = v.findViewById(R.id.share);

        // getArguments() is used without a null check, so the fragment must be created with a
        // Bundle holding these keys; a missing boolean key reads as false and hides that icon.
        images = (ArrayList<StatusImage>) getArguments().getSerializable("images");
        selectedPosition = getArguments().getInt("position");
        downloadIconShow = getArguments().getBoolean("downloadIconShow");
        deleteIconShow = getArguments().getBoolean("deleteIconShow");

        if (!downloadIconShow) {
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
        }

        if (!deleteIconShow) {
            deleteIcon.setVisibility(View.GONE);
        } else {
            deleteIcon.setVisibility(View.VISIBLE);
        }
        // reset the VM policy so file:// URIs can be passed in intents
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // An empty builder enables no checks, and setVmPolicy replaces the policy for the whole
        // process, not only for this screen.
        StrictMode.setVmPolicy(builder.build());

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Binds the label and buttons for the opening page directly; later swipes rebind them
        // through onPageSelected.
        setCurrentItem(selectedPosition);

        getDialog().setTitle("Status");
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.status_width), getResources().getDimensionPixelSize(R.dimen.status_height));
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    private void setCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
        displayMetaInfo(selectedPosition);
    }

    //	page info - eg: 1 of 5
    public void displayMetaInfo(int position) {
        // Shows a one-based count: position 0 in a list of 5 reads "1 of 5".
        lblCount.setText((position + 1) + " of " + images.size());
        // The listeners set below capture this item, replacing those bound for the previously
        // shown page.
        final StatusImage statusImage = images.get(position);

        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Splits at the first "Statuses/": "/x/Statuses/a.jpg" gives source
                    // "/x/Statuses/" and filename "a.jpg". A path without that marker yields one
                    // element, so index 1 throws and the catch prints it without a toast.
                    String[] separatedPath = statusImage.getPath().split("Statuses/", 2);
                    String source = separatedPath[0].trim() + "Statuses/";
                    String filename = separatedPath[1].trim();
                    String destination = Environment.getExternalStoragePublicDirectory("/Recover_message/Status") + "/";
                    moveFile(source, filename, destination);
                    // moveFile passes a failed copy on, so this toast is reached only after a copy.
                    Toast.makeText(getActivity(), "Downloaded to /Recover_message/Status/", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Calendar c = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(statusImage.getPath());

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The MIME type follows the item's image flag, so videos are offered to apps that
                // accept video.
                share.setType(statusImage.getImageFlag() ? "image/*" : "video/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                startActivity(Intent.createChooser(share, "Share Video..."));
            }
        });

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(statusImage.getPath());
                    if (file.exists() && !file.isDirectory()) {
                        // The result of delete() is not used, so the toast below shows either way;
                        // a missing path or a directory is skipped.
                        file.delete();
                    }
                    Toast.makeText(getActivity(), "media will be deleted from /Recover_message/Status/", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Calendar c = Calendar.getInstance();
                    System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog window a full-screen theme with no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Keeps this instance across configuration changes; onCreateView still rereads the
        // arguments when the view is rebuilt.
        setRetainInstance(true);
    }

    /**
     * Copies rather than moves: the source file stays in place, and a file of the same name at the
     * destination is overwritten. The destination directories are created if they are missing.
     * A failed copy is printed and thrown on to the caller.
     */
    public void moveFile(String inputPath, String inputFile, String outputPath) throws IOException {

        //create output directory if it doesn't exist
        File dir = new File(outputPath);
        // mkdirs creates every missing parent; if it fails, opening the output stream below throws
        // FileNotFoundException.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Try-with-resources closes both streams, on success and on failure.
        try (InputStream in = new FileInputStream(inputPath + inputFile);
             OutputStream out = new FileOutputStream(outputPath + inputFile)) {

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1, writing only the bytes read: a
            // 2500-byte file goes as 1024, 1024 and 452.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            // write the output file
            out.flush();
        } catch (FileNotFoundException fnfe1) {
            Calendar c = Calendar.getInstance();
            System.out.println("issue => " + fnfe1.toString() + " Current time => " + c.getTime());
            // Rethrown so the download handler skips its toast.
            throw fnfe1;
        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
            throw e;
        }
    }

    //	adapter for swipe images and preview
    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // The inflater is fetched from the activity each time a page is built.
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.image_fullscreen_preview, container, false);

            TouchImageView fullImageView = view.findViewById(R.id.image_preview);
            fullImageView.setMaxZoom(4f);
            ImageView playIcon = view.findViewById(R.id.VideoPreviewPlayButton);

            final StatusImage statusImage = images.get(position);

            // Images load from their path string with the logo as the error image and full disk
            // caching. Videos load through a file URI and get a play button that opens
            // VideoActivity with the path. In both cases thumbnail(0.5f) shows a half-size load
            // first.
            if (statusImage.getImageFlag()) {
                Glide.with(getActivity())
                        .load(statusImage.getPath())
                        .error(R.drawable.logo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .thumbnail(0.5f)
                        .into(fullImageView);
            } else {
                Glide.with(getContext())
                        .load(Uri.fromFile(new File(statusImage.getPath())))
                        .thumbnail(0.5f)
                        .into(fullImageView);
                playIcon.setVisibility(View.VISIBLE);
                playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            intent.putExtra("path", statusImage.getPath());
                            startActivity(intent);
                        } catch (Exception e) {
                            Calendar c = Calendar.getInstance();
                            System.out.println("issue => " + e.toString() + " Current time => " + c.getTime());
                        }
                    }
                });
            }

            // The page view is added to the container and also returned as its own key, which is
            // why isViewFromObject compares by identity and destroyItem casts the key back to a
            // View.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            // One page per list entry, read live from the shared list.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

    }
}
