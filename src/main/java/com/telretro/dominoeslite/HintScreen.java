/*
 * Builds a hint panel from an inflated layout. Its image is loaded by resource name through
 * DrawableFactory, and its button gets a ButtonClickListener for this screen. show adds the panel
 * to the parent layout, centred at wrap-content size; hide tears it down, releases the drawable
 * and asks the game field to drop this screen. The visible flag only mirrors those two calls.
 */
package com.telretro.dominoeslite;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telretro.dominoeslite.loaders.DrawableFactory;

/**
 * A hint image with a dismiss button, shown centered over the game field's layout.
 * 
 */
public final class HintScreen {

    // Member Variables
	private RelativeLayout parentLayout;
	private GameField gameField;
	private ViewGroup hintButtonView;
	private ViewGroup hintView;
	private int drawableId;
	
    private boolean visible;
    private ImageView hintImage;
    
    private String hintName;

    // Member Functions
    public final String getHintName() {
		return hintName;
	}

	public final boolean isVisible() {
        return visible;
    }
	
    public HintScreen(GameField gameField, RelativeLayout parentLayout, Context context, final String resId) {
    	this.hintName = resId;
    	this.parentLayout = parentLayout;
    	this.gameField = gameField;
    	DrawableFactory df = DrawableFactory.getInstance();
    	Resources rs = context.getResources();
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hintView = (ViewGroup) layoutInflater.inflate(R.layout.hintscreen, null);
                
        hintImage = (ImageView) hintView.findViewById(R.id.hintscreen_image);
        
        // getIdentifier looks the drawable up by the name passed as resId and yields 0 when no
        // drawable has that name.
        drawableId = rs.getIdentifier(resId, "drawable", context.getPackageName());
                
        hintImage.setImageDrawable(df.getBitmapDrawable(gameField.getApplication(), drawableId));
        
        hintButtonView = (ViewGroup)hintView.findViewById(R.id.hintscreen_button);
        hintButtonView.setOnClickListener(new ButtonClickListener(this));
       
        visible = false;
    }
    
    /**
     * Call at most once and never after hide: hide nulls hintView, and Android rejects adding a
     * view that already has a parent.
     */
    public final void show() {
        visible = true;
        //we want to make this layoutparams based for centering
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentLayout.addView(hintView, params);
    }
    
    public final void hide(){
    	// The references are nulled after the view is removed, so this object cannot be shown
    	// again; removeHintScreen is called last, once the object is already emptied.
    	visible = false;
    	//we want to remove the drawable here
    	hintImage.setImageDrawable(null);
    	
    	hintImage.destroyDrawingCache();
    	hintButtonView.destroyDrawingCache();
    	hintView.destroyDrawingCache();
    	
    	DrawableFactory.getInstance().removeDrawable(drawableId);
    	
    	parentLayout.removeView(hintView);
    	hintImage = null;
    	hintButtonView = null;
    	hintView = null;
    	gameField.removeHintScreen(this);
    }
}
