/*
 * Holds the game's string keys, server URLs and a debug flag as constants. Because they are
 * compile-time constants, their values are copied into every class that reads them, so changing
 * one means recompiling those classes. Changing a key's string also stops it matching any data
 * stored under the old string.
 */
package org.valnolio.card.ui;

public class GameProperty {
   
    /**
     * Keys for the game options, plus one best-time key per difficulty level.
     */
    public static final String OPTION_STOCKPILE = "stockpile";
    public static final String OPTION_DIFFICULTY = "difficulty";
    public static final String BEST_TIME_EASY = "bestTimeEasy";
    public static final String BEST_TIME_HARD = "bestTimeHard";
    public static final String BEST_TIME_MEDIUM = "bestTimeMedium";
   
    public static final String PREFERENCE_NAME = "SkipBoPrefs";
    /**
     * Base address of the server. The login and room-entry URLs are built by appending paths to
     * it, so changing it moves both.
     */
    public static final String HOST_URL = "http://192.168.0.101/ActionServer";
    public static final String URL_LOGIN = HOST_URL +"/login";
    public static final String URL_ENTER_ROOM = HOST_URL +"/room/enter";
    public static final String PUBLISH_ID = "YOUR_PUBLISHER_ID";
    
    /**
     * Four numbered build-pile keys. The unnumbered build-pile key below uses suffix 0, so all
     * five strings differ.
     */
    public static final String GAME_BUILD_PILE_1 = "gameBuidPile1";
    public static final String GAME_BUILD_PILE_2 = "gameBuidPile2";
    public static final String GAME_BUILD_PILE_3 = "gameBuidPile3";
    public static final String GAME_BUILD_PILE_4 = "gameBuidPile4";
    
    /**
     * Player 0 gets five hand-slot keys numbered 1 to 5 and four pile keys numbered 1 to 4. Player
     * 1 repeats the pattern with the gamePlayer1 prefix.
     */
    public static final String GAME_PLAYER_0_HAND_1 = "gamePlayer0Hand1";
    public static final String GAME_PLAYER_0_HAND_2 = "gamePlayer0Hand2";
    public static final String GAME_PLAYER_0_HAND_3 = "gamePlayer0Hand3";
    public static final String GAME_PLAYER_0_HAND_4 = "gamePlayer0Hand4";
    public static final String GAME_PLAYER_0_HAND_5 = "gamePlayer0Hand5";
    public static final String GAME_PLAYER_0_PILE_1 = "gamePlayer0Pile1";
    public static final String GAME_PLAYER_0_PILE_2 = "gamePlayer0Pile2";
    public static final String GAME_PLAYER_0_PILE_3 = "gamePlayer0Pile3";
    public static final String GAME_PLAYER_0_PILE_4 = "gamePlayer0Pile4";
    
    public static final String GAME_PLAYER_1_HAND_1 = "gamePlayer1Hand1";
    public static final String GAME_PLAYER_1_HAND_2 = "gamePlayer1Hand2";
    public static final String GAME_PLAYER_1_HAND_3 = "gamePlayer1Hand3";
    public static final String GAME_PLAYER_1_HAND_4 = "gamePlayer1Hand4";
    public static final String GAME_PLAYER_1_HAND_5 = "gamePlayer1Hand5";
    public static final String GAME_PLAYER_1_PILE_1 = "gamePlayer1Pile1";
    public static final String GAME_PLAYER_1_PILE_2 = "gamePlayer1Pile2";
    public static final String GAME_PLAYER_1_PILE_3 = "gamePlayer1Pile3";
    public static final String GAME_PLAYER_1_PILE_4 = "gamePlayer1Pile4";
    
    /**
     * Slot-0 keys for the build piles and for each player's piles, alongside the numbered keys
     * above.
     */
    public static final String GAME_BUILD_PILE = "gameBuidPile0";
    public static final String GAME_PLAYER_0_PILE = "gamePlayer0Pile0";
    public static final String GAME_PLAYER_1_PILE = "gamePlayer1Pile0";
    
    public static final String GAME_CARD_DECK = "gameCardDeck";
    public static final String GAME_CARD_TRANSPORTER = "gameCardTransporter";
    /**
     * Separate X and Y keys next to the plain transporter key.
     */
    public static final String GAME_CARD_TRANSPORTERX = "gameCardTransporterX";
    public static final String GAME_CARD_TRANSPORTERY = "gameCardTransporterY";
    
    public static final String GAME_PLAYER_NAME = "gamePlayerName";
    public static final String GAME_PLAYER_ID = "gamePlayerId";
    public static final String GAME_PLAYER = "gamePlayer";
    public static final String GAME_ROOMS = "gameRooms";
    public static final String GAME_STATE = "gameState";   
    public static final String GAME_PREV_STATE = "gamePreState";   
    
    /**
     * Win and loss tallies for each of the three difficulty levels, matching the three best-time
     * keys.
     */
    public static final String GAME_MEDIUM_WIN = "gameMediumWin";   
    public static final String GAME_HARD_WIN = "gameHardWin";    
    public static final String GAME_EASY_WIN = "gameEasyWin";   
    public static final String GAME_MEDIUM_LOSES = "gameMediumLoses";   
    public static final String GAME_HARD_LOSES = "gameHardLoses";    
    public static final String GAME_EASY_LOSES = "gameEasyLoses";   
    
    public static final String GAME_SELECTED_CARDS = "selectedCards"; 
    public static final String GAME_SELECTED_BG = "selectedBg"; 
    public static final String GAME_TIME = "gameTime"; 
    
    /**
     * Fixed at false; being a compile-time constant, any branch on it is settled when the reading
     * class is built.
     */
    public static final boolean DEBUG = false;
        
}
