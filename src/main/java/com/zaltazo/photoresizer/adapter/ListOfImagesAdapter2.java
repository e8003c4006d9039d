/*
 * Shows only thumbnails for a list of images, each fetched from the shared thumbnails manager by
 * the item's uri, with no click handling or selection marks.
 */
package com.zaltazo.photoresizer.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ImageItem;
import com.zaltazo.photoresizer.viewholder.ListOfImagesViewHolder2;

import java.util.ArrayList;

public class ListOfImagesAdapter2 extends RecyclerView.Adapter<ListOfImagesViewHolder2> {

    private ArrayList<ImageItem> mItems = new ArrayList<>();
    private AppCompatActivity mActivity;

    public ListOfImagesAdapter2(AppCompatActivity activity) {
        mActivity = activity;
    }

    @Override
    public ListOfImagesViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_list_of_images2, parent, false);
        return new ListOfImagesViewHolder2(v);
    }

    @Override
    public void onBindViewHolder(ListOfImagesViewHolder2 holder, int position) {
        final ImageItem item = mItems.get(holder.getAdapterPosition());

        Bitmap thumb = Globals.mThumbnailsManager.getThumbnailForPath(item.mUri);
        holder.mThumbnailImageView.setImageBitmap(thumb);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the live backing list.
     */
    public ArrayList<ImageItem> getItems() {
        return mItems;
    }

    /**
     * Appends without clearing, so calling it twice keeps both batches, and it sends no change
     * notification.
     */
    public void setItems(ArrayList<ImageItem> items) {
        mItems.addAll(items);
    }
}
