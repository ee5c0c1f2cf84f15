/*
 * Robolectric tests that drive the launcher end to end. Each test creates files in the statuses
 * folder on external storage, starts StatusActivity and reaches the grid fragment it hosts. Taps
 * are sent as real touch events through the RecyclerView so they pass through the grid's touch
 * listener. The resulting dialog, toast or started intent is then read from Robolectric's shadows.
 * The permission tests replay the launcher's storage request with a chosen answer.
 */
package com.quanonix.prostatussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Creates an empty status file and sets its modification time in milliseconds. The tests give
     * larger numbers to files meant to be newer.
     */
    private static void status(String name, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses/" + name);
        FileUtils.touch(file);
        file.setLastModified(modified);
    }

    /**
     * StatusActivity placed this fragment in android.R.id.content with commitNow, so it is already
     * there when setupActivity returns.
     */
    private static MainActivity launch() {
        StatusActivity activity = Robolectric.setupActivity(StatusActivity.class);
        return (MainActivity) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Touches the view at that point and lifts the finger, as a tap does. */
    private static void tapAt(View view, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events carry time 0, so ACTION_UP arrives before any long-press timeout and the
            // GestureDetector reads the pair as a single tap.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** Taps the grid's cell at that position as a finger would; returns the dialog shown last. */
    private static AlertDialog tap(MainActivity grid, int position) {
        // Runs pending main-thread work, such as the RecyclerView layout pass, so the cell views
        // exist before findViewByPosition is called.
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.whatsAppRecycler.getLayoutManager().findViewByPosition(position);
        // The point is one pixel inside the cell's top-left corner, in RecyclerView coordinates,
        // so findChildViewUnder resolves this cell.
        tapAt(grid.whatsAppRecycler, cell.getLeft() + 1, cell.getTop() + 1);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void gridListsPicturesAndVideosNewestFirst() throws IOException {
        // The times are out of step with creation order, so the expected order of new, mid, old
        // proves sorting by modification time. notes.txt is the newest file, and its absence
        // proves a non-media file is left out.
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
        // The fragment outlives its view, as on a back stack: the new grid lists each status once.
        grid.getParentFragmentManager().beginTransaction().detach(grid).commitNow();
        grid.getParentFragmentManager().beginTransaction().attach(grid).commitNow();
        assertEquals(3, grid.whatsAppRecycler.getAdapter().getItemCount());
    }

    @Test
    public void noStatusesFolderToastsInsteadOfAGrid() {
        MainActivity grid = launch();
        // No status file is created here, so the folder does not exist: no adapter is set and
        // exactly one toast is shown.
        assertNull(grid.whatsAppRecycler.getAdapter());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void tapOnPictureOpensPictureViewerAndCloseDismissesIt() throws IOException {
        status("a.jpg", 2_000_000_000L);
        status("b.mp4", 1_000_000_000L);
        // a.jpg has the later time, so position 0 is the picture.
        AlertDialog viewer = tap(launch(), 0);
        assertTrue(viewer.isShowing());
        assertNotNull(viewer.findViewById(R.id.imgBanner));
        viewer.findViewById(R.id.imgViwerClose).performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void tapWhileOfflineOpensNothing() throws IOException {
        status("a.jpg", 1_000_000_000L);
        MainActivity grid = launch();
        ConnectivityManager connectivity = (ConnectivityManager) grid.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the mobile network as disconnected. A null latest dialog then shows that the tap
        // opened no viewer.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertNull(tap(grid, 0));
    }

    @Test
    public void tapOnVideoPlaysItAndATouchPausesIt() throws IOException {
        status("a.jpg", 1_000_000_000L);
        status("b.mp4", 2_000_000_000L);
        MainActivity grid = launch();
        // b.mp4 is newer, so position 0 is the video. The fragment's videoView field must be the
        // same view that sits inside the dialog.
        AlertDialog viewer = tap(grid, 0);
        assertTrue(viewer.isShowing());
        assertEquals(grid.videoView, viewer.findViewById(R.id.videoView));
        assertTrue(grid.videoView.isPlaying());
        // A down and up on the playing video must stop playback.
        tapAt(grid.videoView, 1, 1);
        assertFalse(grid.videoView.isPlaying());
    }

    @Test
    public void saveCopiesTheStatusIntoStatusDownloader() throws IOException {
        status("a.jpg", 1_000_000_000L);
        // The Save view is kept so that the second click below reuses the same dialog.
        View save = tap(launch(), 0).findViewById(R.id.imgDownloadStatus);
        save.performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Status Downloader/a.jpg");
        assertTrue(saved.isFile());
        assertEquals("Status Saved Successfully", ShadowToast.getTextOfLatestToast());
        // A status gone from its folder by the time Save is tapped is not reported as saved.
        assertTrue(saved.delete() && new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses/a.jpg").delete());
        save.performClick();
        assertFalse(saved.exists());
        assertEquals("Status Not Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() throws IOException {
        status("a.jpg", 1_000_000_000L);
        MainActivity grid = launch();
        tap(grid, 0).findViewById(R.id.imgShareStatus).performClick();
        Intent chooser = shadowOf(grid.getActivity()).getNextStartedActivity();
        // The started intent is a chooser that wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be a content Uri under the provider's authority, followed by the file's
        // external path. A file Uri would fail this equality check.
        assertEquals(Uri.parse("content://com.mastinu.statusforsocialmedia.provider/external/WhatsApp/Media/.Statuses/a.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Answers the launcher's permission request as the system would; returns the dialog shown last. */
    private static AlertDialog answerPermissions(MainActivity grid, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(grid.getActivity()).getLastRequestedPermission();
        // Gives one result per requested permission, all set to the same answer, so the whole
        // request is either granted or denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        // The result is passed to the activity, which routes it to the fragment that made the
        // request.
        grid.getActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deniedStorageShowsThePermissionAlertAndExitFinishes() {
        MainActivity grid = launch();
        AlertDialog alert = answerPermissions(grid, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Alert!", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets any work posted by the button's click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getActivity().isFinishing());
    }

    @Test
    public void settingOpensThisAppsDetails() {
        MainActivity grid = launch();
        AlertDialog alert = answerPermissions(grid, PackageManager.PERMISSION_DENIED);
        // Drops the activities started earlier, so the next started intent is the one from the
        // Setting button.
        shadowOf(grid.getActivity()).clearNextStartedActivities();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(grid.getActivity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.quanonix.prostatussaver"), settings.getData());
    }

    @Test
    public void grantedStorageShowsNoAlert() {
        // A null latest dialog means that granting storage raised no alert at all.
        assertNull(answerPermissions(launch(), PackageManager.PERMISSION_GRANTED));
    }
}
