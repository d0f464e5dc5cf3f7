package com.telretro.dominoeslite;

/**
 * Holds the attribute definitions used by the custom widgets.
 */
public final class AttributeIds {

	/**
	 * The order must match the custom widgets' attribute lookups, which read values by index.
	 */
	public static final int[] attributeIds = new int[]{
		R.attr.uiLinks, 
		R.attr.tileOrientation
	};
}
