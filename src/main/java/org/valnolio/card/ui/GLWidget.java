/*
 * Draws a textured rectangle at a movable position, with an optional line-broken string on top
 * drawn as one textured quad per character. The constructor builds two separate 2x2-vertex meshes
 * with the same index layout: one for the background and one reused for every glyph. The set
 * overloads fill the background mesh's corners and texture coordinates, and the setFont overloads
 * do the same for the glyph mesh. setVelocity and setEndPosition give animate a target. Each draw
 * call advances the animation once before rendering, and position, velocity and the texture
 * resource come from GLMesh.
 */
package org.valnolio.card.ui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.spite.TextureCache;

public class GLWidget extends GLMesh {

  /**
   * Grid dimensions of each mesh. Every buffer size and the index pattern derive from them, and
   * the indexed set overloads check i and j against them. With 2 by 2 the mesh is one quad of four
   * vertices.
   */
  private int horizontalVerts = 2;
  private int verticalVerts = 2;
  private FloatBuffer vertexBuffer;
  private FloatBuffer texCoordBuffer;
  private FloatBuffer vertexBufferFont;
  private FloatBuffer texCoordBufferFont;
  private int coordinateType;
  /**
   * Six for one quad, two triangles of three indices each; both index buffers share this count.
   */
  private int indexCount;
  private CharBuffer indexBuffer;
  private CharBuffer indexBufferFont;

  /**
   * Target that animate moves positionX and positionY toward. set resets it to the start position,
   * so a widget stays at rest until setEndPosition is called.
   */
  private int endX;
  private int endY;

  /**
   * Size of the background quad and of the hit area tested by contain.
   */
  private int width;
  private int height;

  private int fontWidth;
  private int fontHeight;

  private int paddingX;
  private int paddingY;

  private CharSequence text;

  public GLWidget()
  {
    int total = horizontalVerts * verticalVerts;
    // Four vertices times four bytes per float times three coordinates gives 48 bytes, or 12
    // floats. The texture buffer holds 8 floats.
    vertexBuffer = ByteBuffer.allocateDirect(total * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer();
    texCoordBuffer = ByteBuffer.allocateDirect(total * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();

    vertexBufferFont = ByteBuffer.allocateDirect(total * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer();
    texCoordBufferFont = ByteBuffer.allocateDirect(total * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();

    coordinateType = GL10.GL_FLOAT;

    int horiCount = horizontalVerts - 1;
    int verticalCount = verticalVerts - 1;
    int matrixCount = horiCount * verticalCount;
    // One cell per pair of adjacent rows and columns; with 2x2 vertices that is 1 cell and 6
    // indices.
    indexCount = matrixCount * 6;

    // Two bytes per index, so the char buffer matches GL_UNSIGNED_SHORT in glDrawElements.
    indexBuffer = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asCharBuffer();
    indexBufferFont = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asCharBuffer();

    int index = 0;
    char index0;
    char index1;
    char index2;
    char index3;
    for (int jj = 0 ; jj < verticalCount ; jj++) 
    {
      for (int ii = 0 ; ii < horiCount ; ii++) 
      {
        // For the single cell the corners are 0, 1, 2 and 3, giving triangles (0,1,2) and (1,2,3).
        // Absolute puts leave each buffer's position at 0, which is where drawing reads from.
        index0 = (char)(ii + jj * horizontalVerts);
        index1 = (char)(ii + 1 + jj * horizontalVerts);
        index2 = (char)(ii + (jj + 1) * horizontalVerts);
        index3 = (char)(ii + 1 + (jj + 1) * horizontalVerts);
        indexBufferFont.put(index, index0); //tri1
        indexBuffer.put(index++, index0);

        indexBufferFont.put(index, index1);
        indexBuffer.put(index++, index1);

        indexBufferFont.put(index, index2); 
        indexBuffer.put(index++, index2);

        indexBufferFont.put(index, index1); //tri2
        indexBuffer.put(index++, index1);

        indexBufferFont.put(index, index2);
        indexBuffer.put(index++, index2);

        indexBufferFont.put(index, index3);
        indexBuffer.put(index++, index3);
      }
    }
  }

  public void setVelocity(int vx, int vy, int vz)
  {
    this.velocityX = vx;
    this.velocityY = vy;
    this.velocityZ = vz;
  }

  public void setEndPosition(int x, int y)
  {
    this.endX = x;
    this.endY = y;
  }

  /**
   * Places the widget and stops any motion by zeroing velocity and setting the end position to the
   * start. It then rebuilds the background quad in local coordinates from (0,0) to (width,height).
   * The texture v coordinate is 1 at y=0 and 0 at y=height, so v runs opposite to y.
   */
  public void set(int x, int y, int z, int width, int height)
  {
    this.positionX = x;
    this.positionY = y;
    this.positionZ = z;

    velocityX = 0;
    velocityY = 0;
    velocityZ = 0;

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
   * i is the column and j the row. The vertex offset is (j * horizontalVerts + i) * 3 and the
   * texture offset is two-thirds of it, so i=1, j=1 writes floats 9 to 11 and texture floats 6 to
   * 7.
   */
  public void set(int i, int j, float x, float y, float z, float u, float v)
  {
    if (i < 0 || i >= horizontalVerts) 
    {
      throw new IllegalArgumentException("i");
    }
    if (j < 0 || j >= verticalVerts) 
    {
      throw new IllegalArgumentException("j");
    }

    int index = j * horizontalVerts;
    index = index + i;
    index *= 3;
    int uvIndex = index * 2 / 3;

    vertexBuffer.put(index, x);
    vertexBuffer.put(index + 1, y);
    vertexBuffer.put(index + 2, z);

    texCoordBuffer.put(uvIndex, u);
    texCoordBuffer.put(uvIndex + 1, v);

  }

  /**
   * Same corner layout as set, sized to one character cell and stored in the glyph mesh that every
   * character shares.
   */
  public void setFont(int paddingX, int paddingY, int fontWidth, int fontHeight)
  {
    this.paddingX = paddingX;
    this.paddingY = paddingY;

    this.fontWidth = fontWidth;
    this.fontHeight = fontHeight;

    setFont(0, 0, 0, 0, 0, 0, 1);
    setFont(1, 0, fontWidth, 0, 0, 1, 1);
    setFont(0, 1, 0, fontHeight, 0, 0, 0);
    setFont(1, 1, fontWidth, fontHeight, 0, 1, 0);
  }

  public void setFont(int i, int j, float x, float y, float z, float u, float v)
  {
    if (i < 0 || i >= horizontalVerts) 
    {
      throw new IllegalArgumentException("i");
    }
    if (j < 0 || j >= verticalVerts) 
    {
      throw new IllegalArgumentException("j");
    }

    int index = j * horizontalVerts;
    index = index + i;
    index *= 3;
    int uvIndex = index * 2 / 3;

    vertexBufferFont.put(index, x);
    vertexBufferFont.put(index + 1, y);
    vertexBufferFont.put(index + 2, z);

    texCoordBufferFont.put(uvIndex, u);
    texCoordBufferFont.put(uvIndex + 1, v);
  }

  /**
   * A null text skips glyph drawing in draw; each '\n' starts a new row.
   */
  public void setText(CharSequence text)
  {
    this.text = text;
  }

  /**
   * Inclusive on all four edges: with positionX 10 and width 100, x = 10 and x = 110 hit and x =
   * 111 misses.
   */
  public boolean contain(int x, int y)
  {
    boolean widthOK = x >= positionX && x <= (positionX + width);
    boolean heightOK = y >= positionY && y <= (positionY + height);
    boolean ok = widthOK && heightOK;
    return ok;
  }

  public void animate()
  {
    // Each axis moves until its position equals the end value; a step past it stops on it.
    if (positionX != endX)
    {
      positionX += velocityX;
      // A positive product means the position has passed the end in the direction of motion. For
      // example, start 0, end 10 and velocity 3 step to 3, 6, 9, then 12, which is clamped to 10.
      if ((positionX - endX) * velocityX > 0) positionX = endX;
    }
    if (positionY != endY)
    {
      positionY += velocityY;
      if ((positionY - endY) * velocityY > 0) positionY = endY;
    }
  }



  @Override
  public void draw(GL10 gl)
  {

    // With no texture resource nothing is drawn, text included, and the widget does not animate.
    if (resourceId == -1)
    {
      return;
    }

    animate();

    gl.glPushMatrix();
    {
      // Identity inside the push/pop makes the translation absolute rather than relative to the
      // caller's model-view matrix, and restores that matrix afterwards.
      gl.glLoadIdentity();
      gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureCache.getTexture(resourceId));
      gl.glTranslatef(positionX, positionY, positionZ);
      gl.glVertexPointer(3, coordinateType, 0, vertexBuffer);
      gl.glTexCoordPointer(2, coordinateType, 0, texCoordBuffer);
      gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }
    gl.glPopMatrix();

    if (text == null) return;

    int currentRow = 0;
    int startOfRow = 0;
    // An empty text gives len -1, so the loop draws nothing.
    int len = text.length() - 1;
    char fontChar;
    char newLine = '\n';
    for (int ii = 0 ; ii <= len ; ii ++)
    {
      fontChar = text.charAt(ii);
      if (fontChar == newLine) //a newline moves the following characters to the next row
      {
        startOfRow = ii+1;
        currentRow++;
        continue;
      }
      gl.glPushMatrix();
      {
        gl.glLoadIdentity();

        gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureCache.getTextureText(fontChar));
        // The column is ii - startOfRow, and each row moves down in y by fontHeight. For "AB\nC"
        // with fontWidth 8 and fontHeight 10, A and B sit at x offsets 0 and 8, and C at x offset
        // 0 with y lowered by 10.
        gl.glTranslatef(positionX + paddingX + fontWidth * (ii - startOfRow), positionY + paddingY - (fontHeight * currentRow) , positionZ);
        gl.glVertexPointer(3, coordinateType, 0, vertexBufferFont);
        gl.glTexCoordPointer(2, coordinateType, 0, texCoordBufferFont);
        gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBufferFont);
      }
      gl.glPopMatrix();
    }
  }

}
