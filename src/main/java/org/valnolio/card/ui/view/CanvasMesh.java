/*
 * Abstract base for the canvas objects: it holds a position, a velocity, a visibility flag and a
 * drawable resource id, plus the layout constants that the menus read when they lay out.
 * Subclasses write these protected fields directly and render themselves in draw(Canvas).
 */
package org.valnolio.card.ui.view;

import android.graphics.Canvas;

/**
 * CanvasMesh represents a simple 2D object drawn on a canvas that has:
 * <li>A position and a velocity.</li>
 * <li>Has visibility status.</li>
 * <li>An optional resource id.</li>
 * 
 */
public abstract class CanvasMesh
{
	// Dimension constants
	public static int BUTTON_WIDTH = 150;
	public static int BUTTON_HEIGHT = 40;
	public static int CLOUD_HEIGHT = 200;
	public static int CLOUD_FONT_WIDTH = 17;
	public static int CLOUD_FONT_HEIGHT = 30;
	public static int CLOUD_TOP_PADDING = 60;
	public static int CLOUD_LEFT_PADDING = 20;
	public static int CLOUD_TOP_Y = 50;
	public static int TIME_FONT_WIDTH = 10;
	public static int TIME_FONT_HEIGHT = 10;
	public static int TIME_TOP_PADDING = 100;
	public static int TIME_LEFT_PADDING = 50;
	
	// Font constants
	public static int FONT_WIDTH = 15;
	public static int FONT_HEIGHT = 20;
	public static int FONT_TOP_PADDING = 10;
	public static int ABOUT_PADDING = 30;
	public static int HELP_PADDING = 40;
	public static int STATS_PADDING = 35;
	public static int PLAY_PADDING = 20;

	/**
	 * Frames per slide: menu velocities are distance / MAX_FRAME in integer division, so a 150 px
	 * slide moves 25 px per frame. Any remainder is dropped, and the animate clamps end the slide
	 * on its target.
	 */
	public static int MAX_FRAME = 6;
	
	protected int positionX = 0;
	protected int positionY = 0;
	protected int velocityX = 0;
	protected int velocityY = 0;
	protected boolean visible = true;
	/**
	 * -1 means no drawable has been assigned yet.
	 */
	protected int resourceId = -1;
	
	public int getResourceId() {
    	return resourceId;
    }

	public void setResourceId(int resourceId) {
    	this.resourceId = resourceId;
    }

	public boolean isVisible() {
    	return visible;
    }

	public void setVisible(boolean visible) {
    	this.visible = visible;
    }

	public int getPositionX() {
    	return positionX;
    }

	public int getPositionY() {
    	return positionY;
    }

	/**
	 * The subclasses in this package advance their animation inside draw, so each call also moves
	 * the object one frame.
	 */
	public abstract void draw(Canvas drawing);
}
