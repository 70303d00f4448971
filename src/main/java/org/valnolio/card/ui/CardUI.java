/*
 * Holds one card slot at a position and draws it through the GL or Canvas drawers: the card if
 * present, otherwise an outline, with the highlight drawn over either when selected. WIDTH, HEIGHT
 * and PADDING are static and not final, so they set the card size and spacing for every class that
 * reads them, including CardListUI and GLEndMenu.
 */
package org.valnolio.card.ui;

import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.model.Card;
import org.valnolio.card.spite.R;
import org.valnolio.card.ui.view.CanvasCard;
import org.valnolio.card.ui.view.CanvasSprite;

public class CardUI {
	public static int WIDTH = 45;
	public static int HEIGHT = 65;
	public static int PADDING = 5;
	
	/**
	 * Edges are inclusive, so a slot at x = 0 accepts touches from 0 to 45.
	 */
	public boolean contains(int x, int y) {
		boolean contained = (this.x <= x && this.x + WIDTH >= x);
		contained = contained && (this.y <= y && this.y + HEIGHT >= y);
		return contained;
	}
	
	public void draw(GLCard glcard, GLSprite glsprite, GL10 gl) {
		if(card != null) {
			glcard.set(x, y, 0, WIDTH, HEIGHT);
			glcard.setCard(card);
			glcard.draw(gl);
		}
		else {
			glsprite.set(x, y, 0, WIDTH, HEIGHT);
			glsprite.setResourceId(R.drawable.outline);
			glsprite.draw(gl);
		}
		// Drawn after the card or outline, so the highlight lies on top even over an empty slot.
		if(selected) {
			glsprite.set(x, y, 0, WIDTH, HEIGHT);
			glsprite.setResourceId(R.drawable.highlight);
			glsprite.draw(gl);
		}
	}
	
	public void draw(CanvasCard ccard, CanvasSprite csprite, Canvas canvas) {
		if(card != null) {
			ccard.set(x, y, WIDTH, HEIGHT);
			ccard.setCard(card);
			ccard.draw(canvas);
		}
		else {
			csprite.set(x, y, WIDTH, HEIGHT);
			csprite.setResourceId(R.drawable.outline);
			csprite.draw(canvas);
		}
		if(selected) {
			csprite.set(x, y, WIDTH, HEIGHT);
			csprite.setResourceId(R.drawable.highlight);
			csprite.draw(canvas);
		}
	}
	
	/*
	/ Game UI helper methods.
	*/

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void set(int x, int y) {
		this.y = y;
		this.x = x;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}
	
	/**
	 * Empties the slot and hands back its card, or null if it was already empty.
	 */
	public Card pop() {
		Card temp = card;
		card = null;
		return temp;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private int x;
	private int y;
	private Card card;
	private boolean selected;
}
