/*
 * setImageWithName shows a cached bitmap at once. Otherwise it downloads server_url + "images/" +
 * the encoded name on a new thread and decodes it there. The bitmap is then cached and shown on
 * the main thread, so the static cache is only written on that thread. The cache is shared by
 * every instance.
 */
package com.dorvidex.customclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvidex.newgraphics.R;

import java.net.URL;
import java.util.HashMap;

import timber.log.Timber;

/**
 * An ImageView that shows an image of the business's server by its name. Images once loaded are
 * kept, so views that show the same name again reuse them.
 */
public class ReusedImageView extends ImageView {
    /**
     * Keyed by image name and written only in the main-thread callback below.
     */
    private static final HashMap<String, Bitmap> loaded = new HashMap<String, Bitmap>();
    /**
     * The name last asked for; a download that finishes for an older name is cached but not shown.
     */
    private String imageName;

    public ReusedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReusedImageView(Context context) {
        super(context);
    }

    public void setImageWithName(final String name) {
        imageName = name;
        // Clearing the picture for no name stops a reused view from keeping the image of the item
        // it showed before.
        if (name == null || name.length() == 0) {
            setImageDrawable(null);
            return;
        }
        Bitmap bitmap = loaded.get(name);
        if (bitmap != null) {
            setImageBitmap(bitmap);
            return;
        }
        final String address = getContext().getString(R.string.server_url) + "images/" + Uri.encode(name);
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = DatabaseConnector.readAll(new URL(address).openStream());
                    // decodeByteArray gives null for bytes that aren't an image. That null is
                    // cached, and a later call finds no bitmap and downloads again.
                    final Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            loaded.put(name, image);
                            // The view may have been given another name meanwhile.
                            if (name.equals(imageName)) {
                                setImageBitmap(image);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed download leaves the view as it was and caches nothing, so the next
                    // call for this name tries again.
                    Timber.d(e, "image %s not loaded", name);
                }
            }
        }).start();
    }
}
