package com.telretro.dominoeslite;

/**
 * Enumerated Type that indicates the current interactive state of the touch input system.
 * 
 */
enum TouchMode {
	UI_NONE,
	UI_TOPPLE,
	UI_DRAG_BLOCK,
	UI_ZOOM,
	UI_SCROLL
}
