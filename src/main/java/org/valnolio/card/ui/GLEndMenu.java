/*
 * Draws the end-of-game panel in OpenGL: a title showing win or lose text, a time label, and PLAY
 * and EXIT buttons that slide horizontally between start points and resting points. setWin points
 * the slide inward and starts it, toggle reverses both directions, and each draw takes one slide
 * step before drawing. contains hit-tests the buttons and records the hit in selected, which
 * getSelected reads.
 */
package org.valnolio.card.ui;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.spite.R;

public class GLEndMenu extends GLMesh {
	
	private static final int BUTTON_WIDTH = 100;
	private static final int BUTTON_HEIGHT = 40;
	public static final int BUTTON_PLAY = 1;
	public static final int BUTTON_EXIT = 2;

	private GLWidget glwidget;
	private GLWidget gltitle;
	private GLLabel gllabel;
	
	private boolean win;
	private final String winText = "EXCELLENT PLAY!";
	private final String loseText =    "   GAME OVER   ";
	private final String playText = "PLAY";
	private final String exitText = "EXIT";
	
	public GLEndMenu() {
		init();
	}
	
	private void init() {
		positionX = CardUI.PADDING;
		// With PADDING 5 the panel origin is (5, 175), and the buttons sit 45 below it at y = 130.
		positionY = 480 - (CardUI.PADDING + 300);
		
		// PLAY slides between -100 and 5; EXIT slides between 420 and 110, just right of PLAY with
		// a gap of 5.
		playStartX = -BUTTON_WIDTH;
		playEndX = positionX;
		playbuttonX = playStartX;
		buttonY = positionY - (BUTTON_HEIGHT + 5);
		
		exitStartX = BUTTON_WIDTH + 320;
		exitEndX = playEndX + BUTTON_WIDTH + 5;
		exitbuttonX = exitStartX;
		
		// Integer division truncates: PLAY moves 105 / 6 = 17 per frame and EXIT -310 / 6 = -51,
		// so each needs 7 steps, the last one clamped onto its end point.
		playVelocity = (playEndX - playStartX) / 6;
		exitVelocity = (exitEndX - exitStartX) / 6;
		
		gltitle = new GLWidget();
		gltitle.set(positionX, positionY, 0, 320 - (CardUI.PADDING * 2), 200);
		gltitle.setFont(20, 120, 17, 30);
		gltitle.setResourceId(R.drawable.cloud);
		
		gllabel = new GLLabel();
		// Each label glyph is 10 by 10, starting 50 right of and 100 above the panel origin.
		gllabel.set(positionX + 50, positionY + 100, 0, 10, 10);
		
		glwidget = new GLWidget();
		glwidget.set(playbuttonX, buttonY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
		glwidget.setFont(20, 10, 15, 20);
		glwidget.setResourceId(R.drawable.menubutton);
		glwidget.setText(playText);
		
		win = false;
	}
	
	/**
	 * Runs only while animate is set. A positive play velocity slides the buttons toward their
	 * resting points, and a negative one slides them back to their starts.
	 */
	private void animate() {
		if(animate) {
			playbuttonX += playVelocity;
			if(playVelocity > 0) {
				if(playbuttonX > playEndX) {
					playbuttonX = playEndX;
				}
				animate = playbuttonX != playEndX;
			}
			else {
				if(playbuttonX < playStartX) {
					playbuttonX = playStartX;
				}
				animate = playbuttonX != playStartX;
			}
			exitbuttonX += exitVelocity;
			if(exitVelocity < 0) {
				if(exitbuttonX < exitEndX) {
					exitbuttonX = exitEndX;
				}
				// The flag clears as soon as either button arrives; with the step counts above,
				// both arrive on the same frame in either direction.
				animate = animate && exitbuttonX != exitEndX;
			}
			else {
				if(exitbuttonX > exitStartX) {
					exitbuttonX = exitStartX;
				}
				animate = animate && exitbuttonX != exitStartX;
			}
		}
	}

	/**
	 * Splits time into hours, minutes and seconds with two-digit padding, behind a fixed prefix.
	 * Example: 3725 gives "HH:MM:SS 01:02:05", and -1 gives all zeros. Hours above 99 print more
	 * digits.
	 */
	private String formatTime(long time) {
		StringBuffer contentBuffer = new StringBuffer(50);
        contentBuffer.append("HH:MM:SS ");
        if(time == -1) {
        	contentBuffer.append("00:00:00");
        }
        else {
	        long temp = time / 3600;
	    	if(temp < 10) {
        		contentBuffer.append("0");
        	}
	    	contentBuffer.append(temp);
	        contentBuffer.append(":");
	        temp = (time % 3600) / 60;
	    	if(temp < 10) {
        		contentBuffer.append("0");
        	}
	    	contentBuffer.append(temp);
	        contentBuffer.append(":");
	        temp = (time % 3600) % 60;
	    	if(temp < 10) {
        		contentBuffer.append("0");
        	}
	    	contentBuffer.append(temp);
        }
        return contentBuffer.toString();
	}
	
	private boolean animate;
	
	/**
	 * Reversing both velocities sends the buttons back the way they came; a second call sends them
	 * forward again.
	 */
	public void toggle() {
		exitVelocity *= -1;
		playVelocity *= -1;
		animate = true;
	}
	
	public boolean isAnimating() {
		return animate;
	}
	
	public boolean isWin() {
		return win;
	}
	
	public void setTime(long time) {
		gllabel.setText(formatTime(time));
	}
	
	public void setWin(boolean win) {
		this.win = win;
		// Also clears the selection and restores the inward velocities, so the buttons slide
		// toward their resting points from wherever they are now.
		selected = -1;
		animate  = true;
		playVelocity = (playEndX - playStartX) / 6;
		exitVelocity = (exitEndX - exitStartX) / 6;
	}
	
	public int getSelected() {
		return selected;
	}
	
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	/**
	 * PLAY is tested first. The result is true for either button, and selected becomes
	 * BUTTON_PLAY, BUTTON_EXIT or -1 as a side effect. Edges are inclusive and are tested at the
	 * buttons' current positions, even mid-slide.
	 */
	public boolean contains(int x, int y) {
		boolean contain = playbuttonX <= x && playbuttonX + BUTTON_WIDTH >= x;
		contain = contain && buttonY <= y && buttonY + BUTTON_HEIGHT >= y;
		if(contain) {
			selected = BUTTON_PLAY;
		}
		else {
			contain = exitbuttonX <= x && exitbuttonX + BUTTON_WIDTH >= x;
			contain = contain && buttonY <= y && buttonY + BUTTON_HEIGHT >= y;
			if(contain) {
				selected = BUTTON_EXIT;
			}
			else {
				selected = -1;
			}
		}
		return contain;
	}
	
	private int playbuttonX;
	private int exitbuttonX;
	private int buttonY;
	
	private int playStartX;
	private int exitStartX;
	private int playEndX;
	private int exitEndX;
	
	private int playVelocity;
	private int exitVelocity;
	
	private int selected;
	
	@Override
	public void draw(GL10 gl) {
		animate();
		if(win) {
			gltitle.setText(winText);
		}
		else {
			gltitle.setText(loseText);
		}
		gltitle.draw(gl);
		gllabel.draw(gl);
		
		// One widget draws both buttons, so its position and text must be reset before each draw.
		glwidget.set(playbuttonX, buttonY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
		glwidget.setText(playText);
		glwidget.draw(gl);
		
		glwidget.set(exitbuttonX, buttonY, 0, BUTTON_WIDTH, BUTTON_HEIGHT);
		glwidget.setText(exitText);
		glwidget.draw(gl);
	}
}
