/*
 * Downloads one image over HTTPS in the background and puts it into an ImageView on the main
 * thread, clearing the view instead when the download fails or the task is cancelled.
 */
package com.app.store.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

// param == URL link
// progress indicator == void
// result == Bitmap
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap>
{
    /**
     * Weak, so a pending download does not keep a discarded view alive; onPostExecute skips the
     * view if it was collected.
     */
    private final WeakReference<ImageView> imageViewRef;

    public ImageLoadTask(ImageView imageView) {
        imageViewRef = new WeakReference<ImageView>(imageView);
    }

    private Bitmap downloadBitmap(String url)
    {
        Bitmap b;
        HttpsURLConnection connection = null;
        try
        {
            // The cast means the URL must be https; another scheme throws, which the catch turns
            // into a null result.
            connection = (HttpsURLConnection) new URL(url).openConnection();

            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK)
            {
                return null;
            }

            InputStream inputStream = connection.getInputStream();
            if (inputStream == null)
            {
                return null;
            }

            b = BitmapFactory.decodeStream(inputStream);

        }
        catch (Exception err)
        {
            return null;

        }
        finally
        {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return b;
    }

    @Override
    protected Bitmap doInBackground(String... params)
    {
        // Only the first URL is used.
        return downloadBitmap(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // A cancelled task clears the image rather than showing a late result.
        if (isCancelled())
        {
            bitmap = null;
        }

        // Set the Bitmap into the ImageView
        if (imageViewRef != null)
        {
            ImageView element = imageViewRef.get();
            if (element != null)
            {
                if (bitmap != null)
                {
                    element.setImageBitmap(bitmap);
                }
                else
                {
                    element.setImageDrawable(null);
                }
            }
        }
    }
}
