/*
 * Drives game_2 by sending key codes to a fresh GameScreen and reading its fields back, waiting on
 * the screen's own running loop rather than stepping it. boot starts one headless emulator, start
 * and play walk from the language choice to the menu or a running Play, and enemy plants one foe
 * near the plane. Each test first writes the stored slots it depends on through Record.
 */
package game;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* what game_2 offers, each on a GameScreen of the MIDlet running in MicroEmulator's headless mode */
public class GameTest {
	static game_2 midlet;
	GameScreen gs;

	/**
	 * Polls every 25 ms for at most 400 tries, about ten seconds, then asserts once more so that a
	 * timeout fails the test.
	 */
	static void waitFor(BooleanSupplier b) throws InterruptedException
	{
		for(int i=0;i<400 && !b.getAsBoolean();i++) Thread.sleep(25);
		assertTrue(b.getAsBoolean());
	}

	/* a key held as long as a thumb does */
	static void key(GameScreen gs,int code) throws InterruptedException
	{
		// The pauses let the screen's loop see the press before the release clears it, and keep
		// presses apart; -1 to -4 are up, down, left and right, and -5 is fire.
		gs.keyPressed(code);
		Thread.sleep(120);
		gs.keyReleased(code);
		Thread.sleep(80);
	}

	@BeforeClass
	public static void boot() throws InterruptedException
	{
		// Returning early keeps one emulator and one MIDlet for every test class that calls boot.
		if(midlet!=null) return;
		Headless.main(new String[]{"--usesystemclassloader","game.game_2"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof game_2);
		midlet=(game_2)MIDletBridge.getCurrentMIDlet();
	}

	static Record store(int i,int v)
	{
		Record r=new Record();
		r.saveInt(i,v);
		r.saveInfo();
		return r;
	}

	/* a new GameScreen, as game_2.startApp makes it; lang 0 fr .. 5 pt */
	static GameScreen start(int lang) throws InterruptedException
	{
		GameScreen gs=new GameScreen(midlet);
		Display.getDisplay(midlet).setCurrent(gs);
		waitFor(() -> gs.bRunning);	//the language choice runs
		// Each down press moves the choice one language on from fr; sc being set marks the loading
		// as done.
		for(int i=0;i<lang;i++) key(gs,-2);
		key(gs,-5);
		waitFor(() -> gs.sc!=null);
		Thread.sleep(100);
		return gs;
	}

	/* pilot 0, the level at the top of the list after ups presses */
	Play play(int ups) throws InterruptedException
	{
		gs=start(2);
		key(gs,-5);
		key(gs,-5);
		for(int i=0;i<ups;i++) key(gs,-1);
		key(gs,-5);
		waitFor(() -> gs.play!=null);
		return gs.play;
	}

	/* one enemy, dx,dy from the plane */
	static void enemy(Play p,int dx,int dy)
	{
		// The map y is the view's top plus the plane's screen y, so the enemy shows dy pixels from
		// the plane; type 0 moves only with the scroll.
		p.iObjX[0]=p.iShipX+dx;
		p.iObjY[0]=p.iScrollY+p.iShipY+dy;
		p.iObjType[0]=0;
		p.bObjAlive[0]=true;
		p.iNofObj=1;
	}

	/* the screen of a test that ended idles */
	@After
	public void stop() { if(gs!=null) { gs.runMenu=false; gs.playGame=false; } }

	@Test
	public void languageScreenShowsChoiceWrapsAndLoadsTexts() throws InterruptedException
	{
		gs=new GameScreen(midlet);
		Display.getDisplay(midlet).setCurrent(gs);
		waitFor(() -> gs.bRunning);	//the language choice runs
		key(gs,-1);
		// Up from fr wraps to pt, the last; the two downs then reach fr and de.
		assertEquals(5,gs.iChoosedLang);
		key(gs,-2);
		key(gs,-2);
		Image img=Image.createImage(176,204);
		gs.paint(img.getGraphics());
		int []rgb=new int[2];
		img.getRGB(rgb,0,1,88,25+25*1+10,1,1);
		img.getRGB(rgb,1,1,88,25+25*2+10,1,1);
		assertEquals(0xE6E6E6,rgb[0]&0xFFFFFF);	//de selected
		assertEquals(0x320707,rgb[1]&0xFFFFFF);	//en not
		key(gs,56);
		key(gs,-6);
		waitFor(() -> gs.sc!=null);
		assertEquals("Play",gs.mu.sTrad[9]);
	}

	@Test
	public void introThenLoadingThenMenu() throws InterruptedException
	{
		gs=start(0);
		assertEquals(0,gs.iShowIntroscreen);
		assertNotNull(gs.rs);
		assertEquals("Jouer",gs.mu.sTrad[9]);
		assertTrue(gs.runMenu);
		assertEquals(0,gs.iMenu);
	}

	@Test
	public void menuWrapsAndSkipsMusicWithoutSound() throws InterruptedException
	{
		gs=start(2);
		key(gs,-1);
		assertEquals(4,gs.iMenu);
		key(gs,-2);
		key(gs,-2);
		assertEquals(1,gs.iMenu);
		gs.mu.bUseOptions=false;
		// With bUseOptions off, item 2 is skipped both ways: '8' goes from 1 to 3 and '2' goes
		// back to 1.
		key(gs,56);
		assertEquals(3,gs.iMenu);
		key(gs,50);
		assertEquals(1,gs.iMenu);
	}

	@Test
	public void musicSwitchIsStoredAndReadBack() throws InterruptedException
	{
		store(3,0);
		gs=start(2);
		gs.mu.bUseOptions=true;
		key(gs,-2);
		key(gs,-2);
		key(gs,-5);
		waitFor(() -> !gs.mu.useMusic);
		assertEquals(1,new Record().loadInt(3));
		stop();
		gs=start(2);
		assertFalse(gs.mu.useMusic);
	}

	@Test
	public void recordsShowTheTableThenBack() throws InterruptedException
	{
		Record r=new Record();
		r.addHiscore(r.getHiscoreScore(0)+1,"ZED");
		r.saveInfo();
		gs=start(2);
		key(gs,-2);
		key(gs,-5);
		assertEquals(20,gs.iMenu);
		assertEquals("ZED",gs.rs.getHiscorePseudo(0));
		key(gs,-5);
		assertEquals(1,gs.iMenu);
	}

	@Test
	public void helpTurnsFourPagesThenMenu() throws InterruptedException
	{
		gs=start(2);
		key(gs,-1);
		key(gs,-1);
		key(gs,-5);
		assertEquals(21,gs.iMenu);
		for(int i=22;i<=24;i++) { key(gs,53); assertEquals(i,gs.iMenu); }
		key(gs,-5);
		assertEquals(3,gs.iMenu);
	}

	@Test
	public void pilotSlidesInAndOutThenBack() throws InterruptedException
	{
		gs=start(2);
		key(gs,-5);
		assertEquals(5,gs.iMenu);
		key(gs,-4);
		waitFor(() -> !gs.bShipMove);
		assertEquals(2,gs.iShipNr);
		key(gs,-3);
		waitFor(() -> !gs.bShipMove);
		assertEquals(0,gs.iShipNr);
		key(gs,-7);
		assertEquals(0,gs.iMenu);
		assertEquals("Pishel",gs.sPilot);
	}

	@Test
	public void levelListOffersOnlyUnlockedLevels() throws InterruptedException
	{
		// Slot 0 at 2 makes levels 0 to 2 choosable, so up wraps from 0 to 2 and down wraps back
		// to 0.
		store(0,2);
		gs=start(2);
		key(gs,-5);
		key(gs,-5);
		assertEquals(6,gs.iMenu);
		key(gs,-1);
		assertEquals(2,gs.iStartLevel);
		key(gs,-2);
		assertEquals(0,gs.iStartLevel);
		key(gs,-7);
		assertEquals(5,gs.iMenu);
	}

	@Test
	public void playScrollsMovesShootsScoresAndCostsLives() throws InterruptedException
	{
		store(4,7734);
		Play p=play(0);
		int y=p.iScrollY,x=p.iShipX;
		enemy(p,0,-60);
		gs.keyPressed(-4);
		waitFor(() -> p.iShipX>x);
		gs.keyReleased(-4);
		// Placing it again keeps it straight above the moved plane, because the scroll brings it
		// one pixel nearer each frame; a hit on type 0 scores (0+1)*10.
		enemy(p,0,-60);
		gs.keyPressed(-5);
		waitFor(() -> p.iScore==10);
		gs.keyReleased(-5);
		assertTrue(p.iScrollY<y);
		enemy(p,0,0);
		waitFor(() -> p.iLives==2);
	}

	@Test
	public void levelDoneUnlocksAndStoresTheNextLevel() throws InterruptedException
	{
		store(0,0);
		store(4,7734);
		Play p=play(0);
		// With no enemies and one pixel left, the next frame finishes level 0 and loads level 1 at
		// its map's bottom; waiting on both fields avoids reading in the middle of load.
		p.iNofObj=0;
		p.iScrollY=1;
		waitFor(() -> p.iLevel==1 && p.iScrollY>0);	//the next level starts at its bottom
		assertEquals(1,gs.iLevelsDone[0]);
		assertEquals(1,new Record().loadInt(0));
	}

	@Test
	public void gameOverWithHiscoreTakesTheName() throws InterruptedException
	{
		store(4,7734);
		Play p=play(0);
		p.iScore=new Record().getHiscoreScore(0)+10;
		p.iLives=1;
		enemy(p,0,0);
		waitFor(() -> gs.iMenu==30 && gs.keyboard!=null);
		// Right moves the cursor from A to B, so three fire presses write BBB.
		key(gs,-4);
		for(int i=0;i<3;i++) key(gs,-5);
		waitFor(() -> gs.iMenu==20);
		assertEquals("BBB",new Record().getHiscorePseudo(0));
	}

	@Test
	public void lastLevelWonTakesTheNameThenShowsTheCredits() throws InterruptedException
	{
		store(0,4);
		store(4,7734);
		// Slot 0 at 4 unlocks level 4, and one up press from the top of the list wraps to it.
		Play p=play(1);
		assertEquals(4,p.iLevel);
		p.iScore=new Record().getHiscoreScore(0)+10;
		p.iNofObj=0;
		p.iScrollY=1;
		waitFor(() -> gs.iMenu==30);
		for(int i=0;i<3;i++) key(gs,-5);
		waitFor(() -> gs.iMenu==40 && !gs.bWonLastLevel);
		assertEquals("AAA",new Record().getHiscorePseudo(0));
		gs.iEndTexty=-10000;
		waitFor(() -> gs.iMenu==0);
	}

	@Test
	public void tutorialShowsOnceWithThePilotsName() throws InterruptedException
	{
		// Slot 4 at 0 turns the tutorial on; it keeps the map still, since Play.run returns before
		// scrolling, and the game stores 7734 there afterwards.
		store(4,0);
		Play p=play(0);
		assertTrue(p.bTutorial);
		assertEquals("Pishel",gs.mu.sTrad[61]);
		int y=p.iScrollY;
		Thread.sleep(200);
		assertEquals(y,p.iScrollY);
		p.iTutorial=Play.TUTPAGES*Play.TUTFRAMES-1;
		waitFor(() -> !p.bTutorial);
		p.iLives=1;
		enemy(p,0,0);
		waitFor(() -> gs.runMenu);
		assertFalse(gs.bTutorial);
		assertEquals(7734,new Record().loadInt(4));
	}

	@Test
	public void cheatCodeStartsTheBonusLevelOnce() throws InterruptedException
	{
		store(4,7734);
		gs=start(2);
		for(int i=0;i<MultiOutPut.CHEATCODE.length();i++) key(gs,MultiOutPut.CHEATCODE.charAt(i));
		waitFor(() -> gs.play!=null);
		Play p=gs.play;
		assertEquals(5,p.iLevel);
		p.iLives=1;
		enemy(p,0,0);
		waitFor(() -> gs.runMenu);
		// The pause checks that no second bonus game starts, since Play.load clears bCheatCode.
		Thread.sleep(300);
		assertNull(gs.play);
		assertEquals(0,gs.iMenu);
	}
}
