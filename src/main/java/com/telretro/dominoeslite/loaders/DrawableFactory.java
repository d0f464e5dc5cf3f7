/*
 * Singleton that reads a themes XML file into named Theme objects, each mapping ThemeElement
 * values to resource ids and colours, then decodes bitmaps and frame animations on demand and
 * caches them by resource id. load builds the instance once, and getInstance returns null until it
 * has. setTheme must pick a theme before getDrawable and getColour return anything but null or 0.
 * The getters hand out drawables built from the cached one's constant state, so they share its
 * bitmap. releaseUnused and removeDrawable recycle cached bitmaps and evict their entries, sparing
 * persistent ids in releaseUnused.
 */
package com.telretro.dominoeslite.loaders;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.telretro.dominoeslite.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DrawableFactory
{
    // A drawable cache
    private HashMap drawables;            

    // Lists of ids of cached drawables, one for bitmaps,
    // the other for animations
    private Vector bitmapIds;
    /**
     * Filled while parsing themes; getDrawable checks membership here to choose between bitmap
     * decoding and animation loading for an uncached id.
     */
    private Vector animationIds;

    // Ids which are excluded from release
    private Vector persistentIds;

    // Current theme
    private Theme currentTheme;

    // All available themes
    private HashMap themes;    

    // The single factory instance
    private static DrawableFactory instance = null;



    // Reference this pointer to get the factory
    public static DrawableFactory getInstance()
    {
        // Null until load has completed without error.
        return instance;
    }


    // Loads the factory if it hasn't been prior.
    // Returns the factory
    public static DrawableFactory load(Context context, XmlResourceParser xml)
    {
        // Once built, later calls return the same instance and ignore the context and parser
        // passed in.
        if(instance != null)
            return instance;
        else
            return createInstance(context, xml);
    }

    private void cacheDrawable(int id, Drawable asset)
    {
        // The int key is boxed to Integer; an existing entry for the id is replaced without
        // recycling its bitmap.
        drawables.put(id, asset);
    }

    // Loads an animation from its XML definition, decoding each frame
    // resource param -> animation resource
    private static AnimationDrawable loadAnimation(Context context, int resource)
    {
        AnimationDrawable animation = new AnimationDrawable();

        try
        {
            Resources res = context.getResources();
            // The resource must be an XML resource, which is why parseTheme resolves animation
            // paths under the "xml" type.
            XmlResourceParser animationDef = res.getXml(resource);

            int drawableId = -1;

            // Begin looping XML tags
            animationDef.next();
            for(int eventType = animationDef.getEventType();
                !(eventType == XmlPullParser.END_DOCUMENT);
                    eventType = animationDef.next())
            {
                // If the current element is of type START_TAG
                // (XmlPullParser ensures a start tag always has an end tag)
                if(animationDef.getEventType() == XmlPullParser.START_TAG)
                {
                    // If the current tag is an animation-list tag
                    if(animationDef.getName().contentEquals("animation-list"))
                    {
                        // Set animation properties
                        Boolean once = animationDef.getAttributeBooleanValue(
                                "http://schemas.android.com/apk/res/android",
                                "oneshot", false);
                        // Defaults to false when the attribute is absent, so the animation loops.
                        animation.setOneShot(once);
                    }
                    // If the current tag is an item tag
                    else if(animationDef.getName().contentEquals("item"))
                    {
                        // Get the ID to a frame and decode it
                        drawableId = animationDef.getAttributeResourceValue(
                                "http://schemas.android.com/apk/res/android",
                                "drawable", -1);
                        Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId);
                        BitmapDrawable frame = new BitmapDrawable(res, bitmap);

                        // Every frame gets 100 ms; no duration attribute is read from the item
                        // tag.
                        animation.addFrame(frame, 100);
                    }
                }
            }

            animationDef.close();
        }
        catch(XmlPullParserException e)
        {
            Log.e("DrawableFactory", "XmlPullParserException while loading animation", e);
        }
        catch(IOException e)
        {
            Log.e("DrawableFactory", "IOException while loading animation", e);
        }
        catch(Exception e)
        {
            Log.e("DrawableFactory", "Exception while loading animation", e);
        }

        // Returned even after an exception, holding whatever frames were added before it, possibly
        // none.
        return animation;
    }

    // Factory initialization where it loads the definitions contained
    // in the themes file
    private static DrawableFactory createInstance(Context context, XmlResourceParser xml)
    {
        // On any failure the outer catch closes the parser and rethrows unchecked, so load can
        // throw a plain Exception without declaring it.
        try
        {
            try
            {
                // The field is assigned only after the constructor returns, so a failed build
                // leaves it null and a later load tries again.
                instance = new DrawableFactory(context, xml);
            }
            catch(Resources.NotFoundException e)
            {
                // Each checked failure is logged and rewrapped as a plain Exception whose message
                // carries the detail.
                Log.e("DrawableFactory", "Themes file not found!");
                throw new Exception("Themes file not found!");
            }
            catch(XmlPullParserException e)
            {
                Log.e("DrawableFactory", "Themes file parsing error! Line: " + e.getLineNumber() +
                        " detail: " + e.getDetail());
                throw new Exception("Themes file parsing error! Line: " + e.getLineNumber() +
                        " detail: " + e.getDetail());
            }
            catch(IOException e)
            {
                Log.e("DrawableFactory", "Themes file IO error! Detail: " + e.getMessage());
                throw new Exception("Themes file IO error! Detail: " + e.getMessage());
            }
            catch(Exception e)
            {
                Log.e("DrawableFactory", "Init exception. Detail: " + e.getMessage());
                throw new Exception("DrawableFactory Init exception. Detail: " + e.getMessage());
            }

            return instance;
        }
        catch(Throwable t)
        {
            // The constructor closes the parser only once the whole file is read.
            xml.close();
            // sneakyThrow never returns; the throw keyword just tells the compiler this path ends
            // here.
            throw sneakyThrow(t);
        }
    }

    // Recycles the bitmaps of a cached drawable
    private void recycleDrawable(int i)
    {
        // An id that is not cached yields null and nothing is done.
        Drawable asset = (Drawable)drawables.get(i);

        if(asset != null)
        {
            if(asset instanceof BitmapDrawable)
            {
                Bitmap bitmap = ((BitmapDrawable)asset).getBitmap();
                // Drawables already handed out share this bitmap, which is why the getters test
                // isRecycled on their copies.
                bitmap.recycle();
            }
            else if(asset instanceof AnimationDrawable)
            {
                AnimationDrawable ad = (AnimationDrawable)asset;

                // Only BitmapDrawable frames are recycled; other frame types are left alone.
                for(int j = 0; j < ad.getNumberOfFrames(); j++)
                {
                    if(ad.getFrame(j) instanceof BitmapDrawable)
                    {
                        Bitmap bitmap = ((BitmapDrawable)ad.getFrame(j)).getBitmap();
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    // Construction via parser
    private DrawableFactory(Context context, XmlResourceParser xml)
    throws IOException, XmlPullParserException
    {
        // Raw collections: keys and stored ids are boxed Integers.
        this.drawables = new HashMap();

        this.bitmapIds = new Vector();
        this.animationIds = new Vector();
        this.persistentIds = new Vector();

        // Stays null until setTheme finds a matching name.
        this.currentTheme = null;

        this.themes = new HashMap();

        // Loads the definitions in themes file
        xml.next();
        // parseTheme consumes everything up to its own closing theme tag, so this loop resumes
        // after each theme and ignores other top-level tags.
        for(int eventType = xml.getEventType();
            !(eventType == XmlPullParser.END_DOCUMENT);
                eventType = xml.next())
        {
            if(xml.getEventType() == XmlPullParser.START_TAG)
            {
                if(xml.getName().contentEquals("theme"))
                {
                    parseTheme(context, xml);
                }
            }
        }
        // Reached only after the whole file has been read; on failure createInstance closes the
        // parser instead.
        xml.close();
    }



    // Parse theme from themes file
    private void parseTheme(Context context, XmlResourceParser xml)
    {
        try
        {
            // Gather the theme's information
            String themeName = xml.getAttributeValue(null, "name");

            // Add it to the HashMap of themes
            Theme theme = new Theme(this, themeName);
            themes.put(themeName, theme);

            // Begin looping XML tags
            xml.next();
            // Stops at the closing theme tag, or at end of document if the file is truncated; tags
            // other than item and colour are skipped.
            for(int eventType = xml.getEventType();
                !((eventType == XmlPullParser.END_TAG) &&
                  (xml.getName().contentEquals("theme"))) &&
                !(eventType == XmlPullParser.END_DOCUMENT);
                    eventType = xml.next())
            {
                if(eventType == XmlPullParser.START_TAG)
                {
                    String tag = xml.getName();

                    if(tag.contentEquals("item"))
                    {
                        String id = xml.getAttributeValue(null, "content");
                        String path = xml.getAttributeValue(null, "drawable");
                        
                        String type = xml.getAttributeValue(null, "type");
                        // A missing type stays None and falls into the error branch; an unknown
                        // type or content name makes valueOf throw IllegalArgumentException.
                        DrawableType t = DrawableType.None;
                        if(type != null)
                            t = DrawableType.valueOf(type);

                        ThemeElement themeElement = ThemeElement.valueOf(id);

                        // Resolve the resource id by name within the application package
                        Resources resources = context.getResources();

                        if(t == DrawableType.BitmapDrawable)
                        {
                            // getIdentifier returns 0 when no drawable matches the name, and that
                            // 0 is stored like any other id.
                            int drawableId = resources.getIdentifier(path, "drawable", 
                                    context.getPackageName());
                            theme.setDrawableId(themeElement, drawableId);

                            bitmapIds.add(drawableId);
                        }
                        else if(t == DrawableType.AnimationDrawable)
                        {
                            // Animations are looked up as XML resources because loadAnimation
                            // reads them with getXml.
                            int drawableId = resources.getIdentifier(path, "xml", 
                                    context.getPackageName());
                            theme.setDrawableId(themeElement, drawableId);

                            animationIds.add(drawableId);
                        }
                        else
                        {
                            Log.e("DrawableFactory", "DrawableContent " + id + " has unknown drawable type");
                            throw new Exception("DrawableContent " + id + " has unknown drawable type");
                        }
                    }
                    else if(tag.contentEquals("colour"))
                    {
                        String id = xml.getAttributeValue(null, "content");
                        String value = xml.getAttributeValue(null, "value");

                        // Color.parseColor takes forms such as "#FF0000", giving 0xFFFF0000, and
                        // throws IllegalArgumentException on text it cannot parse.
                        theme.setColour(ThemeElement.valueOf(id), Color.parseColor(value));
                    }
                }
            }
        }
        catch(Throwable t)
        {
            // Any failure, including the exceptions thrown above, leaves the constructor unchecked
            // and is rewrapped by createInstance.
            throw sneakyThrow(t);
        }
    }


    public final int getColour(ThemeElement content)
    {
        // 0 when no theme is set; Theme.getColour also gives 0 for an element with no colour.
        return (currentTheme == null ? 0 : currentTheme.getColour(content));
    }

    /**
     * Works by raw resource id, independent of the current theme, and caches each bitmap it
     * decodes.
     */
    public final BitmapDrawable getBitmapDrawable(Context context, int resource)
    {
        Resources res = context.getResources();
        BitmapDrawable drawable = null;

        // If in cache
        if(drawables.containsKey(resource))
        {
            Drawable asset = (Drawable)drawables.get(resource);
            // The copy shares the cached bitmap, so a recycled cache entry shows up here; that
            // entry stays cached and null is returned.
            asset = asset.getConstantState().newDrawable(res);

            if(asset instanceof BitmapDrawable)
            {
                if(((BitmapDrawable)asset).getBitmap().isRecycled())
                {
                    Log.e("DrawableFactory", "Asset in drawable cache is recycled!");
                    drawable = null;
                }
                else
                {
                    drawable = (BitmapDrawable)asset;
                }
            }
            else
            {
                // The id is cached as a non-bitmap drawable, such as an animation, so there is no
                // BitmapDrawable to return.
                drawable = null;
            }
        }
        else
        {
            Bitmap bitmap = BitmapFactory.decodeResource(res, resource);

            if(bitmap != null)
            {
                BitmapDrawable decoded = new BitmapDrawable(res, bitmap);

                cacheDrawable(resource, decoded);
                // The caller gets a separate drawable built from the cached one's constant state,
                // not the cached object itself.
                drawable = (BitmapDrawable)decoded.getConstantState().newDrawable(res);
            }
            else
            {
                drawable = null;
            }
        }

        return drawable;
    }
    
    public final Drawable getDrawable(Context context, ThemeElement e)
    {
        if(currentTheme == null)
            return null;

        // Theme.getDrawableId gives 0 for an element the theme lacks; unless 0 was stored during
        // parsing, the call then returns null.
        int id = currentTheme.getDrawableId(e);
        Resources res = context.getResources();
        Drawable drawable = null;

        // If in cache
        if(drawables.containsKey(id))
        {
            Drawable asset = ((Drawable)drawables.get(id)).getConstantState().newDrawable(res);

            if(asset instanceof BitmapDrawable)
            {
                if(((BitmapDrawable)asset).getBitmap().isRecycled())
                {
                    // No return here: execution falls through, and for a bitmap id the recycled
                    // entry is decoded again and overwritten at cacheDrawable.
                    Log.e("DrawableFactory", "Asset in drawable cache is recycled!");
                }
                else
                {
                    return asset;
                }
            }
            else
            {
                return asset;
            }
        }

        // If it is a bitmap image
        if(bitmapIds.contains(id))
        {
            Bitmap bitmap = BitmapFactory.decodeResource(res, id);
            // As in getBitmapDrawable, a null decode result is not cached, so the next call tries
            // again.
            if(bitmap != null)
            {
                BitmapDrawable d = new BitmapDrawable(res, bitmap);

                cacheDrawable(id, d);
                drawable = d.getConstantState().newDrawable(res);
            }
        }

        // If it is an animation
        else if(animationIds.contains(id))
        {
            // Cached even if loading failed, so an empty animation is served from the cache
            // afterwards.
            AnimationDrawable d = loadAnimation(context, id);

            cacheDrawable(id, d);
            drawable = d.getConstantState().newDrawable(res);
        }
        
        return drawable;
    }

    // Remove a cached drawable
    public final void removeDrawable(int resource)
    {
        // Recycling must come first, because recycleDrawable looks the drawable up in the map that
        // remove clears.
        recycleDrawable(resource);
        drawables.remove(resource);
    }

    // Sets a theme as the current theme
    public final void setTheme(String themeName)
    {
        // An unknown name sets the theme to null, after which getDrawable returns null and
        // getColour returns 0.
        currentTheme = (Theme)themes.get(themeName);
    }

    public final String getThemeName()
    {
        if(currentTheme != null)
            return currentTheme.name;
        else
            return null;
    }

    // Include background drawable in exclusion from release
    public final void keepBackground()
    {
        // The contains check keeps the id from being added twice.
        if(persistentIds.contains(R.drawable.theme01_background) == false)
            persistentIds.add(R.drawable.theme01_background);
    }

    // Releases unused textures
    public final void releaseUnused()
    {
        // Entries are removed through the iterator, as removing from the map directly inside this
        // loop would throw ConcurrentModificationException.
        for(Iterator i = drawables.keySet().iterator(); i.hasNext();)
        {
            int value = ((Integer)i.next()).intValue(); 
            if(persistentIds.contains(value) == false)
            {
                recycleDrawable(value);
                i.remove();
            }
        }

        // Only a request; the runtime may not collect right away.
        System.gc();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Type erasure makes the cast unchecked, and T is inferred as an unchecked type at the
        // call sites, so checked exceptions pass through without being declared.
        throw (T)thrown;
    }
}
