/*
 * Shows, in a dialog, a two-column grid of the files in a folder passed in the arguments,
 * optionally narrowed to files modified within a time window after a given timestamp. For any type
 * other than "Text", it first copies new files out of that type's WhatsApp media folder into a
 * dot-named folder on a background thread, recording each in the database, and only then builds
 * the list. prepareData sorts the folder newest first and turns each kept file into a StatusImage
 * item. The fields compareTime, selfInterate, listFile and file are shared state, and both
 * prepareData and moveFile overwrite them. Tapping an item opens SlideshowDialogFragment on the
 * current list, and a "Not here?" hint can widen the time window twice.
 */
package com.garvenor.statussaver.frags;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.garvenor.statussaver.R;
import com.garvenor.statussaver.adapter.MediaAdapter;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.MediaEntity;
import com.garvenor.statussaver.entity.StatusImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class MediaPopUpFrag extends DialogFragment {
    /**
     * Set in onAttach; item taps use its support fragment manager to show the slideshow.
     */
    public FragmentActivity myContext;
    private String title;
    private TextView titleTextBox;
    public  RecyclerView recyclerView;
    private SQLiteHelper sqLiteHelper;
    /**
     * Holds the last directory listing; prepareData and moveFile each replace it.
     */
    private File[] listFile;
    File file;
    ArrayList<StatusImage> createLists;
    private String timeStr;
    private String type;
    /**
     * Counts taps on the hint: the first and second taps widen the window, and the second also
     * hides the hint.
     */
    public int buttonClicked = 0;
    public TextView moreHint;
    public boolean downloadIconShow, deleteIconShow;
    public String filePath;
    /**
     * Width in ms of the window after timeStr that prepareData accepts; each call with a nonzero
     * factor multiplies it in place, so with no retries, factors 10 then 15 give 10000 → 100000 →
     * 1500000 ms.
     */
    private long compareTime = 10000;

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host is not a FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public static boolean isImageFile(String path)
    {
        // The type is guessed from the extension alone, e.g. "a.jpg" gives "image/jpeg" and true,
        // while an unknown extension gives null and false, so such files are listed as non-images.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_pop_up, container, false);
        recyclerView = view.findViewById(R.id.media_gallery);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        sqLiteHelper = new SQLiteHelper(getActivity());
        titleTextBox = view.findViewById(R.id.title_media);
        moreHint = view.findViewById(R.id.more_hint);
        // All set-up sits in one try, so on any exception the remaining steps are skipped, the
        // error is printed, and the inflated view is still returned.
        try{if (getArguments() != null) {
                title = getArguments().getString("title");
                filePath = getArguments().getString("filePath");
                timeStr = getArguments().getString("time");
                type = getArguments().getString("type");
                downloadIconShow = getArguments().getBoolean("downloadIconShow");
                deleteIconShow = getArguments().getBoolean("deleteIconShow");
        }
            if (title != null) {
                titleTextBox.setText(title);
            }

            if (type == null) type = "Text";
            // Without filePath nothing more is set up: no adapter, no touch or hint listeners, and
            // no transparent background.
            if (filePath != null) {
                if (!"Text".equalsIgnoreCase(type)) {
                    // Copies new media out of the WhatsApp folder, then builds the listing, off the
                    // main thread; the list is shown on the main thread once both are done, and
                    // the hint works from then on. The default "Text" type skips the copy.
                    moreHint.setEnabled(false);
                    new AsyncTask<Void, Void, ArrayList<StatusImage>>() {
                        @Override
                        protected ArrayList<StatusImage> doInBackground(Void... none) {
                            moveFiles(type);
                            return prepareData(filePath, 0);
                        }

                        @Override
                        protected void onPostExecute(ArrayList<StatusImage> list) {
                            createLists = list;
                            recyclerView.setAdapter(new MediaAdapter(getActivity(), createLists));
                            moreHint.setEnabled(true);
                        }
                    }.execute();
                } else {
                    // This listing is built on the main thread, before the dialog is first shown.
                    createLists = prepareData(filePath, 0);

                    recyclerView.setAdapter(new MediaAdapter(getActivity(), createLists));
                }
                recyclerView.addOnItemTouchListener(new MediaAdapter.RecyclerTouchListener(getActivity(), recyclerView, new MediaAdapter.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        Bundle bundle = new Bundle();
                        // createLists is read at tap time, so after a hint tap the slideshow gets
                        // the widened list, and position indexes that same list.
                        bundle.putSerializable("images", createLists);
                        bundle.putInt("position", position);
                        if (downloadIconShow){
                            bundle.putBoolean("downloadIconShow",true);
                        }
                        if (deleteIconShow){
                            bundle.putBoolean("deleteIconShow",true);
                        }

                        FragmentManager fm = myContext.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                        newFragment.setArguments(bundle);
                        newFragment.show(ft,"slideshow");
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }

                }));
                // The hint is wired only when a timestamp was given, because only the timeStr
                // branch of prepareData uses compareTime.
                if (timeStr != null) {
                    moreHint.setText (android.text.Html.fromHtml("<u>Not here?</u>"));
                    moreHint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (filePath != null) {
                                buttonClicked++;
                                if (buttonClicked == 1) {
                                    // This runs on the main thread; if no retry has widened the
                                    // window yet, factor 10 takes it from 10 s to 100 s, and the
                                    // next tap's factor 15 takes it to 1500 s.
                                    createLists = prepareData(filePath, 10);
                                    moreHint.setText (android.text.Html.fromHtml("<u>Still not here?</u>"));
                                }
                                if (buttonClicked == 2) {
                                    createLists = prepareData(filePath, 15);
                                }

                                recyclerView.setAdapter(new MediaAdapter(getActivity(), createLists));
                                // Hiding the hint after the second tap means no third widening can
                                // be requested.
                                if (buttonClicked > 1) {
                                    moreHint.setVisibility(View.GONE);

                                    Snackbar snackbar = Snackbar
                                            .make(v, "We are out of Hints ", Snackbar.LENGTH_LONG)
                                            .setAction("Okay", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                }
                                            });
                                    snackbar.setActionTextColor(Color.YELLOW);
                                    View sbView = snackbar.getView();
                                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                                    textView.setTextColor(Color.WHITE);
                                    snackbar.show();
                                }
                            }

                        }
                    });
                }

                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }}
         catch (Exception e) {
            Calendar cal1 = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal1.getTime());
        }


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized only when filePath was given, once the dialog has its content (a
        // floating window is set back to wrap-content then).
        if (filePath != null) {
            getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.media_popup_width), getResources().getDimensionPixelSize(R.dimen.media_popup_height));
        }
    }

    /**
     * Counts prepareData's self-retries; it is only ever incremented, so it caps retries at three
     * per fragment instance.
     */
    private int selfInterate = 0;
    /**
     * Lists sourcepath newest first as StatusImage items, each flagged as image or not and given
     * its modified time and absolute path. With timeStr set, only files inside the window are
     * kept; otherwise every entry is kept. If nothing was added, the method calls itself with
     * factor 10, so the window can grow 10000 → 100000 → 1000000 → 10000000 ms. On an error, the
     * items gathered so far are returned.
     */
    public ArrayList<StatusImage> prepareData(String sourcepath ,long compareTimeCount) {
        // The first loads pass a zero factor, which leaves the window as it is.
        if (compareTimeCount != 0) compareTime = compareTime * compareTimeCount;
        ArrayList<StatusImage> recyclerList = new ArrayList<StatusImage>();
        try {
            file = new File(sourcepath);
            listFile = null;
            if(file.isDirectory()) {
                listFile = file.listFiles();
                if(listFile != null && listFile.length > 0) {
                    // Sorts newest first, reducing the long difference to its sign, because a cast
                    // to int could overflow and flip the order.
                    Arrays.sort(listFile, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2) {
                            long k = file2.lastModified() - file1.lastModified();
                            if (k > 0) {
                                return 1;
                            } else if ( k == 0) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                }
            }

            // This stays true unless at least one item is added, and when it stays true the
            // widening retry below runs.
            boolean needToRedirect = true;
            // listFile was reset above, so it is null when sourcepath is not a directory.
            if (listFile == null) needToRedirect =true;
            else if (timeStr!= null) {
                for (int i = 0; i < listFile.length; i++) {
                    // Only files modified strictly after timeStr and less than compareTime ms
                    // later are kept. timeStr must match "dd/MM/yyyy HH:mm:ss", or the parse
                    // throws and the list built so far is returned.
                    long timeDiff = new Date(listFile[i].lastModified()).getTime() - new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(timeStr).getTime();
                    // For example, timeStr 10:00:00 and a file modified at 10:00:05 give 5000 ms,
                    // which falls inside the initial 10000 ms window; a file modified at exactly
                    // 10:00:00 gives 0 and is skipped.
                    if (0 < timeDiff && timeDiff < compareTime) {
                        StatusImage image = new StatusImage();
                        if (isImageFile(String.valueOf(listFile[i].getAbsoluteFile()))) {
                            image.setImageFlag(true);
                            image.setDate(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date(listFile[i].lastModified())));
                            image.setPath(String.valueOf(listFile[i].getAbsoluteFile()));
                            recyclerList.add(image);
                        } else {
                            image.setImageFlag(false);
                            image.setDate(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date(listFile[i].lastModified())));
                            image.setPath(String.valueOf(listFile[i].getAbsoluteFile()));
                            recyclerList.add(image);
                        }
                        needToRedirect =false;
                    }
                }
            } else {
                // Without timeStr every entry is listed in newest-first order, subdirectories
                // included.
                for(int i=0; i<listFile.length; i++){
                    StatusImage image = new StatusImage();
                    if (isImageFile(String.valueOf(listFile[i].getAbsoluteFile()))) {
                        image.setImageFlag(true);
                        image.setDate(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date(listFile[i].lastModified())));
                        image.setPath(String.valueOf(listFile[i].getAbsoluteFile()));
                        recyclerList.add(image);
                    } else {
                        image.setImageFlag(false);
                        image.setDate(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new Date(listFile[i].lastModified())));
                        image.setPath(String.valueOf(listFile[i].getAbsoluteFile()));
                        recyclerList.add(image);
                    }
                    needToRedirect = false;
                }
            }
            // The retry's list is returned in place of this empty one.
            if (needToRedirect && selfInterate < 3) {
                selfInterate++;
                return prepareData(sourcepath, 10);
            }
        } catch (Exception e) {
            Calendar cal1 = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal1.getTime());
            // Logging needs sqLiteHelper, so this method must not run before onCreateView has
            // created it.
            sqLiteHelper.insertExceptionRecord("" + e, new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(
                   cal1.getTime()));
        }
        return recyclerList;
    }



    /**
     * Derives both folders from type under the public external storage root; e.g. "Images" gives
     * ".../WhatsApp/Media/WhatsApp Images" as the source and ".../Recover_message/.Images" as the
     * target, neither with a trailing slash.
     */
    private void moveFiles(final String type) {
        String toPath= "/."+type;
        String fromPath="/WhatsApp "+type;
        String toPathdir = String.valueOf(Environment.getExternalStoragePublicDirectory("/Recover_message") + toPath);
        String newPath = String.valueOf(Environment.getExternalStoragePublicDirectory("WhatsApp/Media") + fromPath);
        moveFile(newPath,toPathdir, type);

    }
    /**
     * Copies each file of fromPath, newest first, into toPath and records it in the database,
     * skipping subdirectories. It stops at the first name already recorded, so older files after
     * that one are not examined. Every record in one pass shares the same time, taken once at the
     * start, plus the file's own modified time.
     */
    private void moveFile(String fromPath,String toPath, String type) {
        try {

            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            file = new File(fromPath);
            if(file.isDirectory()) {
                listFile = file.listFiles();
                if(listFile != null && listFile.length > 0) {
                    Arrays.sort(listFile, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2) {
                            long k = file2.lastModified() - file1.lastModified();
                            if (k > 0) {
                                return 1;
                            } else if (k == 0) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }
                    });
                }
                if (listFile != null) {

                    for (int i = 0; i < listFile.length; i++) {

                        // Splitting the absolute path at the first occurrence of type leaves the
                        // rest, slash included, as the name; e.g. "…/WhatsApp Images/IMG-1.jpg"
                        // with "Images" gives "/IMG-1.jpg", so fromPath + fileName rebuilds the
                        // source path and toPath + fileName gives the target.
                        String[] pathParts = String.valueOf(listFile[i].getAbsoluteFile()).split(type, 2);
                        String fileName = pathParts[1].trim();
                        File dir = new File(fromPath + fileName);
                        if (dir.isDirectory()) {
                        } else {
                            if (!sqLiteHelper.isMediaAlreadyThere(fileName)) {
                                MediaEntity mediaEntity = new MediaEntity();
                                mediaEntity.setMediaName(fileName);
                                mediaEntity.setMediaType(type);
                                mediaEntity.setMediaPath(fromPath);
                                mediaEntity.setTime(df1.format(cal1.getTime()));
                                mediaEntity.setModifyTime(df1.format(new Date(listFile[i].lastModified())));
                                File dirr = new File(toPath);
                                // mkdirs creates the dot-named folder and any missing parents
                                // before the first copy.
                                if (!dirr.exists()){
                                    dirr.mkdirs();
                                }
                                try (FileInputStream in = new FileInputStream(fromPath + fileName);
                                     FileOutputStream out = new FileOutputStream(toPath + fileName)) {

                                    // Copies in 1 KB chunks; the try-with-resources closes both
                                    // streams even when a read or write fails.
                                    byte[] buffer = new byte[1024];
                                    int read;

                                    while ((read = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, read);
                                    }

                                    // write the output file
                                    out.flush();
                                    // The copy keeps the original's time, which prepareData matches.
                                    new File(toPath + fileName).setLastModified(listFile[i].lastModified());
                                    // The record is written only after the copy, so a file whose
                                    // copy fails is not taken as saved.
                                    sqLiteHelper.insertMediaRecord(mediaEntity);
                                } catch (FileNotFoundException e) {
                                    // A file that cannot be opened is logged and the loop moves
                                    // on; any other I/O error reaches the outer catch and ends the
                                    // whole pass.
                                    System.out.println("issue => " + e.toString() + " Current time => " + cal1.getTime());
                                    sqLiteHelper.insertExceptionRecord(e.toString(), df1.format(cal1.getTime()));
                                }
                            } else return;
                        }
                    }
                }
            }
        }catch (Exception e){

            java.util.Calendar cal = Calendar.getInstance();
            System.out.println("issue => "+e.toString()+"Current time => "+cal.getTime() );
            sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(
                    cal.getTime()));
        }
    }



}
