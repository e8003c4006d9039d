/*
 * Empty base fragment whose notifyDataChanged() does nothing unless a subclass overrides it.
 */
package com.zaltazo.photoresizer.fragment;

import androidx.fragment.app.Fragment;

public class BaseResultsFragment extends Fragment
{


    public BaseResultsFragment()
    {

    }

    // region notifyDataChanged()
    public void notifyDataChanged()
    {

    }

    // endregion
}
