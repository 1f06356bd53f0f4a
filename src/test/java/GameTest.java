/*
 * Every test drives one shared game: startMidlet runs once per class, finds the running MIDlet's
 * GameScreen and halts its loop. After that only this test advances the game, through the private
 * update method. toTitle resets the screen before each test, and the helpers build on each other:
 * loadStage reaches a stage and sets hero, then walk, beside, clearWave and idle move that hero.
 * Any helper that reads hero therefore needs loadStage or firstWave to have run first in the same
 * test. Statics such as GameScreen.level are not reset between tests, so a test that depends on
 * them sets them itself.
 */
import static org.junit.Assert.*;

import com.nokia.mid.ui.FullCanvas;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless in MicroEmulator, as the emulator does, stops the game thread and
 * then drives GameScreen's own update and paint frame by frame, pressing keys as a player would.
 */
public class GameTest {
	/**
	 * Tests send these codes straight to keyPressed and keyReleased; SELECT is the centre key, -5,
	 * not a letter key.
	 */
	static final int LEFT_SOFT = FullCanvas.KEY_SOFTKEY1, RIGHT_SOFT = FullCanvas.KEY_SOFTKEY2,
			SELECT = FullCanvas.KEY_SOFTKEY3, UP = FullCanvas.KEY_UP_ARROW, DOWN = FullCanvas.KEY_DOWN_ARROW,
			LEFT = FullCanvas.KEY_LEFT_ARROW, RIGHT = FullCanvas.KEY_RIGHT_ARROW;

	/**
	 * Static, so all tests share one MIDlet and game, and state that toTitle does not reset
	 * carries from one test into the next.
	 */
	static SHSJ_MIDLET midlet;
	static GameScreen g;
	/**
	 * update is private, so it is looked up once by reflection and then invoked with an instance
	 * of GameScreen.
	 */
	static Method update;
	/**
	 * An off-screen 176x220 image's graphics, so paint runs with no display at all.
	 */
	static Graphics screen;

	/**
	 * Null until loadStage sets it, and then actors[0] of the loaded stage.
	 */
	Sprite hero;

	@BeforeClass
	public static void startMidlet() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// Asks for the system class loader, so that the game's classes, and their statics, are the
		// ones this test reads.
		Headless.main(new String[] {"--appclassloader", "system", "SHSJ_MIDLET"});
		// Polls every 100 ms for at most about 10 s; if the game never appears, the next line
		// fails with a NullPointerException.
		for (int i = 0; i < 100 && (midlet == null || midlet.game == null); i++) {
			Thread.sleep(100);
			midlet = (SHSJ_MIDLET) MIDletBridge.getCurrentMIDlet();
		}
		g = midlet.game;
		// With stopped set, the 300 ms wait lets the game thread leave its loop, so frames advance
		// only when frames() calls update.
		g.stopped = true;
		Thread.sleep(300);
		update = GameScreen.class.getDeclaredMethod("update");
		update.setAccessible(true);
		// A mutable image is needed here, because only a mutable Image gives out a Graphics.
		screen = Image.createImage(176, 220).getGraphics();
	}

	/** Every test starts on the title menu with the slide-in played. */
	@Before
	public void toTitle() throws Exception {
		set("screenMode", 0);
		set("menuIndex", 1);
		g.subScreen = 0;
		g.paused = false;
		g.frameCounter = 0;
		// 184 is where the title rests after the slide-out (see the title test), so the next 9
		// frames replay the slide-in.
		g.titleX = 184;
		frames(9);
		// Input is enabled only once the slide ends; with fewer frames, later presses would be
		// dropped.
		assertTrue(GameScreen.inputEnabled);
	}

	static Field field(String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	void set(String name, int value) throws Exception {
		// The value is cast to byte first, so anything outside -128..127 wraps; 200, for example,
		// would be stored as -56.
		field(name).setByte(g, (byte) value);
	}

	int get(String name) throws Exception {
		// getByte accepts only a byte field, so get works just for byte fields such as screenMode,
		// menuIndex and menuCursor.
		return field(name).getByte(g);
	}

	void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Exceptions thrown inside update come out wrapped in InvocationTargetException; paint
			// then draws whatever state the update left.
			update.invoke(g);
			g.paint(screen);
		}
	}

	void press(int key) {
		// No frame runs between press and release, so the game sees a tap; the asserts right after
		// a press show that keyPressed acts at once.
		g.keyPressed(key);
		g.keyReleased(key);
	}

	/** Holds a direction, pressing it again whenever the hero has gone idle, until done or limit. */
	void walk(int key, java.util.function.BooleanSupplier done, int limit) throws Exception {
		for (int i = 0; i < limit && !done.getAsBoolean(); i++) {
			// The key stays held between frames because it is released only after the loop; a
			// press is repeated only once the hero has gone back to state 0.
			if (hero.state == 0) {
				g.keyPressed(key);
			}
			frames(1);
		}
		g.keyReleased(key);
		// Checked after the release, so the key is never left held when walking runs out of
		// frames.
		assertTrue("walked " + limit + " frames", done.getAsBoolean());
	}

	void loadStage(int stage) throws Exception {
		press(SELECT);
		// The intro takes a key only after 10 frames.
		frames(10);
		press(SELECT);
		if (stage == 0) {
			// The left soft key answers the tutorial question with stage 0; the right soft key
			// takes the mission path to stage 1.
			press(LEFT_SOFT);
		} else {
			press(RIGHT_SOFT);
			// 21 frames move introPhase from 2 to 3, and 10 more let the mission text accept
			// SELECT.
			frames(31);
			press(SELECT);
		}
		// The load bar counts 26 frames, and one more frame switches to screenMode 3.
		frames(27);
		assertEquals(3, get("screenMode"));
		hero = g.actors[0];
	}

	/** Stage 1 walked up to its first wave, with enemy 2 taken out so enemy 1 fights alone. */
	Sprite firstWave() throws Exception {
		loadStage(1);
		// The wave starts when levelRunning turns true.
		walk(RIGHT, () -> GameScreen.levelRunning, 200);
		g.actors[2].active = false;
		return g.actors[1];
	}

	int feet(Sprite s) {
		// Gives the y of the feet line, which blocking and the combo's depth band compare.
		return s.posY + s.spriteHeight + s.feetOffset;
	}

	/** Puts an idle enemy in reach in front of the hero, on the hero's feet line. */
	void beside(Sprite e) {
		// The x where the enemy's body should start: 20 px past the hero's bodyX when it faces
		// right, 26 px before it when it faces left.
		int bodyX = hero.flipped ? hero.bodyX - 26 : hero.bodyX + 20;
		// Turns the body x into the sprite x that placeAt takes. A flipped sprite mirrors its
		// padding, so with spriteWidth 48, bodyWidth 20 and padLeft 10 the offset is 48-20-10 =
		// 18, not 10.
		e.placeAt(bodyX - (e.flipped ? e.spriteWidth - e.bodyWidth - e.padLeft : e.padLeft), feet(hero) - e.spriteHeight - e.feetOffset);
		// Resets the enemy to idle, so an attack or hit that was under way does not carry over.
		e.state = 0;
		e.phase = 0;
		e.stateDone = false;
	}

	/** Kills the wave's enemies with the combo until the wave ends and the level moves on. */
	void clearWave() throws Exception {
		int level = GameScreen.level;
		// Also stops when screenMode leaves 3, which is how the stage's end (screenMode 2) and
		// death (title, 0) show up.
		for (int i = 0; i < 600 && GameScreen.level == level && get("screenMode") == 3; i++) {
			// Keeps the hero topped up, so enemy hits cannot end the run partway through.
			hero.health = 80;
			for (int k = 1; k < 4; k++) {
				Sprite e = g.actors[k];
				// Skips enemies that are inactive or in state 10, and presses only when SELECT
				// would start a fresh combo from idle.
				if (e.active && e.state != 10 && GameScreen.inputEnabled && hero.state == 0) {
					// Health 1 means the combo's first hit, worth 2, kills the enemy.
					e.health = 1;
					beside(e);
					press(SELECT);
				}
			}
			frames(1);
		}
		assertTrue("wave cleared", GameScreen.level != level || get("screenMode") != 3);
	}

	void idle() throws Exception {
		// Waits at most 60 frames without asserting; a test that needs idle finds out from its own
		// asserts.
		for (int i = 0; i < 60 && !(hero.state == 0 && GameScreen.inputEnabled); i++) {
			frames(1);
		}
	}

	@Test
	public void titleMenuWrapsAndSlidesAndStartsTheIntro() throws Exception {
		// LEFT from entry 1 wraps to entry 4.
		press(LEFT);
		assertEquals(4, get("menuIndex"));
		frames(1);
		assertFalse("the slide-out blocks input", GameScreen.inputEnabled);
		// 8 frames finish the slide-out.
		frames(7);
		assertEquals(184, g.titleX);
		assertEquals(-39, g.selectOffset);
		frames(9);
		press(RIGHT);
		assertEquals(1, get("menuIndex"));
		// 17 frames: 8 to slide out and 9 to slide in, ending at the resting x of 137.
		frames(17);
		assertEquals(137, g.titleX);
		press(SELECT);
		assertEquals(2, get("screenMode"));
		assertEquals(0, g.introPhase);
		assertSame(g.gameInfoText, g.currentText);
		assertTrue(g.gameInfoText.length() > 0);
		// Checks the loaded text has no NUL characters.
		assertEquals("no padding from the read buffer", -1, g.gameInfoText.indexOf(0));
	}

	@Test
	public void introLeadsToTutorialQuestionThenStageZeroOrMissionThenStageOne() throws Exception {
		press(SELECT);
		frames(5);
		press(SELECT);
		// Only 5 frames have run, so this SELECT is ignored.
		assertEquals("a key is taken only after 10 frames", 0, g.introPhase);
		frames(5);
		assertEquals(10, g.scrollY);
		assertTrue(g.lineCount > 1);
		press(SELECT);
		assertEquals(1, g.introPhase);
		press(LEFT_SOFT);
		assertEquals(4, get("screenMode"));
		assertEquals(0, GameScreen.stage);

		// Called directly to reset the screen partway through the test.
		toTitle();
		press(SELECT);
		frames(10);
		press(SELECT);
		press(RIGHT_SOFT);
		assertEquals(2, g.introPhase);
		frames(21);
		assertEquals(3, g.introPhase);
		assertSame(g.missionInfoText, g.currentText);
		frames(10);
		press(SELECT);
		assertEquals(4, get("screenMode"));
		assertEquals(1, GameScreen.stage);
	}

	@Test
	public void loadBarLoadsAssetsAndBuildsActorsAndBackdrop() throws Exception {
		// Clearing these forces the load bar to load assets and build actors again.
		g.assetsLoaded = false;
		g.actors = null;
		GameScreen.heroImage = null;
		GameScreen.backdrop = null;
		GameScreen.level = 1;
		press(SELECT);
		frames(10);
		press(SELECT);
		press(LEFT_SOFT);
		frames(26);
		assertEquals(4, get("screenMode"));
		assertEquals(26, g.frameCounter);
		assertNotNull(GameScreen.heroImage);
		assertNotNull(GameScreen.backdrop);
		assertTrue(g.assetsLoaded);
		frames(1);
		assertEquals(3, get("screenMode"));
		assertEquals(0, g.actors[0].kind);
		for (int i = 1; i < 4; i++) {
			assertEquals(1, g.actors[i].kind);
			assertFalse(g.actors[i].active);
		}
	}

	@Test
	public void tutorialUnlocksAbilitiesAndGraduatesAfterThreeWaves() throws Exception {
		loadStage(0);
		assertFalse(g.attackUnlocked | g.possessionUnlocked | g.defenceUnlocked);
		// 45 frames let the HUD settle at y 0 and open the first text box.
		frames(45);
		assertEquals(0, g.actors[0].hudY);
		assertEquals(1, g.tutorialPhase);
		assertTrue(g.showTextBox);
		press(SELECT);
		assertEquals("a text box stays 10 frames", 1, g.tutorialPhase);
		frames(10);
		press(SELECT);
		assertEquals(2, g.tutorialPhase);
		assertEquals(1, g.textIndex);
		// Each pair is {tutorialPhase where the wave's text box opens, number of abilities
		// unlocked by then}.
		int[][] waves = {{4, 1}, {11, 2}, {16, 3}};
		for (int[] wave : waves) {
			walk(RIGHT, () -> g.tutorialPhase == wave[0], 400);
			frames(10);
			assertEquals(wave[1] >= 1, g.attackUnlocked);
			assertEquals(wave[1] >= 2, g.possessionUnlocked);
			assertEquals(wave[1] >= 3, g.defenceUnlocked);
			press(SELECT);
			// The first wave has one more box, at phase 8, to walk to and dismiss after the fight.
			if (wave[1] == 1) {
				clearWave();
				walk(RIGHT, () -> g.tutorialPhase == 8, 400);
				frames(10);
				press(SELECT);
			} else {
				clearWave();
			}
		}
		assertEquals(2, get("screenMode"));
		assertEquals(5, g.introPhase);
		// Graduating sets introPhase to 5, and 21 frames later it is 4.
		frames(21);
		assertEquals(4, g.introPhase);
	}

	@Test
	public void stageOneWalksIntoWavesThatRespawnAndAdvance() throws Exception {
		loadStage(1);
		walk(RIGHT, () -> GameScreen.level == 2, 200);
		assertEquals(4, GameScreen.backdrop.level);
		frames(1);
		assertTrue(GameScreen.levelRunning);
		assertTrue(g.actors[1].active & g.actors[2].active);
		assertEquals(4, GameScreen.killTarget);

		Sprite e = g.actors[1];
		e.health = 1;
		beside(e);
		press(SELECT);
		// A kill takes at most 40 frames to register.
		for (int i = 0; i < 40 && GameScreen.killCount == 0; i++) {
			frames(1);
		}
		assertEquals(1, GameScreen.killCount);
		// This kill respawns the enemy at x -20 with full health, 20.
		assertTrue("the first kill of level 2 respawns", e.active);
		assertEquals(-20, e.posX);
		assertEquals(20, e.health);

		clearWave();
		assertEquals(3, GameScreen.level);
		assertEquals(0, GameScreen.killCount);
		assertFalse(GameScreen.levelRunning);
		// Actor 2 is loaded as a different kind, 2, for a later level.
		assertEquals("skeleton loaded for level 4", 2, g.actors[2].kind);
	}

	@Test
	public void comboHitsAnEnemyInReachAndChainsWhileHitsLand() throws Exception {
		Sprite e = firstWave();
		beside(e);
		press(SELECT);
		frames(1);
		// First hit: 20 - 2 = 18, and the enemy enters state 6.
		assertEquals(18, e.health);
		assertEquals(6, e.state);
		int level = 0;
		// Twelve taps, one per frame, keep the chain going; the combo reaches level 2 and health
		// falls to 8.
		for (int i = 0; i < 12; i++) {
			press(SELECT);
			frames(1);
			level = Math.max(level, hero.comboLevel);
		}
		assertEquals(2, level);
		assertEquals(8, e.health);

		idle();
		beside(e);
		e.health = 20;
		press(SELECT);
		frames(12);
		assertEquals("without taps the combo stops after its first hit", 18, e.health);
	}

	@Test
	public void possessionTakesTheFormSwitchesFiresAndDiscards() throws Exception {
		Sprite e = firstWave();
		beside(e);
		// '9' is the possession key; it is refused while the enemy's health is 20, and accepted at
		// 9.
		press('9');
		assertEquals("a healthy enemy cannot be possessed", 0, hero.state);
		e.health = 9;
		press('9');
		assertEquals(7, hero.state);
		frames(18);
		assertTrue(hero.transformed & hero.keepPosition);
		assertEquals(1, hero.variant);
		assertEquals(48, hero.spriteWidth);
		// The possessed body is taken out, so it cannot block or hit during the form changes.
		e.active = false;

		// '0' switches form; each switch takes 17 frames.
		press('0');
		frames(17);
		assertFalse(hero.transformed);
		assertEquals(0, hero.variant);
		press('0');
		frames(17);
		assertEquals(1, hero.variant);

		press('7');
		frames(6);
		assertTrue("the bat form's shot", hero.shooting);
		assertSame(GameScreen.chiropterAttackImage, hero.projectileImage);
		frames(10);

		// '9' in a form discards it: variant goes back to 0 and keepPosition is cleared.
		press('9');
		frames(17);
		assertEquals(0, hero.variant);
		assertFalse(hero.keepPosition);
	}

	@Test
	public void batFormShotWithoutEnergyLetsTheNextSlideEnd() throws Exception {
		Sprite e = firstWave();
		beside(e);
		e.health = 9;
		press('9');
		frames(18);
		e.active = false;
		// Shoots until energy falls below the cost, at most 8 shots of 16 frames each.
		for (int i = 0; i < 8 && hero.energy >= hero.energyCost; i++) {
			press('7');
			frames(16);
		}
		press('7');
		frames(7);
		assertFalse("no shot without energy", hero.shooting);
		// After a failed shot, the next SELECT must still end in idle with input enabled, not
		// leave the hero stuck.
		press(SELECT);
		frames(8);
		assertEquals(0, hero.state);
		assertTrue(GameScreen.inputEnabled);
	}

	@Test
	public void defenceBlocksAttacksAndSpecialKillEndsAlertedEnemies() throws Exception {
		Sprite e = firstWave();
		// '1' turns defence on (state 9); a second press turns it off.
		press('1');
		assertEquals(9, hero.state);
		press('1');
		assertEquals(0, hero.state);
		press('1');
		// Flipping the enemy turns it to face the hero once it is placed in front.
		e.flipped = true;
		beside(e);
		e.state = 5;
		// attackMode 1 is the shot.
		e.attackMode = 1;
		e.subPhaseB = 5;
		frames(10);
		assertEquals("a shot is blocked too", 80, hero.health);
		// The enemy is placed again and made to attack every frame until the hero becomes alerted,
		// for at most 200 frames.
		for (int i = 0; i < 200 && !hero.alerted; i++) {
			beside(e);
			e.state = 5;
			e.attackMode = 0;
			frames(1);
		}
		assertTrue(hero.alerted & e.alerted);
		assertEquals("defending, facing the attacker", 80, hero.health);
		// '3' starts the special kill against the alerted enemy, which goes into state 9.
		press('3');
		assertEquals(1, hero.specialMode);
		assertEquals(9, e.state);
		frames(2);
		assertTrue(hero.specialActive);
		frames(50);
		assertEquals(1, GameScreen.killCount);
	}

	@Test
	public void medicineBoostHealsUpToEighty() throws Exception {
		// Actor 2 was taken out by firstWave, so with actor 1 gone no enemy can hit the hero.
		firstWave().active = false;
		hero.health = 60;
		Stage s = GameScreen.backdrop;
		s.level = s.medicineMinLevel;
		s.medicineShown = true;
		// Placed on the hero's body, 15 px above its feet, so the next frame picks the medicine
		// up.
		s.medicineX = hero.bodyX + 2;
		s.medicineY = feet(hero) - 15;
		frames(1);
		assertFalse(s.medicineShown);
		assertTrue(hero.boosting);
		frames(5);
		// The step of 10 after 5 frames holds for difficulty 0; the test never changes
		// Settings.difficulty.
		assertEquals(70, hero.health);
		frames(20);
		assertEquals(80, hero.health);
		assertFalse(hero.boosting);
	}

	@Test
	public void bossComesAtLevelTenAndItsDeathEndsTheStage() throws Exception {
		firstWave();
		GameScreen.level = 8;
		frames(1);
		// Setting killCount to killTarget ends the wave, so level moves to 9.
		GameScreen.killCount = GameScreen.killTarget;
		frames(1);
		assertEquals(9, GameScreen.level);
		GameScreen.backdrop.level = 27;
		walk(RIGHT, () -> GameScreen.levelRunning, 200);
		Sprite boss = g.actors[1];
		assertEquals(10, GameScreen.level);
		assertEquals(3, boss.kind);
		assertTrue(boss.active);
		frames(1);
		// During the boss fight killTarget is 100, so only the boss's death ends the wave.
		assertEquals(100, GameScreen.killTarget);
		clearWave();
		assertFalse(boss.active);
		assertEquals(2, get("screenMode"));
		assertEquals(4, g.introPhase);
	}

	@Test
	public void heroDeathReturnsToTitle() throws Exception {
		Sprite e = firstWave();
		hero.health = 1;
		e.flipped = true;
		beside(e);
		e.state = 5;
		e.attackMode = 0;
		// With health 1, the first hit puts the hero into state 10 within 3 frames.
		for (int i = 0; i < 3 && hero.state != 10; i++) {
			frames(1);
		}
		assertEquals(10, hero.state);
		// Dying takes 58 frames before dead is set and the title returns.
		frames(58);
		assertTrue(hero.dead);
		assertEquals(0, get("screenMode"));
	}

	@Test
	public void pauseMenuWrapsTogglesShowsHelpAndLeaves() throws Exception {
		firstWave();
		press(LEFT_SOFT);
		assertTrue(g.paused);
		// UP from entry 1 wraps to entry 5.
		press(UP);
		assertEquals(5, get("menuCursor"));
		press(DOWN);
		assertEquals(1, get("menuCursor"));
		press(DOWN);
		press(DOWN);
		// Entry 3 is the toggle; RIGHT turns it on and LEFT turns it off.
		press(RIGHT);
		assertTrue(g.optionToggle);
		press(LEFT);
		assertFalse(g.optionToggle);
		press(DOWN);
		// Entry 4 opens help, which shows as cursor 6; the paint below draws that page.
		press(SELECT);
		assertEquals(6, get("menuCursor"));
		g.paint(screen);
		press(SELECT);
		assertEquals(1, get("menuCursor"));
		press(SELECT);
		assertFalse(g.paused);
		press(LEFT_SOFT);
		press(UP);
		// Entry 5 leaves to the title and clears paused.
		press(SELECT);
		assertEquals(0, get("screenMode"));
		assertFalse(g.paused);
	}

	@Test
	public void quitEntryDestroysTheMidlet() throws Exception {
		press(LEFT);
		frames(17);
		press(SELECT);
		// Polls every 100 ms for up to 5 s until the emulator's current MIDlet is no longer this
		// one.
		for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(100);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void blockingStopsTheHeroAtAnEnemyOnItsFeetLine() throws Exception {
		Sprite e = firstWave();
		// Placed at x 20 with RIGHT held, so any movement shows as a change in posX.
		hero.placeAt(20, hero.posY);
		beside(e);
		g.keyPressed(RIGHT);
		frames(1);
		assertEquals(20, hero.posX);
		e.dying = true;
		frames(1);
		// One frame with nothing in the way moves the hero 4 px, from 20 to 24.
		assertEquals("a dying enemy never blocks", 24, hero.posX);
	}

	@Test
	public void comboMissesAnEnemyOffTheDepthBand() throws Exception {
		Sprite e = firstWave();
		beside(e);
		// One pixel past headOffset below the feet line is out of the band, so the hit misses and
		// health stays 20.
		e.placeAt(e.posX, e.posY + hero.headOffset + 1);
		press(SELECT);
		frames(1);
		assertEquals(20, e.health);
		idle();
		beside(e);
		// Exactly headOffset below still counts, and the hit lands, 20 down to 18.
		e.placeAt(e.posX, e.posY + hero.headOffset);
		press(SELECT);
		frames(1);
		assertEquals(18, e.health);
	}

	@Test
	public void wrapTextBreaksOnWidthNewlinesAndBreakCharacters() throws Exception {
		Method wrap = GameScreen.class.getDeclaredMethod("wrapText", String.class, Font.class, int.class, String.class);
		wrap.setAccessible(true);
		// System face, plain style, small size (MIDP's 0, 0 and 8).
		Font font = Font.getFont(0, 0, 8);
		// wrapText is static; its arguments are text, font, maximum width in pixels and the
		// characters it may break after. A newline always starts a new line.
		Vector lines = (Vector) wrap.invoke(null, "ab\ncd", font, 149, "++++");
		assertEquals(2, lines.size());
		assertEquals("cd", lines.elementAt(1));
		// Twenty wide characters with no break characters must be split by width alone, every line
		// no wider than 86 px, with no character lost.
		String text = "一二三四五六七八九十一二三四五六七八九十";
		lines = (Vector) wrap.invoke(null, text, font, 86, "");
		assertTrue(lines.size() > 1);
		String joined = "";
		for (int i = 0; i < lines.size(); i++) {
			assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 86);
			joined += lines.elementAt(i);
		}
		assertEquals(text, joined);
		// The break happens after '+', which stays at the end of the first line.
		lines = (Vector) wrap.invoke(null, "aaaa+bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb", font, 86, "++++");
		assertEquals("aaaa+", lines.elementAt(0));
		// Empty text gives no lines at all, not one empty line.
		assertEquals(0, ((Vector) wrap.invoke(null, "", font, 86, "++++")).size());
	}
}
