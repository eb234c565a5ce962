/*
 * Bridges the MIDlet lifecycle to one lazily built Main: the first startApp creates and starts it,
 * later calls show it again, and pause and destroy are passed to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
    private Main main = null;

    protected void startApp() {
        if (main == null) {
            main = new Main(this);
            main.start();
        } else {
            Display.getDisplay(this).setCurrent(main);
        }
    }

    protected void pauseApp() {
        if (main != null) {
            main.doPause();
        }
        // Paused is reported even when Main was never built.
        notifyPaused();
    }

    protected void destroyApp(boolean unconditional) {
        if (main != null) {
            main.destroyApp(true);
        }
    }
}
