/*
 * Shows an image from a URL in an ImageView. The placeholder shows at once and the image loads off
 * the main thread. The view's tag holds the URL it was last bound to, so a load that ends after
 * a reused grid cell was bound to another URL is dropped; a failed load leaves the placeholder.
 */
package obmevex.wallpaper.japan1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AsynImageLoader {

    public void showImageAsyn(final ImageView imageView, final String url, int resId) {
        imageView.setImageResource(resId);
        imageView.setTag(url);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream is = new URL(url).openStream();
                    try {
                        return BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    Log.e("AsynImageLoader", "can't load " + url, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The cell may have been bound to another URL while this one loaded.
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
