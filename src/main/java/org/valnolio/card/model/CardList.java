/*
 * Array-backed stack of cards that grows by ten slots when full, with insertion sorts and an
 * in-place shuffle. The index field counts the cards held and is what size() returns, while the
 * size field is the array capacity. push, pop and lastElement work at the top, and get reads any
 * slot below capacity.
 */
package org.valnolio.card.model;

import java.util.Random;

public class CardList {
	private Card[] cardList;
	private int index;
	private int size;
	/**
	 * Order for the no-argument sort: true puts higher values first, and each call flips it.
	 */
	private boolean direction;

	private static Random rnd = new Random();

	public CardList(int size) {
		cardList = new Card[size];
		this.index = 0;
		this.size = size;
		direction = true;
	}

	public void push(Card card) {
		if (card != null) {
			// When full, the cards are copied out, the array is reallocated with ten more slots
			// and the cards are copied back; e.g. a 13-card list grows to 23 on its 14th push.
			if (index >= size) {
				Card[] tempList = new Card[size];

				for (int j = size - 1; j >= 0; j--) {
					tempList[j] = cardList[j];
				}
				cardList = new Card[size + 10];
				for (int j = size - 1; j >= 0; j--) {
					cardList[j] = tempList[j];
				}
				cardList[index++] = card;
				size = cardList.length;
			} else {
				cardList[index++] = card;
			}

		}
	}

	public Card pop() {
		Card temp = null;
		if (index > 0) {
			index--;
			temp = cardList[index];
			// Clears the slot so that get and toString see null above the top.
			cardList[index] = null;
		}
		return temp;
	}

	public Card lastElement() {
		Card temp = null;
		if (index > 0) {
			temp = cardList[index - 1];
		}
		return temp;
	}

	public Card get(int i) {
		Card temp = null;
		// The bounds check uses capacity, not count, so slots past the top return null.
		if (i >= 0 && i < size) {
			temp = cardList[i];
		}
		return temp;
	}

	public int size() {
		return index;
	}

	public boolean isEmpty() {
		return index <= 0;
	}

	/**
	 * Insertion sort of slots start to end-1: true puts higher values first and false lower, equal
	 * values are ordered by suit the same way, and pairs that touch a null are left as they are.
	 */
	public void sort(int start, int end, boolean direction) {
		for (int j = start; j < end; j++) {
			for (int k = j; k > start; k--) {
				if (cardList[k - 1] != null && cardList[k] != null) {
					if (direction) {
						if (cardList[k - 1].getValue() < cardList[k].getValue()) {
							swap(cardList, k, k - 1);
						} else if (cardList[k - 1].getValue() == cardList[k].getValue()) {
							if (cardList[k - 1].getSuit() < cardList[k].getSuit()) {
								swap(cardList, k, k - 1);
							}
						}
					} else {
						if (cardList[k - 1].getValue() > cardList[k].getValue()) {
							swap(cardList, k, k - 1);
						} else if (cardList[k - 1].getValue() == cardList[k].getValue()) {
							if (cardList[k - 1].getSuit() > cardList[k].getSuit()) {
								swap(cardList, k, k - 1);
							}
						}
					}
				}
			}
		}
	}

	public void sort() {
		int start = 0;
		// Only the first three quarters of the cards are sorted, e.g. 10 cards give end 7, and
		// equal values keep their order.
		int end = index * 3 / 4;
		for (int j = start; j < end; j++) {
			for (int k = j; k > start; k--) {
				if (cardList[k - 1] != null && cardList[k] != null) {
					if (direction) {
						if (cardList[k - 1].getValue() < cardList[k].getValue()) {
							swap(cardList, k, k - 1);
						}
					} else {
						if (cardList[k - 1].getValue() > cardList[k].getValue()) {
							swap(cardList, k, k - 1);
						}
					}
				}
			}
		}
		direction = !direction;
	}

	public void shuffle() {
		int start = 0;
		int end = index;
		// Fisher-Yates: slot j-1 swaps with a random slot in 0..j-1; a list of zero or one card is
		// unchanged.
		for (int j = end; j > start + 1; j--) {
			CardList.swap(cardList, j - 1, CardList.rnd.nextInt(j));
		}
	}

	private static void swap(Card[] list, int i, int j) {
		Card tmp;

		tmp = list[i];
		list[i] = list[j];
		list[j] = tmp;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// Builds a comma-joined list of the value of each non-null slot, up to capacity.
		if (size >= 1 && cardList[0] != null) {
			result.append(cardList[0].getValue());
		}
		for (int j = 1; j < size; j++) {
			if (cardList[j] != null) {
				result.append(",");
				result.append(cardList[j].getValue());
			}
		}
		return result.toString();
	}
}
