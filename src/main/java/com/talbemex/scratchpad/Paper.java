/*
 * A View whose content lives in an offscreen ARGB bitmap of a fixed size. Drawing goes to
 * paperCanvas; invalidate then makes onDraw copy the whole bitmap to the screen. Subclasses share
 * the canvas and the paint, so a colour or width set by one method stays for the next drawing.
 */
package com.talbemex.scratchpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A sheet of paper of a fixed size that keeps what is drawn on it in a bitmap.
 */
public class Paper extends View {

	protected final Bitmap paperBitmap;
	protected final Canvas paperCanvas;
	protected final Paint paint = new Paint();
	private final int paperColor;

	/**
	 * White paper with black ink.
	 */
	public Paper(Context context, int width, int height, Bitmap bitmap) {
		this(context, width, height, bitmap, "#ffffff", "#000000");
	}

	public Paper(Context context, int width, int height, Bitmap bitmap, String paperColor, String inkColor) {
		super(context);
		this.paperColor = Color.parseColor(paperColor);
		// A width or height of zero or less makes createBitmap throw.
		paperBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		paperCanvas = new Canvas(paperBitmap);
		// The paper colour is filled in first, so transparent parts of a starting bitmap show the
		// paper.
		paperCanvas.drawColor(this.paperColor);
		if (bitmap != null) {
			// The starting bitmap is drawn unscaled at the top left; any part beyond the paper's
			// size is cut off.
			paperCanvas.drawBitmap(bitmap, 0, 0, null);
		}
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor(inkColor));
		paint.setStyle(Paint.Style.STROKE);
		// Round caps make a zero-length stroke show as a dot.
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * Shows a line across the paper as thick as a stroke of the given thickness.
	 */
	public void drawSampleLine(int thickness) {
		// Wipes the earlier sample, so only the newest one is visible.
		paperCanvas.drawColor(paperColor);
		paint.setStrokeWidth(thickness);
		// The line is inset from each side by its own thickness. For example, on paper 200 wide
		// with thickness 10, it runs from x 10 to 190 at half the height.
		paperCanvas.drawLine(thickness, paperBitmap.getHeight() / 2f, paperBitmap.getWidth() - thickness,
				paperBitmap.getHeight() / 2f, paint);
		invalidate();
	}

	/**
	 * Shows a point of the given size in the middle of the paper.
	 */
	public void drawSamplePoint(int size) {
		paperCanvas.drawColor(paperColor);
		paint.setStrokeWidth(size);
		paperCanvas.drawPoint(paperBitmap.getWidth() / 2f, paperBitmap.getHeight() / 2f, paint);
		invalidate();
	}

	protected void clearPaper() {
		paperCanvas.drawColor(paperColor);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view is always exactly the bitmap's size.
		setMeasuredDimension(paperBitmap.getWidth(), paperBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(paperBitmap, 0, 0, null);
	}
}
