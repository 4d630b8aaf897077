/*
 * Checks the pieces the screens rely on, each called directly in the booted host: Image2 frames
 * and anchors, MultiOutPut keys and the cheat, the language files, Record's hiscores and Keyboard.
 */
package game;

import static org.junit.Assert.*;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/* the rules the game rests on, in the running host */
public class RulesTest {
	@BeforeClass
	public static void boot() throws InterruptedException { GameTest.boot(); }

	static int pixel(Image img,int x,int y)
	{
		int []rgb=new int[1];
		img.getRGB(rgb,0,1,x,y,1,1);
		// Masks off the alpha byte so colours compare as plain RGB.
		return rgb[0]&0xFFFFFF;
	}

	@Test
	public void framesAreCutRowByRowAndAnchored()
	{
		Image img=Image.createImage(176,204);
		Graphics g=img.getGraphics();
		Image2 flags=new Image2("/gfx/flags.png",2,6,false);
		// With two frames in a row, frame 3 is the second cell of the second row; drawn at the
		// origin, the 60-pixel frame ends at x 59 and leaves the blank image white at 60.
		flags.drawFrame(g,0,0,3,0);	//de, not selected
		assertEquals(60,flags.dx);
		assertEquals(0x393939,pixel(img,59,21));
		assertEquals(0xFFFFFF,pixel(img,60,21));
		Image2 ship=new Image2("/gfx/avion0.png",1,1,true);
		// Negative coordinates count from the far edges, -1 being 175 and 203 here, and anchor
		// 32|8 puts the image's bottom-right corner there, so its last pixel is 174,202.
		ship.draw(g,-1,-1,32|8);
		assertEquals(0xDCDC28,pixel(img,174,202));
		assertEquals(0xFFFFFF,pixel(img,175,202));
		assertEquals(0xFFFFFF,pixel(img,174,203));
		// Flag 2 centres the ship across the screen and adds x, so its 24-pixel width starts at
		// column 86.
		ship.draw(g,10,100,2);	//(176-24)/2+10
		assertEquals(0xDCDC28,pixel(img,86,100));
		assertEquals(0xFFFFFF,pixel(img,85,100));
		ship.drawCentered(g,30,150);
		assertEquals(0xDCDC28,pixel(img,18,138));
		assertEquals(0xFFFFFF,pixel(img,17,138));
		Image2 none=new Image2("/gfx/none.png",1,1,true);
		// A missing file leaves loaded false, and drawing it must still return without an
		// exception.
		assertFalse(none.loaded);
		none.draw(g,0,0);
	}

	@Test
	public void keysMapAndTheCheatNeedsItsWholeSequence()
	{
		MultiOutPut mu=new MultiOutPut(176,204,2);
		int []codes={-1,-2,-3,-4,-5,-6,-7,48,57};
		for(int i=0;i<codes.length;i++) mu.keyPressed(codes[i]);
		assertTrue(mu.up && mu.down && mu.left && mu.right && mu.key_num[5] && mu.menu_left && mu.menu_right && mu.key_num[0] && mu.key_num[9]);
		mu.keyReleased(-3);
		assertFalse(mu.left);
		assertTrue(mu.right);
		mu.resetKeys();
		assertFalse(mu.right || mu.key_num[9]);
		mu.keyPressed('1');
		mu.keyPressed('3');
		mu.keyPressed('4');
		mu.keyPressed('9');
		mu.keyPressed('7');
		// Five digits that are not the code leave bCheatCode off; the whole CHEATCODE sequence
		// then sets it.
		assertFalse(mu.bCheatCode);
		for(int i=0;i<MultiOutPut.CHEATCODE.length();i++) mu.keyPressed(MultiOutPut.CHEATCODE.charAt(i));
		assertTrue(mu.bCheatCode);
	}

	@Test
	public void everyLanguageFillsEveryIndexInItsPlace() throws Exception
	{
		String []lang={"fr","de","en","es","it","pt"};
		for(int l=0;l<lang.length;l++)
		{
			InputStream is=getClass().getResourceAsStream("/lang/"+lang[l]+".txt");
			int lines=0,c;
			while((c=is.read())!=-1) if(c=='\n') lines++;
			assertEquals(lang[l],MultiOutPut.MAXNOFTRADS,lines);
			MultiOutPut mu=new MultiOutPut(176,204,2);
			mu.loadTradManually(lang[l]);
			assertEquals("Pishel",mu.sTrad[21]);
			assertEquals("Koutin",mu.sTrad[24]);
			assertEquals("Garsiny",mu.sTrad[27]);
			int slots=0;
			for(int i=54;i<=264;i++) if(mu.sTrad[i].equals("ABCDEF")) slots++;
			assertEquals(2,slots);
			int []used={0,2,3,8,9,14,30,34,35,37,53,54,265,305};
			for(int i=0;i<used.length;i++) assertTrue(lang[l]+used[i],mu.sTrad[used[i]].length()>0);
		}
	}

	@Test
	public void hiscoresKeepTheirRankAndEverythingIsReadBack()
	{
		Record r=new Record();
		for(int i=0;i<Record.NOFHISCORES;i++) r.addHiscore(100-i*10,"P"+i);	//100 90 80 70 60
		assertFalse(r.entersHiscore(r.getHiscoreScore(Record.NOFHISCORES-1)));
		assertTrue(r.entersHiscore(r.getHiscoreScore(Record.NOFHISCORES-1)+1));
		// Tying the lowest score does not enter; 85 lands at rank 2, which pushes 80 and 70 down
		// and drops 60 from the table.
		r.addHiscore(85,"NEW");
		r.saveInt(2,3);
		r.saveInfo();
		Record back=new Record();
		assertEquals("NEW",back.getHiscorePseudo(2));
		assertEquals(85,back.getHiscoreScore(2));
		assertEquals(80,back.getHiscoreScore(3));
		assertEquals(70,back.getHiscoreScore(4));
		assertEquals(3,back.loadInt(2));
	}

	@Test
	public void nameEntryWrapsAndTakesTheName()
	{
		MultiOutPut mu=new MultiOutPut(176,204,2);
		Keyboard kb=new Keyboard(176,204,10,55,166,160,40,170,mu,"",3);
		// Of 28 signs in rows of 7, left from A wraps to the last, '-'; down adds 7 and wraps to
		// G, right gives H, and the third letter makes run return false.
		mu.left=true;	//from A to the last sign
		assertTrue(kb.run());
		mu.key_num[5]=true;
		assertTrue(kb.run());
		mu.down=true;	//down from the last row to the first
		kb.run();
		mu.key_num[5]=true;
		kb.run();
		mu.key_num[6]=true;
		kb.run();
		mu.key_num[5]=true;
		assertFalse(kb.run());
		assertEquals("-GH",mu.sName);
	}
}
