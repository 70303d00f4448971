package org.valnolio.card.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.valnolio.card.spite.BitmapCache;

/**
 * Draws one cached bitmap stretched over a rectangle.
 */
public class CanvasSprite extends CanvasMesh {


    private int width;
    private int height;

    private Rect source = new Rect();
    private Rect destination = new Rect();

    /**
     * The vertex counts are ignored; size and position come from set().
     */
    public CanvasSprite(int vertsAcross, int vertsDown) {

    }

    /**
     * Sets the x,y of the top left corner of this sprite. Also sets width and
     * height
     *
     * @param x      the x position of the sprite
     * @param y      the y position of the sprite
     * @param width  the width of the sprite
     * @param height the height of the sprite
     */
    public void set(int x, int y, int width, int height) {
        positionX = x;
        positionY = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Determines whether this sprite contains the given coordinates
     *
     * @param x x coordinate of the touch
     * @param y y coordinate of the touch
     * @return whether this sprite contains the given coordinates
     */
    public boolean contain(int x, int y) {
        // Edges are inclusive: x 10 with width 300 accepts 10 through 310.
        boolean contained = (x >= positionX && x <= (positionX + width));
        contained = contained && (y >= positionY && y <= (positionY + height));
        return contained;
    }

    @Override
    public void draw(Canvas canvas) {
        destination.top = positionY;
        destination.left = positionX;
        destination.right = positionX + width;
        destination.bottom = positionY + height;

        Bitmap bitmap = BitmapCache.getTexture(resourceId);
        // A bitmap missing from the cache is skipped. The whole image is scaled into the
        // destination without keeping its aspect ratio.
        if (bitmap != null) {
            source.top = 0;
            source.left = 0;
            source.right = bitmap.getWidth();
            source.bottom = bitmap.getHeight();
            canvas.drawBitmap(bitmap, source, destination, null);
        }
    }

}
