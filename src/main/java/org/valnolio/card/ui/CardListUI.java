/*
 * Draws a pile of cards as a fanned stack through either the OpenGL drawers (GLCard, GLSprite) or
 * the Canvas drawers (CanvasCard, CanvasSprite), and hit-tests the pile's position. Both draw
 * methods take the same steps: up to increment + 1 cards from the end of the list are drawn oldest
 * first, so the last card lands on top, followed by the highlight if selected. A null or empty
 * list draws an outline instead, and the fireworks light frame is drawn over either case.
 */
package org.valnolio.card.ui;

import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.model.Card;
import org.valnolio.card.model.CardList;
import org.valnolio.card.spite.BitmapCache;
import org.valnolio.card.spite.R;
import org.valnolio.card.spite.TextureCache;
import org.valnolio.card.ui.view.CanvasCard;
import org.valnolio.card.ui.view.CanvasSprite;

public class CardListUI {
	/**
	 * Hits only the rectangle of one card at (x, y), with edges inclusive, not the full extent of
	 * the fanned cards; with x = 10 and WIDTH 45 the accepted x range is 10 to 55.
	 */
	public boolean contains(int x, int y) {
		boolean contained = (this.x <= x && this.x + CardUI.WIDTH >= x);
		contained = contained && (this.y <= y && this.y + CardUI.HEIGHT >= y);
		return contained;
	}
	
	/**
	 * Static, so one scratch card is shared by every pile; it is overwritten right before each use
	 * and carries nothing between draws.
	 */
	private static Card tempCard = new Card();
	
	public void draw(GLCard glcard, GLSprite glsprite, GL10 gl) {
		if(cardlist != null && !cardlist.isEmpty()) {
			int highestCard = cardlist.size() - 1;

			int valign = 1;
			int tempHeight = spacing * valign;
	
			// loop counts down from increment to 0. With 10 cards and increment 4, indices 5 to 9
			// are drawn: card 5 sits 60 (4 * spacing 15) from y, and card 9 sits at y itself,
			// drawn last and so on top. With fewer cards, the negative indices are skipped.
			for(int loop = increment; loop >= 0; loop--) {
				int currentIndex = highestCard - loop;
				if(currentIndex >= 0) {
					// Null entries below the top are skipped by the check that follows, but the
					// top slot (loop 0) is handed to the drawer even when null.
					Card card = cardlist.get(currentIndex);
					// A wild card keeps its suit and face state but is shown with a value equal to
					// the pile size, e.g. 7 for a 7-card pile.
					if(showWild && card != null && card.isWild()) {
						tempCard.setSuit(card.getSuit());
						tempCard.setValue(highestCard + 1);
						tempCard.setFaceUp(card.isFaceUp());
						card = tempCard;
					}
					// Fan out the cards by stepping the loop.
					if(card != null || loop == 0) {
						// set also clears any motion on the shared GLCard, so cards drawn through
						// a pile never animate.
						glcard.set(x, tempHeight * loop + y, 0, CardUI.WIDTH, CardUI.HEIGHT);
						glcard.setCard(card);
						glcard.draw(gl);
					}
				}
			}
			// The highlight is drawn only over a non-empty pile, after the cards so it lies on
			// top.
			if(selected) {
				glsprite.set(x, y, 0, CardUI.WIDTH, CardUI.HEIGHT);
				glsprite.setResourceId(R.drawable.highlight);
				glsprite.draw(gl);
			}
		}
		else {
			glsprite.set(x, y, 0, CardUI.WIDTH, CardUI.HEIGHT);
			glsprite.setResourceId(R.drawable.outline);
			glsprite.draw(gl);
		}
		// frame advances once per draw call and wraps through 0 to 6, so the light moves one frame
		// per redraw; the counter is shared by both draw paths.
		if(fireworks) {
			glsprite.set(x, y, 0, CardUI.WIDTH, CardUI.HEIGHT);
			glsprite.setResourceId(TextureCache.getTextureLight(frame));
			glsprite.draw(gl);
			frame++;
			frame %= 7;
		}
	}
	
	/**
	 * Canvas counterpart of the GL draw, with the same order and cases; no z coordinate is passed.
	 */
	public void draw(CanvasCard ccard, CanvasSprite csprite, Canvas canvas) {
		if(cardlist != null && !cardlist.isEmpty()) {
			int highestCard = cardlist.size() - 1;

			int valign = 1;
			int tempHeight = spacing * valign;
	
			for(int loop = increment; loop >= 0; loop--) {
				int currentIndex = highestCard - loop;
				if(currentIndex >= 0) {
					Card card = cardlist.get(currentIndex);
					if(showWild && card != null && card.isWild()) {
						tempCard.setSuit(card.getSuit());
						tempCard.setValue(highestCard + 1);
						tempCard.setFaceUp(card.isFaceUp());
						card = tempCard;
					}
					// Fan out the cards by stepping the loop.
					if(card != null || loop == 0) {
						ccard.set(x, y + tempHeight * loop, CardUI.WIDTH, CardUI.HEIGHT);
						ccard.setCard(card);
						ccard.draw(canvas);
					}
				}
			}
			if(selected) {
				csprite.set(x, y, CardUI.WIDTH, CardUI.HEIGHT);
				csprite.setResourceId(R.drawable.highlight);
				csprite.draw(canvas);
			}
		}
		else {
			csprite.set(x, y, CardUI.WIDTH, CardUI.HEIGHT);
			csprite.setResourceId(R.drawable.outline);
			csprite.draw(canvas);
		}
		if(fireworks) {
			csprite.set(x, y, CardUI.WIDTH, CardUI.HEIGHT);
			csprite.setResourceId(BitmapCache.getTextureLight(frame));
			csprite.draw(canvas);
			frame++;
			frame %= 7;
		}
	}
	
	/*
	/ Game UI helper methods.
	*/
	
	private int spacing = 15;
	private int increment = 4;

	private int frame = 0;
	private boolean showWild = false;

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

	public CardList getCardList() {
		return cardlist;
	}

	public void setCardList(CardList cardlist) {
		this.cardlist = cardlist;
	}

	/**
	 * spacing is the offset between fanned cards; increment is how many cards beneath the top are
	 * shown, so 0 shows only the top card.
	 */
	public void setSpacing(int spacing, int increment) {
		this.spacing = spacing;
		this.increment = increment;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isShowWild() {
		return showWild;
	}

	public void setShowWild(boolean showWild) {
		this.showWild = showWild;
	}
	public boolean isFireworks() {
		return fireworks;
	}

	public void setFireworks(boolean fireworks) {
		this.fireworks = fireworks;
	}

	private int x;
	private int y;
	private CardList cardlist;
	private boolean selected;
	private boolean fireworks;
}
