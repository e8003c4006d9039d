package com.zaltazo.photoresizer.fragment;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.activity.ResultsActivity;
import com.zaltazo.photoresizer.adapter.ListOfResultImagesAdapter;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.SpacesItemDecoration;

/**
 * Grid of result thumbnails; the details list it extends gives it the layout and the refresh on
 * the bitmap-loaded local broadcast.
 */
public class ResultsImagesFragment extends ResultsDetailsFragment {

    ListOfResultImagesAdapter mImagesAdapter;

    @Override
    void setupViews(View result) {
        // mRecyclerView is the field of the details list, which this fragment reuses.
        mRecyclerView = result.findViewById(R.id.mainRecyclerView);

        // At least one column, even on a screen narrower than one grid cell.
        int numColumns = Math.max(1, CommonFunctions.getNumColumnsForGrid(getActivity()));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numColumns));
        // Fixed size tells the RecyclerView that changes to its items never change its own size.
        mRecyclerView.setHasFixedSize(true);
        // 30 px on each side, so cells are 60 px apart.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(30));

        // The host must also be an AppCompatActivity.
        mImagesAdapter = new ListOfResultImagesAdapter((AppCompatActivity) getActivity());
        // The host activity must be a ResultsActivity, otherwise this cast throws.
        mImagesAdapter.setOnResultItemClickListener((ResultsActivity) getActivity());
        mRecyclerView.setAdapter(mImagesAdapter);
    }

    @Override
    public void notifyDataChanged() {
        // The adapter exists only once the view has been created.
        if (mImagesAdapter != null)
            mImagesAdapter.notifyDataSetChanged();
    }
}
