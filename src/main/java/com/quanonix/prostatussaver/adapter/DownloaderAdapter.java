/*
 * Binds each entry of the given list to a cell inflated from status_item and has Glide load the
 * entry's Uri into the cell's ImageView. The item count is read from the list on every call.
 */
package com.quanonix.prostatussaver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quanonix.prostatussaver.R;
import com.quanonix.prostatussaver.SaverData;

import java.util.ArrayList;

/**
 * The grid's adapter: a cell per SaverData of the list, in its order, showing the file's thumbnail.
 */
public class DownloaderAdapter extends RecyclerView.Adapter<DownloaderAdapter.StatusHolder> {

    private final Context context;
    /**
     * Kept by reference, not copied. Every element must be a SaverData, or binding it throws
     * ClassCastException.
     */
    private final ArrayList<Object> filesList;

    public DownloaderAdapter(Context context, ArrayList<Object> filesList) {
        this.context = context;
        this.filesList = filesList;
    }

    @Override
    public StatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the cell out of parent, which RecyclerView adds itself, while the
        // parent still supplies its layout params.
        return new StatusHolder(LayoutInflater.from(context).inflate(R.layout.status_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StatusHolder holder, int position) {
        Glide.with(context).load(((SaverData) filesList.get(position)).getUri()).into(holder.imgStatus);
    }

    @Override
    public int getItemCount() {
        return filesList.size();
    }

    static class StatusHolder extends RecyclerView.ViewHolder {
        final ImageView imgStatus;

        StatusHolder(View itemView) {
            super(itemView);
            imgStatus = itemView.findViewById(R.id.imgStatus);
        }
    }
}
