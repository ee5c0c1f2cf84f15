package com.quanonix.prostatussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void status(String name, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses/" + name);
        FileUtils.touch(file);
        file.setLastModified(modified);
    }

    private static MainActivity launch() {
        StatusActivity activity = Robolectric.setupActivity(StatusActivity.class);
        return (MainActivity) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void gridListsPicturesAndVideosNewestFirst() throws IOException {
        status("old.jpg", 1_000_000_000L);
        status("notes.txt", 4_000_000_000L);
        status("new.mp4", 3_000_000_000L);
        status("mid.png", 2_000_000_000L);
        MainActivity grid = launch();
        List<String> shown = new ArrayList<>();
        for (Object file : grid.filesList) {
            shown.add(((SaverData) file).getFilename());
        }
        assertEquals(Arrays.asList("new.mp4", "mid.png", "old.jpg"), shown);
        assertEquals(3, grid.whatsAppRecycler.getAdapter().getItemCount());
    }

    @Test
    public void noStatusesFolderToastsInsteadOfAGrid() {
        MainActivity grid = launch();
        assertNull(grid.whatsAppRecycler.getAdapter());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
