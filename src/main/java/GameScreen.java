/*
 * A full-screen canvas that runs the whole game. A thread started by the constructor calls
 * update() and repaint() about every 100 ms, and key callbacks change fields that those ticks
 * read. screenMode picks the screen: 0 is the title menu, 1 a loading scroll, 2 the scripted intro
 * sequence stepped by introPhase, 3 gameplay, and 4 staged asset loading with a progress bar. Mode
 * 4 loads images a few per tick, keyed by frameCounter, and then calls resetLevel before switching
 * to mode 3. Gameplay uses a four-slot actors array, with slot 0 the hero and slots 1 to 3
 * enemies. Stage 0 is a scripted tutorial run by tutorialPhase, and stage 1 is the full run of
 * levels.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs as its own Runnable, so paint and the key handlers (called by the platform) and run() (on
 * the game thread) all touch the same fields without locking.
 */
public final class GameScreen extends FullCanvas implements Runnable {
	/**
	 * 0 selects the tutorial and 1 the full game. It is set when the intro leads into loading, and
	 * it decides which assets load, how resetLevel configures abilities and how update() drives
	 * gameplay.
	 */
	public static byte stage;
	/**
	 * Starts at 1 in resetLevel. In updateActors, odd levels update only the hero while the
	 * backdrop scrolls, and even levels run an enemy wave.
	 */
	public static byte level;
	/**
	 * False until updateActors activates the current even level's enemies. It is cleared again
	 * when a wave ends, and it gates the enemy shift that follows a backdrop scroll.
	 */
	public static boolean levelRunning;
	/**
	 * Compared with == against killTarget in updateActors, and set back to 0 when the level
	 * advances.
	 */
	public static byte killCount;
	public static byte killTarget;
	/**
	 * Last level of the current stage, 6 in the tutorial and 10 in the full game. Finishing a wave
	 * at this level ends the stage instead of advancing.
	 */
	public byte levelCount;
	/**
	 * Set when any two actors overlap. paintActors then uses drawOrder for one frame and clears
	 * it.
	 */
	public boolean drawOrderChanged;
	/**
	 * Static gate read by every gameplay key. Scripted moments clear it so the player cannot act
	 * until the script sets it again.
	 */
	public static boolean inputEnabled;
	/**
	 * Guard loadHeroAssets and the stage 1 extras, so a second pass through loading mode skips
	 * images that are already present.
	 */
	public boolean assetsLoaded;
	public boolean extraAssetsLoaded;
	/**
	 * While true, paintGame counts frameCounter up to 40 and flashes goImage, then clears itself.
	 */
	public boolean showLevelBanner;
	public boolean stopped;
	public boolean paused;
	/**
	 * Ability switches checked by keys 5, 9 and 1. The tutorial turns them on one at a time, and
	 * stage 1 starts with all three on.
	 */
	public boolean attackUnlocked;
	public boolean possessionUnlocked;
	public boolean defenceUnlocked;
	public boolean showTextBox;

	/**
	 * Every image is filled by loadImage, which gives null when the resource is missing or
	 * unreadable.
	 */
	public static Image beimingImage;
	public static Image menuWordImage;
	public static Image frameImage;
	public static Image menuDragonLeft;
	public static Image menuDragonRight;
	public static Image loadBackImage;
	public static Image loadPieceImage;
	public static Image actionSelectImage;
	public static Image arrowImage;
	public static Image menuDragonImage;
	public static Image menuSelectImage;
	public static Image titleImage;
	public static Image titleSelectImage;
	public static Image heroLifeImage;
	public static Image heroLifeEmptyImage;
	public static Image backGroundImage;
	public static Image roadImage;
	public static Image backTreeImage;
	public static Image heroImage;
	public static Image chiropterImage;
	public static Image boneImage;
	public static Image boneAttackImage;
	public static Image heroChangeImage;
	public static Image enemyChangeImage;
	public static Image heroDieImage;
	public static Image chiropterAttackImage;
	public static Image medicineImage;
	public static Image heroHealImage;
	public static Image npcLifeImage;
	public static Image shadowImage;
	public static Image helpRimImage;
	public static Image goImage;
	public static Image npcInjureImage;
	public static Image defendWordImage;
	public static Image exclamationImage;
	public static Image snakeImage;
	public static Image snakeSlamImage;
	public static Image snakeSpecAttackImage;
	public static Image snakeLegImage;
	/**
	 * Four frames, loaded on loading tick 11 of stage 1 only.
	 */
	public static Image[] sparkImages;
	public static Image floorImage;
	public static Image snakeHeadImage;
	public static Image snakeLifeImage;
	/**
	 * Pause-menu row offsets. paintPauseMenu sets the selected row's offset to 12 to pick the
	 * highlighted band of menuWordImage, then zeroes them all after drawing.
	 */
	public int menuShift1;
	public int menuShift2;
	public int menuShift3;
	public int menuShift4;
	public int menuShift5;
	public int menuShiftSel;
	public int menuShiftAlt;
	/**
	 * Intro sequence step: 0 game-info scroll, 1 tutorial question, 2 action picture, 3 mission
	 * scroll, 4 curtain over the game, 5 tutorial-end message.
	 */
	public byte introPhase;
	/**
	 * One tick counter reused by every mode (load progress, title slide, intro timers, banner),
	 * which is why each mode switch resets it.
	 */
	public int frameCounter;
	public long frameStartTime;
	public long frameElapsed;
	/**
	 * Four-slot scratch arrays for sorting. sortedX and sortedIndices use only slots 1 to 3, and
	 * depthValues and drawOrder use all four.
	 */
	public int[] depthValues;
	public int[] sortedX;
	public int[] sortedIndices;
	public int[] drawOrder;
	/**
	 * Value shown on pause-menu row 3. Left and right flip it while the cursor is on that row.
	 */
	public boolean optionToggle;
	/**
	 * Horizontal shift of menuSelectImage inside its 13-pixel clip, -13 for each menu entry past
	 * the first.
	 */
	public int selectOffset;
	/**
	 * X of the title selection strip. 184 is past the 176-pixel-wide screen, so the strip starts
	 * hidden and slides in.
	 */
	public int titleX;
	/**
	 * Ticks spent in the current tutorial phase. Text boxes may only be closed once it reaches 10.
	 */
	public int stepTimer;
	public byte tutorialPhase;
	public byte textIndex;
	/**
	 * Pixels the scroll text has moved up from its start line at y 180.
	 */
	public int scrollY;
	public int fillHeight;
	/**
	 * Static, and read by paintGame to place npcLifeImage at x 176 - backdropOffset.
	 */
	public static int backdropOffset;
	/**
	 * Counts backdrop scroll steps, 0 to 19, for the current scroll phase.
	 */
	public int subStepCounter;
	public String gameInfoText;
	public String missionInfoText;
	public String currentText;
	/**
	 * Cached wrap of currentText. lineCount 0 means the cache is stale and paintScrollText
	 * rewraps.
	 */
	public Vector wrappedLines;
	public int lineCount;
	public int lineHeight;
	public Sprite[] actors;
	public SHSJ_MIDLET midlet;
	public static Stage backdrop;
	/**
	 * screenMode and subScreen select the screen. menuIndex cycles 1 to 4 on the title menu.
	 * menuCursor cycles 1 to 5 in the pause menu, and 6 shows a fixed text page.
	 */
	private byte screenMode;
	public byte subScreen;
	private byte menuIndex;
	private byte menuCursor;

	static {
		// The game starts with stage 0, level 1 and input allowed, before any screen runs.
		stage = 0;
		level = 1;
		inputEnabled = true;
	}

	/**
	 * Loads the title images before starting the game thread, so the first paint of the title
	 * screen has them. The thread is started last, once every field is set.
	 */
	public GameScreen(SHSJ_MIDLET midlet) {
		this.titleX = 184;
		this.menuIndex = 1;
		this.menuCursor = 1;
		this.depthValues = new int[4];
		this.sortedX = new int[4];
		this.drawOrder = new int[4];
		this.sortedIndices = new int[4];
		this.loadTitleImages();
		this.midlet = midlet;
		new Thread(this).start();
	}

	/**
	 * Clears the whole 176x220 canvas to white before dispatching on screenMode. Drawing itself
	 * mostly clips to 176x208. Title subScreen values other than 0 and 2 leave the screen blank.
	 */
	public final void paint(final Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 176, 220);
		switch (this.screenMode) {
		case 0: {
			switch (this.subScreen) {
			case 0: {
				this.paintTitle(g);
				break;
			}
			case 2: {
				this.paintIntro(g);
				break;
			}
			default:
			{
				break;
			}
			}
			break;
		}
		case 3: {
			this.paintGame(g);
			break;
		}
		case 2: {
			this.paintSequence(g);
			break;
		}
		case 1: {
			this.paintLoading(g);
			break;
		}
		case 4: {
			this.paintLoadBar(g);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Handles all keys for every mode. The per-key switch runs first, and then three mode checks
	 * run for any key: leaving the loading screen, skipping intro scrolls, and closing tutorial
	 * text boxes.
	 */
	public final void keyPressed(final int keyCode) {
		switch (keyCode) {
		case KEY_SOFTKEY2: {
			// Uses a non-short-circuit &, so both comparisons are always evaluated. Both are plain
			// field reads, so nothing depends on it.
			if ((this.screenMode == 2) & (this.introPhase == 1)) {
				this.introPhase = 2;
			}
			break;
		}
		case KEY_SOFTKEY1: {
			switch (this.screenMode) {
			case 0: {
				if (this.subScreen == 2) {
					// Leaving the text screen clears wrappedLines and lineCount, so the next
					// scroll text is wrapped afresh instead of reusing this page's lines.
					this.subScreen = 0;
					this.scrollY = 0;
					this.menuIndex = 1;
					this.wrappedLines = null;
					this.lineCount = 0;
				}
				break;
			}
			case 2: {
				// On the tutorial question, the left soft key picks stage 0 and starts loading.
				// The right soft key (KEY_SOFTKEY2) moves on to phase 2 instead.
				if (this.introPhase == 1) {
					this.screenMode = 4;
					stage = 0;
				}
				break;
			}
			case 3: {
				if (!this.paused) {
					// Opening the pause menu always puts the cursor on row 1. run() stops calling
					// update() while paused is true.
					this.paused = true;
					this.menuCursor = 1;
				}
				break;
			}
			}
			break;
		}
		case KEY_NUM5:
		case KEY_SOFTKEY3: {
			switch (this.screenMode) {
			case 0: {
				// Title selection only counts once updateTitleAnimation has set inputEnabled, at
				// frame 9 of the slide-in. Entry 2 has no action, but it still restarts the slide
				// below.
				if (this.subScreen == 0 && inputEnabled) {
					switch (this.menuIndex) {
					case 1: {
						this.screenMode = 2;
						this.introPhase = 0;
						this.scrollY = 0;
						this.currentText = this.gameInfoText;
						break;
					}
					case 3: {
						this.subScreen = 2;
						this.scrollY = 0;
						break;
					}
					case 4: {
						this.midlet.quit();
						break;
					}
					}
					this.frameCounter = 0;
					this.selectOffset = 0;
					this.titleX = 184;
				}
				break;
			}
			case 3: {
				if (!this.paused) {
					// When input is locked, for example mid-attack, a press while the current hit
					// has registered sets followUp instead of starting a new attack. This chains
					// attacks.
					if (this.attackUnlocked) {
						if (inputEnabled) {
							this.actors[0].state = 5;
							this.actors[0].attackMode = 0;
						}
						else if (this.actors[0].hitRegistered) {
							this.actors[0].followUp = true;
						}
					}
					break;
				}
				// Pause menu fire: row 1 resumes, row 4 opens the text page (cursor 6), row 5
				// returns to the title, and cursor 6 closes the page back to row 1. Rows 2 and 3
				// ignore fire.
				switch (this.menuCursor) {
				case 1: {
					this.paused = false;
					break;
				}
				case 4: {
					this.menuCursor = 6;
					break;
				}
				case 5: {
					this.screenMode = 0;
					this.menuIndex = 1;
					this.subScreen = 0;
					this.paused = false;
					this.frameCounter = 0;
					break;
				}
				case 6: {
					this.menuCursor = 1;
					break;
				}
				}
				break;
			}
			}
			break;
		}
		case KEY_NUM6:
		case KEY_RIGHT_ARROW: {
			switch (this.screenMode) {
			case 0: {
				if (inputEnabled && this.subScreen == 0) {
					// Wraps 4 to 1. Setting frameCounter to 10 makes updateTitleAnimation play the
					// slide-out, which recomputes selectOffset for the new entry.
					if (this.menuIndex == 4) {
						this.menuIndex = 1;
					}
					else {
						++this.menuIndex;
					}
					this.frameCounter = 10;
				}
				break;
			}
			case 3: {
				if (!this.paused) {
					// state 2 moves right, and returnState remembers the held direction. While the
					// hero is in state 9, direction keys are ignored.
					if (inputEnabled && this.actors[0].state != 9) {
						this.actors[0].state = this.actors[0].returnState = 2;
					}
					break;
				}
				if (this.menuCursor == 3) {
					this.optionToggle = !this.optionToggle;
				}
				break;
			}
			}
			break;
		}
		case KEY_NUM4:
		case KEY_LEFT_ARROW: {
			switch (this.screenMode) {
			case 0: {
				if (inputEnabled && this.subScreen == 0) {
					if (this.menuIndex == 1) {
						this.menuIndex = 4;
					}
					else {
						--this.menuIndex;
					}
					this.frameCounter = 10;
				}
				break;
			}
			case 3: {
				if (!this.paused) {
					// Left mirrors the right-arrow case with state 1, using a non-short-circuit &
					// on the same two plain reads.
					if (inputEnabled & this.actors[0].state != 9) {
						this.actors[0].state = this.actors[0].returnState = 1;
					}
					break;
				}
				if (this.menuCursor == 3) {
					this.optionToggle = !this.optionToggle;
				}
				break;
			}
			}
			break;
		}
		case KEY_DOWN_ARROW:
		case KEY_NUM8: {
			switch (this.screenMode) {
			case 3: {
				if (!this.paused) {
					if (inputEnabled & this.actors[0].state != 9) {
						this.actors[0].state = this.actors[0].returnState = 4;
					}
					break;
				}
				// Down wraps the pause cursor from 5 to 1. On the text page (cursor 6) it would
				// step to 7.
				switch (this.menuCursor) {
				case 5: {
					this.menuCursor = 1;
					break;
				}
				default: {
					++this.menuCursor;
					break;
				}
				}
				break;
			}
			}
			break;
		}
		case KEY_UP_ARROW:
		case KEY_NUM2: {
			switch (this.screenMode) {
			case 3: {
				if (!this.paused) {
					if (inputEnabled & this.actors[0].state != 9) {
						this.actors[0].state = this.actors[0].returnState = 3;
					}
					break;
				}
				// Up wraps the pause cursor from 1 to 5.
				switch (this.menuCursor) {
				case 1: {
					this.menuCursor = 5;
					break;
				}
				default: {
					--this.menuCursor;
					break;
				}
				}
				break;
			}
			}
			break;
		}
		case KEY_NUM0: {
			// Only acts while the hero's keepPosition is set. It requests state 7 with mode 0 when
			// untransformed and 1 when transformed, and locks input until that action's code
			// enables it again.
			if (this.screenMode == 3 && inputEnabled && this.actors[0].keepPosition) {
				this.actors[0].state = 7;
				this.actors[0].mode = (byte)((!this.actors[0].transformed) ? 0 : 1);
				inputEnabled = false;
			}
			break;
		}
		case KEY_NUM1: {
			// Key 1 toggles state 9 on and off, but only for hero variant 0 and only once the
			// defence is unlocked.
			if (this.screenMode == 3 && inputEnabled & this.defenceUnlocked && this.actors[0].variant == 0) {
				if (this.actors[0].state == 9) {
					this.actors[0].state = 0;
					break;
				}
				this.actors[0].state = 9;
				this.actors[0].specialMode = 0;
			}
			break;
		}
		case KEY_NUM3: {
			// Key 3 is the special kill of an alerted hero. The hero and each alerted enemy enter
			// state 9, and the enemies' alerted flags are cleared.
			if (this.screenMode == 3 && inputEnabled & this.actors[0].alerted) {
				this.actors[0].state = 9;
				this.actors[0].specialMode = 1;
				this.actors[0].specialTick = 0;
				for (int i = 1; i < 4; ++i) {
					if (this.actors[i].alerted) {
						this.actors[i].state = 9;
						this.actors[i].stateDone = false;
						this.actors[i].alerted = false;
					}
				}
			}
			break;
		}
		case KEY_NUM7: {
			// Unlike key 5, this attack does not check inputEnabled. It only needs the hero
			// transformed and the game unpaused.
			if (this.screenMode == 3 && !this.paused && this.actors[0].transformed) {
				this.actors[0].state = 5;
				this.actors[0].attackMode = 1;
			}
			break;
		}
		case KEY_NUM9: {
			switch (this.screenMode) {
			case 3: {
				// Without keepPosition, key 9 tries to transform into an enemy. With keepPosition,
				// it requests state 7 mode 2 instead. Both are blocked while a transformation is
				// already running.
				if (inputEnabled & this.possessionUnlocked) {
					if (!this.actors[0].keepPosition) {
						if (!this.actors[0].transforming) {
							// sort the enemies by horizontal position
							for (int j = 1; j < 4; ++j) {
								this.sortedX[j] = this.actors[j].posX;
								this.sortedIndices[j] = j;
							}
							// Bubble sort over slots 1 to 3 only. For example, enemies at x 120,
							// 30 and 80 (slots 1, 2, 3) end as sortedX 30, 80, 120 and
							// sortedIndices 2, 3, 1.
							for (int k = 2; k < this.sortedX.length; ++k) {
								for (int l = 1; l < this.sortedX.length - 1; ++l) {
									if (this.sortedX[l] > this.sortedX[l + 1]) {
										final int tmpX = this.sortedX[l];
										this.sortedX[l] = this.sortedX[l + 1];
										this.sortedX[l + 1] = tmpX;
										final int tmpIndex = this.sortedIndices[l];
										this.sortedIndices[l] = this.sortedIndices[l + 1];
										this.sortedIndices[l + 1] = tmpIndex;
									}
								}
							}
							// try the nearest enemy first in the facing direction
							for (int index = 1; index < 4; ++index) {
								int index2;
								// Unflipped, the hero tries the leftmost enemy first. Flipped, it
								// takes the order back to front, so the rightmost enemy is tried
								// first.
								if (!this.actors[0].flipped) {
									index2 = index;
								}
								else {
									index2 = 4 - index;
								}
								if (this.actors[0].tryTransform(this.actors[this.sortedIndices[index2]])) {
									inputEnabled = false;
									// The early return skips the mode checks at the end of
									// keyPressed, so this press cannot also close a tutorial text
									// box.
									return;
								}
							}
						}
					}
					else if (!this.actors[0].transforming) {
						this.actors[0].state = 7;
						this.actors[0].mode = 2;
						inputEnabled = false;
					}
				}
				break;
			}
			}
			break;
		}
		default: {
			break;
		}
		}
		// Any key on the loading scroll returns to the title menu with a fresh slide-in.
		if (this.screenMode == 1) {
			this.screenMode = 0;
			this.menuIndex = 1;
			this.frameCounter = 0;
		}
		// After 10 frames of a scroll page, any key skips ahead. Phase 0 goes to the tutorial
		// question and phase 3 starts loading stage 1, the same moves update() makes after 500
		// frames.
		if ((this.screenMode == 2) & (this.frameCounter >= 10)) {
			switch (this.introPhase) {
			case 0: {
				this.frameCounter = 0;
				this.introPhase = 1;
				this.scrollY = 0;
				this.wrappedLines = null;
				this.lineCount = 0;
				break;
			}
			case 3: {
				this.frameCounter = 0;
				this.introPhase = 0;
				this.screenMode = 4;
				stage = 1;
				this.scrollY = 0;
				this.wrappedLines = null;
				this.lineCount = 0;
				break;
			}
			}
		}
		// Closes a tutorial text box. This only happens after it has been shown for at least 10
		// frames, so a held key cannot skip it. textIndex follows tutorialPhase, and the five
		// waiting phases match text cases 0..4 in paintTextBox.
		if ((this.screenMode == 3) & (stage == 0) && this.stepTimer >= 10) {
			switch (this.tutorialPhase) {
			case 1:
			case 4:
			case 8:
			case 11:
			case 16: {
				this.showTextBox = false;
				this.stepTimer = 0;
				++this.textIndex;
				++this.tutorialPhase;
				inputEnabled = true;
				break;
			}
			}
		}
	}

	/**
	 * Releasing a direction returns the hero to idle only if it is still in that direction's
	 * state. Releasing right while the hero is already moving left (state 1) leaves it moving
	 * left. returnState is cleared even while input is locked.
	 */
	public final void keyReleased(final int keyCode) {
		switch (keyCode) {
		case KEY_UP_ARROW:
		case KEY_NUM2: {
			switch (this.screenMode) {
			case 3: {
				if (inputEnabled && this.actors[0].state == 3) {
					this.actors[0].state = 0;
					this.actors[0].specialTick = 0;
				}
				this.actors[0].returnState = 0;
				break;
			}
			}
			break;
		}
		case KEY_DOWN_ARROW:
		case KEY_NUM8: {
			switch (this.screenMode) {
			case 3: {
				if (inputEnabled && this.actors[0].state == 4) {
					this.actors[0].state = 0;
					this.actors[0].specialTick = 0;
				}
				this.actors[0].returnState = 0;
				break;
			}
			}
			break;
		}
		case KEY_NUM4:
		case KEY_LEFT_ARROW: {
			switch (this.screenMode) {
			case 3: {
				if (inputEnabled && this.actors[0].state == 1) {
					this.actors[0].state = 0;
					this.actors[0].specialTick = 0;
				}
				this.actors[0].returnState = 0;
				break;
			}
			}
			break;
		}
		case KEY_RIGHT_ARROW:
		case KEY_NUM6: {
			switch (this.screenMode) {
			case 3: {
				if (inputEnabled && this.actors[0].state == 2) {
					this.actors[0].state = 0;
					this.actors[0].specialTick = 0;
				}
				this.actors[0].returnState = 0;
				break;
			}
			}
			break;
		}
		}
	}

	/**
	 * Paused frames skip update() but still repaint, so the pause menu keeps drawing while game
	 * state stays frozen.
	 */
	@Override
	public final void run() {
		while (!this.stopped) {
			this.frameStartTime = System.currentTimeMillis();
			if (!this.paused) {
				this.update();
			}
			this.repaint();
			try {
				// keep a frame at roughly 100 ms
				this.frameElapsed = System.currentTimeMillis() - this.frameStartTime;
				if (this.frameElapsed < 100L) {
					Thread.sleep(100L - this.frameElapsed);
				}
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Advances the current mode by one tick. Loading and the intro sequence are timed entirely
	 * with frameCounter.
	 */
	private void update() {
		switch (this.screenMode) {
		case 4: {
			// Ticks 0 to 25 each offer both loaders the current counter. Hero images load on ticks
			// 1 to 9 and sprites on 20, backdrop images on 10 and 11, and stage 1 extras on 11 to
			// 15. On the 27th tick, resetLevel needs the finished actors and backdrop.
			if (this.frameCounter <= 25) {
				this.loadLevelAssets();
				this.loadBackgroundAssets();
				++this.frameCounter;
				break;
			}
			this.resetLevel();
			this.frameCounter = 0;
			this.screenMode = 3;
			break;
		}
		case 0: {
			this.updateTitleAnimation();
			break;
		}
		case 2: {
			switch (this.introPhase) {
			case 0: {
				if (this.frameCounter < 500) {
					// Scrolls one pixel per tick until 14 lines have passed, then holds. With
					// lineHeight 14 it stops at scrollY 196, well before the 500-tick timeout.
					if (this.scrollY < 14 * this.lineHeight) {
						++this.scrollY;
					}
					++this.frameCounter;
					break;
				}
				this.frameCounter = 0;
				this.introPhase = 1;
				this.scrollY = 0;
				this.wrappedLines = null;
				this.lineCount = 0;
				break;
			}
			case 2: {
				// The action picture stays for 20 ticks before the mission text starts scrolling.
				if (this.frameCounter < 20) {
					++this.frameCounter;
					break;
				}
				this.frameCounter = 0;
				this.introPhase = 3;
				this.currentText = this.missionInfoText;
				break;
			}
			case 3: {
				if (this.frameCounter < 500) {
					// The mission text stops after 10 lines. When the timer runs out it goes
					// straight to loading stage 1.
					if (this.scrollY < 10 * this.lineHeight) {
						++this.scrollY;
					}
					++this.frameCounter;
					break;
				}
				this.frameCounter = 0;
				this.introPhase = 0;
				this.screenMode = 4;
				stage = 1;
				this.scrollY = 0;
				this.wrappedLines = null;
				this.lineCount = 0;
				break;
			}
			case 5: {
				// After the tutorial ends, the message shows for 20 ticks, then the curtain (phase
				// 4) for 60. Phase 4 leads to the action picture and mission text, so stage 1
				// follows. The end of stage 1 enters phase 4 directly.
				if (this.frameCounter < 20) {
					++this.frameCounter;
					break;
				}
				this.frameCounter = 0;
				this.introPhase = 4;
				break;
			}
			case 4: {
				if (this.frameCounter < 60) {
					++this.frameCounter;
					break;
				}
				this.frameCounter = 0;
				this.introPhase = 2;
				break;
			}
			}
			break;
		}
		case 3: {
			switch (stage) {
			case 0: {
				this.updateTutorial();
				break;
			}
			case 1: {
				this.updateActors();
				// Even levels scroll the backdrop forward and odd levels from 3 scroll it back.
				// Level 1 and level 10 do not scroll.
				switch (level) {
				default: {
					return;
				}
				case 1: {
					break;
				}
				case 2:
				case 4:
				case 6:
				case 8: {
					this.scrollBackdropForward();
					break;
				}
				case 3:
				case 5:
				case 7:
				case 9: {
					this.scrollBackdropBack();
					break;
				}
				}
				break;
			}
			}
			break;
		}
		}
	}

	/**
	 * Loads everything the title, pause menu, load bar and intro screens draw, plus the two scroll
	 * texts. The texts are read only once because each load is skipped when its field is already
	 * set.
	 */
	private void loadTitleImages() {
		frameImage = this.loadImage("/res/scroll");
		menuDragonLeft = this.loadImage("/res/dragon");
		menuDragonRight = this.loadImage("/res/dragon1");
		menuWordImage = this.loadImage("/res/menuWord");
		loadBackImage = this.loadImage("/res/loadBack");
		loadPieceImage = this.loadImage("/res/loadPiece");
		actionSelectImage = this.loadImage("/res/actionSelect");
		this.loadImage("/res/deleteAction");
		arrowImage = this.loadImage("/res/arrow");
		menuDragonImage = this.loadImage("/res/menuDragon");
		menuSelectImage = this.loadImage("/res/menuSelect");
		titleImage = this.loadImage("/res/title");
		titleSelectImage = this.loadImage("/res/titleSelect");
		beimingImage = this.loadImage("/res/beiming");
		if (this.gameInfoText == null) {
			this.loadTextFile("/res/gameInfo.txt", 0);
		}
		if (this.missionInfoText == null) {
			this.loadTextFile("/res/missonInfo.txt", 1);
		}
	}

	/**
	 * Called once per loading tick, and it acts only on the tick numbers it recognises. The
	 * tutorial loads just the hero and enemy set, and stage 1 adds the wave and snake images once,
	 * marked by extraAssetsLoaded on tick 15.
	 */
	private void loadLevelAssets() {
		switch (stage) {
		case 1: {
			if (!this.assetsLoaded) {
				this.loadHeroAssets();
			}
			if (this.extraAssetsLoaded) {
				return;
			}
			switch (this.frameCounter) {
			case 11: {
				sparkImages = new Image[4];
				sparkImages[0] = this.loadImage("/res/wave1");
				sparkImages[1] = this.loadImage("/res/wave2");
				sparkImages[2] = this.loadImage("/res/wave3");
				sparkImages[3] = this.loadImage("/res/wave4");
				break;
			}
			case 12: {
				snakeImage = this.loadImage("/res/snake");
				snakeLegImage = this.loadImage("/res/snakeLeg");
				break;
			}
			case 13: {
				snakeSlamImage = this.loadImage("/res/snakeDefend");
				snakeSpecAttackImage = this.loadImage("/res/snakeSpecAttack");
				break;
			}
			case 14: {
				floorImage = this.loadImage("/res/floor");
				snakeHeadImage = this.loadImage("/res/snakeHead");
				break;
			}
			case 15: {
				snakeLifeImage = this.loadImage("/res/snakeLife");
				this.extraAssetsLoaded = true;
				break;
			}
			default:
			{
				break;
			}
			}
			break;
		}
		case 0: {
			if (this.assetsLoaded) {
				break;
			}
			this.loadHeroAssets();
			break;
		}
		}
	}

	/**
	 * Acts only while level is 1. Images load on tick 10, and the Stage is built on tick 11 from
	 * images loaded the tick before. resetLevel, which runs after loading, depends on that Stage
	 * existing.
	 */
	private void loadBackgroundAssets() {
		switch (stage) {
		case 0:
		case 1: {
			switch (level) {
			case 1: {
				switch (this.frameCounter) {
				case 10: {
					GameScreen.backGroundImage = this.loadImage("/res/backGround");
					GameScreen.roadImage = this.loadImage("/res/road");
					GameScreen.helpRimImage = this.loadImage("/res/helpRim");
					break;
				}
				case 11: {
					GameScreen.backTreeImage = this.loadImage("/res/backTree");
					GameScreen.goImage = this.loadImage("/res/go");
					GameScreen.backdrop = new Stage(GameScreen.backGroundImage, GameScreen.roadImage);
					break;
				}
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Spreads loading over ticks 1 to 9 and builds the sprites on tick 20. Tick 1 must create the
	 * actors array and hero image, and tick 2 the enemy image, before tick 20 uses them.
	 */
	private void loadHeroAssets() {
		switch (this.frameCounter) {
		case 1: {
			this.actors = new Sprite[4];
			GameScreen.heroImage = this.loadImage("/res/hero");
			break;
		}
		case 2: {
			GameScreen.chiropterImage = this.loadImage("/res/chiropter");
			GameScreen.heroChangeImage = this.loadImage("/res/heroChange");
			break;
		}
		case 3: {
			GameScreen.boneImage = this.loadImage("/res/bone");
			GameScreen.enemyChangeImage = this.loadImage("/res/enemyChange");
			break;
		}
		case 4: {
			GameScreen.heroDieImage = this.loadImage("/res/heroDie");
			GameScreen.chiropterAttackImage = this.loadImage("/res/chiropterAttack");
			break;
		}
		case 5: {
			GameScreen.boneAttackImage = this.loadImage("/res/boneAttack");
			GameScreen.heroLifeImage = this.loadImage("/res/heroLife");
			break;
		}
		case 6: {
			GameScreen.heroLifeEmptyImage = this.loadImage("/res/heroLifeEmpty");
			GameScreen.medicineImage = this.loadImage("/res/medicine");
			break;
		}
		case 7: {
			GameScreen.npcLifeImage = this.loadImage("/res/npcLife");
			GameScreen.shadowImage = this.loadImage("/res/shadow");
			break;
		}
		case 8: {
			GameScreen.heroHealImage = this.loadImage("/res/heroHeal");
			GameScreen.npcInjureImage = this.loadImage("/res/npcInjure");
			break;
		}
		case 9: {
			GameScreen.defendWordImage = this.loadImage("/res/defendWord");
			GameScreen.exclamationImage = this.loadImage("/res/exclamation");
			break;
		}
		case 20: {
			this.actors[0] = new Sprite(GameScreen.heroImage, 59, 51, 0);
			for (int i = 1; i < 4; ++i) {
				this.actors[i] = new Sprite(GameScreen.chiropterImage, 48, 29, 1);
			}
			// Gives the second and third enemies different seed values from the first, so the
			// three otherwise identical enemies start out different.
			this.actors[2].seed = 3;
			this.actors[3].seed = 6;
			this.assetsLoaded = true;
			break;
		}
		}
	}

	/**
	 * Puts a stage back at its start. Enemies are reset inactive, and enemy 1 waits off-screen at
	 * x -20. Stage 0 hides the HUD and locks abilities, and stage 1 enables everything and allows
	 * 10 levels.
	 */
	private void resetLevel() {
		GameScreen.level = 1;
		GameScreen.levelRunning = false;
		this.tutorialPhase = 0;
		this.stepTimer = 0;
		GameScreen.backdropOffset = 0;
		this.showTextBox = false;
		this.textIndex = 0;
		GameScreen.killCount = 0;
		this.subStepCounter = 0;
		GameScreen.backdrop.reset();
		this.actors[0].reset(0);
		for (int i = 1; i < 4; ++i) {
			this.actors[i].active = false;
			this.actors[i].reset(1);
		}
		this.actors[1].placeAt(-20, 100);
		this.actors[2].placeAt(160, 140);
		this.actors[0].placeAt(20, 100);
		switch (stage) {
		case 0: {
			// Stage 0 starts with the HUD above the screen at hudY -30 and every ability off.
			// The tutorial counts hudY up and unlocks the abilities one by one.
			this.actors[0].hudY = -30;
			this.showLevelBanner = false;
			this.attackUnlocked = false;
			this.possessionUnlocked = false;
			this.defenceUnlocked = false;
			this.levelCount = 6;
			break;
		}
		case 1: {
			this.actors[0].hudY = 0;
			this.showLevelBanner = true;
			this.attackUnlocked = true;
			this.possessionUnlocked = true;
			this.defenceUnlocked = true;
			this.levelCount = 10;
			break;
		}
		}
	}

	private void paintLoading(final Graphics g) {
		paintBackdrop(g);
		this.paintScrollText(g);
	}

	/**
	 * Draws the scroll frame from one image. Clipped 86x33 windows show its rows 0 to 32 at the
	 * top and, drawn at y 142 with the clip at y 175, its rows 33 to 65 at the bottom. The right
	 * half repeats both mirrored. The parchment area and its dark edge lines are filled between
	 * them.
	 */
	private static void paintBackdrop(final Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, 208);
		g.setClip(0, 0, 86, 33);
		g.drawImage(GameScreen.frameImage, 2, 0, 0);
		g.setClip(0, 175, 86, 33);
		g.drawImage(GameScreen.frameImage, 2, 142, 0);
		g.setClip(86, 0, 86, 33);
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
		directGraphics.drawImage(GameScreen.frameImage, 86, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
		g.setClip(86, 175, 86, 33);
		directGraphics.drawImage(GameScreen.frameImage, 86, 142, 0, DirectGraphics.FLIP_HORIZONTAL);
		g.setClip(0, 0, 176, 208);
		g.setColor(214, 206, 132);
		g.fillRect(10, 33, 155, 142);
		g.setColor(72, 43, 9);
		g.fillRect(9, 33, 1, 142);
		g.fillRect(175, 33, 1, 142);
	}

	private void paintTitle(final Graphics g) {
		g.drawImage(GameScreen.loadBackImage, 0, 0, 0);
		g.drawImage(GameScreen.loadBackImage, 88, 0, 0);
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
		// Lower half of the backdrop is the upper image mirrored vertically.
		directGraphics.drawImage(GameScreen.loadBackImage, 0, 104, 0, DirectGraphics.FLIP_VERTICAL);
		directGraphics.drawImage(GameScreen.loadBackImage, 88, 104, 0, DirectGraphics.FLIP_VERTICAL);
		// Anchor 3 is HCENTER|VCENTER, so the dragon is centred on the screen point (88, 104).
		g.drawImage(GameScreen.menuDragonImage, 88, 104, 3);
		g.drawImage(GameScreen.titleImage, 18, 25, 0);
		g.drawImage(GameScreen.titleSelectImage, this.titleX, 31, 0);
		// The 13-pixel clip shows one entry's label from menuSelectImage. selectOffset slides the
		// image left 13 pixels per entry, so menuIndex 3 draws it at titleX + 6 - 26.
		g.setClip(this.titleX + 6, 70, 13, 52);
		g.drawImage(GameScreen.menuSelectImage, this.titleX + 6 + this.selectOffset, 70, 0);
		g.setClip(0, 0, 176, 208);
		g.drawImage(GameScreen.beimingImage, 34, 187, 0);
	}

	private void paintIntro(final Graphics g) {
		paintBackdrop(g);
		this.paintScrollText(g);
	}

	/**
	 * Drawn back to front: backdrop, enemy 1's wave effects, an optional black-out, the life
	 * image, actors, text box and level banner. The banner timer advances here in paint.
	 */
	private void paintGame(final Graphics g) {
		if (this.paused) {
			this.paintPauseMenu(g);
			return;
		}
		GameScreen.backdrop.paint(g);
		if (this.actors[1].waveActive) {
			if (this.actors[1].spark1Active) {
				this.actors[1].paintSpark1(g, 40, this.actors[1].posY + 20);
			}
			if (this.actors[1].spark2Active) {
				this.actors[1].paintSpark2(g, 60, this.actors[1].posY + 20);
			}
			if (this.actors[1].spark3Active) {
				this.actors[1].paintSpark3(g, 80, this.actors[1].posY + 20);
			}
			if (this.actors[1].spark4Active) {
				this.actors[1].paintSpark4(g, 100, this.actors[1].posY + 20);
			}
			if (this.actors[1].spark5Active) {
				this.actors[1].paintSpark5(g, 120, this.actors[1].posY + 20);
			}
			if (this.actors[1].spark6Active) {
				this.actors[1].paintSpark6(g, 140, this.actors[1].posY + 20);
			}
			this.actors[1].paintOverlay(g);
		}
		// A transformation or special move blacks out the backdrop. The actors are drawn
		// afterwards, so they stay visible on black.
		if (this.actors[0].transforming || this.actors[0].specialActive) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
		}
		g.drawImage(GameScreen.npcLifeImage, 176 - GameScreen.backdropOffset, 0, 0);
		this.paintActors(g);
		if (this.showTextBox) {
			this.paintTextBox(g);
		}
		if (this.showLevelBanner) {
			if (this.frameCounter < 40) {
				++this.frameCounter;
			}
			else {
				this.showLevelBanner = false;
				this.frameCounter = 0;
			}
			// The banner shifts between x 143 and 149. It sits at 143 on frames that are multiples
			// of 5, which gives a jitter.
			if (this.frameCounter % 5 == 0) {
				g.drawImage(GameScreen.goImage, 143, 94, 0);
			}
			else {
				g.drawImage(GameScreen.goImage, 149, 94, 0);
			}
		}
	}

	/**
	 * The bar's left cap is 8 pixels wide. Each loading tick adds a 5-pixel slice that reuses
	 * image columns 8 to 12, and a 9-pixel end cap follows. At frameCounter 10 the slices fill x
	 * 20 to 69, and the cap is clipped at x 70 from the image drawn at x 58, showing its columns
	 * 12 to 20.
	 */
	private void paintLoadBar(final Graphics g) {
		g.drawImage(GameScreen.loadBackImage, 0, 0, 0);
		g.drawImage(GameScreen.loadBackImage, 88, 0, 0);
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
		directGraphics.drawImage(GameScreen.loadBackImage, 0, 104, 0, DirectGraphics.FLIP_VERTICAL);
		directGraphics.drawImage(GameScreen.loadBackImage, 88, 104, 0, DirectGraphics.FLIP_VERTICAL);
		g.drawImage(GameScreen.menuDragonImage, 88, 104, 3);
		g.setClip(12, 162, 8, 25);
		g.drawImage(GameScreen.loadPieceImage, 12, 162, 0);
		for (int i = 0; i < this.frameCounter; ++i) {
			g.setClip(20 + i * 5, 162, 5, 25);
			g.drawImage(GameScreen.loadPieceImage, 12 + i * 5, 162, 0);
		}
		g.setClip(20 + this.frameCounter * 5, 162, 9, 25);
		g.drawImage(GameScreen.loadPieceImage, 8 + this.frameCounter * 5, 162, 0);
		g.setClip(0, 0, 176, 208);
	}

	private void paintActors(final Graphics g) {
		// The sorted drawOrder from updateActors is used for one paint only. Otherwise actors draw
		// in slot order 0 to 3, hero first.
		if (this.drawOrderChanged) {
			for (int i = 0; i < 4; ++i) {
				this.actors[this.drawOrder[i]].paint(g);
			}
			this.drawOrderChanged = false;
		}
		else {
			for (int j = 0; j < 4; ++j) {
				this.actors[j].paint(g);
			}
		}
	}

	/**
	 * Each row is a clipped window onto menuWordImage. The x offset picks the word, and
	 * subtracting 12 from y shows the highlighted band beneath it. The selected row gets that
	 * shift, and row 3 also shifts its separate 12x12 toggle window, where optionToggle picks the
	 * other toggle graphic.
	 */
	private void paintPauseMenu(final Graphics g) {
		g.setColor(255, 0, 0);
		paintBackdrop(g);
		if (this.menuCursor != 6) {
			switch (this.menuCursor) {
			case 1: {
				this.menuShift1 = 12;
				break;
			}
			case 2: {
				this.menuShift2 = 12;
				break;
			}
			case 3: {
				this.menuShift3 = 12;
				this.menuShiftAlt = 12;
				break;
			}
			case 4: {
				this.menuShift4 = 12;
				break;
			}
			case 5: {
				this.menuShift5 = 12;
				break;
			}
			}
			if (!this.optionToggle) {
				this.menuShiftSel = 0;
			}
			else {
				this.menuShiftSel = 12;
			}
			g.drawImage(GameScreen.menuDragonLeft, 33, 110, 0);
			g.drawImage(GameScreen.menuDragonRight, 83, 46, 0);
			g.setClip(70, 49, 35, 12);
			g.drawImage(GameScreen.menuWordImage, 70, 37, 0);
			g.setClip(63, 80, 48, 12);
			g.drawImage(GameScreen.menuWordImage, -23, 80 - this.menuShift1, 0);
			g.setClip(63, 98, 48, 12);
			g.drawImage(GameScreen.menuWordImage, 25, 98 - this.menuShift2, 0);
			g.setClip(63, 116, 24, 12);
			g.drawImage(GameScreen.menuWordImage, -71, 116 - this.menuShift3, 0);
			g.setClip(99, 116, 12, 12);
			g.drawImage(GameScreen.menuWordImage, -70 + this.menuShiftSel, 116 - this.menuShiftAlt, 0);
			g.setClip(63, 134, 24, 12);
			g.drawImage(GameScreen.menuWordImage, -117, 134 - this.menuShift4, 0);
			g.setClip(63, 152, 48, 12);
			g.drawImage(GameScreen.menuWordImage, -141, 152 - this.menuShift5, 0);
			g.setClip(0, 0, 176, 208);
		}
		else {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString("按方向键上下左右和数字", 20, 50, 0);
			g.drawString("键2486进行移动,5号键攻击，连点", 20, 70, 0);
			g.drawString("会出现连击,靠近敌人时可", 20, 90, 0);
			g.drawString("以用9号键附身到敌人身体", 20, 110, 0);
			g.drawString("，并用0键来回切换", 20, 130, 0);
		}
		this.menuShift5 = 0;
		this.menuShift4 = 0;
		this.menuShift3 = 0;
		this.menuShift2 = 0;
		this.menuShift1 = 0;
		this.menuShiftSel = 0;
		this.menuShiftAlt = 0;
	}

	/**
	 * A black curtain grows down 4 pixels per frame. Two bands below its edge switch between
	 * thicker and thinner on odd and even frames. At frameCounter 10 the fill reaches y 40 plus
	 * fillHeight, with bands at y 50 and 70.
	 */
	private void paintCurtain(final Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, this.fillHeight + this.frameCounter * 4);
		if (this.frameCounter % 2 == 0) {
			g.fillRect(0, this.frameCounter * 4 + 10, 176, 12);
			g.fillRect(0, this.frameCounter * 4 + 30, 176, 10);
		}
		else {
			g.fillRect(0, this.frameCounter * 4 + 10, 176, 8);
			g.fillRect(0, this.frameCounter * 4 + 30, 176, 6);
		}
	}

	/**
	 * Paints the intro step chosen by introPhase. Phases 4 and 5 draw the game scene underneath,
	 * so the curtain and the end message appear over the last gameplay frame.
	 */
	private void paintSequence(final Graphics g) {
		switch (this.introPhase) {
		case 0: {
			paintBackdrop(g);
			this.paintScrollText(g);
			break;
		}
		case 1: {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(255, 255, 255);
			g.drawString("是否进行教学模式", 40, 50, 0);
			g.drawString("是", 20, 188, 0);
			g.drawString("否", 156, 188, 0);
			break;
		}
		case 2: {
			paintBackdrop(g);
			g.drawImage(GameScreen.actionSelectImage, 22, 56, 0);
			// The arrow bobs between y 40 and y 35, drawn lower on every fourth frame.
			if (this.frameCounter % 4 == 0) {
				g.drawImage(GameScreen.arrowImage, 60, 40, 0);
			}
			else {
				g.drawImage(GameScreen.arrowImage, 60, 35, 0);
			}
			break;
		}
		case 3: {
			paintBackdrop(g);
			this.paintScrollText(g);
			break;
		}
		case 4: {
			this.paintGame(g);
			this.paintCurtain(g);
			break;
		}
		case 5: {
			this.paintGame(g);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(255, 255, 255);
			g.drawString("恭喜你，你可以毕业拉！", 30, 50, 0);
			break;
		}
		}
	}

	/**
	 * Wraps the current tutorial text to 86 pixels, breaking after '+' where possible. The box is
	 * lines times font height tall, with mirrored rim corners and a three-line black, orange and
	 * black border. Lines are placed 13 pixels apart regardless of the font's height.
	 */
	private void paintTextBox(final Graphics g) {
		final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		String text = "";
		switch (this.textIndex) {
		case 0: {
			text = "按方向键上下左右和数字键2486进行移动";
			break;
		}
		case 1: {
			text = "5号键攻击，连点会出现连击";
			break;
		}
		case 2: {
			text = "途中会有一些道具来提升主角的生命和真气以及一些其他属性";
			break;
		}
		case 3: {
			text = "靠近敌人时可以用9号键附身到敌人身体，并用0键来回切换使用。9键丢弃当前所附的身体";
			break;
		}
		case 4: {
			text = "1号键可以在防御状态和普通状态下切换，防御状态下主角免疫普通攻击并对非boss怪物有一定几率产生必杀技，但是会持续消耗MP";
			break;
		}
		}
		// Wrapped fresh on every paint, not cached, since the text box shows only a few lines.
		final Vector lines = wrapText(text, font, 86, "++++");
		final int length = lines.size();
		final int boxHeight = length * font.getHeight();
		g.setColor(90, 70, 35);
		g.fillRect(46, 45, 94, boxHeight + 4);
		g.setColor(255, 255, 255);
		g.setClip(40, 40, 10, 13);
		g.drawImage(GameScreen.helpRimImage, 40, 40, 0);
		g.setClip(40, 40 + boxHeight, 10, 13);
		g.drawImage(GameScreen.helpRimImage, 40, 40 + boxHeight - 13, 0);
		g.setClip(134, 40, 10, 13);
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
		// The right-hand rim corners are the left ones mirrored horizontally.
		directGraphics.drawImage(GameScreen.helpRimImage, 134, 40, 0, DirectGraphics.FLIP_HORIZONTAL);
		g.setClip(134, 40 + boxHeight, 10, 13);
		directGraphics.drawImage(GameScreen.helpRimImage, 134, 40 + boxHeight - 13, 0, DirectGraphics.FLIP_HORIZONTAL);
		g.setClip(0, 0, 176, 208);
		g.setColor(0, 0, 0);
		g.fillRect(40, 42, 94, 1);
		g.fillRect(40, 44, 94, 1);
		g.fillRect(40, 40 + boxHeight + 8, 94, 1);
		g.fillRect(40, 40 + boxHeight + 10, 94, 1);
		g.fillRect(44, 53, 1, boxHeight - 13);
		g.fillRect(46, 53, 1, boxHeight - 13);
		g.fillRect(138, 53, 1, boxHeight - 13);
		g.fillRect(140, 53, 1, boxHeight - 13);
		g.setColor(255, 144, 0);
		g.fillRect(45, 43, 94, 1);
		g.fillRect(45, 40 + boxHeight + 9, 94, 1);
		g.fillRect(45, 53, 1, boxHeight - 13);
		g.fillRect(139, 53, 1, boxHeight - 13);
		for (int i = 0; i < length; ++i) {
			g.drawString((String) lines.elementAt(i), 52, 48 + i * 13, 0);
		}
	}

	/**
	 * Reads the resource path + ".dat" in 5000-byte chunks into one array before decoding. A
	 * missing resource, a read error or a file shorter than 31 bytes ends up as null, because
	 * every exception is swallowed.
	 */
	private Image loadImage(final String path) {
		Image image = null;
		InputStream inputStream = null;
		final byte[] array = new byte[5000];
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			inputStream = this.getClass().getResourceAsStream(path + ".dat");
			if (inputStream != null) {
				int n;
				while ((n = inputStream.read(array, 0, array.length)) > 0) {
					byteArrayOutputStream.write(array, 0, n);
				}
				final byte[] byteArray = byteArrayOutputStream.toByteArray();
				inputStream.close();
				// image resources are stored with bytes 26..30 shifted up by one
				for (int i = 26; i < 31; ++i) {
					--byteArray[i];
				}
				image = Image.createImage(byteArray, 0, byteArray.length);
			}
		}
		catch (Exception ex) {}
		return image;
	}

	/**
	 * Decodes the resource as UTF-8 into the field chosen by kind: 0 for gameInfoText, 1 for
	 * missionInfoText. The text is whatever one read of at most 1000 bytes returns. On failure the
	 * field stays null and loadTitleImages will try again next time.
	 */
	private void loadTextFile(final String path, final int kind) {
		InputStream inputStream = null;
		final byte[] array = new byte[1000];
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			inputStream = this.getClass().getResourceAsStream(path);
			if (inputStream != null) {
				byteArrayOutputStream.write(array, 0, inputStream.read(array, 0, 1000));
				final byte[] byteArray = byteArrayOutputStream.toByteArray();
				inputStream.close();
				switch (kind) {
				case 0: {
					this.gameInfoText = new String(byteArray, "UTF-8");
					break;
				}
				case 1: {
					this.missionInfoText = new String(byteArray, "UTF-8");
					break;
				}
				}
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Wraps currentText to 149 pixels once and caches it. Line i is drawn at y 180 - scrollY +
	 * lineHeight * i inside a clip from y 22 to 185, so at scrollY 0 the first line sits at the
	 * bottom of the scroll and rises as scrollY grows.
	 */
	private void paintScrollText(final Graphics g) {
		g.setColor(255, 0, 0);
		final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		if (this.lineCount < 1) {
			this.wrappedLines = wrapText(this.currentText, font, 149, "++++");
			this.lineCount = this.wrappedLines.size();
			this.lineHeight = font.getHeight() + 2;
		}
		g.setClip(15, 22, 160, 163);
		for (int i = 0; i < this.lineCount; ++i) {
			g.drawString((String) this.wrappedLines.elementAt(i), 18, 180 - this.scrollY + this.lineHeight * i, 0);
		}
		g.setClip(0, 0, 176, 208);
	}

	/**
	 * Splits text into lines no wider than maxWidth, in order. A newline ends a line when the text
	 * before it fits. Otherwise the longest fitting prefix is found, and it is cut back to just
	 * after the last break character if one exists. Empty or null text yields an empty Vector.
	 */
	private static Vector wrapText(final String text, final Font font, final int maxWidth, final String breakChars) {
		final Vector vector = new Vector();
		String rest = text;
		int lastLength = 1;
		try {
			while (!rest.equals("")) {
				int end = rest.indexOf("\n");
				// Measures up to end - 1, one character short of the newline. A line just too wide
				// can therefore still be accepted here.
				if (end > 0 && font.stringWidth(rest.substring(0, end - 1)) >= maxWidth) {
					end = -1;
				}
				if (end == -1) {
					// The previous line's length seeds the search, so lines of similar width need
					// only a few steps. A remainder shorter than that seed is taken whole.
					if (lastLength > rest.length()) {
						end = rest.length();
					}
					else {
						end = lastLength;
						// Steps down from the seed when it overflows and up when it fits. The loop
						// stops once a prefix fits and one more character would not, or when the
						// end of the text is reached.
						final int step = ((font.stringWidth(rest.substring(0, end)) > maxWidth) ? -1 : 1);
						if (end < rest.length()) {
							// move until the longest prefix that still fits
							while ((font.stringWidth(rest.substring(0, end)) > maxWidth
									|| font.stringWidth(rest.substring(0, end + 1)) <= maxWidth)
									&& (end += step) != rest.length()) {
							}
						}
					}
					if (!breakChars.equals("") && end < rest.length()) {
						// prefer to break right after one of the break characters
						final int fitted = end;
						boolean found = false;
						do {
							// Looks backwards for a break character. If none is found before the
							// start, the fitted length is restored, so a line with no break
							// character still breaks at full width.
							if (breakChars.indexOf(rest.substring(end - 1, end)) != -1) {
								found = true;
								break;
							}
						} while (--end != 0);
						if (!found) {
							end = fitted;
						}
					}
				}
				lastLength = end;
				vector.addElement(rest.substring(0, end));
				if (end == rest.length()) {
					rest = "";
				}
				else {
					rest = rest.substring(end);
					// Drops the newline that ended this line. A text starting with "\n" yields an
					// empty first line.
					if (rest.substring(0, 1).equals("\n")) {
						rest = rest.substring(1);
					}
				}
			}
		}
		catch (Exception ex) {}
		return vector;
	}

	/**
	 * Animates the title selection strip. From frameCounter 0, ticks 5 to 7 move titleX from 184
	 * down 16 each to 136, tick 8 adds one (137), and tick 9 enables input. A menu key jumps to
	 * 10: it subtracts 3, then adds 12 five times to reach 194. At 17 the strip resets to 184 with
	 * the new selectOffset, and the slide-in repeats.
	 */
	private void updateTitleAnimation() {
		if (this.frameCounter <= 8 || (this.frameCounter > 9 & this.frameCounter < 17)) {
			++this.frameCounter;
			inputEnabled = false;
		}
		if (this.frameCounter > 11 & this.frameCounter < 17) {
			this.titleX += 12;
		}
		if (this.frameCounter == 9) {
			inputEnabled = true;
		}
		if (this.frameCounter == 10) {
			++this.titleX;
		}
		if (this.frameCounter == 11) {
			this.titleX -= 3;
		}
		if (this.frameCounter == 17) {
			this.frameCounter = 0;
			this.titleX = 184;
			this.selectOffset = -(this.menuIndex - 1) * 13;
		}
		if (this.frameCounter >= 5 & this.frameCounter < 9) {
			if (this.frameCounter < 8) {
				this.titleX -= 16;
				return;
			}
			if (this.frameCounter == 7) {
				this.titleX += 3;
			}
			if (this.frameCounter == 8) {
				++this.titleX;
			}
		}
	}

	/**
	 * One gameplay tick. Odd levels update only the hero. Even levels update every actor and then
	 * run collisions, depth sorting, kill counting and the wave's end. After the switch, the
	 * backdrop checks the hero, and an even level that is not yet running starts its wave.
	 */
	private void updateActors() {
		switch (level) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 9: {
			this.actors[0].update();
			break;
		}
		case 2:
		case 4:
		case 6:
		case 8:
		case 10: {
			// Checks all six actor pairs. Any overlap asks for the depth sort below.
			for (int i = 0; i < 3; ++i) {
				for (int j = i + 1; j < 4; ++j) {
					if (this.actors[i].overlaps(this.actors[j])) {
						this.drawOrderChanged = true;
					}
				}
			}
			for (int i = 1; i < 4; ++i) {
				if (this.actors[0].overlaps(this.actors[i])) {
					this.actors[0].checkBlock(this.actors[i]);
				}
			}
			this.actors[0].update();
			// While the hero is mid-transformation, only enemies also transforming keep updating,
			// and the rest freeze in place.
			if (!this.actors[0].transforming) {
				for (int i = 1; i < 4; ++i) {
					this.actors[i].interact(this.actors[0]);
					this.actors[i].update();
				}
			}
			else {
				for (int i = 1; i < 4; ++i) {
					if (this.actors[i].transforming) {
						this.actors[i].interact(this.actors[0]);
						this.actors[i].update();
					}
				}
			}
			// Enemies can only stay alerted while the hero is. This keeps key 3's special kill
			// tied to the hero's state.
			if (!this.actors[0].alerted) {
				for (int i = 1; i < 4; ++i) {
					this.actors[i].alerted = false;
				}
			}
			if (this.actors[0].specialActive) {
				// For specialTick 0 to 17, every enemy not in the special move is idled and
				// hidden. From tick 18 on they are shown again.
				if (this.actors[0].specialTick <= 17) {
					for (int i = 1; i < 4; ++i) {
						if (!this.actors[i].specialActive) {
							this.actors[i].state = 0;
							this.actors[i].hidden = true;
						}
					}
				}
				else {
					for (int i = 1; i < 4; ++i) {
						this.actors[i].hidden = false;
					}
				}
			}
			if (this.drawOrderChanged) {
				// order the actors by the y of their feet for drawing
				for (int i = 0; i < 4; ++i) {
					if (this.actors[i].dying) {
						// Dying actors get depth 0 so they sort first and are drawn behind the
						// others.
						this.depthValues[i] = 0;
					}
					else {
						this.depthValues[i] = this.actors[i].posY + this.actors[i].spriteHeight + this.actors[i].feetOffset;
					}
					this.drawOrder[i] = i;
				}
				// Bubble sort of four depths, smallest first, which carries the actor slots along.
				// Actors with lower feet are painted later and so on top.
				for (int i = 1; i < this.depthValues.length; ++i) {
					for (int j = 0; j < this.depthValues.length - 1; ++j) {
						if (this.depthValues[j] > this.depthValues[j + 1]) {
							final int tmpDepth = this.depthValues[j];
							this.depthValues[j] = this.depthValues[j + 1];
							this.depthValues[j + 1] = tmpDepth;
							final int tmpIndex = this.drawOrder[j];
							this.drawOrder[j] = this.drawOrder[j + 1];
							this.drawOrder[j + 1] = tmpIndex;
						}
					}
				}
			}
			// A dead hero goes straight back to the title menu with its slide-in reset.
			if (this.actors[0].dead) {
				this.screenMode = 0;
				this.subScreen = 0;
				this.menuIndex = 1;
				this.frameCounter = 0;
				this.titleX = 184;
			}
			if (this.actors[0].state == 5) {
				for (int i = 1; i < 4; ++i) {
					this.actors[0].resolveCollision(this.actors[i]);
				}
			}
			for (int i = 1; i < 4; ++i) {
				// An enemy's attack is resolved only when the hero is neither transforming nor in
				// a special move.
				if ((!this.actors[0].transforming & !this.actors[0].specialActive) && this.actors[i].state == 5) {
					this.actors[i].resolveCollision(this.actors[0]);
				}
			}
			// Only one enemy glows. When several register contact in the same tick, the last
			// checked (3 before 2 before 1) keeps it.
			if (this.actors[1].hitContact) {
				this.actors[1].glowing = true;
				this.actors[1].hitContact = false;
				this.actors[2].glowing = false;
				this.actors[3].glowing = false;
			}
			if (this.actors[2].hitContact) {
				this.actors[2].hitContact = false;
				this.actors[2].glowing = true;
				this.actors[3].glowing = false;
				this.actors[1].glowing = false;
			}
			if (this.actors[3].hitContact) {
				this.actors[3].hitContact = false;
				this.actors[3].glowing = true;
				this.actors[1].glowing = false;
				this.actors[2].glowing = false;
			}
			// killCount reaching killTarget ends the current wave. Levels not listed keep the
			// previous killTarget.
			switch (stage) {
			case 0: {
				switch (level) {
				case 2: {
					killTarget = 2;
					break;
				}
				case 4: {
					killTarget = 2;
					break;
				}
				case 6: {
					killTarget = 2;
					break;
				}
				}
				break;
			}
			case 1: {
				switch (level) {
				case 2: {
					killTarget = 4;
					break;
				}
				case 4: {
					killTarget = 5;
					break;
				}
				case 6: {
					killTarget = 3;
					break;
				}
				case 8: {
					killTarget = 6;
					break;
				}
				case 10: {
					killTarget = 100;
					break;
				}
				}
				break;
			}
			}
			if (killCount == killTarget) {
				for (int i = 1; i < 4; ++i) {
					this.actors[i].active = false;
					this.actors[i].state = 0;
				}
				// The wave set up here is the one the next even level activates in the
				// levelRunning block below. The first wave uses resetLevel's placement, and from
				// then on enemy types and spawn points are prepared one wave ahead.
				if (level < this.levelCount) {
					// The hero's body centre is compared with the screen middle at x 88. Each tick
					// moves both the hero and the backdrop back by moveStep until it crosses.
					if (this.actors[0].posX + (this.actors[0].spriteWidth - this.actors[0].bodyWidth) / 2 > 88) {
						// walk the hero back to the middle of the screen
						this.actors[0].posX -= this.actors[0].moveStep;
						this.actors[0].state = 0;
						GameScreen.backdrop.scroll(-this.actors[0].moveStep);
						inputEnabled = false;
					}
					else {
						GameScreen.killCount = 0;
						this.subStepCounter = 0;
						switch (stage) {
						case 0: {
							switch (level) {
							case 2: {
								this.actors[1].setType(1);
								this.actors[2].setType(2);
								this.actors[2].placeAt(180, 100);
								this.actors[1].placeAt(-20, 100);
								break;
							}
							case 4: {
								this.actors[1].setType(1);
								this.actors[2].setType(2);
								this.actors[2].placeAt(180, 100);
								this.actors[1].placeAt(-20, 100);
								break;
							}
							}
							// A finished tutorial wave moves the script on to its next phase.
							++this.tutorialPhase;
							break;
						}
						case 1: {
							switch (level) {
							case 2: {
								this.actors[1].setType(1);
								this.actors[2].setType(2);
								this.actors[2].placeAt(180, 100);
								this.actors[1].placeAt(-20, 100);
								break;
							}
							case 4: {
								this.actors[1].setType(1);
								this.actors[2].setType(1);
								this.actors[3].setType(1);
								this.actors[3].placeAt(140, 100);
								this.actors[2].placeAt(140, 120);
								this.actors[1].placeAt(140, 140);
								// The three type 1 enemies spawned here start enraged.
								this.actors[1].enraged = true;
								this.actors[2].enraged = true;
								this.actors[3].enraged = true;
								break;
							}
							case 6: {
								this.actors[1].setType(1);
								this.actors[2].setType(2);
								this.actors[3].setType(2);
								this.actors[1].placeAt(180, 100);
								this.actors[2].placeAt(-20, 100);
								this.actors[3].placeAt(-20, 140);
								break;
							}
							case 8: {
								this.actors[1].setType(3);
								this.actors[1].placeAt(180, 60);
								break;
							}
							}
							break;
						}
						}
						++GameScreen.level;
						GameScreen.levelRunning = false;
						this.showLevelBanner = true;
						inputEnabled = true;
					}
				}
				else {
					// After the last wave the game returns to the intro sequence: phase 5 for the
					// tutorial's end message, or phase 4 for the curtain at the end of stage 1.
					this.screenMode = 2;
					if (stage == 0) {
						this.introPhase = 5;
					}
					else {
						this.introPhase = 4;
					}
					this.subScreen = 0;
					this.frameCounter = 0;
				}
			}
			// When the backdrop has scrolled, enemies move by the hero's moveStep so they keep
			// their place on the scrolled ground. Direction 0 adds the step and 1 subtracts it. The
			// flag is cleared so the shift applies once per scroll.
			if (GameScreen.levelRunning & GameScreen.backdrop.scrolled) {
				switch (GameScreen.backdrop.direction) {
				case 0: {
					for (int i = 1; i < 4; ++i) {
						this.actors[i].posX += this.actors[0].moveStep;
						this.actors[i].bodyX += this.actors[0].moveStep;
						this.actors[i].drawX += this.actors[0].moveStep;
					}
					break;
				}
				case 1: {
					for (int i = 1; i < 4; ++i) {
						this.actors[i].posX -= this.actors[0].moveStep;
						this.actors[i].bodyX -= this.actors[0].moveStep;
						this.actors[i].drawX -= this.actors[0].moveStep;
					}
					break;
				}
				}
				GameScreen.backdrop.scrolled = false;
			}
			break;
		}
		}
		// Runs on every level, odd or even, after the level-specific work.
		GameScreen.backdrop.checkCollision(this.actors[0]);
		// Starts an even level's wave once: enemies activate, levelRunning blocks a repeat, and
		// the scroll counters reset. Levels 2 and 4 use enemies 1 and 2, levels 6 and 8 use all
		// three, and level 10 uses only enemy 1. In the tutorial each start also advances
		// tutorialPhase.
		if (!GameScreen.levelRunning) {
			switch (stage) {
			case 0: {
				switch (level) {
				case 2:
				case 4:
				case 6: {
					GameScreen.levelRunning = true;
					this.subStepCounter = 0;
					GameScreen.backdropOffset = 0;
					++this.tutorialPhase;
					for (int i = 1; i < 3; ++i) {
						this.actors[i].active = true;
					}
					break;
				}
				}
				break;
			}
			case 1: {
				switch (level) {
				case 2: {
					for (int i = 1; i < 3; ++i) {
						this.actors[i].active = true;
					}
					GameScreen.levelRunning = true;
					this.subStepCounter = 0;
					GameScreen.backdropOffset = 0;
					break;
				}
				case 4: {
					for (int i = 1; i < 3; ++i) {
						this.actors[i].active = true;
					}
					GameScreen.levelRunning = true;
					this.subStepCounter = 0;
					GameScreen.backdropOffset = 0;
					break;
				}
				case 6: {
					for (int i = 1; i < 4; ++i) {
						this.actors[i].active = true;
					}
					GameScreen.levelRunning = true;
					this.subStepCounter = 0;
					GameScreen.backdropOffset = 0;
					break;
				}
				case 8: {
					for (int i = 1; i < 4; ++i) {
						this.actors[i].active = true;
					}
					GameScreen.levelRunning = true;
					this.subStepCounter = 0;
					GameScreen.backdropOffset = 0;
					break;
				}
				case 10: {
					this.actors[1].active = true;
					GameScreen.levelRunning = true;
					this.subStepCounter = 0;
					GameScreen.backdropOffset = 0;
					break;
				}
				}
				break;
			}
			}
		}
	}

	/**
	 * The case 0 fall-through is deliberate. In stage 0, after 19 steps, it advances the tutorial
	 * and resets the counters. Otherwise it takes the same step as stage 1. Each step moves
	 * backdropOffset by 2, so 19 steps give 38, and npcLifeImage slides from x 176 to 138.
	 */
	private void scrollBackdropForward() {
		switch (GameScreen.stage) {
		default: {
			return;
		}
		case 0: {
			// At 19 steps the counters reset and the tutorial moves on.
			if (this.subStepCounter >= 19) {
				this.subStepCounter = 0;
				this.stepTimer = 0;
				++this.tutorialPhase;
				return;
			}
		}
		case 1: {
			if (this.subStepCounter >= 19) {
				// In stage 1 the scroll just stops after 19 steps and waits for the level to
				// change.
				return;
			}
			++this.subStepCounter;
			GameScreen.backdropOffset += 2;
		}
		}
	}

	/**
	 * Mirror of scrollBackdropForward, moving backdropOffset down by 2 per step. Unlike the
	 * forward scroll, stepTimer is left as is when the tutorial advances.
	 */
	private void scrollBackdropBack() {
		switch (GameScreen.stage) {
		default: {
			return;
		}
		case 0: {
			// As in the forward scroll, the tutorial moves on after 19 steps.
			if (this.subStepCounter >= 19) {
				this.subStepCounter = 0;
				++this.tutorialPhase;
				return;
			}
		}
		case 1: {
			if (this.subStepCounter >= 19) {
				return;
			}
			++this.subStepCounter;
			GameScreen.backdropOffset -= 2;
		}
		}
	}

	/**
	 * Tutorial script for stage 0, one phase per tutorialPhase value. Phases 1, 4, 8, 11 and 16
	 * show a text box and wait for a key press in keyPressed once stepTimer reaches 10. Phases 4,
	 * 11 and 16 unlock the attack, the possession and the defence in that order.
	 */
	private void updateTutorial() {
		switch (this.tutorialPhase) {
		case 0: {
			// Walks the hero right for 13 ticks (stepTimer 0 to 12). Over the next 30 ticks hudY
			// rises from -30 to 0, which brings the HUD onto the screen. The hero also updates a
			// second time during those ticks.
			if (this.stepTimer <= 12) {
				this.actors[0].state = 2;
				++this.stepTimer;
			}
			else if (this.stepTimer < 43) {
				++this.actors[0].hudY;
				++this.stepTimer;
				this.actors[0].state = 0;
				this.actors[0].update();
			}
			else {
				++this.tutorialPhase;
				this.stepTimer = 0;
				this.showLevelBanner = true;
			}
			this.actors[0].update();
			// Shows the first text box and keeps input locked for all of phase 0. Phase 1 then
			// counts stepTimer to 10 so keyPressed can close the box.
			this.showTextBox = true;
			inputEnabled = false;
			break;
		}
		case 3:
		case 10:
		case 15: {
			// Lets the new wave run for 11 ticks, then scrolls forward. After 19 scroll steps
			// scrollBackdropForward moves to the next phase and resets stepTimer.
			if (this.stepTimer <= 10) {
				this.updateActors();
				++this.stepTimer;
			}
			else {
				this.scrollBackdropForward();
			}
			// The hero is forced idle with input locked while the camera moves.
			this.actors[0].state = 0;
			this.actors[0].update();
			inputEnabled = false;
			break;
		}
		case 1: {
			if (this.stepTimer < 10) {
				++this.stepTimer;
			}
			this.actors[0].state = 0;
			this.actors[0].update();
			break;
		}
		case 4: {
			if (this.stepTimer < 10) {
				++this.stepTimer;
			}
			this.actors[0].state = 0;
			this.actors[0].update();
			this.showTextBox = true;
			this.attackUnlocked = true;
			break;
		}
		case 8: {
			if (this.stepTimer < 10) {
				++this.stepTimer;
				// showTextBox stays true after stepTimer reaches 10, until keyPressed closes the
				// box.
				this.showTextBox = true;
			}
			this.actors[0].state = 0;
			this.actors[0].update();
			break;
		}
		case 2:
		case 5:
		case 9:
		case 14:
		case 17:
		// Free-play phases hand control to updateActors. Its wave-start and wave-end branches each
		// add one to tutorialPhase.
		case 12: {
			this.updateActors();
			break;
		}
		case 6:
		case 13: {
			// Phases 6 and 13 scroll the backdrop back while only the hero updates, and move on
			// after 19 steps.
			this.scrollBackdropBack();
			this.actors[0].update();
			break;
		}
		case 7: {
			this.updateActors();
			// Moves on once the backdrop reports the medicine at x 136 or less.
			if (GameScreen.backdrop.medicineX <= 136) {
				++this.tutorialPhase;
			}
			break;
		}
		case 11: {
			if (this.stepTimer < 10) {
				++this.stepTimer;
				this.showTextBox = true;
				this.possessionUnlocked = true;
			}
			this.actors[0].state = 0;
			this.actors[0].update();
			break;
		}
		case 16: {
			if (this.stepTimer < 10) {
				++this.stepTimer;
				this.showTextBox = true;
				this.defenceUnlocked = true;
			}
			this.actors[0].state = 0;
			this.actors[0].update();
			break;
		}
		default: {
			break;
		}
		}
	}
}
