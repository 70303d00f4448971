/*
 * Draws a six-button main menu whose rows slide in from both sides into one column, and reports
 * which button a touch lands on. init lays out the rows and their start positions. Each draw call
 * first steps the slide through animate() and then paints every row with one reused widget, while
 * toggle and setShow set the slide's direction. The GL10 and Canvas draw paths share the same
 * positions and state, and contains writes the hit button into selected for getSelected to read.
 */
package org.valnolio.card.ui;

import android.graphics.Canvas;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.spite.R;
import org.valnolio.card.ui.view.CanvasWidget;

public class GLMainMenu extends GLMesh {

	/**
	 * Current x of the rows sliding from the left (PLAY, STATS, ABOUT) and from the right
	 * (OPTIONS, HELP, EXIT); both come to rest at leftEndX.
	 */
	private int leftButtonX, rightButtonX;

	/**
	 * Pixels moved per frame; the sign chooses inward or outward, and toggle flips it.
	 */
	private int leftVelocity, rightVelocity;

	private int leftStartX, rightStartX, leftEndX;

	private boolean show;

	private int playY, optionsY, statsY, helpY, aboutY, exitY;

	public static final int BUTTON_PLAY = 1, BUTTON_OPTIONS = 2,
			BUTTON_STATS = 3, BUTTON_HELP = 4, BUTTON_ABOUT = 5,
			BUTTON_EXIT = 6;

	private static final int BUTTON_HEIGHT = 40, BUTTON_WIDTH = 150;

	/**
	 * Button constant from the last hit in contains, or -1 after setShow; a miss in contains
	 * leaves it unchanged.
	 */
	private int selected;

	private boolean animate;

	private int helpPadding, playPadding, statsPadding, aboutPadding;

	public GLMainMenu() {
		super();
		init();
	}

	private GLWidget glwidget;

	private CanvasWidget cwidget;

	private void init() {
		positionX = 85;
		// Centres the six-row block in 480: six rows of BUTTON_HEIGHT plus CardUI.PADDING are
		// subtracted and the rest is halved.
		positionY = (480 - ((BUTTON_HEIGHT + CardUI.PADDING) * 6)) / 2;

		leftStartX = -BUTTON_WIDTH;
		leftEndX = positionX;
		rightStartX = BUTTON_WIDTH + 320;

		// Integer division truncates toward zero: (85 - -150) / 6 = 39 and (85 - 470) / 6 = -64.
		// Left steps -150, -111, ..., 84, then 123 clamps to 85; right steps 470, 406, ..., 86,
		// then 22 clamps to 85, so both land on the seventh step.
		leftVelocity = (leftEndX - leftStartX) / FRAME_COUNT;
		rightVelocity = (leftEndX - rightStartX) / FRAME_COUNT;

		leftButtonX = leftStartX;
		rightButtonX = rightStartX;

		// Rows stack from exitY in increasing y, each BUTTON_HEIGHT plus CardUI.PADDING past the
		// last, so PLAY gets the largest y.
		exitY = positionY;
		aboutY = exitY + BUTTON_HEIGHT + CardUI.PADDING;
		aboutPadding = 30;
		helpY = aboutY + BUTTON_HEIGHT + CardUI.PADDING;
		helpPadding = 40;
		statsY = helpY + BUTTON_HEIGHT + CardUI.PADDING;
		statsPadding = 35;
		optionsY = statsY + BUTTON_HEIGHT + CardUI.PADDING;

		playY = optionsY + BUTTON_HEIGHT + CardUI.PADDING;
		playPadding = 20;

		// draw overwrites position, font and text each frame but never calls setResourceId again,
		// so the id set here is the one used for every row.
		glwidget = new GLWidget();
		glwidget.set(leftButtonX, playY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
		glwidget.setFont(20, 10, 15, 20);
		glwidget.setResourceId(R.drawable.menubutton);

		cwidget = new CanvasWidget();
		cwidget.set(leftButtonX, playY, BUTTON_WIDTH, BUTTON_HEIGHT);
		cwidget.setFont(20, 10, 15, 20);
		cwidget.setResourceId(R.drawable.menubutton);

		show = true;
	}

	private static final int FRAME_COUNT = 6;

	private final String newGameText = "PLAY";

	private final String optionsText = "OPTIONS";

	private final String statsText = "STATS";

	private final String helpText = "HELP";

	private final String aboutText = "ABOUT";

	private final String exitText = "EXIT";

	/**
	 * Steps both sides one frame and clamps each at its target; animate turns false once either
	 * side reaches its target, and with these numbers both arrive on the same step.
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
		}
	}

	/**
	 * Reverses the current direction rather than setting one, so calling it twice restores the
	 * original direction; outward, left clamps at leftStartX and right at rightStartX.
	 */
	public void toggle() {
		rightVelocity *= -1;
		leftVelocity *= -1;
		animate = true;
	}

	public boolean isAnimating() {
		return animate;
	}

	/**
	 * Always resets both velocities to the inward direction and clears selected, whatever the
	 * current slide state.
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

	/**
	 * Tests against the resting column at leftEndX, not the rows' current slide positions, with
	 * inclusive edges; rows are tested from PLAY down to EXIT and the first match wins.
	 */
	public boolean contains(int x, int y) {
		boolean returnValue = false;

		boolean containX = leftEndX <= x && (leftEndX + BUTTON_WIDTH) >= x;

		if (containX && playY <= y && (playY + BUTTON_HEIGHT) >= y) {
			selected = BUTTON_PLAY;
			returnValue = true;
		} else if (containX && optionsY <= y
				&& (optionsY + BUTTON_HEIGHT) >= y) {
			selected = BUTTON_OPTIONS;
			returnValue = true;
		} else if (containX && statsY <= y && (statsY + BUTTON_HEIGHT) >= y) {
			selected = BUTTON_STATS;
			returnValue = true;
		} else if (containX && helpY <= y && (helpY + BUTTON_HEIGHT) >= y) {
			selected = BUTTON_HELP;
			returnValue = true;
		} else if (containX && aboutY <= y && (aboutY + BUTTON_HEIGHT) >= y) {
			selected = BUTTON_ABOUT;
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
		// animate() runs inside each draw, so every call of either draw method advances the slide
		// one step; while show is false nothing moves.
		if (show) {
			animate();

			// One widget draws every row, so each set, setFont and setText must come before that
			// row's draw or the previous row's values would be painted.
			glwidget.set(leftButtonX, playY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
			glwidget.setFont(helpPadding, 10, 15, 20);
			glwidget.setText(newGameText);
			glwidget.draw(gl);

			glwidget.set(rightButtonX, optionsY, 0, BUTTON_WIDTH,
					BUTTON_HEIGHT);
			glwidget.setFont(playPadding, 10, 15, 20);
			glwidget.setText(optionsText);
			glwidget.draw(gl);

			glwidget.set(leftButtonX, statsY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
			glwidget.setFont(statsPadding, 10, 15, 20);
			glwidget.setText(statsText);
			glwidget.draw(gl);

			glwidget.set(rightButtonX, helpY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
			glwidget.setFont(helpPadding, 10, 15, 20);
			glwidget.setText(helpText);
			glwidget.draw(gl);

			glwidget.set(leftButtonX, aboutY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
			glwidget.setFont(aboutPadding, 10, 15, 20);
			glwidget.setText(aboutText);
			glwidget.draw(gl);

			glwidget.set(rightButtonX, exitY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
			glwidget.setFont(helpPadding, 10, 15, 20);
			glwidget.setText(exitText);
			glwidget.draw(gl);
		}
	}

	/**
	 * Canvas drawing
	 * 
	 * @param gl
	 *            Canvas to draw the menu on
	 */
	public void draw(Canvas gl) {
		// Same rows, sides and text as the GL path, drawn on the CanvasWidget, which takes no z.
		if (show) {
			animate();

			cwidget.set(leftButtonX, playY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(helpPadding, 10, 15, 20);
			cwidget.setText(newGameText);
			cwidget.draw(gl);

			cwidget.set(rightButtonX, optionsY, BUTTON_WIDTH,
					BUTTON_HEIGHT);
			cwidget.setFont(playPadding, 10, 15, 20);
			cwidget.setText(optionsText);
			cwidget.draw(gl);

			cwidget.set(leftButtonX, statsY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(statsPadding, 10, 15, 20);
			cwidget.setText(statsText);
			cwidget.draw(gl);

			cwidget.set(rightButtonX, helpY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(helpPadding, 10, 15, 20);
			cwidget.setText(helpText);
			cwidget.draw(gl);

			cwidget.set(leftButtonX, aboutY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(aboutPadding, 10, 15, 20);
			cwidget.setText(aboutText);
			cwidget.draw(gl);

			cwidget.set(rightButtonX, exitY, BUTTON_WIDTH, BUTTON_HEIGHT);
			cwidget.setFont(helpPadding, 10, 15, 20);
			cwidget.setText(exitText);
			cwidget.draw(gl);
		}
	}
}
