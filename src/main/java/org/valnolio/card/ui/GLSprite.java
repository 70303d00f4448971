/*
 * Builds an indexed triangle grid in direct, native-order buffers and draws it textured through
 * OpenGL ES 1.x. The constructor fixes the grid size and fills the index buffer once. The
 * seven-argument set fills one vertex's position and UV, and the five-argument set lays a 2x2 grid
 * out as a width-by-height rectangle. draw binds the cached texture for resourceId and renders at
 * positionX, positionY, positionZ.
 */
package org.valnolio.card.ui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.spite.TextureCache;

public class GLSprite extends GLMesh {
	
	private int textureId;
	private int width;
	private int height;

	/* XYZ vertex data; 3*vertsAcross*vertsDown values */
	private FloatBuffer vertexBuffer;

	/* Indices for faces; 2*3(vertsAcross-1)*(vertsDown-1) values */
	private CharBuffer indexBuffer;

	/* UV map data; 2*vertsAcross*vertsDown values */
	private FloatBuffer texCoordBuffer;

	/* number of vertices across and down the grid */
	private int horizontalVerts;

	private int verticalVerts;

	private int indexCount;

	private int coordinateType;

	/**
	 * Builds a vertsAcross x vertsDown vertex grid with two triangles per
	 * quad.
	 */
	public GLSprite(int vertsAcross, int vertsDown) {

		if (vertsAcross < 0 || vertsAcross >= 65536) {
			throw new IllegalArgumentException("vertsAcross");
		}
		if (vertsDown < 0 || vertsDown >= 65536) {
			throw new IllegalArgumentException("vertsDown");
		}
		// Indices are stored as 16-bit chars and drawn as GL_UNSIGNED_SHORT, so every vertex
		// number must stay below 65536.
		if (vertsAcross * vertsDown >= 65536) {
			throw new IllegalArgumentException(
					"vertsAcross * vertsDown >= 65536");
		}

		this.horizontalVerts = vertsAcross;
		this.verticalVerts = vertsDown;
		int size = vertsAcross * vertsDown;

		// Direct buffers in native byte order let GL read them from native memory. Float.SIZE / 8
		// is 4 bytes, so a 2x2 grid takes 48 bytes of positions and 32 of UVs.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * (Float.SIZE / 8) * 3);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();

		ByteBuffer texByteBuffer = ByteBuffer.allocateDirect(size * (Float.SIZE / 8) * 2);
		texByteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = texByteBuffer.asFloatBuffer();

		coordinateType = GL10.GL_FLOAT;

		int quadW = horizontalVerts - 1;
		int quadH = verticalVerts - 1;
		int quadCount = quadW * quadH;

		// Six indices per quad, for two triangles: a 2x2 grid has one quad and yields 0,1,2 and
		// 1,2,3.
		this.indexCount = quadCount * 6;
		ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indexCount * (Character.SIZE / 8));
		indexByteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = indexByteBuffer.asCharBuffer();

		int i = 0;
		for (int y = 0; y < quadH; y++) {
			for (int x = 0; x < quadW; x++) {
				char topLeft = (char) (horizontalVerts * y + x);
				char topRight = (char) (horizontalVerts * y + x + 1);
				char bottomLeft = (char) (horizontalVerts * (y + 1) + x);
				char bottomRight = (char) (horizontalVerts * (y + 1) + x + 1);

				indexBuffer.put(i++, topLeft);
				indexBuffer.put(i++, topRight);
				indexBuffer.put(i++, bottomLeft);

				indexBuffer.put(i++, topRight);
				indexBuffer.put(i++, bottomLeft);
				indexBuffer.put(i++, bottomRight);
			}
		}
	}

	public void set(int col, int row, float x, float y, float z, float u,
			float v) {

		if (col < 0 || col >= horizontalVerts) {
			throw new IllegalArgumentException("i");
		}
		if (row < 0 || row >= verticalVerts) {
			throw new IllegalArgumentException("j");
		}

		// Row-major: in a 2x2 grid, (1, 1) is vertex 3, with its xyz at floats 9 to 11 and its uv
		// at 6 and 7.
		int index = horizontalVerts * row + col;
		int posIndex = index * 3;
		int texIndex = index * 2;

		// Absolute puts leave each buffer's position at 0, which is where glVertexPointer and
		// glTexCoordPointer start reading.
		vertexBuffer.put(posIndex, x);
		vertexBuffer.put(posIndex + 1, y);
		vertexBuffer.put(posIndex + 2, z);

		texCoordBuffer.put(texIndex, u);
		texCoordBuffer.put(texIndex + 1, v);
	}

	/**
	 * Needs a grid at least 2x2. Corners are local to the sprite and are translated by the
	 * position in draw. v is 1 at y 0 and 0 at y height, so the texture runs against the vertex y
	 * axis.
	 */
	public void set(int x, int y, int z, int width, int height) {
		positionX = x;
		positionY = y;
		positionZ = z;
		
		this.width = width;
		this.height = height;
		
		set(0, 0, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
		set(1, 0, width, 0.0f, 0.0f, 1.0f, 1.0f);
		set(0, 1, 0.0f, height, 0.0f, 0.0f, 0.0f);
		set(1, 1, width, height, 0.0f, 1.0f, 0.0f);
	}
	
	/**
	 * Inclusive bounds, taken from the last five-argument set.
	 */
	public boolean contain(int x, int y) {
		boolean returnValue = x >= positionX && x <= positionX + width;
		
		if (returnValue) {
			returnValue = y >= positionY && y <= positionY + height;
		}
		
		return returnValue;
	}

	@Override
	public void draw(GL10 gl) {

		// Looks the texture up by resourceId on every draw, so a changed resource id takes effect
		// on the next frame.
		textureId = TextureCache.getTexture(resourceId);
		gl.glPushMatrix();

		/* clear Modelview Matrix */
		gl.glLoadIdentity();

		/* bind the texture */
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// glLoadIdentity first drops any caller transform, so the sprite sits at its absolute
		// position; glPopMatrix then restores the caller's matrix.
		gl.glTranslatef(positionX, positionY, positionZ);

		gl.glVertexPointer(3, coordinateType, 0, vertexBuffer);
		gl.glTexCoordPointer(2, coordinateType, 0, texCoordBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount,
				GL10.GL_UNSIGNED_SHORT, indexBuffer);

		/* Restore the last Modelview Matrix */
		gl.glPopMatrix();
	}
}
