/*
 * Shows one detailed row for each entry in the global results list: a thumbnail, a status line,
 * and then either before-and-after resolution and file size or the original resolution with a
 * status description. Items are read from Globals.mResults at bind time, so the adapter keeps no
 * list of its own, and any change to that shared list needs a notification from whoever changes
 * it. Taps and long presses go to an optional listener, and selected results get an overlay icon.
 * The arrow and selection icons are each rendered from SVG once and cached.
 */
package com.zaltazo.photoresizer.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ResultItem;
import com.zaltazo.photoresizer.classes.SvgIconManager;
import com.zaltazo.photoresizer.interfaces.OnResultItemClickListener;
import com.zaltazo.photoresizer.viewholder.ListOfResultDetailsViewHolder;

import java.util.ArrayList;

public class ListOfResultDetailsAdapter extends RecyclerView.Adapter<ListOfResultDetailsViewHolder> {

    private AppCompatActivity mActivity;
    OnResultItemClickListener mOnResultItemClickListener = null;
    BitmapDrawable mSelectedBitmapDrawable ;
    /**
     * Cached arrow icon whose bounds are fixed once, from the font of the first TextView passed to
     * getArrowDrawable.
     */
    Drawable mArrowDrawable;

    public ListOfResultDetailsAdapter(AppCompatActivity activity) {
        mActivity = activity;
    }

    @Override
    public ListOfResultDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_list_of_results_details, parent, false);
        return new ListOfResultDetailsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListOfResultDetailsViewHolder holder, int position) {

        final ResultItem item = Globals.mResults.get(holder.getAdapterPosition());

        // Prefers the resized file's thumbnail, falling back to the original when the result uri
        // is null.
        Bitmap thumb = Globals.mThumbnailsManager.getThumbnailForPath(item.mResultUri != null ? item.mResultUri : item.mOriginalUri);
        holder.mThumbnailImageView.setImageBitmap(thumb);

        holder.mStatusTextView.setText(item.getStatusText());

        holder.mStatusTextView.setTextColor(item.getStatusTextColor());

        // Status 0 means the image was resized; "*" is replaced by an arrow icon
        if(item.mStatusCode == 0) {
            // Example: 4000x3000 resized to 2000x1500 builds "4000x3000 * 2000x1500 "; from has
            // length 10, so the span covers only index 10, the "*".
            String from = item.mOriginalResolution.x + "x" +item.mOriginalResolution.y + " ";
            String to = " " + item.mResultResolution.x + "x" +item.mResultResolution.y + " ";
            SpannableString spannableString = new SpannableString(from + "*" + to);
            // The ImageSpan draws the arrow in place of that single character, aligned to the text
            // baseline.
            spannableString.setSpan(new ImageSpan(getArrowDrawable(holder.mResolutionTextView), ImageSpan.ALIGN_BASELINE), from.length(), from.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mResolutionTextView.setText(spannableString);

            String size_from = CommonFunctions.getFileSize(item.getOriginalSize()) + " ";
            String size_to = " " + CommonFunctions.getFileSize(item.getResultSize());
            spannableString = new SpannableString(size_from + "*" + size_to);
            // The size line reuses the same cached drawable, sized from the resolution TextView's
            // font rather than the size TextView's.
            spannableString.setSpan(new ImageSpan(getArrowDrawable(holder.mResolutionTextView), ImageSpan.ALIGN_BASELINE), size_from.length(), size_from.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mSizeTextView.setText(spannableString);

        } else {
            // For any nonzero status only the original resolution is shown, and the size line
            // carries the status description instead.
            holder.mResolutionTextView.setText(item.mOriginalResolution.x + "x" + item.mOriginalResolution.y);
            holder.mSizeTextView.setText(item.getStatusDescription());
        }

        holder.mThumbnailImageView.setOnClickListener(view -> {
            if(mOnResultItemClickListener != null) {
                mOnResultItemClickListener.onResultItemClick(item);
            }
        });
        holder. mThumbnailImageView.setOnLongClickListener(view -> {
            if(mOnResultItemClickListener != null) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                mOnResultItemClickListener.onResultItemLongPressClick(item);
            }
            // Consumes the long press so a normal click does not also fire.
            return true;
        });

        // Both branches set the overlay so a recycled holder drops a stale icon.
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
     * Returns the shared global list itself, not a copy.
     */
    public ArrayList<ResultItem> getItems() {
        return Globals.mResults;
    }

    public BitmapDrawable getSelectedBitmapDrawable() {
        if(mSelectedBitmapDrawable == null) {
            mSelectedBitmapDrawable = SvgIconManager.getSvgImage(mActivity, R.raw.svg_selected2, (int) (CommonFunctions.getPixelsFromDip(30)), false);
        }
        return mSelectedBitmapDrawable;
    }

    public void setOnResultItemClickListener(OnResultItemClickListener l) {
        mOnResultItemClickListener = l;
    }

    /**
     * On the first call it renders the arrow SVG, then resets its bounds to a square whose side is
     * textView's text ascent in pixels, so it matches letter height rather than the 30 dp render
     * size. Example: an ascent of -33.6 gives bounds 0,0,33,33. Later calls return the cached
     * drawable unchanged, whichever TextView is passed.
     */
    Drawable getArrowDrawable(TextView textView) {
        if(mArrowDrawable == null) {
            mArrowDrawable = SvgIconManager.getSvgImage(mActivity, R.raw.svg_arrow_right2, (int) (CommonFunctions.getPixelsFromDip(30)), false);

            Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
            float textHeight = -fm.ascent;
            int textHeightInt = (int)textHeight;
            mArrowDrawable.setBounds(0, 0, textHeightInt, textHeightInt);
        }
        return mArrowDrawable;
    }
}
