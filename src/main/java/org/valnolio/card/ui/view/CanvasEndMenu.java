package org.valnolio.card.ui.view;

import android.graphics.Canvas;

import org.valnolio.card.spite.CanvasEngine;
import org.valnolio.card.spite.R;
import org.valnolio.card.ui.CardUI;

/**
 * End-of-game overlay: a title cloud showing the win or lose text, a time label, and PLAY and EXIT
 * buttons that slide in from opposite sides.
 */
public class CanvasEndMenu extends CanvasMesh
{
	private CanvasWidget gltitle;
	private CanvasLabel gllabel;
	private CanvasWidget glwidget;
	private int selected;
	public static final int BUTTON_PLAY = 1;
	public static final int BUTTON_EXIT = 2;
	
	private int buttonY;	
	private int playbuttonX;
	private int playVelocity;
	private int playStartX;
	private int playEndX;
	private int exitbuttonX;
	private int exitVelocity;
	private int exitStartX;
	private int exitEndX;
	private boolean animate;
	private boolean win;

	private final String winText = "EXCELLENT PLAY!";
	private final String loseText = "   GAME OVER   ";
	private final String playText = "PLAY";
	private final String exitText = "EXIT";
	
	/**
	 * Initializes the end menu GUI
	 */
	public CanvasEndMenu()
	{
		init();
	}
	
	/**
	 * Recomputes the layout from the CanvasMesh dimension constants, which are public and
	 * non-final, so call this after changing them.
	 */
	public void reset() {
		positionX = CardUI.PADDING;
		positionY = CLOUD_TOP_Y;
		
		playStartX = -BUTTON_WIDTH;
		playEndX = positionX;
		playbuttonX = playStartX;
		// The buttons sit 5 px below the title cloud.
		buttonY = positionY + CLOUD_HEIGHT + 5;
		
		exitStartX = CanvasEngine.WORLD_WIDTH + BUTTON_WIDTH;
		// The exit button comes to rest 5 px to the right of the play button.
		exitEndX = playEndX + BUTTON_WIDTH + 5;
		exitbuttonX = exitStartX;
		
		// Integer division truncates. A 160 px run over 6 frames moves 26 px per frame and reaches
		// 156 after six frames. The clamp in animate() covers the last 4 px on a seventh frame.
		playVelocity = (playEndX - playStartX) / MAX_FRAME;
		// Exit travels right to left, so this velocity is negative.
		exitVelocity = (exitEndX - exitStartX) / MAX_FRAME;
		
		gltitle.set(positionX, positionY, CanvasEngine.WORLD_WIDTH - CardUI.PADDING*2, CLOUD_HEIGHT);
		gltitle.setFont(CLOUD_LEFT_PADDING, CLOUD_TOP_PADDING, CLOUD_FONT_WIDTH, CLOUD_FONT_HEIGHT );
		gltitle.setResourceId(R.drawable.cloud);
		
		gllabel.set(positionX + TIME_LEFT_PADDING, positionY + TIME_TOP_PADDING, 0, TIME_FONT_WIDTH, TIME_FONT_HEIGHT);
		
		glwidget.set(playbuttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
		glwidget.setFont(HELP_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
		glwidget.setResourceId(R.drawable.menubutton);
		glwidget.setText(playText );
	}
	
	private void init()
	{
		// Play button slides in from the left, exit button from the right
		positionX = CardUI.PADDING;
		positionY = 50;
		
		playStartX = -BUTTON_WIDTH;
		playEndX = positionX;
		playbuttonX = playStartX;
		// 205 is the 200 px title height set below plus a 5 px gap.
		buttonY = positionY + 205;
		
		exitStartX = BUTTON_WIDTH + 320;
		exitEndX = playEndX + BUTTON_WIDTH + 5;
		exitbuttonX = exitStartX;
		
		playVelocity = (playEndX - playStartX) / MAX_FRAME;
		exitVelocity = (exitEndX - exitStartX) / MAX_FRAME;
		
		gltitle = new CanvasWidget();
		gltitle.set(positionX, positionY, CanvasEngine.WORLD_WIDTH - CardUI.PADDING*2, 200);
		gltitle.setFont(20, 60, 17, 30);
		gltitle.setResourceId(R.drawable.cloud);
		
		gllabel = new CanvasLabel();
		gllabel.set(positionX + 50, positionY + 100, 0, 10, 10);
		
		glwidget = new CanvasWidget();
		glwidget.set(playbuttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
		glwidget.setFont(HELP_PADDING, FONT_TOP_PADDING, FONT_WIDTH, FONT_HEIGHT);
		glwidget.setResourceId(R.drawable.menubutton);
		glwidget.setText(playText );

		win = false;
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
			playbuttonX += playVelocity;
			// The sign gives the direction: positive slides in toward playEndX, and negative
			// (after toggle()) slides back out to playStartX. The clamp keeps the button from
			// passing its target.
			if (playVelocity > 0) {
				
				if (playbuttonX > playEndX) {
					playbuttonX = playEndX;
				}
				
				animate = playbuttonX != playEndX;
			} else {
				
				if (playbuttonX < playStartX) {
					playbuttonX = playStartX;
				}
				
				animate = playbuttonX != playStartX;
			}

			exitbuttonX += exitVelocity;
			if (exitVelocity < 0) {
				
				if (exitbuttonX < exitEndX) {
					exitbuttonX = exitEndX;
				}
				
				// Because this is combined with the play result, animate stays true while
				// either button has not reached its target.
				animate = animate || exitbuttonX != exitEndX;
			} else {
				
				if (exitbuttonX > exitStartX) {
					exitbuttonX = exitStartX;
				}
				
				animate = animate || exitbuttonX != exitStartX;
			}
		}
	}
		
	/**
	 * Formats a count of seconds after the literal prefix "HH:MM:SS ", and -1 yields all zeros.
	 * For example, 3725 gives 01:02:05. Hours are not wrapped, so 100 hours or more prints three
	 * hour digits.
	 */
	private String formatTime(long length)
	{
		StringBuffer contentBuffer = new StringBuffer(50);
		contentBuffer.append("HH:MM:SS ");
		long temp;
		
		if (length == -1) {
			contentBuffer.append("00:00:00");
		} else {
			
			// Append hour minute second information
			temp = length / 3600;
			if (temp < 10) {
				contentBuffer.append("0");
			}
			contentBuffer.append(temp);
			contentBuffer.append(":");
			
			temp = (length % 3600) / 60;
			if (temp < 10) {
				contentBuffer.append("0");
			}
			contentBuffer.append(temp);
			contentBuffer.append(":");
			
			temp = (length % 3600) % 60;
			if (temp < 10) {
				contentBuffer.append("0");
			}
			contentBuffer.append(temp);			
		}
		
		return contentBuffer.toString();
	}
	
	/**
	 * Toggles the animation display from left to right or from right to left
	 */
	public void toggle()
	{
		// Flipping the signs sends both buttons back toward where they started, and calling this
		// again reverses them once more.
		exitVelocity *= -1;
		playVelocity *= -1;
		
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
	
	public boolean isWin() {
    	return win;
    }

	public void setTime(long sec) {
		gllabel.setText(formatTime(sec));
    }

	/**
	 * Sets the game result and starts sliding the buttons in
	 * @param status True if the game was won
	 */
	public void setWin(boolean status)
	{
		win = status; 	
		// Clears any choice left from a previous round.
		selected = -1;
		
		animate = true;
		// The velocities are recomputed with their slide-in signs, so the buttons enter even if
		// toggle() left them reversed. Dividing by 6 matches MAX_FRAME only while that stays 6.
		playVelocity = (playEndX - playStartX) / 6;
		exitVelocity = (exitEndX - exitStartX) / 6;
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
	 * The selected field is set to -1 when no button contains the point.
	 * 
	 * @param x The x position
	 * @param y The y position
	 * @return True if a button contains the point
	 */
	public boolean contains(int x, int y)
	{
		boolean result;
		
		// Play is tested first, so where the two rectangles overlap, play wins.
		result = playbuttonX <= x && playbuttonX + BUTTON_WIDTH >= x;
		result = result && (buttonY <= y && buttonY + BUTTON_HEIGHT >= y);
		if (result) {
			selected = BUTTON_PLAY;
		} else {
			
			// Exit button
			result = exitbuttonX <= x && exitbuttonX + BUTTON_WIDTH >= x;
			result = result && (buttonY <= y && buttonY + BUTTON_HEIGHT >= y);
			if (result) {
				selected = BUTTON_EXIT;
			} else {
				selected = -1;
			}
		}
		
		return result;
	}

	@Override
	public void draw(Canvas glEngine)
	{
		animate();
		
		if (win) {
			gltitle.setText(winText);			
		} else {
			gltitle.setText(loseText);			
		}

		gltitle.draw(glEngine);
		gllabel.draw(glEngine);

		// One widget is repositioned and relabelled for each button, so set() and setText() must
		// come before every draw.
		glwidget.set(playbuttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
		glwidget.setText(playText);		
		glwidget.draw(glEngine);

		glwidget.set(exitbuttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT);
		glwidget.setText(exitText);
		glwidget.draw(glEngine);
		
	}
}
