package org.valnolio.card.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.valnolio.card.spite.BitmapCache;

/**
 * Bitmap button with optional text, drawn as one glyph bitmap per character. It can also step
 * toward an end position.
 */
public class CanvasWidget extends CanvasMesh {

    private CharSequence text;


    private int endX;
    private int endY;

    private int width;
    private int height;

    private int paddingX;
    private int paddingY;
    private int fontWidth;
    private int fontHeight;

    private Rect source = new Rect();
    private Rect destination = new Rect();

    public void setVelocity(int x, int y) {
        velocityX = x;
        velocityY = y;
    }

    public void setEndPosition(int x, int y) {
        endX = x;
        endY = y;
    }

    /**
     * Sets the x,y of the top left corner of this widget. Also sets width and
     * height
     *
     * @param x      the x position of the widget
     * @param y      the y position of the widget
     * @param width  the width of the widget
     * @param height the height of the widget
     */
    public void set(int x, int y, int width, int height) {
        positionX = x;
        positionY = y;
        // Any previous motion is cancelled; call setVelocity and setEndPosition after this.
        velocityX = 0;
        velocityY = 0;
        endX = x;
        endY = y;
        this.width = width;
        this.height = height;
    }

    public void setFont(int paddingX, int paddingY, int width, int height) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        fontWidth = width;
        fontHeight = height;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    /**
     * Determines whether this widget contains the given coordinates
     *
     * @param x x coordinate of the touch
     * @param y y coordinate of the touch
     * @return whether this widget contains the given coordinates
     */
    public boolean contain(int x, int y) {
        boolean contained = (x >= positionX && x <= (positionX + width));
        contained = contained && (y >= positionY && y <= (positionY + height));
        return contained;
    }

    public void animate() {
        // Each axis stops on its end, and a step past it stops there: from 0 to 10 by 3 gives
        // 3, 6, 9, 10.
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
    public void draw(Canvas canvas) {

        // With resourceId -1 there is no background, no text and no animation step.
        if (resourceId != -1) {
            animate();

            destination.top = positionY;
            destination.left = positionX;
            destination.right = positionX + width;
            destination.bottom = positionY + height;

            // The cache must hold a bitmap for resourceId and, below, for every drawn character.
            Bitmap bitmap = BitmapCache.getTexture(resourceId);
            source.top = 0;
            source.left = 0;
            source.right = bitmap.getWidth();
            source.bottom = bitmap.getHeight();
            canvas.drawBitmap(bitmap, source, destination, null);
            if (text != null) {
                int end = (text.length() - 1);
                int line = 0;
                int oldLine = 0;
                char text1;
                // draw each character as its own glyph bitmap, wrapping on '\n'
                for (int i = 0; i <= end; i++) {
                    text1 = text.charAt(i);
                    if (text1 == '\n') {
                        oldLine = i + 1;
                        line++;
                    } else {

                        destination.top = positionY + paddingY + fontHeight * line;
                        // The column restarts after each newline: in "AB\nC", C has i 3 and
                        // oldLine 3, so it sits at column 0 on line 1, one fontHeight lower.
                        destination.left = positionX + paddingX + fontWidth * (i - oldLine);
                        destination.right = destination.left + fontWidth;
                        destination.bottom = destination.top + fontHeight;

                        bitmap = BitmapCache.getTextureText(text1);
                        source.top = 0;
                        source.left = 0;
                        source.right = bitmap.getWidth();
                        source.bottom = bitmap.getHeight();
                        canvas.drawBitmap(bitmap, source, destination, null);
                    }
                }
            }
        }
    }

}
