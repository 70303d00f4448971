/*
 * Checks model rules directly, with no front end: CardList keeps its cards through push, pop and
 * shuffle and grows past its capacity, only the value-0 card is wild, Board.reStock moves storage
 * into the stock only at ten cards or fewer, and CardList.sort orders part of the list and
 * alternates direction. Two helpers turn a list into comparable forms: a sorted list of value/suit
 * strings that ignores order, and an array of values that keeps it.
 */
package org.valnolio.card.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The rules in model/ that the jobs rest on.
 */
public class ModelTest {

    /**
     * Sorting makes the result independent of order, so two lists compare equal when they hold the
     * same cards, as a shuffle must leave them.
     */
    private static List<String> cards(CardList list) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            all.add(list.get(i).getValue() + "/" + list.get(i).getSuit());
        }
        Collections.sort(all);
        return all;
    }

    private static int[] values(CardList list) {
        int[] values = new int[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i).getValue();
        }
        return values;
    }

    @Test
    public void cardListKeepsEveryCardThroughPushPopAndShuffleAndGrowsPastItsCapacity() {
        // Capacity 13 but 30 pushes, so the list has to grow; i % 14 covers values 0 to 13 and i %
        // 4 the four suits. The pushed null is expected not to count, which leaves size 30.
        CardList list = new CardList(13);
        for (int i = 0; i < 30; i++) {
            list.push(new Card(i % 14, i % 4, false));
        }
        list.push(null);
        assertEquals(30, list.size());
        List<String> before = cards(list);

        list.shuffle();
        assertEquals(before, cards(list));

        Card top = list.lastElement();
        assertSame(top, list.pop());
        assertEquals(29, list.size());
        while (!list.isEmpty()) {
            assertNotNull(list.pop());
        }
        // Popping or peeking an empty list is expected to give null rather than throw.
        assertNull(list.pop());
        assertNull(list.lastElement());
    }

    @Test
    public void jokerIsTheOnlyWildCard() {
        assertTrue(new Card(0, 2, false).isWild());
        assertFalse(new Card(1, 2, false).isWild());
        assertFalse(new Card(13, 0, true).isWild());
    }

    @Test
    public void stockIsRefilledFromStorageOnlyWhenItHoldsTenOrFewer() {
        Board board = new Board();
        CardList stock = new CardList(20);
        board.getStock().setCardList(stock);
        // Eleven cards are above the threshold, so the first reStock changes nothing; one pop
        // leaves ten, and the second reStock moves all 13 storage cards: 10 + 13 = 23.
        for (int i = 0; i < 11; i++) {
            stock.push(new Card(1, 0, false));
        }
        for (int i = 0; i < 13; i++) {
            board.getStorage().push(new Card(i + 1, 2, false));
        }

        board.reStock();
        assertEquals(11, stock.size());
        assertEquals(13, board.getStorage().size());

        stock.pop();
        board.reStock();
        assertEquals(23, stock.size());
        assertTrue(board.getStorage().isEmpty());
    }

    @Test
    public void hardSortOrdersTheFirstThreeQuartersAndFlipsDirectionEachCall() {
        // Eight values, so three quarters is the first six (3, 1, 4, 1, 5, 9). They are sorted
        // descending on the first call and ascending on the second, while the last two (2, 6) stay
        // where they are.
        CardList goal = new CardList(5);
        for (int value : new int[] { 3, 1, 4, 1, 5, 9, 2, 6 }) {
            goal.push(new Card(value, 0, true));
        }

        goal.sort();
        assertArrayEquals(new int[] { 9, 5, 4, 3, 1, 1, 2, 6 }, values(goal));

        goal.sort();
        assertArrayEquals(new int[] { 1, 1, 3, 4, 5, 9, 2, 6 }, values(goal));
    }
}
