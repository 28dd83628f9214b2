/*
 * Starts MicroEmulator once, with user.home moved under target/home, then launches the VShootK
 * MIDlet by class name. It reaches the game's static fields by reflection, resolving class names
 * through the running MIDlet's class loader, so start must come before get, set or press. Keys go
 * in through the emulator's DisplayAccess, and press waits until the game's key queue or held-key
 * state shows that the game took them. waitFor polls a Check every 20 ms and throws AssertionError
 * at its time limit; every wait in the tests rests on it.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the MIDlet VShootK in MicroEmulator, as the README's start does, and reaches the game's
 * own state through the class loader the emulator loads it with.
 */
class Game {
	// key codes of the emulated phone
	static final int SOFT_LEFT = -6, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;

	/**
	 * The emulator's Common singleton; it stays null until emulator has run Main.main, which is
	 * how emulator does that only once.
	 */
	private static Common common;
	static MIDlet midlet;

	// the emulator's home, apart from the player's own record stores
	private static final File HOME = new File("target/home");

	/** Opens the emulator's window, once. */
	static void emulator() throws Exception {
		if (common == null) {
			// Set before Main.main, so the .microemulator folder that deleteStores clears lies
			// under HOME.
			System.setProperty("user.home", HOME.getAbsolutePath());
			Main.main(new String[0]);
			// Main.main returns nothing, so the instance is read from Common's private static
			// field.
			Field f = Common.class.getDeclaredField("instance");
			f.setAccessible(true);
			common = (Common) f.get(null);
		}
	}

	/** Starts the game anew, from an empty record store unless keepStore, and waits for its title. */
	static void start(boolean keepStore) throws Exception {
		emulator();
		if (midlet != null) {
			// the last game's loop never ends; halted, it draws no more
			set("Canvas", "halt", true);
		}
		if (!keepStore) {
			deleteStores();
		}
		common.initMIDlet(new ArrayList<String>(Arrays.asList("VShootK")), false);
		// The halt above still reached the old game's classes because midlet had not yet been
		// replaced; from here on the field helpers resolve through the new MIDlet's loader.
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("title menu", () -> menuOpen("m_TitleMenu"));
	}

	/** Whether the menu Canv holds under that name is open. */
	static boolean menuOpen(String kind) throws Exception {
		// The menu is compared by reference: m_IsMenu must be true, and m_Menu must be the very
		// object that the named field holds.
		return (Boolean) get("Canv", "m_IsMenu") && menu() == get("Canv", kind);
	}

	/** Deletes the record stores' files, where the emulator keeps a MIDlet started by its class name. */
	static void deleteStores() {
		File[] stores = new File(HOME, ".microemulator/suite-null").listFiles();
		// listFiles gives null when the folder is absent, as before the first run, and the loop
		// then deletes nothing.
		for (int i = 0; stores != null && i < stores.length; i++) {
			stores[i].delete();
		}
	}

	static Object get(String cls, String name) throws Exception {
		return field(cls, name).get(null);
	}

	static void set(String cls, String name, Object value) throws Exception {
		field(cls, name).set(null, value);
	}

	private static Field field(String cls, String name) throws Exception {
		// Before the first start, midlet is null and this throws NullPointerException.
		return field(Class.forName(cls, true, midlet.getClass().getClassLoader()), name);
	}

	static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Canv.v[i]: 9 score, 10 best, 11 stage, 14/15 the ship, 21 lives. */
	static int v(int i) throws Exception {
		return ((int[]) get("Canv", "v"))[i];
	}

	static Object menu() throws Exception {
		return get("Canv", "m_Menu");
	}

	static int cursor() throws Exception {
		return (Integer) of(menu(), "cursor");
	}

	/** A field of one of the game's objects. */
	static Object of(Object obj, String name) throws Exception {
		// getDeclaredField looks only at obj's own class, not at its superclasses.
		return field(obj.getClass(), name).get(obj);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/**
	 * Presses a key and lets it go once the game has taken it: from its queue (menus and screens)
	 * or from the keys held (in play).
	 */
	static void press(int code) throws Exception {
		DisplayAccess d = display();
		Object canvas = d.getCurrent();
		d.keyPressed(code);
		// A key counts as taken from the queue when getkey sits one slot behind setkey in a ring
		// of 8, e.g. getkey 7 and setkey 0, since (7 + 1) % 8 = 0. In play, it counts as taken
		// when the canvas captured before the press shows no keys held.
		waitFor("the key to be taken", () -> ((Integer) get("Canv", "getkey") + 1) % 8 == (Integer) get("Canv", "setkey")
				|| (Integer) of(canvas, "keyState") == 0);
		d.keyReleased(code);
		// and has acted on it, and left its menu loop where it has one
		Thread.sleep(250);
	}

	/** Selects the menu item whose command is Canv's constant of that name, moving the cursor down to it. */
	static void choose(String name) throws Exception {
		int cmd = (Integer) get("Canv", name);
		int n = 0;
		// At most 8 presses down; if the command is not found by then, SELECT still goes to
		// whatever item is under the cursor.
		while (cmdAtCursor() != cmd && n++ < 8) {
			press(DOWN);
		}
		press(SELECT);
	}

	static int cmdAtCursor() throws Exception {
		return (Integer) of(((Object[]) of(menu(), "mitem"))[cursor()], "cmd");
	}

	interface Check {
		boolean call() throws Exception;
	}

	static void waitFor(String what, Check done) throws Exception {
		waitFor(what, done, 20000);
	}

	static void waitFor(String what, Check done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// done is always called at least once, so a limit of 0 still checks it once before
		// throwing.
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The colour on the phone's screen at x, y, as 0xRRGGBB. */
	static int pixel(int x, int y) {
		J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		// The mask drops the alpha byte.
		return ((BufferedImage) ((J2SEMutableImage) d.getDisplayImage()).getImage()).getRGB(x, y) & 0xffffff;
	}
}
