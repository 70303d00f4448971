package org.valnolio.card.model;

/**
 * One playing card. Values 1 to 13 are played in order onto the building piles; value 0 is the
 * joker, which is only ever played as a wild. Suits 0 to 3 are diamond, heart, spade and club.
 */
public class Card {
	private int value;
	private int suit;
	private boolean faceUp;

	public Card() {
	}

	public Card(int value, int suit, boolean faceUp) {
		this.value = value;
		this.suit = suit;
		this.faceUp = faceUp;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getSuit() {
		return suit;
	}

	public void setSuit(int suit) {
		this.suit = suit;
	}

	public boolean isFaceUp() {
		return faceUp;
	}

	public void setFaceUp(boolean faceUp) {
		this.faceUp = faceUp;
	}

	/**
	 * The joker fits any building pile.
	 */
	public boolean isWild() {
		return value == 0;
	}
}
