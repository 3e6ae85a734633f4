/*
 * Downloads one image over HTTPS in the background, puts it into an ImageView on the main thread,
 * and on success also makes a second view visible. On failure or cancellation the image is cleared
 * and the second view keeps whatever visibility it had.
 */
package com.app.store.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

// param == URL link
// progress indicator == void
// result == Bitmap
public class ImageLoadVisibleTask extends AsyncTask<String, Void, Bitmap>
{
    private final WeakReference<ImageView> imageViewRef;
    /**
     * Held strongly, unlike the target view; it is made visible only when a bitmap arrives.
     */
    private ImageView visibilityView;

    public ImageLoadVisibleTask(ImageView imageView, ImageView visibleView) {
        imageViewRef = new WeakReference<ImageView>(imageView);
        this.visibilityView = visibleView;
    }

    private Bitmap downloadBitmap(String url) {
        Bitmap b;
        HttpsURLConnection connection = null;
        try {
            // The cast means the URL must be https; another scheme throws, which the catch turns
            // into a null result.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return null;
            }

            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                b = BitmapFactory.decodeStream(inputStream);
            } else {
                return null;
            }
        }
        catch (Exception err)
        {
            return null;
        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return b;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadBitmap(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task clears the image and leaves visibilityView unchanged.
        if (isCancelled()) {
            bitmap = null;
        }

        // Set the Bitmap into the ImageView
        if (imageViewRef != null)
        {
            ImageView element = imageViewRef.get();
            if (element != null)
                if (bitmap != null)
                {
                    element.setImageBitmap(bitmap);
                    visibilityView.setVisibility(View.VISIBLE);
                }
                else
                {
                    element.setImageDrawable(null);
                }

        }
    }
}
