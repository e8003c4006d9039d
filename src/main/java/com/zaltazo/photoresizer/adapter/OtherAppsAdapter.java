/*
 * Shows a fixed list of four app promotions that is built in the constructor. Each row shows a
 * title, a description and an image. Tapping a row opens the Play Store page for that row's
 * package name through CommonFunctions.openPlayStore.
 */
package com.zaltazo.photoresizer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.viewholder.OtherAppsViewHolder;

import java.util.ArrayList;

public class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsViewHolder> {

    /**
     * Filled once by init from the constructor and not changed by the shown code, so the item
     * count stays at four.
     */
    ArrayList<OtherAppItem> mItems = new ArrayList<>();
    /**
     * Passed to openPlayStore when a row is tapped.
     */
    Context mContext;

    public OtherAppsAdapter(Context context) {
        mContext = context;
        // The list must be filled here, before the RecyclerView first asks for the item count.
        init();
    }
    @Override
    public OtherAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_apps_adapter_item, parent, false);
        return new OtherAppsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OtherAppsViewHolder holder, int position) {
        final OtherAppItem item = mItems.get(holder.getAdapterPosition());
        holder.mTitleTextView.setText(item.mTitle);
        holder.mDescriptionTextView.setText(item.mDescription);
        holder.mImageView.setImageResource(item.mImageId);
        // The lambda captures this row's item, so a recycled holder gets a new listener pointing
        // at its new package.
        holder.mMainLayout.setOnClickListener(v -> {
            CommonFunctions.openPlayStore(mContext, item.mPackageName);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The order of the add calls is the display order; each entry pairs a title, a description, a
     * drawable resource and a store package name.
     */
    private void init() {
        mItems.add(new OtherAppItem("F-Stop image gallery",
                                    "Our premium image gallery app. Probably the most feature rich image gallery and organizing app on the Play Store. It has features like tagging, rating, albums, smart albums, favorites. bookmarks, it can show your images on map, and many many more. Give it a try.",
                                    R.drawable.fstop,
                "com.fstop.photo"));
        mItems.add(new OtherAppItem("Gallery Elite",
                "Based on new architecture, this is gallery for local files, packed with customizations like customizable toolbars. It is suitable for one handed operation. Most likely it will soon be second most feature rich Gallery app on Android (after F-Stop).",
                R.drawable.gallery_elite,
                "com.jag.gallery.elite.pro"));
        mItems.add(new OtherAppItem("EZ Gallery",
                "Beautiful simple gallery. Uses new bottom navigation for simple one handed usage. If you are not satisfied with your default gallery, try this one. Please don't expect advanced features like cloud connectivity, as this is EZ = easy = simple Gallery, meant to replace your stock gallery.",
                R.drawable.ezgallery,
                "com.jag.essentialgallery"));
        mItems.add(new OtherAppItem("Photo resizer",
                "This is our app for simple batch image resizing. Select images (or use sharing from other apps) you want to resize, set how you want to resize them and let the app do it's magic." +
                        " At the end you can easily share images. Easy to use, but still powerful enough.",
                R.drawable.photoresizer,
                "com.jag.photo.resize"));
    }

    /**
     * Value holder for one row; the constructor takes the image id before the package name, so the
     * arguments must be passed in that order.
     */
    static class OtherAppItem {
        String mTitle;
        String mDescription;
        String mPackageName;
        int mImageId;
        public OtherAppItem(String title, String description, int imageId, String packageName) {
            mTitle = title;
            mDescription = description;
            mImageId = imageId;
            mPackageName = packageName;
        }
    }

}
