/*
 * Holds the shared table: four building piles, a stock pile and a storage list. It lays the piles
 * out in a row, refills the stock from storage when it runs low, and puts back a card that was in
 * flight by matching a pile's corner. Each frame it also sets the pile celebration flags before
 * drawing through either the OpenGL or the Canvas path.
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

public class Board {
	/**
	 * Building piles, each backed by a 13-card list; index j also fixes the pile's slot in the
	 * row.
	 */
	private CardListUI[] playing;
	private CardListUI stock;
	private CardList storage;

	public Board() {
		this.playing = new CardListUI[4];
		this.stock = new CardListUI();
		this.storage = new CardList(52);

		init();
	}

	private void init() {
		for (int j = playing.length - 1; j >= 0; j--) {
			playing[j] = new CardListUI();
			playing[j].setCardList(new CardList(13));
			playing[j].setShowWild(true);
			playing[j].setSpacing(2, 5);
		}
	}

	public CardListUI getStock() {
		return stock;
	}

	public CardListUI[] getPlaying() {
		return playing;
	}

	public CardList getStorage() {
		return storage;
	}

	public void setPlayingLocation(int x, int y) {
		for (int j = playing.length - 1; j >= 0; j--) {
			// Piles sit one card width plus padding apart, e.g. pile 2 starts at x + 2 * (WIDTH +
			// PADDING).
			playing[j].set((CardUI.WIDTH + CardUI.PADDING) * j + x, y);
		}
	}

	public void setStockLocation(int x, int y) {
		this.stock.set(x, y);
		stock.setSpacing(2, 5);
	}

	public void reStock() {
		CardList tempList = stock.getCardList();
		// Refill only when the stock holds 10 or fewer cards; otherwise storage is left untouched.
		if (tempList.size() <= 10) {
			int index = storage.size();
			// Runs storage.size() + 1 times; the last pop finds storage empty and returns null,
			// which the check below skips.
			for (int j = index; j >= 0; j--) {
				Card tempCard = storage.pop();
				if (tempCard != null)
					tempList.push(tempCard);
			}

			tempList.shuffle();
		}
	}

	/**
	 * Puts a card down on the hand slot, building pile or discard pile whose corner is at (x, y),
	 * where a card in flight was going when the game was saved. A null card changes nothing.
	 */
	public void land(Card card, int x, int y, Player[] players) {
		if (card == null) {
			return;
		}
		for (Player player : players) {
			for (CardUI slot : player.getHand()) {
				if (slot.getX() == x && slot.getY() == y) {
					slot.setCard(card);
					return;
				}
			}
		}
		// Here the building piles are matched, then the discard piles of the first two players, so
		// players needs at least two entries; a point that matches nothing drops the card.
		for (CardListUI[] row : new CardListUI[][] { playing, players[0].getDiscard(), players[1].getDiscard() }) {
			for (CardListUI pile : row) {
				if (pile.getX() == x && pile.getY() == y) {
					pile.getCardList().push(card);
					return;
				}
			}
		}
	}

	public void draw(GLCard glcard, GLSprite glSprite, GL10 gl) {
		for (CardListUI tempui : playing) {
			int dis = tempui.getCardList().size();
			// A pile of 13 or more turns fireworks on and only an empty pile turns them off, so
			// sizes in between keep the last state.
			if (dis >= 13) {
				tempui.setFireworks(true);
			}
			if (dis == 0) {
				tempui.setFireworks(false);
			}
			tempui.draw(glcard, glSprite, gl);
		}
		stock.draw(glcard, glSprite, gl);
	}
	/**
	 * Canvas counterpart of the OpenGL draw, with the same fireworks rule.
	 */
	public void draw(CanvasCard glcard, CanvasSprite glSprite, Canvas gl) {
		for (CardListUI tempui : playing) {
			int dis = tempui.getCardList().size();
			if (dis >= 13) {
				tempui.setFireworks(true);
			}
			if (dis == 0) {
				tempui.setFireworks(false);
			}
			tempui.draw(glcard, glSprite, gl);
		}
		stock.draw(glcard, glSprite, gl);
	}
}
