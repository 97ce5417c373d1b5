package ru.quavinia.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@Deprecated
public class UrlImageGetter implements Html.ImageGetter {
    TextView textView;

    public UrlImageGetter(TextView t, Context context)
    {
        this.textView = t;
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();

        // load the image in the background; the placeholder is filled in when it arrives
        new ImageGetterAsyncTask(urlDrawable).execute(source);

        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            return downloadDrawable(source);
        }

        /**
         * Runs on the UI thread. A failed download leaves the placeholder empty, and it draws
         * nothing.
         */
        @Override
        protected void onPostExecute(Drawable result) {
            // change the reference of the current drawable to the result
            // from the HTTP call
            if (result != null) {
                urlDrawable.drawable = result;
                urlDrawable.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());

                // redraw the image by invalidating the container
                UrlImageGetter.this.textView.invalidate();
                UrlImageGetter.this.textView.setText(UrlImageGetter.this.textView.getText());
            }
        }

        /**
         * Returns null on a non-200 response or on any error; all Throwables are caught here.
         */
        public Drawable downloadDrawable(String source) {

            HttpURLConnection urlConnection=null;
            try{
                URL myUrl = new URL(source);
                // get url connection
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(myUrl.openConnection());

                // no request body is sent
                urlConnection.setDoOutput(false);

                // how long the program should wait to connect
                urlConnection.setConnectTimeout(3000);

                // send the request as GET
                urlConnection.setRequestMethod("GET");

                // Sent as a custom request header with the value 5000.
                urlConnection.setRequestProperty( "LimitRequestLine", "5000" );

                // try to connect
                urlConnection.connect();

                // read the response
                if(urlConnection.getResponseCode() == 200) {
                    InputStream input = urlConnection.getInputStream();
                    // createFromStream can return null for data it cannot decode; setBounds would
                    // then throw, and the catch below turns that into a null result.
                    Drawable drawable = Drawable.createFromStream(input, "src");
                    input.close();
                    // set the correct bound according to the result from HTTP call
                    drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0
                            + drawable.getIntrinsicHeight());

                    return drawable;
                }
            }
            catch(MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
            finally {

                // close the connection
                if(urlConnection!=null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }
    }

    /**
     * Placeholder that delegates drawing to the downloaded drawable once it is set.
     */
    public class URLDrawable extends BitmapDrawable {

        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // draw the loaded image, if any
            if(drawable != null)
            {
                drawable.draw(canvas);
            }
        }
    }
}
