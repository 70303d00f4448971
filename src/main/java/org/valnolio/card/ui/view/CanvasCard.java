package org.valnolio.card.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.valnolio.card.model.Card;
import org.valnolio.card.spite.BitmapCache;

public class CanvasCard extends CanvasMesh
{
	private Card card;
	/**
	 * Both rectangles are reused on every draw rather than allocated per frame.
	 */
	private Rect source = new Rect();
	private Rect destination = new Rect();
	
	// Drawing size of the card, set through set()
	private int width;
	private int height;
	
	private int endX;
	private int endY;
	
	public CanvasCard()
	{
	}
	
	public void setVelocity(int velocityX, int velocityY) {
		this.velocityX = velocityX;
		this.velocityY = velocityY;
	}
	
	public void setEndPosition(int x, int y) {
		endX = x;
		endY = y;
	}
	
	/**
	 * @return the endX
	 */
	public int getEndX() {
		return endX;
	}

	/**
	 * @param endX the endX to set
	 */
	public void setEndX(int endX) {
		this.endX = endX;
	}

	/**
	 * @return the endY
	 */
	public int getEndY() {
		return endY;
	}

	/**
	 * @param endY the endY to set
	 */
	public void setEndY(int endY) {
		this.endY = endY;
	}

	/**
	 * Places the card at a position with the given size and stops any movement.
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @param width
	 * @param height
	 */
	public void set(int x, int y, int width, int height)
	{
		// Default velocity is 0
		positionX = x;
		positionY = y;
		velocityX = 0;
		velocityY = 0;
		// Setting the end to the start position keeps animate() from moving the card until
		// setEndPosition() gives it a new target.
		endX = x;
		endY = y;
		
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Tests if a certain coordinate is contained by this object
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @return True if x and y are contained.
	 */
	public boolean contain(int x, int y) 
	{
		// Edges are inclusive, so a point exactly on the right or bottom border still counts as
		// inside.
		boolean result = x >= positionX && x <= (positionX + width);
		result = result && (y >= positionY && y <= (positionY + height));
		return result;
	}

	/**
	 * Sets the display card for this object
	 * @param card The card to be displayed
	 */
	public void setCard(Card card) {
    	this.card = card;
    }

	/**
	 * Gets the display card of this object
	 * @return the card displayed
	 */
	public Card getCard() {
    	return card;
    }
    
	/**
	 * Removes and get the card
	 * @return the card that was displayed
	 */
    public Card pop() {
    	Card temp = card;
    	// After pop() the next draw() returns early, so the card disappears from the screen and
    	// also stops moving.
    	card = null;
    	return temp;
    }

    /**
     * Advances the frame by one step towards the end position.
     */
    public void animate() {
    	// Each axis moves only while it differs from its end, and a step that would pass the end
    	// stops on it.
    	if (positionX != endX) {
			positionX += velocityX;
			if ((positionX - endX) * velocityX > 0) positionX = endX;
		}
		if (positionY != endY) {
			positionY += velocityY;
			if ((positionY - endY) * velocityY > 0) positionY = endY;
		}
    }
    
	@Override
	public void draw(Canvas drawing) 
	{
		if (card == null) {
			// if card is null, then do not draw anything
			return;
		}
		
		// Movement is tied to drawing: each draw call advances the card one step, and a card with
		// no Card assigned does not move.
		animate();
		
		destination.top = positionY;
		destination.left = positionX;
		destination.right = positionX + width;
		destination.bottom = positionY + height;
		
		// if the card is face up, then, draw the texture
		// based on the card value, else just draw the
		// card back
		if (card.isFaceUp()) 
		{
			// First thing taht I draw is the main suit
			Bitmap texture = BitmapCache.getTextureSuit(card);
			// Each texture is scaled in full into the same destination, so the card code drawn
			// second lands on top of the suit.
			source.top = 0;
			source.left = 0;
			source.right = texture.getWidth();
			source.bottom = texture.getHeight();
			drawing.drawBitmap(texture, source, destination, null);
			
			// Then I draw the card code
			texture = BitmapCache.getTextureCard(card);
			source.top = 0;
			source.left = 0;
			source.right = texture.getWidth();
			source.bottom = texture.getHeight();
			drawing.drawBitmap(texture, source, destination, null);
		}
		else
		{
			Bitmap texture = BitmapCache.getTextureCardBack();
			
			source.top = 0;
			source.left = 0;
			source.right = texture.getWidth();
			source.bottom = texture.getHeight();
			drawing.drawBitmap(texture, source, destination, null);
		}
	}
}
