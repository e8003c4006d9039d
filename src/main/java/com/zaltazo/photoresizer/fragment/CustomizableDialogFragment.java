/*
 * Builds an AlertDialog whose title and message come from the arguments Bundle, with up to three
 * buttons configured through the add*Button methods. The button settings live in fields rather
 * than in the Bundle, so they must be set on the instance before onCreateDialog runs. They survive
 * rotation only because the instance is retained. Click handlers are attached in an
 * OnShowListener, which replaces AlertDialog's default close-on-click. Only the positive button
 * can dismiss, and only when its flag is set. onDismiss forwards to an optional listener.
 */
package com.zaltazo.photoresizer.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zaltazo.photoresizer.classes.CommonFunctions;
import com.zaltazo.photoresizer.interfaces.DialogButtonClickedProcessor;

public class CustomizableDialogFragment extends DialogFragment
{ 



    /**
     * A null field means that button is not added to the dialog.
     */
    ButtonData mPositiveButton = null;
    ButtonData mNegativeButton = null;
    ButtonData mNeutralButton = null;
    DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Holds a button's title string resource, an optional click callback and the dismiss flag,
     * which only the positive button's handler reads.
     */
    public class ButtonData
    {
        int mTitleId;
        DialogButtonClickedProcessor mOnButtonClickProcessor = null;
        boolean mDismiss = false;

        public ButtonData(int pTitleId, DialogButtonClickedProcessor pOnButtonClickProcessor, boolean pDismiss)
        {
            mTitleId = pTitleId;
            mOnButtonClickProcessor = pOnButtonClickProcessor;
            mDismiss = pDismiss;
        }
    }

    /**
     * Resolves both resource ids to text at once, so the Bundle carries plain strings, the same as
     * the String overload.
     */
    public static DialogFragment newInstance(int title, int message) {
        DialogFragment frag = new CustomizableDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", CommonFunctions.getString(title));
        args.putString("message",  CommonFunctions.getString(message));
        frag.setArguments(args);


        return frag;
    }


    public static DialogFragment newInstance(String title, String message) {
        DialogFragment frag = new CustomizableDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);


        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the ButtonData fields and the dismiss listener, which are
        // not in the arguments Bundle.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView()
    {
        if (this.getDialog() != null && this.getRetainInstance())
        {
            // Clearing the dismiss message stops the framework from dismissing this retained
            // fragment when its view is destroyed during recreation.
            this.getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        String title = getArguments().getString("title");


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);


        if (mPositiveButton != null)
        {
            // A null listener here only creates the button; its real handler is attached in onShow
            // below.
            alertDialogBuilder.setPositiveButton(mPositiveButton.mTitleId, null);
        }

        if (mNegativeButton != null)
        {
            alertDialogBuilder.setNegativeButton(mNegativeButton.mTitleId, null);

        }

        if (mNeutralButton != null)
        {
            alertDialogBuilder.setNeutralButton(mNeutralButton.mTitleId, null);

        }

        final AlertDialog alertDialog  = alertDialogBuilder.create();

        // AlertDialog buttons exist only once the dialog is shown, so getButton is called here.
        // Setting a View.OnClickListener on a button replaces the builder's handler, which would
        // otherwise close the dialog on every click.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                // Sizes the window to its content instead of the theme's default width.
                alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (mPositiveButton != null) {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The callback is skipped once the fragment is detached, but the
                            // dismiss check below still runs.
                            if (isAdded())
                            {


                                if (mPositiveButton.mOnButtonClickProcessor != null) {
                                    mPositiveButton.mOnButtonClickProcessor.onButtonClick();
                                }
                            }

                            // For example, addPositiveButton(id, processor) passes false, so the
                            // dialog stays open after the click unless the callback dismisses it.
                            if (mPositiveButton.mDismiss)
                            {
                                dismiss();
                            }
                        }
                    });
                }

                if (mNegativeButton != null) {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Negative and neutral buttons never dismiss by themselves; mDismiss
                            // is always false for them.
                            if (isAdded())
                            {
                                if (mNegativeButton.mOnButtonClickProcessor != null) {
                                    mNegativeButton.mOnButtonClickProcessor.onButtonClick();
                                }
                            }
                        }
                    });
                }

                if (mNeutralButton != null) {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isAdded())
                            {
                                if (mNeutralButton.mOnButtonClickProcessor != null) {
                                    mNeutralButton.mOnButtonClickProcessor.onButtonClick();
                                }
                            }
                        }
                    });
                }

            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog reads these fields only
     * once.
     */
    public void addPositiveButton(int pTitleId, DialogButtonClickedProcessor pOnButtonClickProcessor, boolean pDismiss)
    {
        mPositiveButton = new ButtonData(pTitleId, pOnButtonClickProcessor, pDismiss);
    }

    public void addPositiveButton(int pTitleId, DialogButtonClickedProcessor pOnButtonClickProcessor)
    {
      addPositiveButton(pTitleId, pOnButtonClickProcessor, false);
    }

    public void addNegativeButton(int pTitleId, DialogButtonClickedProcessor pOnButtonClickProcessor)
    {
        mNegativeButton = new ButtonData(pTitleId, pOnButtonClickProcessor, false);
    }

    public void addNeutralButton(int pTitleId, DialogButtonClickedProcessor pOnButtonClickProcessor)
    {
        mNeutralButton = new ButtonData(pTitleId, pOnButtonClickProcessor, false);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener pOnDismissListener)
    {
        mOnDismissListener = pOnDismissListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (mOnDismissListener != null)
        {
            // The listener receives null instead of the dialog interface, so it cannot rely on its
            // argument.
            mOnDismissListener.onDismiss(null);
        }
        // Cancels the dialog after the base class has handled the dismissal and the listener has
        // run.
        dialog.cancel();
    }


}
