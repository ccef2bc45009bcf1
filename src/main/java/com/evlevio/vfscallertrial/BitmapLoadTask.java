/*
 * Decodes an image file on a background thread and puts it into an ImageView back on the UI
 * thread. It can enlarge the picture, and it turns wide pictures to portrait. The ImageLoader
 * passed in does the decoding and holds the target sizes and the scaled switch. The view is held
 * only weakly, so a pending task does not keep it alive. The result is shown only while
 * ImageLoader.getBitmapTask still returns this task for the view, and a null decode or a failed
 * scaling step shows the placeholder drawable instead.
 */
package com.evlevio.vfscallertrial;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

	private final WeakReference<ImageView> imageViewRef;
    final ImageLoader loader;
    /**
     * Null until doInBackground runs on the worker thread; getImagePath returns whatever has been
     * recorded so far.
     */
    private String imagePath;
     
    public BitmapLoadTask(ImageLoader source, ImageView dest) {
        super();
        loader = source;
        imageViewRef = new WeakReference<ImageView>(dest);
     }
     
    @Override
    protected Bitmap doInBackground(String... args) {
        imagePath = args[0];     
        return loader.decodeBitmap(imagePath);
     }
     
    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    public String getImagePath() {
      return imagePath;
    }
   
    protected void showBitmap(Bitmap bmp) {
    if (imageViewRef != null) {
      final ImageView imageView = imageViewRef.get();
      final BitmapLoadTask task = ImageLoader.getBitmapTask(imageView);
      // If the view now reports a different task, this result is dropped so it cannot overwrite
      // that task's picture.
      if (this == task) { //make sure we are in right task
        if (bmp != null) {
             Matrix  matrix;
             Bitmap bmp2 = null;
             
             int bitmapWidth = bmp.getWidth();
             int bitmapHeight = bmp.getHeight();
             // Scaling plus rotation apply only to pictures wider than tall while loader.scaled is
             // set; square, tall and unscaled pictures all take the else branch and are never
             // rotated.
             if ((bitmapWidth > bitmapHeight) && (loader.scaled)) 
             {
                 // wide picture: scale down if needed and rotate to portrait
                 float heightRatio = (loader.heightScale)/bitmapHeight;
                 float widthRatio =  (loader.widthScale)/bitmapWidth;
                 boolean scale_ok = false;
                 // The bitmap is only ever enlarged, and only when both ratios exceed 1, by the
                 // smaller one. For example, a 400x300 bitmap with heightScale 900 and widthScale
                 // 800 gives ratios of 3 and 2, so it is scaled by 2 and then turned 90 degrees.
                 if ((heightRatio <=1.0f) || (widthRatio <= 1.0f))
                 {    heightRatio = 1.0f;
                 }
                 else if (heightRatio < widthRatio)
                 {
                     scale_ok = true;
                 }
                 else
                 {
                     heightRatio = widthRatio;
                     scale_ok = true;
                 }

                 matrix = new Matrix();
                 
                 if (scale_ok)
                    matrix.postScale(heightRatio, heightRatio);

                 
                 matrix.postRotate(90);
                 try {
                       // An OutOfMemoryError here leaves bmp2 null, which falls through to the
                       // placeholder further down.
                       bmp2 = Bitmap.createBitmap(bmp, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
                      
                 }
                 catch (OutOfMemoryError e)
                 {
                     Log.v("Exception", "outofmemory");
                     bmp2 = null;
                 }
                 if (bmp2 != null)
                     imageView.setImageBitmap(bmp2);
                 
            }
             else
             {
                 // Here the ratios are paired crosswise, height target over bitmap width. A
                 // 300x400 bitmap with targets 900 and 800 gives 3 and 2 and is enlarged by 2 to
                 // 600x800. When either ratio is 1 or less, the bitmap is shown as decoded.
                 float heightRatio = (loader.heightScale)/bitmapWidth;
                 float widthRatio =  (loader.widthScale)/bitmapHeight; 
                 boolean scale_ok = false;
                 if ((heightRatio <=1) || (widthRatio <= 1))
                 {    heightRatio = 1;
                 }
                 else if (heightRatio < widthRatio)
                 {
                     scale_ok = true;
                 }
                 else
                 {
                     heightRatio = widthRatio;
                     scale_ok = true;
                 }   
                 
                 if (scale_ok)
                 {
                     matrix = new Matrix();
                     matrix.postScale((heightRatio), heightRatio);
                     try {
                         bmp2 = Bitmap.createBitmap(bmp, 0, 0, bitmapWidth, bitmapHeight, matrix, false);

                     }
                     catch (OutOfMemoryError e)
                     {
                        Log.v("Exception", "outofmemory");   
                        bmp2 = null;
                     }
                 }
                 else
                     bmp2 = bmp;

                 if  (bmp2 != null)
                     imageView.setImageBitmap(bmp2);
             }

             // Reached only when createBitmap ran out of memory in either branch.
             if (bmp2 == null)
                 imageView.setImageResource(R.drawable.picture);
        }
        else {
            Log.v("Loadimage", "bmp is null");
          imageView.setImageResource(R.drawable.picture);
        }
      }
    }
   }
}
