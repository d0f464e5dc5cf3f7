package com.telretro.dominoeslite;

/**
 * Represents menu options for the GameField View.
 * 
 */
enum GameMenuOption {
	MENU_HELP,
	MENU_RESTART;
}
