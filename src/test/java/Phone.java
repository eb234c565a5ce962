import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts Midlet in MicroEmulator, headless, with the handset from stubs/, and presses its keys
 * through the phone's event queue, as the phone does.
 */
public class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static final int SOFT1 = 21, SOFT2 = 22, KEY1 = 49, KEY2 = 50;

	static MIDlet midlet;
	static Display display;
	static DisplayAccess displayAccess;
	static Main main;

	/**
	 * Starts the MIDlet anew, on an empty record store unless blnKeepStore, skips the splash and
	 * waits for the title. The emulator itself starts once per JVM.
	 */
	static Main start(boolean blnKeepStore) throws Exception {
		if (midlet != null) {
			// Ends the running MIDlet the way the phone does, so that its events stop.
			MIDletContext context = MIDletBridge.getMIDletContext(midlet);
			if (context != null) {
				context.getMIDletAccess().destroyApp(true);
			}
			if (!blnKeepStore) {
				try {
					RecordStore.deleteRecordStore("backgammon");
				} catch (Exception e) {
				}
			}
		}
		// A start on the phone is a new VM, where the static fields begin at their defaults.
		Score.nTotalMoney = new int[Score.COUNT];
		Score.nTotalWin = new int[Score.COUNT];
		Score.nTotalLose = new int[Score.COUNT];
		Score.board = new byte[Main.BOARD_SIZE];
		Score.dice = new byte[4];
		Score.currentPlayer = Score.gameState = Score.nContinueFlag = Score.nDoubleAuthority = Score.nCurrentBetMoney = 0;
		Score.blnPlayComputer = false;
		Score.nPlayer2CharacterID = 1;
		Main.bySettings = new byte[4];
		Main.currentSound = null;
		if (midlet == null) {
			Headless.main(new String[] {"--device", "handset/device.xml", "--appclassloader", "system", "Midlet"});
		} else {
			Method m = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
			m.setAccessible(true);
			m.invoke(MIDletBridge.getMicroEmulator(), Midlet.class, null);
		}
		final MIDlet previous = midlet;
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Midlet && MIDletBridge.getCurrentMIDlet() != previous
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Main);
		midlet = MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		displayAccess = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		main = (Main) display.getCurrent();
		waitFor(() -> main.nState != Main.STATE_NOKIA);
		if (main.nState == Main.STATE_COM2US) {
			press(FIRE);
		}
		waitFor(() -> main.nState == Main.STATE_TITLE);
		return main;
	}

	static void press(int... keys) {
		for (int key : keys) {
			displayAccess.keyPressed(key);
			displayAccess.keyReleased(key);
			onEventThread(() -> { });
		}
	}

	/** Runs r on the phone's event thread, after the events queued before it. */
	static void onEventThread(Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		display.callSerially(() -> {
			r.run();
			done.countDown();
		});
		// A MIDlet that has ended runs no more events.
		waitFor(() -> {
			try {
				return done.await(20, TimeUnit.MILLISECONDS) || MIDletBridge.getMIDletContext(midlet) == null;
			} catch (InterruptedException e) {
				return false;
			}
		});
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				fail(e.toString());
			}
		}
	}

	static void waitForGameState(int nGameState) {
		waitFor(() -> main.nState == Main.STATE_GAME && main.nGameState == nGameState);
	}

	/** The strings that one paint of the current screen draws. */
	static String screen() {
		final Text g = new Text();
		onEventThread(() -> main.paint(g));
		return g.text.toString();
	}

	/** Records the strings; everything else draws nothing. */
	static class Text extends Graphics {
		StringBuffer text = new StringBuffer();

		public void drawString(String str, int x, int y, int anchor) {
			text.append(str).append('\n');
		}

		public void drawImage(Image img, int x, int y, int anchor) {
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void setClip(int x, int y, int width, int height) {
		}

		public void setColor(int RGB) {
		}

		public void setFont(Font font) {
		}
	}
}
