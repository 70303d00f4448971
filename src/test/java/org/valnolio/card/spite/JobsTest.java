/*
 * Plays each job of the game through both front ends, once as GL and once as Canvas, from the
 * activity as a user would: taps in world coordinates, frames, keys and lifecycle calls. Game
 * state is set up by writing cards straight into hands and piles between frames. It is read back
 * through the engine's getters, SharedPreferences and reflection. Each test starts its own
 * activity, and leave tears the surface down after any test that got that far.
 */
package org.valnolio.card.spite;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.valnolio.card.model.Card;
import org.valnolio.card.model.CardList;
import org.valnolio.card.ui.CardListUI;
import org.valnolio.card.ui.CardUI;

/**
 * Every job of the game, played from each front end's activity as a user would.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
    /**
     * The numbers getGameState is expected to return for these states.
     */
    private static final int MAINMENU = 2, RUNNING = 5, PAUSE = 8, LOSE = 9, WIN = 10;
    /**
     * Main menu buttons, numbered from 1 in the order that mainMenuButton takes.
     */
    private static final int PLAY = 1, OPTIONS = 2, STATS = 3, HELP = 4, ABOUT = 5, EXIT = 6;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> fronts() {
        // Each array's single element is passed to the constructor, so every test runs once per
        // front end, named "GL" or "Canvas".
        return Arrays.asList(new Object[] { "GL" }, new Object[] { "Canvas" });
    }

    private final Front front;

    public JobsTest(String name) {
        front = Front.of(name);
    }

    @After
    public void leave() {
        // Skips teardown when the activity was never started.
        if (front.activity != null) {
            front.surfaceDown();
        }
    }

    private static SharedPreferences prefs() {
        // These are the preferences the game reads and writes; mode 0 is private mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SkipBoPrefs", 0);
    }

    /** Starts the activity, taps PLAY once the menu is in and waits until the human may play. */
    private void newGame() {
        // Eight frames let the menu slide in before PLAY is tapped, and newGame returns in
        // RUNNING.
        front.start().frames(8);
        front.tap(front.mainMenuButton(PLAY));
        front.until(() -> front.state() == RUNNING);
    }

    private static void fill(CardList list, int... values) {
        // Empties the list, then pushes the values in order, so the last one ends up on top; every
        // card is suit 1 and face up.
        while (!list.isEmpty()) {
            list.pop();
        }
        for (int value : values) {
            list.push(new Card(value, 1, true));
        }
    }

    private void hand(int player, Integer... values) {
        CardUI[] hand = front.player(player).getHand();
        for (int i = 0; i < hand.length; i++) {
            // Needs at least one value per slot, with null for an empty slot. Cards are suit 2 and
            // face up only for the human (player 0).
            hand[i].setCard(values[i] == null ? null : new Card(values[i], 2, player == 0));
        }
    }

    private static int count(CardUI[] hand) {
        // Counts occupied slots; an empty slot holds null.
        int held = 0;
        for (CardUI slot : hand) {
            held += slot.getCard() == null ? 0 : 1;
        }
        return held;
    }

    private static String values(CardList list) {
        // Lists values from bottom to top, separated by spaces; an empty list gives the empty
        // string.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            text.append(list.get(i).getValue()).append(' ');
        }
        return text.toString().trim();
    }

    /**
     * A move is two taps, source then target, followed by frames until no card is in flight, so
     * the card has settled before the caller checks.
     */
    private void play(CardUI from, CardListUI to) {
        front.tapSlot(from.getX(), from.getY());
        front.tapSlot(to.getX(), to.getY());
        front.until(() -> front.inFlight() == null);
    }

    /**
     * The same move, taken from a pile's top card.
     */
    private void play(CardListUI from, CardListUI to) {
        front.tapSlot(from.getX(), from.getY());
        front.tapSlot(to.getX(), to.getY());
        front.until(() -> front.inFlight() == null);
    }

    @Test
    public void launchRestoresOptionsBuildsTheDeckAndSlidesTheMenuIn() {
        // Options as stored: stockpile index 1 is expected to mean a goal of 10, and selectedCards
        // 0 and selectedBg 3 become the card and background types.
        prefs().edit().putInt("stockpile", 1).putInt("difficulty", 2).putInt("selectedBg", 3)
                .putInt("selectedCards", 0).commit();
        front.start();

        assertEquals(10, (int) front.call("getGoalSize"));
        assertEquals(2, (int) front.call("getDifficulty"));
        assertEquals(0, front.cardType());
        assertEquals(3, front.bgType());
        CardList deck = front.board().getStock().getCardList();
        // 160 cards: 12 of each value from 1 to 13 (156) plus 4 jokers.
        assertEquals(160, deck.size());
        int[] perValue = new int[14];
        boolean shuffled = false;
        for (int i = 0; i < deck.size(); i++) {
            perValue[deck.get(i).getValue()]++;
            // shuffled turns true once any card is higher than the one before it, so a deck left
            // in non-increasing order fails.
            shuffled |= i > 0 && deck.get(i).getValue() > deck.get(i - 1).getValue();
        }
        assertEquals(4, perValue[0]);
        for (int value = 1; value <= 13; value++) {
            assertEquals(12, perValue[value]);
        }
        assertTrue(shuffled);

        assertEquals(MAINMENU, front.state());
        int[] play = front.mainMenuButton(PLAY);
        // The menu button's corner sits 20 above the point the front taps. It is only in place
        // after eight frames, not after one.
        front.frame();
        assertFalse(front.drew(R.drawable.menubutton, 85, play[1] - 20));
        front.frames(7);
        assertTrue(front.drew(R.drawable.menubutton, 85, play[1] - 20));
    }

    @Test
    public void playDealsGoalsThenHandsOneCardPerFlightHumanFirst() {
        front.start().frames(8);
        front.tap(front.mainMenuButton(PLAY));
        // Waits for the first hand card of the deal, which must be the human's: hands are dealt
        // one card per flight, human first.
        front.until(() -> count(front.player(0).getHand()) + count(front.player(1).getHand()) == 1);
        assertEquals(1, count(front.player(0).getHand()));

        front.until(() -> front.state() == RUNNING);
        // By default each goal has 20 cards; hands have five cards, face up only for the human.
        for (int p = 0; p < 2; p++) {
            assertEquals(20, front.player(p).getGoal().getCardList().size());
            assertEquals(5, count(front.player(p).getHand()));
            for (CardUI slot : front.player(p).getHand()) {
                assertEquals(p == 0, slot.getCard().isFaceUp());
            }
        }
        // The deal takes 40 goal cards and 10 hand cards from the 160-card deck.
        assertEquals(160 - 40 - 10, front.board().getStock().getCardList().size());
        assertEquals(0, front.currentPlayer());
        assertEquals(View.GONE, front.ad().getVisibility());
    }

    @Test
    public void selectedCardFliesToABuildingPileOnlyWhenItIsOneHigherOrWild() {
        newGame();
        // Hand 1, 9, joker, 9, 9; discard 0 holds a 2 and the goal has a 3 on top, so building
        // pile 0 can be built 1, 2, 3 and then the joker.
        hand(0, 1, 9, 0, 9, 9);
        fill(front.player(0).getDiscard()[0].getCardList(), 2);
        front.player(0).getGoal().getCardList().push(new Card(3, 0, true));
        CardUI[] hand = front.player(0).getHand();
        CardListUI[] piles = front.board().getPlaying();

        play(hand[0], piles[0]);
        assertEquals("1", values(piles[0].getCardList()));
        assertNull(hand[0].getCard());

        play(front.player(0).getDiscard()[0], piles[0]);
        play(front.player(0).getGoal(), piles[0]);
        play(hand[2], piles[0]);
        assertEquals("1 2 3 0", values(piles[0].getCardList()));
        assertTrue(front.player(0).getDiscard()[0].getCardList().isEmpty());

        // A 9 played on the pile after the joker is refused: the hand keeps it and the human keeps
        // the turn.
        play(hand[3], piles[0]);
        assertEquals(9, hand[3].getCard().getValue());
        assertEquals("1 2 3 0", values(piles[0].getCardList()));
        assertEquals(RUNNING, front.state());
        assertEquals(0, front.currentPlayer());
    }

    @Test
    public void handCardOnADiscardPileLandsThereAndPassesTheTurn() {
        newGame();
        // Any hand card may go to discard 2; it ends on top there and the turn then passes to the
        // computer.
        CardUI slot = front.player(0).getHand()[3];
        Card card = slot.getCard();
        CardListUI discard = front.player(0).getDiscard()[2];

        play(slot, discard);
        assertSame(card, discard.getCardList().lastElement());
        front.until(() -> front.currentPlayer() == 1);
        assertNull(slot.getCard());
    }

    /** The human discards so that the computer, set up by the test, takes its turn. */
    private void computerTurn() {
        // Discarding ends the human's turn; frames then run until the computer has moved and the
        // human is back in RUNNING.
        play(front.player(0).getHand()[0], front.player(0).getDiscard()[0]);
        front.until(() -> front.currentPlayer() == 1);
        front.until(() -> front.currentPlayer() == 0 && front.state() == RUNNING);
    }

    @Test
    public void computerPlaysGoalThenDiscardThenHandThenDiscardsAndHandsTheTurnBack() {
        newGame();
        // Goal 12 with 1 on top, discard 0 holding a 2, and a hand of 3 and four 9s. The computer
        // is expected to build 1, 2, 3 on pile 0 from goal, discard and hand, then put a 9 on
        // discard 0. That leaves three of its five hand cards.
        fill(front.player(1).getGoal().getCardList(), 12, 1);
        fill(front.player(1).getDiscard()[0].getCardList(), 2);
        hand(1, 3, 9, 9, 9, 9);

        computerTurn();
        assertEquals("1 2 3", values(front.board().getPlaying()[0].getCardList()));
        assertEquals("12", values(front.player(1).getGoal().getCardList()));
        assertEquals("9", values(front.player(1).getDiscard()[0].getCardList()));
        assertEquals(3, count(front.player(1).getHand()));
        // The human's hand is back at five after the one card it discarded.
        assertEquals(5, count(front.player(0).getHand()));
    }

    @Test
    public void easyComputerDiscardsItsLastHandCardOnTheSmallestPile() {
        // Difficulty 0 is easy. With goal 13, discards of 10 and 11 and a hand of 9s and an 8, the
        // computer has nothing to build. It is expected to discard the 8 from its last slot onto
        // empty discard 2, not onto discard 0.
        prefs().edit().putInt("difficulty", 0).commit();
        newGame();
        fill(front.player(1).getGoal().getCardList(), 13);
        fill(front.player(1).getDiscard()[0].getCardList(), 10);
        fill(front.player(1).getDiscard()[3].getCardList(), 11);
        hand(1, 9, 9, 9, 9, 8);

        computerTurn();
        assertEquals("8", values(front.player(1).getDiscard()[2].getCardList()));
        assertEquals("10", values(front.player(1).getDiscard()[0].getCardList()));
        assertNull(front.player(1).getHand()[4].getCard());
    }

    @Test
    public void hardComputerHasItsGoalPileSortedAtTheDeal() {
        // Difficulty 2 is hard. From the bottom, the first 15 goal cards must not rise; 15 is
        // three quarters of the 20-card goal, the part that CardList.sort orders in ModelTest.
        prefs().edit().putInt("difficulty", 2).commit();
        newGame();
        CardList goal = front.player(1).getGoal().getCardList();
        for (int i = 1; i < 15; i++) {
            assertTrue(goal.get(i - 1).getValue() >= goal.get(i).getValue());
        }
    }

    @Test
    public void handIsFilledAtTheStartOfATurnAndAfterItEmpties() {
        newGame();
        // The computer holds one card, so four are drawn from the stock when its turn starts.
        hand(1, 13, null, null, null, null);
        int stock = front.board().getStock().getCardList().size();
        play(front.player(0).getHand()[0], front.player(0).getDiscard()[0]);
        front.until(() -> front.currentPlayer() == 1 && front.state() == RUNNING);
        assertEquals(5, count(front.player(1).getHand()));
        assertEquals(stock - 4, front.board().getStock().getCardList().size());

        front.until(() -> front.currentPlayer() == 0 && front.state() == RUNNING);
        // A lone joker played mid-turn empties the human's hand, so five are drawn and the turn
        // stays with the human.
        hand(0, 0, null, null, null, null);
        stock = front.board().getStock().getCardList().size();
        play(front.player(0).getHand()[0], front.board().getPlaying()[3]);
        front.until(() -> front.state() == RUNNING && count(front.player(0).getHand()) == 5);
        assertEquals(0, front.currentPlayer());
        assertEquals(stock - 5, front.board().getStock().getCardList().size());

        hand(0, 0, null, null, null, null);
        // With only two cards left in the stock, the emptied hand can only be refilled to two.
        fill(front.board().getStock().getCardList(), 4, 4);
        play(front.player(0).getHand()[0], front.board().getPlaying()[3]);
        front.until(() -> front.state() == RUNNING && count(front.player(0).getHand()) == 2);
    }

    @Test
    public void fullBuildingPileShowsFireworksGoesToStorageAndRefillsALowStock() {
        newGame();
        CardListUI pile = front.board().getPlaying()[1];
        // Pile 1 holds 1 to 12, so the 13 completes it. The pile is expected to show fireworks,
        // empty and go to storage face down. With the stock at five, which is no more than ten,
        // storage then moves into it: stock and storage together hold 5 + 13 = 18, and the stock
        // ends above ten.
        fill(pile.getCardList(), 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        hand(0, 13, 9, 9, 9, 9);
        CardList stock = front.board().getStock().getCardList();
        fill(stock, 4, 4, 4, 4, 4);

        play(front.player(0).getHand()[0], pile);
        front.until(pile::isFireworks);
        front.until(() -> pile.getCardList().isEmpty());
        front.frame();
        assertFalse(pile.isFireworks());
        CardList storage = front.board().getStorage();
        assertEquals(18, stock.size() + storage.size());
        assertTrue(stock.size() > 10);
        for (int i = 0; i < storage.size(); i++) {
            assertFalse(storage.get(i).isFaceUp());
        }
    }

    private Object endMenu() {
        // Both engines are expected to keep the end menu and its label under these field names.
        return ReflectionHelpers.getField(front.engine, "glendmenu");
    }

    private String endTime() {
        Object label = ReflectionHelpers.getField(endMenu(), "gllabel");
        return ReflectionHelpers.getField(label, "text").toString();
    }

    @Test
    public void emptiedGoalEndsTheGameWithTimeStatsAndAdThenPlayOrExit() {
        newGame();
        // A goal of a single 1 means playing it on an empty building pile empties the goal and
        // wins.
        fill(front.player(0).getGoal().getCardList(), 1);
        // Backdating the start by 65 seconds makes the expected time 00:01:05; the pattern and the
        // delta allow up to four seconds for the test's own running time.
        ReflectionHelpers.callInstanceMethod(front.engine, "setStartTime",
                ClassParameter.from(long.class, System.currentTimeMillis() - 65_000));

        play(front.player(0).getGoal(), front.board().getPlaying()[0]);
        front.until(() -> front.state() == WIN);
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(endMenu(), "isWin"));
        assertTrue(endTime(), endTime().matches("HH:MM:SS 00:01:0[5-9]"));
        // The win is counted under medium, the difficulty when no option is stored, and the best
        // time is kept in seconds.
        assertEquals(1, prefs().getInt("gameMediumWin", 0));
        assertEquals(65, prefs().getLong("bestTimeMedium", -1), 4);
        assertEquals(View.VISIBLE, front.ad().getVisibility());

        front.frames(8);
        // End button 1 starts a new game and hides the ad again.
        front.tap(front.endMenuButton(1));
        front.until(() -> front.state() == RUNNING);
        assertEquals(View.GONE, front.ad().getVisibility());

        // A one-card goal for the computer makes it win on its turn; the loss is counted while the
        // win count stays at 1.
        fill(front.player(1).getGoal().getCardList(), 1);
        computerTurnUntil(LOSE);
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(endMenu(), "isWin"));
        assertEquals(1, prefs().getInt("gameMediumLoses", 0));
        assertEquals(1, prefs().getInt("gameMediumWin", 0));

        front.frames(8);
        // End button 2 returns to the main menu.
        front.tap(front.endMenuButton(2));
        front.until(() -> front.state() == MAINMENU);
    }

    private void computerTurnUntil(int state) {
        // A discard is needed to hand over the turn only when the human is to move.
        if (front.currentPlayer() == 0) {
            play(front.player(0).getHand()[0], front.player(0).getDiscard()[0]);
        }
        front.until(() -> front.state() == state);
    }

    @Test
    public void backOrMenuPausesAndThePauseMenuContinuesHelpsOrExits() {
        newGame();
        // Back pauses at once, with no frame needed. The pause menu then slides in over eight
        // frames, and after the resume tap the game is still paused one frame later before RUNNING
        // returns.
        front.key(KeyEvent.KEYCODE_BACK);
        assertEquals(PAUSE, front.state());
        int[] resume = front.pauseMenuButton(1);
        front.frame();
        assertFalse(front.drew(R.drawable.menubutton, 85, resume[1] - 20));
        front.frames(7);
        assertTrue(front.drew(R.drawable.menubutton, 85, resume[1] - 20));
        front.tap(resume);
        front.frame();
        assertEquals(PAUSE, front.state());
        front.until(() -> front.state() == RUNNING);

        // Menu also pauses; pause button 2 opens the help dialog, and dismissing it leaves the
        // game paused.
        front.key(KeyEvent.KEYCODE_MENU);
        assertEquals(PAUSE, front.state());
        front.frames(8);
        front.tap(front.pauseMenuButton(2));
        front.until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(front.activity.getString(R.string.help_content)));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(PAUSE, front.state());

        front.frames(8);
        // Pause button 3 leaves for the main menu.
        front.tap(front.pauseMenuButton(3));
        front.until(() -> front.state() == MAINMENU);
    }

    @Test
    public void backLeavesPauseAndEndScreensForTheMenuAndClosesTheActivityFromIt() {
        newGame();
        // Pausing the activity pauses the game; Back from the pause goes straight to the main
        // menu.
        front.controller.pause();
        assertEquals(PAUSE, front.state());
        front.controller.resume();
        front.key(KeyEvent.KEYCODE_BACK);
        assertEquals(MAINMENU, front.state());

        front.frames(8);
        front.tap(front.mainMenuButton(PLAY));
        front.until(() -> front.state() == RUNNING);
        fill(front.player(0).getGoal().getCardList(), 1);
        play(front.player(0).getGoal(), front.board().getPlaying()[0]);
        front.until(() -> front.state() == WIN);
        // Back on the win screen also goes to the menu, once the win has been counted.
        front.key(KeyEvent.KEYCODE_BACK);
        assertEquals(MAINMENU, front.state());
        assertEquals(1, prefs().getInt("gameMediumWin", 0));

        // Back on the main menu finishes the activity, and the saved gameState is the main menu's.
        front.key(KeyEvent.KEYCODE_BACK);
        assertTrue(front.activity.isFinishing());
        assertEquals(MAINMENU, prefs().getInt("gameState", -1));
    }

    private static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * Collects the text of every TextView in the tree, depth first, one per line.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Waits for a dialog that is showing, because getLatestDialog may still hold one dismissed
     * earlier in the test.
     */
    private AlertDialog open(int button) {
        front.frames(8);
        front.tap(front.mainMenuButton(button));
        front.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionsApplyOnOkStayOnCancelAndAreReadBackAtTheNextLaunch() {
        front.start();
        AlertDialog dialog = open(OPTIONS);
        Spinner goal = dialog.findViewById(R.id.stockpileInput);
        Spinner difficulty = dialog.findViewById(R.id.difficultyInput);
        Spinner background = dialog.findViewById(R.id.bgInput);
        Spinner cards = dialog.findViewById(R.id.cardsInput);
        // Index 0 is 5 cards (as applied below) and index 5 is 30, so the default index 3 matches
        // the 20-card default goal.
        assertEquals(6, goal.getCount());
        assertEquals("30 cards", goal.getItemAtPosition(5).toString());
        assertEquals(3, goal.getSelectedItemPosition());
        assertEquals("Hard", difficulty.getItemAtPosition(2).toString());
        assertEquals(4, background.getCount());
        assertEquals(2, cards.getCount());

        goal.setSelection(0);
        difficulty.setSelection(2);
        background.setSelection(3);
        cards.setSelection(0);
        // OK applies the choices at once, and index 0 gives a goal of 5.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, (int) front.call("getGoalSize"));
        assertEquals(2, (int) front.call("getDifficulty"));
        assertEquals(3, front.bgType());
        assertEquals(0, front.cardType());

        dialog = open(OPTIONS);
        ((Spinner) dialog.findViewById(R.id.stockpileInput)).setSelection(5);
        ((Spinner) dialog.findViewById(R.id.bgInput)).setSelection(1);
        // Cancel drops the changed selections and keeps the applied ones.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(5, (int) front.call("getGoalSize"));
        assertEquals(3, front.bgType());

        // A full teardown and a fresh start show that the OK'd options were saved and read back.
        front.controller.pause().stop();
        front.surfaceDown();
        front.controller.destroy();
        front.start();
        assertEquals(5, (int) front.call("getGoalSize"));
        assertEquals(2, (int) front.call("getDifficulty"));
        assertEquals(3, front.bgType());
        assertEquals(0, front.cardType());
    }

    @Test
    public void statsShowTheStoredWinsLossesAndBestTimes() {
        // Best times are stored in seconds and shown as hours, minutes and seconds: 3725 is
        // 01.02.05 and 59 is 00.00.59. A missing count shows 0 and a missing time --.--.--.
        prefs().edit().putInt("gameEasyWin", 3).putInt("gameEasyLoses", 1).putLong("bestTimeEasy", 3725)
                .putInt("gameMediumWin", 7).putInt("gameHardLoses", 4).putLong("bestTimeHard", 59).commit();
        front.start();
        AlertDialog dialog = open(STATS);
        String[][] shown = { { "easyWinsLabel", "3" }, { "easyLossesLabel", "1" }, { "easyTimeLabel", "01.02.05" },
                { "mediumWinLabel", "7" }, { "mediumLossesLabel", "0" }, { "mediumTimeLabel", "--.--.--" },
                { "hardWinsLabel", "0" }, { "hardLossesLabel", "4" }, { "hardTimeLabel", "00.00.59" } };
        for (String[] label : shown) {
            // Label ids are looked up by name in R.id.
            int id = ReflectionHelpers.getStaticField(R.id.class, label[0]);
            assertEquals(label[0], label[1], ((TextView) dialog.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void helpAndAboutOpenWithTheirText() {
        front.start();
        AlertDialog help = open(HELP);
        assertTrue(texts(help).contains(front.activity.getString(R.string.help_content)));
        // Dismissing help makes open wait for the about dialog instead of finding help still
        // showing.
        help.dismiss();
        AlertDialog about = open(ABOUT);
        assertTrue(texts(about).contains(front.activity.getString(R.string.about_content)));
    }

    @Test
    public void exitOnTheMainMenuClosesTheActivity() {
        front.start().frames(8);
        // The activity may finish a frame or more after the tap.
        front.tap(front.mainMenuButton(EXIT));
        front.until(front.activity::isFinishing);
    }

    /** Every pile but the building piles, and the hands, card by card. */
    private String table() {
        // Lists stock, storage, then each player's goal, discards and hand, with value, suit and
        // face for every card, so a restored table must match card for card and in order.
        StringBuilder all = new StringBuilder(cards(front.board().getStock().getCardList()) + "|"
                + cards(front.board().getStorage()));
        for (int p = 0; p < 2; p++) {
            all.append('|').append(cards(front.player(p).getGoal().getCardList()));
            for (CardListUI discard : front.player(p).getDiscard()) {
                all.append('|').append(cards(discard.getCardList()));
            }
            for (CardUI slot : front.player(p).getHand()) {
                all.append('|').append(card(slot.getCard()));
            }
        }
        return all.toString();
    }

    private static String card(Card card) {
        // An empty slot is "-"; u and d mark face up and face down.
        return card == null ? "-" : card.getValue() + ":" + card.getSuit() + (card.isFaceUp() ? "u" : "d");
    }

    private static String cards(CardList list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            all.append(card(list.get(i))).append(',');
        }
        return all.toString();
    }

    @Test
    public void leavingMidGameSavesTheTableAndTheNextLaunchRestoresItPausedToPlayOn() {
        newGame();
        // Plays the 1 onto pile 2, then taps the 2 and the pile without waiting, so the 2 is still
        // in flight when the activity goes away.
        hand(0, 1, 2, 3, 9, 9);
        ReflectionHelpers.callInstanceMethod(front.engine, "setStartTime",
                ClassParameter.from(long.class, System.currentTimeMillis() - 100_000));
        play(front.player(0).getHand()[0], front.board().getPlaying()[2]);
        front.tapSlot(front.player(0).getHand()[1].getX(), front.player(0).getHand()[1].getY());
        front.tapSlot(front.board().getPlaying()[2].getX(), front.board().getPlaying()[2].getY());
        assertEquals(2, front.inFlight().getValue());
        String saved = table();

        // Full teardown and relaunch. The game is expected back paused, with the same table and
        // the 2 landed on pile 2. The start time is kept too, so the clock counts the time before
        // the relaunch.
        front.controller.pause().stop();
        front.surfaceDown();
        front.controller.destroy();
        front.start();
        assertEquals(PAUSE, front.state());
        assertEquals(saved, table());
        assertEquals("1 2", values(front.board().getPlaying()[2].getCardList()));
        assertTrue(System.currentTimeMillis() - (long) front.call("getStartTime") >= 100_000);

        // The pause menu is already in after one frame. Resuming lets play go on, and the 3
        // follows on pile 2.
        front.frame();
        assertTrue(front.drew(R.drawable.menubutton, 85, front.pauseMenuButton(1)[1] - 20));
        front.tap(front.pauseMenuButton(1));
        front.until(() -> front.state() == RUNNING);
        play(front.player(0).getHand()[2], front.board().getPlaying()[2]);
        assertEquals("1 2 3", values(front.board().getPlaying()[2].getCardList()));
    }
}
