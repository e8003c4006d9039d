package com.zaltazo.photoresizer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zaltazo.photoresizer.R;

/**
 * Base for the settings tabs; the default fillSettings lets loading continue, so subclasses only
 * override it when they have results to store.
 */
public class BaseFragment extends Fragment
{

    public BaseFragment()
    {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root is returned unattached (false) because the fragment container attaches it
        // itself.
        return inflater.inflate(R.layout.fragment_base, container, false);

    }


    // region fillSettings()

    /**
     * The derived classes can override this function to save their results between tabs.
     * @return false if the loading has to stop at this fragment, otherwise true.
     */
    public boolean fillSettings()
    {
        return true;
    }

    // endregion


}
