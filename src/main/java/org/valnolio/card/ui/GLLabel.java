/*
 * Draws one or more rows of text in OpenGL, one textured quad per character. The constructor
 * builds the same one-quad mesh as GLCard, and set gives each glyph its size and the label its
 * origin. draw moves that quad to each character's cell and binds the texture TextureCache returns
 * for that character. setText may be called between draws, and null text draws nothing.
 */
package org.valnolio.card.ui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.spite.TextureCache;

public class GLLabel extends GLMesh {

	private int horizontalVerts = 2;
	private int verticalVerts = 2;

	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private int coordinateType;

	private int indexCount;
	private CharBuffer indexBuffer;

	public GLLabel() {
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
				indexBuffer.put(i++, (char) indicesX0Y0);
				indexBuffer.put(i++, (char) indicesX1Y0);
				indexBuffer.put(i++, (char) indicesX0Y1);
				indexBuffer.put(i++, (char) indicesX1Y0);
				indexBuffer.put(i++, (char) indicesX0Y1);
				indexBuffer.put(i++, (char) indicesX1Y1);
			}
		}

	}

	private int width;
	private int height;

	/**
	 * width and height apply to each glyph, not the whole label.
	 */
	public void set(int x, int y, int z, int width, int height) {
		positionX = x;
		positionY = y;
		positionZ = z;
		this.width = width;
		this.height = height;

		set(0, 0, 0, 0, 0, 0, 1);
		set(1, 0, width, 0, 0, 1, 1);
		set(0, 1, 0, height, 0, 0, 0);
		set(1, 1, width, height, 0, 1, 0);
	}

	/**
	 * (i, j) maps to vertex j * 2 + i, giving three floats of position and two of texture per
	 * vertex; indices outside 0..1 throw.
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
	 * Tests only the first glyph's cell, edges inclusive, not the full extent of the text.
	 */
	public boolean contain(int x, int y) {
		boolean contained = x >= positionX && x <= positionX + width;
		contained = contained && y >= positionY && y <= positionY + height;
		return contained;
	}

	private CharSequence text;

	public void setText(CharSequence text) {
		this.text = text;
	}

	@Override
	public void draw(GL10 gl) {
		if(text != null) {

			//Draw the text.
			int length = text.length() - 1;
			// lastX holds the index just after the latest newline, so i - lastX is the column
			// within the current row and y is the row number.
			int y = 0;
			int lastX = 0;
			for(int i = 0; i <= length; i++) {
				char ch = text.charAt(i);
				// Example "AB\nC": A lands at column 0 row 0 and B at column 1 row 0; the newline
				// sets lastX to 3, so C lands at column 0 of row 1. Newlines draw nothing
				// themselves.
				if(ch == '\n') {
					lastX = i + 1;
					y++;
				}
				else {
					gl.glPushMatrix();
					// Identity replaces the caller's transform, so each glyph is placed
					// absolutely, and the push/pop around it leaves the matrix as it was found.
					gl.glLoadIdentity();
					gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureCache.getTextureText(ch));
					// Column (i - lastX) times width and row y times height, offset from the label
					// position; y points up, so rows go down.
					gl.glTranslatef(positionX + width * (i - lastX), positionY - height * y, positionZ);		    


					gl.glVertexPointer(3, coordinateType, 0, vertexBuffer);
					gl.glTexCoordPointer(2, coordinateType, 0, texCoordBuffer);

					gl.glDrawElements(GL10.GL_TRIANGLES, indexCount,
							GL10.GL_UNSIGNED_SHORT, indexBuffer);
					gl.glPopMatrix();
				}				
			}
		}
	}
}
