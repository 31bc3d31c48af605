/*
 * Draws the drawable cut to a circle whose diameter is the view's shorter side, centred in the
 * view. The ring colours and width are read once at construction. Each onDraw turns the drawable
 * into a bitmap and strokes the rings from the outside in, taking one ring width off the radius
 * for each. It then fills what is left with a bitmap shader scaled to centre-crop.
 */
package com.sollavan.bandle.utilandviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sollavan.bandle.R;

/**
 * An ImageView drawn as a circle, centre-cropped, with up to two rings: border_outside_color
 * outside, border_inside_color within it, each border_thickness wide (a color of 0 draws no ring).
 */
public class RoundImageView extends ImageView {
	private int mBorderThickness;
	private int mBorderInsideColor;
	private int mBorderOutsideColor;
	/**
	 * Shared by the ring strokes and the image fill, so onDraw resets its shader and style before
	 * each use.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A missing attribute reads as 0, which means no ring and a zero-width stroke. The array
		// is recycled only after the last read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int diameter = Math.min(getWidth(), getHeight());
		// A view with no drawable, or not yet laid out, draws nothing.
		if (drawable == null || diameter == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, diameter);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = diameter / 2f;
		// Clears the shader left by the previous draw, or the rings would be painted with the
		// image.
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderThickness);
		if (mBorderOutsideColor != 0) {
			mPaint.setColor(mBorderOutsideColor);
			// A stroke is centred on its circle, so the circle sits half a width in. Example:
			// diameter 100 and width 5 put the outside ring at 47.5 and the inside ring at 42.5,
			// leaving an image radius of 40.
			canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mPaint);
			radius -= mBorderThickness;
		}
		if (mBorderInsideColor != 0) {
			mPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mPaint);
			radius -= mBorderThickness;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Centre-crop makes the bitmap's shorter side span the circle. A 400x200 bitmap drawn at
		// radius 40 gets scale 0.4 and becomes 160x80, then is shifted so its centre lands on cx,
		// cy.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	private Bitmap toBitmap(Drawable drawable, int size) {
		// The bitmap a BitmapDrawable holds is used as is, with no new bitmap drawn.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as plain colours, are drawn at the view's
		// diameter instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
