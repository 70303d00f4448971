package org.valnolio.card.spite;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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
    private static final int MAINMENU = 2, RUNNING = 5, PAUSE = 8, LOSE = 9, WIN = 10;
    private static final int PLAY = 1, OPTIONS = 2, STATS = 3, HELP = 4, ABOUT = 5, EXIT = 6;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> fronts() {
        return Arrays.asList(new Object[] { "GL" }, new Object[] { "Canvas" });
    }

    private final Front front;

    public JobsTest(String name) {
        front = Front.of(name);
    }

    @After
    public void leave() {
        if (front.activity != null) {
            front.surfaceDown();
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SkipBoPrefs", 0);
    }

    /** Starts the activity, taps PLAY once the menu is in and waits until the human may play. */
    private void newGame() {
        front.start().frames(8);
        front.tap(front.mainMenuButton(PLAY));
        front.until(() -> front.state() == RUNNING);
    }

    private static void fill(CardList list, int... values) {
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
            hand[i].setCard(values[i] == null ? null : new Card(values[i], 2, player == 0));
        }
    }

    private static int count(CardUI[] hand) {
        int held = 0;
        for (CardUI slot : hand) {
            held += slot.getCard() == null ? 0 : 1;
        }
        return held;
    }

    private static String values(CardList list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            text.append(list.get(i).getValue()).append(' ');
        }
        return text.toString().trim();
    }

    private void play(CardUI from, CardListUI to) {
        front.tapSlot(from.getX(), from.getY());
        front.tapSlot(to.getX(), to.getY());
        front.until(() -> front.inFlight() == null);
    }

    private void play(CardListUI from, CardListUI to) {
        front.tapSlot(from.getX(), from.getY());
        front.tapSlot(to.getX(), to.getY());
        front.until(() -> front.inFlight() == null);
    }

    @Test
    public void launchRestoresOptionsBuildsTheDeckAndSlidesTheMenuIn() {
        prefs().edit().putInt("stockpile", 1).putInt("difficulty", 2).putInt("selectedBg", 3)
                .putInt("selectedCards", 0).commit();
        front.start();

        assertEquals(10, (int) front.call("getGoalSize"));
        assertEquals(2, (int) front.call("getDifficulty"));
        assertEquals(0, front.cardType());
        assertEquals(3, front.bgType());
        CardList deck = front.board().getStock().getCardList();
        assertEquals(160, deck.size());
        int[] perValue = new int[14];
        boolean shuffled = false;
        for (int i = 0; i < deck.size(); i++) {
            perValue[deck.get(i).getValue()]++;
            shuffled |= i > 0 && deck.get(i).getValue() > deck.get(i - 1).getValue();
        }
        assertEquals(4, perValue[0]);
        for (int value = 1; value <= 13; value++) {
            assertEquals(12, perValue[value]);
        }
        assertTrue(shuffled);

        assertEquals(MAINMENU, front.state());
        int[] play = front.mainMenuButton(PLAY);
        front.frame();
        assertFalse(front.drew(R.drawable.menubutton, 85, play[1] - 20));
        front.frames(7);
        assertTrue(front.drew(R.drawable.menubutton, 85, play[1] - 20));
    }

    @Test
    public void playDealsGoalsThenHandsOneCardPerFlightHumanFirst() {
        front.start().frames(8);
        front.tap(front.mainMenuButton(PLAY));
        front.until(() -> count(front.player(0).getHand()) + count(front.player(1).getHand()) == 1);
        assertEquals(1, count(front.player(0).getHand()));

        front.until(() -> front.state() == RUNNING);
        for (int p = 0; p < 2; p++) {
            assertEquals(20, front.player(p).getGoal().getCardList().size());
            assertEquals(5, count(front.player(p).getHand()));
            for (CardUI slot : front.player(p).getHand()) {
                assertEquals(p == 0, slot.getCard().isFaceUp());
            }
        }
        assertEquals(160 - 40 - 10, front.board().getStock().getCardList().size());
        assertEquals(0, front.currentPlayer());
        assertEquals(View.GONE, front.ad().getVisibility());
    }
}
