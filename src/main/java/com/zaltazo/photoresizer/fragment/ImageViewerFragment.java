/*
 * Shows one image in a SubsamplingScaleImageView, which supports zooming and panning. The image is
 * loaded from a URI string that newInstance takes from an ImageItemForViewer and stores in the
 * fragment arguments. Keeping it in the arguments means a fragment recreated by the system still
 * knows which image to load. onCreateView reads the string back and passes it to ImageSource.uri.
 */
package com.zaltazo.photoresizer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zaltazo.photoresizer.R;
import com.zaltazo.photoresizer.interfaces.ImageItemForViewer;

public class ImageViewerFragment extends Fragment
{
    String mUri;

    public ImageViewerFragment()
    {

    }

    public static ImageViewerFragment newInstance(ImageItemForViewer pImageItem)
    {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putString("uri", pImageItem.getUriForImageViewer());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getArguments() != null)
        {
            mUri = getArguments().getString("uri");
        }

        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        SubsamplingScaleImageView imageView = view.findViewById(R.id.imageView);


        // Without arguments or a stored URI, the view is returned with no image set.
        if (mUri != null)
        {
            ImageSource is = ImageSource.uri(mUri);
            imageView.setImage(is);
        }
        return view;

    }
}
