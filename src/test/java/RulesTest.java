/*
 * Calls the game's classes directly from the test classpath, not through the emulator's loader,
 * after Game.emulator has started MicroEmulator so that Font, Image and RecordStore work. Each
 * test builds its own Canv, Menu or store, or sets GmodeHelp's static state afresh. Results are
 * checked by return values and by private static fields read through Game.field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game's jobs rest on, called directly; the emulator supplies the phone's API. */
public class RulesTest {
	/**
	 * Runs once for the class; emulator does nothing if the emulator is already up.
	 */
	@BeforeClass
	public static void phone() throws Exception {
		Game.emulator();
	}

	@Test
	public void menuSelectsAndWrapsBothWays() {
		MenuItem[] items = { new MenuItem("a", 7, 0, 0), new MenuItem("b", 3, 0, 0), new MenuItem("c", 5, 0, 0) };
		Menu m = new Menu(items, 0, 0, 100, 50, 10, 0, 0, 0);
		// MENU_F returns the command of the item under the cursor, and moves return -1. Up from 0
		// wraps to 2, down from 2 wraps to 0, and MENU_N only returns -1.
		assertEquals(7, m.CtlMenu(m.MENU_F));
		assertEquals(-1, m.CtlMenu(m.MENU_U));
		assertEquals(2, m.cursor);
		assertEquals(5, m.CtlMenu(m.MENU_F));
		assertEquals(-1, m.CtlMenu(m.MENU_D));
		assertEquals(0, m.cursor);
		m.CtlMenu(m.MENU_D);
		assertEquals(-1, m.CtlMenu(m.MENU_N));
		// The one DOWN left the cursor on item 1, whose command is 3.
		assertEquals(3, m.CtlMenu(m.MENU_F));
	}

	/** The help text's lines as strings. */
	private static String[] helpLines(String text, int width, int height) throws Exception {
		// The cases below expect lines to break at width itself, which they get with width + 4 and
		// 4 passed here.
		GmodeHelp.initialize(text, Font.getDefaultFont(), width + 4, height, 4);
		short[] idx = (short[]) Game.field(GmodeHelp.class, "helpLineIdx").get(null);
		String[] lines = new String[(Integer) Game.field(GmodeHelp.class, "helpLinesAll").get(null)];
		for (int i = 0; i < lines.length; i++) {
			// helpLineIdx holds each line's start and end offsets in pairs, so a line keeps its
			// trailing space or new line.
			lines[i] = text.substring(idx[2 * i], idx[2 * i + 1]);
		}
		return lines;
	}

	@Test
	public void helpBreaksLinesAtTheWidthWholeWordsAndBeforePunctuation() throws Exception {
		Font f = Font.getDefaultFont();
		// a line holds as much as fits
		assertArrayEquals(new String[] { "xxxxx", "xxxxx", "xx" }, helpLines("xxxxxxxxxxxx", f.stringWidth("xxxxx"), 100));
		// a word that would pass the width goes whole to the next line
		assertArrayEquals(new String[] { "aaa ", "bbbbbbbb" }, helpLines("aaa bbbbbbbb", f.stringWidth("aaa bbbbbbb"), 100));
		// punctuation never starts a line: the character before it goes down with it
		assertArrayEquals(new String[] { "一二三", "四。" }, helpLines("一二三四。", f.stringWidth("一二三四"), 100));
		// a new line ends a line
		assertArrayEquals(new String[] { "a\n", "b" }, helpLines("a\nb", 100, 100));
	}

	private static int helpStart() throws Exception {
		return (Integer) Game.field(GmodeHelp.class, "helpStart").get(null);
	}

	@Test
	public void helpPagesSectionsAndTags() throws Exception {
		// ten lines, three to a page, sections at lines 0, 4 and 7, a key icon at line 2
		helpLines("<!1>a\nb\n<K5>c\nd\n<!2>e\nf\ng\n<!3>h\ni\nj\n", 100, 3 * (Font.getDefaultFont().getHeight() + 1));
		assertEquals(3, GmodeHelp.searchPage(0, 1));
		assertEquals(-1, GmodeHelp.searchPage(7, 1));
		assertEquals(-1, GmodeHelp.searchPage(2, -1));
		assertFalse(GmodeHelp.movePage(-1));
		// Pages go 3, 6, then 7 rather than 9, since a page never starts below 10 - 3 = 7; one
		// page up from 7 gives 4.
		int[] down = { 3, 6, 7 };
		for (int line : down) {
			assertTrue(GmodeHelp.movePage(1));
			assertEquals(line, helpStart());
		}
		assertFalse(GmodeHelp.movePage(1));
		assertTrue(GmodeHelp.movePage(-1));
		assertEquals(4, helpStart());

		GmodeHelp.reset();
		assertTrue(GmodeHelp.moveSection(1));
		assertEquals(4, helpStart());
		assertTrue(GmodeHelp.moveSection(1));
		assertEquals(7, helpStart());
		assertFalse(GmodeHelp.moveSection(1));
		assertTrue(GmodeHelp.moveSection(-1));
		assertEquals(4, helpStart());

		assertTrue(GmodeHelp.moveTag(3));
		assertEquals(7, helpStart());
		assertTrue(GmodeHelp.moveTag(1));
		assertEquals(0, helpStart());
		assertFalse(GmodeHelp.moveTag(5));
		assertEquals(0, helpStart());
	}

	@Test
	public void imagesReadWholeFromAStreamThatGivesFewBytesAtATime() throws Exception {
		// as a JAR's inflater may: each read hands on at most 16 bytes
		InputStream pieces = new FilterInputStream(Canv.class.getResourceAsStream("g.jah")) {
			// With at most 16 bytes per read, readImgGjamh must keep reading to match what it gets
			// from the whole stream.
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 16));
			}
		};
		InputStream whole = Canv.class.getResourceAsStream("g.jah");
		Canv c = new Canv();
		byte[] a = new byte[5120], b = new byte[5120];
		// The two streams are read side by side through all 38 images, each at its own position,
		// with the same buffers reused.
		for (int k = 0; k < 38; k++) {
			Image expected = c.readImgGjamh(whole, a, b);
			Image img = c.readImgGjamh(pieces, a, b);
			assertEquals(expected.getWidth(), img.getWidth());
			assertEquals(expected.getHeight(), img.getHeight());
		}
	}

	@Test
	public void recordStoreKeepsIntsInOrderAndCreatesRecordOneOnce() throws Exception {
		Game.deleteStores();
		RecordStoreUtil rs = new RecordStoreUtil("rules");
		// before the store exists nothing opens and nothing can be read
		rs.openRecordStore(RecordStoreUtil.READ);
		assertFalse(rs.bIsOpened);
		try {
			rs.readDataInt();
			fail("read from a store that does not exist");
		} catch (NullPointerException e) {
		}
		// initialize is true only for the call that creates the store; a second instance finds the
		// store and gives false.
		assertTrue(rs.initialize());
		assertFalse(new RecordStoreUtil("rules").initialize());

		rs.openRecordStore(RecordStoreUtil.WRITE);
		rs.writeData(1234);
		rs.writeData(-1);
		rs.closeRecordStore();
		rs = new RecordStoreUtil("rules");
		rs.openRecordStore(RecordStoreUtil.READ);
		// A new instance reads the ints back in the order written, and a third read meets end of
		// file.
		assertEquals(1234, rs.readDataInt());
		assertEquals(-1, rs.readDataInt());
		try {
			rs.readDataInt();
			fail("read past the ints written");
		} catch (EOFException e) {
		}
	}

	@Test
	public void keyQueueHoldsAndQueuesMappedKeysOnly() {
		Canv c = new Canv();
		// an empty queue reads 0 however often it is read
		for (int i = 0; i < 10; i++) {
			assertEquals(0, c.GetKeyBuff());
		}
		// 0 and a code that is neither a key nor a game action
		c.keyPressed(0);
		c.keyPressed(1000);
		assertEquals(0, c.getKeyState());
		assertEquals(0, c.GetKeyBuff());

		c.keyPressed('5');
		c.keyPressed(-1);
		// Both keys are held and queued; releasing 5 clears only its held bit, and the queue still
		// gives 5, then UP, then 0.
		assertTrue(c.isKeyPressed(Canv.KEY_5));
		assertTrue(c.isKeyPressed(Canv.KEY_UP));
		c.keyReleased('5');
		assertFalse(c.isKeyPressed(Canv.KEY_5));
		assertTrue(c.isKeyPressed(Canv.KEY_UP));
		assertEquals(Canv.KEY_5, c.GetKeyBuff());
		assertEquals(Canv.KEY_UP, c.GetKeyBuff());
		assertEquals(0, c.GetKeyBuff());
	}

	@Test
	public void wipeEndsOnceEveryBlockIsDoneInBothModes() {
		Canv c = new Canv();
		// wipeFunction draws through the static Canv.g, so it gets an offscreen 176 by 220 image.
		Canv.g = Image.createImage(176, 220).getGraphics();
		for (int mode = 0; mode < 2; mode++) {
			c.setWipe(mode == 0);
			// A key held at the start of each wipe must be dropped by its end.
			c.keyState = 1 << Canv.KEY_UP;
			int frames = 0;
			while (!Canv.isEndWipe && frames < 100) {
				c.wipeFunction();
				frames++;
			}
			// Both modes end after exactly 16 frames, and the cap of 100 stops an endless loop;
			// mode 0 leaves every block clear, mode 1 every block filled.
			assertEquals(16, frames);
			for (boolean[] row : Canv.wipeBlock) {
				for (boolean filled : row) {
					assertEquals(mode == 1, filled);
				}
			}
			// keys pressed during a wipe are dropped
			assertEquals(0, c.keyState);
		}
	}

	@Test
	public void logoDrawReturnsOneOnlyWhenItDrew() {
		Image screen = Image.createImage(176, 220);
		Graphics g = screen.getGraphics();
		int[] bar = new int[1];
		assertEquals(1, GmodeLogo2Midp.draw(g, 19, 38));
		// half the bar: 10 px in, 38 px below the centre
		screen.getRGB(bar, 0, 1, 80, 110 + 39, 1, 1);
		assertEquals(0x6666ff, bar[0] & 0xffffff);
		// The same progress again draws nothing, nor does -1, -1; a new count, 20, draws, and
		// after GmodeLogo.resume so does -1, -1.
		assertEquals(0, GmodeLogo2Midp.draw(g, 19, 38));
		assertEquals(0, GmodeLogo2Midp.draw(g, -1, -1));
		assertEquals(1, GmodeLogo2Midp.draw(g, 20, 38));
		GmodeLogo.resume();
		assertEquals(1, GmodeLogo2Midp.draw(g, -1, -1));
	}
}
