/*
 * Shows the global results list as thumbnail tiles, using the same row layout and view holder as
 * the source image list. Each tile shows the resized image's thumbnail, falling back to the
 * original. When the thumbnails manager knows the result it also shows dimensions and file size,
 * and selected items get an icon. Taps and long presses go to an optional listener.
 */
package com.zaltazo.photoresizer.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ResultItem;
import com.zaltazo.photoresizer.classes.SvgIconManager;
import com.zaltazo.photoresizer.classes.ThumbnailsManager;
import com.zaltazo.photoresizer.interfaces.OnResultItemClickListener;
import com.zaltazo.photoresizer.viewholder.ListOfImagesViewHolder;

import java.util.ArrayList;

public class ListOfResultImagesAdapter extends RecyclerView.Adapter<ListOfImagesViewHolder> {

    private AppCompatActivity mActivity;
    /**
     * When null, taps do nothing and long presses are still consumed, without haptic feedback.
     */
    OnResultItemClickListener mOnResultItemClickListener = null;
    BitmapDrawable mSelectedBitmapDrawable ;

    public ListOfResultImagesAdapter(AppCompatActivity activity) {
        mActivity = activity;
    }

    @Override
    public ListOfImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_list_of_images, parent, false);
        return new ListOfImagesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListOfImagesViewHolder holder, int position) {
        // Rows come straight from Globals.mResults, so this adapter and ListOfResultDetailsAdapter
        // read the same shared list.
        final ResultItem item = Globals.mResults.get(holder.getAdapterPosition());


        // Uses the result thumbnail when a result uri exists, otherwise the original's.
        Bitmap thumb = Globals.mThumbnailsManager.getThumbnailForPath(item.mResultUri != null ? item.mResultUri : item.mOriginalUri);
        holder.mThumbnailImageView.setImageBitmap(thumb);

        // Unlike the thumbnail, dimensions and size are looked up only by the result uri, so they
        // describe the resized file; with no entry the text is cleared.
        ThumbnailsManager.BitmapItem bi = Globals.mThumbnailsManager.getBitmapItemForPath(item.mResultUri);
        if(bi != null) {
            // Example: a 2000 by 1500 result shows "2000x1500", then a new line with the formatted
            // file size in parentheses.
            holder.mSizeTextView.setText(bi.mWidth + "x" + bi.mHeight + "\n(" + CommonFunctions.getFileSize(bi.mSize) +")");
        } else {
            holder.mSizeTextView.setText("");
        }

        holder.mThumbnailImageView.setOnClickListener(view -> {
            if(mOnResultItemClickListener != null) {
                mOnResultItemClickListener.onResultItemClick(item);
            }
        });
        // Returning true consumes the long press so the tap listener does not also fire.
        holder. mThumbnailImageView.setOnLongClickListener(view -> {
            if(mOnResultItemClickListener != null) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                mOnResultItemClickListener.onResultItemLongPressClick(item);
            }
            return true;
        });

        // Both branches set the overlay so a recycled holder never keeps a stale icon.
        if(item.mSelected == true) {
            holder.mSelectedImageView.setImageDrawable(getSelectedBitmapDrawable());
        } else {
            holder.mSelectedImageView.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return Globals.mResults.size();
    }

    /**
     * Returns the shared global list itself.
     */
    public ArrayList<ResultItem> getItems() {
        return Globals.mResults;
    }

    public void setOnResultItemClickListener(OnResultItemClickListener l) {
        mOnResultItemClickListener = l;
    }

    /**
     * Rendered once at 30 dp converted to pixels, then shared by every selected tile.
     */
    public BitmapDrawable getSelectedBitmapDrawable() {
        if(mSelectedBitmapDrawable == null) {
            mSelectedBitmapDrawable = SvgIconManager.getSvgImage(mActivity, R.raw.svg_selected2, (int) (CommonFunctions.getPixelsFromDip(30)), false);
        }
        return mSelectedBitmapDrawable;
    }
}
