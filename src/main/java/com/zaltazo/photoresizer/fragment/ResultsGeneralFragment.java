package com.zaltazo.photoresizer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.classes.Globals;
import com.zaltazo.photoresizer.classes.ResultItem;

/**
 * Sums up the last conversion: how many images were converted (status code 0), how many were
 * not, and the error messages collected in Globals.mErrorMessages.
 */
public class ResultsGeneralFragment extends BaseResultsFragment {

    TextView mSummaryTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_results_general, container, false);

        mSummaryTextView = result.findViewById(R.id.resultsGeneralTextView);
        mSummaryTextView.setText(getSummary());

        return result;
    }

    private String getSummary() {
        int converted = 0;
        int notConverted = 0;
        // Reads Globals.mResults each time it is called, so notifyDataChanged picks up new
        // results.
        for (ResultItem item : Globals.mResults) {
            // Any non-zero code, including 1 (not resized), counts as not converted.
            if (item.mStatusCode == 0)
                converted++;
            else
                notConverted++;
        }

        StringBuilder summary = new StringBuilder();
        summary.append(getString(R.string.resultsGeneral_converted, converted)).append("\n");
        summary.append(getString(R.string.resultsGeneral_notConverted, notConverted));

        // Messages can be null (an exception without a message); those are left out.
        StringBuilder errors = new StringBuilder();
        for (String message : Globals.mErrorMessages) {
            if (message != null)
                errors.append("\n").append(message);
        }
        // The errors heading appears only when at least one message is not null.
        if (errors.length() > 0)
            summary.append("\n\n").append(getString(R.string.resultsGeneral_errors)).append(errors);

        return summary.toString();
    }

    @Override
    public void notifyDataChanged() {
        // The text view exists only once the view has been created.
        if (mSummaryTextView != null && isAdded())
            mSummaryTextView.setText(getSummary());
    }
}
