package org.valnolio.card.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.valnolio.card.spite.BitmapCache;

/**
 * Draws text as a grid of fixed-size character bitmaps, one cell per character, where '\n' starts
 * a new row. Null or empty text draws nothing.
 */
public class CanvasLabel extends CanvasMesh {

	private CharSequence text;
	private Rect source = new Rect();
	private Rect destination = new Rect();
	
	// Size of a single character
	private int width;
	private int height;

	/**
	 * Places the label and sets the size of each character.
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @param z Unused
	 * @param width Character width
	 * @param height Character height
	 */
	public void set(int x, int y, int z, int width, int height)
	{
		positionX = x;
		positionY = y;
		
		this.width = width;
		this.height = height;
	}
	
	public boolean contain(int x, int y) 
	{
		// Only the first character cell is tested, not the whole text.
		boolean result = x >= positionX && x <= (positionX + width);
		result = result && (y >= positionY && y <= (positionY + height));
		return result;
	}

	public void setText(CharSequence text) {
    	this.text = text;
    }

	@Override
	public void draw(Canvas drawing) 
	{
		if (text == null) {
			// if text is null, then do not draw anything
			return;
		}

		char letter;
		int lineY = 0; // first line always starts at 0
		int lastReturn = 0;
		
		// For each character in the text array, I draw the
		// corresponding character
		for (int iCut = text.length() - 1, i = 0; i <= iCut; i++) {
			letter = text.charAt(i);
			
			if (letter == '\n') //	if newline character
			{
				// The column restarts after a newline. For "AB\nC", 'C' at index 3 has lastReturn
				// 3, so it lands in column 0 of row 1, one height below positionY.
				lastReturn = i + 1;
				lineY++;
			} else {
				
				// The last return index helps me to know the offset position
				// X before I draw
				destination.top = positionY + height * lineY;
				destination.left = positionX + width * (i - lastReturn);
				destination.right = destination.left + width;
				destination.bottom = destination.top + height;

				Bitmap texture = BitmapCache.getTextureText(letter);
				source.top = 0;
				source.left = 0;
				source.right = texture.getWidth();
				source.bottom = texture.getHeight();
				drawing.drawBitmap(texture, source, destination, null);
			}
		}
	}
}
