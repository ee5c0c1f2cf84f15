package com.quanonix.prostatussaver;

import android.os.Environment;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * The start, not a test: Robolectric is the Android host that runs the app here. Copies the files of
 * -Dstatuses into the statuses folder, starts the launcher and prints the file names that the grid
 * shows, in order (or the toast shown instead): mvn test -Dtest=ShowStatuses -Dstatuses=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStatuses {

    @Test
    public void start() throws IOException {
        // -Dstatuses is required. Without it, getProperty gives null and new File(null) throws
        // NullPointerException. The files are merged into the folder.
        FileUtils.copyDirectory(new File(System.getProperty("statuses")),
                new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses"));
        StatusActivity activity = Robolectric.setupActivity(StatusActivity.class);
        MainActivity grid = (MainActivity) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Object file : grid.filesList) {
            System.out.println(((SaverData) file).getFilename());
        }
        // This is null when no toast was shown, so only the grid's names are printed.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
        }
    }
}
