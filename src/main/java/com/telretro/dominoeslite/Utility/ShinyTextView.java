package com.telretro.dominoeslite.Utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telretro.dominoeslite.AttributeIds;

/**
 * A simple subclass of TextView for text with an outline
 * 
 * Takes the current text from the TextView and draws it with an outline when
 * outlining is enabled (via the XML attribute or setOutlined(true))
 * 
 */
public class ShinyTextView extends TextView {

	/**
	 * Reuse the dominoes font
	 */
	private static Typeface typeface = null;
	/**
	 * Determines if we should draw an outline
	 */
	private boolean outlined = false;

	/**
	 * Instantiates a new outlined text view
	 * 
	 * @param newContext
	 *            - The {@link android.content.Context}
	 */
	public ShinyTextView(final Context newContext) {
		// The font is loaded once into a static field and shared by every instance, so later views
		// skip reading the asset.
		super(newContext);
		// Loading from assets is skipped in the layout editor preview, where the view keeps its
		// default font.
		if (!isInEditMode()) {
			if (typeface == null) {
				typeface = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/Dominoes-Regular.ttf");
			}
			setTypeface(typeface);
		}
	}

	/**
	 * Instantiates a new outlined text view
	 * 
	 * @param newContext
	 *            - The {@link android.content.Context}
	 * @param attrs
	 *            - The XML attributes to use
	 */
	public ShinyTextView(final Context newContext, final AttributeSet attrs) {
		super(newContext, attrs);
		readAttributes(attrs);
	}

	/**
	 * Instantiates a new outlined text view
	 * 
	 * @param newContext
	 *            - The {@link android.content.Context}
	 * @param attrs
	 *            - The XML attributes to use
	 * @param defStyle
	 *            - The XML default style to use
	 */
	public ShinyTextView(final Context newContext, final AttributeSet attrs,
			final int defStyle) {
		super(newContext, attrs, defStyle);
		readAttributes(attrs);
	}

	private void readAttributes(final AttributeSet attrs) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				AttributeIds.attributeIds);

		// Get the value of "outlined" from the attribute set (make false by default)
		outlined = a.getBoolean(1, false);

		if (typeface == null) {
			// reuse the typeface for all instances
			typeface = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Dominoes-Regular.ttf");
		}
		setTypeface(typeface);
		// The TypedArray is recycled only after its values are read; it cannot be used after this.
		a.recycle();
	}

	/**
	 * Sets this textview to be outlined
	 * 
	 * @param outlined
	 *            - Set as true to enable outline drawing
	 */
	public final void setOutlined(final boolean outlined) {
		this.outlined = outlined;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TextView#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(final Canvas canvas) {
		if (outlined) {
			// Swap back and forth between stroke/fill to draw the outline

			// draw the background once and remove it, then draw the outline
			final Drawable background = getBackground();
			if (background != null) {
				super.draw(canvas);
				setBackgroundDrawable(null);
			}
			final ColorStateList currentTextColor = getTextColors();
			// The stroke pass is always black and 3 pixels wide, whatever colour the text has.
			super.setTextColor(Color.BLACK);
			super.getPaint().setStyle(Paint.Style.STROKE);
			super.getPaint().setStrokeWidth(3);
			super.draw(canvas);

			// return to fill, and then draw the fill on top of the outline
			super.getPaint().setStyle(Paint.Style.FILL);
			super.getPaint().setStrokeWidth(0);
			// The saved colour list is restored so the fill pass and later draws use the caller's
			// colours.
			super.setTextColor(currentTextColor);
			super.draw(canvas);
			if (background != null) {
				// The background is restored after drawing so later layout and draws still see it.
				setBackgroundDrawable(background);
			}

		} else {
			// just a regular old text draw
			super.draw(canvas);
		}
	}
}
