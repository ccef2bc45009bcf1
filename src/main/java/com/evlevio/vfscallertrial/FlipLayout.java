/*
 * Lays out its children in a frame but draws them rotated 90 degrees counterclockwise and shifted
 * down by the smaller screen dimension, for example from 1080 by 1920 pixels. Touch coordinates
 * are mapped back through the inverse matrix so that events reach the child drawn under the
 * finger.
 */
package com.evlevio.vfscallertrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 
 * Layout can flip 90 degrees.
 * 
 */
public class FlipLayout extends FrameLayout {

private Matrix drawMatrix = new Matrix();
private Matrix inverseMatrix = new Matrix();
private float points[] = new float[2];

public FlipLayout(Context context, AttributeSet attrs, int defStyle) {
	
	super(context, attrs, defStyle);
	
	setupMatrix(context);
}

public FlipLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	setupMatrix(context);
}

public FlipLayout(Context context) {
	super(context);
	setupMatrix(context);
}

/**
 * With pivot 1080, a child point (x, y) is drawn at (y, 1080 - x), so the child's origin lands at
 * (0, 1080); the screen size is read once, at construction.
 */
private void setupMatrix(Context context) {
	
	int height = context.getResources().getDisplayMetrics().heightPixels;
	int width = context.getResources().getDisplayMetrics().widthPixels;
	// Picking the smaller screen dimension as the translation offset.  
	int pivot = Math.min(height, width);
	
	drawMatrix.postRotate(-90.0f);
	drawMatrix.postTranslate(0, pivot);
	
	drawMatrix.invert(inverseMatrix);
}

@Override
protected void dispatchDraw(Canvas canvas) {
	canvas.save();
	// setMatrix replaces the canvas's whole matrix, and save and restore bring back the previous
	// one after the children have drawn.
	canvas.setMatrix(drawMatrix);
	super.dispatchDraw(canvas);
	canvas.restore();
}

@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	points[0] = ev.getX();
	points[1] = ev.getY();
	// Map points using inverse matrix. Copies in place. 
	inverseMatrix.mapPoints(points);
	
	// The cast to int drops the fractional part of the mapped coordinates.
	ev.setLocation((int) points[0], (int) points[1]);
	
	return super.dispatchTouchEvent(ev);
}

}
