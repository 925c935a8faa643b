// Stand-in for Google Play services' ImageManager: loads the image at a URI and hands it back.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ImageManager {
    private static final String TAG = "ImageManager";

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context.getApplicationContext());
    }

    /**
     * Loads off the main thread and answers on it: the image, or no drawable and false when the
     * image can't be had.
     */
    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Drawable drawable = null;
            try (InputStream in = new URL(uri.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not load " + uri + ": " + e);
            }
            final Drawable loaded = drawable;
            mainHandler.post(() -> listener.onImageLoaded(uri, loaded, loaded != null));
        }, "ImageManager").start();
    }
}
