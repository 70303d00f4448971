/*
 * Runs a two-player card game as a single Android activity that hosts the game view and an ad
 * banner, and keeps all lasting data in one private shared-preferences file. The engine drives the
 * screen through a Handler, posting command codes that show or hide the ad, save, quit, or open
 * one of four dialogs. saveGame writes options, game state, every pile and hand as text, and win,
 * loss and best-time statistics. restoreState reads the same keys back at creation, either
 * rebuilding a paused table or dealing a fresh shuffled deck. getGameData and saveGameData copy
 * the options and statistics between the preferences and the fields that the dialogs read.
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

public class GLSpiteMalice extends Activity {
    /**
     * Rendering surface from the layout; it receives the engine in onCreate and is paused and
     * resumed together with the activity.
     */
    private GLView gameView;

    private GameEngine engine;

    private TextView easyWinLabel;
    private TextView easyLossesLabel;
    private TextView easyTimeLabel;
    private TextView mediumWinLabel;
    private TextView mediumLossesLabel;
    private TextView mediumTimeLabel;
    private TextView hardWinLabel;
    private TextView hardLossesLabel;
    private TextView hardTimeLabel;
    /**
     * Spinner positions, not game values: getStockSize and getDifficulty turn the first two into
     * engine settings, and the last two are copied into the static texture selectors.
     */
    private int stockpileOption;
    private int difficultyOption;
    private int selectedBg;
    private int selectedCards;
    /**
     * Display text for the statistics dialog, rebuilt from the preferences by getGameData and
     * pushed into the matching labels.
     */
    private String winsHard;
    private String losesHard;
    private String bestTimeHard;
    private String winsMedium;
    private String losesMedium;
    private String bestTimeMedium;
    private String winsEasy;
    private String losesEasy;
    private String bestTimeEasy;

    /**
     * Receives command codes from the engine; it is created in onCreate, so its messages are
     * handled on the main thread.
     */
    private Handler handler;
    /**
     * Statistics layout, inflated once and kept so the stats dialog and getGameData both work on
     * the same label views.
     */
    private View statsview;

    /**
     * Banner that starts hidden and is shown only when the engine sends the show-ad command.
     */
    private AdView adView;

    // Set by the game-end message alone, so the result is counted by the save it asks for.
    private boolean countResult;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glmain);

        // The banner is added to the ad container from the layout and hidden right away, but it
        // still starts loading now so an ad can be ready when the game ends.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout);
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        adView.setGravity(Gravity.TOP);

        layout.addView(adView);
        adView.setVisibility(View.GONE);

        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
        adView.loadAd(request);

        // The engine is handed to the view before the Handler exists, and restoreState runs last,
        // so the engine's state is set only after the view and message path are wired up.
        gameView = (GLView) findViewById(R.id.gameView);

        engine = new GameEngine();
        gameView.setEngine(engine);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The command code travels in the message's Bundle under the key the engine uses,
                // not in msg.what.
                int value = msg.getData().getInt("HD_CMD");
                // Every command, dialog requests included, first passes -1, -1 to the engine's
                // action handler before being dispatched.
                engine.actionEvent(-1, -1);
                if (value == GameEngine.CMD_SHOWAD) {
                    // The flag is raised just before this save so saveGame writes the end-of-game
                    // statistics once; saveGame clears it again.
                    countResult = true;
                    saveGame();
                    adView.setVisibility(View.VISIBLE);
                } else if (value == GameEngine.CMD_EXITAD) {
                    adView.setVisibility(View.GONE);
                } else if (value == GameEngine.CMD_QUIT) {
                    finish();
                } else if (value == GameEngine.CMD_SAVE) {
                    saveGame();
                } else {
                    // Reloads options and statistics before the dialog opens, so the stats labels
                    // show current numbers even when Android reuses a dialog it built earlier.
                    getGameData();
                    showDialog(value);
                }
            }
        };
        engine.setHandler(handler);

        // The labels get their text here from fields that are still unset; getGameData, called
        // from onResume, fills them with the stored values.
        statsview = LayoutInflater.from(this).inflate(R.layout.stats_layout, null);
        easyWinLabel = (TextView) statsview.findViewById(R.id.easyWinsLabel);
        easyWinLabel.setText(winsEasy);
        easyLossesLabel = (TextView) statsview.findViewById(R.id.easyLossesLabel);
        easyLossesLabel.setText(losesEasy);
        easyTimeLabel = (TextView) statsview.findViewById(R.id.easyTimeLabel);
        easyTimeLabel.setText(bestTimeEasy);
        mediumWinLabel = (TextView) statsview.findViewById(R.id.mediumWinLabel);
        mediumWinLabel.setText(winsMedium);
        mediumLossesLabel = (TextView) statsview.findViewById(R.id.mediumLossesLabel);
        mediumLossesLabel.setText(losesMedium);
        mediumTimeLabel = (TextView) statsview.findViewById(R.id.mediumTimeLabel);
        mediumTimeLabel.setText(bestTimeMedium);
        hardWinLabel = (TextView) statsview.findViewById(R.id.hardWinsLabel);
        hardWinLabel.setText(winsHard);
        hardLossesLabel = (TextView) statsview.findViewById(R.id.hardLossesLabel);
        hardLossesLabel.setText(losesHard);
        hardTimeLabel = (TextView) statsview.findViewById(R.id.hardTimeLabel);
        hardTimeLabel.setText(bestTimeHard);

        // Restoring the game comes after the views and handler exist, since it sets the engine's
        // state and places a card on the board.
        restoreState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The engine is paused before saveGame reads its state, and the options are written first,
        // so both sets of preferences hold current values if the process is killed.
        gameView.onPause();
        engine.pause();
        saveGameData();
        saveGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.onResume();
        // Refreshes the option fields and stats labels from the preferences each time the activity
        // returns to the front.
        getGameData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater factory = LayoutInflater.from(this);
        // Android calls this only the first time showDialog is used for an id and then reuses the
        // dialog, so spinner starting positions are fixed when the options dialog is first built.
        switch (id) {
            case GameEngine.DIALOG_HELP:
                final View helpview = factory.inflate(R.layout.helpdialog, null);
                dialog = new AlertDialog.Builder(GLSpiteMalice.this).setTitle(R.string.help_title).setView(helpview)
                        .setPositiveButton(R.string.label_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                break;
            case GameEngine.DIALOG_ABOUT:
                final View aboutview = factory.inflate(R.layout.aboutdialog, null);
                dialog = new AlertDialog.Builder(GLSpiteMalice.this).setTitle(R.string.about_title).setView(aboutview)
                        .setPositiveButton(R.string.label_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                break;
            case GameEngine.DIALOG_OPTION:
                final View optionview = factory.inflate(R.layout.setting_layout, null);
                final Spinner stockpileSpinner = (Spinner) optionview.findViewById(R.id.stockpileInput);

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.goalpile,
                        android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stockpileSpinner.setAdapter(adapter);
                // Spinner positions index the resource arrays directly, so a stored value outside
                // an array's range depends on how the Spinner handles it.
                stockpileSpinner.setSelection(stockpileOption);

                final Spinner difficultySpinner = (Spinner) optionview.findViewById(R.id.difficultyInput);

                adapter = ArrayAdapter.createFromResource(this, R.array.difficulty, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                difficultySpinner.setAdapter(adapter);
                difficultySpinner.setSelection(difficultyOption);
                
                final Spinner bgSpinner = (Spinner) optionview.findViewById(R.id.bgInput);

                adapter = ArrayAdapter.createFromResource(this, R.array.bgOption, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bgSpinner.setAdapter(adapter);
                bgSpinner.setSelection(selectedBg);
                
                final Spinner cardSpinner = (Spinner) optionview.findViewById(R.id.cardsInput);

                adapter = ArrayAdapter.createFromResource(this, R.array.cardsOption, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cardSpinner.setAdapter(adapter);
                cardSpinner.setSelection(selectedCards);
                dialog = new AlertDialog.Builder(GLSpiteMalice.this).setTitle(R.string.option_title).setView(optionview)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only the OK button commits choices; Cancel and dismissal leave
                                // the fields, the engine and the preferences unchanged.
                                stockpileOption = stockpileSpinner.getSelectedItemPosition();
                                difficultyOption = difficultySpinner.getSelectedItemPosition();
                                selectedBg = bgSpinner.getSelectedItemPosition();
                                selectedCards = cardSpinner.getSelectedItemPosition();
                                
                                // Static texture selectors are updated right away. The options
                                // are stored at once too, since getGameData reloads the fields
                                // from prefs before every dialog.
                                TextureCache.CARD_TYPE = selectedCards;
                                TextureCache.BG_TYPE = selectedBg;
                                
                                // The new pile size and difficulty go straight to the engine; how
                                // they apply to a game already in progress is up to the engine.
                                engine.setGoalSize(getStockSize(stockpileOption));
                                engine.setDifficulty(getDifficulty(difficultyOption));
                                saveGameData();
                            }
                        }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                break;
            case GameEngine.DIALOG_STATS:
                // Reuses the one stats view inflated in onCreate, whose labels getGameData
                // rewrites before each showDialog call.
                dialog = new AlertDialog.Builder(GLSpiteMalice.this).setTitle(R.string.stats_title).setView(statsview)
                        .setPositiveButton(R.string.label_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                break;
        }

        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean response = false;

        // Back and Menu are both handled here and only on key-down; the method still returns false
        // for them, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The main menu leaves the activity. Pause, loss and win save and drop back to the
                // main menu. Any other state pauses the engine and saves.
                if (engine.getGameState() == GameEngine.STATE_MAINMENU) {
                    saveGame();
                    finish();
                } else {
                    if (engine.getGameState() == GameEngine.STATE_PAUSE
                            || engine.getGameState() == GameEngine.STATE_WIN
                            || engine.getGameState() == GameEngine.STATE_LOSE) {
                        saveGame();
                        engine.setGameState(GameEngine.STATE_MAINMENU);
                    } else {
                        engine.pause();
                        saveGame();
                    }
                }
            }

        } else {
            response = super.onKeyDown(keyCode, event);
        }

        return response;
    }

    /**
     * Reads the options and statistics into the fields and labels; the defaults give pile position
     * 3, which getStockSize maps to 20, and difficulty position 1, which maps to medium.
     */
    private void getGameData() {
        SharedPreferences prefs = getSharedPreferences("SkipBoPrefs", MODE_PRIVATE);
        stockpileOption = prefs.getInt("stockpile", 3);
        difficultyOption = prefs.getInt("difficulty", 1);
        winsHard = Integer.toString(prefs.getInt("gameHardWin", 0));
        losesHard = Integer.toString(prefs.getInt("gameHardLoses", 0));
        winsMedium = Integer.toString(prefs.getInt("gameMediumWin", 0));
        losesMedium = Integer.toString(prefs.getInt("gameMediumLoses", 0));
        winsEasy = Integer.toString(prefs.getInt("gameEasyWin", 0));
        losesEasy = Integer.toString(prefs.getInt("gameEasyLoses", 0));
        selectedBg = prefs.getInt("selectedBg", 1);
        selectedCards = prefs.getInt("selectedCards", 1);
        // Best times are stored in whole seconds, and -1 marks a level with no recorded win.
        bestTimeHard = formatTime(prefs.getLong("bestTimeHard", -1));
        bestTimeMedium = formatTime(prefs.getLong("bestTimeMedium", -1));
        bestTimeEasy = formatTime(prefs.getLong("bestTimeEasy", -1));

        easyWinLabel.setText(winsEasy);
        easyLossesLabel.setText(losesEasy);
        easyTimeLabel.setText(bestTimeEasy);
        mediumWinLabel.setText(winsMedium);
        mediumLossesLabel.setText(losesMedium);
        mediumTimeLabel.setText(bestTimeMedium);
        hardWinLabel.setText(winsHard);
        hardLossesLabel.setText(losesHard);
        hardTimeLabel.setText(bestTimeHard);
    }

    /**
     * Writes only the four options and commits at once; game state and statistics are written by
     * saveGame.
     */
    private void saveGameData() {
        SharedPreferences prefs = getSharedPreferences("SkipBoPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("stockpile", stockpileOption);
        editor.putInt("difficulty", difficultyOption);
        editor.putInt("selectedBg", selectedBg);
        editor.putInt("selectedCards", selectedCards);
        editor.commit();
    }

    /**
     * Formats a count of seconds as hours.minutes.seconds with each part padded to two digits,
     * e.g. 3725 gives 1 hour, 125 % 60 = 5 seconds and 125 / 60 = 2 minutes, so "01.02.05".
     */
    private String formatTime(long time) {
        StringBuffer contentBuffer = new StringBuffer(50);

        // -1, the stored value for no best time yet, prints as dashes instead of numbers.
        if (time == -1) {
            contentBuffer.append("--.--.--");
        } else {
            // Hours are not capped, so a time of 100 hours or more prints with three or more hour
            // digits.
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the options are saved here; the full game is written by saveGame from onPause.
        saveGameData();
    }

    /**
     * Maps spinner positions 0 to 5 onto pile sizes 5 to 30 in steps of five, i.e. (button + 1) *
     * 5; any other value falls back to 20.
     */
    protected int getStockSize(int button) {
        int stockPile = 20;
        if (button == 0) {
            stockPile = 5;
        } else if (button == 1) {
            stockPile = 10;
        } else if (button == 2) {
            stockPile = 15;
        } else if (button == 3) {
            stockPile = 20;
        } else if (button == 4) {
            stockPile = 25;
        } else if (button == 5) {
            stockPile = 30;
        }

        return stockPile;
    }

    /**
     * Positions 0, 1 and 2 map to easy, medium and hard; any other value falls back to medium.
     */
    protected int getDifficulty(int button) {
        int difficulty = GameEngine.AI_MEDIUM;
        if (button == 0) {
            difficulty = GameEngine.AI_EASY;
        } else if (button == 1) {
            difficulty = GameEngine.AI_MEDIUM;
        } else if (button == 2) {
            difficulty = GameEngine.AI_HARD;
        }

        return difficulty;
    }

    /**
     * Returns -1 for any string that does not parse, which convert takes as the no-card marker
     * when it appears in the suit slot.
     */
    protected int parseInt(String content) {
        int value = -1;
        try {
            value = Integer.parseInt(content);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Rebuilds the engine from the preferences written by saveGame, using the same key names, so
     * the two methods must change together.
     */
    protected void restoreState() {
        SharedPreferences prefs = getSharedPreferences("SkipBoPrefs", MODE_PRIVATE);
        int stockPile = prefs.getInt("stockpile", 20);
        int difficulty = prefs.getInt("difficulty", 1);
        int state = prefs.getInt("gameState", GameEngine.STATE_MAINMENU);
        // The engine's previous state is restored in both branches and set just before the current
        // state at the end.
        int prevState = prefs.getInt("gamePreState", GameEngine.STATE_RUNNING);
        int currentPlayer = prefs.getInt("gamePlayer", 0);
        selectedCards = prefs.getInt("selectedCards", 1);
        // The texture selectors are static, so they are set from the preferences here, before any
        // game state is restored.
        TextureCache.CARD_TYPE = selectedCards;
        TextureCache.BG_TYPE = prefs.getInt("selectedBg", 1);
        engine.setGoalSize(getStockSize(stockPile));
        engine.setDifficulty(getDifficulty(difficulty));

        // Only a paused game restores the saved table. Every other state deals a fresh shuffled
        // deck and forces the main menu.
        if (state != GameEngine.STATE_PAUSE) {
            CardList stockList = new CardList(108);
            // The deck gets 13 values × 3 copies × 4 suits = 156 cards, plus the four value-0
            // cards below, for 160 in total.
            for (int p = 13; p >= 1; p--) {
                for (int q = 2; q >= 0; q--) {
                    stockList.push(new Card(p, 3, false));
                    stockList.push(new Card(p, 0, false));
                    stockList.push(new Card(p, 1, false));
                    stockList.push(new Card(p, 2, false));
                }
            }

            stockList.push(new Card(0, 3, false));
            stockList.push(new Card(0, 0, false));
            stockList.push(new Card(0, 1, false));
            stockList.push(new Card(0, 2, false));

            stockList.shuffle();

            engine.getBoard().getStock().setCardList(stockList);
            engine.resetGame();
            engine.setCurrentPlayer(currentPlayer);
            state = GameEngine.STATE_MAINMENU;
        } else {
            // For a paused game the stock starts as an empty list and resetGame runs before the
            // saved cards are pushed back in, so the board is filled from the stored text alone.
            engine.getBoard().getStock().setCardList(new CardList(108));
            engine.resetGame();
            engine.setCurrentPlayer(currentPlayer);
            // Elapsed play time in seconds at the last save, used below to move the start time
            // back so the clock carries on.
            long pauseTimeDiff = prefs.getLong("gameTime", 0);

            // The default string is the no-card encoding, so a missing key yields null and no card
            // in flight is set.
            String tempString = prefs.getString("gameCardTransporter", "-1:-1:-1");
            Card tempCard = convert(tempString);
            // A restored card in flight is placed at its saved end point with zero velocity, ready
            // to be put down after the piles are rebuilt.
            if (tempCard != null && tempCard.getValue() != -1) {
                engine.getGlTransporter().setCard(tempCard);
                int x = prefs.getInt("gameCardTransporterX", 0);
                int y = prefs.getInt("gameCardTransporterY", 0);
                engine.getGlTransporter().set(x, y, 0, CardUI.WIDTH, CardUI.HEIGHT);
                engine.getGlTransporter().setVelocity(0, 0, 0);
                engine.getGlTransporter().setEndPosition(x, y);
            }

            // Each pile string is pushed back card by card in the order convertCard wrote it from
            // index 0 upward; the stock is rebuilt from key gameBuidPile0 and the four shared
            // playing piles from gameBuidPile1 to gameBuidPile4.
            String cards = prefs.getString("gameCardDeck", "0");
            convert(cards, engine.getBoard().getStorage());
            cards = prefs.getString("gameBuidPile0", "0");
            convert(cards, engine.getBoard().getStock().getCardList());
            cards = prefs.getString("gameBuidPile1", "0");
            convert(cards, engine.getBoard().getPlaying()[0].getCardList());
            cards = prefs.getString("gameBuidPile2", "0");
            convert(cards, engine.getBoard().getPlaying()[1].getCardList());
            cards = prefs.getString("gameBuidPile3", "0");
            convert(cards, engine.getBoard().getPlaying()[2].getCardList());
            cards = prefs.getString("gameBuidPile4", "0");
            convert(cards, engine.getBoard().getPlaying()[3].getCardList());
            // Each player's discard piles use keys Pile1 to Pile4 and the goal uses Pile0, while
            // the five hand slots use Hand1 to Hand5, each holding a single card or none.
            Player player = engine.getPlayers()[0];
            cards = prefs.getString("gamePlayer0Pile1", "0");
            convert(cards, player.getDiscard()[0].getCardList());
            cards = prefs.getString("gamePlayer0Pile2", "0");
            convert(cards, player.getDiscard()[1].getCardList());
            cards = prefs.getString("gamePlayer0Pile3", "0");
            convert(cards, player.getDiscard()[2].getCardList());
            cards = prefs.getString("gamePlayer0Pile4", "0");
            convert(cards, player.getDiscard()[3].getCardList());
            cards = prefs.getString("gamePlayer0Pile0", "0");
            convert(cards, player.getGoal().getCardList());

            cards = prefs.getString("gamePlayer0Hand1", "0");
            player.getHand()[0].setCard(convert(cards));
            cards = prefs.getString("gamePlayer0Hand2", "0");
            player.getHand()[1].setCard(convert(cards));
            cards = prefs.getString("gamePlayer0Hand3", "0");
            player.getHand()[2].setCard(convert(cards));
            cards = prefs.getString("gamePlayer0Hand4", "0");
            player.getHand()[3].setCard(convert(cards));
            cards = prefs.getString("gamePlayer0Hand5", "0");
            player.getHand()[4].setCard(convert(cards));

            // From here on the variable refers to the second player, and the empty-goal check
            // below tests that player.
            player = engine.getPlayers()[1];

            cards = prefs.getString("gamePlayer1Pile1", "0");
            convert(cards, player.getDiscard()[0].getCardList());
            cards = prefs.getString("gamePlayer1Pile2", "0");
            convert(cards, player.getDiscard()[1].getCardList());
            cards = prefs.getString("gamePlayer1Pile3", "0");
            convert(cards, player.getDiscard()[2].getCardList());
            cards = prefs.getString("gamePlayer1Pile4", "0");
            convert(cards, player.getDiscard()[3].getCardList());

            cards = prefs.getString("gamePlayer1Pile0", "0");
            convert(cards, player.getGoal().getCardList());
            cards = prefs.getString("gamePlayer1Hand1", "0");
            player.getHand()[0].setCard(convert(cards));
            cards = prefs.getString("gamePlayer1Hand2", "0");
            player.getHand()[1].setCard(convert(cards));
            cards = prefs.getString("gamePlayer1Hand3", "0");
            player.getHand()[2].setCard(convert(cards));
            cards = prefs.getString("gamePlayer1Hand4", "0");
            player.getHand()[3].setCard(convert(cards));
            cards = prefs.getString("gamePlayer1Hand5", "0");
            player.getHand()[4].setCard(convert(cards));

            // Moves the start time back by the saved seconds, e.g. 90 saved seconds puts it 90000
            // ms in the past, so the next saveGame computes 90 plus the time played since.
            engine.setStartTime(System.currentTimeMillis() - (1000 * pauseTimeDiff));
            // The move that would land the card in flight is not saved, so the card is put down at
            // its end point.
            engine.getBoard().land(engine.getGlTransporter().pop(), engine.getGlTransporter().getEndX(),
                    engine.getGlTransporter().getEndY(), engine.getPlayers());
            // When the second player's goal pile was restored empty, the game is not resumed and
            // the main menu is shown instead.
            if (player.getGoal().getCardList().isEmpty()) {
                state = GameEngine.STATE_MAINMENU;
            }
        }

        // Both branches finish here, so a fresh deal always ends in the main menu state, while a
        // restored game keeps its saved state unless the empty-goal check changed it.
        engine.setPrevGameState(prevState);
        engine.setGameState(state);
    }

    /**
     * Writes everything restoreState reads and commits it at once; it is called on pause, on Back
     * or Menu, on the save command and on the game-end message.
     */
    protected void saveGame() {
        // Elapsed time in whole seconds since the engine's start time, stored as gameTime and used
        // as the candidate best time on a win.
        long timeDiff = (System.currentTimeMillis() - engine.getStartTime()) / 1000;
        int state = engine.getGameState();
        SharedPreferences prefs = getSharedPreferences("SkipBoPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("stockpile", stockpileOption);
        editor.putInt("difficulty", difficultyOption);
        editor.putInt("gameState", state);
        editor.putInt("gamePreState", engine.getPrevGameState());
        editor.putInt("gamePlayer", engine.getCurrentPlayer());
        editor.putInt("selectedBg", selectedBg);
        editor.putInt("selectedCards", selectedCards);
        
        // Only the card in flight and its end point are stored, and restoreState puts it down at
        // that end point.
        editor.putString("gameCardTransporter", convertCard(engine.getGlTransporter().getCard()));
        editor.putInt("gameCardTransporterX", engine.getGlTransporter().getEndX());
        editor.putInt("gameCardTransporterY", engine.getGlTransporter().getEndY());

        // Each pile is stored as comma-separated suit:value:faceUp entries in index order.
        editor.putString("gameCardDeck", convertCard(engine.getBoard().getStorage()));
        editor.putString("gameBuidPile0", convertCard(engine.getBoard().getStock().getCardList()));
        editor.putString("gameBuidPile1", convertCard(engine.getBoard().getPlaying()[0].getCardList()));
        editor.putString("gameBuidPile2", convertCard(engine.getBoard().getPlaying()[1].getCardList()));
        editor.putString("gameBuidPile3", convertCard(engine.getBoard().getPlaying()[2].getCardList()));
        editor.putString("gameBuidPile4", convertCard(engine.getBoard().getPlaying()[3].getCardList()));

        Player player = engine.getPlayers()[0];
        editor.putString("gamePlayer0Pile1", convertCard(player.getDiscard()[0].getCardList()));
        editor.putString("gamePlayer0Pile2", convertCard(player.getDiscard()[1].getCardList()));
        editor.putString("gamePlayer0Pile3", convertCard(player.getDiscard()[2].getCardList()));
        editor.putString("gamePlayer0Pile4", convertCard(player.getDiscard()[3].getCardList()));
        editor.putString("gamePlayer0Pile0", convertCard(player.getGoal().getCardList()));
        editor.putString("gamePlayer0Hand1", convertCard(player.getHand()[0].getCard()));
        editor.putString("gamePlayer0Hand2", convertCard(player.getHand()[1].getCard()));
        editor.putString("gamePlayer0Hand3", convertCard(player.getHand()[2].getCard()));
        editor.putString("gamePlayer0Hand4", convertCard(player.getHand()[3].getCard()));
        editor.putString("gamePlayer0Hand5", convertCard(player.getHand()[4].getCard()));

        player = engine.getPlayers()[1];
        editor.putString("gamePlayer1Pile1", convertCard(player.getDiscard()[0].getCardList()));
        editor.putString("gamePlayer1Pile2", convertCard(player.getDiscard()[1].getCardList()));
        editor.putString("gamePlayer1Pile3", convertCard(player.getDiscard()[2].getCardList()));
        editor.putString("gamePlayer1Pile4", convertCard(player.getDiscard()[3].getCardList()));

        editor.putString("gamePlayer1Pile0", convertCard(player.getGoal().getCardList()));

        editor.putString("gamePlayer1Hand1", convertCard(player.getHand()[0].getCard()));
        editor.putString("gamePlayer1Hand2", convertCard(player.getHand()[1].getCard()));
        editor.putString("gamePlayer1Hand3", convertCard(player.getHand()[2].getCard()));
        editor.putString("gamePlayer1Hand4", convertCard(player.getHand()[3].getCard()));
        editor.putString("gamePlayer1Hand5", convertCard(player.getHand()[4].getCard()));

        // Counters are read from the preferences and incremented locally; the increments are
        // written only when countResult is set.
        int difficulty = engine.getDifficulty();
        int iwinsHard = prefs.getInt("gameHardWin", 0);
        int ilosesHard = prefs.getInt("gameHardLoses", 0);
        int iwinsMedium = prefs.getInt("gameMediumWin", 0);
        int ilosesMedium = prefs.getInt("gameMediumLoses", 0);
        int iwinsEasy = prefs.getInt("gameEasyWin", 0);
        int ilosesEasy = prefs.getInt("gameEasyLoses", 0);
        long ibestTimeHard = prefs.getLong("bestTimeHard", -1);
        long ibestTimeMedium = prefs.getLong("bestTimeMedium", -1);
        long ibestTimeEasy = prefs.getLong("bestTimeEasy", -1);

        // A win or a loss is stored only by the save that the game-end message asks for, so later
        // saves on the end screen count nothing again.
        if (state == GameEngine.STATE_WIN) {
            if (difficulty == GameEngine.AI_EASY) {
                // A win sets a new best time when it is faster than the stored one or when none
                // exists yet (-1).
                if (timeDiff < ibestTimeEasy || ibestTimeEasy == -1) {
                    ibestTimeEasy = timeDiff;
                }
                iwinsEasy++;
            } else if (difficulty == GameEngine.AI_MEDIUM) {
                if (timeDiff < ibestTimeMedium || ibestTimeMedium == -1) {
                    ibestTimeMedium = timeDiff;
                }
                iwinsMedium++;
            } else if (difficulty == GameEngine.AI_HARD) {
                if (timeDiff < ibestTimeHard || ibestTimeHard == -1) {
                    ibestTimeHard = timeDiff;
                }
                iwinsHard++;
            }

            // After a win or loss the stored player index is flipped, 0 to 1 or 1 to 0, and
            // because this later put replaces the earlier gamePlayer value in the same editor, the
            // next fresh deal in restoreState starts with the other player.
            editor.putInt("gamePlayer", engine.getCurrentPlayer() == 0 ? 1 : 0);
        } else if (state == GameEngine.STATE_LOSE) {
            if (difficulty == GameEngine.AI_EASY) {
                ilosesEasy++;
            } else if (difficulty == GameEngine.AI_MEDIUM) {
                ilosesMedium++;
            } else if (difficulty == GameEngine.AI_HARD) {
                ilosesHard++;
            }

            editor.putInt("gamePlayer", engine.getCurrentPlayer() == 0 ? 1 : 0);
        }

        // Without the flag the locally incremented counters are dropped, so saves made after the
        // one the game-end message asked for leave the statistics as they are.
        if (countResult) {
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
        countResult = false;
        // gameTime is written on every save, whatever the state, and only a paused restore uses
        // it.
        editor.putLong("gameTime", timeDiff);
        editor.commit();
    }

    /**
     * Splits a comma-joined pile and pushes each decoded card onto the given list in string order.
     */
    protected void convert(String cards, CardList cardDeck) {
        String[] cardList = cards.split(",");
        for (String card : cardList) {
            cardDeck.push(convert(card));
        }
    }

    /**
     * Decodes one suit:value:faceUp entry; a suit that parses to -1, as in "-1:-1:-1", returns
     * null, and a faceUp of 1 means face up.
     */
    protected Card convert(String card) {
        String[] cardList = card.split(":");
        Card temp = null;
        int suit = parseInt(cardList[0]);
        if (suit != -1) {
            // The encoding puts the suit first, while the Card constructor takes the value first,
            // so the fields are reordered here.
            temp = new Card(parseInt(cardList[1]), suit, parseInt(cardList[2]) == 1);
        }

        return temp;
    }

    /**
     * Joins the encoded cards with commas, e.g. two cards give "0:5:1,2:13:0", and the trailing
     * comma is removed.
     */
    protected String convertCard(CardList cardList) {
        String temp = "";

        Card card;
        for (int i = 0; i < cardList.size(); i++) {
            card = cardList.get(i);
            temp = temp + convertCard(card) + ",";
        }

        if (temp.length() >= 1) {
            temp = temp.substring(0, temp.length() - 1);
        }

        return temp;
    }

    /**
     * A null card is written as "-1:-1:-1", which convert reads back as null.
     */
    protected String convertCard(Card card) {
        String temp = "-1:-1:-1";
        if (card != null) {
            temp = card.getSuit() + ":" + card.getValue() + ":" + (card.isFaceUp() ? 1 : 0);
        }

        return temp;
    }
}
