/*
 * Shows a two-column grid of files from a folder whose modification time falls just after a given
 * moment, and lets the user widen that time window twice. onCreateView reads the arguments, then a
 * background task first copies new media of the given type into a hidden folder (moveFiles, then
 * moveFile) unless the type is Text. prepareData then lists the matching files, and the adapter is
 * set on the main thread. prepareData widens compareTime on its own when nothing matches, and the
 * hint link widens it further. compareTime, selfInterate, file and listFile are shared by these
 * calls and are never reset, and AudioPlay playback is stopped when the hint is tapped or the
 * dialog is cancelled.
 */
package com.garvenor.statussaver.frags;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.garvenor.statussaver.R;
import com.garvenor.statussaver.adapter.AudioAdapter;
import com.garvenor.statussaver.common.AudioPlay;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.MediaEntity;
import com.garvenor.statussaver.entity.StatusImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Popup that lists files in filePath modified just after the time argument. The arguments are
 * title, filePath, time (dd/MM/yyyy HH:mm:ss) and type. For any type other than Text it first
 * copies new media out of the WhatsApp folder.
 */
public class AudioPopUpFrag extends DialogFragment {
    /**
     * Read from the arguments; while it is null nothing is listed, the hint is never wired and
     * onStart leaves the window size alone.
     */
    public String filePath;
    public RecyclerView recyclerView;
    /**
     * Counts hint taps: the first tap multiplies the window by 10, the second by 15 and hides the
     * hint.
     */
    public int buttonClicked = 0;
    public TextView moreHint;
    ArrayList<StatusImage> createLists;
    File file;
    /**
     * Width in milliseconds of the window after timeStr, starting at 20 s. Every widening
     * multiplies it in place, so widths compound across calls.
     */
    private long compareTime = 20000;
    /**
     * Automatic retries already made by prepareData, capped at 3 for the whole life of the
     * fragment.
     */
    private int selfInterate = 0;
    /**
     * Overwritten by both moveFile and prepareData, so whichever ran last owns its contents.
     */
    private File[] listFile;
    private SQLiteHelper sqLiteHelper;
    private String title, timeStr, type;
    private TextView titleTextBox;
    private FragmentActivity myContext;

    public AudioPopUpFrag() {
    }

    /**
     * Goes by file name alone: "a.jpg" guesses to "image/jpeg" and gives true, while a name whose
     * type can't be guessed gives null and so false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast is unchecked, so the host activity must be a FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.media_pop_up, container, false);
        recyclerView = v.findViewById(R.id.media_gallery);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Used here and in the other methods to record exceptions and to check and store copied
        // media records.
        sqLiteHelper = new SQLiteHelper(getActivity());
        titleTextBox = v.findViewById(R.id.title_media);
        moreHint = v.findViewById(R.id.more_hint);
        try {

            if (getArguments() != null) {
                title = getArguments().getString("title");
                filePath = getArguments().getString("filePath");
                timeStr = getArguments().getString("time");
                type = getArguments().getString("type");
            }

            if (title != null) {
                titleTextBox.setText(title);
            }

            // With no type, Text is assumed, and that skips the copy step in the background task.
            if (type == null) {
                type = "Text";
            }
            if (filePath != null) {
                // The copy and the listing after it run off the main thread; the list is shown on
                // the main thread once both are done, and the hint works from then on.
                moreHint.setEnabled(false);
                new AsyncTask<Void, Void, ArrayList<StatusImage>>() {
                    @Override
                    protected ArrayList<StatusImage> doInBackground(Void... none) {
                        // The copy runs before the listing so that freshly copied files already
                        // carry their timestamps when prepareData scans the folder.
                        if (!"Text".equalsIgnoreCase(type)) {
                            moveFiles(type);
                        }
                        return prepareData(filePath, 0);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<StatusImage> list) {
                        // Replaces any earlier list; the hint's click handler overwrites it again
                        // on each tap.
                        createLists = list;
                        recyclerView.setAdapter(new AudioAdapter(getActivity(), createLists));
                        moreHint.setEnabled(true);
                    }
                }.execute();
                // The hint is only wired when a time was given, because every prepareData call
                // parses timeStr.
                if (timeStr != null) {
                    moreHint.setText(Html.fromHtml("<u>Not here?</u>"));
                    moreHint.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            if (AudioPlay.isplayingAudio) {
                                AudioPlay.stopAudio();
                            }
                            if (filePath != null) {
                                buttonClicked++;
                                if (buttonClicked == 1) {
                                    // Worked example: if the first load matched at 20000 ms, tap
                                    // one gives 200000 ms (about 3 minutes) and tap two gives
                                    // 3000000 ms (50 minutes). Any automatic retries made earlier
                                    // raise these further.
                                    createLists = prepareData(filePath, 10);
                                    moreHint.setText(Html.fromHtml("<u>Still not here?</u>"));
                                }
                                if (buttonClicked == 2) {
                                    createLists = prepareData(filePath, 15);
                                }

                                recyclerView.setAdapter(new AudioAdapter(getActivity(), createLists));
                                // Once the second tap is handled, the hint is hidden for good and
                                // a snackbar says no more widening is offered.
                                if (buttonClicked > 1) {
                                    moreHint.setVisibility(View.GONE);
                                    Snackbar snackbar = Snackbar
                                            .make(v, "We are out of hints", Snackbar.LENGTH_LONG)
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
                // Cleared only when filePath was given, the same case in which onStart sizes the
                // window.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
        } catch (Exception e) {
            // Exceptions here are only printed, not stored through sqLiteHelper, and the view is
            // still returned in whatever state it reached.
            Calendar cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());

        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is only sized when filePath was given, once the dialog has its content (a
        // floating window is set back to wrap-content then).
        if (filePath != null) {
            // The width and height come from dimension resources, so they scale with screen
            // density.
            getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.media_popup_width), getResources().getDimensionPixelSize(R.dimen.media_popup_height));
        }
    }

    /**
     * Returns files in pathOfFolder modified strictly after timeStr and less than compareTime
     * later, newest first. A nonzero factor first multiplies compareTime by factor.
     */
    public ArrayList<StatusImage> prepareData(String pathOfFolder, long factor) {
        // A factor of 0 keeps the current width, which is how the first load asks for the
        // unwidened window.
        if (factor != 0)
            compareTime = compareTime * factor;
        ArrayList<StatusImage> statusImages = new ArrayList<>();
        Calendar cal = null;
        boolean doInvoke = true;
        try {
            file = new File(pathOfFolder);
            listFile = null;
            // If the path is not a folder, listFile stays null, nothing matches and the retry
            // branch below runs.
            if (file.isDirectory()) {
                listFile = file.listFiles();
                if (listFile != null && listFile.length > 0) {
                    // Orders by the sign of the time difference rather than casting the long to
                    // int, which puts the newest file first.
                    Arrays.sort(listFile, new Comparator<File>() {
                        public int compare(File o1, File o2) {
                            long delta = o2.lastModified() - o1.lastModified();
                            if (delta > 0) {
                                return 1;
                            } else if (delta == 0) {
                                return 0;
                            }
                            return -1;
                        }
                    });
                }
            }
            long diff = 0;
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    // Worked example: a file modified 5 s after timeStr gives diff 5000, which is
                    // inside a 20000 ms window. A file modified exactly at timeStr gives 0 and is
                    // left out. A null or malformed timeStr throws here and lands in the catch
                    // below.
                    diff = (new java.util.Date(listFile[i].lastModified())).getTime() - (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).parse(timeStr).getTime();
                    if (0 < diff && diff < compareTime) {
                        StatusImage statusImage = new StatusImage();
                        statusImage.setDate(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(new java.util.Date(listFile[i].lastModified())));
                        statusImage.setPath(String.valueOf(listFile[i].getAbsoluteFile()));
                        statusImages.add(statusImage);
                        doInvoke = false;

                    }

                }
            }

            // nothing matched: retry with a wider time window
            if (doInvoke && selfInterate < 3) {
                // Each retry multiplies compareTime by 10 again. selfInterate is never reset, so
                // an empty or missing folder, or no match at any width, gives up after three
                // retries with an empty list.
                selfInterate++;
                // Retry widths from a fresh start are 200000, 2000000 and then 20000000 ms (about
                // 5.5 hours).
                return prepareData(pathOfFolder, 10);
            } else {
                return statusImages;
            }

        } catch (Exception e) {
            // Both catches print the error, store it as an exception record and then fall through
            // to return whatever matched before the failure.
            cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(cal.getTime()));

        } catch (StackOverflowError e) {
            cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(cal.getTime()));


        }
        return statusImages;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog stops any clip that AudioPlay is still playing.
        if (AudioPlay.isplayingAudio) {
            AudioPlay.stopAudio();
        }
    }

    private void moveFiles(String type) {
        // For type Audio the target folder is "/.Audio" under Recover_message, a dot-prefixed
        // folder, and the source folder name is a fixed prefix, a space and then the type.
        String target = "/." + type;
        String source = "/WhatsApp " + type;
        String toPath = String.valueOf(Environment.getExternalStoragePublicDirectory("/Recover_message") + target);
        String fromPath = String.valueOf(Environment.getExternalStoragePublicDirectory("WhatsApp/Media") + source);
        moveFile(fromPath, toPath, type);
    }

    private void moveFile(String inputPath, String outputPath, String type) {
        Calendar cal;
        try {

            // Taken once, so every record stored in one run carries the same handling time.
            cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            file = new File(inputPath);
            if (file.isDirectory()) {
                // Replaces listFile, which prepareData reads again right after this in the same
                // background task.
                listFile = file.listFiles();

                if (listFile != null && listFile.length > 0) {
                    // Newest first, so the scan can stop at the first file that is already
                    // recorded.
                    Arrays.sort(listFile, new Comparator<File>() {
                        public int compare(File o1, File o2) {
                            long delta = o2.lastModified() - o1.lastModified();
                            if (delta > 0) {
                                return 1;
                            } else if (delta == 0) {
                                return 0;
                            }
                            return -1;
                        }
                    });
                }
                if (listFile != null) {
                    for (int i = 0; i < listFile.length; i++) {
                        String picPathNew = String.valueOf(listFile[i].getAbsoluteFile());
                        // Splits the path at the first occurrence of type. For a file directly in
                        // the source folder, with type appearing nowhere earlier in the path, the
                        // remainder is "/name", for example "/a.opus". A path with no occurrence
                        // of type throws on the next line and ends the run in the outer catch.
                        String[] newPicPath = picPathNew.split(type, 2);
                        String finalPath = newPicPath[1].trim();

                        File existingFile = new File(inputPath + finalPath);
                        // Subfolders are skipped, so only files are copied.
                        if (!existingFile.isDirectory()) {
                            // Stops the whole scan rather than skipping one file: older files than
                            // this one are taken as already copied.
                            if (sqLiteHelper.isMediaAlreadyThere(finalPath)) {
                                break;
                            }
                            // The record is stored once the copy is done, so a file whose copy
                            // fails is not taken as handled.
                            MediaEntity mediaEntity = new MediaEntity();
                            mediaEntity.setMediaName(finalPath);
                            mediaEntity.setMediaType(type);
                            mediaEntity.setMediaPath(inputPath);
                            mediaEntity.setTime(sdf.format(cal.getTime()));
                            mediaEntity.setModifyTime(sdf.format(new java.util.Date(listFile[i].lastModified())));

                            //create output directory if it doesn't exist
                            File dir = new File(outputPath);
                            // Checked for each file; mkdirs creates any missing parent folders
                            // too.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            try (InputStream in = new FileInputStream(inputPath + finalPath);
                                 OutputStream out = new FileOutputStream(outputPath + finalPath)) {

                                // Copies in 1 KB chunks until read returns -1; both streams are
                                // closed by the try-with-resources.
                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                }

                                // write the output file
                                out.flush();
                                // The copy keeps the original's time, which prepareData matches.
                                new File(outputPath + finalPath).setLastModified(listFile[i].lastModified());
                                sqLiteHelper.insertMediaRecord(mediaEntity);

                            } catch (FileNotFoundException fnfe1) {

                                // A missing or unopenable file is logged and skipped, and the loop
                                // goes on. Other I/O errors reach the outer catch and end the run.
                                System.out.println("issue => " + fnfe1.toString() + " Current time => " + cal.getTime());
                                sqLiteHelper.insertExceptionRecord(fnfe1.toString(), sdf.format(cal.getTime()));

                            }

                        }

                    }
                }
            }

        } catch (Exception e) {
            // Any other failure ends the copy run, is printed and is stored as an exception
            // record; prepareData still runs afterwards.
            cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + "Current time => " + cal.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
        }
    }

}
