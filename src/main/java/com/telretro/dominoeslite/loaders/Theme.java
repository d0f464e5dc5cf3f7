package com.telretro.dominoeslite.loaders;

import java.util.HashMap;

/**
 * A named set of drawable resource ids and colours, keyed by ThemeElement.
 */
public final class Theme
{
    // Use to access theme resources like drawables and such
    private DrawableFactory factory;

    // A list of all the theme elements and their associated id
    private HashMap drawableIds, colours;

    // The name of the theme
    public String name;



    public Theme(DrawableFactory factory, String name)
    {
        this.drawableIds = new HashMap();
        this.colours = new HashMap();

        this.factory = factory;
        this.name = name;
    }

    public final int getDrawableId(ThemeElement e)
    {
        // 0 for an unset element, which getDrawable then finds in neither id list and so returns
        // null for.
        if(drawableIds.containsKey(e))
            return ((Integer)drawableIds.get(e)).intValue();
        else
            return 0;
    }

    public final void setDrawableId(ThemeElement e, int id)
    {
        // A repeated element replaces its earlier id.
        drawableIds.put(e, id);
    }
    
    public final int getColour(ThemeElement e)
    {
        if(colours.containsKey(e))
            return ((Integer)colours.get(e)).intValue();
        else
            return 0;
    }

    public final void setColour(ThemeElement e, int colour)
    {
        colours.put(e, colour);
    }
}
