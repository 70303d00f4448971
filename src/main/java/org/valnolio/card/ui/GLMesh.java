package org.valnolio.card.ui;

import javax.microedition.khronos.opengles.GL10;

/**
 * GLMesh represents a 2D object drawn with OpenGL ES that has a position, a velocity and an
 * optional texture resource id. It is the GL twin of view.CanvasMesh.
 */
public abstract class GLMesh {
	protected int positionX = 0;
	protected int positionY = 0;
	protected int positionZ = 0;
	protected int velocityX = 0;
	protected int velocityY = 0;
	protected int velocityZ = 0;
	/**
	 * -1 means no resource has been set.
	 */
	protected int resourceId = -1;

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getPositionX() {
		return positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public abstract void draw(GL10 gl);
}
