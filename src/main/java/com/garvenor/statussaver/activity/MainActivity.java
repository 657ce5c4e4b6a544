package com.garvenor.statussaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.common.PrefManager;
import com.garvenor.statussaver.common.SQLiteHelper;
import com.garvenor.statussaver.frags.AddRedirect;
import com.garvenor.statussaver.frags.ChatFragment;
import com.garvenor.statussaver.frags.Ratefrag;
import com.garvenor.statussaver.frags.ToolsFragment;
import com.garvenor.statussaver.service.ClipboardMonitorService;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Home screen: Chats and Tools tabs, the direct chat button, and the rate dialog on the third
 * open. ChatFragment reads this activity's intent ("from" extra) itself.
 */
public class MainActivity extends AppCompatActivity {
    public PrefManager prefManager;
    public SQLiteHelper sqLiteHelper;
    private ChatFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefManager = new PrefManager(this);
        sqLiteHelper = new SQLiteHelper(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        chatFragment = new ChatFragment();
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? chatFragment : new ToolsFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a re-creation the pager hands back the restored tab, not getItem's.
                Object item = super.instantiateItem(container, position);
                if (position == 0) chatFragment = (ChatFragment) item;
                return item;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Chats" : "Tools";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddRedirect().show(getFragmentManager(), "AddRedirect");
            }
        });

        try {
            startService(new Intent(this, ClipboardMonitorService.class));
            // Counts this open; the rate dialog shows once, from the third open on.
            prefManager.setAppOpened();
            if (prefManager.getAppOpened() >= 3 && prefManager.getShowDialogFirst()) {
                prefManager.setShowDialogFirst(false);
                new Ratefrag().show(getFragmentManager(), "Ratefrag");
            }
        } catch (Exception e) {
            Calendar cal = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
            sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ChatScreen sets the flag after deleting a chat. A chat tab not built yet loads fresh anyway.
        if (prefManager.getFlagSetUpFrag()) {
            prefManager.setFlagSetUpFrag(false);
            try {
                if (chatFragment.getView() != null) {
                    chatFragment.refreshMainMethod("main");
                }
            } catch (Exception e) {
                Calendar cal = Calendar.getInstance();
                System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
                sqLiteHelper.insertExceptionRecord(e.toString(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(cal.getTime()));
            }
        }
    }
}
