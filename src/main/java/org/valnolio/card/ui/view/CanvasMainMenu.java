package org.valnolio.card.ui.view;

import android.graphics.Canvas;

import org.valnolio.card.spite.CanvasEngine;
import org.valnolio.card.spite.R;
import org.valnolio.card.ui.CardUI;

/**
 * Six-button main menu. PLAY, STATS and ABOUT slide in from the left, and OPTIONS, HELP and EXIT
 * slide in from the right. All six come to rest in one centered column.
 */
public class CanvasMainMenu extends CanvasMesh
{
	private CanvasWidget cwidget;
	private int selected;
	public static final int BUTTON_PLAY = 1;
	public static final int BUTTON_OPTIONS = 2;
	public static final int BUTTON_STATS = 3;
	public static final int BUTTON_HELP = 4;
	public static final int BUTTON_ABOUT = 5;
	public static final int BUTTON_EXIT = 6;
	
	private int playY;
	private int optionsY;
	private int statsY;
	private int helpY;
	private int aboutY;
	private int exitY;
	
	
	private int leftButtonX;
	private int leftStartX;
	private int leftEndX;
	
	private int rightButtonX;
	private int rightStartX;
	
	private int leftVelocity;
	private int rightVelocity;
	private boolean animate;
	private boolean show;

	private final String newGameText = "PLAY";
	private final String optionsText = "OPTIONS";
	private final String statsText = "STATS";
	private final String helpText = "HELP";
	private final String aboutText = "ABOUT";
	private final String exitText = "EXIT";
	
	/**
	 * Initializes the main menu GUI
	 */
	public CanvasMainMenu()
	{
		init();
	}
	
	public void reset() {
        // Centers the column vertically. The block is six rows of BUTTON_HEIGHT plus PADDING, so
        // the padding below EXIT is counted in the centered height.
        positionX = (CanvasEngine.WORLD_WIDTH - BUTTON_WIDTH) / 2;
        positionY = (CanvasEngine.WORLD_HEIGHT - (BUTTON_HEIGHT + CardUI.PADDING)* 6) / 2;

        leftStartX = -BUTTON_WIDTH;
        leftEndX = positionX;
        // Starting one button width past the right edge keeps the right-hand buttons fully off
        // screen.
        rightStartX = CanvasEngine.WORLD_WIDTH + BUTTON_WIDTH;

        leftVelocity = (leftEndX - leftStartX) / MAX_FRAME;
        // The right buttons also travel to leftEndX, so this is negative. It is truncated toward
        // zero, and the clamp in animate() makes up the remainder on the last frame.
        rightVelocity = (leftEndX - rightStartX) / MAX_FRAME;

        leftButtonX = leftStartX;
        rightButtonX = rightStartX;

        playY = positionY;
        optionsY = playY + BUTTON_HEIGHT + CardUI.PADDING;    
        statsY = optionsY + BUTTON_HEIGHT + CardUI.PADDING;    
        helpY = statsY + BUTTON_HEIGHT + CardUI.PADDING;    
        aboutY = helpY + BUTTON_HEIGHT + CardUI.PADDING;
        exitY = aboutY + BUTTON_HEIGHT + CardUI.PADDING;

		// draw() repositions the shared widget for each button, so this placement only seeds it.
		cwidget.set(leftButtonX, playY, BUTTON_WIDTH, BUTTON_HEIGHT);
		cwidget.setFont(20, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
		cwidget.setResourceId(R.drawable.menubutton);
	}
	
	private void init()
	{
		// Calculating center position of button
		// Constants for initialization. Assumes that there
		// are 6 button at the same time on screen
        positionX = (CanvasEngine.WORLD_WIDTH - BUTTON_WIDTH) / 2;
        positionY = (CanvasEngine.WORLD_HEIGHT - (BUTTON_HEIGHT + CardUI.PADDING)* 6) / 2;

        leftStartX = -BUTTON_WIDTH;
        leftEndX = positionX;
        rightStartX = BUTTON_WIDTH + 320;

        leftVelocity = (leftEndX - leftStartX) / 6;
        rightVelocity = (leftEndX - rightStartX) / 6;

        leftButtonX = leftStartX;
        rightButtonX = rightStartX;

        playY = positionY;
        optionsY = playY + BUTTON_HEIGHT + CardUI.PADDING;    
        statsY = optionsY + BUTTON_HEIGHT + CardUI.PADDING;    
        helpY = statsY + BUTTON_HEIGHT + CardUI.PADDING;    
        aboutY = helpY + BUTTON_HEIGHT + CardUI.PADDING;
        exitY = aboutY + BUTTON_HEIGHT + CardUI.PADDING;

		cwidget = new CanvasWidget();
		cwidget.set(leftButtonX, playY, BUTTON_WIDTH, BUTTON_HEIGHT);
		cwidget.setFont(20, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
		cwidget.setResourceId(R.drawable.menubutton);
		show = true;
	}
	
	/**
	 * Advances one frame
	 */
	private void animate()
	{
		if (animate) {
			
			// If I'm still animating, then increases the x position
			// according to the velocity. If I reach
			// the final point, I stop drawing and turn the animate
			// boolean to false		
			leftButtonX += leftVelocity;
			// A positive velocity slides the left column in, and a negative one (after toggle())
			// slides it back to leftStartX. Clamping stops the last step from overshooting.
			if (leftVelocity > 0) {
				
				if (leftButtonX > leftEndX) {
					leftButtonX = leftEndX;
				}
				
				animate = leftButtonX != leftEndX;
			} else {
				
				if (leftButtonX < leftStartX) {
					leftButtonX = leftStartX;
				}
				
				animate = leftButtonX != leftStartX;
			}

			// Right buttons end in the same column as the left ones
			rightButtonX += rightVelocity;
			if (rightVelocity < 0) {
				
				if (rightButtonX < leftEndX) {
					rightButtonX = leftEndX;
				}
				
				// Because this is combined with the left result, animate stays true while
				// either column has not reached its target.
				animate = animate || rightButtonX != leftEndX;
			} else {
				
				if (rightButtonX > rightStartX) {
					rightButtonX = rightStartX;
				}
				
				animate = animate || rightButtonX != rightStartX;
			}
		}
	}
	
	
	/**
	 * Toggles the animation display from left to right or from right to left
	 */
	public void toggle()
	{
		rightVelocity *= -1;
		leftVelocity *= -1;
		
		// Start animating
		animate = true;
	}

	/**
	 * Determines if the buttons are still moving
	 * @return True if it animating
	 */
	public boolean isAnimating()
	{
		return animate;
	}
	
	/**
	 * Sets the menu visibility and starts sliding the buttons in
	 * @param show True to show the menu
	 */
	public void setShow(boolean show)
	{
		this.show = show; 
		// Clears a previous choice, since contains() leaves selected untouched on a miss.
		selected = -1;
		animate = true;
		// Restores the slide-in signs, undoing any earlier toggle().
		leftVelocity = (leftEndX - leftStartX) / 6;
		rightVelocity = (leftEndX - rightStartX) / 6;
	}

	/**
	 * Get the button selected
	 * @return The button selected. Returns -1 if no button has been selected.
	 */
	public int getSelected()
	{
		return selected;
	}

	/**
	 * Sets the button selected flag
	 * @param buttonSelected Button to be selected
	 */
	public void setSelected(int buttonSelected)
	{
		this.selected = buttonSelected;
	}

	/**
	 * Tests if a point is contained in a button and updates 
	 * the button selected field. Returns false if no button is
	 * pressed and returns true if there are any button pressed. 
	 * The selected field is only changed when a button contains the point.
	 * 
	 * @param x The x position
	 * @param y The y position
	 * @return True if a button contains the point
	 */
	public boolean contains(int x, int y)
	{
		boolean result;
		
		// Hit testing uses the resting column leftEndX, not the current sliding x, so a press maps
		// to the final layout even mid-slide.
		result = leftEndX <= x && leftEndX + BUTTON_WIDTH >= x;
		// Rows are tested top to bottom with inclusive edges, so the first matching row wins.
		if (result && (playY <= y && playY + BUTTON_HEIGHT >= y)) {
			selected = BUTTON_PLAY;
			result = true;
		} else if (result && (optionsY <= y && optionsY + BUTTON_HEIGHT >= y)) {
			// Options button
			selected = BUTTON_OPTIONS;
			result = true;
		} else if (result && (statsY <= y && statsY + BUTTON_HEIGHT >= y)) {
			// Stats button
			selected = BUTTON_STATS;
			result = true;
		} else if (result && (helpY <= y && helpY + BUTTON_HEIGHT >= y)) {
			// Help button
			selected = BUTTON_HELP;
			result = true;
		} else if (result && (aboutY <= y && aboutY + BUTTON_HEIGHT >= y)) {
			// About button
			selected = BUTTON_ABOUT;
			result = true;
		} else if (result && (exitY <= y && exitY + BUTTON_HEIGHT >= y)) {
			// Exit button
			selected = BUTTON_EXIT;
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}

	@Override
	public void draw(Canvas glEngine)
	{
		// When hidden, nothing is drawn and animate() is not called, so a slide started by
		// setShow() waits until the menu is shown.
		if (show) {
			animate();

			cwidget.set(leftButtonX, playY, BUTTON_WIDTH, BUTTON_HEIGHT);
			// Each label has its own left text offset. Position, font and text must be reapplied
			// each time because one widget draws all six buttons.
			cwidget.setFont(HELP_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
			cwidget.setText(newGameText);
			cwidget.draw(glEngine);
			
			cwidget.set(rightButtonX, optionsY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(PLAY_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
			cwidget.setText(optionsText);
			cwidget.draw(glEngine);

			cwidget.set(leftButtonX, statsY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(STATS_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
			cwidget.setText(statsText);
			cwidget.draw(glEngine);

			cwidget.set(rightButtonX, helpY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(HELP_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
			cwidget.setText(helpText);
			cwidget.draw(glEngine);

			cwidget.set(leftButtonX, aboutY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(ABOUT_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
			cwidget.setText(aboutText);
			cwidget.draw(glEngine);

			cwidget.set(rightButtonX, exitY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(HELP_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
			cwidget.setText(exitText);
			cwidget.draw(glEngine);
		}
	}
}
