/*
 * Output-file settings tab that reads and writes Globals.mConversionSettings.mFileSettings,
 * covering output folder, output format, image quality and the preserve-metadata flag. It also
 * shows Globals.mImages in a one-row horizontal list. onCreateView binds views and listeners,
 * initializeViews copies the stored settings into the views, and fillSettings copies the view
 * state back. Request code 2 launches the system folder picker and request code 4 launches
 * ListOfSelectedImagesActivity; onActivityResult handles both. The quality seek bar and text field
 * mirror each other. While the fragment is resumed, a local broadcast refreshes the image list.
 */
package com.zaltazo.photoresizer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.activity.ListOfSelectedImagesActivity;
import com.zaltazo.photoresizer.adapter.ListOfImagesAdapter;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ImageItem;
import com.zaltazo.photoresizer.classes.SvgIconManager;
import com.zaltazo.photoresizer.conversionsettings.FileSettings;
import com.zaltazo.photoresizer.iap.FullVersionManager;
import com.zaltazo.photoresizer.interfaces.OnImageItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FileFragment extends BaseFragment
{

    Spinner mOutputFormatSpinner;
    ImageView mSelectOutputFolderImageView;
    SwitchCompat mPreserveMetadataSwitch;
    TextView mOutputLocationTextView;
    TextView mOutputLocationDescriptionTextView;
    LinearLayout mImageQualityLinearLayout;
    SeekBar mImageQualitySeekBar;
    EditText mImageQualityEditText;
    RelativeLayout mOutputLocationRelativeLayout;
    /**
     * Stays null when the host is not an AppCompatActivity, because setupRecyclerView returns
     * before creating it.
     */
    ListOfImagesAdapter mAdapter;
    /**
     * A new receiver is created in each onResume and unregistered in onPause.
     */
    BroadcastReceiver mBroadcastReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_file, container, false);
        // setupViews must come first: it installs the spinner adapter that initializeViews
        // searches for the stored format.
        setupViews(rootView);
        initializeViews();
        setupRecyclerView(rootView);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering here and unregistering in onPause means list refreshes arrive only while the
        // fragment is in the foreground.
        registerBroadcastReceivers();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            // Any failure to unregister is printed and otherwise ignored.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    void initializeViews()
    {

        // A null output URI shows a red "not set" message. Otherwise the URI's path is shown in
        // the colors of the description label, which also undoes an earlier red.
        if (Globals.mConversionSettings.mFileSettings.getOutputUri() == null)
        {
            mOutputLocationTextView.setText(CommonFunctions.getString(R.string.fileSettings_outputPathNotSet));
            mOutputLocationTextView.setTextColor(Color.RED);
        }
        else
        {
            mOutputLocationTextView.setText(Globals.mConversionSettings.mFileSettings.getOutputUri().getPath());
            mOutputLocationTextView.setTextColor(mOutputLocationDescriptionTextView.getTextColors());
        }

        mPreserveMetadataSwitch.setChecked(Globals.mConversionSettings.mFileSettings.mPreserveMetadata);
        int outputFormatSpinnerPosition = getOutputFormatSpinnerPositionForValue(Globals.mConversionSettings.mFileSettings.mOutputFormat);
        // A stored format that matches no spinner entry gives -1 and leaves the current selection
        // as it is.
        if (outputFormatSpinnerPosition != -1)
        {
            mOutputFormatSpinner.setSelection(outputFormatSpinnerPosition);
        }

        // Setting the text afterwards fires the TextWatcher, which writes the same parsed value
        // back to the seek bar.
        mImageQualitySeekBar.setProgress(Globals.mConversionSettings.mFileSettings.mImageQuality);
        mImageQualityEditText.setText(Integer.toString(Globals.mConversionSettings.mFileSettings.mImageQuality));
    }



    // region Initialization


    private void setupViews(View pView)
    {
        mOutputFormatSpinner = pView.findViewById(R.id.outputFileFormatSpinner);
        mSelectOutputFolderImageView = pView.findViewById(R.id.selectOutputFolderButton);
        mPreserveMetadataSwitch = pView.findViewById(R.id.preserveMetadataSwitch);
        mOutputLocationTextView = pView.findViewById(R.id.outputLocationTextView);
        mOutputLocationDescriptionTextView = pView.findViewById(R.id.outputLocationDescriptionTextView);
        mImageQualityLinearLayout = pView.findViewById(R.id.imageQualityRelativeLayout);
        mImageQualitySeekBar = pView.findViewById(R.id.imageQualitySeekBar);
        mImageQualityEditText = pView.findViewById(R.id.imageQualityEditText);
        mOutputLocationRelativeLayout = pView.findViewById(R.id.outputLocationRelativeLayout);

        // Without the full version, checking the switch sets it back to off and opens the purchase
        // screen, so the metadata flag can only be on with a purchase.
        mPreserveMetadataSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (FullVersionManager.isPurchased() == false)
            {
                mPreserveMetadataSwitch.setChecked(false);
                CommonFunctions.openPurchasePremiumActivity(getActivity(), R.string.activityPurchasePremium_preserveMetadataOnlyAvailableInPremium);
            }
        });

        mSelectOutputFolderImageView.setOnClickListener(v -> openFolderPicker());
        mOutputLocationRelativeLayout.setOnClickListener(v -> openFolderPicker());

        // Tints the folder icon with the app's accent color.
        BitmapDrawable bm = SvgIconManager.getSvgIcon(getActivity(), R.raw.svg_folder, CommonFunctions.getAccentColor(getActivity()));
        mSelectOutputFolderImageView.setImageDrawable(bm);

        // The list order fixes the spinner positions that getOutputFormatSpinnerPositionForValue
        // returns, and toString supplies each label.
        List<OutputFormat> options = new ArrayList<>();
        options.add(new OutputFormat(FileSettings.FORMAT_ORIGINAL,"Original file"));
        options.add(new OutputFormat(FileSettings.FORMAT_JPG,"JPG"));
        options.add(new OutputFormat(FileSettings.FORMAT_PNG,"PNG"));
        options.add(new OutputFormat(FileSettings.FORMAT_WEBP,"WEBP"));

        ArrayAdapter<OutputFormat> arrayAdapter = new ArrayAdapter<OutputFormat>(getActivity(), R.layout.spinner_item, options);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mOutputFormatSpinner.setAdapter(arrayAdapter);

        mOutputFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                // This also fires for setSelection and the spinner's first layout, so the quality
                // row's visibility follows the restored format.
                onFormatSelected();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });

        mImageQualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Only a finger drag updates the text. A programmatic setProgress from the TextWatcher
            // is ignored, so the two listeners do not keep re-triggering each other.
            boolean mIsTracking = false;

            @Override
            public void onProgressChanged(SeekBar pSeekBar, int progress, boolean fromUser)
            {
               if (mIsTracking)
                {
                    setQualityPercentage(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                mIsTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                mIsTracking = false;
            }
        });

        mImageQualityEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String text = s.toString();

                // Empty or unparsable text falls back to 100, and larger numbers are capped. For
                // example, "250" gives 100 and "abc" gives 100. A negative number is passed on,
                // and the SeekBar limits it to its range. The text itself is not corrected.
                int newPercentage = 100;

                try
                {
                    if (text != null && text.equals("") == false)
                    {
                        newPercentage = Integer.parseInt(text);
                    }
                }
                catch(Exception ex)
                {
                    newPercentage = 100;
                }

                if (newPercentage > 100)
                {
                    newPercentage = 100;
                }

               mImageQualitySeekBar.setProgress(newPercentage);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupRecyclerView(View pView)
    {
        RecyclerView recycler = pView.findViewById(R.id.mainRecyclerView);

        FragmentActivity activity = getActivity();
        // With any other host the list gets no adapter or layout manager.
        if (!(activity instanceof AppCompatActivity)) return;
        AppCompatActivity appCompatActivity = (AppCompatActivity)activity;

        mAdapter = new ListOfImagesAdapter(appCompatActivity);
        // The adapter is handed the shared global image list.
        mAdapter.setItems(Globals.mImages);


        mAdapter.setOnImageItemClickListener(new OnImageItemClickListener()
        {
            @Override
            public void onImageItemClick(ImageItem pImageItem)
            {
                openListOfSelectedImagesActivity();
            }

            @Override
            public void onImageItemLongPressClick(ImageItem pImageItem)
            {

            }
        });

        // A grid with one span in horizontal orientation lays the images out as a single scrolling
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(appCompatActivity, 1, GridLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(mAdapter);

    }
    // endregion



    // region Broadcast Receivers



    private void registerBroadcastReceivers()
    {
        // This action string must match the case in onReceive below.
        IntentFilter intentFilter = new IntentFilter("com.jag.bitmapLoaded");

        mBroadcastReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null && intent.getAction() != null)
                {

                    String action = intent.getAction();
                    switch (action)
                    {

                        case "com.jag.bitmapLoaded" :
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }

            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }


    // endregion



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        //Folder selection
        if (resultCode == Activity.RESULT_OK && requestCode == 2)
        {

            // The URI of the picked folder tree comes back from ACTION_OPEN_DOCUMENT_TREE. The
            // persistable read/write grant keeps access to it after the app restarts. The URI is
            // then stored as a string and the location text is refreshed.
            Uri uri = intent.getData();

            //Persists the permissions
            getActivity().getContentResolver().takePersistableUriPermission(uri,  Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Globals.mConversionSettings.mFileSettings.setOutputUriString(uri.toString());
            initializeViews();
        }
        else if(requestCode == 2 && resultCode == Activity.RESULT_OK)
        {

            String path = intent.getStringExtra("path");

            if (path == null)
            {
                return;
            }

            Globals.mConversionSettings.mFileSettings.setOutputPath(path);
            initializeViews();
        }



        // After ListOfSelectedImagesActivity returns OK, the list is rebound to Globals.mImages
        // and redrawn.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK)
        {
            mAdapter.setItems(Globals.mImages);
            mAdapter.notifyDataSetChanged();
        }
    }



    // region fillSettings()

    /**
     * Stores the file settings chosen in the views into the global conversion settings.
     * @return always true.
     */
    @Override
    public boolean fillSettings()
    {
        // Quality is read from the seek bar, not the text field. For example, if the field shows
        // 250, the value saved is 100.
        Globals.mConversionSettings.mFileSettings.mPreserveMetadata = mPreserveMetadataSwitch.isChecked();

        // Spinner items are the OutputFormat objects created in setupViews.
        OutputFormat of = (OutputFormat)mOutputFormatSpinner.getSelectedItem();

        Globals.mConversionSettings.mFileSettings.mOutputFormat = of.mOutputFormat;
        Globals.mConversionSettings.mFileSettings.mImageQuality = mImageQualitySeekBar.getProgress();
        return true;
    }
    // endregion

    // region getOutputFormatSpinnerPositionForValue(pValue)
    int getOutputFormatSpinnerPositionForValue(int pValue)
    {
        // Linear search that returns the first position whose format code equals pValue, or -1
        // when none does.
        ArrayAdapter<OutputFormat> adapter = (ArrayAdapter)mOutputFormatSpinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i)
        {
            OutputFormat format = adapter.getItem(i);

            if (format.mOutputFormat == pValue)
            {
                return i;
            }
        }

        return -1;
    }

    // endregion

    // region onFormatSelected()
    private void onFormatSelected()
    {
        OutputFormat of = (OutputFormat)mOutputFormatSpinner.getSelectedItem();
        // For example, choosing PNG or WEBP hides the quality row, while JPG or Original shows it.
        if (of.mOutputFormat != FileSettings.FORMAT_JPG && of.mOutputFormat != FileSettings.FORMAT_ORIGINAL)//quality is only shown for JPG and the original format
        {
            mImageQualityLinearLayout.setVisibility(View.GONE);
        }
        else
        {
            mImageQualityLinearLayout.setVisibility(View.VISIBLE);
        }
    }


    // endregion

    // region setQualityPercentage(pPercentage)
    private void setQualityPercentage(int pPercentage)
    {
        // Writing the text fires the TextWatcher, which sets the seek bar to the same value.
        mImageQualityEditText.setText(Integer.toString(pPercentage));
    }

    // endregion

    
    
// region openListOfSelectedImagesActivity()

    public void openListOfSelectedImagesActivity()
    {
        Intent intent = new Intent(getActivity(), ListOfSelectedImagesActivity.class);
        // Request code 4 is handled in onActivityResult, which reloads the image list.
        startActivityForResult(intent, 4);
    }

// endregion



    private void openFolderPicker()
    {

        Activity parentActivity = getActivity();
        // Nothing is launched while the fragment has no host activity.
        if (parentActivity == null) return;

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The chosen tree URI comes back in onActivityResult under request code 2.
        startActivityForResult(intent, 2);
    }



    // region OutputFormat class


    public class OutputFormat
    {
        /**
         * ArrayAdapter shows each entry through toString, so mText is the visible label.
         */
        @Override
        public String toString()
        {
            return mText;
        }

        OutputFormat(int pOutputFormat, String pText)
        {
            mOutputFormat = pOutputFormat;
            mText = pText;
        }

        int mOutputFormat;
        String mText;
    }

    // endregion
}
