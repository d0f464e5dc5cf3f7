/*
 * Drawable kinds a themes file item may declare in its type attribute.
 */
package com.telretro.dominoeslite.loaders;

enum DrawableType
{
    None, BitmapDrawable, AnimationDrawable;
}
