package com.telretro.dominoeslite.loaders;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.piece.mechanism.Pusher;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a level XML resource and applies it to a GameField: header values go to GameConfig and the
 * field, and elements go to the platform manager.
 */
public final class LevelLoader
{
    // A pointer to the gamefield whose board we will be constructing
    private GameField gameField;
    


    // Loads a location
    private static Location parsePoint(XmlResourceParser levelDef)
    {
        // Retrieve the location
        int x = levelDef.getAttributeIntValue(null, "x", 0);
        // A missing y defaults to 4 while a missing x defaults to 0.
        int y = levelDef.getAttributeIntValue(null, "y", 4);

        return new Location(x, y);
    }



    public LevelLoader(GameField field)
    {
        this.gameField = field;
    }



    // Construction methods

    public final boolean loadLevel(int resourceId)
    throws IOException, XmlPullParserException
    {
        Resources res = gameField.getResources();
        XmlResourceParser levelDef = res.getXml(resourceId);

        // Begin looping XML tags
        levelDef.next();
        // Every level tag in the file is applied in turn to the same field, so a later level adds
        // to and overrides the earlier ones.
        for(int eventType = levelDef.getEventType();
            !(eventType == XmlPullParser.END_DOCUMENT);
                eventType = levelDef.next())
        {
            // If the current element is of type START_TAG
            // (XmlPullParser ensures a start tag always has an end tag)
            if(levelDef.getEventType() == XmlPullParser.START_TAG)
            {
                // If the current tag is one that identifies a level
                if(levelDef.getName().contentEquals("level"))
                {
                    // Begin looping through all available tags in a level definition
                    levelDef.next();
                    // Each nested loop stops at its own closing tag or end of document, so the
                    // enclosing loop continues from the tag after that section.
                    for(int eventType1 = levelDef.getEventType();
                        !((eventType1 == XmlPullParser.END_TAG) &&
                          (levelDef.getName().contentEquals("level"))) &&
                        !(eventType1 == XmlPullParser.END_DOCUMENT);
                            eventType1 = levelDef.next())
                    {
                        // If start tag
                        if(eventType1 == XmlPullParser.START_TAG)
                        {
                            // Get the tag's name
                            String tagName = levelDef.getName();

                            // If the tag a header tag
                            if(tagName.contentEquals("header"))
                            {
                                // Loop through tags residing only in the header section
                                levelDef.next();
                                for(int eventType2 = levelDef.getEventType();
                                    !((eventType2 == XmlPullParser.END_TAG) &&
                                      (levelDef.getName().contentEquals("header"))) &&
                                    !(eventType2 == XmlPullParser.END_DOCUMENT);
                                        eventType2 = levelDef.next())
                                {
                                    // If start tag
                                    if(eventType2 == XmlPullParser.START_TAG)
                                    {
                                        // Get the tag's name
                                        tagName = levelDef.getName();

                                        // If the tag is a theme tag
                                        if(tagName.contentEquals("theme"))
                                        {
                                            String theme = levelDef.getAttributeValue(null, "name");

                                            // A missing name attribute makes theme null and this
                                            // throws NullPointerException; only a non-empty name
                                            // changes themes.
                                            if(theme.length() != 0)
                                            {
                                                gameField.getPieceFactory().setTheme(theme);
                                                // The drawable theme is set from the piece factory's
                                                // resolved name rather than the raw attribute, so
                                                // both factories agree on the same theme.
                                                gameField.getDrawableThemes().setTheme(gameField.getPieceFactory().getThemeName());
                                                // The board's background comes from the level's theme.
                                                gameField.getScene().setBackgroundLayer(gameField.getPieceFactory().createBackground());
                                            }
                                        }
                                        // If the tag is a levelSize tag
                                        else if(tagName.contentEquals("levelSize"))
                                        {
                                            // Get the size of the game board
                                            Location levelSize = parsePoint(levelDef);                                            
                                            // The size is stored globally in GameConfig and also
                                            // given to the field.
                                            GameConfig.getInstance().setNumTiles(levelSize);

                                            gameField.setBoardSize(levelSize);
                                        }
                                        // If the tag is a maxPushes tag
                                        else if(tagName.contentEquals("maxPushes"))
                                        {
                                            // Get the allocated max pushes
                                            int maxPushes = levelDef.getAttributeIntValue(null, "num", 0);

                                            // A missing num attribute gives 0.
                                            GameConfig.getInstance().setMaxPushes(maxPushes);
                                        }
                                        // If the tag is a hintScreen tag
                                        else if(tagName.contentEquals("hintScreen"))
                                        {
                                            // Get the tutorial image file name
                                            String image = levelDef.getAttributeValue(null, "image");

                                            // May be null if the image attribute is absent.
                                            gameField.addHintScreen(image);
                                        }
                                        // If the tag is a minMoves tag
                                        else if(tagName.contentEquals("minMoves"))
                                        {
                                            // Get the minimum amount of required moves
                                            int moves = levelDef.getAttributeIntValue(null, "num", 0);
                                            GameConfig.getInstance().setGameMinMoves(moves);                                            
                                        }
                                        // If the tag is a goldtime tag
                                        else if(tagName.contentEquals("goldTime"))
                                        {
                                            // Get the expected time for this map
                                            int time = levelDef.getAttributeIntValue(null, "num", 0);
                                            GameConfig.getInstance().setGameExpectedTime(time);
                                        }
                                    }
                                }
                            }
                            else if(tagName.contentEquals("elements"))
                            {
                                // Loop through tags residing only in the elements section
                                levelDef.next();
                                for(int eventType2 = levelDef.getEventType();
                                    !((eventType2 == XmlPullParser.END_TAG) &&
                                      (levelDef.getName().contentEquals("elements"))) &&
                                    !(eventType2 == XmlPullParser.END_DOCUMENT);
                                        eventType2 = levelDef.next())
                                {
                                    // If start tag
                                    if(eventType2 == XmlPullParser.START_TAG)
                                    {
                                        // Get the tag's name
                                        tagName = levelDef.getName();

                                        // If tag is a platform
                                        if(tagName.contentEquals("platform"))
                                        {
                                            // Add a platform
                                            Location platLoc = parsePoint(levelDef);

                                            // Elements are added in document order, so this order
                                            // may matter to the platform manager.
                                            gameField.getPlatformManager().createAtTile(platLoc);
                                        }
                                        // If tag is a tile_background
                                        else if(tagName.contentEquals("tile_background"))
                                        {
                                            // Add a platform background
                                            Location bgptLoc = parsePoint(levelDef);
                                            // A missing type attribute gives 0.
                                            int bgptType = levelDef.getAttributeIntValue(null, "type", 0);

                                            gameField.getPlatformManager().createTileBackground(bgptLoc, bgptType);
                                        }
                                        // If tag is a block
                                        else if(tagName.contentEquals("block"))
                                        {
                                            // Add a block
                                            String blockType = levelDef.getAttributeValue(null, "type");
                                            Location blockLoc = parsePoint(levelDef);

                                            // May pass a null type if the attribute is absent.
                                            gameField.getPlatformManager().createBlock(blockLoc, blockType);
                                        }
                                        // If tag is a remote_pusher_group
                                        else if(tagName.contentEquals("remote_pusher_group"))
                                        {
                                            // The first pusher of the group, linked with every later one
                                            Pusher producer = null;

                                            // Loop through the remote pushers
                                            levelDef.next();
                                            for(int eventType3 = levelDef.getEventType();
                                                !(eventType3 == XmlPullParser.END_TAG &&
                                                  levelDef.getName().contentEquals("remote_pusher_group")) &&
                                                !(eventType3 == XmlPullParser.END_DOCUMENT);
                                                    eventType3 = levelDef.next())
                                            {
                                                if((eventType3 == XmlPullParser.START_TAG) &&
                                                   (levelDef.getName().contentEquals("remote_pusher")))
                                                {
                                                    // Add a remote pusher
                                                    Location remPushLoc = parsePoint(levelDef);
                                                    // direction must name a Direction constant exactly;
                                                    // a missing or unknown value throws out of
                                                    // loadLevel.
                                                    Direction remPushDir = Direction.valueOf(levelDef.getAttributeValue(null, "direction"));
                                                    Pusher pusher = gameField.getPlatformManager().createPusher(remPushLoc, remPushDir);

                                                    if(producer != null)
                                                    {
                                                        // Links are made in both directions between the
                                                        // first pusher and each later one, forming a star
                                                        // around the first pusher; later pushers are not
                                                        // linked to one another.
                                                        producer.setNext(pusher);
                                                        pusher.setNext(producer);
                                                    }
                                                    else
                                                    {
                                                        // Only the first remote_pusher of the group becomes
                                                        // the producer.
                                                        producer = pusher;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        levelDef.close();

        // Always returns false whatever was loaded.
        return false;
    }
}
