/*
 * Shows the entries of a fixed status folder under public external storage as a two-column grid
 * and lets the user open them in a slideshow or view saved downloads. onCreateView and
 * refreshStatus both call prepareData, which lists and sorts the folder into StatusImage entries
 * held in createLists. The grid's click listener reads that field at tap time, so a refresh also
 * changes what the slideshow receives. The options menu routes to settings, refresh or the
 * downloads popup; on API 23 and above the popup goes through a storage-permission dialog, and
 * exceptions in the refresh and downloads paths are logged through SQLiteHelper.
 */
package com.garvenor.statussaver.frags;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.AdminSettingsActivity;
import com.garvenor.statussaver.adapter.MediaAdapter;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.entity.StatusImage;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class StatusFragment extends Fragment {
    File file;
    /**
     * Entries of the last scan, sorted newest first; stays null when the folder is missing or
     * cannot be listed.
     */
    private File[] listFile;
    private RecyclerView recyclerView;
    private SQLiteHelper sqLiteHelper;

    /**
     * Current grid data; the slideshow click handler bundles this field at tap time rather than a
     * list captured earlier, so it follows refreshStatus.
     */
    ArrayList<StatusImage> createLists;
    /**
     * Decides by file name alone: the MIME type is guessed from the extension, so a.jpg gives
     * image/jpeg and counts, b.mp4 gives video/mp4 and does not, and a name with no known
     * extension gives null and returns false.
     */
    public  static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // Keeps the fragment object across configuration changes; onCreateView still rescans the
        // folder each time the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_tab_status, container, false);
        recyclerView = view.findViewById(R.id.imageGallery);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The helper is created here, so the exception logging in onOptionsItemSelected depends on
        // the view having been created first.
        sqLiteHelper=new SQLiteHelper(getActivity());
        // The folder is read on the calling thread before the adapter exists.
        createLists = prepareData();
        final MediaAdapter madapter = new MediaAdapter(getActivity(), createLists);
        recyclerView.setAdapter(madapter);
        recyclerView.addOnItemTouchListener(new MediaAdapter.RecyclerTouchListener(getActivity(), recyclerView, new MediaAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The slideshow receives the whole list plus the tapped index, with the download
                // icon on and delete off, the reverse of the flags used for the downloads popup.
                Bundle bundle = new Bundle();
                bundle.putSerializable("images", createLists);
                bundle.putInt("position", position);
                bundle.putBoolean("downloadIconShow",true);
                bundle.putBoolean("deleteIconShow",false);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return view;
    }
    /**
     * Builds one StatusImage per directory entry, images and everything else alike; an empty,
     * missing or unreadable folder yields an empty list, not null.
     */
    private ArrayList<StatusImage> prepareData(){
        file = new File(String.valueOf(Environment.getExternalStoragePublicDirectory("WhatsApp/Media/.Statuses")));
        listFile = null;
        if (file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile!=null &&listFile.length>0){
                // newest files first
                Arrays.sort( listFile,new Comparator()
                {
                    // Subtracting in long and mapping the result to -1, 0 or 1 avoids truncating
                    // the difference to int; e.g. o1 modified at 1000 and o2 at 2000 gives 1000,
                    // so 1 is returned and o2 sorts ahead of o1.
                    public int compare(final Object o1, final Object o2) {
                        final long i = ((File) o2).lastModified() - ((File) o1).lastModified();
                        return (i > 0L) ? 1 : ((i == 0L) ? 0 : -1);
                    }
                });
            }

        }
        ArrayList<StatusImage> createList = new ArrayList<>();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                StatusImage image = new StatusImage();
                // Only the image flag differs between the two branches; date and path are filled
                // the same way, so non-image entries such as videos still appear in the grid.
                if (true == isImageFile(String.valueOf(listFile[i].getAbsoluteFile()))) {
                    image.setImageFlag(true);
                    // HH is the 24-hour clock, so an afternoon time such as 15:05:09 keeps its
                    // hour above 12.
                    image.setDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(listFile[i].lastModified())));
                    image.setPath(String.valueOf(listFile[i].getAbsoluteFile()));
                    createList.add(image);
                } else {
                    image.setImageFlag(false);
                    image.setDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(listFile[i].lastModified())));
                    image.setPath(String.valueOf(listFile[i].getAbsoluteFile()));
                    createList.add(image);
                }
            }
        }
        return createList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The activity's inflater is used instead of the supplied one, and two menu resources are
        // merged into the same menu.
        getActivity().getMenuInflater().inflate(R.menu.main_bar, menu);
        getActivity().getMenuInflater().inflate(R.menu.status_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent in=new Intent(getActivity(),AdminSettingsActivity.class);
            startActivity(in);
            return true;
        } else if (id == R.id.action_refresh) {
            // An exception while rescanning is stored with its text and a timestamp instead of
            // reaching the user; the success toast in refreshStatus is then skipped because it
            // runs last.
            try {
                this.refreshStatus();
            } catch (final Exception ex) {
                final Calendar cal = Calendar.getInstance();
                System.out.println("Current time => " + cal.getTime());
                String exception=ex.toString();
                // hh is a 12-hour clock with no AM/PM marker, unlike the HH pattern in the
                // downloaded branch, so these records do not tell morning from afternoon.
                String date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(cal.getTime());
                sqLiteHelper.insertExceptionRecord(exception,date);
            }
            return true;
        } else if (id == R.id.action_downloaded) {


            try {
                // Below API 23 storage permission is granted at install time, so the popup opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissionForStorage();

                } else {
                    showMediaPopUp();
                }
            }
            catch (Exception e){
                final Calendar cal = Calendar.getInstance();
                System.out.println("issue => "+e.toString()+" Current time => " + cal.getTime());
                String exception=e.toString();
                String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime());
                sqLiteHelper.insertExceptionRecord(exception,date);

            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Installs a new adapter over a fresh scan rather than updating the existing one, and
     * reassigns createLists so later taps bundle the new list.
     */
    private void refreshStatus() {
        createLists = prepareData();
        final MediaAdapter madapter = new MediaAdapter(getActivity(), createLists);

        recyclerView.setAdapter(madapter);
        Toast.makeText(getActivity(), "Status grid updated successfully", Toast.LENGTH_SHORT).show();
    }
    private void requestPermissionForStorage() {

        // Repeats the caller's version check so the permission check below only runs where runtime
        // permissions exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // When permission is missing a dialog offers it; cancelling still opens the downloads
        // popup, while Provide only sends the request and does not open the popup itself.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new  AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            builder.setTitle("Provide storage permissions");
            builder.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showMediaPopUp();
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("Provide", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This dialog is the rationale, so the request is made whether or not one
                    // is due. The result for request code 420 goes to the hosting activity.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 420);
                }
            });
            builder.show();
        } else {
            showMediaPopUp();
        }
    }

    /**
     * Opens the downloads popup on a fixed folder under public external storage with delete shown
     * and download hidden, through the activity's platform FragmentManager rather than the support
     * one used for the slideshow.
     */
    public void showMediaPopUp() {
        Bundle bundle = new Bundle();
        String downloadsPath= String.valueOf(Environment.getExternalStoragePublicDirectory("/Recover_message/Status"));
        bundle.putString("title","Downloaded "+"(/Recover_message/Status)");
        bundle.putString("filePath",downloadsPath);
        bundle.putBoolean("downloadIconShow",false);
        bundle.putBoolean("deleteIconShow",true);
        FragmentManager fm = getActivity().getFragmentManager();
        MediaPopUpFrag mediaPopUp = new MediaPopUpFrag();
        mediaPopUp.setArguments(bundle);
        mediaPopUp.show(fm, "Media Fragment");
    }
}
