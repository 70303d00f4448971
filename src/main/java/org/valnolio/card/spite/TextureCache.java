package org.valnolio.card.spite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.microedition.khronos.opengles.GL10;

import org.valnolio.card.model.Card;

/**
 * The GL twin of BitmapCache: loads the same drawables into the same slots, uploads each one as a
 * texture on the GL10 it is given, and answers texture names. Name 0 is GL's "no texture".
 */
public class TextureCache {

	/**
	 * Texture names by slot, null until loadTexture runs and again after releaseTexture.
	 */
	public static int[] textures;
	public static int[] textureBlackcards;
	public static int[] textureRedcards;
	public static int[] textureSuits;
	public static int[] textureLights;
	public static int[] textureAlphaNumeric;

	/**
	 * Chooses the background drawn for R.drawable.background as BitmapCache.BG_TYPE does.
	 */
	public static int BG_TYPE = 1;
	/**
	 * 1 picks the suit textures in textureSuits[0..3]; any other value the second set in [4..7].
	 */
	public static int CARD_TYPE = 1;

	private static final int[] TEXTURE_IDS = { R.drawable.woodbg, R.drawable.cardback,
			R.drawable.highlight, R.drawable.outline, R.drawable.joker, R.drawable.cloud,
			R.drawable.menubutton, R.drawable.gamepaused, R.drawable.graybg, R.drawable.bluebg,
			R.drawable.background };
	private static final int[] BLACK_IDS = { R.drawable.blacka, R.drawable.black2,
			R.drawable.black3, R.drawable.black4, R.drawable.black5, R.drawable.black6,
			R.drawable.black7, R.drawable.black8, R.drawable.black9, R.drawable.black10,
			R.drawable.blackj, R.drawable.blackq, R.drawable.blackk };
	private static final int[] RED_IDS = { R.drawable.reda, R.drawable.red2, R.drawable.red3,
			R.drawable.red4, R.drawable.red5, R.drawable.red6, R.drawable.red7, R.drawable.red8,
			R.drawable.red9, R.drawable.red10, R.drawable.redj, R.drawable.redq, R.drawable.redk };
	private static final int[] SUIT_IDS = { R.drawable.diamond, R.drawable.heart,
			R.drawable.spade, R.drawable.club, R.drawable.spitediamond, R.drawable.spiteheart,
			R.drawable.spitespade, R.drawable.spiteclub };
	private static final int[] LIGHT_IDS = { R.drawable.light1, R.drawable.light2,
			R.drawable.light3, R.drawable.light4, R.drawable.light5, R.drawable.light6,
			R.drawable.light7 };
	private static final int[] GLYPH_IDS = { R.drawable.number0, R.drawable.number1,
			R.drawable.number2, R.drawable.number3, R.drawable.number4, R.drawable.number5,
			R.drawable.number6, R.drawable.number7, R.drawable.number8, R.drawable.number9,
			R.drawable.lettera, R.drawable.letterc, R.drawable.letterd, R.drawable.lettere,
			R.drawable.letterg, R.drawable.letterh, R.drawable.letteri, R.drawable.letterk,
			R.drawable.letterl, R.drawable.letterm, R.drawable.lettern, R.drawable.lettero,
			R.drawable.letterp, R.drawable.letterr, R.drawable.letters, R.drawable.lettert,
			R.drawable.letteru, R.drawable.letterv, R.drawable.letterw, R.drawable.letterx,
			R.drawable.lettery, R.drawable.colon, R.drawable.space, R.drawable.apostrophy,
			R.drawable.letterb };
	/**
	 * The character each GLYPH_IDS slot draws, in the same order as BitmapCache.getTextureText.
	 */
	private static final String GLYPHS = "0123456789ACDEGHIKLMNOPRSTUVWXY: !B";

	/**
	 * Characters without a glyph, lower case among them, answer 0.
	 */
	public static int getTextureText(char letter) {
		int slot = GLYPHS.indexOf(letter);
		return slot < 0 ? 0 : textureAlphaNumeric[slot];
	}

	/**
	 * Value 0 is the joker whatever the suit; values 1 to 13 take slot value-1 of the red set for
	 * suits 0 and 1 and of the black set for suits 2 and 3. Anything else answers 0.
	 */
	public static int getTextureCard(Card card) {
		if (card == null || card.getValue() < 0 || card.getValue() >= 14) {
			return 0;
		}
		if (card.getValue() == 0) {
			return textures[4];
		}
		switch (card.getSuit()) {
		case 0:
		case 1:
			return textureRedcards[card.getValue() - 1];
		case 2:
		case 3:
			return textureBlackcards[card.getValue() - 1];
		}
		return 0;
	}

	public static int getTextureSuit(Card card) {
		if (card == null || card.getSuit() < 0 || card.getSuit() >= 4) {
			return 0;
		}
		return textureSuits[CARD_TYPE == 1 ? card.getSuit() : card.getSuit() + 4];
	}

	public static int getTextureCardBack() {
		return textures[1];
	}

	/**
	 * Returns a drawable id, not a texture name; pass the result to getTexture. The frame cycles
	 * through the seven lights, and a negative frame gives -1.
	 */
	public static int getTextureLight(int frame) {
		int light = frame % textureLights.length;
		return light < 0 ? -1 : LIGHT_IDS[light];
	}

	/**
	 * The background id answers whichever background BG_TYPE selects; ids that are not loaded
	 * answer 0.
	 */
	public static int getTexture(int resId) {
		if (resId == R.drawable.background) {
			return textures[BG_TYPE == 0 ? 8 : BG_TYPE == 2 ? 9 : BG_TYPE == 3 ? 10 : 0];
		}
		int slot = indexOf(LIGHT_IDS, resId);
		if (slot >= 0) {
			return textureLights[slot];
		}
		slot = indexOf(TEXTURE_IDS, resId);
		return slot < 0 ? 0 : textures[slot];
	}

	private static int indexOf(int[] ids, int resId) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == resId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs on the GL thread with the surface's GL10, since texture names belong to its context.
	 */
	public static void loadTexture(Context context, GL10 gl) {
		textures = upload(context, gl, TEXTURE_IDS);
		textureBlackcards = upload(context, gl, BLACK_IDS);
		textureRedcards = upload(context, gl, RED_IDS);
		textureSuits = upload(context, gl, SUIT_IDS);
		textureLights = upload(context, gl, LIGHT_IDS);
		textureAlphaNumeric = upload(context, gl, GLYPH_IDS);
	}

	private static int[] upload(Context context, GL10 gl, int[] ids) {
		int[] names = new int[ids.length];
		gl.glGenTextures(ids.length, names, 0);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		for (int i = 0; i < ids.length; i++) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ids[i], options);
			// ARGB_8888 pixels lie in memory as R, G, B, A bytes, which is GL_RGBA.
			ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(pixels);
			pixels.position(0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, names[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
					GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
			bitmap.recycle();
		}
		return names;
	}

	/**
	 * The surface's GL context, and every texture in it, is gone once the surface is destroyed, so
	 * the names are dropped; onSurfaceCreated loads them again.
	 */
	public static void releaseTexture() {
		textures = null;
		textureBlackcards = null;
		textureRedcards = null;
		textureSuits = null;
		textureLights = null;
		textureAlphaNumeric = null;
	}
}
