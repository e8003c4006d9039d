package com.zaltazo.photoresizer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.activity.ResultsActivity;
import com.zaltazo.photoresizer.adapter.ListOfResultImagesAdapter;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.SpacesItemDecoration;

/**
 * Grid of result thumbnails that refreshes when a bitmap-loaded local broadcast arrives.
 */
public class ResultsImagesFragment extends BaseResultsFragment {

    RecyclerView mRecyclerView;
    ListOfResultImagesAdapter mAdapter;
    BroadcastReceiver mBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The details layout holds just the RecyclerView this grid needs.
        View result = inflater.inflate(R.layout.fragment_results_details, container, false);

        setupViews(result);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while visible; unregistered again in onPause.
        registerBroadcastReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerBroadcastReceivers() {
        IntentFilter intentFilter = new IntentFilter("com.jag.bitmapLoaded");


        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null)
                    return;

                String action = intent.getAction();
                switch (action)
                {
                    case "com.jag.bitmapLoaded":
                        // The whole grid is refreshed because the broadcast does not say which
                        // item's bitmap loaded.
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void setupViews(View result) {
        mRecyclerView = result.findViewById(R.id.mainRecyclerView);


        // At least one column, even on a screen narrower than one grid cell.
        int numColumns = Math.max(1, CommonFunctions.getNumColumnsForGrid(getActivity()));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numColumns);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        SpacesItemDecoration decoration = new SpacesItemDecoration(30);
        mRecyclerView.addItemDecoration(decoration);


        mAdapter = new ListOfResultImagesAdapter((AppCompatActivity) getActivity());
        // The host activity must be a ResultsActivity, otherwise this cast throws.
        mAdapter.setOnResultItemClickListener((ResultsActivity) getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void notifyDataChanged() {
        // The adapter exists only once the view has been created.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
