/*
 * Holds one player's cards on the table: five hand slots, four discard piles and a goal pile. It
 * lays out each group from a given corner and draws them in order: hand, then discard, then goal,
 * through either OpenGL or Canvas.
 */
package org.valnolio.card.model;

import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.ui.CardListUI;
import org.valnolio.card.ui.CardUI;
import org.valnolio.card.ui.GLCard;
import org.valnolio.card.ui.GLSprite;
import org.valnolio.card.ui.view.CanvasCard;
import org.valnolio.card.ui.view.CanvasSprite;

public class Player {
	private CardUI[] hand;
	private CardListUI[] discard;
	private CardListUI goal;

	public Player() {
		this.hand = new CardUI[5];
		this.discard = new CardListUI[4];
		this.goal = new CardListUI();

		init();
	}

	private void init() {
		for (int j = hand.length - 1; j >= 0; j--) {
			hand[j] = new CardUI();
		}

		for (int j = discard.length - 1; j >= 0; j--) {
			discard[j] = new CardListUI();
			// Discard and goal lists start with room for five cards and grow through
			// CardList.push.
			discard[j].setCardList(new CardList(5));
		}
		goal.setCardList(new CardList(5));
		// A later setSpacing call passes its own values to the goal and to each discard pile.
		goal.setSpacing(1, 5);
	}

	public CardUI[] getHand() {
		return hand;
	}

	public CardListUI getGoal() {
		return goal;
	}

	public CardListUI[] getDiscard() {
		return discard;
	}

	public void setHandLocation(int x, int y) {
		for (int j = hand.length - 1; j >= 0; j--) {
			// Slot j sits at x + j * (WIDTH + PADDING), the same row layout used for the discard
			// piles and Board's playing piles.
			hand[j].set((CardUI.WIDTH + CardUI.PADDING) * j + x, y);
		}
	}

	public void setDiscardLocation(int x, int y) {
		for (int j = discard.length - 1; j >= 0; j--) {
			discard[j].set((CardUI.WIDTH + CardUI.PADDING) * j + x, y);
		}
	}

	public void setGoalLocation(int x, int y) {
		this.goal.set(x, y);
	}

	public void setSpacing(int spacing, int delay) {
		for (CardListUI tempui : discard) {
			tempui.setSpacing(spacing, delay);
		}
		this.goal.setSpacing(spacing, delay);
	}

	public void draw(GLCard glcard, GLSprite glSprite, GL10 gl) {
		for (CardUI tempui : hand) {
			tempui.draw(glcard, glSprite, gl);
		}
		for (CardListUI tempui : discard) {
			tempui.draw(glcard, glSprite, gl);
		}
		goal.draw(glcard, glSprite, gl);
	}
	
	public void draw(CanvasCard glcard, CanvasSprite glSprite, Canvas gl) {
		for (CardUI tempui : hand) {
			tempui.draw(glcard, glSprite, gl);
		}
		for (CardListUI tempui : discard) {
			tempui.draw(glcard, glSprite, gl);
		}
		goal.draw(glcard, glSprite, gl);
	}
}
