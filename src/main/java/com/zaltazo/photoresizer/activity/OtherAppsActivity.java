/*
 * Lists other apps in a vertical scrolling list whose rows come from OtherAppsAdapter, using the
 * layout named by getContentViewId. mayCreateNavigationDrawer answers false for this screen.
 */
package com.zaltazo.photoresizer.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.adapter.OtherAppsAdapter;

public class OtherAppsActivity extends BaseActivity {
    RecyclerView mRecyclerView;
    OtherAppsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView=findViewById(R.id.mainRecyclerView);
        mAdapter=new OtherAppsAdapter(this);
        // The list is vertical and not reversed. setHasFixedSize lets RecyclerView skip
        // remeasuring itself when the adapter's contents change.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public int getContentViewId() {
        return R.layout.other_apps_activity;
    }

    public boolean mayCreateNavigationDrawer()
    {
        return false;
    }
}
