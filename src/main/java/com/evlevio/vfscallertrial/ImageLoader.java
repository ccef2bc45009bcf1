/*
 * display stores the orientation flag and the screen size on the loader, then starts a task and
 * tags the view with it. decodeBitmap reads that same size to choose its sample rate.
 */
package com.evlevio.vfscallertrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a caller picture into an ImageView through a BitmapLoadTask. A landscape picture is
 * scaled and turned by the task; the screen size bounds the decoded bitmap.
 */
class ImageLoader {
	/**
	 * Overwritten by every display call, so one loader carries only the values of its latest call.
	 */
	boolean scaled = false;
	float heightScale = 0;
	float widthScale = 0;

	public void display(String path, ImageView imageView, boolean landscape, float screenHeight, float screenWidth) {
		scaled = landscape;
		heightScale = screenHeight;
		widthScale = screenWidth;
		BitmapLoadTask task = new BitmapLoadTask(this, imageView);
		// The view remembers its last task, so a result for an earlier task is dropped.
		imageView.setTag(task);
		task.execute(path);
	}

	static BitmapLoadTask getBitmapTask(ImageView imageView) {
		if (imageView != null && imageView.getTag() instanceof BitmapLoadTask)
			return (BitmapLoadTask) imageView.getTag();
		return null;
	}

	/**
	 * Decodes the file, sampled down by powers of two while both sides stay at least as large as
	 * the screen's longer and shorter sides. Returns null when the file does not decode.
	 */
	Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		float longSide = Math.max(heightScale, widthScale);
		float shortSide = Math.min(heightScale, widthScale);
		int sample = 1;
		// Example: a 1080 by 1920 screen and a 4000 by 3000 picture compare 4000/2=2000 and
		// 3000/2=1500 with 1920 and 1080; both pass, so sample becomes 2, and the next step fails
		// because 4000/4=1000. With no size recorded, shortSide is 0 and sample stays 1.
		while (shortSide > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= longSide
				&& Math.min(options.outWidth, options.outHeight) / (sample * 2) >= shortSide)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
