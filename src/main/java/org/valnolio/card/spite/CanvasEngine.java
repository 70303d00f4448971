/*
 * Runs a two-player card game as a state machine driven by frames: each call to draw first
 * advances the game through run, which picks the step for gameState (dealing, play, turn
 * switching, evaluation or one of three menus), and then paints the board, the moving card and any
 * menu. Touches arrive through actionEvent, are held in touchX and touchY and are cleared after
 * the tick that sees them. Card moves go through the shared glTransporter: a step pops a card from
 * its source and gives the transporter a start, an end and a velocity per frame, and a later tick
 * pushes the card onto its target once the moving card overlaps it. Player 0 is driven by touches
 * and player 1 by runAI. Requests for ads, dialogs and quitting are posted as Bundle messages to
 * the Handler given to setHandler.
 */
package org.valnolio.card.spite;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.valnolio.card.model.Board;
import org.valnolio.card.model.Card;
import org.valnolio.card.model.CardList;
import org.valnolio.card.model.Player;
import org.valnolio.card.ui.CardListUI;
import org.valnolio.card.ui.CardUI;
import org.valnolio.card.ui.view.CanvasCard;
import org.valnolio.card.ui.view.CanvasEndMenu;
import org.valnolio.card.ui.view.CanvasLabel;
import org.valnolio.card.ui.view.CanvasMainMenu;
import org.valnolio.card.ui.view.CanvasMesh;
import org.valnolio.card.ui.view.CanvasPauseMenu;
import org.valnolio.card.ui.view.CanvasSprite;

public class CanvasEngine
{
    /**
     * Bundle key for every message posted to the handler. Its value is one of the DIALOG_ codes (1
     * to 4) or the CMD_ codes (5 to 8), which never share a number, so the receiver can tell them
     * apart under the one key.
     */
    public static final String CMD = "HD_CMD";
    public static final int CMD_SHOWAD = 5;
    public static final int CMD_EXITAD = 6;
    public static final int CMD_QUIT   = 7;
    public static final int CMD_SAVE   = 8;
    
    public static final int DIALOG_HELP = 1;
    public static final int DIALOG_ABOUT = 2;
    public static final int DIALOG_OPTION = 3;
    public static final int DIALOG_STATS  = 4;
    
    /**
     * Difficulty levels kept in difficulty. AI_HARD makes runDealStock sort the AI's goal pile,
     * and AI_EASY makes runAI skip its choosy discard step. AI_MEDIUM changes neither.
     */
    public static final short AI_EASY  = 0;
    public static final short AI_MEDIUM = 1;
    public static final short AI_HARD = 2;
    
    /**
     * States held in gameState and handled by run. pause depends on their numeric order: only
     * values from STATE_DEALSTOCK (3) to STATE_DEALPLAYER (7) can be paused, so new in-game states
     * belong inside that range and menu states outside it.
     */
    public static final short STATE_LOADING = 1;
    public static final short STATE_MAINMENU = 2;
    public static final short STATE_DEALSTOCK = 3;
    public static final short STATE_DEALHAND = 4;
    public static final short STATE_RUNNING   = 5;
    public static final short STATE_SWITCH_PLAYER = 6;
    public static final short STATE_DEALPLAYER = 7;
    public static final short STATE_PAUSE = 8;    
    public static final short STATE_LOSE = 9;
    public static final short STATE_WIN = 10;
    /**
     * Logical drawing area used for all layout math and for the background sprite. These statics
     * are not final, and pile positions computed from them are refreshed only when resetPosition
     * runs.
     */
    public static int WORLD_WIDTH = 320;
    public static int WORLD_HEIGHT = 470;
    
    /**
     * glTransporter carries the card being animated between piles. glcard and glsprite are drawing
     * helpers reused for every player and board draw, and gllabel prints each goal pile's
     * remaining count.
     */
    private CanvasCard           glTransporter;
    private CanvasCard           glcard;
    private CanvasSprite         glsprite;
    private CanvasLabel          gllabel;
    private CanvasPauseMenu      glpausedmenu;
    private CanvasMainMenu       glmainmenu;
    private CanvasEndMenu        glendmenu;
    
    private int gameState;
    /**
     * Index into players of whose turn it is: 0 is the touch player, whose dealt cards are turned
     * face up, and 1 is played by runAI.
     */
    private int currentPlayer;
    private int difficulty;
    /**
     * Cards dealt to each goal pile; runDealStock pops goalSize * 2 cards in alternation.
     */
    private int goalSize;
    /**
     * Wall-clock millis set by resetGame; runEvaluation turns the difference into whole seconds
     * for the end menu.
     */
    private long startTime;
    private Player[]      players;
    private Board         board;
    /**
     * Non-null while a playing pile that reached 13 cards is being emptied into storage, one card
     * per tick. It is the list returned by that pile's getCardList.
     */
    private CardList      recycleList;
    /**
     * Hand slot chosen as the source of a move, or during a deal the empty slot the transporter is
     * heading for.
     */
    private CardUI        cuiSelected;
    /**
     * Discard or goal pile chosen by the touch player as the source of a move.
     */
    private CardListUI    cuiSrcListSelected;
    /**
     * Pile the moving card is heading for; each landing check pushes onto it, and runGame and
     * runDealPlayer then clear it.
     */
    private CardListUI    cuiDestListSelected;
    /**
     * State to return to when the pause menu's play button is chosen; written by pause.
     */
    private int prevGameState;
    /**
     * Latest touch in world coordinates, or -1 when none is pending. run clears it after every
     * tick, so a tap is acted on in at most one step.
     */
    private int touchX, touchY;
    /**
     * Gets the command Bundles. It must be set before any menu choice or the end of a game,
     * because those paths call it without a null check.
     */
    private Handler handler;
    
    public CanvasEngine()
    {
        // STATE_LOADING lasts only until init returns, and init leaves the engine on
        // STATE_MAINMENU.
        gameState = STATE_LOADING;
        init();
    }
    
    private void init()
    {
        // Builds the drawing helpers, both players with their pile positions, the board and the
        // menus, then sets the defaults: medium AI, player 0 to move and two goal cards each.
        int x, y;
        glsprite = new CanvasSprite(2, 2);
        glcard   = new CanvasCard();
        glTransporter = new CanvasCard();
        gllabel  = new CanvasLabel();        
        // playerhand
        
        x = (WORLD_WIDTH - ((CardUI.WIDTH + CardUI.PADDING) * 5)) / 2;
        // The opponent's discard and goal row sits one card height plus two paddings from the top,
        // just below the opponent's hand, which is placed at one padding.
        y = CardUI.HEIGHT + CardUI.PADDING * 2;
        players = new Player[2];
        
        // player1
        players[1] = new Player();
        players[1].setHandLocation(x, CardUI.PADDING);
        players[1].setDiscardLocation(CardUI.PADDING, y);
        players[1].setGoalLocation(WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING), y);
        
        // player0
        y = WORLD_HEIGHT - (CardUI.HEIGHT + CardUI.PADDING);
        // Player 0's hand sits against the bottom edge with one padding of margin, and its discard
        // and goal row is one card height plus padding above it.
        players[0] = new Player();        
        players[0].setHandLocation(x, y);
        y = y - (CardUI.PADDING + CardUI.HEIGHT);
        players[0].setDiscardLocation(CardUI.PADDING, y);
        players[0].setGoalLocation(WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING), y);
        // This spacing lasts only until the first game: resetGame calls resetPosition, which sets
        // spacing again for both players, the stock and the playing piles before any deal.
        players[0].setSpacing(-1, 5);

        
        // board
        board = new Board();
        x = (WORLD_WIDTH - ((CardUI.WIDTH + CardUI.PADDING) * 5)) / 2;
        y = (WORLD_HEIGHT - CardUI.HEIGHT) / 2;
        // The playing piles and the stock share the vertical centre line, and the stock keeps one
        // padding of margin from the right edge.
        board.setPlayingLocation(x, y);
        x = WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING);
        board.setStockLocation(x, y);
                
        glendmenu = new CanvasEndMenu();
        glmainmenu = new CanvasMainMenu();
        glmainmenu.setShow(true);
        glpausedmenu = new CanvasPauseMenu();
        
        // Defaults until the options are changed through setDifficulty and setGoalSize.
        difficulty = AI_MEDIUM;
        currentPlayer = 0;
        goalSize = 2;
        gameState = STATE_MAINMENU;
    }
    
    /**
     * Recomputes every pile position and spacing from WORLD_WIDTH, WORLD_HEIGHT and the card size,
     * then resets all three menus. resetGame calls it, and so does every tick of an idle pause
     * menu, so a change in world size reaches the layout without a restart.
     */
    public void resetPosition()
    {
        // resize
        int x, y;
        // Centres a row of five card slots, each one card width plus padding wide. For example, a
        // slot of 60 units gives x = (320 - 300) / 2 = 10.
        x = (WORLD_WIDTH - ((CardUI.WIDTH + CardUI.PADDING) * 5)) / 2;
        y = CardUI.HEIGHT + CardUI.PADDING * 2;
        players[1].setHandLocation(x, CardUI.PADDING);
        players[1].setDiscardLocation(CardUI.PADDING, y);
        players[1].setGoalLocation(WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING), y);
        players[1].setSpacing(1, 5);
        
        y = WORLD_HEIGHT - (CardUI.HEIGHT + CardUI.PADDING);
        players[0].setHandLocation(x, y);
        
        y = y - (CardUI.PADDING + CardUI.HEIGHT);
        players[0].setDiscardLocation(CardUI.PADDING, y);
        players[0].setGoalLocation(WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING), y);
        // Player 0's own spacing is derived from CanvasMesh.FONT_HEIGHT, and its goal pile then
        // gets a spacing of its own.
        players[0].setSpacing(-CanvasMesh.FONT_HEIGHT, 2);
        players[0].getGoal().setSpacing(-1, 5);
        
        x = (WORLD_WIDTH - ((CardUI.WIDTH + CardUI.PADDING) * 5)) / 2;
        y = (WORLD_HEIGHT - CardUI.HEIGHT) / 2;
        board.setPlayingLocation(x, y);
        x = WORLD_WIDTH - (CardUI.WIDTH + CardUI.PADDING);
        board.setStockLocation(x, y);
        // The stock and every playing pile get the same spacing.
        board.getStock().setSpacing(-2, 5);
        for (CardListUI list : board.getPlaying())
        {
         list.setSpacing(-2, 5);
        }
        
        glendmenu.reset();
        glmainmenu.reset();
        glpausedmenu.reset();
    }
    
    /**
     * Gathers every card from storage, the playing piles, both players' goal, discard and hand
     * piles and the transporter back into the stock face down. It then shuffles, alternates the
     * starting player, restarts the clock and enters STATE_DEALSTOCK. A caller that wants another
     * state, such as the main menu, has to set gameState after the call.
     */
    public void resetGame()
    {
        // Layout is refreshed first so the deal that follows animates toward the current
        // positions.
        resetPosition();
        
        CardList stockList = board.getStock().getCardList();
        CardList tempList = null;
        int size = 0;
        tempList = board.getStorage();
        size = tempList.size();
        
        // Counting down from size to 0 makes size + 1 pops. A null result is skipped instead of
        // pushed, and each card is turned face down before it joins the stock.
        for (int i = size; i >= 0; i--)
        {
            Card c = tempList.pop();
            if (c != null)
            {
                c.setFaceUp(false);
                stockList.push(c);
            }
        }
        
        for(CardListUI cu : board.getPlaying())
        {
            tempList = cu.getCardList();
            size = tempList.size();
            // Same draining pattern for each playing pile.
            for (int i = size; i >= 0; i--)
            {
                Card c = tempList.pop();
                if (c != null)
                {
                    c.setFaceUp(false);
                    stockList.push(c);
                }
            }
        }
        
        for (Player player : players)
        {                                
            tempList = player.getGoal().getCardList();
            // Selection flags are cleared while draining so no highlight carries into the new
            // game.
            player.getGoal().setSelected(false);
            size = tempList.size();
            for (int i = size; i >= 0; i--)
            {
                Card c = tempList.pop();
                if (c != null)
                {
                    c.setFaceUp(false);
                    stockList.push(c);
                }
            }
            
            for (CardListUI cu : player.getDiscard())
            {
                tempList = cu.getCardList();
                cu.setSelected(false);
                size = tempList.size();
                // Same draining pattern for each discard pile, which is also deselected.
                for (int i = size; i >= 0; i--)
                {
                    Card c = tempList.pop();
                    if (c != null)
                    {
                        c.setFaceUp(false);
                        stockList.push(c);
                    }
                }
            }
            
            for (CardUI cu : player.getHand())
            {
                // A hand slot holds one card, so one pop per slot empties it.
                Card c = cu.pop();
                cu.setSelected(false);
                if (c != null)
                {
                    c.setFaceUp(false);
                    stockList.push(c);
                }
            }
        }
        
        // A card still moving when the game is reset goes back into the stock too, so the deck is
        // complete before shuffling.
        Card transportCard = glTransporter.pop();
        if (transportCard != null)
        {
            transportCard.setFaceUp(false);
            stockList.push(transportCard);            
        }
        
        stockList.shuffle(); 
        
        // Alternates the first player between games. The player chosen here gets the first hand
        // and, after dealing, the first move. runMainMenu overrides it with 0 after its own call.
        currentPlayer++;
        currentPlayer %= 2;
        
        startTime = System.currentTimeMillis();
        gameState = STATE_DEALSTOCK;
    }
    
    /**
     * Deals all goal cards face up in one tick, then moves on to STATE_DEALHAND. Each card's owner
     * comes from the parity of turn, which starts at stock size - 1. With goalSize 2 and 52 cards,
     * turn runs 51, 50, 49, 48, so the four cards go to players 1, 0, 1, 0.
     */
    private void runDealStock()
    {
        CardList li = board.getStock().getCardList();
        int turn = li.size() - 1;
        
        // goal
        int total = (goalSize * 2) - 1;
        for (int i = total; i >= 0; i--)
        {
            int currentTurn = turn % 2;
            Player player = players[currentTurn];
            Card temp = li.pop();
            // A null pop is skipped, but turn still decreases, so the alternation stays the same.
            if (temp != null)
            {
                temp.setFaceUp(true);
                player.getGoal().getCardList().push(temp);
            }
            turn--;
        }
        
        // Only on hard is the AI's goal pile sorted after the deal.
        if (difficulty == AI_HARD)
        {
            CardList tempcl = players[1].getGoal().getCardList();
            tempcl.sort();
        }
        
        gameState = STATE_DEALHAND;
    }
    
    /**
     * Fills hands one animated card at a time. With no card moving, it finds the current player's
     * first empty slot and launches the stock's top card at it; with a card moving, it waits for
     * the landing. When the current hand is full it switches player, and once both hands are full
     * it starts play. Starting from player c, it fills c's hand, then the other's, and the last
     * switch returns the move to c.
     */
    private void runDealHands()
    {
        Player player = players[currentPlayer];
        boolean filled = true;
        int x = 0, y = 0;
        Card transportCard = glTransporter.getCard();
        
        if (transportCard == null)
        {
            // check hand for free space                
            // fill free space first
                    
            for (CardUI cu : player.getHand())
            {
                Card card = cu.getCard();
                if (card == null)
                {
                    // Remember the target slot; the landing branch below compares the moving card
                    // against cuiSelected.
                    filled = false;
                    x = cu.getX();
                    y = cu.getY();
                    cuiSelected = cu;
                    break;
                }
            }
            
            if (!filled)
            {
                CardList stock = board.getStock().getCardList();
                Card nextCard = stock.pop();
                if (nextCard != null)
                {
                    // Only the touch player's cards are dealt face up; the AI's stay hidden.
                    nextCard.setFaceUp(currentPlayer == 0);
                    
                    glTransporter.setCard(nextCard);
                    
                    int sx = board.getStock().getX();
                    int sy = board.getStock().getY();
                    // The step per frame is the distance divided over CanvasMesh.MAX_FRAME frames
                    // with integer division, so it truncates toward zero. For example, with 20
                    // frames a distance of 205 gives 10 per frame. The overlap test, not an exact
                    // arrival, decides when the card has landed.
                    int vx = (x - sx) / CanvasMesh.MAX_FRAME;
                    int vy = (y - sy) / CanvasMesh.MAX_FRAME;
                    glTransporter.set(sx, sy, CardUI.WIDTH, CardUI.HEIGHT);
                    glTransporter.setEndPosition(x, y);
                    glTransporter.setVelocity(vx, vy);
                }
            }
            else
            {
                // start the game once every hand is full,
                // then switch player
                filled = true;                
                for (Player p : players)
                {
                    for (CardUI cu : p.getHand())
                    {
                        Card card = cu.getCard();
                        if (card == null)
                        {
                            filled = false;
                            break;
                        }
                    }
                    if (!filled)
                    {
                        break;
                    }
                }
                
                // Play starts only when every slot of both hands holds a card. The switch below
                // still runs, so the player dealt first moves first.
                if (filled)
                {
                    gameState = STATE_RUNNING;
                }
            
                // Clearing the target makes the landing branch do nothing until a new slot is
                // chosen.
                cuiSelected = null;
                currentPlayer++;
                currentPlayer %= 2;
            }
        }
        else
        {
            // The card has landed when any of five sample points lies inside the target slot: the
            // transporter's position, that point moved by half a card, and the points moved by a
            // full width, a full height or both. That is the card's four corners and its centre,
            // taking the position as one corner. Every landing in this class uses the same test.
            if ((cuiSelected != null) && (cuiSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) || cuiSelected.contains(glTransporter.getPositionX() + (CardUI.WIDTH / 2), glTransporter.getPositionY() + (CardUI.HEIGHT / 2)) || cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY() + CardUI.HEIGHT) || cuiSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY() + CardUI.HEIGHT) || cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY())))
            {
                // Moving the card into the slot empties the transporter, so the next tick can
                // launch another card.
                Card card = glTransporter.pop();
                   
                if (card != null)
                {
                    cuiSelected.setCard(card);
                }
            }
        }
    }
    
    /**
     * Makes one move for player 1 per call, trying in order: the top goal card to a playing pile,
     * then each discard top, then each hand card, and only if none fits, a discard from hand that
     * ends the turn. A card fits a playing pile when its value is one more than the pile's size or
     * it is wild, and the pile is not in fireworks. A play to a pile leaves gameState at
     * STATE_RUNNING, so the AI moves again after the landing; a discard sets STATE_SWITCH_PLAYER.
     */
    private void runAI()
    {        
        Card card = null;        
        Player player = players[currentPlayer];
        CardList curGoalList = player.getGoal().getCardList();
        if (!curGoalList.isEmpty())
        {            
            card = curGoalList.lastElement();
        }
        else
        {
            // With an empty goal pile nothing is played. runEvaluation, which runs just before
            // this on each tick, ends the game in that case once no card is moving.
            return;
        }
                
        boolean moveHappened = false;
        int startX = player.getGoal().getX();
        int startY = player.getGoal().getY();
        // blocked records whether any playing pile is in fireworks. It is only read when no play
        // was found, and in that case the first loop has visited every pile.
        boolean blocked = false;
        
        // goal
        for(CardListUI destCardListUI : board.getPlaying())
        { 
            CardList destCardList = destCardListUI.getCardList();           
            // A pile of n cards takes value n + 1 next, so an empty pile takes a 1 and a pile of 4
            // takes a 5.
            int nextvalue = destCardList.size() + 1;
            
            if ((destCardListUI.isFireworks()))
            {
                blocked = true;             
            }
            
            if ((card != null) && (!destCardListUI.isFireworks()) && ((card.getValue() == nextvalue) || (card.isWild())))
            {
                card.setFaceUp(true);
                Card topCard = curGoalList.pop();
                // The card leaves the goal pile now; runGame pushes it onto cuiDestListSelected
                // when it lands.
                glTransporter.setCard(topCard);
                
                int endX = destCardListUI.getX();
                int endY = destCardListUI.getY();                    
                int velocitySingleX = (endX - startX) / CanvasMesh.MAX_FRAME;
                int velocitySingleY = (endY - startY) / CanvasMesh.MAX_FRAME;
                glTransporter.set(startX, startY, CardUI.WIDTH, CardUI.HEIGHT);
                glTransporter.setEndPosition(endX, endY);
                glTransporter.setVelocity(velocitySingleX, velocitySingleY);
                cuiDestListSelected = destCardListUI;            
                moveHappened = true;     
                break;
            }
        }
        
        // discard
        if (!moveHappened)
        {
            // Discard piles are tried in order, and the first legal play wins.
            for(CardListUI cardListUI : player.getDiscard())
            {
                CardList curList = cardListUI.getCardList();
                if (!curList.isEmpty())
                {
                    card = curList.lastElement();
                    for(CardListUI destCardListUI : board.getPlaying())
                    { 
                        CardList destCardList = destCardListUI.getCardList();           
                        int nextvalue = destCardList.size() + 1;                                
                        if ((card != null) && (!destCardListUI.isFireworks()) && ((card.getValue() == nextvalue) || (card.isWild())))
                        {
                            card.setFaceUp(true);
                            Card topCard = curList.pop();
                            glTransporter.setCard(topCard);
                            
                            // The animation starts from the discard pile the card came from,
                            // replacing the goal position set above.
                            startX = cardListUI.getX();
                            startY = cardListUI.getY();
                            int endX = destCardListUI.getX();
                            int endY = destCardListUI.getY();
                            int velocitySingleX = (endX - startX) / CanvasMesh.MAX_FRAME;
                            int velocitySingleY = (endY - startY) / CanvasMesh.MAX_FRAME;
                            glTransporter.set(startX, startY, CardUI.WIDTH, CardUI.HEIGHT);
                            glTransporter.setEndPosition(endX, endY);
                            glTransporter.setVelocity(velocitySingleX, velocitySingleY);
                            cuiDestListSelected = destCardListUI;                               
                            moveHappened = true;                    
                            break;
                        }
                    }
                    if (moveHappened)
                    {
                        break;
                    }
                }
            }
        }
        
        // hand
        if (!moveHappened)
        {
            // Hand slots are tried in order, each against every playing pile.
            for(CardUI handCardUI: player.getHand())
            {
                card = handCardUI.getCard();
                if (card != null)
                {
                    for(CardListUI destCardListUI : board.getPlaying())
                    { 
                        CardList destCardList = destCardListUI.getCardList();           
                        int nextvalue = destCardList.size() + 1;                                
                        if ((card != null) && (!destCardListUI.isFireworks()) && ((card.getValue() == nextvalue) || (card.isWild())))
                        {
                            card.setFaceUp(true);
                            Card topCard = handCardUI.pop();
                            glTransporter.setCard(topCard);
                            
                            startX = handCardUI.getX();
                            startY = handCardUI.getY();
                            int endX = destCardListUI.getX();
                            int endY = destCardListUI.getY();
                            int velocitySingleX = (endX - startX) / CanvasMesh.MAX_FRAME;
                            int velocitySingleY = (endY - startY) / CanvasMesh.MAX_FRAME;
                            glTransporter.set(startX, startY, CardUI.WIDTH, CardUI.HEIGHT);
                            glTransporter.setEndPosition(endX, endY);
                            glTransporter.setVelocity(velocitySingleX, velocitySingleY);
                            cuiDestListSelected = destCardListUI;                               
                            moveHappened = true;                    
                            break;
                        }
                    }
                    if (moveHappened)
                    {
                        break;
                    }
                }
            }
        }
        
        if (!moveHappened)
        {
            // no playable card: discard a hand card onto an empty pile or
            // one topped by an equal or higher card, except for easy AI
            if ((!blocked) && (difficulty != AI_EASY))
            {
                for(CardUI handCardUI: player.getHand())
                {
                    card = handCardUI.getCard();
                    if (card != null)
                    {
                        for(CardListUI cardListUI : player.getDiscard())
                        {
                            CardList curList = cardListUI.getCardList();
                            Card topCard = curList.lastElement();
                            // A hand card of 4 may go on an empty pile or on a top of 4 or more,
                            // such as 7, but not on a 3.
                            if ((curList.isEmpty()) || ((topCard != null) && (card.getValue() <= topCard.getValue())))
                            {
                                
                                card.setFaceUp(true);
                                topCard = handCardUI.pop();
                                glTransporter.setCard(topCard);

                                startX = handCardUI.getX();
                                startY = handCardUI.getY();
                                int endX = cardListUI.getX();
                                int endY = cardListUI.getY();
                                int velocitySingleX = (endX - startX) / CanvasMesh.MAX_FRAME;
                                int velocitySingleY = (endY - startY) / CanvasMesh.MAX_FRAME;
                                glTransporter.set(startX, startY, CardUI.WIDTH, CardUI.HEIGHT);
                                glTransporter.setEndPosition(endX, endY);
                                glTransporter.setVelocity(velocitySingleX, velocitySingleY);
                                cuiDestListSelected = cardListUI;                               
                                // A discard ends the turn: runSwitchPlayer lands the card and
                                // passes the move.
                                gameState = STATE_SWITCH_PLAYER;
                                moveHappened = true;                    
                                break;
                            }
                        }
                        if (moveHappened)
                        {
                            break;
                        }
                    }
                }
            }
        }
        
        if (!moveHappened)
        {
            if (!blocked)
            {
                // Last resort: the discard pile with the fewest cards gets a card, and because <=
                // is used, ties go to the last such pile. The card moved is the one in the last
                // occupied hand slot.
                int smallestPile = Integer.MAX_VALUE;
                for(CardUI handCardUI: player.getHand())
                {                
                    card = handCardUI.getCard();
                    if (card != null)
                    {
                        for(CardListUI cardListUI : player.getDiscard())
                        {
                            CardList curList = cardListUI.getCardList();
                            if (curList.size() <= smallestPile)
                            {
                                cuiDestListSelected = cardListUI;                            
                                smallestPile = curList.size();
                                gameState = STATE_SWITCH_PLAYER;
                            }
                        }
                        cuiSelected = handCardUI;
                    }
                }
                // cuiSelected is only set inside the loop above, so this step needs at least one
                // card in hand.
                card = cuiSelected.getCard();
                card.setFaceUp(true);
                Card topCard = cuiSelected.pop();
                glTransporter.setCard(topCard);
                
                startX = cuiSelected.getX();
                startY = cuiSelected.getY();
                int endX = cuiDestListSelected.getX();
                int endY = cuiDestListSelected.getY();
                int velocitySingleX = (endX - startX) / CanvasMesh.MAX_FRAME;
                int velocitySingleY = (endY - startY) / CanvasMesh.MAX_FRAME;
                glTransporter.set(startX, startY, CardUI.WIDTH, CardUI.HEIGHT);
                glTransporter.setEndPosition(endX, endY);
                glTransporter.setVelocity(velocitySingleX, velocitySingleY);    
                return;
            }
            else
            {
                // When a fireworks pile blocks play and nothing fits, the AI makes no move this
                // tick, and runAI is called again on the next one.
                return;
            }
        }
    }
    
    /**
     * Runs one tick of play. With a card moving, it only lands that card and, if the current hand
     * is now empty, enters STATE_DEALPLAYER to refill it. Otherwise it lets the AI move or turns
     * the waiting touch into a selection or a move for player 0.
     */
    private void runGame()
    {
        Card transportCard = glTransporter.getCard();
        if (transportCard != null)
        {
            if ((cuiDestListSelected != null) && (cuiDestListSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) || cuiDestListSelected.contains(glTransporter.getPositionX() + (CardUI.WIDTH / 2), glTransporter.getPositionY() + (CardUI.HEIGHT / 2)) || cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY() + CardUI.HEIGHT) || cuiDestListSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY() + CardUI.HEIGHT) || cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY())))
            {
                Card temp = glTransporter.pop();
                if (temp != null)
                {
                    cuiDestListSelected.getCardList().push(temp);
                    // After a landing all selections are cleared, so the next play needs a fresh
                    // selection.
                    if (cuiSelected != null)
                    {
                        cuiSelected.setSelected(false);
                        cuiSelected = null;
                    }
                    if (cuiSrcListSelected != null)
                    {
                        cuiSrcListSelected.setSelected(false);
                        cuiSrcListSelected = null;
                    }
                    cuiDestListSelected = null;
                }
            }
            
            // filled stays true only when every hand slot is empty, which means the hand must be
            // refilled during the turn. runDealPlayer lands the card that is still moving.
            boolean filled = true;
            Player player = players[currentPlayer];
            for (CardUI cu : player.getHand())
            {
                Card card = cu.getCard();
                if (card != null)
                {
                    filled = false;
                    break;
                }
            }
            if (filled)
            {
                gameState = STATE_DEALPLAYER;
            }
        }
        else
        {
            if (currentPlayer == 1)
            {
                runAI();
            }
            else  
            {
                Player player = players[currentPlayer];
                for (CardUI cu : player.getHand())
                {
                    // Tapping an unselected hand card selects it and drops any other selection;
                    // tapping the selected card deselects it.
                    if (cu.contains(touchX, touchY))
                    {
                        if (!cu.isSelected())
                        {
                            if (cuiSelected != null)
                            {
                                cuiSelected.setSelected(false);
                            }
                            if (cuiSrcListSelected != null)
                            {
                                cuiSrcListSelected.setSelected(false);
                                cuiSrcListSelected = null;
                            }
                            cuiSelected = cu;
                            cuiSelected.setSelected(true);
                        }
                        else // tapping a selected card deselects it
                        {
                            cuiSelected.setSelected(false);
                            cuiSelected = null;
                        }
                    }
                }
                
                // A selected hand card is played by a later tap on a playing pile, if it fits, or
                // discarded by a tap on one of the player's discard piles, which ends the turn.
                if (cuiSelected != null)
                {
                    CardList li = null;
                    // Start coordinates are read before the pop, while the slot still holds the
                    // card.
                    int startX = cuiSelected.getX();
                    int startY = cuiSelected.getY();
                    for(CardListUI cingCardListUI: board.getPlaying())
                    { 
                        if (cingCardListUI.contains(touchX, touchY))
                        {
                            Card card = cuiSelected.getCard();
                            li = cingCardListUI.getCardList();
                            int nextvalue = li.size() + 1;
                            if ((card != null) && (!cingCardListUI.isFireworks()) && ((card.getValue() == nextvalue) || (card.isWild())))
                            {
                                card.setFaceUp(true);
                                Card topCard = cuiSelected.pop();
                                glTransporter.setCard(topCard);

                                int endX = cingCardListUI.getX();
                                int endY = cingCardListUI.getY();
                                int velocitySingleX = (endX - startX) / CanvasMesh.MAX_FRAME;
                                int velocitySingleY = (endY - startY) / CanvasMesh.MAX_FRAME;
                                glTransporter.set(startX, startY, CardUI.WIDTH, CardUI.HEIGHT);
                                glTransporter.setEndPosition(endX, endY);
                                glTransporter.setVelocity(velocitySingleX, velocitySingleY);        
                                cuiDestListSelected = cingCardListUI;
                                cuiSelected.setSelected(false);
                                cuiSelected = null;
                                
                                break;
                            }
                        }
                    }

                    for(CardListUI discardCardListUI: player.getDiscard())
                    { 
                        if (discardCardListUI.contains(touchX, touchY))
                        {
                            // Any hand card may be discarded onto any of the player's discard
                            // piles. No value rule applies here, unlike runAI's choosy step.
                            Card card = cuiSelected.pop();
                            if (card != null)
                            {
                                cuiSelected.setSelected(false);
                                cuiSelected = null;
                                card.setFaceUp(true);
                                glTransporter.setCard(card);

                                int endX = discardCardListUI.getX();
                                int endY = discardCardListUI.getY();
                                int velocitySingleX = (endX - startX) / CanvasMesh.MAX_FRAME;
                                int velocitySingleY = (endY - startY) / CanvasMesh.MAX_FRAME;
                                glTransporter.set(startX, startY, CardUI.WIDTH, CardUI.HEIGHT);
                                glTransporter.setEndPosition(endX, endY);
                                glTransporter.setVelocity(velocitySingleX, velocitySingleY);     
                                cuiDestListSelected = discardCardListUI;
                                
                                gameState = STATE_SWITCH_PLAYER;
                                break;
                            }                        
                        }
                    }
                }
                
                // Tapping a non-empty discard pile makes its top card the move source and drops
                // any hand or pile selection; tapping the selected pile again clears it.
                for(CardListUI discardCardListUI: player.getDiscard())
                { 
                    if (discardCardListUI.contains(touchX, touchY))
                    {
                        if (!discardCardListUI.isSelected())
                        {
                            CardList li = discardCardListUI.getCardList();
                            Card temp = li.lastElement();
                            if (temp != null)
                            {
                                if (cuiSelected != null)
                                {
                                    cuiSelected.setSelected(false);
                                    cuiSelected = null;
                                }
                                if (cuiSrcListSelected != null)
                                {
                                    cuiSrcListSelected.setSelected(false);
                                }
                                cuiSrcListSelected = discardCardListUI;
                                cuiSrcListSelected.setSelected(true);
                                break;
                            }
                        }
                        else 
                        {
                            cuiSrcListSelected.setSelected(false);
                            cuiSrcListSelected = null;
                        }
                    }
                }
                
                // The goal pile is selected the same way, as long as it has a top card.
                if (player.getGoal().contains(touchX, touchY))
                {
                    if (!player.getGoal().isSelected())
                    {
                        CardList li = player.getGoal().getCardList();
                        Card temp = li.lastElement();
                        if (temp != null)
                        {
                            if (cuiSelected != null)
                            {
                                cuiSelected.setSelected(false);
                                cuiSelected = null;
                            }
                            if (cuiSrcListSelected != null)
                            {
                                cuiSrcListSelected.setSelected(false);
                            }
                            cuiSrcListSelected = player.getGoal();
                            cuiSrcListSelected.setSelected(true);
                        }
                    }
                    else 
                    {
                        cuiSrcListSelected.setSelected(false);
                        cuiSrcListSelected = null;
                    }
                }

                // moving
                if (cuiSrcListSelected != null)
                {
                    // Only playing piles take a card from a source pile. The source stays selected
                    // when the tap misses or the card does not fit.
                    CardList li = null;
                    int startX = cuiSrcListSelected.getX();
                    int startY = cuiSrcListSelected.getY();
                    for(CardListUI cingCardListUI: board.getPlaying())
                    { 
                        if (cingCardListUI.contains(touchX, touchY))
                        {
                            CardList srcList = cuiSrcListSelected.getCardList();
                            Card card = srcList.lastElement();
                            li = cingCardListUI.getCardList();
                            int nextvalue = li.size() + 1;
                            if ((card != null) && (!cingCardListUI.isFireworks()) && ((card.getValue() == nextvalue) || (card.isWild())))
                            { 
                                // The highlight goes now, but cuiSrcListSelected stays set until
                                // the landing clears it.
                                cuiSrcListSelected.setSelected(false);
                                card.setFaceUp(true);
                                Card topCard = srcList.pop();
                                glTransporter.setCard(topCard);

                                int endX = cingCardListUI.getX();
                                int endY = cingCardListUI.getY();
                                int velocitySingleX = (endX - startX) / CanvasMesh.MAX_FRAME;
                                int velocitySingleY = (endY - startY) / CanvasMesh.MAX_FRAME;
                                glTransporter.set(startX, startY, CardUI.WIDTH, CardUI.HEIGHT);
                                glTransporter.setEndPosition(endX, endY);
                                glTransporter.setVelocity(velocitySingleX, velocitySingleY);
                                cuiDestListSelected = cingCardListUI;

                                break;
                            }
                        }
                    }
                }
            }
        }
        // The touch is used up even when it hit nothing, so a tap never carries into a later tick.
        touchX = -1;
        touchY = -1;
    }
    
    /**
     * Lands the discarded card first. On the tick after the transporter is empty, it gives the
     * turn to the other player, clears all selections and enters STATE_DEALPLAYER, so the new
     * player's hand is refilled before play.
     */
    private void runSwitchPlayer()
    {
        Card transportCard = glTransporter.getCard();        
        if (transportCard == null)
        {
            // Alternates 0 and 1: 0 + 1 = 1, and (1 + 1) % 2 = 0.
            currentPlayer++;
            currentPlayer %= 2;
            if (cuiSelected != null)
            {
                cuiSelected.setSelected(false);
            }
            cuiSelected = null;
            
            if (cuiSrcListSelected != null)
            {
                cuiSrcListSelected.setSelected(false);
            }
            cuiSrcListSelected = null;
            gameState = STATE_DEALPLAYER;
        }
        else
        {
            if ((cuiDestListSelected != null) && (cuiDestListSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) || cuiDestListSelected.contains(glTransporter.getPositionX() + (CardUI.WIDTH / 2), glTransporter.getPositionY() + (CardUI.HEIGHT / 2)) || cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY() + CardUI.HEIGHT) || cuiDestListSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY() + CardUI.HEIGHT) || cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY())))
            {
                Card temp = glTransporter.pop();
                if (temp != null)
                {
                    cuiDestListSelected.getCardList().push(temp);
                }            
            }
        }
    }

    /**
     * Refills the current player's empty hand slots from the stock, one animated card at a time,
     * and returns to STATE_RUNNING when the hand is full or the stock yields no card. Unlike
     * runDealHands, it never switches player.
     */
    private void runDealPlayer()
    {
        Player player = players[currentPlayer];
        boolean filled = true;
        int x = 0, y = 0;
        
        Card transportCard = glTransporter.getCard();
        if (transportCard == null)
        {
            // check hand for free space                
            // fill free space first
                    
            for (CardUI cu : player.getHand())
            {
                Card card = cu.getCard();
                if (card == null)
                {
                    filled = false;
                    x = cu.getX();
                    y = cu.getY();
                    cuiSelected = cu;
                    break;
                }
            }
            
            if (!filled)
            {
                CardList stock = board.getStock().getCardList();
                Card nextCard = stock.pop();
                if (nextCard != null)
                {
                    // As in the first deal, only the touch player's cards face up.
                    nextCard.setFaceUp(currentPlayer == 0);
                    
                    glTransporter.setCard(nextCard);
                    
                    int sx = board.getStock().getX();
                    int sy = board.getStock().getY();
                    int vx = (x - sx) / CanvasMesh.MAX_FRAME;
                    int vy = (y - sy) / CanvasMesh.MAX_FRAME;
                    glTransporter.set(sx, sy, CardUI.WIDTH, CardUI.HEIGHT);
                    glTransporter.setEndPosition(x, y);
                    glTransporter.setVelocity(vx, vy);
                }
                else
                {
                    // An empty stock ends the deal with the cards there are; running refills it
                    // from storage.
                    gameState = STATE_RUNNING;
                    cuiSelected = null;
                }
            }
            else
            {
                // resume play once the hand is full
                filled = true;                
                for (CardUI cu : player.getHand())
                {
                    Card card = cu.getCard();
                    if (card == null)
                    {
                        filled = false;
                        break;
                    }
                }
                
                if (filled)
                {
                    gameState = STATE_RUNNING;
                }
            
                cuiSelected = null;
            }
        }
        else
        {
            // Lands a card dealt into the empty slot held in cuiSelected.
            if ((cuiSelected != null) && (cuiSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) || cuiSelected.contains(glTransporter.getPositionX() + (CardUI.WIDTH / 2), glTransporter.getPositionY() + (CardUI.HEIGHT / 2)) || cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY() + CardUI.HEIGHT) || cuiSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY() + CardUI.HEIGHT) || cuiSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY())))
            {
                Card card = glTransporter.pop();
                if (card != null)
                {
                    cuiSelected.setCard(card);
                }
            }
            // A card can also be moving toward a pile here, when runGame entered this state as the
            // hand emptied; this second check lands it and clears the move's pile selections.
            if ((cuiDestListSelected != null) && (cuiDestListSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY()) || cuiDestListSelected.contains(glTransporter.getPositionX() + (CardUI.WIDTH / 2), glTransporter.getPositionY() + (CardUI.HEIGHT / 2)) || cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY() + CardUI.HEIGHT) || cuiDestListSelected.contains(glTransporter.getPositionX(), glTransporter.getPositionY() + CardUI.HEIGHT) || cuiDestListSelected.contains(glTransporter.getPositionX() + CardUI.WIDTH, glTransporter.getPositionY())))
            {
                Card temp = glTransporter.pop();
                if (temp != null)
                {
                    cuiDestListSelected.getCardList().push(temp);
                    cuiSrcListSelected = null;
                    cuiDestListSelected = null;
                }            
            }
        }
    }
    
    /**
     * Runs before runGame on each STATE_RUNNING tick. It first looks for a playing pile of 13 or
     * more cards; once one is found, each later tick moves one card from it face down into storage
     * until it is empty. It checks for the end of the game only while no pile is being cleared and
     * no card is moving. board.reStock is called on every tick, whichever branch ran.
     */
    private void runEvaluation()
    {
        if (recycleList == null)
        {
            for(CardListUI cingCardListUI: board.getPlaying())
            { 
                CardList li = cingCardListUI.getCardList();
                // The first pile found at 13 or more is the one cleared; the others wait for a
                // later search.
                if (li.size() >= 13)
                {
                    recycleList = cingCardListUI.getCardList();
                    break;
                }
            }

            Card transportCard = glTransporter.getCard();
            if ((transportCard == null) && (recycleList == null))
            { 
                Player player = players[currentPlayer];
                CardList goalList = player.getGoal().getCardList();
                // The game ends when the player to move has an empty goal pile; it counts as a win
                // only for player 0.
                if (goalList.isEmpty())
                {
                    boolean win = false;
                    if (currentPlayer == 0)
                    {
                        win = true;
                    }

                    glendmenu.setWin(win);
                    long endTime = System.currentTimeMillis();
                    // Whole seconds, truncated: 125,900 ms gives 125.
                    long time = (endTime - startTime) / 1000;
                    glendmenu.setTime(time);
                    // The touch is dropped so it cannot reach the end menu shown next.
                    touchX = -1;
                    touchY = -1;
                    gameState = win ? STATE_WIN : STATE_LOSE;
                    Message msg = handler.obtainMessage();
                    Bundle b = new Bundle();
                    // The end of a game asks the host for an ad; starting a new game sends
                    // CMD_EXITAD.
                    b.putInt(CMD, CMD_SHOWAD);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        }
        else
        {
            // One card per tick spreads the clearing over several frames.
            Card temp = recycleList.pop();            
            if (temp != null)
            {
                temp.setFaceUp(false);
                board.getStorage().push(temp);
            }
            if (recycleList.isEmpty())
            {
                recycleList = null;
            }
        }
        
        board.reStock();
    }
    
    /**
     * Acts only while the menu is not animating. A selected button either starts a new game or
     * posts a dialog or quit command, and a touch inside the menu toggles it. Dialog buttons leave
     * gameState unchanged, so the engine stays on the main menu.
     */
    private void runMainMenu()
    {
        if (!glmainmenu.isAnimating())
        {
            switch (glmainmenu.getSelected())
            {
                case CanvasMainMenu.BUTTON_PLAY:
                    resetGame();
                    // resetGame has just alternated currentPlayer, so it is set back to 0: a game
                    // started from the main menu always deals to and opens with the touch player.
                    currentPlayer = 0;
                    glmainmenu.setShow(true);
                    {
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt(CMD, CMD_EXITAD);
                        msg.setData(b);
                        handler.sendMessage(msg);
                   }                    
                   break;
                case CanvasMainMenu.BUTTON_OPTIONS:
                    // go to dialog
                    {
                        // Dialog codes are sent under the same CMD key as commands; the receiver
                        // reads the value to choose the dialog.
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt(CMD, DIALOG_OPTION);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        glmainmenu.setShow(true);
                    }
                    break;
                case CanvasMainMenu.BUTTON_STATS:
                    // show stats
                    {
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt(CMD, DIALOG_STATS);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        glmainmenu.setShow(true);
                    }
                    break;
                case CanvasMainMenu.BUTTON_HELP:
                    // go to help
                    {
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt(CMD, DIALOG_HELP);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        glmainmenu.setShow(true);
                        break;
                    }
                case CanvasMainMenu.BUTTON_ABOUT:
                    // go to about
                    {
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt(CMD, DIALOG_ABOUT);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        glmainmenu.setShow(true);
                        break;
                    }
                case CanvasMainMenu.BUTTON_EXIT:
                    // exit
                    {
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt(CMD, CMD_QUIT);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        glmainmenu.setShow(true);
                        break;
                    }
                default:
                    break;
            }

            // if we touched it
            if (glmainmenu.contains(touchX, touchY))
            {
                glmainmenu.toggle();
                touchX = -1;
                touchY = -1;
            }
        }
    }
    
    /**
     * Play restarts through resetGame, and setting the selection to -1 keeps it from firing again
     * the next time the end menu is shown. Exit resets the game too, then replaces the
     * STATE_DEALSTOCK left by resetGame with STATE_MAINMENU.
     */
    private void runEndGameMenu()
    {
        if (!glendmenu.isAnimating())
        {
            switch (glendmenu.getSelected())
            {
                case CanvasEndMenu.BUTTON_PLAY:
                    resetGame();
                    glendmenu.setSelected(-1);
                    {
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt(CMD, CMD_EXITAD);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                    break;
                case CanvasEndMenu.BUTTON_EXIT:
                    resetGame();
                    glmainmenu.setShow(true);
                    touchX = -1;
                    touchY = -1;
                    gameState = STATE_MAINMENU;
                    break;
                default:
                    break;
            }

            // if we touched it
            if (glendmenu.contains(touchX, touchY))
            {
                glendmenu.toggle();
                touchX = -1;
                touchY = -1;
            }     
        }
    }
    
    /**
     * Play resumes the state saved by pause, help posts a dialog and stays paused, and exit resets
     * the game and returns to the main menu. resetPosition runs on every tick that the menu is
     * idle, so layout is recomputed the whole time the game is paused.
     */
    private void runPausedMenu()
    {
        if (!glpausedmenu.isAnimating())
        {
            switch (glpausedmenu.getSelected())
            {
                case CanvasPauseMenu.BUTTON_PLAY:
                    // prevGameState is always one of the states from 3 to 7, because pause only
                    // saves those.
                    gameState = prevGameState;
                    glpausedmenu.setShow(true);
                    break;

                case CanvasPauseMenu.BUTTON_HELP:
                    {
                        Message msg = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putInt(CMD, DIALOG_HELP);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        glpausedmenu.setShow(true);
                        break;
                    }

                case CanvasPauseMenu.BUTTON_EXIT:
                    resetGame();
                    glpausedmenu.setShow(true);
                    glmainmenu.setShow(true);
                    // Set after resetGame, which would otherwise leave STATE_DEALSTOCK.
                    gameState = STATE_MAINMENU;
                    break;
                default:
                    break;
            }
            
            if (glpausedmenu.contains(touchX, touchY))
            {
                glpausedmenu.toggle();
                touchX = -1;
                touchY = -1;
            }

            resetPosition();
        }
    }
    
    /**
     * Advances the state machine by one step. In STATE_RUNNING, evaluation runs before play, so a
     * full pile starts clearing and the end of the game is detected before a new move.
     * STATE_LOADING and unknown values do nothing.
     */
    private void run()
    {
        // control game
        switch (gameState)
        {
            case STATE_MAINMENU:
                runMainMenu();
                break;
            case STATE_LOSE:
            case STATE_WIN:
                runEndGameMenu();
                break;
            case STATE_PAUSE:
                runPausedMenu();
                break;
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
            default:
                break;
        }
        
        // Clears the touch after every tick so each tap is seen by one step only.
        touchX = -1;
        touchY = -1;
    }
    
    public int getGameState()
    {
        return gameState;
    }

    /**
     * Setting STATE_MAINMENU also gathers and reshuffles all cards. resetGame leaves
     * STATE_DEALSTOCK behind, so the main menu state is assigned again afterwards; other states
     * are stored as given.
     */
    public void setGameState(int game_state)
    {
        this.gameState = game_state;
        
        if (this.gameState == STATE_MAINMENU)
        {
            resetGame();
            glmainmenu.setShow(true);
            this.gameState = STATE_MAINMENU;
        }
    }
    
    public int getPrevGameState()
    {
        return prevGameState;
    }
    
    public void setPrevGameState(int prevGameState)
    {
        this.prevGameState = prevGameState;
    }
    
    public int getCurrentPlayer()
    {
        return currentPlayer;
    }

    public void setCurrentPlayer(int currentPlayer)
    {
        this.currentPlayer = currentPlayer;
    }
    
    public int getDifficulty()
    {
        return difficulty;
    }

    /**
     * Takes one of the AI_ levels. runAI reads it on each move, and runDealStock reads it at the
     * next deal.
     */
    public void setDifficulty(int level)
    {
        this.difficulty = level;
    }
    
    public Player[] getPlayers()
    {
        return players;
    }
    
    public Board getBoard()
    {
        return board;
    }
    
    public int getGoalSize()
    {
        return goalSize;
    }

    /**
     * Only runDealStock reads it, so a change applies from the next deal.
     */
    public void setGoalSize(int goalSize)
    {
        this.goalSize = goalSize;
    }
    
    public CanvasCard getGlTransporter()
    {
        return glTransporter;
    }
    
    public void setGlTransporter(CanvasCard glCardTransporter)
    {
        this.glTransporter = glCardTransporter;
    }
    
    public long getStartTime()
    {
        return startTime;
    }
    
    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }
    
    public void setHandler(Handler handler)
    {
         // Needed before any menu button is chosen or a game ends, since those paths post to it
         // directly.
         this.handler = handler;
    }
    
    // pauses a game in progress
    public void pause()
    {
        // Only states 3 to 7, from STATE_DEALSTOCK to STATE_DEALPLAYER, are paused. On a menu, on
        // a finished game or when already paused nothing happens, so prevGameState is never
        // overwritten with STATE_PAUSE.
        if ((gameState >= STATE_DEALSTOCK) && (gameState < STATE_PAUSE))
        {
            glpausedmenu.setShow(true);
            glmainmenu.setShow(true);
            prevGameState = gameState;
            gameState = STATE_PAUSE;
            touchX = -1;
            touchY = -1;
        }
    }
    
    public void actionEvent(int eventX, int eventY)
    {
        // Stored until the next tick; a second call before that replaces the first, so only the
        // latest tap is acted on.
        touchX = eventX;
        touchY = eventY;
    }
    
    public void draw(Canvas glc)
    { 
        // The game advances one tick before painting, so each frame shows the state just computed.
        run();
        
        glsprite.set(0, 0, WORLD_WIDTH, WORLD_HEIGHT);
        glsprite.setResourceId(R.drawable.background);
        glsprite.draw(glc);
        
        // Piles and goal counts are hidden only on the main menu; the end and pause menus are
        // drawn over the board.
        if (gameState != STATE_MAINMENU)
        {
            for (Player player : players)
            {
                 player.draw(glcard, glsprite, glc);
                 
                 // The goal count label sits to the left of the goal pile, two time-font widths
                 // plus 5 units away, at half a card's height.
                 gllabel.set(player.getGoal().getX() - 
                         (CanvasMesh.TIME_FONT_WIDTH * 2 + 5), 
                         player.getGoal().getY() + (CardUI.HEIGHT / 2) , 
                          0, 
                         CanvasMesh.TIME_FONT_WIDTH, 
                         CanvasMesh.TIME_FONT_HEIGHT);
                 gllabel.setText(Integer.toString(player.getGoal().getCardList().size()));
                 gllabel.draw(glc);
            }
           board.draw(glcard, glsprite, glc);
        }
        
        // draw the card in transit
        if (gameState != STATE_PAUSE)
        {
            // The moving card is hidden while paused, and its movement is frozen because no play
            // step runs in that state.
            glTransporter.draw(glc);                
        }
       
        // The menu for the current state is drawn last so it covers the board.
        if (gameState == STATE_MAINMENU)
        {
            glmainmenu.draw(glc);
        }
        else if (gameState == STATE_PAUSE)
        {
            glpausedmenu.draw(glc);
        }
        else if ((gameState == STATE_WIN) || (gameState == STATE_LOSE))
        {
            glendmenu.draw(glc);
        }
    }
}
