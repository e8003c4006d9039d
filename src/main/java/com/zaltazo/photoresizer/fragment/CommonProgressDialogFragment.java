/*
 * Wraps a non-cancelable ProgressDialog in a retained DialogFragment whose message resource id,
 * bar-or-spinner flag and max/current progress come from the arguments Bundle that newInstance
 * fills. onCreateDialog reads those arguments and keeps the dialog in mDialog. The three setters
 * then change the live dialog. onDestroyView detaches the dialog's dismiss hook so the retained
 * instance is not dismissed when its view is torn down.
 */
package com.zaltazo.photoresizer.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.zaltazo.photoresizer.classes.CommonFunctions;

public class CommonProgressDialogFragment extends DialogFragment
{

    private ProgressDialog mDialog;

    public static DialogFragment newInstance(int resource, boolean pUseProgressBar)
    {
        // Uses a range of 0 to 100 with progress starting at 0.
        return newInstance(resource, pUseProgressBar, 100, 0);
    }

    public static DialogFragment newInstance(int resource, boolean pUseProgressBar, int pMaxProgress, int pCurrentProgress)
    {
        DialogFragment frag = new CommonProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", resource);
        args.putBoolean("useProgressBar", pUseProgressBar);
        args.putInt("maxProgress", pMaxProgress);
        args.putInt("currentProgress", pCurrentProgress);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, so mDialog is reassigned by the next
        // onCreateDialog rather than lost with a new fragment.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        int resId = getArguments().getInt("message");
        int maxProgress = getArguments().getInt("maxProgress");
        int currentProgress = getArguments().getInt("currentProgress");
        boolean useProgressBar = getArguments().getBoolean("useProgressBar");

        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        // Blocks both outside taps and the back key, so the dialog closes only when code dismisses
        // it.
        setCancelable(false);

        mDialog.setMax(maxProgress);
        mDialog.setProgress(currentProgress);

        if (useProgressBar)
        {
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        else
        {
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        // The Bundle holds only the resource id, so the text is resolved here each time the dialog
        // is built.
        String message = CommonFunctions.getString(resId);
        mDialog.setMessage(message);


        return mDialog;
    }

    @Override
    public void onDestroyView() {
        // If clearing the dismiss listener throws, clearing the dismiss message is tried instead,
        // and a failure there is ignored.
        if (this.getDialog() != null && this.getRetainInstance()) {
            try
            {
                this.getDialog().setOnDismissListener(null);
            } catch (Exception e)
            {
                try
                {
                    this.getDialog().setDismissMessage(null);
                } catch (Exception ignored) {}
            }
        }
        super.onDestroyView();
    }



    public void setProgress(int pProgress)
    {
        // mDialog is null until onCreateDialog runs, so earlier calls are silently dropped.
        if (mDialog != null)
        {
            mDialog.setProgress(pProgress);
        }
    }


    public void setMaxProgress(int pMaxProgress)
    {
        if (mDialog != null)
        {
            mDialog.setMax(pMaxProgress);
        }
    }


    /**
     * Expects one of the ProgressDialog.STYLE_* constants.
     */
    public void setProgressStyle(int pProgressStyle)
    {
        if (mDialog != null)
        {
            mDialog.setProgressStyle(pProgressStyle);
        }
    }

}
