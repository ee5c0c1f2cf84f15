/*
 * Shows status images and videos found in a folder on external storage in a two-column staggered
 * grid, and lets the user view, share and save them. onCreateView loads banner and interstitial
 * ads when a network is connected, attaches a tap listener to the grid, and calls FetchStatus to
 * fill filesList and set the adapter. A tap while connected may first show the interstitial, then
 * calls openDialog, which records pos and openedStatus and shows a picture viewer or a looping
 * video viewer. Each viewer's share button calls ShareStatus, which reads openedStatus and pos.
 * Each viewer's save button calls makeFolder and then DownloadStatus, which copies the file into
 * the download folder and scans the copy.
 */
package com.quanonix.prostatussaver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.quanonix.prostatussaver.adapter.DownloaderAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

/**
 * Is a Fragment and implements OnCompletionListener so that openDialog can register it on the
 * video view.
 */
public class MainActivity extends Fragment implements MediaPlayer.OnCompletionListener {

    private static String LOG_TAG = "EXAMPLE";

    public VideoView videoView;
    RecyclerView whatsAppRecycler;
    /**
     * The item shown by the most recently opened viewer; ShareStatus and DownloadStatus read it,
     * so they act on the latest dialog.
     */
    SaverData openedStatus;

    /**
     * Last source path handed to DownloadStatus by a save button.
     */
    String path;
    /**
     * Holds only the latest viewer dialog; both close buttons dismiss whatever is stored here.
     */
    AlertDialog alertdialog;
    List<String> videoList;
    /**
     * Filled by FetchStatus with SaverData entries only and passed to the adapter; openDialog
     * casts by tap position, so positions must line up with the grid.
     */
    ArrayList<Object> filesList = new ArrayList<>();

    /**
     * Created in onCreateView and checked both for loading ads and for allowing taps to open a
     * viewer.
     */
    ConnectionDetector connectiondetect;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    private NativeExpressAdView mAdView;
    private VideoController mVideoController;
    private InterstitialAd mInterstitialAd;

    private int adsCount = 1;
    /**
     * With nextInt(max) + min, the drawn value ranges from 1 to 5.
     */
    private final int min = 1;
    private final int max = 5;

    /**
     * Index of the item last opened by openDialog, read by ShareStatus.
     */
    int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_main, null);
        connectiondetect = new ConnectionDetector(getActivity());
        // Ads are requested only if a connected network exists when the view is created; otherwise
        // mInterstitialAd stays null.
        if (connectiondetect.isConnectingToInternet()) {
            AdBanner(view);
            AdInterstitialAd();
        }

        videoList = new ArrayList<>();
        whatsAppRecycler = view.findViewById(R.id.whatsAppRecycler);
        whatsAppRecycler.addOnItemTouchListener(
                new RecyclerTouchListener(getActivity(), whatsAppRecycler, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // While offline a tap does nothing at all, so no viewer opens.
                        if (connectiondetect.isConnectingToInternet()) {
                            Random rand = new Random();
                            // nextInt(5) returns 0 to 4, plus 1 gives 1 to 5, so n == 4 gives a 1
                            // in 5 chance of trying the interstitial before the viewer opens.
                            int n = rand.nextInt(max) + min;
                            if (n == 4) {
                                displayInterstitial();
                            }
                            openDialog(position);
                        }

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                })
        );

        // Must run after whatsAppRecycler is found, because it sets the layout manager and adapter
        // on it.
        FetchStatus();

        return view;
    }

    /**
     * Picks the viewer by the URI suffix: .png or .jpg opens the picture dialog and anything else,
     * such as a .mp4 from FetchStatus, opens the video dialog. pos and openedStatus are set first
     * so the share and save buttons see this item.
     */
    private void openDialog(final int position) {
        pos = position;
        openedStatus = (SaverData) filesList.get(position);
        if (openedStatus.getUri().toString().endsWith(".png") || openedStatus.getUri().toString().endsWith(".jpg")) {

            final View pictureViewer = getLayoutInflater().inflate(R.layout.picture_viewer_dialog, null);
            AlertDialog.Builder pictureDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme);
            pictureDialogBuilder.setView(pictureViewer);

            ImageView mViewerShow = pictureViewer.findViewById(R.id.imgBanner);
            ImageView mViewerClose = pictureViewer.findViewById(R.id.imgViwerClose);
            ImageView mDownloadStatus = pictureViewer.findViewById(R.id.imgDownloadStatus);
            ImageView mShareStatus = pictureViewer.findViewById(R.id.imgShareStatus);

            mShareStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares whatever openedStatus holds when the button is pressed.
                    ShareStatus();
                }
            });

            mDownloadStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creates the download folder before DownloadStatus copies into it.
                    makeFolder();
                    // Reads the item again by the captured position rather than openedStatus, so a
                    // later dialog cannot change which file this button saves.
                    path = ((SaverData) filesList.get(position)).getPath();
                    DownloadStatus(path);
                }
            });

            mViewerClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog stored in alertdialog, which is this one as long as no
                    // later dialog replaced it.
                    alertdialog.dismiss();
                }
            });

            // No connectivity check here; openDialog is reached only from a tap made while
            // connected.
            AdBannerDialog(pictureViewer);

            // Glide loads the file URI into the viewer image asynchronously, after the dialog may
            // already be showing.
            Glide.with(this).load(openedStatus.getUri()).into(mViewerShow);
            pictureDialogBuilder.setCancelable(true);
            // Stored before show so the close button's listener can reach it.
            alertdialog = pictureDialogBuilder.create();
            alertdialog.show();

        } else {

            final View videoViewer = getLayoutInflater().inflate(R.layout.play_viewer_dailog, null);
            AlertDialog.Builder videoDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme);
            videoDialogBuilder.setView(videoViewer);

            ImageView mCloseVideo = videoViewer.findViewById(R.id.imgViwerClose);
            ImageView mDownloadVideo = videoViewer.findViewById(R.id.imgDownloadStatus);
            ImageView mShareVideo = videoViewer.findViewById(R.id.imgShareStatus);

            mShareVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareStatus();
                }
            });

            mDownloadVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeFolder();
                    // Uses the captured position, as the picture viewer's save button does.
                    path = ((SaverData) filesList.get(position)).getPath();
                    DownloadStatus(path);
                }
            });

            mCloseVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertdialog.dismiss();
                }
            });

            AdBannerVideoDialog(videoViewer);

            videoView = videoViewer.findViewById(R.id.videoView);
            // Completion calls onCompletion, which finishes the host activity; because onPrepared
            // turns on looping, playback restarts at the end instead.
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                }
            });

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    VideoView video = (VideoView) v;
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    if (video.isPlaying()) {
                        video.pause();
                    } else {
                        video.start();
                    }
                    // Only the tap's up event toggles pause and play; returning true consumes
                    // every event of the touch, so the up event arrives here.
                    return true;
                }
            });

            // For a null or empty path playFileRes stops playback and finishes the activity, and
            // no dialog is created; otherwise start is called before the dialog shows and
            // VideoView begins once prepared.
            if (playFileRes(openedStatus.getPath())) {
                videoView.start();
                videoDialogBuilder.setCancelable(true);
                alertdialog = videoDialogBuilder.create();
                alertdialog.show();
            }
        }

    }

    /**
     * Builds the external storage root plus the DownloadStore folder; mkdir creates only that last
     * folder, so the storage root must already exist.
     */
    public void makeFolder() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DownloadStore.IMG_DOWNLOAD_DIR + "/");
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Wraps a Context so the fragment can ask the connectivity service for network state.
     */
    public class ConnectionDetector {

        private Context _context;

        ConnectionDetector(Context context) {
            this._context = context;
        }

        /**
         * Returns true as soon as any network in getAllNetworkInfo reports CONNECTED, for example
         * mobile data connected while Wi-Fi is off; returns false when the service or the array is
         * null or none is connected.
         */
        public boolean isConnectingToInternet() {
            ConnectivityManager connectivity = (ConnectivityManager) _context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Uses the given context rather than _context, looks only at the active network, and
         * counts a connecting network as online; no active network gives false.
         */
        public boolean isOnline(Context context) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnectedOrConnecting());
        }
    }

    /**
     * Lists the status folder newest first and keeps only .jpg, .png and .mp4 files, in place of
     * any list from an earlier view. If the folder is missing, a toast says so and no adapter is set.
     */
    private void FetchStatus() {

            try {

                // The status folder is resolved under the external storage root.
                String targetPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
                File targetDirectory = new File(targetPath);
                File[] files = targetDirectory.listFiles();
                // listFiles also returns null when the path is not a directory or cannot be read.
                if (files == null) {
                    Toast.makeText(getActivity(), "No Status Found", Toast.LENGTH_LONG).show();
                    return;
                }
                // Cleared only after a listing succeeds, so a missing folder leaves the earlier
                // list in place.
                filesList.clear();
                Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                for (File file : files) {
                    // The suffix match is case-sensitive, so a file named a.JPG is skipped.
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".mp4")) {
                        SaverData status = new SaverData();
                        // The URI is what openDialog and ShareStatus test suffixes on, and the
                        // path is what playFileRes and DownloadStatus use.
                        status.setUri(Uri.fromFile(file));
                        status.setPath(file.getAbsolutePath());
                        status.setFilename(file.getName());
                        filesList.add(status);
                    }
                }

                StaggeredGridLayoutManager mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                whatsAppRecycler.setLayoutManager(mStaggeredLayoutManager);

                // A new adapter is built on every call, wrapping the refilled list.
                DownloaderAdapter statusAdapter = new DownloaderAdapter(getActivity(), filesList);
                whatsAppRecycler.setAdapter(statusAdapter);

            } catch (Exception e) {
                // Any exception becomes a toast with its message, and the grid keeps the adapter
                // it had before.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Returns true after setting the URI, without checking that the file exists; false means
     * stopPlaying has already finished the host activity.
     */
    public boolean playFileRes(String videoUri) {
        if (videoUri == null || "".equals(videoUri)) {
            stopPlaying();
            return false;
        }
        videoView.setVideoURI(Uri.parse(videoUri));
        return true;
    }

    public void stopPlaying() {

        videoView.stopPlayback();
        // Finishes the activity that hosts this fragment, not just the dialog.
        getActivity().finish();

    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        getActivity().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void ShareStatus() {
        String type = "*/*";
        if (openedStatus.getUri().toString().endsWith(".mp4")) {
            // Path comes from filesList at pos, which openDialog sets together with openedStatus, so
            // both refer to the same item.
            MediaScannerConnection.scanFile(getActivity(), new String[]{((SaverData) filesList.get(pos)).getPath()}, null, new
                    MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            // The chooser is started from the scanner's callback, after the scan
                            // returns its URI.
                            share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            startActivity(Intent.createChooser(share, "Share"));
                        }
                    });
        } else {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // getUriForFile throws when no provider matches the authority or the file lies
                // outside its configured paths, and the catch turns that into the Not Found toast.
                Uri statusUri = FileProvider.getUriForFile(getActivity(), "com.mastinu.statusforsocialmedia.provider", new File(openedStatus.getPath()));
                shareIntent.setType(type);
                shareIntent.putExtra(Intent.EXTRA_STREAM, statusUri);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Not Found", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the file into the download folder keeping its name, then scans the copy so it shows
     * in media apps. A failed copy is logged and toasted, with no scan, success toast or
     * interstitial.
     */
    public void DownloadStatus(String savePath) {
        // Same folder as makeFolder, with a trailing slash so a file name can be appended
        // directly.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DownloadStore.IMG_DOWNLOAD_DIR + "/";

        try {
            // The copy keeps the source file name, and a file of that name already in the folder
            // is overwritten.
            FileUtils.copyFileToDirectory(new File(savePath), new File(path));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Status Not Saved", Toast.LENGTH_LONG).show();
            return;
        }

        // Copy target name is taken from openedStatus, which matches savePath only while the dialog
        // that called this is the latest one opened.
        final String savedPath = path + openedStatus.getFilename();

        String[] fileToScan = {savedPath};
        String[] mimeType = {"*/*"};

        // The scan runs asynchronously, and the success toast below does not wait for it.
        MediaScannerConnection.scanFile(getActivity(), fileToScan, mimeType, new MediaScannerConnection.MediaScannerConnectionClient() {

            public void onMediaScannerConnected() {
            }

            public void onScanCompleted(String path, Uri uri) {
            }

        });
        Toast.makeText(getActivity(), "Status Saved Successfully", Toast.LENGTH_LONG).show();
        // Shown after every successful save, if an interstitial is loaded.
        displayInterstitial();
    }

    /**
     * Handles only request code 2001 and shows one deny alert per result not granted, so two
     * denials give two alerts; an empty result array shows none.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2001:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length <= 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        DenyPermissionAlert();
                    }
                }
                break;
        }
    }

    /**
     * The alert cannot be cancelled, so the user must choose SETTING, which opens this app's
     * details page with request code 1000, or EXIT, which finishes the host activity.
     */
    private void DenyPermissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Permission Alert!");
        builder.setMessage("Click SETTING to Manually Set Permissions to Allow\n\nClick EXIT to the Close App")
                .setCancelable(false)
                .setPositiveButton("SETTING", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivityForResult(intent, 1000);
                    }
                })
                .setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads the two banners in the main layout, one request each.
     */
    private void AdBanner(View view) {
        AdView adView = view.findViewById(R.id.banner_ad);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);


        AdView adView1 = view.findViewById(R.id.banner_ad1);
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        adView1.loadAd(adRequest1);
    }

    /**
     * Loads the banner inside the picture viewer every time that viewer opens.
     */
    private void AdBannerDialog(View view) {
        AdView adView = view.findViewById(R.id.banner_ad3);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Loads the banner inside the video viewer every time that viewer opens.
     */
    private void AdBannerVideoDialog(View view) {
        AdView adView = view.findViewById(R.id.banner_ad4);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Creates and loads the interstitial; when it is closed a new one is loaded, so a later
     * displayInterstitial call can have an ad ready.
     */
    private void AdInterstitialAd() {
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * When no ad is loaded yet, nothing is shown and the call is not retried.
     */
    public void displayInterstitial() {
        // The interstitial is only created when the device was online at view creation
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


}
