/*
 * Plays each job of the game in MicroEmulator through Game's helpers: every test restarts the
 * MIDlet, mostly from an empty record store, and drives it with key presses and menu choices.
 * Checks read the game's static state by reflection (the Canv.v slots, flags and menu objects) and
 * screen pixels in g.jah's placeholder colours. The record store is read only after the game has
 * closed it. The tests share one emulator and run against its live game loop, so they rest on
 * sleeps and waitFor's time limits, not on frame counts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.util.RecordStoreImpl;

/** Each job of the game, played in the emulator as a user plays it. */
public class GameTest {
	// placeholder colours in g.jah
	static final int BACKGROUND = 0x000040, TITLE = 0x4040c0, STAGE = 0x00ff00, GAME_OVER = 0xc00000, SHOT = 0xffff00;

	/** A pixel of the 120x120 field, which the game centres on the 176x220 screen. */
	static int field(int x, int y) {
		// The offsets centre the field: (176 - 120) / 2 = 28 across and (220 - 120) / 2 = 50 down,
		// so field(110, 50) is screen pixel (138, 100).
		return Game.pixel(28 + x, 50 + y);
	}

	static boolean is(String cls, String flag) throws Exception {
		return (Boolean) Game.get(cls, flag);
	}

	/** Chooses the menu item that starts play, and waits out the opening wipe. */
	static void play(String item) throws Exception {
		Game.choose(item);
		Game.waitFor("the opening wipe", () -> is("Canv", "isEndWipe"));
	}

	static void newGame() throws Exception {
		play("MENU_NEWGAME");
	}

	/**
	 * Writes into the very array the game reads, with no range check on i or value.
	 */
	static void setV(int i, int value) throws Exception {
		((int[]) Game.get("Canv", "v"))[i] = value;
	}

	/** Record 1 of the game's store, which the game has closed: best score, then sound 1 or 0. */
	static int[] saved() throws Exception {
		// the emulator keeps the store the game opened last
		Hashtable<?, ?> opened = (Hashtable<?, ?>) Game.of(MIDletBridge.getRecordStoreManager(), "testOpenRecordStores");
		// The game must have closed the store itself; the emulator's private table of opened
		// stores, keyed by file name, shows whether it is still open.
		assertFalse(((RecordStoreImpl) opened.get("v-shootK.rs")).isOpen());
		// false means the store must already exist; it is not created here.
		RecordStore rs = RecordStore.openRecordStore("v-shootK", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		return new int[] { in.readInt(), in.readInt() };
	}

	@Test
	public void startLoadsEverythingAndShowsTheTitle() throws Exception {
		// first start: no store yet, so it is made and the defaults stay
		Game.start(false);
		for (Object img : (Object[]) Game.get("Canv", "img")) {
			assertNotNull(img);
		}
		// The logo's progress counter ends at its maximum, 38.
		assertEquals(38, Game.get("GmodeLogo", "nowProgressCount"));
		assertEquals(38, Game.get("GmodeLogo", "maxProgressCount"));
		assertTrue((Integer) Game.get("GmodeHelp", "helpLinesAll") > 0);
		assertEquals(1, RecordStore.openRecordStore("v-shootK", false).getNumRecords());
		assertEquals(0, Game.v(10));
		assertTrue(is("Canv", "isSoundUse"));
		// TITLE at field(110, 50) shows that the title screen has been drawn.
		assertEquals(TITLE, field(110, 50));

		// a store from an earlier game is read
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		// Best 1234, then sound 0: eight bytes that overwrite record 1 before the restart, which
		// keeps the store.
		out.writeInt(1234);
		out.writeInt(0);
		RecordStore.openRecordStore("v-shootK", false).setRecord(1, b.toByteArray(), 0, 8);
		Game.start(true);
		assertEquals(1234, Game.v(10));
		assertFalse(is("Canv", "isSoundUse"));
	}

	@Test
	public void titleMenuOpensMovesWrapsAndCloses() throws Exception {
		Game.start(false);
		// the menu is open at start; 继续 closes it
		Game.choose("MENU_CONTINUE");
		assertFalse(is("Canv", "m_IsMenu"));
		// Once the menu is closed, '1' reopens it, and so does the left soft key after it.
		Game.press('1');
		assertTrue(Game.menuOpen("m_TitleMenu"));
		Game.choose("MENU_CONTINUE");
		Game.press(Game.SOFT_LEFT);
		assertTrue(Game.menuOpen("m_TitleMenu"));
		assertEquals(0, Game.cursor());
		// Up from item 0 wraps to 5, so the title menu has six items; '8' and '2' move down and up
		// just as DOWN and UP do.
		Game.press(Game.UP);
		assertEquals(5, Game.cursor());
		Game.press(Game.DOWN);
		assertEquals(0, Game.cursor());
		Game.press('8');
		assertEquals(1, Game.cursor());
		Game.press('2');
		assertEquals(0, Game.cursor());

		// no game played yet: 重试 is grey and does nothing
		assertEquals(0x808080, Game.of(Game.get("Canv", "m_ItemRetry"), "colFS"));
		Game.choose("MENU_RETRY");
		assertTrue(Game.menuOpen("m_TitleMenu"));
		assertEquals(Game.get("Canv", "MENU_RETRY"), Game.cmdAtCursor());
		assertFalse(is("Canv", "m_RetryValid"));
	}

	/** Holds a key until the ship is where done says, and a little longer, then lets it go. */
	static void hold(int key, Game.Check done) throws Exception {
		// keyPressed is sent directly, not through press, so the key stays held; finally releases
		// it even after a timeout, so a held key does not leak into later steps.
		Game.display().keyPressed(key);
		try {
			Game.waitFor("the ship to move", done, 5000);
			// The extra 300 ms pushes against the edge, so the asserts below see that the ship
			// stopped there.
			Thread.sleep(300);
		} finally {
			Game.display().keyReleased(key);
		}
	}

	@Test
	public void newGameSpawnsEnemiesMovesTheShipShootsAndScores() throws Exception {
		Game.start(false);
		newGame();
		// A new game starts at stage 1 with three lives and the ship at x 50, y 100.
		assertEquals(1, Game.v(11));
		assertEquals(3, Game.v(21));
		assertEquals(50, Game.v(14));
		assertEquals(100, Game.v(15));

		// 9 goes down and right, 1 up and left; the field's edges stop the ship
		hold('9', () -> Game.v(14) == 100);
		// y was already 100, so only x moved while 9 was held, and y stayed at the edge.
		assertEquals(100, Game.v(14));
		assertEquals(100, Game.v(15));
		hold('1', () -> Game.v(14) <= 80);
		// 1 moves x and y alike, so from 100, 100 the two stay equal.
		assertEquals(Game.v(14), Game.v(15));
		hold(Game.LEFT, () -> Game.v(14) == 0);
		assertEquals(0, Game.v(14));
		hold('2', () -> Game.v(15) == 0);
		assertEquals(0, Game.v(15));
		hold('3', () -> Game.v(14) >= 20);
		// 3 raised x from 0 while y, already 0, stayed at the top edge.
		assertEquals(0, Game.v(15));
		hold(Game.DOWN, () -> Game.v(15) >= 50);

		// the stage script brings enemies; the ship fires at them by itself and hits score
		Game.waitFor("enemies", () -> Game.v(17) == 1);
		Game.waitFor("a shot", () -> {
			for (int y = 0; y < 120; y++) {
				// Looks for the shot's colour anywhere in the column 10 px right of the ship's x.
				if (field(Game.v(14) + 10, y) == SHOT) {
					return true;
				}
			}
			return false;
		});
		// Up to 30 s for a hit to score.
		Game.waitFor("a hit", () -> Game.v(9) > 0, 30000);
	}

	/** Plays on with one life left at the top of the field, where the enemies come, until it is lost. */
	static void loseTheLastLife() throws Exception {
		// With one life left and UP held, the ship stays at the top. Each pass holds LEFT or RIGHT
		// in turn until the ship reaches x 0 or 100, so it sweeps the row until the life is gone.
		setV(21, 1);
		Game.display().keyPressed(Game.UP);
		for (int i = 0; Game.v(21) > 0; i++) {
			int side = i % 2 == 0 ? Game.LEFT : Game.RIGHT;
			Game.display().keyPressed(side);
			Game.waitFor("the last life lost", () -> Game.v(21) == 0 || Game.v(14) == 0 || Game.v(14) == 100, 60000);
			Game.display().keyReleased(side);
		}
		Game.display().keyReleased(Game.UP);
	}

	@Test
	public void gameOverWipesShowsGameOverAndSavesTheBest() throws Exception {
		Game.start(false);
		newGame();
		loseTheLastLife();
		// the closing wipe covers the field in place: the background fills the field and the
		// screen's edges stay black
		Game.waitFor("the closing wipe", () -> !is("Canv", "isEndWipe") && (Integer) Game.get("Canv", "wipeX") > 1);
		assertEquals(BACKGROUND, field(2, 110));
		// field(125, 110) is screen x 153, beyond the field's 120 columns, so it must stay black,
		// 0.
		assertEquals(0, field(125, 110));
		Game.waitFor("game over", () -> field(20, 55) == GAME_OVER);
		int best = Game.v(10);
		assertTrue(best > 0);
		assertEquals(best, saved()[0]);

		// only select, 5, 1, 3 or a soft key leave it
		Game.press(Game.UP);
		// UP is not one of those keys, so the game over screen stays.
		assertEquals(GAME_OVER, field(20, 55));
		Game.press(Game.SELECT);
		Game.waitFor("the title", () -> field(110, 50) == TITLE);

		// Restarting with the store kept shows that the saved best is read back.
		Game.start(true);
		assertEquals(best, Game.v(10));
	}

	@Test
	public void retryStartsAgainAtTheStageReached() throws Exception {
		Game.start(false);
		newGame();
		// as if stage 2 had been reached, then back to the title
		setV(11, 2);
		// The first soft key press opens the game menu; after MENU_TITLE, the second opens the
		// title menu.
		Game.press(Game.SOFT_LEFT);
		Game.choose("MENU_TITLE");
		Game.press(Game.SOFT_LEFT);
		// Once a game has been played, the retry item's colFF reads 0.
		assertEquals(0, Game.of(Game.get("Canv", "m_ItemRetry"), "colFF"));
		play("MENU_RETRY");
		// v[12] rising above 0 is taken as stage 2's script running; lives start again at 3.
		Game.waitFor("stage 2's script", () -> Game.v(12) > 0);
		assertEquals(2, Game.v(11));
		assertEquals(3, Game.v(21));
	}

	@Test
	public void gameMenuContinuesShowsScoresAndGoesToTheTitle() throws Exception {
		Game.start(false);
		newGame();
		Game.press(Game.SOFT_LEFT);
		assertTrue(Game.menuOpen("m_GameMenu"));
		// the game waits behind the menu
		int x = Game.v(14);
		Game.display().keyPressed(Game.RIGHT);
		Thread.sleep(300);
		Game.display().keyReleased(Game.RIGHT);
		assertEquals(x, Game.v(14));
		Game.choose("MENU_CONTINUE");
		assertFalse(is("Canv", "m_IsMenu"));
		hold(Game.RIGHT, () -> Game.v(14) > x);

		Game.press(Game.SOFT_LEFT);
		Game.choose("MENU_SCORE");
		// The scorebook counts as drawn once STAGE's colour shows at field(31, 30).
		Game.waitFor("the scorebook", () -> is("Canv", "m_IsScore") && field(31, 30) == STAGE);
		// SELECT closes the scorebook and goes back to the game menu.
		Game.press(Game.SELECT);
		assertFalse(is("Canv", "m_IsScore"));
		assertTrue(Game.menuOpen("m_GameMenu"));

		// A best score set by hand is what going to the title must save.
		setV(10, 4321);
		Game.choose("MENU_TITLE");
		Game.waitFor("the title", () -> field(110, 50) == TITLE);
		assertEquals(4321, saved()[0]);
	}

	@Test
	public void soundSwitchesFromTheMenuAndStarAndIsKept() throws Exception {
		Game.start(false);
		Object item = Game.get("Canv", "m_ItemSound");
		// The sound item's text follows the switch, on before and off after choosing it, and the
		// switch is saved at once as 0 or 1.
		assertEquals("音效 开启", Game.of(item, "itemstr"));
		Game.choose("MENU_SOUND");
		assertFalse(is("Canv", "isSoundUse"));
		assertEquals("音效 关闭", Game.of(item, "itemstr"));
		assertEquals(0, saved()[1]);
		// * at the title switches sound back on and saves 1.
		Game.press('*');
		assertTrue(is("Canv", "isSoundUse"));
		assertEquals(1, saved()[1]);

		// in play, * switches it too
		newGame();
		Game.press('*');
		assertFalse(is("Canv", "isSoundUse"));

		// Restarting with the store kept brings back sound off, both in the flag and in the item's
		// text.
		Game.start(true);
		assertFalse(is("Canv", "isSoundUse"));
		assertEquals("音效 关闭", Game.of(Game.get("Canv", "m_ItemSound"), "itemstr"));
	}

	static int helpStart() throws Exception {
		return (Integer) Game.get("GmodeHelp", "helpStart");
	}

	/** The number of the help line that holds text. */
	static int lineOf(String text) throws Exception {
		String help = (String) Game.get("GmodeHelp", "strHelp");
		short[] idx = (short[]) Game.get("GmodeHelp", "helpLineIdx");
		int at = help.indexOf(text);
		int line = 0;
		while (idx[2 * line + 1] <= at) {
			line++;
		}
		return line;
	}

	@Test
	public void helpPagesJumpsBetweenSectionsAndReturns() throws Exception {
		Game.start(false);
		Game.choose("MENU_INSTRUCTION");
		assertTrue(is("Canv", "m_IsHelp"));
		// page is the number of lines on one page; last is the top line of the last page.
		int page = (Integer) Game.get("GmodeHelp", "helpLines");
		int last = (Integer) Game.get("GmodeHelp", "helpLinesAll") - page;
		assertTrue(last > 0);
		Game.press(Game.DOWN);
		// One DOWN moves a page, but never past last.
		assertEquals(Math.min(page, last), helpStart());
		// Ten more pages down stop at last, and eleven up return to 0.
		for (int i = 0; i < 10; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(last, helpStart());
		for (int i = 0; i < 11; i++) {
			Game.press(Game.UP);
		}
		assertEquals(0, helpStart());

		Game.press(Game.RIGHT);
		// RIGHT jumps to the line of section <!2> and LEFT back to the first; '3' jumps to section
		// 3, held at last if that section lies on the last page.
		assertEquals(lineOf("<!2>"), helpStart());
		Game.press(Game.LEFT);
		assertEquals(0, helpStart());
		Game.press('3');
		assertEquals(Math.min(lineOf("<!3>"), last), helpStart());

		// The left soft key leaves help for the title menu.
		Game.press(Game.SOFT_LEFT);
		assertFalse(is("Canv", "m_IsHelp"));
		assertTrue(Game.menuOpen("m_TitleMenu"));
	}

	@Test
	public void exitLeavesTheGame() throws Exception {
		Game.start(false);
		Game.choose("MENU_EXIT");
		// Exit shows when the emulator's current MIDlet is no longer the game.
		Game.waitFor("the emulator's launcher", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
	}

	@Test
	public void pauseHaltsTheLoopAndResumeOpensTheMenu() throws Exception {
		Game.start(false);
		newGame();
		MIDletAccess app = MIDletBridge.getMIDletAccess(Game.midlet);
		app.pauseApp();
		// The sleep lets any frame under way finish; then v[16], which scrolls on every running
		// frame, must hold still for 500 ms.
		Thread.sleep(300);
		// the background scrolls every frame while the game runs
		int scroll = Game.v(16);
		Thread.sleep(500);
		assertEquals(scroll, Game.v(16));
		// Resuming opens the game menu, and frames run again behind it.
		app.startApp();
		Game.waitFor("the game menu", () -> Game.menuOpen("m_GameMenu"));
		Game.waitFor("frames again", () -> Game.v(16) != scroll);
	}
}
