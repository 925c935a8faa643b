/*
 * Downloads a social-network image and hands it to native code as Base64 through
 * onImageDownloaded, keyed by network id and URL. downloadImage runs through
 * MCSocialCpp.invokeUiThreadIfNeeded and picks one of two paths: Google Games URLs load through
 * Play services ImageManager with a shared listener that re-encodes the bitmap as PNG, while every
 * other network gets an AsyncTask that reads the raw bytes from the URL. Both paths signal failure
 * by sending an empty string as the data and deliver through
 * MCSocialCpp.threadHelper.runOnNecessaryThread.
 */
package com.my.mcsocial;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;

import games.my.mrgs.MRGSAuthenticationNetwork;
import games.my.mrgs.MRGService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MCSocialImageLoader {

    // Listener for Google Games images
    private static class LoadListener implements ImageManager.OnImageLoadedListener {

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            // The listener is shared and holds no per-request state, so the URL comes from the
            // callback and the network id is always GOOGLE_GAMES.
            final String url = uri.toString();

            // Anything other than the requested BitmapDrawable is reported as an empty string, the
            // same as a failed load.
            if (isRequestedDrawable && drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect and the image's first
                // format is not kept.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                final String data = bytesToBase64(stream.toByteArray());

                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), url, data);
                    }
                });
            } else {
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), url, "");
                    }
                });
            }
        }
    }// end LoadListener

    /**
     * One listener instance is shared by every Google Games request.
     */
    private static final LoadListener mListener = new LoadListener();

    public static void downloadImage(final int socialId, final String url) {
        MCSocialCpp.invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                if (socialId == MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue()) {
                    ImageManager.create(MRGService.getAppContext()).loadImage(mListener, Uri.parse(url));
                } else {
                    DownloadImageTask task = new DownloadImageTask(socialId);
                    // An AsyncTask can run only once, so each URL gets a new task; execute is
                    // called here from within the UI-thread runnable.
                    task.execute(url);
                }
            }
        });
    }

    // Async task for downloading images from networks other than Google Games
    private static class DownloadImageTask extends AsyncTask<String, Void, Void> {

        private final int mSocialId;

        public DownloadImageTask(int socialId) {
            mSocialId = socialId;
        }

        protected Void doInBackground(String... urls) {
            // Only the first URL is read; downloadImage always passes exactly one.
            final String url = urls[0];
            InputStream in = null;

            try {
                in = new URL(url).openStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                byte[] buffer = new byte[4096];
                int n;
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    output.write(buffer, 0, n);
                }

                final String bytesStr = bytesToBase64(output.toByteArray());
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(mSocialId, url, bytesStr);
                    }
                });
            } catch (final Exception e) {
                // Any failure, such as a malformed URL or a network error, is logged and sent as
                // empty data.
                Log.e("MCSocialCpp.log", "Error while loading image '" + url + "': " + e.getMessage());
                MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageDownloaded(mSocialId, url, "");
                    }
                });
            } finally {
                // The stream is closed on both the success and failure paths; a close error is
                // only printed, since the result has already been posted.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }// end DownloadImageTask

    // Callback
    private native static void onImageDownloaded(int socialId, String url, String message);

    private static String bytesToBase64(byte[] byteArray) {
        // NO_WRAP keeps the output on one line with no line breaks, e.g. bytes 1, 2, 3 give
        // "AQID".
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }
}// end MCSocialImageLoader
