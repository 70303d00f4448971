/*
 * Runs a two-player card game screen around a CanvasEngine drawn by a CanvasView, and keeps both
 * the settings and the whole board in one SharedPreferences file. The engine reports back through
 * a Handler: each message carries an HD_CMD int that is either a command (save, show or hide the
 * banner ad, quit) or a dialog id passed to showDialog. restoreState, called at the end of
 * onCreate, either deals a fresh shuffled deck or rebuilds every pile, hand and the card in flight
 * from the strings saveGame wrote. Cards are stored as suit:value:faceUp text and piles as
 * comma-joined cards. Per-difficulty win, loss and best-time counts are shown through getGameData
 * and are written by saveGame only on the save that follows a game-end message.
 */
package org.valnolio.card.spite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.valnolio.card.model.Card;
import org.valnolio.card.model.CardList;
import org.valnolio.card.model.Player;
import org.valnolio.card.ui.CardUI;

/**
 * Holds the engine, the views, and copies of the settings and stats read from preferences; the
 * String stat fields are display text already formatted by getGameData.
 */
public class CanvasSpiteMalice extends Activity {
	private Handler m_handler;
	private CanvasView m_gameView;
	private CanvasEngine m_engine;

	/* Store the game stats */
	private int m_stockpileOption;
	/**
	 * This field and m_stockpileOption hold spinner positions, not game values; getStockSize and
	 * getDifficulty turn them into the goal size and AI level.
	 */
	private int m_difficultyOption;
	/**
	 * Best times are text from formatTime and the win and loss counts are decimal text, all
	 * refreshed from preferences by getGameData.
	 */
	private String m_bestTimeHard;
	private String m_winsHard;
	private String m_losesHard;
	private String m_bestTimeMedium;
	private String m_winsMedium;
	private String m_losesMedium;
	private String m_bestTimeEasy;
	private String m_winsEasy;
	private String m_losesEasy;
	/**
	 * Spinner positions for background and card faces, copied into BitmapCache.BG_TYPE and
	 * CARD_TYPE when options are applied or a game is restored.
	 */
	private int m_selectedBg;
	private int m_selectedCards;

	/* Objects in statsview */
	private View m_statsview;
	/**
	 * Labels inside m_statsview; the stats dialog shows this one view each time, so getGameData
	 * rewrites these labels before any dialog is shown.
	 */
	private TextView m_easyLossesLabel;
	private TextView m_easyTimeLabel;
	private TextView m_easyWinLabel;
	private TextView m_mediumLossesLabel;
	private TextView m_mediumTimeLabel;
	private TextView m_mediumWinLabel;
	private TextView m_hardLossesLabel;
	private TextView m_hardTimeLabel;
	private TextView m_hardWinLabel;

	/**
	 * Banner ad that is visible only between the engine's CMD_SHOWAD and CMD_EXITAD messages.
	 */
	private AdView m_adView;

	// Set by the game-end message alone, so the result is counted by the save it asks for.
	private boolean m_countResult;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The engine and its handler are set up before restoreState, which needs m_engine, and the
		// stats labels are found before onResume's getGameData writes to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canvasmain);

		/* Ad stuff */
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);

		// Create the adView
		m_adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		// Sets the location of the ads
		m_adView.setGravity(Gravity.TOP);

		// Add the adView to it
		layout.addView(m_adView);
		// Hidden from the start; only CMD_SHOWAD in the handler makes it visible.
		m_adView.setVisibility(View.GONE);

		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		m_adView.loadAd(request);

		/* Set up the view */
		m_gameView = (CanvasView) findViewById(R.id.gameView);
		m_engine = new CanvasEngine();
		m_gameView.setEngine(m_engine);

		// Created on the UI thread, so the engine's messages are handled where views and dialogs
		// may be touched.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int popupId = msg.getData().getInt("HD_CMD");
				// Every message, command or dialog id alike, first passes (-1, -1) to the engine's
				// actionEvent before being dispatched.
				m_engine.actionEvent(-1, -1);
				// Commands from the engine; anything else is a dialog id
				switch (popupId) {
				case CanvasEngine.CMD_SHOWAD:
					// save, counting the result, and show the ads
					m_countResult = true;
					// saveGame reads the flag and then clears it, so only this save adds the
					// finished game to the stats.
					saveGame();
					m_adView.setVisibility(View.VISIBLE);
					break;
				case CanvasEngine.CMD_EXITAD:
					// hide the ads
					m_adView.setVisibility(View.GONE);
					break;
				case CanvasEngine.CMD_QUIT:
					// quit
					finish();
					break;
				case CanvasEngine.CMD_SAVE:
					saveGame();
					break;
				default:
					// Fields and stats labels are reloaded first, since the stats and option
					// dialogs show them.
					getGameData();
					// Activity keeps a managed dialog per id once created, so onCreateDialog runs
					// only the first time an id is shown and later calls reuse that dialog and its
					// views.
					showDialog(popupId);
					break;
				}
			}
		};

		/* Register the handler to handle the messages */
		m_engine.setHandler(m_handler);

		/* set up the views for the stats layout */
		m_statsview = LayoutInflater.from(this).inflate(
				R.layout.stats_layout, null);
		m_easyWinLabel = (TextView) m_statsview
				.findViewById(R.id.easyWinsLabel);
		m_easyWinLabel.setText(m_winsEasy);
		m_easyLossesLabel = (TextView) m_statsview
				.findViewById(R.id.easyLossesLabel);
		m_easyLossesLabel.setText(m_losesEasy);
		m_easyTimeLabel = (TextView) m_statsview
				.findViewById(R.id.easyTimeLabel);
		m_easyTimeLabel.setText(m_bestTimeEasy);
		m_mediumWinLabel = (TextView) m_statsview
				.findViewById(R.id.mediumWinLabel);
		m_mediumWinLabel.setText(m_winsMedium);
		m_mediumLossesLabel = (TextView) m_statsview
				.findViewById(R.id.mediumLossesLabel);
		m_mediumLossesLabel.setText(m_losesMedium);
		m_mediumTimeLabel = (TextView) m_statsview
				.findViewById(R.id.mediumTimeLabel);
		m_mediumTimeLabel.setText(m_bestTimeMedium);
		m_hardWinLabel = (TextView) m_statsview.findViewById(R.id.hardWinsLabel);
		m_hardWinLabel.setText(m_winsHard);
		m_hardLossesLabel = (TextView) m_statsview
				.findViewById(R.id.hardLossesLabel);
		m_hardLossesLabel.setText(m_losesHard);
		m_hardTimeLabel = (TextView) m_statsview
				.findViewById(R.id.hardTimeLabel);
		m_hardTimeLabel.setText(m_bestTimeHard);

		/* Load the settings and the game states */
		restoreState();
	}

	/**
	 * The engine is paused before anything is written; saveGameData and saveGame then both write
	 * the four settings keys with the same values.
	 */
	protected void onPause() {
		super.onPause();
		m_engine.pause();
		saveGameData();
		saveGame();
	}

	/**
	 * Also runs right after onCreate, so this is the first point where the stats labels and option
	 * fields get stored values.
	 */
	protected void onResume() {
		super.onResume();
		getGameData();
	}

	/**
	 * Builds the dialog for one id; help, about and stats only close on their button, and an id
	 * with no case returns null.
	 */
	protected Dialog onCreateDialog(int i) {
		LayoutInflater factory = LayoutInflater.from(this);
		Dialog d = null;
		switch (i) {
		case CanvasEngine.DIALOG_HELP:
			// Load the help file
			View helpview = factory.inflate(R.layout.helpdialog, null);
			d = new AlertDialog.Builder(this)
					.setTitle(R.string.help_title)
					.setView(helpview)
					.setPositiveButton(R.string.label_exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case CanvasEngine.DIALOG_ABOUT:
			// Create the about text view
			View aboutview = factory.inflate(R.layout.aboutdialog, null);
			d = new AlertDialog.Builder(this)
					.setTitle(R.string.about_title)
					.setView(aboutview)
					.setPositiveButton(R.string.label_exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case CanvasEngine.DIALOG_STATS:
			// Shows the single m_statsview inflated in onCreate, whose labels getGameData keeps
			// current.
			d = new AlertDialog.Builder(this)
					.setTitle(R.string.stats_title)
					.setView(m_statsview)
					.setPositiveButton(R.string.label_exit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case CanvasEngine.DIALOG_OPTION:
			// Create the setup dialog box
			View optionview = factory.inflate(R.layout.setting_layout, null);

			// stockpile
			final Spinner stockpileSpinner = (Spinner) optionview
					.findViewById(R.id.stockpileInput);
			// Each spinner's position indexes its string array, and that position is what the
			// option fields store.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.goalpile,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stockpileSpinner.setAdapter(adapter);
			stockpileSpinner.setSelection(m_stockpileOption);

			// difficulty
			final Spinner difficultySpinner = (Spinner) optionview
					.findViewById(R.id.difficultyInput);
			adapter = ArrayAdapter.createFromResource(this,
					R.array.difficulty, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			difficultySpinner.setAdapter(adapter);
			difficultySpinner.setSelection(m_difficultyOption);

			// bg
			/* Load the background with the initial values */
			final Spinner bgSpinner = (Spinner) optionview
					.findViewById(R.id.bgInput);
			adapter = ArrayAdapter.createFromResource(this,
					R.array.bgOption, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bgSpinner.setAdapter(adapter);
			bgSpinner.setSelection(m_selectedBg);

			// cards
			/* Load the cards with the initial values */
			final Spinner cardSpinner = (Spinner) optionview
					.findViewById(R.id.cardsInput);
			adapter = ArrayAdapter.createFromResource(this,
					R.array.cardsOption, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cardSpinner.setAdapter(adapter);
			cardSpinner.setSelection(m_selectedCards);

			// display result
			d = new AlertDialog.Builder(this)
					.setTitle(R.string.option_title)
					.setView(optionview)
					.setPositiveButton(R.string.label_ok,
							new DialogInterface.OnClickListener() {
								// The four spinners are read only on OK; Cancel leaves every field
								// and the engine as they were.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* Update the Preferences page */
									m_stockpileOption = stockpileSpinner
											.getSelectedItemPosition();
									m_difficultyOption = difficultySpinner
											.getSelectedItemPosition();
									m_selectedBg = bgSpinner
											.getSelectedItemPosition();
									m_selectedCards = cardSpinner
											.getSelectedItemPosition();

									/*
									 * instantly apply the changes in the
									 * engine and board
									 */
									BitmapCache.CARD_TYPE = m_selectedCards;
									BitmapCache.BG_TYPE = m_selectedBg;
									m_engine
											.setGoalSize(getStockSize(m_stockpileOption));
									// The engine's difficulty changes at once, even mid-game, and
									// saveGame picks the stats bucket from
									// m_engine.getDifficulty(), so a result counts under the level
									// in force when the game ends.
									m_engine
											.setDifficulty(getDifficulty(m_difficultyOption));
									// stored at once, as getGameData reloads the
									// fields from the preferences before every dialog
									saveGameData();
								}
							})
					.setNegativeButton(R.string.label_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		}

		return d;
	}

	/**
	 * Back and Menu act alike and never reach super.onKeyDown: at the menu they save and quit,
	 * when paused, won or lost they save and return to the menu, and otherwise they pause and
	 * save.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (m_engine.getGameState() == CanvasEngine.STATE_MAINMENU) {
					// already at the menu, leave the app
					saveGame();
					finish();
				} else if (m_engine.getGameState() == CanvasEngine.STATE_PAUSE
						|| m_engine.getGameState() == CanvasEngine.STATE_WIN
						|| m_engine.getGameState() == CanvasEngine.STATE_LOSE) {
					// paused, won or lost: go back to the menu
					saveGame();
					// saveGame ran before this change, so the stored gameState is still pause, win
					// or lose until a later save.
					m_engine.setGameState(CanvasEngine.STATE_MAINMENU);
				} else {
					// Pausing first means the state saveGame writes comes from the paused engine.
					m_engine.pause();
					saveGame();
				}
			}
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** Load the game data from the preferences */
	private void getGameData() {
		// Every method here shares the "SkipBoPrefs" file.
		SharedPreferences settings = this.getSharedPreferences("SkipBoPrefs", MODE_PRIVATE);

		// by default there are no wins, no losses and no best time
		m_stockpileOption = settings.getInt("stockpile", 3);
		// Default position 1 maps to AI_MEDIUM through getDifficulty, and the stockpile default of
		// position 3 maps to 20 cards through getStockSize.
		m_difficultyOption = settings.getInt("difficulty", 1);
		// -1 marks a level with no recorded best time, shown by formatTime as --.--.--.
		m_bestTimeHard = formatTime(settings.getLong("bestTimeHard", -1L));

		m_winsHard = Integer.toString(settings.getInt("gameHardWin", 0));
		m_losesHard = Integer.toString(settings.getInt("gameHardLoses", 0));
		m_bestTimeMedium = formatTime(settings.getLong("bestTimeMedium", -1L));

		m_winsMedium = Integer.toString(settings.getInt("gameMediumWin", 0));
		m_losesMedium = Integer.toString(settings.getInt("gameMediumLoses", 0));
		m_bestTimeEasy = formatTime(settings.getLong("bestTimeEasy", -1L));

		m_winsEasy = Integer.toString(settings.getInt("gameEasyWin", 0));
		m_losesEasy = Integer.toString(settings.getInt("gameEasyLoses", 0));

		m_selectedBg = settings.getInt("selectedBg", 1);
		m_selectedCards = settings.getInt("selectedCards", 1);

		// Set here as well as in onCreate, because the stats dialog is created once and keeps
		// showing these same views.
		m_easyWinLabel.setText(m_winsEasy);
		m_easyLossesLabel.setText(m_losesEasy);
		m_easyTimeLabel.setText(m_bestTimeEasy);
		m_mediumWinLabel.setText(m_winsMedium);
		m_mediumLossesLabel.setText(m_losesMedium);
		m_mediumTimeLabel.setText(m_bestTimeMedium);
		m_hardWinLabel.setText(m_winsHard);
		m_hardLossesLabel.setText(m_losesHard);
		m_hardTimeLabel.setText(m_bestTimeHard);
	}

	/** Commit the game settings to the Preferences */
	private void saveGameData() {
		// Writes only the four option positions; board, stats and time are written by saveGame
		// into the same file and keys, so whichever commits last decides the shared keys.
		SharedPreferences prefs = this.getSharedPreferences("SkipBoPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("stockpile", m_stockpileOption);
		editor.putInt("difficulty", m_difficultyOption);
		editor.putInt("selectedBg", m_selectedBg);
		editor.putInt("selectedCards", m_selectedCards);

		editor.commit();
	}

	/**
	 * Turns seconds into hh.mm.ss with each field padded to two digits: for 3725 the hours are
	 * 3725/3600 = 1, minutes (3725%3600)/60 = 2 and seconds 125%60 = 5, giving 01.02.05. Hours are
	 * not capped, so 36000 gives 10.00.00.
	 */
	private String formatTime(long time) {
		StringBuffer contentBuffer = new StringBuffer(50);
		if (time == -1L) {
			// no time recorded yet
			contentBuffer.append("--.--.--");
		} else {
			long temp = time / 3600;
			if (temp < 10) {
				contentBuffer.append("0");
			}
			contentBuffer.append(temp);
			contentBuffer.append(".");

			temp = (time % 3600) / 60;
			if (temp < 10) {
				contentBuffer.append("0");
			}
			contentBuffer.append(temp);
			contentBuffer.append(".");

			temp = (time % 3600) % 60;
			if (temp < 10) {
				contentBuffer.append("0");
			}
			contentBuffer.append(temp);
		}

		return contentBuffer.toString();
	}

	/**
	 * Keeps only the settings here; the board is written by saveGame from onPause.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveGameData();
	};

	/** Maps the stockpile spinner position to the goal pile size */
	protected int getStockSize(int position) {
		// Any position outside 0 to 5 falls back to 20, the same as position 3; position 4, for
		// example, gives 25.
		int stockPile = 20;
		if (position == 0) {
			stockPile = 5;
		} else if (position == 1) {
			stockPile = 10;
		} else if (position == 2) {
			stockPile = 15;
		} else if (position == 3) {
			stockPile = 20;
		} else if (position == 4) {
			stockPile = 25;
		} else if (position == 5) {
			stockPile = 30;
		}

		return stockPile;
	}

	protected int getDifficulty(int position) {
		// Positions other than 0, 1 and 2 fall back to AI_MEDIUM.
		int difficulty = CanvasEngine.AI_MEDIUM;
		if (position == 0) {
			difficulty = CanvasEngine.AI_EASY;
		} else if (position == 1) {
			difficulty = CanvasEngine.AI_MEDIUM;
		} else if (position == 2) {
			difficulty = CanvasEngine.AI_HARD;
		}

		return difficulty;
	}

	/**
	 * Any parse failure, null included, returns -1, so a stored -1 and unreadable text look the
	 * same to callers such as convert.
	 */
	protected int parseInt(String value) {
		int number = -1;
		try {
			number = Integer.parseInt(value);
		} catch (Exception e) {
		}

		return number;
	}

	/**
	 * Only a saved gameState of STATE_PAUSE rebuilds the board; any other saved state deals a new
	 * game that opens at the menu, keeping the stored previous state and current player.
	 */
	protected void restoreState() {
		// load all the settings
		SharedPreferences settings = this.getSharedPreferences("SkipBoPrefs", MODE_PRIVATE);
		// The stored value is a spinner position for getStockSize; when the key is missing the
		// default 20 lies outside 0 to 5 and so also yields 20.
		int stockPile = settings.getInt("stockpile", 20);
		int difficulty = settings.getInt("difficulty", 1);
		int state = settings.getInt("gameState", CanvasEngine.STATE_MAINMENU);
		int prevState = settings.getInt("gamePreState", CanvasEngine.STATE_RUNNING);
		// On a new deal this is the player saveGame swapped in after a win or loss, so the next
		// game starts with the other player.
		int currentPlayer = settings.getInt("gamePlayer", 0);
		m_selectedCards = settings.getInt("selectedCards", 1);
		BitmapCache.CARD_TYPE = m_selectedCards;
		BitmapCache.BG_TYPE = settings.getInt("selectedBg", 1);

		m_engine.setGoalSize(getStockSize(stockPile));
		m_engine.setDifficulty(getDifficulty(difficulty));
		// reset the values if no game was in progress
		if (state != CanvasEngine.STATE_PAUSE) {
			// No saved game in progress, deal a new deck
			CardList cardDeck = new CardList(108);

			// add all the cards into the card list
			for (int i = 13; i >= 1; i--) {
				// Each value gets 3 copies in each of the 4 suits, 156 cards, and the four value-0
				// cards below bring the deck to 160.
				for (int j = 2; j >= 0; j--) {
					// Card takes value, suit and face-up in that order, matching convert; every
					// dealt card starts face down.
					cardDeck.push(new Card(i, 3, false));
					cardDeck.push(new Card(i, 0, false));
					cardDeck.push(new Card(i, 1, false));
					cardDeck.push(new Card(i, 2, false));
				}

			}
			// One value-0 card per suit.
			cardDeck.push(new Card(0, 3, false));
			cardDeck.push(new Card(0, 0, false));
			cardDeck.push(new Card(0, 1, false));
			cardDeck.push(new Card(0, 2, false));

			// shuffle the deck
			cardDeck.shuffle();

			m_engine.getBoard().getStock().setCardList(cardDeck);
			m_engine.resetGame();
			m_engine.setCurrentPlayer(currentPlayer);
			// Whatever state was saved, a freshly dealt game opens at the menu.
			state = CanvasEngine.STATE_MAINMENU;
		} else {
			// the card list is initialised to be empty.
			m_engine.getBoard().getStock().setCardList(new CardList(108));
			// resetGame runs while the stock is empty; the saved piles are pushed into the
			// engine's lists after it.
			m_engine.resetGame();
			m_engine.setCurrentPlayer(currentPlayer);

			// Load the elapsed game time in seconds
			long pauseTimeDiff = settings.getLong("gameTime", 0);
			// Load the floating card
			String tempString = settings.getString("gameCardTransporter",
					"-1:-1:-1");
			// A missing key gives -1:-1:-1, whose suit of -1 makes convert return null, so no card
			// is put in flight.
			Card tempCard = convert(tempString);
			if (tempCard != null && tempCard.getValue() != -1) {
				m_engine.getGlTransporter().setCard(tempCard);
				int x = settings.getInt("gameCardTransporterX", 0);
				int y = settings.getInt("gameCardTransporterY", 0);
				// Position and end point are both the saved end point with zero velocity, so the
				// card rests where it was heading.
				m_engine.getGlTransporter().set(x, y, CardUI.WIDTH,
						CardUI.HEIGHT);
				m_engine.getGlTransporter().setVelocity(0, 0);
				m_engine.getGlTransporter().setEndPosition(x, y);
			}

			// Load the remaining common cards
			String cards = settings.getString("gameCardDeck", "0");
			// convert appends to the engine's own lists rather than replacing them.
			convert(cards, m_engine.getBoard().getStorage());
			// Load the stock pile data
			cards = settings.getString("gameBuidPile0", "0");
			// Key gameBuidPile0 holds the stock's cards, while gameBuidPile1 to gameBuidPile4 hold
			// the four playing piles.
			convert(cards, m_engine.getBoard().getStock().getCardList());
			// Build piles
			cards = settings.getString("gameBuidPile1", "0");
			convert(cards, m_engine.getBoard().getPlaying()[0].getCardList());
			cards = settings.getString("gameBuidPile2", "0");
			convert(cards, m_engine.getBoard().getPlaying()[1].getCardList());
			cards = settings.getString("gameBuidPile3", "0");
			convert(cards, m_engine.getBoard().getPlaying()[2].getCardList());
			cards = settings.getString("gameBuidPile4", "0");
			convert(cards, m_engine.getBoard().getPlaying()[3].getCardList());

			// Discard piles 0 to 3 use keys Pile1 to Pile4, the goal pile uses Pile0 and hand
			// slots 0 to 4 use Hand1 to Hand5, the same mapping saveGame writes.
			Player player = m_engine.getPlayers()[0];
			// Load the discard
			cards = settings.getString("gamePlayer0Pile1", "0");
			convert(cards, player.getDiscard()[0].getCardList());
			cards = settings.getString("gamePlayer0Pile2", "0");
			convert(cards, player.getDiscard()[1].getCardList());
			cards = settings.getString("gamePlayer0Pile3", "0");
			convert(cards, player.getDiscard()[2].getCardList());
			cards = settings.getString("gamePlayer0Pile4", "0");
			convert(cards, player.getDiscard()[3].getCardList());
			// Load the goal pile
			cards = settings.getString("gamePlayer0Pile0", "0");
			convert(cards, player.getGoal().getCardList());
			// Load the hands
			cards = settings.getString("gamePlayer0Hand1", "0");
			// Each hand slot holds one card; a stored -1:-1:-1 restores the slot as null.
			player.getHand()[0].setCard(convert(cards));
			cards = settings.getString("gamePlayer0Hand2", "0");
			player.getHand()[1].setCard(convert(cards));
			cards = settings.getString("gamePlayer0Hand3", "0");
			player.getHand()[2].setCard(convert(cards));
			cards = settings.getString("gamePlayer0Hand4", "0");
			player.getHand()[3].setCard(convert(cards));
			cards = settings.getString("gamePlayer0Hand5", "0");
			player.getHand()[4].setCard(convert(cards));

			player = m_engine.getPlayers()[1];
			// Load the discard
			cards = settings.getString("gamePlayer1Pile1", "0");
			convert(cards, player.getDiscard()[0].getCardList());
			cards = settings.getString("gamePlayer1Pile2", "0");
			convert(cards, player.getDiscard()[1].getCardList());
			cards = settings.getString("gamePlayer1Pile3", "0");
			convert(cards, player.getDiscard()[2].getCardList());
			cards = settings.getString("gamePlayer1Pile4", "0");
			convert(cards, player.getDiscard()[3].getCardList());
			// Load the goal pile
			cards = settings.getString("gamePlayer1Pile0", "0");
			convert(cards, player.getGoal().getCardList());
			// Load the hands
			cards = settings.getString("gamePlayer1Hand1", "0");
			player.getHand()[0].setCard(convert(cards));
			cards = settings.getString("gamePlayer1Hand2", "0");
			player.getHand()[1].setCard(convert(cards));
			cards = settings.getString("gamePlayer1Hand3", "0");
			player.getHand()[2].setCard(convert(cards));
			cards = settings.getString("gamePlayer1Hand4", "0");
			player.getHand()[3].setCard(convert(cards));
			cards = settings.getString("gamePlayer1Hand5", "0");
			player.getHand()[4].setCard(convert(cards));

			// store the time of the game started
			m_engine.setStartTime(System.currentTimeMillis()
					- (pauseTimeDiff * 1000));
			// the move that would land the card in flight is not saved, so
			// the card is put down at its end point
			m_engine.getBoard().land(m_engine.getGlTransporter().pop(),
					m_engine.getGlTransporter().getEndX(),
					m_engine.getGlTransporter().getEndY(), m_engine.getPlayers());
			// an empty goal pile means the game is already over
			if (player.getGoal().getCardList().isEmpty()) {
				// player still refers to players[1] here, so only that player's goal pile is
				// checked.
				state = CanvasEngine.STATE_MAINMENU;
			}
		}
		// The previous state is restored on both paths, before the current state is set.
		m_engine.setPrevGameState(prevState);
		m_engine.setGameState(state);
	}

	/**
	 * Writes settings, board and elapsed seconds into one editor and commits once. Elapsed time
	 * counts from the engine's start time, which restoreState moves back by the stored gameTime; a
	 * game saved at 90 s and resumed for 30 s more is saved as 120.
	 */
	protected void saveGame() {
		/* Save the game to the preferences */
		long timeDiff = (System.currentTimeMillis() - m_engine.getStartTime()) / 1000;
		int state = m_engine.getGameState();
		Player player;
		SharedPreferences prefs = this.getSharedPreferences("SkipBoPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("stockpile", m_stockpileOption);
		editor.putInt("difficulty", m_difficultyOption);
		editor.putInt("gameState", state);
		// Store the previous game state
		editor.putInt("gamePreState", m_engine.getPrevGameState());
		// Store the current player
		editor.putInt("gamePlayer", m_engine.getCurrentPlayer());
		// Store the background
		editor.putInt("selectedBg", m_selectedBg);
		editor.putInt("selectedCards", m_selectedCards);

		// Store the floating card
		editor.putString("gameCardTransporter", convertCard(m_engine
				.getGlTransporter().getCard()));
		// Only the end point is stored; restoreState uses it for both the position and the end of
		// the flight.
		editor.putInt("gameCardTransporterX", m_engine.getGlTransporter()
				.getEndX());
		editor.putInt("gameCardTransporterY", m_engine.getGlTransporter()
				.getEndY());

		// Store the remaining of the common cards
		editor
				.putString("gameCardDeck", convertCard(m_engine.getBoard()
						.getStorage()));
		// Store the stock pile data
		editor.putString("gameBuidPile0", convertCard(m_engine.getBoard()
				.getStock().getCardList()));
		// Build piles
		editor.putString("gameBuidPile1", convertCard(m_engine.getBoard()
				.getPlaying()[0].getCardList()));
		editor.putString("gameBuidPile2", convertCard(m_engine.getBoard()
				.getPlaying()[1].getCardList()));
		editor.putString("gameBuidPile3", convertCard(m_engine.getBoard()
				.getPlaying()[2].getCardList()));
		editor.putString("gameBuidPile4", convertCard(m_engine.getBoard()
				.getPlaying()[3].getCardList()));

		player = m_engine.getPlayers()[0];
		// Store the discard
		editor.putString("gamePlayer0Pile1", convertCard(player
				.getDiscard()[0].getCardList()));
		editor.putString("gamePlayer0Pile2", convertCard(player
				.getDiscard()[1].getCardList()));
		editor.putString("gamePlayer0Pile3", convertCard(player
				.getDiscard()[2].getCardList()));
		editor.putString("gamePlayer0Pile4", convertCard(player
				.getDiscard()[3].getCardList()));
		// Store the goal pile
		editor.putString("gamePlayer0Pile0", convertCard(player.getGoal()
				.getCardList()));
		// Store the hands
		editor.putString("gamePlayer0Hand1", convertCard(player.getHand()[0]
				.getCard()));
		editor.putString("gamePlayer0Hand2", convertCard(player.getHand()[1]
				.getCard()));
		editor.putString("gamePlayer0Hand3", convertCard(player.getHand()[2]
				.getCard()));
		editor.putString("gamePlayer0Hand4", convertCard(player.getHand()[3]
				.getCard()));
		editor.putString("gamePlayer0Hand5", convertCard(player.getHand()[4]
				.getCard()));

		player = m_engine.getPlayers()[1];
		// Store the discard
		editor.putString("gamePlayer1Pile1", convertCard(player
				.getDiscard()[0].getCardList()));
		editor.putString("gamePlayer1Pile2", convertCard(player
				.getDiscard()[1].getCardList()));
		editor.putString("gamePlayer1Pile3", convertCard(player
				.getDiscard()[2].getCardList()));
		editor.putString("gamePlayer1Pile4", convertCard(player
				.getDiscard()[3].getCardList()));
		// Store the goal pile
		editor.putString("gamePlayer1Pile0", convertCard(player.getGoal()
				.getCardList()));
		// Store the hands
		editor.putString("gamePlayer1Hand1", convertCard(player.getHand()[0]
				.getCard()));
		editor.putString("gamePlayer1Hand2", convertCard(player.getHand()[1]
				.getCard()));
		editor.putString("gamePlayer1Hand3", convertCard(player.getHand()[2]
				.getCard()));
		editor.putString("gamePlayer1Hand4", convertCard(player.getHand()[3]
				.getCard()));
		editor.putString("gamePlayer1Hand5", convertCard(player.getHand()[4]
				.getCard()));

		// The stats are read and updated on every save but written back only when m_countResult is
		// set.
		int difficulty = m_engine.getDifficulty();
		// Load the stored stats
		int iwinsHard = prefs.getInt("gameHardWin", 0);
		int ilosesHard = prefs.getInt("gameHardLoses", 0);
		int iwinsMedium = prefs.getInt("gameMediumWin", 0);
		int ilosesMedium = prefs.getInt("gameMediumLoses", 0);
		int iwinsEasy = prefs.getInt("gameEasyWin", 0);
		int ilosesEasy = prefs.getInt("gameEasyLoses", 0);
		long ibestTimeHard = prefs.getLong("bestTimeHard", -1L);
		long ibestTimeMedium = prefs.getLong("bestTimeMedium", -1L);
		long ibestTimeEasy = prefs.getLong("bestTimeEasy", -1L);
		// On a win or loss the gamePlayer put earlier in this same editor is replaced by the other
		// player, so 0 becomes 1 and 1 becomes 0.
		if (state == CanvasEngine.STATE_WIN) {
			// game won
			if (difficulty == CanvasEngine.AI_EASY) {
				// -1 means no best time yet; the second test is needed because timeDiff < -1 is
				// false for any non-negative time.
				if (timeDiff < ibestTimeEasy || ibestTimeEasy == -1L) {
					ibestTimeEasy = timeDiff;
				}
				iwinsEasy++;
			} else if (difficulty == CanvasEngine.AI_MEDIUM) {
				if (timeDiff < ibestTimeMedium || ibestTimeMedium == -1L) {
					ibestTimeMedium = timeDiff;
				}
				iwinsMedium++;
			} else if (difficulty == CanvasEngine.AI_HARD) {
				if (timeDiff < ibestTimeHard || ibestTimeHard == -1L) {
					ibestTimeHard = timeDiff;
				}
				iwinsHard++;
			}

			// Check which is the current player
			// and swap the players
			editor.putInt("gamePlayer",
					(m_engine.getCurrentPlayer() == 0) ? 1 : 0);
		} else if (state == CanvasEngine.STATE_LOSE) {
			// game lost
			if (difficulty == CanvasEngine.AI_EASY) {
				ilosesEasy++;
			} else if (difficulty == CanvasEngine.AI_MEDIUM) {
				ilosesMedium++;
			} else if (difficulty == CanvasEngine.AI_HARD) {
				ilosesHard++;
			}

			// Check which is the current player
			// and swap the players
			editor.putInt("gamePlayer",
					(m_engine.getCurrentPlayer() == 0) ? 1 : 0);
		}

		// store the data back
		// update the game data for winning and losing, only in the save at the game's end
		if (m_countResult) {
			editor.putInt("gameHardWin", iwinsHard);
			editor.putInt("gameHardLoses", ilosesHard);
			editor.putInt("gameMediumWin", iwinsMedium);
			editor.putInt("gameMediumLoses", ilosesMedium);
			editor.putInt("gameEasyWin", iwinsEasy);
			editor.putInt("gameEasyLoses", ilosesEasy);
			editor.putLong("bestTimeHard", ibestTimeHard);
			editor.putLong("bestTimeMedium", ibestTimeMedium);
			editor.putLong("bestTimeEasy", ibestTimeEasy);
		}
		// Cleared on every save, so later saves from onPause or the back key write the same end
		// state without counting it twice.
		m_countResult = false;

		// Store the time diff
		editor.putLong("gameTime", timeDiff);

		editor.commit();
	}

	/**
	 * Splits at commas and pushes each parsed card, in stored order, onto target, which is
	 * appended to and not cleared; 1:5:0,2:7:1 pushes two cards.
	 */
	protected void convert(String source, CardList target) {
		// split at the comma
		String[] cards = source.split(",");
		for (String card : cards) {
			target.push(convert(card));
		}
	}

	/**
	 * The three colon-separated fields are suit, value and face-up, and only 1 in the third means
	 * face up; 2:7:1 gives suit 2, value 7, face up. A suit that parses to -1 yields null, as for
	 * the -1:-1:-1 written for a missing card.
	 */
	protected Card convert(String text) {
		Card temp = null;
		// Process and convert the text "suit:value:faceUp" into a card
		String[] card = text.split(":");

		int suit = parseInt(card[0]);
		if (suit != -1) {
			temp = new Card(parseInt(card[1]), suit, parseInt(card[2]) == 1);
		}

		return temp;
	}

	/**
	 * Joins each card's text with commas and drops the trailing comma, so an empty list gives an
	 * empty string and suit 1 value 5 face down followed by suit 2 value 7 face up gives
	 * 1:5:0,2:7:1.
	 */
	protected String convertCard(CardList cards) {
		String temp = "";
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			temp = temp + convertCard(card) + ",";
		}
		if (temp.length() >= 1) {
			temp = temp.substring(0, temp.length() - 1);
		}

		return temp;
	}

	/**
	 * A null card becomes -1:-1:-1, which convert reads back as null.
	 */
	protected String convertCard(Card card) {
		String temp = "-1:-1:-1";
		if (card != null) {
			temp = card.getSuit() + ":" + card.getValue() + ":"
					+ ((card.isFaceUp()) ? 1 : 0);
		}

		return temp;
	}
};
