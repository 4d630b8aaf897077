/*
 * Checks both ways out of the game: the right soft key during play leaves that screen, and the
 * menu's last item ends the MIDlet.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LeaveTest {
	@Test
	public void rightSoftKeyInPlayAndExitInMenuEndTheMidlet() throws InterruptedException
	{
		GameTest.boot();
		game_2 midlet=GameTest.midlet;
		midlet.bRestartGame=true;	//quit makes a new screen instead of ending
		GameTest t=new GameTest();
		t.play(0);
		GameTest.key(t.gs,-7);
		GameTest.waitFor(() -> Display.getDisplay(midlet).getCurrent()!=t.gs);

		midlet.bRestartGame=false;
		GameScreen gs=GameTest.start(2);
		// Up wraps the menu to its last item, exit.
		GameTest.key(gs,-1);
		GameTest.key(gs,-5);
		GameTest.waitFor(() -> MIDletBridge.getCurrentMIDlet()!=midlet);
	}
}
