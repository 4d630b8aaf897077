/*
 * Runs the game as a MIDlet: it reads the language from the application property, which is shared
 * through the static sLang, and shows a new GameScreen on start; quit either shows a fresh
 * GameScreen or ends the MIDlet.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet {

    private Displayable previousDisplayable;

    private GameScreen gameScreen;
    public boolean bRestartGame = false;    

    public static String sLang = null;

    public game_2() {
        // Falls back to "en" when the property is absent.
        String s = getAppProperty("gamelet-Language");
        if (s == null) {
            s = "en";
        }

        sLang = s;
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void quit() {
        // The old references are cleared before the collector runs, so the previous GameScreen is
        // unreachable before a new one is built.
        if (bRestartGame) {
            gameScreen = null;
            previousDisplayable = null;

            for (int i = 0; i < 100; i++) {
                System.gc();
            }
            previousDisplayable = Display.getDisplay(this).getCurrent();
            gameScreen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(gameScreen);
        } else {
            destroyApp(false);
            notifyDestroyed();
        }
    }

    public void startApp() {
        previousDisplayable = Display.getDisplay(this).getCurrent();
        gameScreen = new GameScreen(this);
        Display.getDisplay(this).setCurrent(gameScreen);
    } 
}
