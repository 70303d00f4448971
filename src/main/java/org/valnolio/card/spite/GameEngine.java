/*
 * Runs a two-player card game as a state machine that advances one step per rendered frame: draw
 * calls run(), which dispatches on gameState, and then paints the table, the moving card and any
 * menu. Every card move goes through the single glTransporter: a step loads it with a card, a
 * start, an end and a per-frame velocity, and a later frame pushes the card onto its target once
 * the card overlaps that target. Player 0 acts through touches stored by actionEvent and cleared
 * after each step. Player 1 is played by runAI. Menu choices and the end of a game are sent to the
 * Android Handler as Bundle ints under the CMD key.
 */
package org.valnolio.card.spite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.model.Board;
import org.valnolio.card.model.Card;
import org.valnolio.card.model.CardList;
import org.valnolio.card.model.Player;
import org.valnolio.card.ui.CardListUI;
import org.valnolio.card.ui.CardUI;
import org.valnolio.card.ui.GLCard;
import org.valnolio.card.ui.GLEndMenu;
import org.valnolio.card.ui.GLLabel;
import org.valnolio.card.ui.GLMainMenu;
import org.valnolio.card.ui.GLPauseMenu;
import org.valnolio.card.ui.GLSprite;

public class GameEngine implements GLView.IEngine {
  /**
   * The order of these values matters: pause() only acts when the state is from STATE_DEALSTOCK up
   * to but not including STATE_PAUSE, so values 3 to 7 are the pausable in-play states. run() has
   * no case for STATE_LOADING, and init replaces it before the constructor returns.
   */
  public static final short STATE_LOADING = 1;
  public static final short STATE_MAINMENU = 2;
  public static final short STATE_DEALSTOCK = 3;
  public static final short STATE_DEALHAND = 4;
  public static final short STATE_RUNNING = 5;
  public static final short STATE_SWITCH_PLAYER = 6;
  public static final short STATE_DEALPLAYER = 7;
  public static final short STATE_PAUSE = 8;
  public static final short STATE_LOSE = 9;
  public static final short STATE_WIN = 10;

  /**
   * EASY skips the AI step that discards a hand card onto a pile whose top is at least as high.
   * HARD sorts player 1's goal pile right after the goal cards are dealt.
   */
  public static final short AI_EASY = 0;
  public static final short AI_MEDIUM = 1;
  public static final short AI_HARD = 2;

  /**
   * Divisor that turns a move's distance into a per-frame velocity with integer division; a move
   * of 100 units gets 100 / 6 = 16 per frame, so the card reaches its target by overlap rather
   * than by exact position.
   */
  public static final short MAX_FRAME = 6;
  /**
   * prevGameState is saved by pause() and restored by the pause menu's play button.
   */
  private int gameState;
  private int prevGameState;
  /**
   * Index into players, 0 or 1; it is kept in range by incrementing and taking modulo 2.
   */
  private int currentPlayer;
  private int difficulty;
  private Board board;
  private Player[] players;
  
  /**
   * Coordinates of the last touch; -1 means no touch, and run() resets both after every step so a
   * tap is used in one frame only.
   */
  private int touchX;
  private int touchY;
  
  private GLSprite glsprite;
  private GLCard glcard;
  private GLLabel gllabel;
  /**
   * Holds the one card in flight; while it has a card, the turn and deal steps only test for
   * landing and start no new move.
   */
  private GLCard glTransporter;
  private GLEndMenu glendmenu;
  private GLMainMenu glmainmenu;
  private GLPauseMenu glpausedmenu;
  
  /**
   * Hand slot picked by the human, or the slot a dealt card is flying to; the deal steps land the
   * card with setCard on this slot.
   */
  private CardUI cuiSelected;
  /**
   * Discard or goal pile the human picked as the source of a move; cleared when its card lands or
   * the turn switches.
   */
  private CardListUI cuiSrcListSelected;
  /**
   * Pile the card in flight is headed for; runGame, runSwitchPlayer and runDealPlayer test landing
   * against it.
   */
  private CardListUI cuiDestListSelected;
  /**
   * Playing pile that reached 13 or more cards and is being emptied into storage, one card per
   * frame; null when no pile is being emptied.
   */
  private CardList recycleList;
  
  /**
   * Receives the menu and end-of-game commands; it must be set through setHandler before any menu
   * choice or game end, since those paths call it without a null check.
   */
  private Handler handler;
  
  /**
   * Each player gets goalSize goal cards, since runDealStock deals goalSize * 2 cards in turn.
   */
  private int goalSize;
  /**
   * Set by resetGame; runEvaluation turns the time since then into whole seconds for the end menu.
   */
  private long startTime;
  
  /**
   * Bundle key under which each message carries one of the int values below.
   */
  public static final String CMD = "HD_CMD";
  public static final int DIALOG_HELP = 1;
  public static final int DIALOG_ABOUT = 2;
  public static final int DIALOG_OPTION = 3;
  public static final int DIALOG_STATS = 4;
  public static final int CMD_SHOWAD = 5;
  public static final int CMD_EXITAD = 6;
  public static final int CMD_QUIT = 7;
  public static final int CMD_SAVE = 8;
  
  /**
   * init lays out the table and leaves the engine in STATE_MAINMENU, so STATE_LOADING only lasts
   * for this call.
   */
  public GameEngine() {
    gameState = STATE_LOADING;
    init();
  }
  
  /**
   * Builds the drawing objects and places every pile in world coordinates. Player 0's hand row
   * sits PADDING from the zero edge, and its discard and goal row one card height plus padding
   * further in. Player 1's rows mirror this from WORLD_HEIGHT inward. The playing piles and the
   * stock share the row at mid-height.
   */
  private void init() {
    int tempX, tempY;
    
    glsprite = new GLSprite(2, 2);
    glcard = new GLCard();
    glTransporter = new GLCard();
    gllabel = new GLLabel();
    
    // Centres a row five card slots wide: left edge = (WORLD_WIDTH - 5 * (WIDTH + PADDING)) / 2.
    // For example, a width of 800 with slots of 100 gives 150.
    tempX = (WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING) * 5) / 2;
    tempY = CardUI.PADDING * 2 + CardUI.HEIGHT;
    
    players = new Player[2];
    players[0] = new Player();
    players[0].setHandLocation(tempX, CardUI.PADDING);
    players[0].setDiscardLocation(CardUI.PADDING, tempY);
    // Discard piles start at the left margin and the goal pile sits one slot plus padding in from
    // the right edge.
    players[0].setGoalLocation(WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING), tempY);
    
    tempY = WORLD_HEIGHT - (CardUI.HEIGHT + CardUI.PADDING);
    
    players[1] = new Player();
    players[1].setHandLocation(tempX, tempY);
    // Player 1's discard and goal row sits one card height plus padding inward from its hand row.
    tempY -= (CardUI.PADDING + CardUI.HEIGHT);
    players[1].setDiscardLocation(CardUI.PADDING, tempY);
    players[1].setGoalLocation(WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING), tempY);
    players[1].setSpacing(-1, 5);
    
    board = new Board();
    
    tempX = (WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING) * 5) / 2;
    // Playing piles use the same left edge as the hands and are centred vertically; the stock goes
    // at the right edge on the same row.
    tempY = (WORLD_HEIGHT - CardUI.HEIGHT) / 2;
    board.setPlayingLocation(tempX, tempY);
    
    tempX = WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING);
    board.setStockLocation(tempX, tempY);
    
    glendmenu = new GLEndMenu();
    
    glmainmenu = new GLMainMenu();
    glmainmenu.setShow(true);

    glpausedmenu = new GLPauseMenu();
    
    // Defaults used until the setters change them; gameState is set last so no frame runs a game
    // step with these fields unset.
    goalSize = 2;
    currentPlayer = 0;
    difficulty = AI_MEDIUM;
    gameState = STATE_MAINMENU;
    
  }
  
  /**
   * Gathers every card back into the stock face down and clears the selection flags. The sources
   * are storage, playing piles, both goals, discards, hands and the card in flight. It then
   * shuffles, hands the first turn to the other player, records the start time and enters
   * STATE_DEALSTOCK. Each list loop pops size + 1 times and skips any null card.
   */
  public void resetGame() {
    CardList stockList = board.getStock().getCardList();
    CardList tempList;
    
    tempList = board.getStorage();
    
    int index, size = tempList.size();
    for(index = size; index >= 0; index--) {
      Card card = tempList.pop();
      
      if(card != null) {
        card.setFaceUp(false);
        stockList.push(card);
      }
    }

    CardListUI[] cardListUIArray = board.getPlaying();
    
    for(CardListUI cardListUI : cardListUIArray) {
      tempList = cardListUI.getCardList();
      
      size = tempList.size();
      for(index = size; index >= 0; index--) {
        Card card = tempList.pop();
        
        if(card != null) {
          card.setFaceUp(false);
          stockList.push(card);
        }
      }
    }
    
    for (Player player : players) {
      tempList = player.getGoal().getCardList();
      player.getGoal().setSelected(false);

      size = tempList.size();
      for(index = size; index >= 0; index--) {
        Card card = tempList.pop();
        
        if(card != null) {
          card.setFaceUp(false);
          stockList.push(card);
        }
      }

      for (CardListUI cardListUI : player.getDiscard()) {
        tempList = cardListUI.getCardList();
        cardListUI.setSelected(false);

        size = tempList.size();
        for(index = size; index >= 0; index--) {
          Card card = tempList.pop();
          
          if(card != null) {
            card.setFaceUp(false);
            stockList.push(card);
          }
        }
      }

      for (CardUI cardUI : player.getHand()) {
        Card card = cardUI.pop();
        cardUI.setSelected(false);
        
        if(card != null) {
          card.setFaceUp(false);
          stockList.push(card);
        }
      }
    }
    
    // Without this, a card caught mid-flight by a reset or exit would stay outside the deck.
    Card card = glTransporter.pop();
    
    if(card != null) {
      card.setFaceUp(false);
      stockList.push(card);
    }
    
    stockList.shuffle();
    // Alternates the starting player on each reset; runMainMenu's play button overrides this back
    // to player 0.
    currentPlayer++;
    currentPlayer %= 2;
    startTime = System.currentTimeMillis();
    gameState = STATE_DEALSTOCK;
  }
  
  /**
   * Pops goalSize * 2 cards from the stock face up onto the two goal piles in turn. The receiving
   * player is index % 2, where index starts at stock size - 1 and drops once per card. With 52
   * cards and goalSize 2, the indices 51, 50, 49 and 48 give players 1, 0, 1, 0. A full run takes
   * one frame.
   */
  private void runDealStock() {
    CardList tempList = board.getStock().getCardList();
    int index = tempList.size() - 1;
    int loop = (goalSize * 2) - 1;
    Player player;
    int playerIndex;
    
    while(loop >= 0) {
      playerIndex = index % 2;
      player = players[playerIndex];
      
      
      Card temp = tempList.pop();
      if(temp != null) {
        temp.setFaceUp(true);
        player.getGoal().getCardList().push(temp);
      }
      
      loop--;
      index--;
    }
    
    // Sorting only player 1's goal changes which card the AI sees on top; the order comes from
    // CardList.sort.
    if(difficulty == AI_HARD) {
      players[1].getGoal().getCardList().sort();
    }
    gameState = STATE_DEALHAND;
  }
  
  /**
   * Fills the current player's hand one card per flight. With nothing in flight, the first empty
   * slot becomes the target and a stock card is launched toward it. When this player's hand is
   * full, the turn passes to the other player. Once both hands are full the state becomes RUNNING,
   * and the turn switches once more, back to the player who was dealt first. If the stock is
   * empty, no card is launched and the state stays as it is.
   */
  private void runDealHands() {
    Player player = players[currentPlayer];
    Card temp = glTransporter.getCard();
    
    if(temp == null) {
      boolean filled = true;
      int x = 0;
      int y = 0;

      for (CardUI cardUI : player.getHand()) {
        Card card = cardUI.getCard();
        
        if(card == null) {
          filled = false;
          x = cardUI.getX();
          y = cardUI.getY();
          
          cuiSelected = cardUI;
          break;
        }
      }
      
      if(filled == false) {
        CardList tempList = board.getStock().getCardList();
        Card card = tempList.pop();
        
        if(card != null) {
          // Only player 0's cards are shown; the AI's hand stays face down.
          card.setFaceUp(currentPlayer == 0);
          glTransporter.setCard(card);
          
          int startX = board.getStock().getX();
          int startY = board.getStock().getY();
          
          // Per-frame step toward the slot; for example, a slot 600 units left of the stock gives
          // -100 per frame.
          int distX = (x - startX) / MAX_FRAME;
          int distY = (y - startY) / MAX_FRAME;

          glTransporter.set(startX, startY, 0, CardUI.WIDTH, CardUI.HEIGHT);
          glTransporter.setEndPosition(x, y);
          glTransporter.setVelocity(distX, distY, 0);
        }
      }
      else {
        for (Player pplayer : players) {
          filled = true;

          for (CardUI cardUI : pplayer.getHand()) {
            Card card = cardUI.getCard();
            
            if(card == null) {
              filled = false;
              break;
            }
          }
          
          if(filled == false) {
            break;
          }
        }
        
        if(filled) {
          gameState = STATE_RUNNING;
        }

        cuiSelected = null;
        currentPlayer++;
        currentPlayer %= 2;
      }
    }
    else {
      if(cuiSelected != null) {
        // The card lands when any of five points of its rectangle lies in the target slot: its
        // origin corner, its centre or one of the other three corners. Popping it empties the
        // transporter, so the next frame launches the next card.
        if(cuiSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) ||
            cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH / 2, 
                glTransporter.getPositionY() + CardUI.HEIGHT / 2) ||
                cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                    glTransporter.getPositionY() + CardUI.HEIGHT) ||
                    cuiSelected.contains(glTransporter.getPositionX(), 
                        glTransporter.getPositionY() + CardUI.HEIGHT) ||
                        cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                            glTransporter.getPositionY())) {
          Card card = glTransporter.pop();
          
          if(card != null) {
            cuiSelected.setCard(card);
          }
        }
      }
    }
  }
  
  /**
   * Chooses at most one AI move when nothing is in flight, trying sources in order: goal top,
   * discard tops, then hand cards onto a playing pile. Next, unless the AI is EASY, comes a hand
   * card onto a suitable discard. Last comes any hand card onto the smallest discard. A playing
   * pile takes a card whose value is its size + 1, or a wild card, and never a pile whose
   * isFireworks() is true. Only the two discard moves end the turn, by setting
   * STATE_SWITCH_PLAYER.
   */
  private void runAI() {
    Player player = players[currentPlayer];
    CardList goal = player.getGoal().getCardList();
    
    if(!goal.isEmpty()) {
      Card goalCard = goal.lastElement();
      boolean foundDest = false;
      int startX = player.getGoal().getX();
      int startY = player.getGoal().getY();
      // hasFireworks is only complete when the first loop finds no move, which is the only case in
      // which it is read.
      boolean hasFireworks = false;

      CardListUI[] cardListUIArray = board.getPlaying();
      for (CardListUI playing : cardListUIArray) {
        CardList temp = playing.getCardList();
        // The value this pile needs next: a pile holding 4 cards accepts a 5.
        int value = temp.size() + 1;
        
        if(playing.isFireworks()) {
          hasFireworks = true;
        }

        if(goalCard != null && !playing.isFireworks() && 
            (goalCard.getValue() == value || goalCard.isWild())) {
          int endX, endY, distX, distY;
          goalCard.setFaceUp(true);
          glTransporter.setCard(goal.pop());
          foundDest = true;

          endX = playing.getX();
          endY = playing.getY();

          distX = (endX - startX) / MAX_FRAME;
          distY = (endY - startY) / MAX_FRAME;

          glTransporter.set(startX, startY, 0, CardUI.WIDTH, CardUI.HEIGHT);
          glTransporter.setEndPosition(endX, endY);
          glTransporter.setVelocity(distX, distY, 0);
          
          cuiDestListSelected = playing;
          break;
        }
      }

      if(!foundDest) {
        for (CardListUI discard : player.getDiscard()) {
          CardList discardCL = discard.getCardList();
          
          if(!discardCL.isEmpty()) {
            Card card = discardCL.lastElement();
            
            for (CardListUI playing : cardListUIArray) {
              CardList temp = playing.getCardList();
              int value = temp.size() + 1;
              
              if(card != null && !playing.isFireworks() && 
                  (card.getValue() == value || card.isWild())) {
                int endX, endY, distX, distY, localStartX, localStartY;
                
                card.setFaceUp(true);
                glTransporter.setCard(discardCL.pop());
                foundDest = true;

                localStartX = discard.getX();
                localStartY = discard.getY();
                endX = playing.getX();
                endY = playing.getY();

                distX = (endX - localStartX) / MAX_FRAME;
                distY = (endY - localStartY) / MAX_FRAME;

                glTransporter.set(localStartX, localStartY, 0, CardUI.WIDTH, CardUI.HEIGHT);
                glTransporter.setEndPosition(endX, endY);
                glTransporter.setVelocity(distX, distY, 0);
                
                cuiDestListSelected = playing;
                break;
              }
            }

            if(foundDest) {
              break;
            }
          }
        }
      }

      if(!foundDest) {
        for (CardUI cardUI : player.getHand()) {
          Card card = cardUI.getCard();
          
          if(card != null) {
            for (CardListUI playing : cardListUIArray) {
              CardList temp = playing.getCardList();
              int value = temp.size() + 1;
              
              if(card != null && !playing.isFireworks() && 
                  (card.getValue() == value || card.isWild())) {
                int endX, endY, distX, distY, localStartX, localStartY;
                
                card.setFaceUp(true);
                glTransporter.setCard(cardUI.pop());
                foundDest = true;

                localStartX = cardUI.getX();
                localStartY = cardUI.getY();
                endX = playing.getX();
                endY = playing.getY();

                distX = (endX - localStartX) / MAX_FRAME;
                distY = (endY - localStartY) / MAX_FRAME;

                glTransporter.set(localStartX, localStartY, 0, CardUI.WIDTH, CardUI.HEIGHT);
                glTransporter.setEndPosition(endX, endY);
                glTransporter.setVelocity(distX, distY, 0);

                cuiDestListSelected = playing;
                break;
              }
            }

            if(foundDest) {
              break;
            }
          }
        }
      }

      
      // With any fireworks pile present, neither discard step runs, so if no playing move exists
      // the AI does nothing this frame and tries again next frame.
      if(!foundDest && !hasFireworks && difficulty != AI_EASY) {
        for (CardUI cardUI : player.getHand()) {
          Card card = cardUI.getCard();
          
          if(card != null) {
            for (CardListUI discard : player.getDiscard()) {
              CardList temp = discard.getCardList();
              Card top = temp.lastElement();
              
              // Reads as isEmpty() || (top != null && card <= top): a 7 may go onto an empty pile
              // or a pile topped by 9, but not onto one topped by 5.
              if(temp.isEmpty() || top != null && card.getValue() <= top.getValue()){
                int endX, endY, distX, distY, localStartX, localStartY;
                
                card.setFaceUp(true);
                glTransporter.setCard(cardUI.pop());
                foundDest = true;
                gameState = STATE_SWITCH_PLAYER;

                localStartX = cardUI.getX();
                localStartY = cardUI.getY();
                endX = discard.getX();
                endY = discard.getY();

                distX = (endX - localStartX) / MAX_FRAME;
                distY = (endY - localStartY) / MAX_FRAME;

                glTransporter.set(localStartX, localStartY, 0, CardUI.WIDTH, CardUI.HEIGHT);
                glTransporter.setEndPosition(endX, endY);
                glTransporter.setVelocity(distX, distY, 0);
                cuiDestListSelected = discard;
                break;
              }
            }

            if(foundDest) {
              break;
            }
          }
        }
      }

      // Fallback discard. cuiSelected ends as the last non-empty hand slot. cuiDestListSelected
      // ends as the last discard pile with the fewest cards, because the test uses <= and the
      // sizes do not change inside the loop.
      if(!foundDest && !hasFireworks) {
        int smallest = Integer.MAX_VALUE;
        
        for (CardUI cardUI : player.getHand()) {
          if(cardUI.getCard() != null) {
            for (CardListUI discard : player.getDiscard()) {
              CardList temp = discard.getCardList();

              if(temp.size() <= smallest) {
                smallest = temp.size();
                cuiDestListSelected = discard;
                gameState = STATE_SWITCH_PLAYER;
              }
            }
            
            cuiSelected = cardUI;
          }
        }
        
        int startX2 = cuiSelected.getX();
        int startY2 = cuiSelected.getY();
        int endX2 = cuiDestListSelected.getX();
        int endY2 = cuiDestListSelected.getY();
        
        cuiSelected.getCard().setFaceUp(true);
        glTransporter.setCard(cuiSelected.pop());

        int distX2 = (endX2 - startX2) / MAX_FRAME;
        int distY2 = (endY2 - startY2) / MAX_FRAME;

        glTransporter.set(startX2, startY2, 0, CardUI.WIDTH, CardUI.HEIGHT);
        glTransporter.setEndPosition(endX2, endY2);
        glTransporter.setVelocity(distX2, distY2, 0);
      }
    }
  }
  
  /**
   * Runs a RUNNING frame. With a card in flight, it lands the card on cuiDestListSelected and
   * clears all selections. If the current hand is then empty, it moves to STATE_DEALPLAYER to
   * refill it mid-turn. With nothing in flight, player 1's move comes from runAI and player 0's
   * from the stored touch.
   */
  private void runGame() {
    Card transportCard = glTransporter.getCard();

    if(transportCard != null) {
      if(cuiDestListSelected != null) {
        if(cuiDestListSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) ||
            cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH / 2, 
                glTransporter.getPositionY() + CardUI.HEIGHT / 2) ||
                cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                    glTransporter.getPositionY() + CardUI.HEIGHT) ||
                    cuiDestListSelected.contains(glTransporter.getPositionX(), 
                        glTransporter.getPositionY() + CardUI.HEIGHT) ||
                        cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                            glTransporter.getPositionY())) {
          
          Card card = glTransporter.pop();
          
          if(card != null) {
            cuiDestListSelected.getCardList().push(card);
            
            if(cuiSelected != null) {
              cuiSelected.setSelected(false);
              cuiSelected = null;
            }
            if(cuiSrcListSelected != null) {
              cuiSrcListSelected.setSelected(false);
              cuiSrcListSelected = null;
            }
            
            cuiDestListSelected = null;
          }
        }
      }
      
      boolean filled = true;
      Player player = players[currentPlayer];
      
      for (CardUI cardUI : player.getHand()) {
        Card card = cardUI.getCard();
        
        if(card != null) {
          filled = false;
          break;
        }
      }

      // The hand check runs every frame a card is in flight, including the frame it lands.
      if(filled) {
        gameState = STATE_DEALPLAYER;
      }
    }
    else {
      if(currentPlayer == 1) {
        runAI();
      }
      else {
        Player player = players[currentPlayer];
        
        // Tapping an unselected hand slot selects it and drops any selected source pile; tapping
        // the selected slot deselects it.
        for (CardUI cardUI : player.getHand()) {
          if(cardUI.contains(touchX, touchY) && cardUI.isSelected() == false) {
            if(cuiSelected != null) {
              cuiSelected.setSelected(false);
            }
            if(cuiSrcListSelected != null) {
              cuiSrcListSelected.setSelected(false);
              cuiSrcListSelected = null;
            }
            cuiSelected = cardUI;
            cuiSelected.setSelected(true);
          }
          else if(cardUI.contains(touchX, touchY) && cardUI.isSelected()) {
            cuiSelected.setSelected(false);
            cuiSelected = null;
          }
        }
        
        // With a hand card selected, a tap on a playing pile plays it if the pile accepts it;
        // otherwise the selection stays.
        if(cuiSelected != null) {
          int startX = cuiSelected.getX();
          int startY = cuiSelected.getY();
          int endX;
          int endY;
        
          for (CardListUI playing : board.getPlaying()) {
            if(playing.contains(touchX, touchY)) {
              Card card = cuiSelected.getCard();
              CardList temp = playing.getCardList();
              int value = temp.size() + 1;
              
              if(card != null && !playing.isFireworks() && 
                  (card.getValue() == value || card.isWild())) {
                int distX, distY;
                
                card.setFaceUp(true);
                glTransporter.setCard(cuiSelected.pop());

                endX = playing.getX();
                endY = playing.getY();

                distX = (endX - startX) / MAX_FRAME;
                distY = (endY - startY) / MAX_FRAME;

                glTransporter.set(startX, startY, 0, CardUI.WIDTH, CardUI.HEIGHT);
                glTransporter.setEndPosition(endX, endY);
                glTransporter.setVelocity(distX, distY, 0);

                cuiDestListSelected = playing;
                cuiSelected.setSelected(false);
                cuiSelected = null;
                
                break;
              }
            }
          }
          
          // A tap on one of the player's own discard piles discards the selected card with no
          // value check and ends the turn.
          for (CardListUI discard : player.getDiscard()) {
            if(discard.contains(touchX, touchY)) {
              Card card = cuiSelected.pop();
              
              if(card != null) {
                int distX, distY;
                
                cuiSelected.setSelected(false);
                cuiSelected = null;
                
                card.setFaceUp(true);
                glTransporter.setCard(card);

                endX = discard.getX();
                endY = discard.getY();

                distX = (endX - startX) / MAX_FRAME;
                distY = (endY - startY) / MAX_FRAME;

                glTransporter.set(startX, startY, 0, CardUI.WIDTH, CardUI.HEIGHT);
                glTransporter.setEndPosition(endX, endY);
                glTransporter.setVelocity(distX, distY, 0);
                
                cuiDestListSelected = discard;
                gameState = STATE_SWITCH_PLAYER;
                
                break;
              }
            }
          }
        }
        
        // Tapping a non-empty discard pile makes its top card the move source in place of any hand
        // selection; tapping the selected pile deselects it.
        for (CardListUI discard : player.getDiscard()) {
          if(discard.contains(touchX, touchY) && discard.isSelected() == false) {
            CardList temp = discard.getCardList();
            Card card = temp.lastElement();
            
            if(card != null) {
              if(cuiSelected != null) {
                cuiSelected.setSelected(false);
                cuiSelected = null;
              }
              if(cuiSrcListSelected != null) {
                cuiSrcListSelected.setSelected(false);
              }

              cuiSrcListSelected = discard;
              cuiSrcListSelected.setSelected(true);
              
              break;
            }
          }
          else if(discard.contains(touchX, touchY) && discard.isSelected()) {
            cuiSrcListSelected.setSelected(false);
            cuiSrcListSelected = null;
          }
        }

        // The goal pile is picked and released as a source the same way as a discard pile.
        if(player.getGoal().contains(touchX, touchY) && player.getGoal().isSelected() == false) {
          CardList temp = player.getGoal().getCardList();
          Card card = temp.lastElement();
          
          if(card != null) {
            if(cuiSelected != null) {
              cuiSelected.setSelected(false);
              cuiSelected = null;
            }
            if(cuiSrcListSelected != null) {
              cuiSrcListSelected.setSelected(false);
            }

            cuiSrcListSelected = player.getGoal();
            cuiSrcListSelected.setSelected(true);
          }
        }
        else if(player.getGoal().contains(touchX, touchY) && player.getGoal().isSelected()) {
          cuiSrcListSelected.setSelected(false);
          cuiSrcListSelected = null;
        }

        // With a source pile selected, a tap on a playing pile moves its top card there if
        // accepted; the pile stays recorded as the source until the card lands and runGame clears
        // it.
        if(cuiSrcListSelected != null) {
          int startX = cuiSrcListSelected.getX();
          int startY = cuiSrcListSelected.getY();

          for (CardListUI playing : board.getPlaying()) {
            if(playing.contains(touchX, touchY)) {
              CardList temp = cuiSrcListSelected.getCardList();
              Card card = temp.lastElement();
              int value = playing.getCardList().size() + 1;
              
              if(card != null && !playing.isFireworks() && 
                  (card.getValue() == value || card.isWild())) {
                int distX, distY, endX, endY;

                cuiSrcListSelected.setSelected(false);
                card.setFaceUp(true);
                glTransporter.setCard(temp.pop());

                endX = playing.getX();
                endY = playing.getY();

                distX = (endX - startX) / MAX_FRAME;
                distY = (endY - startY) / MAX_FRAME;

                glTransporter.set(startX, startY, 0, CardUI.WIDTH, CardUI.HEIGHT);
                glTransporter.setEndPosition(endX, endY);
                glTransporter.setVelocity(distX, distY, 0);

                cuiDestListSelected = playing;
                
                break;
              }
            }
          }
        }
      }
    }
    
    touchX = -1;
    touchY = -1;
  }
  
  /**
   * Finishes a discard that ends a turn. While the card is in flight, it lands the card on
   * cuiDestListSelected. Once nothing is in flight, it passes the turn, clears the hand and source
   * selections and enters STATE_DEALPLAYER so the new player's hand is topped up.
   */
  private void runSwitchPlayer() {
    Card temp = glTransporter.getCard();
    
    if(temp == null) {
      currentPlayer++;
      currentPlayer %= 2;
      if(cuiSelected != null) {
        cuiSelected.setSelected(false);
      }
      cuiSelected = null;
      if(cuiSrcListSelected != null) {
        cuiSrcListSelected.setSelected(false);
      }
      cuiSrcListSelected = null;
      
      gameState = STATE_DEALPLAYER;
    }
    else {
      if(cuiDestListSelected != null) {
        if(cuiDestListSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) ||
            cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH / 2, 
                glTransporter.getPositionY() + CardUI.HEIGHT / 2) ||
                cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                    glTransporter.getPositionY() + CardUI.HEIGHT) ||
                    cuiDestListSelected.contains(glTransporter.getPositionX(), 
                        glTransporter.getPositionY() + CardUI.HEIGHT) ||
                        cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                            glTransporter.getPositionY())) {
          Card card = glTransporter.pop();
          
          if(card != null) {
            cuiDestListSelected.getCardList().push(card);
          }
        }
      }
    }
  }
  
  /**
   * Tops up the current player's hand with one stock card per flight until every slot holds a
   * card, then returns to RUNNING. Face-up rules and landing work as in runDealHands.
   */
  private void runDealPlayer() {
    Player player = players[currentPlayer];
    Card temp = glTransporter.getCard();
    
    if(temp == null) {
      boolean filled = true;
      int x = 0;
      int y = 0;
      
      for (CardUI cardUI : player.getHand()) {
        Card card = cardUI.getCard();
        
        if(card == null) {
          filled = false;
          x = cardUI.getX();
          y = cardUI.getY();
          
          cuiSelected = cardUI;
          break;
        }
      }
      
      if(!filled) {
        CardList tempList = board.getStock().getCardList();
        Card card = tempList.pop();
        
        if(card != null) {
          // Only player 0's new cards are shown.
          card.setFaceUp(currentPlayer == 0);
          glTransporter.setCard(card);
          
          int startX = board.getStock().getX();
          int startY = board.getStock().getY();
          
          int distX = (x - startX) / MAX_FRAME;
          int distY = (y - startY) / MAX_FRAME;

          glTransporter.set(startX, startY, 0, CardUI.WIDTH, CardUI.HEIGHT);
          glTransporter.setEndPosition(x, y);
          glTransporter.setVelocity(distX, distY, 0);
        }
        else {
          // An empty stock ends the deal with the cards there are; running refills it from storage.
          gameState = STATE_RUNNING;
          cuiSelected = null;
        }
      }
      else {
        filled = true;
        for (CardUI cardUI : player.getHand()) {
          Card card = cardUI.getCard();
          
          if(card == null) {
            filled = false;
            break;
          }
        }
        
        if(filled) {
          gameState = STATE_RUNNING;
        }

        cuiSelected = null;
      }
    }
    else {
      if(cuiSelected != null) {
        if(cuiSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) ||
            cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH / 2, 
                glTransporter.getPositionY() + CardUI.HEIGHT / 2) ||
                cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                    glTransporter.getPositionY() + CardUI.HEIGHT) ||
                    cuiSelected.contains(glTransporter.getPositionX(), 
                        glTransporter.getPositionY() + CardUI.HEIGHT) ||
                        cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                            glTransporter.getPositionY())) {
          Card card = glTransporter.pop();
          
          if(card != null) {
            cuiSelected.setCard(card);
          }
        }
      }
      
      // The same overlap test against cuiDestListSelected pushes the card onto that pile and
      // clears both pile selections.
      if(cuiDestListSelected != null) {
        if(cuiDestListSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) ||
            cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH / 2, 
                glTransporter.getPositionY() + CardUI.HEIGHT / 2) ||
                cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                    glTransporter.getPositionY() + CardUI.HEIGHT) ||
                    cuiDestListSelected.contains(glTransporter.getPositionX(), 
                        glTransporter.getPositionY() + CardUI.HEIGHT) ||
                        cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, 
                            glTransporter.getPositionY())) {
          Card card = glTransporter.pop();
          
          if(card != null) {
            cuiDestListSelected.getCardList().push(card);
            
            cuiSrcListSelected = null;
            
            cuiDestListSelected = null;
          }
        }
      }
    }
  }
  
  /**
   * Runs before runGame in each RUNNING frame. With no pile being emptied, it picks the first
   * playing pile holding 13 or more cards. If none is found and nothing is in flight, an empty
   * goal for the current player ends the game: a win for player 0, a loss for player 1. Otherwise
   * it moves one card from the recycled pile to storage, face down. board.reStock() is called on
   * every path.
   */
  private void runEvaluation() {
    if(recycleList == null) {
      CardListUI[] cardListUIArray = board.getPlaying();
      for (CardListUI cardListUI : cardListUIArray) {
        CardList temp = cardListUI.getCardList();
        
        if(temp.size() >= 13) {
          recycleList = cardListUI.getCardList();
          break;
        }
      }
      
      Card temp = glTransporter.getCard();
      if(temp == null && recycleList == null) {
        Player player = players[currentPlayer];
        CardList tempList = player.getGoal().getCardList();
      
        if(tempList.isEmpty()) {
          boolean win = (currentPlayer == 0);
          
          glendmenu.setWin(win);
          // Whole seconds by integer division: 95400 ms shown as 95.
          glendmenu.setTime((System.currentTimeMillis() - startTime) / 1000);
          touchX = -1;
          touchY = -1;
          
          // The touch is cleared before the end menu takes over, so the tap that ended the game
          // cannot also pick a menu button.
          gameState = win?STATE_WIN:STATE_LOSE;
          
          Message msg = handler.obtainMessage();
          Bundle b = new Bundle();
          b.putInt(CMD, CMD_SHOWAD);
          msg.setData(b);
          handler.sendMessage(msg);
        }
      }
    }
    else {
      Card card = recycleList.pop();
      
      if(card != null) {
        card.setFaceUp(false);
        board.getStorage().push(card);
      }
      
      if(recycleList.isEmpty()) {
        recycleList = null;
      }
    }
    
    board.reStock();
  }
  
  private void runMainMenu() {
    // Acts only once the menu has stopped animating. A tap inside the menu toggles it and is
    // consumed so no other step sees it.
    if(!glmainmenu.isAnimating()) {
      // Each choice other than a new game is sent to the handler as a Bundle int under CMD.
      switch(glmainmenu.getSelected()) {
      case GLMainMenu.BUTTON_PLAY:
        resetGame();
        // Overrides resetGame's alternation so player 0's hand is dealt first and player 0 moves
        // first; resetGame has already set STATE_DEALSTOCK.
        currentPlayer = 0;
        glmainmenu.setShow(true);
        
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt(CMD, CMD_EXITAD);
        msg.setData(b);
        handler.sendMessage(msg);
        break;
        
      case GLMainMenu.BUTTON_OPTIONS:
        msg = handler.obtainMessage();
        b = new Bundle();
        b.putInt(CMD, DIALOG_OPTION);
        msg.setData(b);
        handler.sendMessage(msg);
        
        glmainmenu.setShow(true);
        break;
        
      case GLMainMenu.BUTTON_STATS:
        msg = handler.obtainMessage();
        b = new Bundle();
        b.putInt(CMD, DIALOG_STATS);
        msg.setData(b);
        handler.sendMessage(msg);
        
        glmainmenu.setShow(true);
        break;
        
      case GLMainMenu.BUTTON_HELP:
        msg = handler.obtainMessage();
        b = new Bundle();
        b.putInt(CMD, DIALOG_HELP);
        msg.setData(b);
        handler.sendMessage(msg);
        
        glmainmenu.setShow(true);
        break;
        
      case GLMainMenu.BUTTON_ABOUT:
        msg = handler.obtainMessage();
        b = new Bundle();
        b.putInt(CMD, DIALOG_ABOUT);
        msg.setData(b);
        handler.sendMessage(msg);
        
        glmainmenu.setShow(true);
        break;
        
      case GLMainMenu.BUTTON_EXIT:
        msg = handler.obtainMessage();
        b = new Bundle();
        b.putInt(CMD, CMD_QUIT);
        msg.setData(b);
        handler.sendMessage(msg);
      
        glmainmenu.setShow(true);
        break;
        
      }
      
      if(glmainmenu.contains(touchX, touchY)) {
        glmainmenu.toggle();
        touchX = -1;
        touchY = -1;
      }
    }
  }
  
  /**
   * Acts once the end menu has stopped animating. Play again resets the deck and sends CMD_EXITAD.
   * Exit resets and returns to the main menu, replacing the STATE_DEALSTOCK that resetGame set.
   */
  private void runEndGameMenu() {
    if(!glendmenu.isAnimating()) {
      switch(glendmenu.getSelected()) {
      case GLEndMenu.BUTTON_PLAY:
        resetGame();
        // Clearing the choice keeps the next frame from resetting the game again.
        glendmenu.setSelected(-1);
        
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt(CMD, CMD_EXITAD);
        msg.setData(b);
        handler.sendMessage(msg);
        break;
        
      case GLEndMenu.BUTTON_EXIT:
        resetGame();
        glmainmenu.setShow(true);
        touchX = -1;
        touchY = -1;
        gameState = STATE_MAINMENU;
        break;
      }
      
      if(glendmenu.contains(touchX, touchY)) {
        glendmenu.toggle();
        touchX = -1;
        touchY = -1;
      }
    }
  }
  
  /**
   * Acts once the pause menu has stopped animating. Play restores the state saved by pause(). Help
   * sends DIALOG_HELP. Exit resets the deck and returns to the main menu.
   */
  private void runPausedMenu() {
    if(!glpausedmenu.isAnimating()) {
      switch(glpausedmenu.getSelected()) {
      case GLPauseMenu.BUTTON_PLAY:
        gameState = prevGameState;
        glpausedmenu.setShow(true);
        break;
        
      case GLPauseMenu.BUTTON_HELP:
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt(CMD, DIALOG_HELP);
        msg.setData(b);
        handler.sendMessage(msg);
      
        glpausedmenu.setShow(true);
        break;

      case GLPauseMenu.BUTTON_EXIT:
        resetGame();
        
        glpausedmenu.setShow(true);
        glmainmenu.setShow(true);
        gameState = STATE_MAINMENU;
        break;
      }
      
      if(glpausedmenu.contains(touchX, touchY)) {
        glpausedmenu.toggle();
        touchX = -1;
        touchY = -1;
      }
    }
  }
  
  /**
   * In RUNNING, runEvaluation comes first so recycling and the end check see the board as the
   * previous frame left it. The touch is cleared after every step, so a tap acts in one frame at
   * most, and actionEvent keeps only the latest tap between frames.
   */
  private void run() {
    switch(gameState) {
    case STATE_DEALSTOCK:
      runDealStock();
      break;
      
    case STATE_DEALHAND:
      runDealHands();
      break;
      
    case STATE_RUNNING:
      runEvaluation();
      runGame();
      break;
      
    case STATE_SWITCH_PLAYER:
      runSwitchPlayer();
      break;
      
    case STATE_DEALPLAYER:
      runDealPlayer();
      break;
      
    case STATE_PAUSE:
      runPausedMenu();
      break;
      
    case STATE_WIN:
    case STATE_LOSE:
      runEndGameMenu();
      break;
      
    case STATE_MAINMENU:
      runMainMenu();
      break;
    }
    
    touchX = -1;
    touchY = -1;
  }
  
  public int getGameState() {
    return gameState;
  }

  /**
   * Entering STATE_MAINMENU also returns all cards to the stock. The state is set again afterwards
   * because resetGame leaves it at STATE_DEALSTOCK.
   */
  public void setGameState(int gameState) {
    this.gameState = gameState;
    
    if(this.gameState == STATE_MAINMENU) {
      resetGame();
      glmainmenu.setShow(true);
      this.gameState = STATE_MAINMENU;
    }
  }

  public int getPrevGameState() {
    return prevGameState;
  }

  public void setPrevGameState(int prevGameState) {
    this.prevGameState = prevGameState;
  }

  public int getCurrentPlayer() {
    return currentPlayer;
  }

  public void setCurrentPlayer(int currentPlayer) {
    this.currentPlayer = currentPlayer;
  }

  public int getDifficulty() {
    return difficulty;
  }

  public void setDifficulty(int difficulty) {
    this.difficulty = difficulty;
  }

  public Player[] getPlayers() {
    return players;
  }

  public Board getBoard() {
    return board;
  }

  public int getGoalSize() {
    return goalSize;
  }

  public void setGoalSize(int goalSize) {
    this.goalSize = goalSize;
  }

  public GLCard getGlTransporter() {
    return glTransporter;
  }

  public void setGlTransporter(GLCard glTransporter) {
    this.glTransporter = glTransporter;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }
  
  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  /**
   * Only states 3 to 7 can be paused. The current state is saved for the pause menu's play button
   * and any pending touch is dropped.
   */
  public void pause() {
    if(gameState >= STATE_DEALSTOCK && gameState < STATE_PAUSE) {
      glpausedmenu.setShow(true);
      glmainmenu.setShow(true);
      prevGameState = gameState;
      gameState = STATE_PAUSE;
      touchX = -1;
      touchY = -1;
    }
  }
  
  /**
   * Only stores the coordinates; the next run() consumes them.
   */
  @Override
  public void actionEvent(int x, int y) {
    touchX = x;
    touchY = y;
  }

  /**
   * Runs one logic step, then paints back to front: the background over the whole world, then both
   * players and the board, except on the main menu. Each goal's card count is drawn 25 units left
   * of the pile at mid-height. The card in flight is hidden while paused, and the menu for the
   * current state is drawn last, on top.
   */
  @Override
  public void draw(GL10 gl) {
    run();
 
    glsprite.set(0, 0, 0, WORLD_WIDTH, WORLD_HEIGHT);
    glsprite.setResourceId(R.drawable.background);
    glsprite.draw(gl);
    
    if(gameState != STATE_MAINMENU) {
      for (Player player : players) {
        player.draw(glcard, glsprite, gl);
        
        gllabel.set(player.getGoal().getX() - 25, player.getGoal().getY() + CardUI.HEIGHT / 2, 0, 10, 10);
        gllabel.setText(Integer.toString(player.getGoal().getCardList().size()));
        gllabel.draw(gl);
      }
      
      board.draw(glcard,glsprite, gl);
    }

    if(gameState != STATE_PAUSE) {
      glTransporter.draw(gl);
    }
    
    if(gameState == STATE_MAINMENU) {
      glmainmenu.draw(gl);
    }
    else if(gameState == STATE_PAUSE) {
      glpausedmenu.draw(gl);
    }
    else if(gameState == STATE_WIN || gameState == STATE_LOSE) {
      glendmenu.draw(gl);
    }
  }
}
