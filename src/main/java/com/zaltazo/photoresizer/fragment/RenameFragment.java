/*
 * Edits the batch rename settings: a premium-gated on/off switch, a pattern text and counter start
 * and interval fields. onCreateView binds the views and loads the values from the shared
 * Globals.mConversionSettings.mRenameSettings, and fillSettings writes them back. Pattern items
 * are chosen in PickBatchRenameItemsDialogFragment, and the chosen item's text is inserted at the
 * pattern cursor. The visibility of the settings container follows the switch.
 */
package com.zaltazo.photoresizer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.iap.FullVersionManager;
import com.zaltazo.photoresizer.interfaces.PickBatchRenameItemListener;

public class RenameFragment extends BaseFragment {
    SwitchCompat mRenameSwitch;
    EditText mPatternEditText;
    private LinearLayout mRenameMainContainer;

    EditText mCounterStartEditText;
    EditText mCounterIntervalEditText;
    ImageButton mAddPatternItemButton;


    /*
     * ------ override methods ------
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rename, container, false);
        // setupViews must run first, because initializeViews uses the fields it binds.
        setupViews(view);
        initializeViews();
        return view;
    }


    /*
     * ------ private methods ------
     */

    private void setupViews(View view) {
        mPatternEditText = view.findViewById(R.id.patternEditText);
        mCounterStartEditText = view.findViewById(R.id.counterStartEditText);
        mCounterIntervalEditText = view.findViewById(R.id.counterIntervalEditText);

        mRenameMainContainer = view.findViewById(R.id.mainLinearLayout);

        mRenameSwitch = view.findViewById(R.id.renameSwitch);
        // A click listener is used rather than a checked-change listener, so the programmatic
        // setChecked in initializeViews does not trigger the purchase check.
        mRenameSwitch.setOnClickListener(l -> {
            enableDisableRenameWithPurchasedCheck();
        });
        mAddPatternItemButton = view.findViewById(R.id.addPatternItemButton);
        mAddPatternItemButton.setOnClickListener(l -> {
            onPickPatternItemClick();
        });
        // A pattern item dialog kept over a rotation inserts into this screen's pattern.
        PickBatchRenameItemsDialogFragment shownDialog = (PickBatchRenameItemsDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("pickBatchRenameItem");
        if (shownDialog != null)
            shownDialog.setPickBatchRenameItemListener(mPickPatternItemListener);
    }

    void enableDisableRenameWithPurchasedCheck() {
        // Without a purchase, the purchase screen opens and the switch the user just toggled is
        // forced back off.
        if(!FullVersionManager.isPurchased()){
            CommonFunctions.openPurchasePremiumActivity(getActivity(), R.string.activityPurchasePremium_batchRenamingOnlyAvailableInPremium);
            mRenameSwitch.setChecked(false);
        }else{
            enableDisableRename();
        }
    }

    private void enableDisableRename() {
        // GONE rather than INVISIBLE, so the hidden container takes up no layout space.
        final int visibilityFlag = mRenameSwitch.isChecked() ? View.VISIBLE : View.GONE;
        mRenameMainContainer.setVisibility(visibilityFlag);
    }

    /**
     * Inserts the item's text at the selection start and places the cursor right after it. For
     * example, with text "ab", the cursor at 1 and item text "X", the result is "aXb" with the
     * cursor at 2. A selected range is not replaced; the text goes in before it.
     */
    PickBatchRenameItemListener mPickPatternItemListener = item -> {
        int cursorPosition = mPatternEditText.getSelectionStart();

        CharSequence textBefore = mPatternEditText.getText();
        CharSequence text = textBefore.toString().substring(0, cursorPosition);
        text += item.text;
        text += textBefore.toString().substring(cursorPosition);
        mPatternEditText.setText(text);

        mPatternEditText.setSelection(cursorPosition + item.text.length(), cursorPosition + item.text.length());
    };

    public void onPickPatternItemClick(){
        // newInstance is typed as DialogFragment, so the result is cast back to reach the listener
        // setter.
        PickBatchRenameItemsDialogFragment pickBatchRenameItemsDialogFragment = (PickBatchRenameItemsDialogFragment) PickBatchRenameItemsDialogFragment.newInstance();
        pickBatchRenameItemsDialogFragment.setPickBatchRenameItemListener(mPickPatternItemListener);
        // This tag must match the one setupViews searches for when it reattaches the listener
        // after recreation.
        pickBatchRenameItemsDialogFragment.show(getActivity().getSupportFragmentManager(), "pickBatchRenameItem");
    }

    /*
     * ------ implemented methods ------
     */

    @Override
    public boolean fillSettings() {
        // Always returns true. Counter text that does not parse, such as "", "abc" or a value
        // beyond int range like "2147483648", falls back to 1. That 1 is also written into the
        // field, so the screen shows the stored value.
        Globals.mConversionSettings.mRenameSettings.mDoRename =  mRenameSwitch.isChecked();
        Globals.mConversionSettings.mRenameSettings.mRenamePattern =  mPatternEditText.getText().toString();
        try {
            Globals.mConversionSettings.mRenameSettings.mCounterStart = Integer.parseInt(mCounterStartEditText.getText().toString());
        } catch (Exception exc) {
            Globals.mConversionSettings.mRenameSettings.mCounterStart = 1;
            mCounterStartEditText.setText("1");
        }
        try {
            Globals.mConversionSettings.mRenameSettings.mCounterInterval = Integer.parseInt(mCounterIntervalEditText.getText().toString());
        } catch (Exception exc) {
            Globals.mConversionSettings.mRenameSettings.mCounterInterval = 1;
            mCounterIntervalEditText.setText("1");
        }

        return true;
    }

    private void initializeViews() {
        mRenameSwitch.setChecked(Globals.mConversionSettings.mRenameSettings.mDoRename);
        // Called directly because setChecked does not fire the click listener.
        enableDisableRename();
        mPatternEditText.setText(Globals.mConversionSettings.mRenameSettings.mRenamePattern);
        // The int is concatenated to a String because setText(int) would treat the number as a
        // resource id.
        mCounterStartEditText.setText("" + Globals.mConversionSettings.mRenameSettings.mCounterStart);
        mCounterIntervalEditText.setText("" + Globals.mConversionSettings.mRenameSettings.mCounterInterval);
    }

}
