/*
 * Draws a three-button pause menu (CONTINUE, HELP, EXIT) with a banner sprite placed one row
 * beyond CONTINUE. The rows slide in from both sides the same way as in the main menu, and
 * contains turns a touch into selected. draw steps the slide with animate() and then paints the
 * banner and each row with one reused widget. toggle and setShow set the slide direction.
 */
package org.valnolio.card.ui;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.spite.R;

public class GLPauseMenu extends GLMesh {

	private int leftButtonX, rightButtonX;

	private int leftVelocity, rightVelocity;

	private int leftStartX, rightStartX, leftEndX;

	private boolean show;

	private int playY, helpY, exitY;

	public static final int BUTTON_PLAY = 1, BUTTON_HELP = 2,
			BUTTON_EXIT = 3;

	private static final int BUTTON_HEIGHT = 40, BUTTON_WIDTH = 150;

	private int selected;

	private boolean animate;

	private int helpPadding, playPadding;

	public GLPauseMenu() {
		super();
		init();
	}

	private GLWidget glwidget;

	private GLSprite glsprite;

	private void init() {
		positionX = 85;
		// Centres the three-row block in 480 the same way as the main menu.
		positionY = (480 - ((BUTTON_HEIGHT + CardUI.PADDING) * 3)) / 2;

		leftStartX = -BUTTON_WIDTH;
		leftEndX = positionX;
		rightStartX = BUTTON_WIDTH + 320;

		// Same numbers as the main menu: 39 inward from -150 and -64 inward from 470, meeting at
		// 85 on the seventh step.
		leftVelocity = (leftEndX - leftStartX) / FRAME_COUNT;
		rightVelocity = (leftEndX - rightStartX) / FRAME_COUNT;

		leftButtonX = leftStartX;
		rightButtonX = rightStartX;

		exitY = positionY;
		helpY = exitY + BUTTON_HEIGHT + CardUI.PADDING;
		helpPadding = 40;

		playY = helpY + BUTTON_HEIGHT + CardUI.PADDING;
		playPadding = 15;

		glsprite = new GLSprite(2, 2);
		// A 2x2 vertex grid is a single textured quad, 300 by 80, placed one row step past playY
		// at x 10.
		glsprite.set(10, playY + BUTTON_HEIGHT + CardUI.PADDING, 0, 300, 80);
		glsprite.setResourceId(R.drawable.gamepaused);

		glwidget = new GLWidget();
		glwidget.set(leftButtonX, playY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
		glwidget.setFont(20, 10, 15, 20);
		glwidget.setResourceId(R.drawable.menubutton);

		show = true;
	}

	private static final int FRAME_COUNT = 6;

	private final String continueText = "CONTINUE";

	private final String helpText = "HELP";

	private final String exitText = "EXIT";

	/**
	 * The slide stops once either side reaches its target.
	 */
	private void animate() {
		if (animate) {
			leftButtonX += leftVelocity;
			if (leftVelocity > 0) {
				if (leftButtonX > leftEndX)
					leftButtonX = leftEndX;
				animate = leftButtonX != leftEndX;
			} else {
				if (leftButtonX < leftStartX)
					leftButtonX = leftStartX;
				animate = leftButtonX != leftStartX;
			}

			rightButtonX += rightVelocity;
			if (rightVelocity < 0) {
				if (rightButtonX < leftEndX)
					rightButtonX = leftEndX;
				animate = animate ? rightButtonX != leftEndX : false;
			} else {
				if (rightButtonX > rightStartX)
					rightButtonX = rightStartX;
				animate = animate ? rightButtonX != rightStartX : false;
			}
		} else {
			// At rest the buttons stand in their column, as a game restored paused never slid them in.
			leftButtonX = leftEndX;
			rightButtonX = leftEndX;
		}
	}

	public void toggle() {
		rightVelocity *= -1;
		leftVelocity *= -1;
		animate = true;
	}

	public boolean isAnimating() {
		return animate;
	}

	/**
	 * Resets both velocities to inward and sets selected to -1, regardless of the current slide
	 * direction.
	 */
	public void setShow(boolean show) {
		this.show = show;
		this.selected = -1;
		this.animate = true;
		leftVelocity = (leftEndX - leftStartX) / FRAME_COUNT;
		rightVelocity = (leftEndX - rightStartX) / FRAME_COUNT;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selectedButton) {
		selected = selectedButton;
	}

	public boolean contains(int x, int y) {
		boolean returnValue = false;

		// Tests the resting column, so a touch counts even while rows are still sliding in; edges
		// are inclusive and CONTINUE is checked first.
		boolean containX = leftEndX <= x && (leftEndX + BUTTON_WIDTH) >= x;

		if (containX && playY <= y && (playY + BUTTON_HEIGHT) >= y) {
			selected = BUTTON_PLAY;
			returnValue = true;
		} else if (containX && helpY <= y && (helpY + BUTTON_HEIGHT) >= y) {
			selected = BUTTON_HELP;
			returnValue = true;
		} else if (containX && exitY <= y && (exitY + BUTTON_HEIGHT) >= y) {
			selected = BUTTON_EXIT;
			returnValue = true;
		}

		return returnValue;
	}

	/**
	 * OpenGL drawing
	 * 
	 * @param gl
	 *            OpenGLES context, Param in GLSurfaceView
	 */
	@Override
	public void draw(GL10 gl) {
		if (show) {
			animate();

			// The banner is drawn before the rows and does not slide.
			glsprite.draw(gl);

			glwidget.set(leftButtonX, playY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
			glwidget.setFont(playPadding, 10, 15, 20);
			glwidget.setText(continueText);
			glwidget.draw(gl);

			// HELP and EXIT come from the right, while CONTINUE comes from the left.
			glwidget.set(rightButtonX, helpY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
			glwidget.setFont(helpPadding, 10, 15, 20);
			glwidget.setText(helpText);
			glwidget.draw(gl);

			glwidget.set(rightButtonX, exitY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
			glwidget.setFont(helpPadding, 10, 15, 20);
			glwidget.setText(exitText);
			glwidget.draw(gl);
		}
	}
}
