/*
 * Shows the selected source images as rows with a thumbnail and, when the shared thumbnails
 * manager has data for the image, its pixel dimensions and file size. Taps and long presses on the
 * thumbnail go to an optional listener. Rows whose item is marked selected show an overlay icon
 * that is rendered from SVG once and shared.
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
import com.zaltazo.photoresizer.classes.ImageItem;
import com.zaltazo.photoresizer.classes.SvgIconManager;
import com.zaltazo.photoresizer.classes.ThumbnailsManager;
import com.zaltazo.photoresizer.interfaces.OnImageItemClickListener;
import com.zaltazo.photoresizer.viewholder.ListOfImagesViewHolder;

import java.util.ArrayList;

public class ListOfImagesAdapter extends RecyclerView.Adapter<ListOfImagesViewHolder> {

    private ArrayList<ImageItem> mItems = new ArrayList<>();
    private AppCompatActivity mActivity;
    OnImageItemClickListener mOnImageItemClickListener = null;
    /**
     * Created lazily by getSelectedBitmapDrawable and shared by every selected row.
     */
    BitmapDrawable mSelectedBitmapDrawable ;

    public ListOfImagesAdapter(AppCompatActivity activity) {
        mActivity = activity;
    }

    @Override
    public ListOfImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_list_of_images, parent, false);
        return new ListOfImagesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListOfImagesViewHolder holder, int position) {
        final ImageItem item = mItems.get(holder.getAdapterPosition());

        // The thumbnail and the size info both come from the global thumbnails manager, keyed by
        // the item's uri.
        Bitmap thumb = Globals.mThumbnailsManager.getThumbnailForPath(item.mUri);
        holder.mThumbnailImageView.setImageBitmap(thumb);

        ThumbnailsManager.BitmapItem bi = Globals.mThumbnailsManager.getBitmapItemForPath(item.mUri);
        if(bi != null) {
            // Example: a 4000 by 3000 image shows "4000x3000", then a new line with the file size
            // in parentheses as formatted by getFileSize.
            holder.mSizeTextView.setText(bi.mWidth + "x" + bi.mHeight + "\n(" + CommonFunctions.getFileSize(bi.mSize) +")");
        } else {
            // Clears text left behind by a recycled holder.
            holder.mSizeTextView.setText("");
        }

        holder.mThumbnailImageView.setOnClickListener(view -> {
            if(mOnImageItemClickListener != null) {
                mOnImageItemClickListener.onImageItemClick(item);
            }
        });
        // Returning true consumes the long press even without a listener, so a normal click does
        // not also fire; haptic feedback happens only when a listener exists.
        holder. mThumbnailImageView.setOnLongClickListener(view -> {
            if(mOnImageItemClickListener != null) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                mOnImageItemClickListener.onImageItemLongPressClick(item);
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
        return mItems.size();
    }

    /**
     * Returns the live backing list, so changes made through it, such as toggling mSelected, show
     * on the next bind.
     */
    public ArrayList<ImageItem> getItems() {
        return mItems;
    }

    /**
     * Replaces the contents but sends no change notification; the caller must refresh the view.
     */
    public void setItems(ArrayList<ImageItem> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    public void setOnImageItemClickListener(OnImageItemClickListener l) {
        mOnImageItemClickListener = l;
    }

    /**
     * The icon is rendered at 30 dp converted to pixels.
     */
    public BitmapDrawable getSelectedBitmapDrawable() {
        if(mSelectedBitmapDrawable == null) {
            mSelectedBitmapDrawable = SvgIconManager.getSvgImage(mActivity, R.raw.svg_selected2, (int) (CommonFunctions.getPixelsFromDip(30)), false);
        }
        return mSelectedBitmapDrawable;
    }
}
