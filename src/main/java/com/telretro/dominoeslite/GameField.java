package com.telretro.dominoeslite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretro.dominoeslite.Utility.DialogBuilder;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.Utility.ShinyDialog;
import com.telretro.dominoeslite.Utility.ShinyTextView;
import com.telretro.dominoeslite.loaders.DrawableFactory;
import com.telretro.dominoeslite.loaders.LevelLoader;
import com.telretro.dominoeslite.loaders.ObjectFactory;
import com.telretro.dominoeslite.loaders.ThemeElement;
import com.telretro.dominoeslite.piece.BoardPiece;
import com.telretro.dominoeslite.piece.IndexedBoardPiece;
import com.telretro.dominoeslite.behavior.BlockBehavior;
import com.telretro.dominoeslite.piece.mechanism.PieceMover;
import com.telretro.dominoeslite.sound.SoundManager;
import com.telretro.dominoeslite.graphics.SpriteFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class GameField extends Activity {
	
	private static final int DIALOG_WIN = 1, DIALOG_LOSE = 2, DIALOG_QUIT = 3,
			DIALOG_ERROR = 4;
	
	/** Container view for the game layout (has various components overlayed on it) */
	private RelativeLayout 		rootLayout = null;
	/** Custom view that the entire scene is drawn on (fullscreen) */
	private GameView 				gameView = null;
	/** Handler that schedules the frame updates of the game loop */
	private DelayedUpdateHandler 	updateHandler = null;
	/** Label displaying number of moves */
	private ShinyTextView 			movesText = null;
	/** Label displaying time */
	private ShinyTextView 			timeText = null;
	/** Label displaying framerate */
	private TextView 				fpsText = null;

	/** Size of board in tiles */
	private Location 				boardSize = null;
	/** Handler for game entities */
	private BoardLayer 				scene = null;
	/** Component responsible for initializing level start configuration and level data */
	private ObjectFactory 	platformManager = null;
	/** Creator of game entities */
	private SpriteFactory 	pieceFactory = null;
	/** Handler for game drawables (images/tiles) */
	private DrawableFactory 		drawableThemes = null;
	/** Handler for music player */
	private SoundManager 			musicPlayer = null;
	/** Handler for timing game events */
	private GameTimer 		gameClock = null;
	/** Two dimensional array of tile objects representing the board */
	private BoardNavigator[][] 		tiles = null;
	/** Handler for level loader */
	private LevelLoader 			levelLoader = null;
	
	/** Vector of HintScreen objects */
	private Vector<HintScreen> 		hintScreens;
	
	/** Currently loaded level, using R.id.xx resource identifiers */
	private int 	level = 0;
	/** File name of the currently loaded level, used as key for stored statistics */
	private String 	levelName = null;
	/** Flag determining if game is paused */
	private boolean paused = false;
	
	/** Saved state information, for restoring from push/replay */
	private Bundle 	savedState = null;

	/** Equals zero normally, values >0 indicate the number of frames since last interacting with end dialog */
	private int 	endDialogTimer = 0;
	/** Flag indicating if an end dialog (winning or losing) is active */
	private boolean endDialogActive = false;
	/** Current seconds value, or the last value before onSaveInstanceState() was invoked */
	private int 	seconds = 0;
	/** Current minutes value, or the last value onSaveInstanceState() was invoked */
	private int 	minutes = 0;
	/** Current hours value, or the last value onSaveInstanceState() was invoked */
	private int 	hours = 0;
    /** Time reference */
	private long 	startTime;
	
    /** Flag determining if the game has been initialized from onRestore or first creation */
	private boolean initialized = false;
	
	/** Time of the previous frame update, used to schedule the next one */
	private long 	lastFrameTime = 0;
	
	/** Error message to display inside an error dialog */
	private String 	errorMessage = null;

	/** TRUE if the level is the last in the current group of levels */
	private boolean lastLevelInGroup = false;
	/** Actual level number as in the dialog UI */
	private int 	levelNumber = 0;
	/** Level group number as in the level select UI */
	private int 	levelGroupNumber = 0;
	
	/**************************** Android UI methods *******************************/
	
	/**
	 * Initial creation of the activity.
	 * This initializes the view and allocates all necessary resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* Perform the default onCreate actions*/
		super.onCreate(savedInstanceState);

		/* Use full screen, no title bar */
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		try {
			/* Initialize game settings */
			if (savedInstanceState != null) {
				/** Fetch any non configuration related data (in this case, nothing) */
				getLastNonConfigurationInstance();
				
				/* Initialize game contents */
				initGame(false);
				
				/* Restore game state */
				Bundle gameState = savedInstanceState.getBundle("gameState");
				// The level state is rebuilt from the bundle before a private copy is made, so the
				// later push snapshot reflects the restored game.
				loadState(gameState);
				// Removing the nested bundle keeps the restored state from being handed on with
				// the instance state again.
				savedInstanceState.remove("gameState");
				
				/* Create private copy of game state */
				saveState();
			} else {
				/* Initialize game contents */
				initGame(true);
			}
		} catch (Exception e) {
			// Any failure during setup ends in the error dialog, whose only button leaves the
			// game.
			showError(e.getMessage());
		}
	}

	/**
	 * Optionally save game state before screen orientation changes happen, etc.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The private snapshot is refreshed first so the bundle handed to the system matches the
		// current game.
		saveState();
	
		outState.putBundle("gameState", savedState);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// The loop is restarted only after initGame() has finished; before that the scene and
		// views do not exist.
		if (initialized) {
			if (updateHandler == null) {
				updateHandler = new DelayedUpdateHandler(this, this);
			}
			
			// onStop() drops the update handler, so a new one is created whenever the activity
			// comes back.
			updateHandler.scheduleUpdate(GameConfig.getInstance().getGameLoopDelay());
		}
	}

	/**
	 * Before this object gets destroyed, we need to release memory.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		/* Free all cached images*/
		if (rootLayout != null) {
			rootLayout.destroyDrawingCache();
		}
		
		if (gameView != null) {
			gameView.destroyDrawingCache();
		}
		
		if (movesText != null) {
			movesText.destroyDrawingCache();
		}
		
		if (timeText != null) {
			timeText.destroyDrawingCache();
		}
		
		if (fpsText != null) {
			fpsText.destroyDrawingCache();
		}
		
		releaseResources();
		
		System.gc();
	}
	
	/**
	 * Function activates when the back button is pressed
	 */
	@Override
	public void onBackPressed() {
		showDialog(DIALOG_QUIT);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Marking the game paused stops scene updates in updateFrame() while the frame loop may
		// still run.
		paused = true;
		
		/* Stop the game */
		if (gameClock != null) {
			gameClock.pause();
		}
		
		/* Pause music player */
		if (musicPlayer != null) {
			musicPlayer.pauseMusic();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The clock is resumed only if this activity itself paused it.
		if (initialized) {
			/* Restart the game (if not in quitting state) */
			if (paused) {
				paused = false;
				
				gameClock.resume();
			}
		}
		
		/* Resume music player */
		if (musicPlayer != null) {
			musicPlayer.resumeMusic();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (updateHandler != null) {
			updateHandler.stop();
		}
		updateHandler = null;
		
		// Scene and resources are only released when the activity is really closing, not for a
		// temporary stop.
		if (isFinishing()) {
			scene.reset();
			
			releaseResources();
			
			System.gc();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Nothing is retained across configuration changes; the game is rebuilt from the saved
		// bundle instead.
		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		/* Ignore menu clicks when end dialog active */
		if ((!endDialogActive && endDialogTimer <= 0)) {
			/* Handle menu clicks here*/
			if (item.getItemId() == GameMenuOption.MENU_HELP.ordinal()) {
				showHelp();
				handled = true;
			} else if (item.getItemId() == GameMenuOption.MENU_RESTART.ordinal()) {
				try {
					restartLevel();
				} catch (Exception e) {
					showError(e.getMessage());
				}
				
				handled = true;
			}
		} else {
			/* Ignore as long as active  */
			handled = true;
		}
		
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		/* Initialize and fill the options menu */
		menu.add(0, GameMenuOption.MENU_HELP.ordinal(), 0, 
				getResources().getString(R.string.gamefield_options_help));
		menu.add(0, GameMenuOption.MENU_RESTART.ordinal(), 0, 
				getResources().getString(R.string.gamefield_options_restart));
		
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ShinyDialog dialog = null;

		/* Activate the various dialogs available */
		switch (id) {
		case DIALOG_WIN:
			/* Calculate the star rating (medal) */
			int medal = gameClock.getRating(scene.getMoveCount());

			/* Build the dialog using the builder class */
			DialogBuilder builder = new DialogBuilder(this);
			builder.setTitle(levelGroupNumber + "-" + levelNumber + "  " + 
					getResources().getString(R.string.dialog_gamefield_title_win))
					.setTitleLeft();
			
			/* Set the label with the various stats */
			int movesCount = scene.getMoveCount();
			
			/* Calculate the score */
			int score = gameClock.calculateScore(movesCount);

			/* Compare to existing high score to see if this was a better score */
			int hiScore = 0;
			if (gameClock.hasValue(this, levelName, "HighScore")) {
				hiScore = gameClock.loadInt(this, levelName, 
						"HighScore");
			}

			// A score equal to the stored high score does not count as a new high score, matching
			// finishWin().
			boolean newHiScore = (score > hiScore);
			
			/* Build the message to display */
			String message = getResources().getString(R.string.gamefield_winmsg_moves) + movesCount +
					"\n" + getResources().getString(R.string.gamefield_winmsg_time) + 
					gameClock.formatTotalTime() + "\n" + 
					getResources().getString(R.string.gamefield_winmsg_score) + score;
			
			if (newHiScore) {
				/* Activation of new high score!*/
				message = getResources().getString(R.string.gamefield_winmsg_newhighscore) + "\n" + message;
			}
			
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.gamefield_winbtn_replay), 
					new OptionTwoClickListener(this))
			.setNeutralButton(getResources().getString(R.string.gamefield_winbtn_menu), 
					new OptionZeroClickListener(this));
			
			/* Add the "next" button if the level wasn't the last in the set (group) */
			if (!lastLevelInGroup) {
				builder.setNegativeButton(getResources().getString(R.string.gamefield_winbtn_next), 
					new OptionOneClickListener(this));
			}
			
			/* Add the medal icon */
			if (medal == 1) {
				builder.setIconRight(R.drawable.medal_gold);
			} else if (medal == 2) {
				builder.setIconRight(R.drawable.medal_silver);
			} else if (medal == 3) {
				builder.setIconRight(R.drawable.medal_bronze);
			}
			
			dialog = builder.create();
			break;
		case DIALOG_LOSE:	
			builder = new DialogBuilder(this);

			builder.setTitle(levelGroupNumber + "-" + levelNumber + "  " + 
					getResources().getString(R.string.dialog_gamefield_title_lose))
					.setTitleLeft().setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.dialog_gamefield_button_restart), 
					new JumpClickListener(this))
			.setNeutralButton(getResources().getString(R.string.dialog_gamefield_button_restore), 
					new RestartClickListener(this))
			.setNegativeButton(getResources().getString(R.string.dialog_gamefield_button_exit), 
					new ContinueClickListener(this));
			
			dialog = builder.create();
			
			break;
		case DIALOG_QUIT:
			builder = new DialogBuilder(this);

			builder.setTitle(levelGroupNumber + "-" + levelNumber + "  " + 
					getResources().getString(R.string.dialog_gamefield_title_quit))
					.setTitleLeft().setMessage(
							getResources().getString(R.string.dialog_gamefield_message_quit))
			.setCancelable(true)
			.setPositiveButton(getResources().getString(R.string.dialog_gamefield_button_resume), 
					new DismissClickListener(this))
			.setNeutralButton(getResources().getString(R.string.dialog_gamefield_button_help), 
					new HelpClickListener(this))
			.setNegativeButton(getResources().getString(R.string.dialog_gamefield_button_quit), 
					new ResumeClickListener(this));
			
			dialog = builder.create();
			
			break;
		case DIALOG_ERROR:
			builder = new DialogBuilder(this);

			builder.setTitle(getResources().getString(R.string.dialog_gamefield_title_error))
			.setMessage(errorMessage)
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.dialog_button_OK), 
					new ExitGameClickListener(this));
			
			dialog = builder.create();
			break;
		}
		
		return dialog;
	}

	
	/************************ General Game methods ***********************/
	
	/**
	 * Initializes the scene and all associated content
	 */
	private void initGame(boolean freshStart) throws Exception {
		Bundle extras = getIntent().getExtras();
		
		/* Load the game configuration  */
		GameConfig.resetInstance();
		// Preferences are loaded into a freshly reset configuration, so values from an earlier
		// game never carry over.
		SharedPreferences pref = getSharedPreferences("DominoesPrefs", MODE_PRIVATE);
		GameConfig.getInstance().loadPreferences(pref);
		
		/* Obtain the passed intent for the level */
		level = extras.getInt("com.telretro.dominoeslite.level");
		levelName = extras.getString("com.telretro.dominoeslite.levelname");
		lastLevelInGroup = extras.getBoolean("com.telretro.dominoeslite.islastlevel");
		levelNumber = extras.getInt("com.telretro.dominoeslite.levelnumber");
		levelGroupNumber = extras.getInt("com.telretro.dominoeslite.levelgroupnumber");
		
		/* Initialize timer */
		gameClock = new GameTimer();
		
		/* Initialize all views and resources */
		this.initViews();
		
		/* Load drawable themes */
		drawableThemes = DrawableFactory.load(this.getApplication(), 
				this.getResources().getXml(R.xml.drawable_themes));
		
		/* Check that loading was OK */
		if (drawableThemes == null) {
			throw new Exception(
					"Cannot retrieve DrawableFactory!");
		}
		
		/* Initialize scene graph */
		scene = new BoardLayer(this);

		/* Initialize other modules */
		pieceFactory = new SpriteFactory(this, drawableThemes);
		platformManager = new ObjectFactory(pieceFactory, this);
		
		/* Initialize music player */
		musicPlayer = new SoundManager(this);

		/* Load the level data from file */
		levelLoader = new LevelLoader(this);

		/* Attempt to load the level */
		if (freshStart) {
			// On a fresh start, load errors show a dialog instead of propagating, so setup
			// continues with an empty level behind the dialog.
			try {
				levelLoader.loadLevel(level);
			} catch (Resources.NotFoundException e) {
				showError ("Level file not found!");
			} catch (XmlPullParserException e) {
				showError("Level file parsing error! " +
						"Line: " + e.getLineNumber() + 
						" detail: " + e.getDetail());
			} catch (IOException e) {
				showError("Level file IO error! " +
						"Detail: " + e.getMessage());
			}

			// The background snapshot is taken after the level has placed its tiles, so it
			// includes them.
			scene.createBackgroundSnapshot();
			
			updateLabels();
		}
		
		/* Pass the new scene to the game view */
		gameView.setScene(scene);
		
		// Hint screens are only shown on a fresh start; restored games recreate their visible
		// hints in loadState().
		boolean showHints = freshStart &&
			(extras.getBoolean("com.telretro.dominoeslite.hint") || GameConfig.getInstance().isForceHintScreens());
		if (showHints) {
			showHintScreens();
		}

		/* Show it all for the first time */
		setContentView(rootLayout);

		/* Save a private copy of game state */
		if (freshStart) {
			// A restored game already took its snapshot in onCreate() after loadState(), so here
			// the copy is cleared until then.
			saveState();
		} else {
			savedState = null;
		}
		
		/* Reset various values */
		endDialogTimer = 0;
		endDialogActive = false;
		
		/* Start the timer */
		updateHandler = new DelayedUpdateHandler(this, this);
		updateHandler.scheduleUpdate(100);
		// The clock is reset last so setup time is not counted as play time.
		gameClock.reset();
		
		/* We have now successfully initialized */
		initialized = true;
	}
	
	/**
	 * Displays an error dialog with the stated error message.
	 * 
	 * @param error	Text message explaining the error
	 */
	private void showError(String error) {
		/* Reset the scene */
		if (scene != null) {
			scene.reset();
		}
		
		/* Show the error dialog */
		errorMessage = getResources().getString(R.string.gamefield_errormsg_pre) + 
				error + "\n" + getResources().getString(R.string.gamefield_errormsg_post);
		
		showDialog(DIALOG_ERROR);
	}

	/**
	 * Creates and initializes the scene and all associated content
	 */
	private void restartLevel() throws Exception {
		/* Re-initialize all views and resources */
		this.initViews();
		
		/* Initialize scene graph */
		tiles = null;
		// A new layer replaces the old one so no sprites from the previous attempt remain.
		scene = new BoardLayer(this);
		scene.setDrawBackgrounds(GameConfig.getInstance().isDrawBackgrounds());
		// The board is recreated from the configured tile count before the level loader places
		// pieces on it.
		setBoardSize(GameConfig.getInstance().getNumTiles());
		
		/* Load the level data from file */
		try {
			levelLoader.loadLevel(level);
		} catch (Resources.NotFoundException e) {
			throw new Exception("Level file not found!");
		} catch (XmlPullParserException e) {
			throw new Exception("Level file parsing error! " +
					"Line: " + e.getLineNumber() + 
					" detail: " + e.getDetail());
		} catch (IOException e) {
			throw new Exception("Level file IO error! " +
					"Detail: " + e.getMessage());
		}

		updateLabels();
		
		/* Pass the new scene to the game view */
		gameView.setScene(scene);
		
		/* Show it all for the first time */
		setContentView(rootLayout);

		/* Reset various values */
		endDialogTimer = 0;
		endDialogActive = false;
		
		/* Start the timer */
		if (updateHandler == null) {
			updateHandler = new DelayedUpdateHandler(this, this);
		}
		
		// The update handler may already exist; rescheduling reuses it rather than creating a
		// second loop.
		updateHandler.scheduleUpdate(100);
		gameClock.reset();

		/* Create a snapshot of the background drawables */
		scene.createBackgroundSnapshot();
		
		/* Save a private copy of game state */
		saveState();
	}

	/**
	 * Releases all components held by this activity.
	 */
	private void releaseResources() {
		/* Release all the various components */
		hintScreens = null;
		
		rootLayout = null;
		gameView = null;
		
		if (updateHandler != null) {
			updateHandler.stop();
		}
		updateHandler = null;
		
		boardSize = null;
		scene = null;
		platformManager = null;
		pieceFactory = null;
		drawableThemes = null;
		tiles = null;
		levelLoader = null;
		level = 0;
		
		paused = false;
		
		endDialogTimer = 0;
		endDialogActive = false;
		
		if (musicPlayer != null) {
			musicPlayer.release();
		}
		musicPlayer = null;
		
		levelName = null;

		/* Clean the memory */
		System.gc();
	}

	/**
	 * Initializes the various views associated with this activity 
	 * We need to do this for every new level that is started
	 */
	private void initViews() {
		/* Clear vector of hint screens */
		hintScreens = new Vector<HintScreen>();
		
		/* Obtain a reference to layout inflater */
	    LayoutInflater inflater = (LayoutInflater )this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (RelativeLayout)inflater.inflate(
    			R.layout.maingame, null);
		
		gameView = (GameView)rootLayout.findViewById(R.id.maingame_gameview);
		movesText = (ShinyTextView)rootLayout.findViewById(R.id.maingame_movestext);
		timeText = (ShinyTextView)rootLayout.findViewById(R.id.maingame_timetext);
		// The frame rate label is always left null, so the FPS text in updateFrame() is never
		// drawn.
		fpsText = null;
	}
	
	/**
	 * Updates the background colour and the best and aim labels.
	 */
	private void updateLabels() {
		/* Fetch the drawables from theme */
		rootLayout.setBackgroundColor(drawableThemes.getColour(ThemeElement.Background));
		
		ShinyTextView bestMovesText = (ShinyTextView)rootLayout.findViewById(R.id.maingame_bestmovestext);
		ShinyTextView bestTimeText = (ShinyTextView)rootLayout.findViewById(R.id.maingame_besttimetext);
		ShinyTextView aimMovesText = (ShinyTextView)rootLayout.findViewById(R.id.maingame_aimmovestext);
		ShinyTextView aimTimeText = (ShinyTextView)rootLayout.findViewById(R.id.maingame_aimtimetext);
		
		/* Set the display labels based on previous statistics */
		if (gameClock.hasValue(this, levelName, "Time")) {
			int timeSeconds = gameClock.loadInt(this, levelName, 
					"Time");
			
			bestTimeText.setText(getResources().getString(R.string.gamefield_UI_best) + 
					GameTimer.formatTime(timeSeconds) + " ");
		} else {
			bestTimeText.setVisibility(View.GONE);
		}
		
		if (gameClock.hasValue(this, levelName, "Moves")) {
			int moves = gameClock.loadInt(this, levelName, 
					"Moves");
			
			bestMovesText.setText(getResources().getString(R.string.gamefield_UI_best) + 
					moves + " ");
		} else {
			bestMovesText.setVisibility(View.GONE);
		}
		
		/* Set the display labels based on aim statistics */
		if (GameConfig.getInstance().isShowAimScores()) {
			aimTimeText.setText(getResources().getString(R.string.gamefield_UI_aim) + 
					GameTimer.formatTime(GameConfig.getInstance().getGameExpectedTime()) + " ");
			aimMovesText.setText(getResources().getString(R.string.gamefield_UI_aim) + 
					GameConfig.getInstance().getGameMinMoves() + " ");
		} else {
			aimTimeText.setVisibility(View.GONE);
			aimMovesText.setVisibility(View.GONE);
		}
	}

	/**
	 * Displays all the stored hint screens (activated during construction)
	 */
	private void showHintScreens() {
		for (HintScreen hintScreen : hintScreens) {
        	// A null entry is logged and skipped so the remaining hints still show.
        	if (hintScreen != null) {
        		hintScreen.show();
        	} else {
        		Log.w("GameField", "NULL Hintscreen");
        	}
		}
	}

	/**
	 * Updates the scene, and redraws the screen.
	 * Delayed updates are also scheduled here.
	 */
	public final void updateFrame() {
    	long newFrameTime = SystemClock.uptimeMillis();
		
		/* Only update the game if not paused or in end dialog */
		if (!paused) {
			scene.update();
		}

		/* If game is complete and we are waiting for the win/lose dialog to pop out */
		if (endDialogActive == false && endDialogTimer > 0) {
			endDialogTimer++;
			
			if (endDialogTimer >= GameConfig.getInstance().getEndDialogTimerMax()) {
				// A settled scene means the level was won; anything still moving when the count
				// runs out shows the lose dialog.
				if (scene.isSettled()) {
					showDialog(DIALOG_WIN);
				} else {
					showDialog(DIALOG_LOSE);
				}
				
				// Setting the active flag stops the loop from rescheduling itself below, so the
				// game loop halts while the dialog is open.
				endDialogActive = true;
				endDialogTimer = 0;
			}
		}
		
		gameView.invalidate();

		/* Schedule next frame update */
		if (endDialogActive == false && updateHandler != null) {
			// The time this frame took is taken off the loop delay; the delay is clamped to 0
			// through the loop delay, so the next update is never scheduled with a negative wait.
			long timeLeft = GameConfig.getInstance().getGameLoopDelay() - 
				(SystemClock.uptimeMillis() - newFrameTime);
			
			/* Prevent invalid delay times */
			if (timeLeft < 0) {
				timeLeft = 0;
			}
			
			if (timeLeft > GameConfig.getInstance().getGameLoopDelay()) {
				/* Never wait longer than the loop delay */
				timeLeft = GameConfig.getInstance().getGameLoopDelay();
			}
			
			updateHandler.scheduleUpdate(timeLeft);
		}

		/* Tick time if needed */
		boolean newTick = gameClock.tick();
		if (newTick) {
			/* Calculate and format the time */
			timeText.setText(getResources().getString(R.string.gamefield_UI_time) + 
					gameClock.formatTotalTime() + " ");
		}
		
		if (fpsText != null) {
			// Frames per second is 1000 divided by the frame gap in milliseconds; a 50 ms gap
			// shows 20.
			fpsText.setText("FPS: " + (1 / ((newFrameTime - lastFrameTime) / 1000.0f)));
		}
		
		lastFrameTime = newFrameTime;
	}

	/**
	 * Loads the game state for push behavior implementation
	 * 
	 * @param savedInstanceState	Bundle containing previously saved game state, or null to use the private copy
	 */
	private void loadState(Bundle savedInstanceState) {
		Bundle backupState = savedInstanceState;
		
		// A null argument restores the private snapshot taken by saveState(), used by the restore
		// button.
		if (savedInstanceState == null) {
			backupState = savedState;
		}
		
		tiles = null;
		
		/* Initialize scene graph */
		levelName = backupState.getString("_levelFileName");
		lastLevelInGroup = backupState.getBoolean("_isLastLevelInGroup");
		levelNumber = backupState.getInt("_levelNumber");
		levelGroupNumber = backupState.getInt("_levelGroupNumber");
		scene = new BoardLayer(this);

		/* Pass the new scene to the game view */
		gameView.setScene(scene);
		
		/* Initialize game configuration */
		Bundle config = backupState.getBundle("gameConfigBundle");
		GameConfig.getInstance().restoreState(config);
		// The board must be resized after the saved configuration is restored, since the tile
		// count comes from that configuration; pieces created below need these tiles to exist.
		setBoardSize(GameConfig.getInstance().getNumTiles());
		
		/* Restores theme by name */
		drawableThemes.setTheme(backupState.getString("drawableTheme"));
		
		/* Initialize various values */
		endDialogTimer = backupState.getInt("_endDialogTimer");
		endDialogActive = backupState.getBoolean("_endDialogActive");
		seconds = backupState.getInt("_seconds");
		minutes = backupState.getInt("_minutes");
		hours = backupState.getInt("_hours");
		startTime = backupState.getLong("_startTime");
		
		/* Resume the timer and restore its data */
		gameClock.resume();
		gameClock.setBankedSeconds(backupState.getInt("_oldSeconds"));
		gameClock.setStartTime(backupState.getLong("_refTime"));
		
		/* Create the hint screen list */
		hintScreens.clear();
		ArrayList<String> hintScreenList = backupState.getStringArrayList("hintScreenNames");
		boolean[] hintScreenVisibilityList = backupState.getBooleanArray("hintScreenActive");
		// Names and visibility flags are parallel arrays of equal length; only hints that were
		// visible when saved are recreated.
		for (int i = 0; i < hintScreenList.size(); i++) {
			if (hintScreenVisibilityList[i]) {
				addHintScreen(hintScreenList.get(i));
			}
		}
		showHintScreens();
		
		/* Recreate the level layout */
		/* Platform pieces */
		ArrayList<Integer> state = backupState.getIntegerArrayList("platformPieces");
		// The platform list is flat x,y pairs, so it must hold an even number of entries; pieces
		// at (2,3) and (4,1) are stored as [2, 3, 4, 1].
		for (int i = 0; i < state.size(); i += 2) {
			int x = state.get(i);
			int y = state.get(i + 1);

			platformManager.createAt(x, y);
		}
		
		/* Now background images (and associated states) */
		state = backupState.getIntegerArrayList("backgroundPieces");
		// The background list is flat x,y,drawable triples; saveState() only writes tiles whose
		// overlay value is non-zero, so zero never needs restoring.
		for (int i = 0; i < state.size(); i += 3) {
			int x = state.get(i);
			int y = state.get(i + 1);
			int drawableID = state.get(i + 2);
			
			/* Restore background tile */
			platformManager.createTileBackground(new Location(x, y), drawableID);
		}
		
		/* Scene graph, after level layout has been done and initialized */
		Bundle sceneGraph = backupState.getBundle("sceneGraphBundle");
		// The scene graph is restored after platform and background pieces exist, because its
		// state refers to tiles and pieces already placed on the board.
		scene.restoreState(sceneGraph);
		
		/* Update the labels */
		updateLabels();
		
		/* Create a snapshot of the background drawables */
		scene.createBackgroundSnapshot();
		
		/* Start the timer */
		if (updateHandler == null) {
			updateHandler = new DelayedUpdateHandler(this, this);
		}
		
		updateHandler.scheduleUpdate(100);
	}

	/**
	 * Saves the game state
	 */
	public final void saveState() {
		/* Check for end condition and whether there is already a saved state */
		if ((endDialogTimer > 0 || endDialogActive) && savedState != null) {
			savedState.putInt("_oldSeconds", gameClock.getBankedSeconds());
			savedState.putLong("_refTime", gameClock.getStartTime());
			savedState.putInt("_endDialogTimer", endDialogTimer);
			savedState.putBoolean("_endDialogActive", endDialogActive);

			/* Only update some state information */
			Bundle sceneGraph = savedState.getBundle("sceneGraphBundle");
			scene.saveCounts(sceneGraph);
		}
		
		/* Check pushing possibility */
		if (scene.canPush()) {
			/* Create a new state */
			savedState = new Bundle();

			/* Save level information */
			savedState.putString("_levelFileName", levelName);
			savedState.putBoolean("_isLastLevelInGroup", lastLevelInGroup);
			savedState.putInt("_levelNumber", levelNumber);
			savedState.putInt("_levelGroupNumber", levelGroupNumber);
			
			/* Save game configuration */
			Bundle config = new Bundle();
			GameConfig.getInstance().saveState(config);
			savedState.putBundle("gameConfigBundle", config);
			
			/* Saves theme by name */
			savedState.putString("drawableTheme", drawableThemes.getThemeName());
			
			/* Save various values */
			savedState.putInt("_endDialogTimer", endDialogTimer);
			savedState.putBoolean("_endDialogActive", endDialogActive);
			savedState.putInt("_seconds", seconds);
			savedState.putInt("_minutes", minutes);
			savedState.putInt("_hours", hours);
			savedState.putLong("_startTime", startTime);
			
			/* Save the timer data */
			savedState.putInt("_oldSeconds", gameClock.getBankedSeconds());
			savedState.putLong("_refTime", gameClock.getStartTime());
			
			/* Saves the hint screen list */
			ArrayList<String> hintScreenList = new ArrayList();
			boolean[] hintScreenVisibilityList = new boolean[hintScreens.size()];
			for (int i = 0; i < hintScreens.size(); i++) {
				hintScreenList.add(hintScreens.get(i).getHintName());
				hintScreenVisibilityList[i] = hintScreens.get(i).isVisible();
			}
			savedState.putStringArrayList("hintScreenNames", hintScreenList);
			savedState.putBooleanArray("hintScreenActive", hintScreenVisibilityList);

			/* Saves the level layout */
			/* Platform items */
			ArrayList<Integer> platformPieces = new ArrayList();
			// Scans x outer and y inner, so pairs come out column by column; loadState() reads
			// them back in the same pair layout.
			for (int i = 0; i < boardSize.x; i++) {
				for (int j = 0; j < boardSize.y; j++) {
					if (getTile(i, j).getPlatform() != null) {
						platformPieces.add(i);
						platformPieces.add(j);
					}
				}
			}
			savedState.putIntegerArrayList("platformPieces", platformPieces);

			/* Background pieces */
			ArrayList<Integer> backgroundPieces = new ArrayList();
			for (int i = 0; i < boardSize.x; i++) {
				for (int j = 0; j < boardSize.y; j++) {
					// A zero overlay value means the tile has no background piece and is left out
					// of the list.
					if (getTile(i, j).getOverlayValue() != 0) {
						/* Save position */
						backgroundPieces.add(i);
						backgroundPieces.add(j);

						/* Save the tile's drawable id */
						backgroundPieces.add(getTile(i, j).getOverlayValue());
					}
				}
			}
			savedState.putIntegerArrayList("backgroundPieces", backgroundPieces);

			/* Scene graph */
			Bundle sceneGraph = new Bundle();
			scene.saveState(sceneGraph);
			savedState.putBundle("sceneGraphBundle", sceneGraph);
		}
	}
	
	/*************************** Win/Lose callback methods ********************************/

	/**
	 * 
	 * @param option	Integer representing the option to choose.
	 * 			1 = Next Level
	 * 			2 = Replay Level
	 */
	public final void finishWin(int option) {
		paused = true;
		
		/* Stop the game */
		if (updateHandler != null) {
			updateHandler.stop();
		}

		/* Reset the level */
		scene.reset();
		System.gc();
		gameView.invalidate();

		/* Stop the clock */
		gameClock.pause();
		
		/* Calculate the score */
		int movesMade = scene.getMoveCount();
		int score = gameClock.calculateScore(movesMade);

		/* Compare to existing high score to see if this was a better score */
		int hiScore = 0;
		if (gameClock.hasValue(this, levelName, "HighScore")) {
			hiScore = gameClock.loadInt(this, levelName, 
					"HighScore");
		}

		// Best moves and time are stored together with the high score, so the "best" labels always
		// describe the same winning run.
		if (score > hiScore) {
			/* Save the new data to storage */
			gameClock.saveInt(this, levelName, "HighScore", 
					score);
			gameClock.saveInt(this, levelName, "Moves", 
					scene.getMoveCount());
			gameClock.saveInt(this, levelName, "Time", 
					gameClock.getTotalSeconds());
		}

		/* Remember the star rating */
		int newMedal = gameClock.getRating(movesMade);

		/* Compare to existing best star rating */
		int bestMedal = 0;
		if (gameClock.hasValue(this, levelName, "Medal")) {
			bestMedal = gameClock.loadInt(this, levelName, 
					"Medal");
		}

		// Lower non-zero medal values rank higher (1 gold, 2 silver, 3 bronze), so a medal is
		// stored only if none exists yet or the new one is better; zero means no medal and never
		// overwrites.
		if (newMedal != 0 && 
				(bestMedal == 0 || newMedal < bestMedal)) {
			/* Save the new data to storage */
			gameClock.saveInt(this, levelName, "Medal", 
					newMedal);
		}

		/* Set the extra data to the resulting intent */
		Intent resulting = new Intent();
		resulting.putExtra("winResult", true);
		// Option 1 asks the caller for the next level and option 2 for a replay; any other value
		// sets both extras false.
		resulting.putExtra("playNextLevel", (option == 1));
		resulting.putExtra("replayLevel", (option == 2));

		setResult(RESULT_OK, resulting);
		finish();
	}
	
	/*************************** Getters and setters ********************************/

	/**
	 * Sets the board size in units (tiles).
	 * 
	 * @param newBoardSize An object representing the new size
	 */
	public final void setBoardSize(Location newBoardSize) {
		boardSize = newBoardSize;
		
		/* Reset the tile board and re-initialize it */
		tiles = null;
		
		// The array is rectangular and indexed [x][y].
		tiles = new BoardNavigator[boardSize.x][boardSize.y];
		
		for (int i = 0; i < newBoardSize.x; i++) {
			for (int j = 0; j < newBoardSize.y; j++) {
				tiles[i][j] = 
					new BoardNavigator(new Location(i, j), this);
			}
		}
	}

	/**
	 * Retrieves the current board size as set in the level preferences file
	 * 
	 * @return Location object defining size of grid
	 */
	public final Location getBoardSize() {
		return boardSize;
	}

	/**
	 * Retrieves the board layer handler.
	 * 
	 * @return BoardLayer object handling this level.
	 */
	public final BoardLayer getScene() {
		return scene;
	}

	/**
	 * Returns the tile at the location specified.
	 * 
	 * @param loc	Location object specifying the location
	 * @return	Tile object at location given
	 */
	public final BoardNavigator getTileAt(Location loc) {
		// No bounds check; callers should test isOnBoard() first for positions that may lie
		// outside.
		return tiles[loc.x][loc.y];
	}

	/**
	 * Returns the platform manager.
	 * 
	 * @return	ObjectFactory object.
	 */
	public final ObjectFactory getPlatformManager() {
		return platformManager;
	}

	/**
	 * Retrieves the piece factory.
	 * 
	 * @return SpriteFactory object creating the game pieces.
	 */
	public final SpriteFactory getPieceFactory() {
		return pieceFactory;
	}

	/**
	 * Retrieves the drawable factory.
	 * 
	 * @return DrawableFactory object controlling the drawable pieces.
	 */
	public final DrawableFactory getDrawableThemes() {
		return drawableThemes;
	}

	/**
	 * Retrieves the sound playing handler for the game.
	 * 
	 * @return SoundManager object playing the game's music.
	 */
	public final SoundManager getMusicPlayer() {
		return musicPlayer;
	}

	/**************************** Helper methods *******************************/
	
	/**
	 * Adds a new hint screen to the game scene.
	 * 
	 * @param hintName	Name of hint to display
	 */
	public final void addHintScreen(String hintName) {
		hintScreens.add(new HintScreen(this, rootLayout, this, hintName));
	}
	
	/**
	 * Removes the hint screen specified from the parent view.
	 * 
	 * @param screen	Hint screen to remove
	 */
	public final void removeHintScreen(HintScreen screen) {
		hintScreens.remove(screen);
	}

	/**
	 * Sets the piece at the co-ordinates specified.
	 * 
	 * @param x X co-ordinate in units
	 * @param y Y co-ordinate in units
	 * @param piece Sprite object to place on tile
	 */
	public final void placeAt(int x, int y, PieceMover piece) {
		getTile(x, y).setMechanism(piece);
		addSprite(piece);
	}
	
	/**
	 * Sets the block on the tile at the co-ordinates specified.
	 * 
	 * @param x X co-ordinate in units
	 * @param y Y co-ordinate in units
	 * @param block BlockBehavior object (crate) to place on tile
	 */
	public final void placeAt(int x, int y, BlockBehavior block) {
		getTile(x, y).setBlock(block);
		addSprite(block);
	}

	/**
	 * Sets the background piece at the co-ordinates specified.
	 * 
	 * @param x X co-ordinate in units
	 * @param y Y co-ordinate in units
	 * @param piece Sprite object to place on tile
	 */
	public final void placeAt(int x, int y, IndexedBoardPiece piece) {
		getTile(x, y).setOverlay(piece);
		scene.addTileBackground(piece);
	}

	/**
	 * Sets the piece at the co-ordinates specified.
	 * 
	 * @param loc Location object with X and Y units
	 * @param piece Piece object to place on tile
	 */
	public final void placeAt(Location loc, PieceMover piece) {
		placeAt(loc.x, loc.y, piece);
	}
	
	/**
	 * Clears all piece and overlay graphics inside tiles.
	 */
	public final void clearPieces() {
		// Rows are visited from the bottom row up, the same order used for drawing.
		for (int i = boardSize.y - 1; i >= 0; i--) {
			for (int j = 0; j < boardSize.x; j++) {
				tiles[j][i].clearOverlay();
			}
		}
	}

	/**
	 * Returns the tile defined by the co-ordinates specified.
	 * 
	 * @param x	Horizontal tile position (in units)
	 * @param y	Vertical tile position (in units)
	 * @return	Tile object at position given
	 */
	public final BoardNavigator getTile(int x, int y) {
		return tiles[x][y];
	}

	/**
	 * Displays the number of moves in the moves counter.
	 */
	public final void setMovesText(int moves) {
		movesText.setText(getResources().getString(R.string.gamefield_UI_moves) + 
				Integer.toString(moves) + " ");
	}

	/**
	 * Adds a drawable to the sprite render list.
	 */
	public final void addSprite(BoardPiece sprite) {
		scene.addLayer(sprite);
	}

	/**
	 * Deletes a drawable from the sprite render list
	 * 
	 * @param sprite Object to remove
	 */
	public final void removeSprite(BoardPiece sprite) {
		scene.removeLayer(sprite);
	}

	/**
	 * Checks whether indicated location is within the level layout or not.
	 * 
	 * @param loc	Location object with position
	 * @return	TRUE if position is within level layout on the map
	 */
	public final boolean isOnBoard(Location loc) {
		return (loc.x >= 0 && loc.x < boardSize.x) && 
			(loc.y >= 0 && loc.y < boardSize.y);
	}

	/**
	 * Shows the help screen.
	 */
	public final void showHelp() {
		startActivity(new Intent(GameField.this, 
        		HelpActivity.class));
	}
	
	/**
	 * Draws the grid pieces onto the canvas.
	 * 
	 * @param canvas	Canvas to draw on
	 */
	public final void drawPieces(Canvas canvas) {
		// Rows are drawn from the bottom up so tiles lower on the screen are painted first and
		// higher rows overlap them.
		for (int i = boardSize.y - 1; i >= 0; i--) {
			for (int j = 0; j < boardSize.x; j++) {
				tiles[j][i].drawOverlay(canvas);
			}
		}
	}

	/**
	 * Draws the backgrounds and any tile piece onto the canvas.
	 * 
	 * @param canvas	Canvas to draw on
	 */
	public final void drawAll(Canvas canvas) {
		// Within each row all pieces are drawn before any selections, so selection marks always
		// sit on top of that row's pieces.
		for (int i = boardSize.y - 1; i >= 0; i--) {
			for (int j = 0; j < boardSize.x; j++) {
				tiles[j][i].drawPiece(canvas);
			}
	
			for (int j = 0; j < boardSize.x; j++) {
				tiles[j][i].drawBlockAndMechanism(canvas);
			}
		}
	}
	
	/**
	 * Restarts the level and clears the end dialog state.
	 * Errors are shown in an error dialog.
	 */
	public final void retryLevel() {
		try {
			restartLevel();
			// These flags are cleared again after the restart, so the game loop resumes normally.
			endDialogActive = false;
			endDialogTimer = 0;			
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}
	
	/**
	 * Restores the level from the private state saved before the push and resets the end dialog
	 * state.
	 */
	public final void restoreBeforePush() {
		loadState(null);
		endDialogTimer = 0;
		endDialogActive = false;
		// The push count is reset after loading because the restored scene state may carry the old
		// count.
		scene.resetPushCount();
	}

	/**
	 * Close the game and don't save unsaved level state.
	 */
	public final void quitLevel() {
		paused = true;
		
		/* Stop the game  */
		if (updateHandler != null) {
			updateHandler.stop();
		}

		/* Reset the level */
		scene.reset();
		// Only the scene is reset here; the remaining resources are released by onStop() or
		// onDestroy() once finishing.
		System.gc();
		gameView.invalidate();
		
		/* Don't do anything, just quit and set parent as result */
		Intent resulting = new Intent();
		resulting.putExtra("winResult", false);

		setResult(RESULT_OK, resulting);
		finish();
	}

	/**
	 * Pauses the clock and starts the end dialog timer if it is not running yet.
	 */
	public final void onMoveFinished() {
		// The clock stops when the move finishes, so time spent waiting for the end dialog is not counted.
		gameClock.pause();

		/* Start the end dialog countdown */
		if (endDialogTimer == 0) {
			endDialogTimer++;
		}
	}
}
