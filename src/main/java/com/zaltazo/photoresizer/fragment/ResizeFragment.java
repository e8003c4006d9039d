/*
 * Edits the resize part of the shared conversion settings held in
 * Globals.mConversionSettings.mResizeSettings. onCreateView first wires the views and their
 * listeners in setupViews, then initializeViews copies the stored settings into them. Later,
 * fillSettings checks the input with checkData and writes the view state back, or shows a toast
 * and returns false if the input is invalid. A mode spinner shows one of three panels (percentage,
 * pixel size, one side), with preset lists for two-dimensional sizes, the side to measure, and
 * one-side sizes chosen from a popup menu. Listeners keep the percentage seek bar and its text
 * field in step, and stop cropping and filling from both being checked.
 */
package com.zaltazo.photoresizer.fragment;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.PredefinedSize;
import com.zaltazo.photoresizer.classes.SvgIconManager;
import com.zaltazo.photoresizer.conversionsettings.ResizeSettings;

import java.util.ArrayList;
import java.util.List;

public class ResizeFragment extends BaseFragment {
    SeekBar mPercentageSeekBar;
    private LinearLayout mPercentageModeLinearLayout;
    private LinearLayout mOneSideModeLinearLayout;
    private LinearLayout mPixelsModeLinearLayout;
    EditText mPercentageEditText;
    EditText mWidthEditText;
    EditText mHeightEditText;
    SwitchCompat mResizeSwitch;
    SwitchCompat mDoNotResizeIfSmallerSwitch;
    SwitchCompat mPreserveAspectRatioSwitch;
    SwitchCompat mUseCroppingSwitch;
    SwitchCompat mUseFillingSwitch;
    private Spinner mResizeModeSpinner;
    private Spinner mPredefinedSizesSpinner;
    private Spinner mPredefinedSideSpinner;
    ScrollView mScrollView;
    private LinearLayout mResizeMainContainer;

    ImageView mSelectPredefinedSizeImageView;
    EditText mOneSideSizeEditText;

    LinearLayout mCustomSize2DLinearLayout;

    /**
     * Rebuilt each time the popup opens and read by the popup's click listener to map a menu item
     * id back to its size.
     */
    List<PredefinedOneSideSize> mPredefinedOneSideSizes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_resize, container, false);

        setupViews(result);
        initializeViews();

        return result;
    }

    private void setupViews(View result) {
        mResizeModeSpinner = result.findViewById(R.id.resizeModeSpinner);
        mPredefinedSizesSpinner = result.findViewById(R.id.predefinedSizesSpinner);
        mPredefinedSideSpinner = result.findViewById(R.id.predefinedSideSpinner);
        mPercentageModeLinearLayout = result.findViewById(R.id.percentageModeRelativeLayout);
        mOneSideModeLinearLayout = result.findViewById(R.id.oneSideResizeModeLinearLayout);
        mPixelsModeLinearLayout = result.findViewById(R.id.pixelsModeRelativeLayout);
        mResizeSwitch = result.findViewById(R.id.resizeSwitch);
        mDoNotResizeIfSmallerSwitch = result.findViewById(R.id.doNotResizeSmallerImageSwitch);
        mUseCroppingSwitch = result.findViewById(R.id.smartCroppingSwitch);
        mUseFillingSwitch = result.findViewById(R.id.smartFillingSwitch);
        mPreserveAspectRatioSwitch = result.findViewById(R.id.preserveAspectRatioSwitch);
        mResizeMainContainer = result.findViewById(R.id.resizeMainContainer);
        mScrollView = result.findViewById(R.id.mainScrollView);
        mWidthEditText = result.findViewById(R.id.widthEditText);
        mHeightEditText = result.findViewById(R.id.heightEditText);
        mPercentageSeekBar = result.findViewById(R.id.resizePercentageSeekBar);
        mSelectPredefinedSizeImageView = result.findViewById(R.id.selectOneSidePredefinedSize);
        mCustomSize2DLinearLayout = result.findViewById(R.id.customSize2DLinearLayout);
        mOneSideSizeEditText = result.findViewById(R.id.oneSideSizeEditText);
        mPercentageEditText = result.findViewById(R.id.percentageEditText);


        // Fill resize mode spinner ----------------------------------------------
        List<String> resizeModeList = new ArrayList<>();
        resizeModeList.add("Percentage");
        resizeModeList.add("Pixels");
        resizeModeList.add("Based on one side");
        // For an ArrayAdapter the item id is the list position, and both the listener and
        // fillSettings use that id as the resize mode, so this order must match the ResizeSettings
        // mode constants that setResizeModeViews compares against.
        ArrayAdapter<String> resizeModeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, resizeModeList);
        resizeModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mResizeModeSpinner.setAdapter(resizeModeAdapter);
        mResizeModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking "Pixels" gives id 1, because the adapter's id equals the position.
                int resizeMode = (int) id;
                setResizeModeViews(resizeMode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        final Point size = new Point();
        // getRealSize reports the full display in pixels, including areas taken by system bars; x
        // and y are captured here and reused by the one-side popup.
        getActivity().getWindowManager().getDefaultDisplay().getRealSize(size);
        int x = size.x;
        int y = size.y;

        // Fill predefined size ---------------------------------------------------
        List<PredefinedSize> predefinedSizes = new ArrayList<>();
        // Ids 1 to 11 are what fillSettings stores in mPredefinedSize and what
        // getPredefinedSizeSpinnerPositionForValue looks up on the next start, so changing an id
        // breaks restoring a saved choice. Only this first entry passes true as the fourth
        // argument.
        predefinedSizes.add(new PredefinedSize(320, 240, "Custom", true, 1));
        // Built from the display size read above, so this entry matches the device the fragment
        // runs on.
        predefinedSizes.add(new PredefinedSize(x, y, "Screen size", false, 2));
        predefinedSizes.add(new PredefinedSize(320, 240, null, false, 3));
        predefinedSizes.add(new PredefinedSize(640, 480, null, false, 4));
        predefinedSizes.add(new PredefinedSize(800, 600, null, false, 5));
        predefinedSizes.add(new PredefinedSize(1024, 768, null, false, 6));
        predefinedSizes.add(new PredefinedSize(1280, 800, null, false, 7));
        predefinedSizes.add(new PredefinedSize(1280, 1024, null, false, 8));
        predefinedSizes.add(new PredefinedSize(1440, 900, null, false, 9));
        predefinedSizes.add(new PredefinedSize(1600, 1200, null, false, 10));
        predefinedSizes.add(new PredefinedSize(1920, 1080, null, false, 11));


        ArrayAdapter<PredefinedSize> predefinedSizesAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, predefinedSizes);
        predefinedSizesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPredefinedSizesSpinner.setAdapter(predefinedSizesAdapter);
        mPredefinedSizesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setWidthAndHeightFromSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The listener runs only when the checked state changes, which is why initializeViews also
        // calls enableDisableResize itself.
        mResizeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> enableDisableResize());

        // Cropping and filling exclude each other: checking one unchecks the other. Unchecking
        // fires the other listener with isChecked false, which does nothing, so the pair cannot
        // loop.
        mUseCroppingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                mUseFillingSwitch.setChecked(false);
        });

        mUseFillingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                mUseCroppingSwitch.setChecked(false);
        });


        mPreserveAspectRatioSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            enableDisableSmartFillAndCrop();
        });


        // Fill predefined side --------------------------------------------------
        List<PredefinedSide> predefinedSides = new ArrayList<>();
        predefinedSides.add(new PredefinedSide(ResizeSettings.ONE_SIDE_WIDTH, "Width"));
        predefinedSides.add(new PredefinedSide(ResizeSettings.ONE_SIDE_HEIGHT, "Height"));
        predefinedSides.add(new PredefinedSide(ResizeSettings.ONE_SIDE_LONG_SIDE, "Long side"));
        predefinedSides.add(new PredefinedSide(ResizeSettings.ONE_SIDE_SHORT_SIDE, "Short side"));
        ArrayAdapter<PredefinedSide> predefinedSidesAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, predefinedSides);
        predefinedSidesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPredefinedSideSpinner.setAdapter(predefinedSidesAdapter);
        // Nothing happens on selection; the chosen side is read only when fillSettings runs.
        mPredefinedSideSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        BitmapDrawable drawable = SvgIconManager.getSvgIcon(getActivity(), R.raw.svg_image_select, -11457112);
        mSelectPredefinedSizeImageView.setImageDrawable(drawable);
        // Opens the one-side size menu anchored to this icon, passing the screen size captured
        // above.
        mSelectPredefinedSizeImageView.setOnClickListener(view -> {
            showPredefinedOneSideSizesPopupMenu(x, y);
        });


        mPercentageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only while the user drags the thumb, so progress set from code is not echoed
            // back into the text field; otherwise the text watcher's setProgress would replace
            // what the user is typing with the clamped progress value.
            boolean mIsTracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mIsTracking)
                    setResizePercentage(progress);

            }



            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsTracking = false;
            }
        });

        mPercentageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as 0. SeekBar.setProgress clamps to its range, so a typed
                // value past the maximum moves the thumb to the end while the text keeps the typed
                // number.
                String val = s.toString();
                int value = 0;
                if (val != null && !val.equals(""))
                    value = Integer.parseInt(val);

                mPercentageSeekBar.setProgress(value);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Copies the stored resize settings into the views; order matters because several setters fire
     * listeners that change other views.
     */
    private void initializeViews() {
        mResizeSwitch.setChecked(Globals.mConversionSettings.mResizeSettings.mDoResize);
        // Called explicitly because setChecked does not notify the listener when the state is
        // unchanged.
        enableDisableResize();

        // After setting the state of resize switch
        mResizeModeSpinner.setSelection(Globals.mConversionSettings.mResizeSettings.mResizeMode);
        // When the spinner reports this selection, its listener runs setWidthAndHeightFromSpinner,
        // which for a preset entry replaces the width and height fields with the preset's
        // dimensions.
        mPredefinedSizesSpinner.setSelection(getPredefinedSizeSpinnerPositionForValue(Globals.mConversionSettings.mResizeSettings.mPredefinedSize));
        // Applied directly so the right panel is visible without waiting for the spinner's
        // selection callback.
        setResizeModeViews(Globals.mConversionSettings.mResizeSettings.mResizeMode);

        mWidthEditText.setText(Integer.toString(Globals.mConversionSettings.mResizeSettings.mWidth));
        mHeightEditText.setText(Integer.toString(Globals.mConversionSettings.mResizeSettings.mHeight));
        mPreserveAspectRatioSwitch.setChecked(Globals.mConversionSettings.mResizeSettings.mPreserveAspectRatio);
        mDoNotResizeIfSmallerSwitch.setChecked(Globals.mConversionSettings.mResizeSettings.mDoNotResizeIfImageIsSmaller);
        // Cropping is set before filling, so if both are stored as true the filling listener
        // unchecks cropping and filling wins.
        mUseCroppingSwitch.setChecked(Globals.mConversionSettings.mResizeSettings.mUseCropping);
        mUseFillingSwitch.setChecked(Globals.mConversionSettings.mResizeSettings.mUseFilling);
        mPredefinedSideSpinner.setSelection(getPredefinedSideSpinnerPositionForValue(Globals.mConversionSettings.mResizeSettings.mPredefinedSide));
        mPercentageSeekBar.setProgress(Globals.mConversionSettings.mResizeSettings.mResizePercentage);

        mOneSideSizeEditText.setText(Integer.toString(Globals.mConversionSettings.mResizeSettings.mOneSideSize));

        // Setting the text also fires the text watcher, which sets the same progress on the seek
        // bar.
        mPercentageEditText.setText(Integer.toString(Globals.mConversionSettings.mResizeSettings.mResizePercentage));
        mPercentageSeekBar.setProgress(Globals.mConversionSettings.mResizeSettings.mResizePercentage);

        // Synced explicitly for the same reason as enableDisableResize above: the aspect-ratio
        // listener does not fire if setChecked left the switch unchanged.
        enableDisableSmartFillAndCrop();
    }

    private void enableDisableResize() {
        // GONE removes the whole settings block from the layout when resizing is off; the values
        // inside are kept and fillSettings still saves them.
        mResizeMainContainer.setVisibility(mResizeSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    // Resize modes: 0 = percentage, 1 = pixels, 2 = based on one side
    private void setResizeModeViews(int resizeMode) {
        // Exactly one of the three panels stays visible; a mode matching none of the constants
        // leaves visibility as it was.
        if (resizeMode == ResizeSettings.RESIZE_MODE_PIXELS) {
            mPercentageModeLinearLayout.setVisibility(View.GONE);
            mPixelsModeLinearLayout.setVisibility(View.VISIBLE);
            mOneSideModeLinearLayout.setVisibility(View.GONE);
        } else if (resizeMode == ResizeSettings.RESIZE_MODE_PERCENTAGE) {
            mPercentageModeLinearLayout.setVisibility(View.VISIBLE);
            mPixelsModeLinearLayout.setVisibility(View.GONE);
            mOneSideModeLinearLayout.setVisibility(View.GONE);
        } else if (resizeMode == ResizeSettings.RESIZE_MODE_ONE_SIDE) {
            mOneSideModeLinearLayout.setVisibility(View.VISIBLE);
            mPercentageModeLinearLayout.setVisibility(View.GONE);
            mPixelsModeLinearLayout.setVisibility(View.GONE);
        }
    }

    private void enableDisableSmartFillAndCrop() {
        // Filling and cropping are editable only while aspect ratio is not preserved; their
        // checked states stay as they are and fillSettings still saves them.
        mUseFillingSwitch.setEnabled(!mPreserveAspectRatioSwitch.isChecked());
        mUseCroppingSwitch.setEnabled(!mPreserveAspectRatioSwitch.isChecked());
    }


    private void setWidthAndHeightFromSpinner() {
        // Null when the spinner has no selection, in which case nothing changes.
        PredefinedSize ps = (PredefinedSize) mPredefinedSizesSpinner.getSelectedItem();

        if (ps == null)
            return;

        // The custom entry only reveals the fields and keeps whatever values they hold. A preset
        // hides them and writes its size, e.g. the 800x600 entry sets "800" and "600", which
        // fillSettings then reads in pixel mode.
        if (ps.isCustomSize()) {
            mCustomSize2DLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            mCustomSize2DLinearLayout.setVisibility(View.GONE);
            mWidthEditText.setText(Integer.toString(ps.mWidth));
            mHeightEditText.setText(Integer.toString(ps.mHeight));
        }
    }

    @Override
    public boolean fillSettings() {
        // Validation runs first so the Integer.parseInt calls below cannot throw for the fields of
        // the active mode.
        String error = checkData((int)mResizeModeSpinner.getSelectedItemId());
        if (error != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            return false;
        }

        Globals.mConversionSettings.mResizeSettings.mDoResize = mResizeSwitch.isChecked();
        // Stores the preset's id rather than its position, so restoring depends only on the ids
        // staying unique.
        Globals.mConversionSettings.mResizeSettings.mPredefinedSize = ((PredefinedSize) mPredefinedSizesSpinner.getSelectedItem()).mId;
        Globals.mConversionSettings.mResizeSettings.mResizeMode = (int) mResizeModeSpinner.getSelectedItemId();
        // Width and height are written only in pixel mode, and the one-side size only in one-side
        // mode; in other modes the previously stored values are kept.
        if (Globals.mConversionSettings.mResizeSettings.mResizeMode == ResizeSettings.RESIZE_MODE_PIXELS)
        {
            Globals.mConversionSettings.mResizeSettings.mWidth = Integer.parseInt(mWidthEditText.getText().toString());
            Globals.mConversionSettings.mResizeSettings.mHeight = Integer.parseInt(mHeightEditText.getText().toString());
        }

        Globals.mConversionSettings.mResizeSettings.mPreserveAspectRatio = mPreserveAspectRatioSwitch.isChecked();
        Globals.mConversionSettings.mResizeSettings.mUseCropping = mUseCroppingSwitch.isChecked();
        Globals.mConversionSettings.mResizeSettings.mUseFilling = mUseFillingSwitch.isChecked();
        Globals.mConversionSettings.mResizeSettings.mDoNotResizeIfImageIsSmaller = mDoNotResizeIfSmallerSwitch.isChecked();
        // The seek bar, not the text field, is the source for the percentage, so a typed value is
        // saved after being clamped to the seek bar's range.
        Globals.mConversionSettings.mResizeSettings.mResizePercentage = mPercentageSeekBar.getProgress();
        Globals.mConversionSettings.mResizeSettings.mPredefinedSide = ((PredefinedSide) mPredefinedSideSpinner.getSelectedItem()).mId;

        if (Globals.mConversionSettings.mResizeSettings.mResizeMode == ResizeSettings.RESIZE_MODE_ONE_SIDE) {
            Globals.mConversionSettings.mResizeSettings.mOneSideSize = Integer.parseInt(mOneSideSizeEditText.getText().toString());
        }

        return true;
    }

    /**
     * Linear search for the adapter position of the entry with this id; returns -1 when no entry
     * matches.
     */
    int getPredefinedSizeSpinnerPositionForValue(int value)
    {
        int result = -1;

        ArrayAdapter<PredefinedSize> adapter = (ArrayAdapter<PredefinedSize>) mPredefinedSizesSpinner.getAdapter();

        for (int i=0; i<adapter.getCount(); i++) {
            PredefinedSize ps = adapter.getItem(i);
            if (ps != null && ps.mId == value)
                return i;
        }

        return result;
    }

    /**
     * Same search as above over the side entries, keyed by the ResizeSettings side constant.
     */
    int getPredefinedSideSpinnerPositionForValue(int value)
    {
        int result = -1;

        ArrayAdapter<PredefinedSide> adapter = (ArrayAdapter<PredefinedSide>) mPredefinedSideSpinner.getAdapter();

        for (int i=0; i<adapter.getCount(); i++) {
            PredefinedSide ps = adapter.getItem(i);
            if (ps != null && ps.mId == value)
                return i;
        }

        return result;
    }



    private void setResizePercentage(int progress) {
        // Fires the text watcher, which sets the same progress back on the seek bar; SeekBar
        // ignores a progress equal to its current one, so this does not recurse.
        mPercentageEditText.setText(Integer.toString(progress));
    }

    private void showPredefinedOneSideSizesPopupMenu(int sizeX, int sizeY) {
        // Rebuilt on each call so the screen entries use the sizes passed in; the two screen
        // entries carry their own labels and the rest show the number.
        mPredefinedOneSideSizes = new ArrayList<>();
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(sizeX, "Screen width", R.id.idSizeScreenWidth));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(sizeY, "Screen height", R.id.idSizeScreenHeight));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(120, R.id.idSize120));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(160, R.id.idSize160));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(200, R.id.idSize200));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(320, R.id.idSize320));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(400, R.id.idSize400));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(480, R.id.idSize480));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(600, R.id.idSize600));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(640, R.id.idSize640));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(768, R.id.idSize768));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(800, R.id.idSize800));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(900, R.id.idSize900));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(1024, R.id.idSize1024));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(1080, R.id.idSize1080));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(1200, R.id.idSize1200));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(1280, R.id.idSize1280));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(1600, R.id.idSize1600));
        mPredefinedOneSideSizes.add(new PredefinedOneSideSize(2000, R.id.idSize2000));


        PopupMenu popup = new PopupMenu(getActivity(), mSelectPredefinedSizeImageView);

        for (PredefinedOneSideSize size:mPredefinedOneSideSizes) {
            // Each item's menu id is the entry's resource id, which the click listener uses to
            // find the entry again.
            popup.getMenu().add(Menu.NONE, size.mMenuId, Menu.NONE, size.mText);
        }


        popup.show();
        // Matches the clicked item by id and writes its size into the one-side field; the click is
        // always reported as handled.
        popup.setOnMenuItemClickListener(item -> {
            for (PredefinedOneSideSize size:mPredefinedOneSideSizes) {
                if (size.mMenuId == item.getItemId()) {
                    mOneSideSizeEditText.setText(Integer.toString(size.mSize));
                    break;
                }
            }
            return true;
        });
    }

    /**
     * Returns the message for the first field of the given mode whose text does not parse as an
     * int, checking width before height, or null when everything parses. Percentage mode has
     * nothing to check because the seek bar always holds an int.
     */
    public String checkData(int resizeMode) {
        if (resizeMode == ResizeSettings.RESIZE_MODE_PIXELS) {
            try {
                Integer.parseInt(mWidthEditText.getText().toString());
            }
            catch (Exception ex) {
                return CommonFunctions.getString(R.string.error_invalidWidth);
            }
            try {
                Integer.parseInt(mHeightEditText.getText().toString());
            }
            catch (Exception ex) {
                return CommonFunctions.getString(R.string.error_invalidHeight);
            }
        }

        if (resizeMode == ResizeSettings.RESIZE_MODE_ONE_SIDE) {
            try {
                Integer.parseInt(mOneSideSizeEditText.getText().toString());
            }
            catch (Exception ex) {
                return CommonFunctions.getString(R.string.error_invalidSizeValue);
            }
        }

        return null;
    }

    /**
     * Entry of the one-side size popup: the pixel size written to the field, the menu label, and
     * the menu item id used to match clicks.
     */
    public class PredefinedOneSideSize {
        int mSize;
        String mText;
        int mMenuId;

        PredefinedOneSideSize(int size, String text, int menuId) {
            mSize = size;
            mText = text;
            mMenuId = menuId;
        }

        /**
         * Labels the entry with its own size, e.g. 640 gets the label "640".
         */
        PredefinedOneSideSize(int size, int menuId) {
            mSize = size;
            mText = Integer.toString(size);
            mMenuId = menuId;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    /**
     * Spinner entry that pairs a ResizeSettings one-side constant, which fillSettings stores, with
     * its label.
     */
    public class PredefinedSide {
        int mId;
        String mText;

        PredefinedSide(int id, String text) {
            mId = id;
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }
}
