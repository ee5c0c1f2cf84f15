/*
 * Holds the folder name that MainActivity uses under external storage for saved copies.
 */
package com.quanonix.prostatussaver;

class DownloadStore {
static final String IMG_DOWNLOAD_DIR="Status Downloader";
}
