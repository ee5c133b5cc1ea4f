package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

/**
 * An option parameter for text comparison.
 */
public class TextDiffOptions extends OptionsBase
{
	/**
	 * Constructor with default option.
	 */
	public TextDiffOptions()
	{
		super();
	}

	/**
	 * Constructor with JSON string.
	 */
	public TextDiffOptions(String json)
	{
		super(json);
	}

	/**
	 * Returns the native handle of b; being final, no subclass can return a different one.
	 */
	@Override
	final long b()
	{
		return b.__GetHandle();
	}

	/**
	 * Get color for deleted text.
	 */
	public ColorPt getColorA()
	{
		Obj o = b.findObj("ColorA");
		// Both a stored number and the fixed default pass through c. setColorA stores a(color)
		// under the same key.
		return c(o == null || o.isNull() ? -1682873.0 : o.getNumber());
	}

	/**
	 * Get color for inserted text.
	 */
	public ColorPt getColorB()
	{
		Obj o = b.findObj("ColorB");
		return c(o == null || o.isNull() ? -10688974.0 : o.getNumber());
	}

	/**
	 * Whether or not to compare styles.
	 */
	public boolean getCompareStyles()
	{
		Obj o = b.findObj("CompareStyles");
		return (o == null || o.isNull() ? false : o.getBool());
	}

	/**
	 * Whether or not to compare using Z order.
	 */
	public boolean getCompareUsingZOrder()
	{
		Obj o = b.findObj("CompareUsingZOrder");
		return (o == null || o.isNull() ? false : o.getBool());
	}

	/**
	 * Get color for extra move text.
	 */
	public ColorPt getExtraMoveColor()
	{
		Obj o = b.findObj("ExtraMoveColor");
		return c(o == null || o.isNull() ? -69040.0 : o.getNumber());
	}

	/**
	 * Whether or not to highlight extra move.
	 */
	public boolean getExtraMoveHighlight()
	{
		Obj o = b.findObj("ExtraMoveHighlight");
		return (o == null || o.isNull() ? false : o.getBool());
	}

	/**
	 * Get the opacity of text correspond to the extra move zone.
	 */
	public double getExtraMoveOpacity()
	{
		Obj o = b.findObj("ExtraMoveOpacity");
		// Opacity defaults are 0.8 for the extra move zone and 0.5 for each input. The setters
		// store the double as given, with no clamping.
		return (o == null || o.isNull() ? 0.8 : o.getNumber());
	}

	/**
	 * Get the opacity of first input text in comparison result.
	 */
	public double getOpacityA()
	{
		Obj o = b.findObj("OpacityA");
		return (o == null || o.isNull() ? 0.5 : o.getNumber());
	}

	/**
	 * Get the opacity of second input text in comparison result.
	 */
	public double getOpacityB()
	{
		Obj o = b.findObj("OpacityB");
		return (o == null || o.isNull() ? 0.5 : o.getNumber());
	}

	/**
	 * Whether or not to show placeholders.
	 */
	public boolean getShowPlaceholders()
	{
		Obj o = b.findObj("ShowPlaceholders");
		// ShowPlaceholders is the only boolean option here that defaults to true.
		return (o == null || o.isNull() ? true : o.getBool());
	}

	/**
	 * Add a group of rectangles to be ignored in comparison on a specified page of
	 * the document.
	 *
	 * @param ignoreZones A RectCollection of the rectangles to be ignored in
	 *                    comparison.
	 * @param pageNum     A one based integer page number.
	 */
	public TextDiffOptions addIgnoreZonesForPage(RectCollection ignoreZones, int pageNum)
	{
		// Turns the one-based page number into a zero-based one: page 1 is passed as 0, page 3 as
		// 2. The value is not checked here, so 0 is passed as -1.
		d("IgnoreZones", ignoreZones, pageNum - 1);
		return this;
	}

	/**
	 * Set color for deleted text.
	 */
	public TextDiffOptions setColorA(ColorPt color)
	{
		// Colors go through a before they are stored. Opacities are stored as raw doubles with
		// putNumber.
		b.putNumber("ColorA", a(color));
		return this;
	}

	/**
	 * Set color for inserted text.
	 */
	public TextDiffOptions setColorB(ColorPt color)
	{
		b.putNumber("ColorB", a(color));
		return this;
	}

	/**
	 * Set whether or not to compare styles.
	 */
	public TextDiffOptions setCompareStyles(boolean compareStyles)
	{
		f("CompareStyles", compareStyles);
		return this;
	}

	/**
	 * Set whether or not to compare using Z order.
	 */
	public TextDiffOptions setCompareUsingZOrder(boolean compareUsingZOrder)
	{
		f("CompareUsingZOrder", compareUsingZOrder);
		return this;
	}

	/**
	 * Set color for extra move text.
	 */
	public TextDiffOptions setExtraMoveColor(ColorPt color)
	{
		b.putNumber("ExtraMoveColor", a(color));
		return this;
	}

	/**
	 * Set whether or not to highlight extra move.
	 */
	public TextDiffOptions setExtraMoveHighlight(boolean highlight)
	{
		f("ExtraMoveHighlight", highlight);
		return this;
	}

	/**
	 * Set the opacity of text correspond to the extra move zone.
	 */
	public TextDiffOptions setExtraMoveOpacity(double opacity)
	{
		b.putNumber("ExtraMoveOpacity", opacity);
		return this;
	}

	/**
	 * Set the opacity of first input text in comparison result.
	 */
	public TextDiffOptions setOpacityA(double opacity)
	{
		b.putNumber("OpacityA", opacity);
		return this;
	}

	/**
	 * Set the opacity of second input text in comparison result.
	 */
	public TextDiffOptions setOpacityB(double opacity)
	{
		b.putNumber("OpacityB", opacity);
		return this;
	}

	/**
	 * Set whether or not to show placeholders.
	 */
	public TextDiffOptions setShowPlaceholders(boolean show)
	{
		f("ShowPlaceholders", show);
		return this;
	}
}
