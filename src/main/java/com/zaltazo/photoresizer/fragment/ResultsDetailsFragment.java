/*
 * Shows result details in a single-column RecyclerView and redraws the whole list whenever a local
 * bitmap-loaded broadcast arrives. The receiver exists only between onResume and onPause: a new
 * one is created and registered on each resume and unregistered on pause, so broadcasts sent while
 * the fragment is paused are not seen. notifyDataChanged, which is also reachable through the base
 * class, is the single refresh path.
 */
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
import com.zaltazo.photoresizer.adapter.ListOfResultDetailsAdapter;
import com.zaltazo.photoresizer.classes.SpacesItemDecoration;

public class ResultsDetailsFragment extends BaseResultsFragment {

    RecyclerView mRecyclerView;
    ListOfResultDetailsAdapter mAdapter;
    BroadcastReceiver mBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_results_details, container, false);

        setupViews(result);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here rather than in onCreateView so it pairs with the unregister in onPause.
        registerBroadcastReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Errors here, such as unregistering a receiver that is not registered, are printed
            // and do not propagate out of onPause.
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
                // Ignores null intents or actions; only the bitmap-loaded action triggers a
                // refresh.
                if (intent == null || intent.getAction() == null)
                    return;

                String action = intent.getAction();
                switch (action)
                {
                    case "com.jag.bitmapLoaded":
                        notifyDataChanged();
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    void setupViews(View result) {
        mRecyclerView = result.findViewById(R.id.mainRecyclerView);


        // A span count of 1 lays the items out in a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        SpacesItemDecoration decoration = new SpacesItemDecoration(30);
        mRecyclerView.addItemDecoration(decoration);


        mAdapter = new ListOfResultDetailsAdapter((AppCompatActivity) getActivity());
        // The hosting activity must be a ResultsActivity, or this cast throws ClassCastException.
        mAdapter.setOnResultItemClickListener((ResultsActivity) getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void notifyDataChanged() {
        // Rebinds every item, since the broadcast does not say which bitmap loaded.
        mAdapter.notifyDataSetChanged();
    }
}
