/*
 * Builds a modal color picker dialog from an inflated layout: a vertical hue strip, a
 * saturation/brightness square and a row of fixed color swatches. The state is one HSV array plus
 * an alpha byte, and a selected-swatch value that overrides the HSV color while set. Touches on
 * the strip or square write the HSV array, then reposition the cursor or target and repaint the
 * preview text view. Call show() to display it. Pressing OK reports getCurrentColor() to the
 * listener, and Cancel or dismissing reports onCancel2.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrenex.maas360.android.richtexteditor.colorpicker.AmbilWarnaSquare;

public class ColorPickerDialog {

	/**
	 * TEXT repaints the preview's text color; BACKGROUND repaints the preview's background.
	 */
	public enum ColorDisplayMode {
		TEXT, BACKGROUND
	}

	/**
	 * onColorSelected fires only from the OK button. onCancel2 fires from both the Cancel button
	 * and the dialog's own cancel listener.
	 */
	public interface ColorPickerListener {
		public void onColorSelected(ColorPickerDialog dialog, int color);

		public void onCancel2(ColorPickerDialog dialog);
	}

	public final AlertDialog dialog;
	public final ColorDisplayMode displayMode;

	/**
	 * This byte is shifted into bits 24–31 of every color built by calculateColor.
	 */
	public int alpha;
	/**
	 * Integer.MAX_VALUE means no swatch is active. Every swatch constant is fully opaque, so none
	 * of them can equal this value.
	 */
	public int selectedColor = Integer.MAX_VALUE;
	/**
	 * Index 0 holds hue in degrees 0–360, and indexes 1 and 2 hold saturation and brightness in
	 * 0–1. It is shared by the touch handlers, the position updaters and calculateColor.
	 */
	public final float[] hsv = new float[3];

	public final View hueView;
	public final AmbilWarnaSquare satBriSquare;
	public final ImageView cursorView;
	public final ImageView targetView;
	public final TextView newColorText;

	public final ViewGroup container;

	public final ColorPickerListener listener;

	public final ImageView blackSwatch;
	public final ImageView graySwatch;
	public final ImageView ltGraySwatch;
	public final ImageView whiteSwatch;
	public final ImageView redSwatch;
	public final ImageView yellowSwatch;
	public final ImageView blueSwatch;
	public final ImageView greenSwatch;

	public ColorPickerDialog(final Context context,
			int color, final ColorPickerListener listener,
			final ColorDisplayMode displayMode, final String label) {
		this.listener = listener;
		this.displayMode = displayMode;

		// This forces full opacity, so alpha always starts at 255. For example, 0x00123456 becomes
		// 0xFF123456.
		color = color | 0xFF000000;

		Color.colorToHSV(color, hsv);

		alpha = Color.alpha(color);

		final View view = LayoutInflater.from(context).inflate(
				R.layout.ambilwarna_dialog, null);

		hueView = view.findViewById(R.id.ambilwarna_viewHue);
		satBriSquare = (AmbilWarnaSquare) view.findViewById(R.id.ambilwarna_viewSatBri);
		cursorView = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
		newColorText = (TextView) view.findViewById(R.id.ambilwarna_newColor_text);
		targetView = (ImageView) view.findViewById(R.id.ambilwarna_target);
		container = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);
		blackSwatch = (ImageView) view.findViewById(R.id.color_black);
		graySwatch = (ImageView) view.findViewById(R.id.color_gray);
		ltGraySwatch = (ImageView) view.findViewById(R.id.color_lt_gray);
		whiteSwatch = (ImageView) view.findViewById(R.id.color_white);
		redSwatch = (ImageView) view.findViewById(R.id.color_red);
		yellowSwatch = (ImageView) view.findViewById(R.id.color_yellow);
		blueSwatch = (ImageView) view.findViewById(R.id.color_blue);
		greenSwatch = (ImageView) view.findViewById(R.id.color_green);

		// The square must know the starting hue before its first draw.
		satBriSquare.setHue(getHue());
		updateColorDisplay(color);
		// A null or empty label leaves the layout's own text in place.
		if (!TextUtils.isEmpty(label)) {
			newColorText.setText(label);
		}

		// Each swatch sets selectedColor and repaints the preview, but leaves the hsv array alone.
		// The cursor and target therefore stay put, while OK still returns the swatch color.
		blackSwatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedColor = Color.BLACK;
				updateColorDisplay(Color.BLACK);
			}
		});

		graySwatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int grey = Color.GRAY;
				selectedColor = grey;
				updateColorDisplay(grey);
			}
		});

		ltGraySwatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ltGrey = Color.LTGRAY;
				selectedColor = ltGrey;
				updateColorDisplay(ltGrey);
			}
		});

		whiteSwatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedColor = Color.WHITE;
				updateColorDisplay(Color.WHITE);
			}
		});


		redSwatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedColor = Color.RED;
				updateColorDisplay(Color.RED);
			}
		});

		yellowSwatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedColor = Color.YELLOW;
				updateColorDisplay(Color.YELLOW);
			}
		});

		blueSwatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedColor = Color.BLUE;
				updateColorDisplay(Color.BLUE);
			}
		});

		greenSwatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedColor = Color.GREEN;
				updateColorDisplay(Color.GREEN);
			}
		});

		// DOWN, MOVE and UP all update the hue, so a single tap also picks a hue. Other actions
		// return false and are not consumed.
		hueView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					// Touching the strip cancels any swatch choice, so OK reports the HSV color.
					selectedColor = Integer.MAX_VALUE;
					float y = event.getY();
					if (y < 0.f)
						y = 0.f;
					if (y > hueView.getMeasuredHeight()) {
						y = hueView.getMeasuredHeight() - 0.001f; // to avoid
																	// looping
																	// from end
																	// to start.
					}

					// The top of the strip maps to 360 and the bottom to 0. For example, with a
					// height of 200 and y = 50, the hue is 360 - 1.8 × 50 = 270.
					float hue = 360.f - 360.f / hueView.getMeasuredHeight()
							* y;

					// A hue of 360 is stored as 0, which is the same red at the start of the
					// range.
					if (hue == 360.f)
						hue = 0.f;

					setHue(hue);
					satBriSquare.setHue(getHue());
					updateCursorPosition();
					updateColorDisplay(calculateColor());

					return true;
				}
				return false;
			}

		});

		// x and y are clamped to the square's measured bounds, so saturation and brightness stay
		// within 0–1.
		satBriSquare.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					selectedColor = Integer.MAX_VALUE;

					float x = event.getX();
					float y = event.getY();

					if (x < 0.f)
						x = 0.f;
					if (x > satBriSquare.getMeasuredWidth())
						x = satBriSquare.getMeasuredWidth();
					if (y < 0.f)
						y = 0.f;
					if (y > satBriSquare.getMeasuredHeight())
						y = satBriSquare.getMeasuredHeight();

					// Left to right maps to saturation 0 to 1, and top to bottom maps to
					// brightness 1 to 0. For example, with a width of 200 and x = 50, saturation
					// is 0.25.
					setSaturation(1.f / satBriSquare.getMeasuredWidth() * x);
					setBrightness(1.f - (1.f / satBriSquare
							.getMeasuredHeight() * y));

					updateTargetPosition();
					updateColorDisplay(calculateColor());
					return true;
				}

				return false;
			}

		});

		// The negative button and the cancel listener both route to onCancel2, so the listener
		// sees one cancel path.
		dialog = new AlertDialog.Builder(context)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (ColorPickerDialog.this.listener != null) {
									ColorPickerDialog.this.listener.onColorSelected(
											ColorPickerDialog.this,
											getCurrentColor());
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (ColorPickerDialog.this.listener != null) {
									ColorPickerDialog.this.listener.onCancel2(ColorPickerDialog.this);
								}
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (ColorPickerDialog.this.listener != null) {
							ColorPickerDialog.this.listener.onCancel2(ColorPickerDialog.this);
						}
					}
				})
				.create();

		// Zero spacing lets the inflated layout fill the dialog edge to edge.
		dialog.setView(view, 0, 0, 0, 0);

		// Measured sizes stay zero until the first layout pass. Positioning is done once at that
		// point, and the listener then removes itself so later layouts don't move the markers.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						updateCursorPosition();
						updateTargetPosition();

						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	public void show() {
		dialog.show();
	}

	/**
	 * The RGB from the hsv array is kept, and its alpha byte is replaced with the stored alpha.
	 */
	public final int calculateColor() {
		return Color.HSVToColor(hsv) & 0x00FFFFFF | (alpha << 24);
	}

	public final float getHue() {
		return hsv[0];
	}

	public final float getSaturation() {
		return hsv[1];
	}

	public final float getBrightness() {
		return hsv[2];
	}

	/**
	 * A swatch color wins while one is set; otherwise the color is rebuilt from hsv.
	 */
	public final int getCurrentColor() {
		return (selectedColor != Integer.MAX_VALUE) ? selectedColor
				: calculateColor();
	}

	public final void setHue(float hue) {
		hsv[0] = hue;
	}

	public final void setSaturation(float saturation) {
		hsv[1] = saturation;
	}

	public final void setBrightness(float brightness) {
		hsv[2] = brightness;
	}

	/**
	 * This is the inverse of the strip's touch mapping. Hue 90 on a strip 200 high gives y = 200 -
	 * 50 = 150.
	 */
	public void updateCursorPosition() {
		float y = getHue() * hueView.getMeasuredHeight() / 360.0f;
		y = hueView.getMeasuredHeight() - y;
		// Hue 0 would land at the bottom edge, so it is moved to the top to match the touch
		// mapping.
		if (y == hueView.getMeasuredHeight()) {
			y = 0.f;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
		// Margins are relative to the container's padded content area, and half the cursor size is
		// subtracted to center it on the point.
		layoutParams.leftMargin = (int) (hueView.getLeft()
				- Math.floor(cursorView.getMeasuredWidth() / 2) - container.getPaddingLeft());
		layoutParams.topMargin = (int) (hueView.getTop()
				+ y - Math.floor(cursorView.getMeasuredHeight() / 2) - container
				.getPaddingTop());
		cursorView.setLayoutParams(layoutParams);
	}

	/**
	 * For example, saturation 0.5 and brightness 0.25 on a 200 × 200 square put the target at x =
	 * 100, y = 150.
	 */
	public void updateTargetPosition() {
		float x = satBriSquare.getMeasuredWidth() * getSaturation();
		float y = satBriSquare.getMeasuredHeight()
				* (1.f - getBrightness());
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
		layoutParams.leftMargin = (int) (satBriSquare.getLeft() + x - Math.floor(targetView.getMeasuredWidth() / 2) - container.getPaddingLeft());
		layoutParams.topMargin = (int) (satBriSquare.getTop() + y - Math.floor(targetView.getMeasuredHeight() / 2) - container.getPaddingTop());
		targetView.setLayoutParams(layoutParams);
	}

	public final void updateColorDisplay(int newColor) {
		if (displayMode == ColorDisplayMode.TEXT) {
			this.newColorText.setTextColor(newColor);
		} else {
			this.newColorText.setBackgroundColor(newColor);
		}
	}
}
