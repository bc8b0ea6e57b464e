/*
 * An ImageView that crops its image to fill its bounds and draws only inside the largest circle
 * centred in them.
 */
package com.info.familyplug.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fills its bounds (centre crop) and shows the image cut to the largest circle
 * that fits.
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused on each draw so onDraw allocates no new Path.
	 */
	private final Path clip = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt from the current size on every draw, so a resize keeps the circle right: 200x120
		// gives radius 60 centred at (100, 60).
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip from reaching later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
