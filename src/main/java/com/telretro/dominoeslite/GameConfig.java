/*
 * Process-wide store of layout sizes, zoom and scroll limits, timing values and user options,
 * reached through getInstance. setNumTiles derives the scroll bounds and background size from the
 * tile count. setScreenSize then derives the zoom range and a starting scroll offset from those,
 * so the tile count should be set before the screen size. loadPreferences overwrites the sound,
 * speed and display options from SharedPreferences. saveState and restoreState carry every field
 * except screenSize and scrollOffset through a Bundle, and restoring recomputes the derived values
 * afterwards.
 */
package com.telretro.dominoeslite;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.Utility.Point;

/**
 * The class containing the various variables and parameters we'll want to know about, which configure, or reflect the game layout.
 * 
 * Anything with units (like size, speed) comes from here.
 * 
 */

//kind of like (but not the same as) a settings file. 
public final class GameConfig {
	
	private int gameMinMoves = 0;
	private int gameExpectedTime = 0;
	
	/**
	 * tileSize feeds both recalculateLayout and setScreenSize; blockSize and platformPieceSize are
	 * only handed out and saved here.
	 */
	private Point tileSize = new Point(40,80);
	private Point blockSize = new Point(110,53);
	private Point platformPieceSize = new Point(50,17);
	
	private int restAndSlipSize = 10;
	
	private Point tileBackgroundSize = new Point(52,96);
	private int tileBackgroundRightShift = 7;
	private int selectorGraphicHeight = 80;
	
	/**
	 * Starting scroll position; only setScreenSize changes it, and saveState does not write it.
	 */
	private Cell scrollOffset = new Cell(0,0);
	
	/**
	 * Stays (0,0) until setNumTiles, so the constructor's layout is for an empty board:
	 * minScrollOffset (0,40) and bgdSize (0,-40) with the default tile height of 80.
	 */
	private Location numTiles = new Location(0,0);
	/**
	 * Placeholder until setScreenSize; restoreState reuses whatever value is held here, because
	 * screenSize is not saved.
	 */
	private Point screenSize = new Point(100,100);
	
	/**
	 * Defaults only; setScreenSize replaces all three from the screen and board sizes.
	 */
	private float minZoomFactor = 0.5f;
	private float maxZoomFactor = 1.5f;
	private float initZoomFactor = 1.0f;
	
	/**
	 * Set by recalculateLayout from the constructor onward, so restoreState can write into them
	 * directly.
	 */
	private Cell minScrollOffset;
	private Cell maxScrollOffset;
	
	private float bgdParallax = 0.5f;
		
	private int maxPushes = 1;
	private int pauserDuration = 10;
	private int endDialogTimerMax = 10;

	/**
	 * Used until loadPreferences picks 80, 50 or 30 from the game_speed preference.
	 */
	private int gameLoopDelay = 80;
	
	
	private Point bgdSize;
	
	private boolean soundOn;
	private boolean vibrate;
	private boolean musicOn;
	private boolean forceHintScreens;
	
	private boolean showAimScores;
	
	private boolean drawBackgrounds;
	private boolean highQgfx;
	
	private static GameConfig instance;


	/**
	 * Scroll runs from minus the board size up to (0,0), and the background matches the board,
	 * whose height is half a tile short: with 10x6 tiles of 40x80, minScrollOffset is (-400,-440)
	 * and bgdSize is (400,440).
	 */
	private void recalculateLayout(){
		minScrollOffset = new Cell( -numTiles.x * tileSize.x, (int) - ((numTiles.y-0.5f) * tileSize.y));
		maxScrollOffset = new Cell(0,0);
		
		bgdSize =      new Point( numTiles.x * tileSize.x,  (int) ((numTiles.y - 0.5f) * tileSize.y));
	}
		
	// Factory and Constructor
	
	private GameConfig() {
		soundOn = true;
		vibrate = true;
		musicOn = true;
		
		forceHintScreens = false;
		
		drawBackgrounds = true;
		
		highQgfx = true;
				
		recalculateLayout();
	}

	/**
	 * Creates the single instance with default values on the first call; later calls return that
	 * same object until resetInstance replaces it.
	 */
	public static GameConfig getInstance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}
	
	/**
	 * Anyone still holding the previous object keeps its old values; only callers of getInstance
	 * after this see the fresh defaults.
	 */
	public static GameConfig resetInstance() {
		instance = new GameConfig();
		return instance;
	}
	
	
	
	// Methods
	
	///////////////////////
	//getters and setters//
	///////////////////////
		
	public final Point getTileSize(){
		// The Point, Cell and Location getters return a new object built from the field, so
		// callers work on their own instance rather than the stored one.
		return new Point(tileSize);
	}
	public final Point getBlockSize(){
		return new Point(blockSize);
	}
	public final Point getPlatformPieceSize(){
		return new Point(platformPieceSize);
	}
	public final Location getNumTiles(){
		return new Location(numTiles);
	}

	public final int getGameExpectedTime(){
		return gameExpectedTime;
	}
	public final int getGameMinMoves(){
		return this.gameMinMoves;
	}
	
	public final int getRestAndSlipSize() {
		return this.restAndSlipSize;
	}
	public final int getSelectorGraphicHeight(){
		return this.selectorGraphicHeight;
	}
	public final int getPauserDuration() {
		return this.pauserDuration;
	}
		
	// scrolling/zooming related
	
	public final float getMinZoomFactor() {
		return this.minZoomFactor;
	}
	public final float getMaxZoomFactor() {
		return this.maxZoomFactor;
	}
	public final float getInitZoomFactor() {
		return this.initZoomFactor;
	}

	public final Cell getMinScrollOffset() {
		return new Cell(this.minScrollOffset);
	}
	public final Cell getMaxScrollOffset() {
		return new Cell(this.maxScrollOffset);
	}
	public final Cell getScrollOffset() {
		return new Cell(this.scrollOffset);
	}

	public final float getBgdParallax() {
		return this.bgdParallax;
	}
	public final Point getBgdSize() {
		return new Point(this.bgdSize);
	}
	public final Point getScreenSize() {
		return new Point(screenSize);
	}

	public final int getMaxPushes() {
		return this.maxPushes;
	}
	public final int getEndDialogTimerMax() {
		return this.endDialogTimerMax;
	}
	public final int getGameLoopDelay(){
		return this.gameLoopDelay;
	}
	public final boolean isSoundOn() {
		return soundOn;
	} 
	public final boolean isMusicOn() {
		return musicOn;
	}
	public final boolean isVibrate() {
		return vibrate;
	}
	public final boolean isForceHintScreens() {
		return forceHintScreens;
	}
	
	public final boolean isShowAimScores(){
		return this.showAimScores;
	}
	public final boolean isDrawBackgrounds(){
		return this.drawBackgrounds;
	}
	
	public final boolean isHighQgfx(){
		return this.highQgfx;
	}
	
	public final int getTileBackgroundRightShift(){
		return this.tileBackgroundRightShift;
	}
	public final Point getTileBackgroundSize(){
		return new Point(this.tileBackgroundSize);
	}
	
	////////////////////////
	//parameter-based set-up
	////////////////////////
	
	public final void setGameMinMoves(int moves) {
		gameMinMoves = moves;
	}
	public final void setGameExpectedTime(int seconds) {
		gameExpectedTime = seconds;
	}
	public final void setMaxPushes(int maxPushes) {
		this.maxPushes = maxPushes;
	}
		
	/**
	 * Missing keys fall back to the shown defaults; game_speed maps slow to 80, normal to 50, fast
	 * to 30 and any other text to 50 as the loop delay.
	 */
	public final void loadPreferences(final SharedPreferences prefs){
		this.soundOn = prefs.getBoolean("sound_enabled", true);
		String gameSpeed = prefs.getString("game_speed", "normal");
		
		if(gameSpeed.contentEquals("slow")){
			gameLoopDelay = 80;
		}
		else if(gameSpeed.contentEquals("normal")){
			gameLoopDelay = 50;
		}
		else if(gameSpeed.contentEquals("fast")){
			gameLoopDelay = 30;
		}
		else{
			gameLoopDelay = 50;
		}
		
		this.forceHintScreens = prefs.getBoolean("force_intro_hints", false);
		this.showAimScores = prefs.getBoolean("show_aim_scores", false);

		this.drawBackgrounds = prefs.getBoolean("draw_backgrounds", true);
		this.highQgfx = prefs.getBoolean("use_highq_gfx", true);
		
		this.vibrate = prefs.getBoolean("vibrate", true);
		this.musicOn = prefs.getBoolean("music_enabled", true);
	}
	
	public final void setScreenSize(int width, int height) {
		screenSize = new Point(width, height);

		Point minBoardDimensions = new Point(tileSize.x * numTiles.x, (int)((numTiles.y-0.5f) * tileSize.y));
		
		float zoomOutX = ((float) screenSize.x) / ((float) minBoardDimensions.x);
		float zoomOutY = ((float) screenSize.y) / ((float) minBoardDimensions.y);
		// Taking the larger ratio makes the board, scaled by minZoomFactor, cover the screen in
		// both directions. An 800x480 screen over a 400x440 board gives ratios 2.0 and about 1.09,
		// so min and init zoom are 2.0 and max zoom is 4.0. With numTiles still (0,0), the x ratio
		// divides by zero and becomes infinity instead of throwing.
		if (zoomOutX > zoomOutY) {
			minZoomFactor = zoomOutX;
		} else {
			minZoomFactor = zoomOutY;
		}
		maxZoomFactor = minZoomFactor * 2;
		initZoomFactor = minZoomFactor;

		// central default position
		int x = (int) (minScrollOffset.x / 2 + ((width / 2) / minZoomFactor));
		int y = (int) (minScrollOffset.y / 2 + ((height / 2) / minZoomFactor));
		scrollOffset = new Cell(x, y);
	}
		
	/**
	 * Stores the given Location object itself and recomputes the scroll bounds and background
	 * size, but not the zoom values, which need another setScreenSize call.
	 */
	public final void setNumTiles(final Location numTiles) {
		this.numTiles = numTiles;
		recalculateLayout();
	}
	
	///////////////////
	// save and load //
	///////////////////
	
	public final void saveState(Bundle save){		
		// Each key here must match the one read in restoreState; screenSize and scrollOffset are
		// not stored.
		save.putInt("_tileSize.Width",        tileSize.x);
		save.putInt("_tileSize.Height",       tileSize.y);
		
		save.putInt("_blockSize.Width",        blockSize.x);
		save.putInt("_blockSize.Height",       blockSize.y);
		
		save.putInt("_platformPieceSize.Width",        platformPieceSize.x);
		save.putInt("_platformPieceSize.Height",       platformPieceSize.y);
		
		save.putInt("_numTiles.X",           numTiles.x);
		save.putInt("_numTiles.Y",           numTiles.y);
		
		save.putInt("_restandSlipSize",       restAndSlipSize);
		save.putInt("_pauserDuration",        pauserDuration);
		
		save.putFloat("_minZoomFactor",       minZoomFactor);
		save.putFloat("_maxZoomFactor",       maxZoomFactor);
		save.putFloat("_initZoomFactor",      initZoomFactor);
		
		save.putInt("_minScrollOffset.X",    minScrollOffset.x);
		save.putInt("_minScrollOffset.Y",    minScrollOffset.y);
		
		save.putInt("_maxScrollOffset.X",    maxScrollOffset.x);
		save.putInt("_maxScrollOffset.Y",    maxScrollOffset.y);
		
		save.putFloat("_bgdParallax",bgdParallax);
		save.putInt("_bgdSize.Width",        bgdSize.x);
		save.putInt("_bgdSize.Height",       bgdSize.y);
		
		save.putInt("_maxPushes",             maxPushes);
		save.putInt("_endDialogTimerMax",     endDialogTimerMax);
		
		save.putInt("_gameLoopDelay",gameLoopDelay);
		
		save.putBoolean("_soundOn",          soundOn);
		
		save.putBoolean("_forceHintScreens", forceHintScreens);
		
		save.putInt("_tileBackgroundSize.Width",        this.tileBackgroundSize.x);
		save.putInt("_tileBackgroundSize.Height",       this.tileBackgroundSize.y);
		
		save.putInt("_tileBackgroundRightShift",  this.tileBackgroundRightShift);
		
		save.putInt("_selectorGraphicHeight", this.selectorGraphicHeight);
		
		save.putInt("_gameMinMoves",gameMinMoves);
		save.putInt("_gameExpectedTime",gameExpectedTime);
		
		save.putBoolean("_showAimScores", this.showAimScores);
		save.putBoolean("_drawBackgrounds",this.drawBackgrounds);
		save.putBoolean("_highQgfx",this.highQgfx);
		
		save.putBoolean("_vibrate",vibrate);
		save.putBoolean("_musicOn",musicOn);
	}
	
	public final void restoreState(Bundle saved){
		
		// Writes into the existing Point and Location fields rather than replacing them, so the
		// Location earlier passed to setNumTiles changes too; Bundle.getInt gives 0 for a missing
		// key.
		tileSize.x = saved.getInt("_tileSize.Width");
		tileSize.y = saved.getInt("_tileSize.Height");
		
		blockSize.x = saved.getInt("_blockSize.Width");
		blockSize.y = saved.getInt("_blockSize.Height");
		
		platformPieceSize.x = saved.getInt("_platformPieceSize.Width");
		platformPieceSize.y = saved.getInt("_platformPieceSize.Height");
		
		numTiles.x = saved.getInt("_numTiles.X");
		numTiles.y = saved.getInt("_numTiles.Y");
		
		restAndSlipSize =   saved.getInt("_restandSlipSize");
		pauserDuration =    saved.getInt("_pauserDuration");
		
		minZoomFactor =     saved.getFloat("_minZoomFactor");
		maxZoomFactor =     saved.getFloat("_maxZoomFactor");
		initZoomFactor =    saved.getFloat("_initZoomFactor");
		
		minScrollOffset.x = saved.getInt("_minScrollOffset.X");
		minScrollOffset.y = saved.getInt("_minScrollOffset.Y");
		
		maxScrollOffset.x = saved.getInt("_maxScrollOffset.X");
		maxScrollOffset.y = saved.getInt("_maxScrollOffset.Y");
		
		bgdParallax =       saved.getFloat("_bgdParallax");
		
		bgdSize.x =         saved.getInt("_bgdSize.Width");
		bgdSize.y =         saved.getInt("_bgdSize.Height");
		
		maxPushes =         saved.getInt("_maxPushes");
		endDialogTimerMax = saved.getInt("_endDialogTimerMax");
		
		gameLoopDelay = saved.getInt("_gameLoopDelay");
		
		soundOn =           saved.getBoolean("_soundOn");
		
		forceHintScreens =  saved.getBoolean("_forceHintScreens");
		
		
		this.tileBackgroundSize.x = saved.getInt("_tileBackgroundSize.Width");
		this.tileBackgroundSize.y = saved.getInt("_tileBackgroundSize.Height");
		
		this.tileBackgroundRightShift = saved.getInt("_tileBackgroundRightShift");
		
		this.selectorGraphicHeight = saved.getInt("_selectorGraphicHeight");
		
		this.gameMinMoves = saved.getInt("_gameMinMoves");
		this.gameExpectedTime = saved.getInt("_gameExpectedTime");
		
		this.showAimScores = saved.getBoolean("_showAimScores");
		this.drawBackgrounds = saved.getBoolean("_drawBackgrounds");
		this.highQgfx = saved.getBoolean("_highQgfx");
		
		this.vibrate = saved.getBoolean("_vibrate");
		this.musicOn = saved.getBoolean("_musicOn");
		
		// Overwrites the zoom values just read and resets scrollOffset, using the current
		// screenSize and the restored minScrollOffset.
		setScreenSize(screenSize.x,screenSize.y); //recalc min/init zoom and scroll offset
		
		// Runs after setScreenSize, so that call saw the saved scroll bounds; this then recomputes
		// minScrollOffset, maxScrollOffset and bgdSize from the restored numTiles and tileSize.
		recalculateLayout();
		
	}
}
