/*
 * Holds the screen size, the text table read from a per-language resource, the fonts, the key
 * state and the music players that the other classes draw and poll through. Canvas key events pass
 * through keyPressed and keyReleased into flags that game loops read and clear with resetKeys.
 * Printing goes through cheatPrint, which places text with anchorX and anchorY against the static
 * screen size. The constructor sets that size, so it must run before any anchoring; a slot must be
 * loaded with loadMidiWaveFile before startMusic can play it.
 */
package game;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/* texts in six languages, fonts, printing, keys, cheat code and music */
public class MultiOutPut {
	static final int MAXNOFTRADS=306;
	static final String CHEATCODE="1397";	//digits the menu does not use
	/**
	 * Static so the static anchor methods, which Image2 also calls, can read the size; the
	 * constructor overwrites these defaults.
	 */
	static int iScreenWi=176,iScreenHe=204;

	String []sTrad=new String[MAXNOFTRADS];
	Font []fonts;
	int []iCharSizeY;
	int iActualFont=0;

	boolean []key_num=new boolean[10];
	boolean up,down,left,right,menu_left,menu_right;
	boolean bCheatCode=false;
	String sTyped="";	//the last digits typed
	String sName="";

	Player []players=new Player[2];
	int iActualMusic=0;
	boolean useMusic=true;
	boolean bUseOptions=false;	//music players could be made

	public MultiOutPut(int width,int height,int nofFonts)
	{
		iScreenWi=width;
		iScreenHe=height;
		fonts=new Font[nofFonts];
		iCharSizeY=new int[nofFonts];
		for(int i=0;i<nofFonts;i++)
		{
			// Font 0 is small and plain; every other index gets bold medium.
			if(i==0) fonts[i]=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
			else fonts[i]=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
			iCharSizeY[i]=fonts[i].getHeight();
		}
		// Every text starts empty, so an index the language file does not reach prints nothing
		// instead of failing on null.
		for(int i=0;i<MAXNOFTRADS;i++) sTrad[i]="";
	}

	/* one text a line in /lang/<lang>.txt */
	public void loadTradManually(String lang)
	{
		int i=0;
		try
		{
			InputStream is=getClass().getResourceAsStream("/lang/"+lang+".txt");
			InputStreamReader r=new InputStreamReader(is,"UTF-8");
			StringBuffer sb=new StringBuffer();
			int c;
			// A last line with no closing newline is never stored.
			while(i<MAXNOFTRADS && (c=r.read())!=-1)
			{
				// A line ends at '\n'; '\r' is skipped, so files with CRLF line ends give the same
				// texts.
				if(c=='\n') { sTrad[i++]=sb.toString(); sb.setLength(0); }
				else if(c!='\r') sb.append((char)c);
			}
			r.close();
		}
		catch(Exception e) { System.out.println("loadTrad "+lang+" Exception: "+e); }
		// Also reached after an exception, and it reports how many lines were stored before it.
		if(i<MAXNOFTRADS) System.out.println("Texts "+lang+": only "+i+" lines");
	}

	public void setFont(int font) { iActualFont=font; }

	/* anchor 2: centred across the screen, x an offset; 8: right edge |x| from the screen's right */
	static int anchorX(int x,int w,int anchor)
	{
		// Example: screen 176, text width 40, x 0 gives (176-40)/2+0 = 68.
		if((anchor&2)!=0) return ((iScreenWi-w)>>1)+x;
		// Example: screen 176, width 40, x 5 or -5 gives 176-5-40 = 131.
		if((anchor&8)!=0) return iScreenWi-Math.abs(x)-w;
		return x;
	}

	/* anchor 32: bottom edge |y| from the screen's bottom */
	static int anchorY(int y,int h,int anchor)
	{
		if((anchor&32)!=0) return iScreenHe-Math.abs(y)-h;
		return y;
	}

	public void print(Graphics g,int x,int y,int index) { cheatPrint(g,x,y,sTrad[index],0); }

	public void print(Graphics g,int x,int y,int index,int anchor) { cheatPrint(g,x,y,sTrad[index],anchor); }

	public void printValue(Graphics g,int x,int y,int value,int anchor) { cheatPrint(g,x,y,""+value,anchor); }

	public void cheatPrint(Graphics g,int x,int y,String s) { cheatPrint(g,x,y,s,0); }

	public void cheatPrint(Graphics g,int x,int y,String s,int anchor)
	{
		Font f=fonts[iActualFont];
		g.setFont(f);
		g.setColor(255,255,255);
		g.drawString(s,anchorX(x,f.stringWidth(s),anchor),anchorY(y,f.getHeight(),anchor),Graphics.TOP|Graphics.LEFT);
	}

	public void keyPressed(int keyCode)
	{
		setKey(keyCode,true);
		if(keyCode>=48 && keyCode<=57)
		{
			sTyped+=(char)keyCode;
			// Only the last four digits are kept: after typing 2,1,3,9,7 the buffer holds "1397".
			if(sTyped.length()>CHEATCODE.length()) sTyped=sTyped.substring(1);
			if(sTyped.equals(CHEATCODE)) { bCheatCode=true; sTyped=""; }
		}
	}

	public void keyReleased(int keyCode) { setKey(keyCode,false); }

	/* an arrow stays set while held */
	void setKey(int keyCode,boolean b)
	{
		// Codes 48 to 57 are the characters '0' to '9'.
		if(keyCode>=48 && keyCode<=57) key_num[keyCode-48]=b;
		if(keyCode==-1) up=b;
		if(keyCode==-2) down=b;
		if(keyCode==-3) left=b;
		if(keyCode==-4) right=b;
		// Fire sets the same flag as digit 5, so a check of key_num[5] accepts either key.
		if(keyCode==-5) key_num[5]=b;	//fire
		if(keyCode==-6) menu_left=b;
		if(keyCode==-7) menu_right=b;
	}

	public void resetKeys()
	{
		for(int i=0;i<10;i++) key_num[i]=false;
		up=down=left=right=menu_left=menu_right=false;
	}

	public void loadMidiWaveFile(String file,boolean bMidi,boolean bLoop,int slot)
	{
		try
		{
			InputStream is=getClass().getResourceAsStream(file);
			players[slot]=Manager.createPlayer(is,bMidi?"audio/midi":"audio/x-wav");
			players[slot].realize();
			// A loop count of -1 makes the player repeat without end.
			if(bLoop) players[slot].setLoopCount(-1);
			bUseOptions=true;
		}
		catch(Exception e) { System.out.println("Could not load "+file+": "+e); }
	}

	public void startMusic(int slot)
	{
		// The old slot is stopped before the new slot becomes current; otherwise both could play.
		stopMusic();
		iActualMusic=slot;
		startMusic();
	}

	/* nothing starts while the music is switched off */
	public void startMusic()
	{
		// Silently does nothing while music is off or the slot was never loaded.
		if(!useMusic || players[iActualMusic]==null) return;
		try { players[iActualMusic].start(); }
		catch(Exception e) { System.out.println("startMusic Exception: "+e); }
	}

	public void stopMusic()
	{
		if(players[iActualMusic]==null) return;
		try { players[iActualMusic].stop(); }
		catch(Exception e) { System.out.println("stopMusic Exception: "+e); }
	}
}
