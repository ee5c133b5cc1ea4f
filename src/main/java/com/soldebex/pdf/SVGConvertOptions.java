package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

/**
 * An option parameter for SVG conversion.
 */
public class SVGConvertOptions extends OptionsBase {
	/**
	 * Constructor with default option.
	 */
	public SVGConvertOptions() {
		super();
	}

	/**
	 * Constructor with JSON string.
	 */
	public SVGConvertOptions(String json) {
		super(json);
	}

	/**
	 * Returns the native handle of b; being final, no subclass can return a different one.
	 */
	@Override
	final long b() {
		return b.__GetHandle();
	}

	/**
	 * Whether links are converted. Defaults to true.
	 */
	public boolean getConvertLinks() {
		Obj o = b.findObj("ConvertLinks");
		// A missing key and an explicit null both give the default, so this reads true until false
		// is stored with setConvertLinks.
		return (o == null || o.isNull() ? true : o.getBool());
	}

	/**
	 * Default font to use when creating text in the SVG document.
	 */
	public String getDefaultFontFamily() {
		Obj o = b.findObj("DefaultFontFamily");
		// An unset font family reads back as the empty string, never null.
		return (o == null || o.isNull() ? "" : o.getAsPDFText());
	}

	/**
	 * Font to fall back to when other fonts are not found on the system.
	 */
	public String getFallbackFontFamily() {
		Obj o = b.findObj("FallbackFontFamily");
		return (o == null || o.isNull() ? "" : o.getAsPDFText());
	}

	/**
	 * Fallback page height. Defaults to 0.
	 */
	public double getFallbackHeight() {
		Obj o = b.findObj("FallbackHeight");
		// Unset reads back as 0.0, so through this getter a stored 0 looks the same as an unset
		// value.
		return (o == null || o.isNull() ? 0.0 : o.getNumber());
	}

	/**
	 * Fallback page width. Defaults to 0.
	 */
	public double getFallbackWidth() {
		Obj o = b.findObj("FallbackWidth");
		return (o == null || o.isNull() ? 0.0 : o.getNumber());
	}

	/**
	 * If true, RGB colors will be treated as sRGB. Defaults to false.
	 */
	public boolean getForceSRGB() {
		Obj o = b.findObj("ForceSRGB");
		return (o == null || o.isNull() ? false : o.getBool());
	}

	/**
	 * Forces document / page height. Defaults to 0.
	 */
	public double getForcedHeight() {
		Obj o = b.findObj("ForcedHeight");
		return (o == null || o.isNull() ? 0.0 : o.getNumber());
	}

	/**
	 * Forces document / page width. Defaults to 0.
	 */
	public double getForcedWidth() {
		Obj o = b.findObj("ForcedWidth");
		return (o == null || o.isNull() ? 0.0 : o.getNumber());
	}
	
	/**
	 * If true, ICC profiles are honored in color conversion. Defaults to true.
	 */
	public boolean getHonorIccProfile() {
		Obj o = b.findObj("HonorIccProfile");
		// HonorIccProfile, ConvertLinks and Inline default to true; ForceSRGB defaults to false.
		return (o == null || o.isNull() ? true : o.getBool());
	}

	/**
	 * If true, external resources are inlined into the SVG document. Defaults to true.
	 */
	public boolean getInline() {
		Obj o = b.findObj("Inline");
		return (o == null || o.isNull() ? true : o.getBool());
	}

	/**
	 * Default language to be used during text flow.
	 */
	public String getLang() {
		Obj o = b.findObj("Lang");
		return (o == null || o.isNull() ? "" : o.getAsPDFText());
	}

	/**
	 * Sets whether links are converted.
	 */
	public SVGConvertOptions setConvertLinks(boolean link) {
		// Each setter returns this so calls can be chained, e.g. new
		// SVGConvertOptions().setInline(false).setForcedWidth(600).
		f("ConvertLinks", link);
		return this;
	}

	/**
	 * Default font to use when creating text in the SVG document.
	 */
	public SVGConvertOptions setDefaultFontFamily(String fontFamily) {
		// The key here must match the getter's findObj key exactly, or the stored value is never
		// read back.
		h("DefaultFontFamily", fontFamily);
		return this;
	}

	/**
	 * Font to fall back to when other fonts are not found on the system.
	 */
	public SVGConvertOptions setFallbackFontFamily(String fontFamily) {
		h("FallbackFontFamily", fontFamily);
		return this;
	}

	/**
	 * Sets the fallback page height.
	 */
	public SVGConvertOptions setFallbackHeight(double fallbackHeight) {
		g("FallbackHeight", fallbackHeight);
		return this;
	}

	/**
	 * Sets the fallback page width.
	 */
	public SVGConvertOptions setFallbackWidth(double fallbackWidth) {
		g("FallbackWidth", fallbackWidth);
		return this;
	}

	/**
	 * If true, RGB colors will be treated as sRGB.
	 */
	public SVGConvertOptions setForceSRGB(boolean forceSRGB) {
		f("ForceSRGB", forceSRGB);
		return this;
	}

	/**
	 * Forces document / page height.
	 */
	public SVGConvertOptions setForcedHeight(double forcedHeight) {
		g("ForcedHeight", forcedHeight);
		return this;
	}

	/**
	 * Forces document / page width.
	 */
	public SVGConvertOptions setForcedWidth(double forcedWidth) {
		g("ForcedWidth", forcedWidth);
		return this;
	}

	/**
	 * If true, ICC profiles are honored in color conversion.
	 */
	public SVGConvertOptions setHonorIccProfile(boolean honorIccProfile) {
		f("HonorIccProfile", honorIccProfile);
		return this;
	}

	/**
	 * If true, external resources are inlined into the SVG document.
	 */
	public SVGConvertOptions setInline(boolean inline) {
		f("Inline", inline);
		return this;
	}

	/**
	 * Default language to be used during text flow.
	 */
	public SVGConvertOptions setLang(String lang) {
		h("Lang", lang);
		return this;
	}
}
