/*
 * A Paper that turns finger movement into strokes. Each touch event extends a Path, and the whole
 * path is drawn onto the bitmap again. A flag records whether anything has been drawn since the
 * pad was made or cleared, and callers read it to decide whether there is a drawing to keep.
 */
package com.talbemex.scratchpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * The drawing pad: a finger draws on the paper in the current colour and line thickness.
 */
public class ScratchPad extends Paper {

	/**
	 * Holds only the current stroke; it is reset when a finger goes down.
	 */
	private final Path path = new Path();
	private boolean isSomeThingDrawn;

	/**
	 * A starting bitmap, such as a drawing kept from before, counts as something drawn.
	 */
	public ScratchPad(Context context, int width, int height, Bitmap bitmap) {
		super(context, width, height, bitmap);
		isSomeThingDrawn = bitmap != null;
	}

	public void setDrawColor(String color) {
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		paint.setColor(Color.parseColor(color));
	}

	public void setLineThickness(int thickness) {
		paint.setStrokeWidth(thickness);
	}

	public boolean getIsSomeThingDrawn() {
		return isSomeThingDrawn;
	}

	public void clearScratchPad() {
		clearPaper();
		isSomeThingDrawn = false;
	}

	public int getScratchPadWidth() {
		return paperBitmap.getWidth();
	}

	public int getScratchPadHeight() {
		return paperBitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.reset();
				path.moveTo(x, y);
				// A segment to the same point makes a tap with no movement leave a round dot.
				path.lineTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(x, y);
				break;
			default:
				// Other actions, such as a cancel, are not handled: nothing is drawn and the flag
				// is left as it was.
				return false;
		}
		paperCanvas.drawPath(path, paint);
		// Any handled down, move or up event counts as drawing.
		isSomeThingDrawn = true;
		invalidate();
		return true;
	}
}
