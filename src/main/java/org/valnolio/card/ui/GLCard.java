/*
 * Draws one card as a textured quad in OpenGL ES 1.0 and moves it toward an end point. The
 * constructor builds fixed 2x2-vertex buffers and a six-entry index list for two triangles. set(x,
 * y, z, width, height) fills positions and texture coordinates and places the card. Each draw
 * takes one animation step and renders the quad with the card's textures. Setting velocity and end
 * position after set is what starts a move, since set clears both.
 */
package org.valnolio.card.ui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.model.Card;
import org.valnolio.card.spite.TextureCache;

public class GLCard extends GLMesh {

	private int horizontalVerts = 2;
	private int verticalVerts = 2;

	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private int coordinateType;

	private int indexCount;
	private CharBuffer indexBuffer;

	public GLCard() {
		// coordinateSize is 4 bytes, so coordinateByteCount is 4 vertices * 4 = 16: the vertex
		// buffer gets 48 bytes (12 floats, xyz per vertex) and the texture buffer 32 bytes (8
		// floats, uv per vertex).
		final int coordinateSize = Float.SIZE / 8;
		final int coordinateByteCount = horizontalVerts * verticalVerts *
				coordinateSize;

		vertexBuffer = ByteBuffer.allocateDirect(3 * coordinateByteCount).
		order(ByteOrder.nativeOrder()).asFloatBuffer();

		texCoordBuffer = ByteBuffer.allocateDirect(2 * coordinateByteCount).
		order(ByteOrder.nativeOrder()).asFloatBuffer();

		coordinateType = GL10.GL_FLOAT;

		int quadCountX = horizontalVerts - 1;
		int quadCountY = verticalVerts - 1;
		int quadCount = quadCountX * quadCountY;
		// One quad gives 6 indices, stored as 16-bit chars to match GL_UNSIGNED_SHORT in draw.
		indexCount = quadCount * 6;

		indexBuffer = ByteBuffer.allocateDirect(indexCount * Character.SIZE / 8).
		order(ByteOrder.nativeOrder()).asCharBuffer();

		int i = 0;

		for(int y = 0; y < quadCountY; y++) {
			for(int x = 0; x < quadCountX; x++) {
				int indicesX0Y0 = (char) (horizontalVerts * y + x);
				int indicesX1Y0 = (char) (horizontalVerts * y + x + 1);
				int indicesX0Y1 = (char) (horizontalVerts * (y + 1) + x);
				int indicesX1Y1 = (char) (horizontalVerts * (y + 1) + x + 1);
				// With one quad, vertices 0 to 3 become triangles (0, 1, 2) and (1, 2, 3).
				indexBuffer.put(i++, (char) indicesX0Y0);
				indexBuffer.put(i++, (char) indicesX1Y0);
				indexBuffer.put(i++, (char) indicesX0Y1);
				indexBuffer.put(i++, (char) indicesX1Y0);
				indexBuffer.put(i++, (char) indicesX0Y1);
				indexBuffer.put(i++, (char) indicesX1Y1);
			}
		}
	}
	
	public void setVelocity(int x, int y, int z) {
		velocityX = x;
		velocityY = y;
		velocityZ = z;
	}
	
	public void setEndPosition(int x, int y) {
		endX = x;
		endY = y;
	}

	public int getEndX() {
		return endX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

	public int getEndY() {
		return endY;
	}

	public void setEndY(int endY) {
		this.endY = endY;
	}

	private int width;
	private int height;
	
	/**
	 * Places the card and rebuilds the quad from (0, 0) to (width, height). Texture v is 1 at y =
	 * 0 and 0 at y = height, so the image is flipped against vertex y.
	 */
	public void set(int x, int y, int z, int width, int height) {
		positionX = x;
		positionY = y;
		positionZ = z;
		velocityX = 0;
		velocityY = 0;
		velocityZ = 0;
		// Resetting the end point to the new position and the velocity to zero stops any move in
		// progress.
		endX = x;
		endY = y;
		this.width = width;
		this.height = height;

		set(0, 0, 0, 0, 0, 0, 1);
		set(1, 0, width, 0, 0, 1, 1);
		set(0, 1, 0, height, 0, 0, 0);
		set(1, 1, width, height, 0, 1, 0);
	}
    
	/**
	 * Writes one vertex of the 2x2 grid. (i, j) maps to index j * 2 + i, so (1, 1) fills floats 9
	 * to 11 of the vertex buffer and floats 6 to 7 of the texture buffer; an i or j outside 0..1
	 * throws.
	 */
	public void set(int i, int j, float x, float y, float z, float u, float v) {
		if(i < 0 || i >= horizontalVerts) {
			throw new IllegalArgumentException("i");
		}
		if(j < 0 || j >= verticalVerts) {
			throw new IllegalArgumentException("j");
		}

		int index = j * horizontalVerts + i;

		int vertIndex = 3 * index;
		vertexBuffer.put(vertIndex++, x);
		vertexBuffer.put(vertIndex++, y);
		vertexBuffer.put(vertIndex, z);

		int texCoordIndex = 2 * index;
		texCoordBuffer.put(texCoordIndex++, u);
		texCoordBuffer.put(texCoordIndex, v);
	}
	
	/**
	 * Edges are inclusive, and the size is taken from the last set call.
	 */
	public boolean contain(int x, int y) {
		boolean contained = x >= positionX && x <= positionX + width;
		contained = contained && y >= positionY && y <= positionY + height;
		return contained;
	}
	
	private Card card;
	
	public void setCard(Card card) {
		this.card = card;
	}

	public Card getCard() {
		return card;
	}

	public Card pop() {
		Card temp = card;
		card = null;
		return temp;
	}

	private int endX;
	private int endY;
	
	// Moves by the velocity until the end position is reached.
	public void animate() {
		// Each axis moves until it reaches the end point; a step that would pass it stops on it, so
		// the distance need not be a whole multiple of the velocity.
		if(positionX != endX) {
			positionX += velocityX;
			// Example: going from 0 to 10 at 4, the axis moves to 4, then 8, and 12 is clamped to
			// 10. A velocity pointing away from the end also makes this product positive on the
			// first step, which snaps the axis to the end. A zero velocity with the axis off its
			// end leaves it in place.
			if ((positionX - endX) * velocityX > 0) positionX = endX;
		}
		if(positionY != endY) {
			positionY += velocityY;
			if ((positionY - endY) * velocityY > 0) positionY = endY;
		}
	}

	@Override
	public void draw(GL10 gl) {

		// A null card draws nothing and does not advance the animation.
		if(card != null) {
			animate();

			if (card.isFaceUp()) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureCache.getTextureSuit(card));
				// The quad is drawn first with the suit texture, then drawn again with this card
				// texture over it.
				int texture = TextureCache.getTextureCard(card);

				gl.glPushMatrix();
				// Loading identity discards the caller's modelview transform, so the position is
				// absolute; the pop restores the caller's matrix.
				gl.glLoadIdentity();
				gl.glTranslatef(positionX, positionY, positionZ);

				gl.glVertexPointer(3, coordinateType, 0, vertexBuffer);
				gl.glTexCoordPointer(2, coordinateType, 0, texCoordBuffer);

				gl.glDrawElements(GL10.GL_TRIANGLES, indexCount,
						GL10.GL_UNSIGNED_SHORT, indexBuffer);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
				gl.glDrawElements(GL10.GL_TRIANGLES, indexCount,
						GL10.GL_UNSIGNED_SHORT, indexBuffer);
				
				gl.glPopMatrix();
			}
			else {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureCache.getTextureCardBack());

				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glTranslatef(positionX, positionY, positionZ);

				gl.glVertexPointer(3, coordinateType, 0, vertexBuffer);
				gl.glTexCoordPointer(2, coordinateType, 0, texCoordBuffer);

				gl.glDrawElements(GL10.GL_TRIANGLES, indexCount,
						GL10.GL_UNSIGNED_SHORT, indexBuffer);

				gl.glPopMatrix();
			}
		}
	}
}
