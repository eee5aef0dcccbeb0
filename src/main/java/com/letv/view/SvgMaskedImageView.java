/*
 * The constructor reads the mask id and border colour from the attributes. If a mask is given,
 * loadMask parses the SVG once into mShape, in viewBox units, and sets mViewBox. On each draw,
 * onDraw maps mShape onto the current view size in the reused mScaled path, clips the image
 * drawing to it, and strokes the outline when a border colour was set. mShape stays null unless
 * parsing succeeded with a non-empty shape and a positive viewBox.
 */
package com.letv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Xml;
import android.widget.ImageView;

import com.dorrobex.A6961908129125.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ImageView shown only inside a shape read from an SVG raw resource (the mask attribute), with
 * the shape's outline drawn in smi_border_color. The shape is scaled from the SVG's viewBox to
 * the view. The SVG may hold circle, ellipse, rect and path elements (path commands M, L, H, V, C,
 * Q and Z, absolute or relative); with no mask, or one that cannot be read, the shape is the
 * largest circle that fits.
 */
public class SvgMaskedImageView extends ImageView {
	/**
	 * Matches one signed decimal with an optional exponent, such as -1.5, .5 or 2e3; a run like
	 * 1.5.5 splits into 1.5 and .5.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

	private Path mShape;
	private final RectF mViewBox = new RectF();
	private final Path mScaled = new Path();
	private final Matrix mMatrix = new Matrix();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * True only when the layout sets smi_border_color, so the default white is never drawn.
	 */
	private boolean mHasBorder = false;

	public SvgMaskedImageView(Context context) {
		this(context, null);
	}

	public SvgMaskedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SvgMaskedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SvgMaskedImageView, defStyle, 0);
			int maskId = a.getResourceId(R.styleable.SvgMaskedImageView_mask, 0);
			mHasBorder = a.hasValue(R.styleable.SvgMaskedImageView_smi_border_color);
			mBorderPaint.setColor(a.getColor(R.styleable.SvgMaskedImageView_smi_border_color, Color.WHITE));
			a.recycle();
			if (maskId != 0) {
				loadMask(maskId);
			}
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// A 2 dp stroke centred on the path, so half of it lies outside the clipped image.
		mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setScaleType(ScaleType.CENTER_CROP);
	}

	private void loadMask(int rawId) {
		Path shape = new Path();
		try {
			InputStream in = getResources().openRawResource(rawId);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Shapes from every matching element go into one path, so several elements
				// combine; other elements and their attributes are skipped.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					String name = parser.getName();
					if ("svg".equals(name)) {
						// Example: viewBox "0 0 100 50" sets the box to 0,0–100,50. Without four
						// numbers, the width and height attributes are used; a missing one gives
						// 0, and the mask is then not used.
						float[] box = numbers(parser.getAttributeValue(null, "viewBox"));
						if (box.length == 4) {
							mViewBox.set(box[0], box[1], box[0] + box[2], box[1] + box[3]);
						} else {
							mViewBox.set(0, 0, number(parser, "width"), number(parser, "height"));
						}
					} else if ("circle".equals(name)) {
						shape.addCircle(number(parser, "cx"), number(parser, "cy"), number(parser, "r"), Path.Direction.CW);
					} else if ("ellipse".equals(name)) {
						float cx = number(parser, "cx"), cy = number(parser, "cy");
						float rx = number(parser, "rx"), ry = number(parser, "ry");
						shape.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
					} else if ("rect".equals(name)) {
						float x = number(parser, "x"), y = number(parser, "y");
						shape.addRect(x, y, x + number(parser, "width"), y + number(parser, "height"), Path.Direction.CW);
					} else if ("path".equals(name)) {
						addPathData(shape, parser.getAttributeValue(null, "d"));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			shape = null;
		}
		if (shape != null && !shape.isEmpty() && mViewBox.width() > 0 && mViewBox.height() > 0) {
			mShape = shape;
		}
	}

	private static float number(XmlPullParser parser, String attribute) {
		float[] values = numbers(parser.getAttributeValue(null, attribute));
		// A missing attribute reads as 0, and a unit such as px is ignored because only the first
		// number is taken.
		return values.length > 0 ? values[0] : 0;
	}

	private static float[] numbers(String text) {
		if (text == null) {
			return new float[0];
		}
		Matcher m = NUMBER.matcher(text);
		// The text length is an upper bound on the count, since every number takes at least one
		// character.
		float[] values = new float[text.length()];
		int n = 0;
		while (m.find()) {
			values[n++] = Float.parseFloat(m.group());
		}
		float[] result = new float[n];
		System.arraycopy(values, 0, result, 0, n);
		return result;
	}

	private static void addPathData(Path path, String d) {
		if (d == null) {
			return;
		}
		// Each match is one command letter plus its argument text, up to the next listed letter.
		Matcher commands = Pattern.compile("([MmLlHhVvCcQqZz])([^MmLlHhVvCcQqZz]*)").matcher(d);
		float x = 0, y = 0, startX = 0, startY = 0;
		while (commands.find()) {
			char c = commands.group(1).charAt(0);
			boolean rel = Character.isLowerCase(c);
			float[] v = numbers(commands.group(2));
			switch (Character.toUpperCase(c)) {
			case 'M':
				// Pairs after the first pair of M draw lines. Each command repeats for every full
				// group of arguments, and a leftover partial group is dropped.
				for (int i = 0; i + 1 < v.length; i += 2) {
					x = rel ? x + v[i] : v[i];
					y = rel ? y + v[i + 1] : v[i + 1];
					if (i == 0) {
						path.moveTo(x, y);
						startX = x;
						startY = y;
					} else {
						path.lineTo(x, y);
					}
				}
				break;
			case 'L':
				for (int i = 0; i + 1 < v.length; i += 2) {
					x = rel ? x + v[i] : v[i];
					y = rel ? y + v[i + 1] : v[i + 1];
					path.lineTo(x, y);
				}
				break;
			case 'H':
				for (float value : v) {
					x = rel ? x + value : value;
					path.lineTo(x, y);
				}
				break;
			case 'V':
				for (float value : v) {
					y = rel ? y + value : value;
					path.lineTo(x, y);
				}
				break;
			case 'C':
				for (int i = 0; i + 5 < v.length; i += 6) {
					// Relative curve points are all offset from where the segment began; for
					// example, at (10,10), c 0 5 5 5 5 0 ends at (15,10).
					float ox = rel ? x : 0, oy = rel ? y : 0;
					path.cubicTo(ox + v[i], oy + v[i + 1], ox + v[i + 2], oy + v[i + 3], ox + v[i + 4], oy + v[i + 5]);
					x = ox + v[i + 4];
					y = oy + v[i + 5];
				}
				break;
			case 'Q':
				for (int i = 0; i + 3 < v.length; i += 4) {
					float ox = rel ? x : 0, oy = rel ? y : 0;
					path.quadTo(ox + v[i], oy + v[i + 1], ox + v[i + 2], oy + v[i + 3]);
					x = ox + v[i + 2];
					y = oy + v[i + 3];
				}
				break;
			case 'Z':
				path.close();
				// Closing returns the current point to the subpath's start, so following relative
				// commands measure from there.
				x = startX;
				y = startY;
				break;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		mScaled.reset();
		if (mShape != null) {
			// CENTER keeps the shape's aspect ratio and centres it; for example, a 100×50 viewBox
			// in a 300×300 view scales by 3 to 300×150 and is placed 75 px down.
			mMatrix.setRectToRect(mViewBox, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
			mShape.transform(mMatrix, mScaled);
		} else {
			mScaled.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mScaled);
		super.onDraw(canvas);
		canvas.restore();
		// The border is stroked after restore, so it is not clipped.
		if (mHasBorder) {
			canvas.drawPath(mScaled, mBorderPaint);
		}
	}
}
