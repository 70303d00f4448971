/*
 * Drives each front end through a surface's life and checks what it loads, draws and releases. The
 * GL test reads the GL10 calls the front recorded, and the Canvas test reads pixels of the bitmap
 * its frames are drawn into. Both go from the main menu into a running game and check a hand
 * card's suit, and the Canvas test also checks how card sizes follow the surface size.
 */
package org.valnolio.card.spite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.valnolio.card.model.Card;
import org.valnolio.card.ui.CardUI;

/**
 * J15: what each front end loads, draws and releases with its surface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    @Test
    public void glLoadsTexturesWithTheSurfaceDrawsEveryFrameScalesTouchesAndReleases() {
        Front.Gl front = new Front.Gl();
        front.start();
        Set<Object> uploaded = new HashSet<>();
        Object bound = null;
        // Each glTexImage2D is credited to the texture bound just before it, so the set holds the
        // distinct names uploaded; 87 is the 11 + 13 + 13 + 8 + 7 + 35 drawables in TextureCache's
        // six slot tables.
        for (Object[] call : front.calls) {
            if (call[0].equals("glBindTexture")) {
                bound = ((Object[]) call[1])[1];
            } else if (call[0].equals("glTexImage2D")) {
                uploaded.add(bound);
            }
        }
        assertEquals(87, uploaded.size());
        assertTrue(uploaded.contains(TextureCache.getTextureCardBack()));

        front.frames(8);
        assertTrue(front.drew(R.drawable.background, 0, 0));
        assertTrue(front.drew(R.drawable.menubutton, 85, 330));

        // Doubles the surface; Front.Gl.tap scales world points by width/320 and height/480, so
        // the taps that follow still land in world coordinates.
        front.width = 640;
        front.height = 960;
        front.renderer.onSurfaceChanged(front.gl, 640, 960);
        front.tap(front.mainMenuButton(1));
        front.until(() -> front.state() == 5);
        front.frame();
        CardUI slot = front.player(0).getHand()[0];
        assertTrue(front.drewTexture(TextureCache.getTextureSuit(slot.getCard()), slot.getX(), slot.getY()));
        int goalX = front.player(0).getGoal().getX(), goalY = front.player(0).getGoal().getY();
        // The goal pile's count is expected to begin with a '2', drawn 25 units left of the pile
        // and half a card down.
        assertTrue(front.drewTexture(TextureCache.getTextureText('2'), goalX - 25, goalY + CardUI.HEIGHT / 2));

        // Destroying the surface must drop the texture names, because releaseTexture sets every
        // slot array to null.
        front.surfaceDown();
        assertNull(TextureCache.textures);
    }

    @Test
    public void canvasLoadsBitmapsStartsItsThreadDrawsFramesAndRescalesToTheSurface() {
        Front.CanvasFront front = new Front.CanvasFront();
        front.start();
        // BitmapCache is expected to hold 11 general bitmaps, the same number as TextureCache's
        // TEXTURE_IDS.
        assertEquals(11, BitmapCache.textures.length);
        // The view's drawing thread is read by reflection, and it must be running once the surface
        // is up.
        Thread thread = ReflectionHelpers.getField(front.view, "thread");
        assertTrue(thread.isAlive());

        front.frames(8);
        assertTrue(front.drew(R.drawable.background, 0, 0));
        assertTrue(front.drew(R.drawable.menubutton, 85, 100));
        front.tap(front.mainMenuButton(1));
        front.until(() -> front.state() == 5);
        front.frame();
        Card card = front.player(0).getHand()[0].getCard();
        CardUI slot = front.player(0).getHand()[0];
        assertTrue(front.drewBitmap(BitmapCache.getTextureSuit(card), slot.getX(), slot.getY()));

        // Resizing changes CardUI's static sizes, so the finally block restores 320x470 for any
        // later test in the same JVM. At 640x940, cards are expected to be 90x130 and the hand 135
        // above the bottom.
        try {
            resize(front, 640, 940);
            assertEquals(90, CardUI.WIDTH);
            assertEquals(130, CardUI.HEIGHT);
            assertEquals(940 - 135, front.player(0).getHand()[0].getY());
        } finally {
            resize(front, 320, 470);
        }
        assertEquals(45, CardUI.WIDTH);

        front.surfaceDown();
        assertNull(ReflectionHelpers.getField(front.view, "thread"));
        assertFalse(thread.isAlive());
        // After the surface goes, the thread field is cleared, the thread has ended and the
        // card-back bitmap has been recycled.
        assertTrue(BitmapCache.textures[1].isRecycled());
    }

    /**
     * Calls surfaceChanged on every callback registered with the fake holder, as the host does on
     * a size change.
     */
    private static void resize(Front.CanvasFront front, int width, int height) {
        for (SurfaceHolder.Callback callback : shadowOf(front.view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(front.view.getHolder(), PixelFormat.RGBA_8888, width, height);
        }
    }
}
