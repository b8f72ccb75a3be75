/*
 * Opens a gallery screen from a list of photos: the launcher puts the chosen photo first, stores
 * that list and the title in the fragment's arguments and pushes the fragment. onCreateView then
 * adds, for each photo in that order, a full-width cropped image followed by its title line.
 */
package com.dorvidex.newgraphics;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.PhotoItem;
import com.dorvidex.models.Section;

import java.util.ArrayList;

/**
 * A gallery of photos: the chosen photo first, then the others in their order.
 */
public class PhotoGalleryFragment extends ItemFragment {
    private static final long serialVersionUID = 1L;

    /** galleryTitle null titles the gallery "Photos"; ignorePageUpdates null is false. */
    public static void pushToPhotoGalleryFragment(Activity activity, ArrayList<PhotoItem> photos, PhotoItem selectedPhoto, Section section, String galleryTitle, Boolean ignorePageUpdates) {
        ArrayList<PhotoItem> ordered = new ArrayList<PhotoItem>();
        // The chosen photo is always first, even if photos lacks it; the loop skips it by
        // reference only, so a distinct but equal object would appear a second time.
        ordered.add(selectedPhoto);
        for (PhotoItem photo : photos) {
            if (photo != selectedPhoto) {
                ordered.add(photo);
            }
        }
        // A null ignorePageUpdates reads as false, because the null test runs before unboxing.
        PhotoGalleryFragment fragment = withArguments(new PhotoGalleryFragment(), section, ignorePageUpdates != null && ignorePageUpdates, ordered);
        fragment.getArguments().putString("galleryTitle", galleryTitle == null ? "Photos" : galleryTitle);
        UniversalMethods.pushToFragment(activity, fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = showItem(inflater, container, getArguments().getString("galleryTitle"), "", "", "");
        for (PhotoItem photo : (ArrayList<PhotoItem>) item()) {
            ReusedImageView imageView = new ReusedImageView(getActivity());
            // Each image is 200 density-independent pixels tall: at density 2.0 that is 400
            // pixels.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * getResources().getDisplayMetrics().density)));
            imageView.setScaleType(ReusedImageView.ScaleType.CENTER_CROP);
            imageView.setImageWithName(photo.picture);
            ((ViewGroup) view.findViewById(R.id.itemHolder)).addView(imageView);
            // Each title line follows its image, so the holder's children alternate image and
            // title.
            addLine(view, photo.title);
        }
        return view;
    }
}
