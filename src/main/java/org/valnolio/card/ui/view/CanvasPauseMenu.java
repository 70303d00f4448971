/*
 * Draws a pause menu: a banner image above three stacked buttons (continue, help, exit) that slide
 * in from opposite sides, the continue button from the left edge and the other two from the right,
 * meeting in one centred column. Each draw call moves the buttons one step through animate, then
 * reuses a single widget, re-placed and re-labelled for each button. setShow restarts the inward
 * slide and toggle reverses both directions. contains hit-tests the resting column and stores the
 * button it finds in selected, which getSelected returns.
 */
package org.valnolio.card.ui.view;

import android.graphics.Canvas;

import org.valnolio.card.spite.CanvasEngine;
import org.valnolio.card.spite.R;
import org.valnolio.card.ui.CardUI;

public class CanvasPauseMenu extends CanvasMesh {
    /**
     * Button ids stored in selected; setShow sets selected to -1, meaning no button.
     */
    public static final int BUTTON_PLAY = 1;
    public static final int BUTTON_HELP = 2;
    public static final int BUTTON_EXIT = 3;

    private final String continueText = "CONTINUE";
    private final String helpText = "HELP";
    private final String exitText = "EXIT";

    private CanvasSprite glsprite;

    private CanvasWidget glwidget;


    private int leftStartX;
    private int leftEndX;
    private int rightStartX;

    private int leftButtonX;
    private int rightButtonX;

    private int playY;
    private int helpY;
    private int exitY;

    private int leftVelocity;
    private int rightVelocity;


    private int selected;

    private boolean show;
    private boolean animate;

    public CanvasPauseMenu() {
        init();
    }

    public void reset() {
        // Centres the button column horizontally and the three-button stack, with a padding gap
        // after each button, vertically.
        positionX = (CanvasEngine.WORLD_WIDTH - BUTTON_WIDTH) / 2;
        positionY = (CanvasEngine.WORLD_HEIGHT - (BUTTON_HEIGHT + CardUI.PADDING) * 3) / 2;

        leftStartX = -BUTTON_WIDTH;
        leftEndX = positionX;
        // The right column starts one button width past the right edge, fully off screen.
        rightStartX = CanvasEngine.WORLD_WIDTH + BUTTON_WIDTH;

        // Both columns cover their distance in MAX_FRAME steps, rightwards for the left column and
        // leftwards for the right. Integer division can leave a remainder (260 / 6 gives 43), so
        // animate clamps the last step onto the target.
        leftVelocity = (leftEndX - leftStartX) / MAX_FRAME;
        rightVelocity = (leftEndX - rightStartX) / MAX_FRAME;

        leftButtonX = leftStartX;
        rightButtonX = rightStartX;

        playY = positionY;
        helpY = playY + BUTTON_HEIGHT + CardUI.PADDING;
        exitY = helpY + BUTTON_HEIGHT + CardUI.PADDING;

        // scale the banner from the 320x480 base layout to the world size
        int tempH = BUTTON_HEIGHT * CanvasEngine.WORLD_HEIGHT / 480;
        int tempW = CanvasEngine.WORLD_WIDTH * 300 / 320;
        // The banner is twice the scaled button height and sits one padding gap above the continue
        // button.
        glsprite.set(10, playY - (tempH * 2 + CardUI.PADDING), tempW, tempH * 2);
        glsprite.setResourceId(R.drawable.gamepaused);

        glwidget.set(leftButtonX, playY, BUTTON_WIDTH, BUTTON_HEIGHT);
        glwidget.setFont(20, 10, FONT_WIDTH, FONT_HEIGHT);
        glwidget.setResourceId(R.drawable.menubutton);
    }

    private void init() {
        // Lays out against the 320x480 base size; reset recomputes every position for the current
        // world size.
        positionX = (320 - BUTTON_WIDTH) / 2;
        positionY = (480 - (BUTTON_HEIGHT + CardUI.PADDING) * 3) / 2;

        leftStartX = -BUTTON_WIDTH;
        leftEndX = positionX;
        rightStartX = BUTTON_WIDTH + 320;

        leftVelocity = (leftEndX - leftStartX) / 6;
        rightVelocity = (leftEndX - rightStartX) / 6;

        leftButtonX = leftStartX;
        rightButtonX = rightStartX;

        playY = positionY;
        helpY = playY + BUTTON_HEIGHT + CardUI.PADDING;
        exitY = helpY + BUTTON_HEIGHT + CardUI.PADDING;


        glsprite = new CanvasSprite(2, 2);
        glsprite.set(10, playY - (BUTTON_HEIGHT * 2 + CardUI.PADDING), 300, BUTTON_HEIGHT * 2);
        glsprite.setResourceId(R.drawable.gamepaused);

        glwidget = new CanvasWidget();
        glwidget.set(leftButtonX, playY, BUTTON_WIDTH, BUTTON_HEIGHT);
        glwidget.setFont(20, 10, 15, 20);
        glwidget.setResourceId(R.drawable.menubutton);

        // animate starts false, so the first draw snaps both columns straight into place.
        show = true;
    }

    private void animate() {
        // The sign of each velocity picks the target: a positive left or negative right velocity
        // slides that column in to leftEndX, otherwise it slides back out to its start.
        if (animate) {
            leftButtonX += leftVelocity;
            if (leftVelocity > 0) {
                if (leftButtonX > leftEndX)
                    leftButtonX = leftEndX;
                animate = (leftButtonX != leftEndX);
            } else {
                if (leftButtonX < leftStartX)
                    leftButtonX = leftStartX;
                animate = (leftButtonX != leftStartX);
            }

            rightButtonX += rightVelocity;
            if (rightVelocity < 0) {
                if (rightButtonX < leftEndX)
                    rightButtonX = leftEndX;
                // The animation stays on while either column has not reached its target.
                animate = animate || (rightButtonX != leftEndX);
            } else {
                if (rightButtonX > rightStartX)
                    rightButtonX = rightStartX;
                animate = animate || (rightButtonX != rightStartX);
            }
        } else {
            // At rest the buttons stand in their column, as a game restored paused never slid them in.
            leftButtonX = leftEndX;
            rightButtonX = leftEndX;
        }
    }

    public void toggle() {
        // Flipping the signs keeps the step sizes but reverses both columns, so a menu that has
        // slid in slides back out.
        rightVelocity *= -1;
        leftVelocity *= -1;
        this.animate = true;
    }

    public boolean isAnimating() {
        return animate;
    }

    public void setShow(boolean show) {
        this.show = show;
        // Clears the selection and restarts the inward slide from the current positions; columns
        // already in place stay there.
        selected = -1;
        animate = true;
        leftVelocity = (leftEndX - leftStartX) / 6;
        rightVelocity = (leftEndX - rightStartX) / 6;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Determines whether a button of this menu contains the given coordinates
     * and remembers it as selected
     *
     * @param touchX x coordinate of the touch
     * @param touchY y coordinate of the touch
     * @return whether a button of this menu contains the given coordinates
     */
    public boolean contains(int touchX, int touchY) {
        // Tests against the resting column at leftEndX, not the sliding positions, with inclusive
        // edges.
        boolean contain = (leftEndX <= touchX && (leftEndX + BUTTON_WIDTH) >= touchX);
        if (contain && playY <= touchY && (playY + BUTTON_HEIGHT) >= touchY) {
            selected = BUTTON_PLAY;
            contain = true;
        } else if (contain && helpY <= touchY && (helpY + BUTTON_HEIGHT) >= touchY) {
            selected = BUTTON_HELP;
            contain = true;
        } else if (contain && exitY <= touchY && (exitY + BUTTON_HEIGHT) >= touchY) {
            selected = BUTTON_EXIT;
            contain = true;
        } else {
            // A miss, including a touch in the padding gap between buttons, returns false and
            // leaves selected unchanged.
            contain = false;
        }

        return contain;
    }

    @Override
    public void draw(Canvas gl) {

        // While hidden, nothing is drawn and the slide does not advance.
        if (show) {
            animate();

            glsprite.draw(gl);

            // set also resets the widget's own end position to x, so the widget's internal animate
            // step leaves it where this menu puts it.
            glwidget.set(leftButtonX, playY, BUTTON_WIDTH, BUTTON_HEIGHT);
            glwidget.setFont(PLAY_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
            glwidget.setText(continueText);
            glwidget.draw(gl);

            // Help and exit share the right column's x, so they slide together.
            glwidget.set(rightButtonX, helpY, BUTTON_WIDTH, BUTTON_HEIGHT);
            glwidget.setFont(HELP_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
            glwidget.setText(helpText);
            glwidget.draw(gl);

            glwidget.set(rightButtonX, exitY, BUTTON_WIDTH, BUTTON_HEIGHT);
            glwidget.setFont(HELP_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
            glwidget.setText(exitText);
            glwidget.draw(gl);

        }

    }

}
