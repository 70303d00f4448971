/*
 * Decodes every game image once into static arrays and hands them out by lookup, so drawing code
 * never decodes resources itself. loadTexture must run before any getter, because each getter
 * indexes arrays that stay null until then. releaseTexture recycles the bitmaps but leaves the
 * arrays in place. Getters turn a character, a card, a resource id or an animation frame into a
 * fixed slot of one array, and return null when nothing matches. BG_TYPE and CARD_TYPE are shared
 * switches that change which slot the background and suit lookups pick.
 */
package org.valnolio.card.spite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.valnolio.card.model.Card;

/**
 * Creates in memory cache of the bitmap used.
 *
 */
public class BitmapCache {
	
	/**
	 * Eleven slots filled by loadTexture: 0 the default background, 1 card back, 2 highlight, 3
	 * outline, 4 the image for value-0 cards, 5 to 7 cloud, menu button and pause screen, and 8 to
	 * 10 the alternate backgrounds chosen by BG_TYPE.
	 */
	public static Bitmap[] textures;
	/**
	 * Thirteen face images indexed by card value minus one, used for suits 2 and 3;
	 * textureRedcards has the same layout for suits 0 and 1.
	 */
	public static Bitmap[] textureBlackcards;
	public static Bitmap[] textureRedcards;
	/**
	 * Eight suit marks: slots 0 to 3 follow suit numbers 0 to 3, and slots 4 to 7 hold the second
	 * style for the same suits.
	 */
	public static Bitmap[] textureSuits;
	/**
	 * Seven animation frames; this array's length is also the cycle length used in
	 * getTextureLight.
	 */
	public static Bitmap[] textureLights;
	/**
	 * Thirty-five glyphs whose slot layout is defined by the switch in getTextureText.
	 */
	public static Bitmap[] textureAlphaNumeric;
	
	/**
	 * Chooses the background in getTexture: 0, 2 and 3 pick texture slots 8, 9 and 10, and any
	 * other value, including the default 1, picks slot 0.
	 */
	public static int BG_TYPE=1;
	/**
	 * The value 1 selects suit slots 0 to 3 in getTextureSuit; any other value shifts the lookup
	 * to slots 4 to 7.
	 */
	public static int CARD_TYPE=1;
	
	
	/**
	 * Digits sit at their own value. Letters fill slots 10 to 30 in alphabetical order, skipping
	 * B, F, J, Q and Z. After them come colon at 31, space at 32, '!' at 33 and B at 34. Lowercase
	 * letters and any other character without a case return null, so text must be upper case to
	 * render. Example: 'E' gives slot 13.
	 */
	public static Bitmap getTextureText(char letter){
		Bitmap image=null;
		switch(letter){
		case 'A':
			image=textureAlphaNumeric[10];
			break;
		case 'B':
			image=textureAlphaNumeric[34];
			break;
		case 'C':
			image=textureAlphaNumeric[11];
			break;
		case 'D':
			image=textureAlphaNumeric[12];
			break;
		case 'E':
			image=textureAlphaNumeric[13];
			break;
		case 'G':
			image=textureAlphaNumeric[14];
			break;
		case 'H':
			image=textureAlphaNumeric[15];
			break;
		case 'I':
			image=textureAlphaNumeric[16];
			break;
		case 'K':
			image=textureAlphaNumeric[17];
			break;
		case 'L':
			image=textureAlphaNumeric[18];
			break;
		case 'M':
			image=textureAlphaNumeric[19];
			break;
		case 'N':
			image=textureAlphaNumeric[20];
			break;
		case 'O':
			image=textureAlphaNumeric[21];
			break;
		case 'P':
			image=textureAlphaNumeric[22];
			break;
		case 'R':
			image=textureAlphaNumeric[23];
			break;
		case 'S':
			image=textureAlphaNumeric[24];
			break;
		case 'T':
			image=textureAlphaNumeric[25];
			break;
		case 'U':
			image=textureAlphaNumeric[26];
			break;
		case 'V':
			image=textureAlphaNumeric[27];
			break;
		case 'W':
			image=textureAlphaNumeric[28];
			break;
		case 'X':
			image=textureAlphaNumeric[29];
			break;
		case 'Y':
			image=textureAlphaNumeric[30];
			break;
		case ' ':
			image=textureAlphaNumeric[32];
			break;
		case '!':
			image=textureAlphaNumeric[33];
			break;
		case ':':
			image=textureAlphaNumeric[31];
			break;
		case '0':
			 image=textureAlphaNumeric[0];
             break;
		case '1':
            image=textureAlphaNumeric[1];
             break;
		case '2':
            image=textureAlphaNumeric[2];
            break;
		case '3':
            image=textureAlphaNumeric[3];
            break;
		case '4':
            image=textureAlphaNumeric[4];
            break;
		case '5':
            image=textureAlphaNumeric[5];
            break;
		case '6':
            image=textureAlphaNumeric[6];
            break;
		case '7':
            image=textureAlphaNumeric[7];
            break;
		case '8':
            image=textureAlphaNumeric[8];
            break;
		case '9':
            image=textureAlphaNumeric[9];
            break;
		}
		return image;
	}
	
	
	
	
	/**
	 * Returns null for a null card or a value outside 0 to 13. Value 0 returns texture slot 4
	 * whatever the suit, and values 1 to 13 index the colour array at value minus one. Suits 0 and
	 * 1 use the red set, 2 and 3 the black set, and any other suit falls through to null. Example:
	 * value 12 with suit 2 gives textureBlackcards[11].
	 */
	public static Bitmap getTextureCard(Card card){
		Bitmap image=null;
		if(card==null || card.getValue()<0 || card.getValue()>=14){
			return image;
		}
		if(card.getValue()==0){
			return textures[4];
		}
		switch (card.getSuit()){
		case 0:
			image=textureRedcards[card.getValue()-1];
			break;
		case 1:
			image=textureRedcards[card.getValue()-1];
			break;
		case 2:
			image=textureBlackcards[card.getValue()-1];
			break;
		case 3:
			image=textureBlackcards[card.getValue()-1];
			break;
		
		}
		return image;
	}
	
	/**
	 * Accepts suits 0 to 3 only and returns null otherwise. The case order does not matter: each
	 * suit maps to its own slot when CARD_TYPE is 1, and to that slot plus four otherwise.
	 * Example: suit 2 with CARD_TYPE 0 gives textureSuits[6].
	 */
	public static Bitmap getTextureSuit(Card card){
		Bitmap image=null;
		if(card==null || card.getSuit()<0 || card.getSuit()>=4){
			return image;
		}
		switch (card.getSuit()){
		case 1:
			if(CARD_TYPE==1)
				image=textureSuits[1];
			else
				image=textureSuits[5];
			break;
		case 0:
			if(CARD_TYPE==1)
				image=textureSuits[0];
			else
				image=textureSuits[4];
			break;
		case 2:
			if(CARD_TYPE==1)
				image=textureSuits[2];
			else
				image=textureSuits[6];
			break;
		case 3:
			if(CARD_TYPE==1)
				image=textureSuits[3];
			else
				image=textureSuits[7];
			break;
		
		}
		return image;
	}
	
	/**
	 * This getter and getTextureCardHighlight read fixed slots of textures, so they throw a
	 * NullPointerException before loadTexture has run.
	 */
	public static Bitmap getTextureCardBack(){
		Bitmap image=textures[1];
		return image;
	}
	public static Bitmap getTextureCardHighlight(){
		Bitmap image=textures[2];
		return image;
	}
	
	/**
	 * Returns a drawable resource id, not a bitmap; passing it to getTexture yields the frame
	 * image. The frame counter wraps over the seven loaded frames, so frame 9 gives 9 % 7 = 2 and
	 * R.drawable.light3. A negative frame such as -1 leaves a remainder of -1, which matches no
	 * case, so -1 is returned.
	 */
	public static int getTextureLight(int frame){
		int image=-1;
		int light=frame%textureLights.length;
		switch(light ){
		
		case 0:
			image=R.drawable.light1;
			break;
		case 1:
			 image=R.drawable.light2;
			break;
		case 2:
			image=R.drawable.light3;
			break;
		case 3:
			image=R.drawable.light4;
			break;
		case 4:
			image=R.drawable.light5;
			break;
		case 5:
			image=R.drawable.light6;
			break;
		case 6:
			image=R.drawable.light7;
			break;
		}
		return image;
	}
	
	/**
	 * Ids without a case, including cardback and joker, return null even though those images are
	 * loaded; they are reached only through their own getters.
	 */
	public static Bitmap getTexture(int resId){ 
		Bitmap image=null;
		
		switch(resId){
			
		case R.drawable.background:
			// Slot 10 was decoded from R.drawable.background itself, but it is returned only when
			// BG_TYPE is 3; the default returns slot 0.
			if(BG_TYPE==0)
				image=textures[8];
			else if(BG_TYPE==2)
				image=textures[9];
			else if(BG_TYPE==3)
				image=textures[10];
			else
				image=textures[0];
			break;
		case R.drawable.highlight:
			image=textures[2];
			break;    
		case R.drawable.outline:
			 image=textures[3];
			break;
		case R.drawable.cloud:
			 image=textures[5];
			break;
		case R.drawable.menubutton:
			 image=textures[6];
			break;
		case R.drawable.gamepaused:
			 image=textures[7];
			break;
		case R.drawable.light1:
			image=textureLights[0];
			break;
		case R.drawable.light2:
			 image=textureLights[1];
			break;
		case R.drawable.light3:
			image=textureLights[2];
			break;
		case R.drawable.light4:
			image=textureLights[3];
			break;
		case R.drawable.light5:
			image=textureLights[4];
			break;
		case R.drawable.light6:
			image=textureLights[5];
			break;
		case R.drawable.light7:
			image=textureLights[6];
			break;
		}
		return image;
	}
	
	/**
	 * Replaces each static array with a newly decoded one. The slot each resource lands in is what
	 * the getter switches depend on, so moving a resource means updating the matching getter.
	 * BitmapFactory.decodeResource returns null for a resource it cannot decode, which would leave
	 * that slot null.
	 */
	public static void loadTexture(Context context){
		
		textures=new Bitmap[11];
		textures[0]=BitmapFactory.decodeResource(context.getResources(),R.drawable.woodbg);
		textures[1]=BitmapFactory.decodeResource(context.getResources(),R.drawable.cardback);
		textures[2]=BitmapFactory.decodeResource(context.getResources(),R.drawable.highlight);
		textures[3]=BitmapFactory.decodeResource(context.getResources(),R.drawable.outline);
		textures[4]=BitmapFactory.decodeResource(context.getResources(),R.drawable.joker);
		textures[5]=BitmapFactory.decodeResource(context.getResources(),R.drawable.cloud);
		textures[6]=BitmapFactory.decodeResource(context.getResources(),R.drawable.menubutton);
		textures[7]=BitmapFactory.decodeResource(context.getResources(),R.drawable.gamepaused);
		textures[8]=BitmapFactory.decodeResource(context.getResources(),R.drawable.graybg);
		textures[9]=BitmapFactory.decodeResource(context.getResources(),R.drawable.bluebg);
		textures[10]=BitmapFactory.decodeResource(context.getResources(),R.drawable.background);
		
		//All the black cards
		textureBlackcards=new Bitmap[13];
		textureBlackcards[0]=BitmapFactory.decodeResource(context.getResources(),R.drawable.blacka);
		textureBlackcards[1]=BitmapFactory.decodeResource(context.getResources(),R.drawable.black2);
		textureBlackcards[2]=BitmapFactory.decodeResource(context.getResources(),R.drawable.black3);
		textureBlackcards[3]=BitmapFactory.decodeResource(context.getResources(),R.drawable.black4);
		textureBlackcards[4]=BitmapFactory.decodeResource(context.getResources(),R.drawable.black5);
		textureBlackcards[5]=BitmapFactory.decodeResource(context.getResources(),R.drawable.black6);
		textureBlackcards[6]=BitmapFactory.decodeResource(context.getResources(),R.drawable.black7);
		textureBlackcards[7]=BitmapFactory.decodeResource(context.getResources(),R.drawable.black8);
		textureBlackcards[8]=BitmapFactory.decodeResource(context.getResources(),R.drawable.black9);
		textureBlackcards[9]=BitmapFactory.decodeResource(context.getResources(),R.drawable.black10);
		textureBlackcards[10]=BitmapFactory.decodeResource(context.getResources(),R.drawable.blackj);
		textureBlackcards[11]=BitmapFactory.decodeResource(context.getResources(),R.drawable.blackq);
		textureBlackcards[12]=BitmapFactory.decodeResource(context.getResources(),R.drawable.blackk);
		
		//All the red cards
		textureRedcards=new Bitmap[13];
		textureRedcards[0]=BitmapFactory.decodeResource(context.getResources(),R.drawable.reda);
		textureRedcards[1]=BitmapFactory.decodeResource(context.getResources(),R.drawable.red2);
		textureRedcards[2]=BitmapFactory.decodeResource(context.getResources(),R.drawable.red3);
		textureRedcards[3]=BitmapFactory.decodeResource(context.getResources(),R.drawable.red4);
		textureRedcards[4]=BitmapFactory.decodeResource(context.getResources(),R.drawable.red5);
		textureRedcards[5]=BitmapFactory.decodeResource(context.getResources(),R.drawable.red6);
		textureRedcards[6]=BitmapFactory.decodeResource(context.getResources(),R.drawable.red7);
		textureRedcards[7]=BitmapFactory.decodeResource(context.getResources(),R.drawable.red8);
		textureRedcards[8]=BitmapFactory.decodeResource(context.getResources(),R.drawable.red9);
		textureRedcards[9]=BitmapFactory.decodeResource(context.getResources(),R.drawable.red10);
		textureRedcards[10]=BitmapFactory.decodeResource(context.getResources(),R.drawable.redj);
		textureRedcards[11]=BitmapFactory.decodeResource(context.getResources(),R.drawable.redq);
		textureRedcards[12]=BitmapFactory.decodeResource(context.getResources(),R.drawable.redk);
		
		//The four suits, in both card styles
		textureSuits=new Bitmap[8];
		textureSuits[0]=BitmapFactory.decodeResource(context.getResources(),R.drawable.diamond);
		textureSuits[1]=BitmapFactory.decodeResource(context.getResources(),R.drawable.heart);
		textureSuits[2]=BitmapFactory.decodeResource(context.getResources(),R.drawable.spade);
		textureSuits[3]=BitmapFactory.decodeResource(context.getResources(),R.drawable.club);
		
		// Second suit style, in the same suit order as slots 0 to 3, reached when CARD_TYPE is not
		// 1.
		textureSuits[4]=BitmapFactory.decodeResource(context.getResources(),R.drawable.spitediamond);
		textureSuits[5]=BitmapFactory.decodeResource(context.getResources(),R.drawable.spiteheart);
		textureSuits[6]=BitmapFactory.decodeResource(context.getResources(),R.drawable.spitespade);
		textureSuits[7]=BitmapFactory.decodeResource(context.getResources(),R.drawable.spiteclub);
		
		//Light textures
		textureLights=new Bitmap[7];
		textureLights[0]=BitmapFactory.decodeResource(context.getResources(),R.drawable.light1);
		textureLights[1]=BitmapFactory.decodeResource(context.getResources(),R.drawable.light2);
		textureLights[2]=BitmapFactory.decodeResource(context.getResources(),R.drawable.light3);
		textureLights[3]=BitmapFactory.decodeResource(context.getResources(),R.drawable.light4);
		textureLights[4]=BitmapFactory.decodeResource(context.getResources(),R.drawable.light5);
		textureLights[5]=BitmapFactory.decodeResource(context.getResources(),R.drawable.light6);
		textureLights[6]=BitmapFactory.decodeResource(context.getResources(),R.drawable.light7);
		
		//Alpha numeric set
		textureAlphaNumeric=new Bitmap[35];
		textureAlphaNumeric[0]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number0);
		textureAlphaNumeric[1]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number1);
		textureAlphaNumeric[2]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number2);
		textureAlphaNumeric[3]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number3);
		textureAlphaNumeric[4]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number4);
		textureAlphaNumeric[5]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number5);
		textureAlphaNumeric[6]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number6);
		textureAlphaNumeric[7]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number7);
		textureAlphaNumeric[8]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number8);
		textureAlphaNumeric[9]=BitmapFactory.decodeResource(context.getResources(),R.drawable.number9);
	
		// Letter slots start at 10 right after the digits; B is stored last, at 34, and
		// getTextureText maps it there.
		textureAlphaNumeric[10]=BitmapFactory.decodeResource(context.getResources(),R.drawable.lettera);
		textureAlphaNumeric[11]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterc);
		textureAlphaNumeric[12]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterd);
		textureAlphaNumeric[13]=BitmapFactory.decodeResource(context.getResources(),R.drawable.lettere);
		textureAlphaNumeric[14]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterg);
		textureAlphaNumeric[15]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterh);
		textureAlphaNumeric[16]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letteri);
		textureAlphaNumeric[17]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterk);
		textureAlphaNumeric[18]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterl);
		textureAlphaNumeric[19]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterm);
		textureAlphaNumeric[20]=BitmapFactory.decodeResource(context.getResources(),R.drawable.lettern);
		textureAlphaNumeric[21]=BitmapFactory.decodeResource(context.getResources(),R.drawable.lettero);
		textureAlphaNumeric[22]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterp);
		textureAlphaNumeric[23]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterr);
		textureAlphaNumeric[24]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letters);
		textureAlphaNumeric[25]=BitmapFactory.decodeResource(context.getResources(),R.drawable.lettert);
		textureAlphaNumeric[26]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letteru);
		textureAlphaNumeric[27]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterv);
		textureAlphaNumeric[28]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterw);
		textureAlphaNumeric[29]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterx);
		textureAlphaNumeric[30]=BitmapFactory.decodeResource(context.getResources(),R.drawable.lettery);
		textureAlphaNumeric[31]=BitmapFactory.decodeResource(context.getResources(),R.drawable.colon);
		textureAlphaNumeric[32]=BitmapFactory.decodeResource(context.getResources(),R.drawable.space);
		textureAlphaNumeric[33]=BitmapFactory.decodeResource(context.getResources(),R.drawable.apostrophy);
		textureAlphaNumeric[34]=BitmapFactory.decodeResource(context.getResources(),R.drawable.letterb);
	}
	
	/**
	 * Release the texture from the memory
	 */
	public static void releaseTexture(){
		// Recycles every slot of every array, last slot first. Any exception, such as a null slot
		// or arrays never loaded, is swallowed and ends the remaining loops, so later arrays stay
		// unrecycled. The arrays keep their references, so getters go on returning the recycled
		// bitmaps until loadTexture runs again.
		try{
		for(int ii=textures.length-1;ii>=0;ii--){
			textures[ii].recycle();
		}
		
		for(int ii=textureBlackcards.length-1;ii>=0;ii--){
			textureBlackcards[ii].recycle();
		}
		for(int ii=textureRedcards.length-1;ii>=0;ii--){
			textureRedcards[ii].recycle();
		}
		for(int ii=textureSuits.length-1;ii>=0;ii--){
			textureSuits[ii].recycle();
		}
		for(int ii=textureLights.length-1;ii>=0;ii--){
			textureLights[ii].recycle();
		}
		for(int ii=textureAlphaNumeric.length-1;ii>=0;ii--){
			textureAlphaNumeric[ii].recycle();
		}
		}catch(Exception e){
			//do nothing     
		}
	}
}
