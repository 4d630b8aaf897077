/*
 * Loads a picture resource either at construction or on the first draw, cuts it into a grid of
 * equal frames, and draws one frame through drawRegion at a spot placed by MultiOutPut's anchor
 * rules. deLoad drops the image, so the next draw loads it again.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/* a picture cut into framesX*framesY frames, numbered row by row */
public class Image2 {
	Image I=null;
	String sFile;
	int iFramesX,iFramesY;
	boolean loaded=false;
	int dx,dy;	//size of one frame

	public Image2(String file,int framesX,int framesY,boolean loadNow)
	{
		sFile=file;
		iFramesX=framesX;
		iFramesY=framesY;
		if(loadNow) load();
	}

	public void load()
	{
		try
		{
			I=Image.createImage(sFile);
			// Integer division drops leftover pixels: a 100-pixel-wide picture with 3 frames gives
			// dx 33, and the last pixel column is never drawn.
			dx=I.getWidth()/iFramesX;
			dy=I.getHeight()/iFramesY;
			loaded=true;
		}
		catch(Exception e) { System.out.println("Image2 could not load "+sFile+": "+e); }
	}

	public void deLoad() { I=null; loaded=false; }

	public void draw(Graphics g,int x,int y) { drawFrame(g,x,y,0,0); }

	public void draw(Graphics g,int x,int y,int anchor) { drawFrame(g,x,y,0,anchor); }

	public void drawCentered(Graphics g,int x,int y)
	{
		if(!loaded) load();
		drawFrame(g,x-(dx>>1),y-(dy>>1),0,0);
	}

	public void drawFrame(Graphics g,int x,int y,int frame,int anchor)
	{
		if(!loaded) load();
		// If loading failed, nothing is drawn, since dx and dy were never set.
		if(!loaded) return;
		// Frames count row by row: with iFramesX 4, frame 6 is column 6%4=2 and row 6/4=1, so the
		// source corner is (2*dx, dy).
		g.drawRegion(I,(frame%iFramesX)*dx,(frame/iFramesX)*dy,dx,dy,Sprite.TRANS_NONE,
			MultiOutPut.anchorX(x,dx,anchor),MultiOutPut.anchorY(y,dy,anchor),Graphics.TOP|Graphics.LEFT);
	}
}
