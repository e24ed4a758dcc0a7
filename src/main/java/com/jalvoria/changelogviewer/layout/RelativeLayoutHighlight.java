/*
 * RelativeLayout that paints a translucent white gradient over a curved region of itself; the
 * shape is rebuilt after each layout and drawn in onDraw, before the children are drawn on top.
 */
package com.jalvoria.changelogviewer.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutHighlight extends RelativeLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	
	private final int[] gradientColors = {Color.parseColor("#00FFFFFF"), Color.parseColor("#C8FFFFFF")};
	private Shader shader;
	
	final Path path = new Path();
	
	public RelativeLayoutHighlight(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With a shader set, only this alpha still counts: 70/255 scales the gradient, so its
		// bottom alpha of 0xC8 (200) ends near 55.
		paint.setColor(0xff800000);
		paint.setAlpha(70);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShape();
	}

	private void updateShape(){
		shader = new LinearGradient(0, 0, 0, getHeight(), gradientColors, new float[]{0, 1}, Shader.TileMode.CLAMP);
			
		paint.setShader(shader);
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth(), getHeight());
		// Curves back to the top-left through a control point at half the width and 95% of the
		// height; for a 200×100 view that point is (100, 95).
		path.quadTo(getWidth() * 0.50f, getHeight() * 0.95f, 0, 0);
		path.close();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

}
