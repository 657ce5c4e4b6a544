package com.garvenor.statussaver.service;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.StoredChats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: copied text that matches stored chats shows that chat, or a picker, over other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardMonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ClipboardMonitorService service;

    private List<View> copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
        shadowOf(Looper.getMainLooper()).idle();
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    @Test
    public void clipShowsTheMatchingChatOrAPickerOrNothing() {
        String[][] chats = {{"Ann", "meet at five"}, {"Bob", "meet later"}, {"Ann", "ok"}};
        for (String[] c : chats) {
            StoredChats.store(c[0], c[1], "15/12/2026 10:45:30", null);
        }
        service = Robolectric.buildService(ClipboardMonitorService.class).create().get();
        assertTrue(copy("nothing like it").isEmpty());

        assertEquals(List.of(service.chatpopUpView), copy("at five"));
        assertEquals("Ann", service.cHead.getText().toString());
        assertEquals(2, service.chatlistView.getAdapter().getCount());

        assertTrue(copy("meet").contains(service.senderpopUpView));
        assertEquals(2, service.senderlistView.getAdapter().getCount());
        View row = service.senderlistView.getAdapter().getView(0, null, service.senderlistView);
        assertEquals(View.GONE, row.findViewById(R.id.profile_button).getVisibility());
    }

    @Test
    public void pickingAnotherSenderReplacesTheShownChat() {
        StoredChats.store("Ann", "meet at five", "15/12/2026 10:45:30", null);
        StoredChats.store("Bob", "meet later", "15/12/2026 10:46:30", null);
        service = Robolectric.buildService(ClipboardMonitorService.class).create().get();
        copy("meet");
        service.senderlistView.performItemClick(null, 0, 0);
        service.senderlistView.performItemClick(null, 1, 1);
        assertEquals(service.senderlistView.getItemAtPosition(1), service.cHead.getText().toString());
        assertEquals(2, ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews().size());
    }
}
