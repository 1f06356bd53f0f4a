/*
 * Models every fighter on screen with one class. Kind 0 draws with the hero images and changes
 * form through variant, while kinds 1, 2 and 3 get their moves from interact. update runs one tick
 * of a state machine keyed by state: each handler advances its own counter and picks sheet columns
 * through setLane, then update recomputes bodyX, headY, drawX and drawY, which every hit test
 * reads. resolveCollision lets this sprite's current attack damage a target, and checkBlock sets
 * blocked flags that move obeys during the next update and that update then clears. paint layers
 * body, effects and HUD from the same fields, and GameScreen supplies shared images, input and
 * stage state.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * While false, update and paint return at once, and interact, resolveCollision and overlaps do
     * nothing with this sprite. Enemy deaths clear it, and spawnNext sets it again when the stage
     * sends another enemy.
     */
    public boolean active;
    /**
     * The four blocked flags are set by checkBlock when another body stands in the way and are
     * honoured by move for the matching direction. update clears them after each tick's handler,
     * so they have to be set again between updates.
     */
    public boolean blockedLeft;
    public boolean blockedRight;
    public boolean blockedUp;
    public boolean blockedDown;
    /**
     * Handshake between animation and decision: handlers set it when an enemy finishes a cycle,
     * and interact picks a new state only while it is set, clearing it on every call whether or
     * not a choice was made.
     */
    public boolean stateDone;
    /**
     * True when facing left. setLane then mirrors the column index and every draw of the sheet
     * uses FLIP_HORIZONTAL. setFacing is the only method that changes it, and it moves posX at the
     * same time.
     */
    public boolean flipped;
    /**
     * Shows the injury cells through paintStatus for kinds other than 0. While it is set on a
     * target, applyComboHit, applyBatHit and applySkeletonHit leave that target alone, so one hit
     * cannot land again on every tick of the effect.
     */
    public boolean showEffect;
    /**
     * Marked on the target, or on the attacker for enemy hits, whenever a hit connects or is
     * blocked; clearFlags resets it.
     */
    public boolean hitContact;
    /**
     * Turns on the enemy portrait and bar in paintHud; enemy deaths and clearFlags clear it.
     */
    public boolean glowing;
    /**
     * Starts the kind 0 heal in update: 22 ticks of gains set by Settings.difficulty, after which
     * update clears it and resets timer.
     */
    public boolean boosting;
    /**
     * Facing that knockBack requests for the next hit reaction; kind 0's runHitReaction passes it
     * to setFacing, so true turns the sprite left.
     */
    public boolean knockFacing;
    /**
     * For kind 0, runCombo moves to the next combo level only if this is set by the level's
     * decision tick, and runIdle clears it on every idle tick. For enemies, a level-2 combo hit
     * sets it and runHitReaction then adds the push-back frames.
     */
    public boolean followUp;
    /**
     * Kind 0 sets it when a combo hit lands and clears it when a new combo level or an idle tick
     * starts. Kind 3 uses it as the arming flag that applyBossHit requires: its attacks set it and
     * a damaging hit clears it.
     */
    public boolean hitRegistered;
    /**
     * While set, paint draws the projectile rectangle, and the attackMode 1 branches of
     * applyBatHit and applySkeletonHit treat it as the shot being out.
     */
    public boolean shooting;
    /**
     * Set for the ground wave of snakeSpit. applyBossHit attackMode 1 damages only while it is
     * set, testing against the overlay rectangle.
     */
    public boolean waveActive;
    /**
     * Set at the end of a mode 0 capture in runTransform and cleared by the return modes,
     * restoreForm and clearFlags.
     */
    public boolean transformed;
    /**
     * Set by runTransform on the ticks between its named steps, and by tryTransform on the
     * captured enemy. paint draws the transform strip while it is set.
     */
    public boolean transforming;
    /**
     * Suppresses only paintBody; death strips, effects and the HUD still draw. Enemy deaths toggle
     * it to make the body blink.
     */
    public boolean hidden;
    /**
     * Set for the length of a death sequence. paint then draws paintDeath, checkBlock ignores the
     * sprite as an obstacle, and for kinds 1 and 2 update derives posY from the frozen drawY.
     */
    public boolean dying;
    /**
     * Set when the kind 0 death sequence reaches its last tick; restoreForm and clearFlags clear
     * it.
     */
    public boolean dead;
    /**
     * For kind 0, paintAlert draws an exclamation mark while it is set, and update clears it after
     * nine ticks counted in frame. A blocked enemy melee sets it on both sprites one time in ten.
     */
    public boolean alerted;
    /**
     * Enables paintSpecial, which draws from specialTick. runSpecial, snakeSlam, runIdle and the
     * enemy hit reaction control it.
     */
    public boolean specialActive;
    /**
     * When set on kind 1, interact always chooses the shot and fireBullet spends no energy. The
     * enemy hit reaction, kind 1's death and clearFlags clear it.
     */
    public boolean enraged;
    /**
     * Chooses how runTransform places a captured form: false moves to the captured enemy's
     * position, true keeps the sprite's own feet row. A completed capture sets it, and a mode 2
     * return or clearFlags clears it.
     */
    public boolean keepPosition;
    /**
     * Each spark flag is set by one wave step of snakeSpit and cleared by the matching paintSpark
     * method after its sixth drawn cell, or by snakeSpit's last tick and by a hit reaction.
     */
    public boolean spark1Active;
    public boolean spark2Active;
    public boolean spark3Active;
    public boolean spark4Active;
    public boolean spark5Active;
    public boolean spark6Active;
    /**
     * Cell counters 0 to 5 for the paintSpark methods; each paint call draws one cell and advances
     * its counter.
     */
    public int spark1Frame;
    public int spark2Frame;
    public int spark3Frame;
    public int spark4Frame;
    public int spark5Frame;
    public int spark6Frame;
    /**
     * posX when the special kill started. paintSpecial anchors the word image at it, so the words
     * stay put while the dash moves posX.
     */
    public int savedX;
    /**
     * Leg cell offset for kind 3 that paintBody subtracts from the draw x; idleSnake returns it to
     * 0.
     */
    public int dashOffset;
    /**
     * Height of the kind 3 leg strip above the frame bottom as used by paintBody. idleSnake
     * moves it together with posY.
     */
    public int shadowHeight = 32;
    /**
     * Rectangle of the kind 3 ground wave. paintOverlay clips overlayImage to it, and applyBossHit
     * attackMode 1 tests the target body against its x extent.
     */
    public int overlayX;
    public int overlayY;
    public int overlayWidth;
    public int overlayHeight;
    /**
     * State that kind 0's walkHero and runHitReaction return to when they finish; clearFlags sets
     * it to 0, the idle state.
     */
    public byte returnState;
    /**
     * Added to the random draw in interact before the modulus, which shifts the roll for this
     * sprite.
     */
    public int seed;
    /**
     * Horizontal jitter added to the frame's x in paintBody. runStagger sets it, and kind 0's
     * runIdle and clearFlags reset it.
     */
    public int swayOffset;
    /**
     * Vertical offset from the cell bottom to the feet line. posY + spriteHeight + feetOffset is
     * the row every depth comparison uses and where update places the shadow. Kind 0's base form
     * uses -7.
     */
    public int feetOffset;
    /**
     * Width of the box checkBlock uses around drawX for left and right blocking.
     */
    public int hitboxWidth = 20;
    /**
     * Position of shadowImage in paintBody; drawX is also the x that checkBlock tests. update
     * recomputes both every tick, except that drawY stays frozen while kinds 1 and 2 are dying.
     */
    public int drawX;
    public int drawY;
    /**
     * Top-left corner of the frame cell on screen; every other position derives from it.
     */
    public int posX;
    public int posY;
    /**
     * Size of one frame cell. The sheet holds maxLane + 1 cells side by side.
     */
    public int spriteWidth;
    public int spriteHeight;
    /**
     * Pixels per walking tick. When kind 0 walks at the centre line, the backdrop scrolls by this
     * amount instead.
     */
    public int moveStep;
    /**
     * Pixels per step up or down; checkBlock also uses it as the lookahead for vertical blocking.
     */
    public int depthStep;
    /**
     * Width of the hittable body inside the cell, starting at bodyX.
     */
    public int bodyWidth;
    /**
     * headY = posY + headOffset. The same value is the half-height of the depth band: for attacks,
     * two sprites are in the same lane when their feet rows differ by at most the headOffset used
     * in that test.
     */
    public int headOffset;
    /**
     * Draw position of npcInjureImage. The clip stays at bodyX, 21 by 16, so moving statusX left
     * by 21 brings the next cell into view.
     */
    public int statusX;
    public int statusY;
    /**
     * Left edge of the body: posX + padLeft facing right, posX + spriteWidth - bodyWidth - padLeft
     * facing left, so the padding mirrors with the frame.
     */
    public int bodyX;
    public int headY;
    /**
     * Extra horizontal distance beyond bodyWidth at which interact treats the target as in reach;
     * kind 3 also uses it for its flipped bite box.
     */
    public int reachRange;
    /**
     * Window of subPhaseB values during which melee hits count in applyComboHit, applyBatHit and
     * applySkeletonHit.
     */
    public int attackMin;
    public int attackMax;
    public int padLeft;
    /**
     * lane * spriteWidth. paintBody draws the sheet shifted left by this much, so the selected
     * cell lands inside the clip.
     */
    public int scrollOffset;
    /**
     * Clip rectangle of the projectile. projectileImageX is where the image itself is drawn, so
     * its distance from projectileX picks the part of the image that shows.
     */
    public int projectileX;
    public int projectileY;
    public int projectileWidth;
    public int projectileHeight;
    public int projectileImageX;
    /**
     * Offset into heroHealImage, whose cells are 44 pixels wide, computed in update from timer.
     */
    public int effectShift;
    /**
     * Enemy portrait x and bar width for paintHud, or for kind 0 the start and width of the
     * spent-energy line. hudY is the y of kind 0's life HUD.
     */
    public int barX;
    public int hudY;
    public int barWidth;
    /**
     * Energy one shot or charge costs. Kind 0 takes it over from the captured form at tick 15 of
     * runTransform.
     */
    public int energyCost;
    /**
     * Step counter of the idle animations.
     */
    public byte phase;
    /**
     * Current sheet column, already mirrored when flipped; maxLane is the last column index.
     */
    public int lane;
    public int maxLane;
    /**
     * Step counter of the walk animations that move runs.
     */
    public byte subPhase;
    /**
     * Multi-use counter: the heal ticks of kind 0, and for kind 3 the hits that restarted a hit
     * reaction, which at 5 make the next hit trigger a slam. restoreForm and clearFlags zero it.
     */
    public byte timer;
    /**
     * Step counter of attack sequences; the melee hit tests compare it with attackMin and
     * attackMax.
     */
    public byte subPhaseB;
    /**
     * Step counter shared by the status effect in update, the alert countdown of kind 0 and the
     * enemy hit reaction.
     */
    public byte frame;
    /**
     * Byte tick counters: deathTick for runDeath, tick for energy regeneration, transformTick for
     * runTransform, stunTick for runStagger, and specialTick for runSpecial, snakeSlam and
     * paintSpecial.
     */
    public byte deathTick;
    public byte tick;
    public byte transformTick;
    public byte stunTick;
    public byte specialTick;
    /**
     * Transform direction for kind 0: 0 captures a form started by tryTransform; 1 and 2 return to
     * the base form.
     */
    public byte mode;
    /**
     * State codes as dispatched in update: 0 idle, 1 walk left, 2 walk right, 3 step up, 4 step
     * down, 5 attack, 6 hit reaction, 7 transform, 8 timed stagger, 9 defence or special kill, 10
     * death. Handlers set it back to 0 or to returnState when their sequence ends.
     */
    public byte state;
    /**
     * 0 for the sprite with the hero HUD and input handling, 1 and 2 for the enemies set up by
     * setType, 3 for the large enemy with its own life bar. Kind 0 changes behaviour through
     * variant instead.
     */
    public int kind;
    /**
     * Form of kind 0: 0 is the base, otherwise it holds the captured enemy's kind, and values 1
     * and 2 make kind 0 walk, attack and take hits the way kinds 1 and 2 do.
     */
    public int variant;
    /**
     * Combo level of kind 0, 0 to 2; applyComboHit deals 2, 4 or 6 damage according to it.
     */
    public byte comboLevel;
    public Random random;
    /**
     * Kind 0 starts at 80 and paintHud draws an 80-pixel bar; kinds 1 and 2 start at 20 and kind 3
     * at 142.
     */
    public int health;
    /**
     * Ranges 0 to 100; kind 0 regains one point every 10 updates.
     */
    public int energy;
    /**
     * Random choice used by interact and approach; the blocked-hit branches reuse it for the
     * one-in-ten alert.
     */
    public int roll;
    /**
     * Which attack dispatchAttack runs in state 5: 0 the melee, 1 the ranged attack, and 2 the
     * kind 3 slam.
     */
    public int attackMode;
    /**
     * Kind 0 special in state 9: 0 the energy-draining defence, 1 the special kill.
     */
    public int specialMode;
    /**
     * baseImage keeps kind 0's own sheet for restoreForm, nextImage holds the captured sheet until
     * runTransform swaps it in, and image is the sheet drawn now.
     */
    public Image baseImage;
    public Image nextImage;
    public Image image;
    /**
     * Image for paintProjectile, set by each ranged attack.
     */
    public Image projectileImage;
    /**
     * Kind 3 floor image drawn by paintOverlay.
     */
    public Image overlayImage;
    /**
     * Kind 0's base form, recorded by the constructor and restored by restoreForm; runTransform
     * also uses it to align the feet row when it changes form.
     */
    public int savedSpriteWidth;
    public int savedSpriteHeight;
    public int savedMaxLane;
    public int savedPadLeft;
    public int savedBodyWidth;
    public int savedHeadOffset;
    public int savedMoveStep;
    public int savedDepthStep;
    public int savedFeetOffset;
    /**
     * Form captured from an enemy by tryTransform and applied by runTransform.
     */
    public int storedWidth;
    public int storedHeight;
    public int storedMaxLane;
    public int storedPadLeft;
    public int storedBodyWidth;
    public int storedHeadOffset;
    public int storedKind;
    public int storedMoveStep;
    public int storedDepthStep;
    public int storedX;
    public int storedY;
    public int storedEnergyCost;
    public int storedFeetOffset;
    /**
     * Cell offsets that paintTransform computes each frame from mode and transformTick.
     */
    public int drawSide;
    public int drawShift;

    /**
     * Kind 0 also stores its base form in the saved fields that restoreForm and runTransform return
     * to. Kind 1 sets only its stats, and other kinds keep zero stats until setType. spriteWidth
     * must be non-zero.
     */
    public Sprite(Image image, int spriteWidth, int spriteHeight, int kind) {
        this.image = image;
        baseImage = image;
        this.spriteWidth = spriteWidth;
        savedSpriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
        savedSpriteHeight = spriteHeight;
        this.kind = kind;
        switch (kind) {
            case 0:
                health = 80;
                energy = 100;
                feetOffset = -7;
                hudY = -30;
                attackMin = 1;
                attackMax = 3;
                bodyWidth = 24;
                padLeft = 8;
                headOffset = 10;
                moveStep = 4;
                depthStep = 2;
                savedBodyWidth = bodyWidth;
                savedHeadOffset = headOffset;
                savedPadLeft = padLeft;
                savedMoveStep = moveStep;
                savedDepthStep = depthStep;
                savedFeetOffset = feetOffset;
                break;
            case 1:
                health = 20;
                energy = 100;
                energyCost = 20;
                reachRange = 12;
                attackMin = 2;
                attackMax = 3;
                bodyWidth = 30;
                padLeft = 12;
                headOffset = 6;
                moveStep = 6;
                depthStep = 3;
                feetOffset = 8;
                break;
            default:
                break;
        }
        // Index of the last column: sheet width divided by cell width, minus 1. A 336-pixel sheet
        // of 48-pixel cells gives 7 cells and maxLane 6.
        maxLane = this.image.getWidth() / this.spriteWidth - 1;
        savedMaxLane = maxLane;
        random = new Random();
        // New sprites start active in state 0, idle.
        active = true;
    }

    /**
     * One game tick. The state handler runs first and may change state or position, then the
     * blocked flags are cleared, kind 0 regenerates and heals, the status effect steps, and
     * finally bodyX, headY and the draw positions are recomputed from posX and posY for the next
     * hit tests and paint.
     */
    public final void update() {
        if (active) {
            switch (state) {
                case 0:
                    runIdle();
                    break;
                case 1:
                    walkLeft();
                    break;
                case 2:
                    walkRight();
                    break;
                case 3:
                    stepUp();
                    break;
                case 4:
                    stepDown();
                    break;
                case 5:
                    dispatchAttack();
                    break;
                case 6:
                    runHitReaction();
                    break;
                case 7:
                    runTransform();
                    break;
                case 8:
                    runStagger();
                    break;
                case 9:
                    runSpecial();
                    break;
                case 10:
                    runDeath();
                    break;
                default:
                    break;
            }
            blockedRight = false;
            blockedLeft = false;
            blockedUp = false;
            blockedDown = false;
            // tick counts 0 to 9 and wraps, so kind 0 gains 1 energy every 10 updates, up to 100.
            if (kind == 0) {
                if (tick < 9) {
                    tick++;
                } else {
                    tick = 0;
                    if (energy < 100) {
                        energy++;
                    }
                }
                // Each boost tick adds the difficulty's gains, clamped to 80 health and 100
                // energy. Difficulty 1 adds 2 of each per tick, 44 of each over a full boost
                // before clamping. Difficulty 0 gives no energy, and other values give nothing,
                // though the timer still runs.
                if (boosting) {
                    int healthGain = 0;
                    int energyGain = 0;
                    switch (Settings.difficulty) {
                        case 0:
                            healthGain = 2;
                            break;
                        case 1:
                            healthGain = 2;
                            energyGain = 2;
                            break;
                        case 2:
                            healthGain = 5;
                            energyGain = 5;
                            break;
                        default:
                            break;
                    }
                    // timer 1 to 22 maps to effectShift 0, 44, 44, 88 and so on up to 484, so each
                    // heal cell shows for two ticks; the 23rd update ends the boost.
                    if (timer < 22) {
                        timer++;
                        effectShift = timer / 2 * 44;
                        if (health + healthGain <= 80) {
                            health += healthGain;
                        } else {
                            health = 80;
                        }
                        if (energy + energyGain <= 100) {
                            energy += energyGain;
                        } else {
                            energy = 100;
                        }
                    } else {
                        timer = 0;
                        boosting = false;
                    }
                }
            }
            // In state 6 runHitReaction positions the status effect itself, so this stepping is
            // skipped. frame runs 0 to 2 and moves statusX left by 21 each time, one 21-pixel cell
            // of npcInjureImage per update.
            if (showEffect && state != 6) {
                if (frame < 3) {
                    statusX = bodyX - 21 * frame;
                    statusY = headY;
                    frame++;
                } else {
                    frame = 0;
                    showEffect = false;
                }
            }
            // Derived positions per kind. The flipped bodyX mirrors padLeft: for kind 1 (cell 48,
            // body 30, pad 12) bodyX is posX + 12 facing right and posX + 6 facing left. drawX
            // puts the shadow under the body with a nudge that differs per kind.
            switch (kind) {
                case 0:
                    switch (variant) {
                        case 0:
                            if (!flipped) {
                                bodyX = posX + padLeft;
                                drawX = bodyX + 3;
                            } else {
                                bodyX = posX + spriteWidth - bodyWidth - padLeft;
                                drawX = bodyX;
                            }
                            headY = posY + headOffset;
                            drawY = posY + spriteHeight + feetOffset;
                            // The alert lasts nine updates counted in frame; the break on each
                            // counting tick skips the reset below.
                            if (alerted) {
                                if (frame < 9) {
                                    frame++;
                                    break;
                                }
                                alerted = false;
                                frame = 0;
                            }
                            break;
                        case 1:
                            if (!flipped) {
                                bodyX = posX + padLeft;
                                drawX = bodyX + 4;
                            } else {
                                bodyX = posX + spriteWidth - bodyWidth - padLeft;
                                drawX = bodyX;
                            }
                            headY = posY + headOffset;
                            if (!dying) {
                                drawY = posY + spriteHeight + feetOffset;
                                break;
                            }
                            // Same dying rule as kind 1 below: drawY stays frozen and posY is
                            // derived back from it.
                            posY = drawY - feetOffset - headOffset;
                            if (!flipped) {
                                drawX = bodyX;
                                break;
                            }
                            drawX = bodyX + 8;
                            break;
                        case 2:
                            if (!flipped) {
                                bodyX = posX + padLeft;
                            } else {
                                bodyX = posX + spriteWidth - bodyWidth - padLeft;
                            }
                            headY = posY + headOffset;
                            drawX = bodyX;
                            if (!dying) {
                                drawY = posY + spriteHeight + feetOffset;
                                break;
                            }
                            // A dying skeleton form drops its cell to the frozen shadow row: posY
                            // becomes drawY - spriteHeight.
                            posY = drawY - spriteHeight;
                            break;
                        default:
                            break;
                    }
                    // The energy bar covers the unspent part. Energy 100 gives barX 77 and width
                    // 0; energy 40 gives barX 47 and width 30. paintHud fills it on row 21.
                    barX = 27 + energy / 2;
                    barWidth = 50 - energy / 2;
                    return;
                case 1:
                    if (!flipped) {
                        bodyX = posX + padLeft;
                        drawX = bodyX + 4;
                    } else {
                        bodyX = posX + spriteWidth - bodyWidth - padLeft;
                        drawX = bodyX;
                    }
                    headY = posY + headOffset;
                    if (!dying) {
                        drawY = posY + spriteHeight + feetOffset;
                    } else {
                        // While dying, drawY keeps its last value and posY is derived back from
                        // it, so the body drops toward its shadow. With height 29, feet 8 and head
                        // 6, drawY = posY + 37 and the new posY is drawY - 14, 23 pixels lower,
                        // the same on every later tick.
                        posY = drawY - feetOffset - headOffset;
                        if (!flipped) {
                            drawX = bodyX;
                        } else {
                            drawX = bodyX + 8;
                        }
                    }
                    // Chosen so that the mirrored sheet drawn at barX in paintHud has its last
                    // column, the unmirrored frame 0, start at 176 - backdropOffset + 6. That is
                    // just inside the clip beginning at 176 - backdropOffset + 4, provided the
                    // sheet width is a whole number of frames.
                    barX = 176 - GameScreen.backdropOffset - maxLane * spriteWidth + 6;
                    // Enemy bar width from health: 20 gives 33 - 36 = -3, 10 gives 15 and 0 gives
                    // 33, so the black bar grows as health falls.
                    barWidth = 33 - health * 360 / 20 / 10;
                    return;
                case 2:
                    if (!flipped) {
                        bodyX = posX + padLeft;
                    } else {
                        bodyX = posX + spriteWidth - bodyWidth - padLeft;
                    }
                    headY = posY + headOffset;
                    drawX = bodyX;
                    if (!dying) {
                        drawY = posY + spriteHeight + feetOffset;
                    } else {
                        // A dying kind 2 drops its cell onto the frozen shadow row: with height 34
                        // and feet 8, posY moves down by 8.
                        posY = drawY - spriteHeight;
                    }
                    barX = 176 - GameScreen.backdropOffset - maxLane * spriteWidth + 6;
                    barWidth = 33 - health * 360 / 20 / 10;
                    return;
                // Kind 3 has no shadow, so drawY is left alone; its drawX sits 5 pixels to the
                // right of bodyX facing right, or 5 to the left when flipped.
                case 3:
                    if (!flipped) {
                        bodyX = posX + padLeft;
                        drawX = bodyX + 5;
                    } else {
                        bodyX = posX + spriteWidth - bodyWidth - padLeft;
                        drawX = bodyX - 5;
                    }
                    headY = posY + headOffset;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decision step for enemies, run only when the last cycle set stateDone and both sprites are
     * active. Each kind sorts the target into out of the depth band, in band but out of reach, or
     * in band and in reach, and then maps roll to a state. For kind 1 the enraged check runs last
     * and overrides the roll. stateDone is cleared on every call.
     */
    public final void interact(Sprite target) {
        if (stateDone & active & target.active) {
            // The roll is the absolute random sum taken modulo 10; the branches below treat it as
            // 0 to 9.
            roll = Math.abs(random.nextInt() + seed) % 10;
            switch (kind) {
                case 1:
                    // Depth band: this sprite's feet row must lie within target.headOffset of the
                    // target's feet row. For a kind 0 target in base form, with head 10, the band
                    // is 21 rows tall.
                    if (posY + spriteHeight + feetOffset >= target.posY + target.spriteHeight - target.headOffset + target.feetOffset
                            & posY + spriteHeight + feetOffset <= target.posY + target.spriteHeight + target.headOffset + target.feetOffset) {
                        // Out of reach on both sides: 8-9 fire the shot (attackMode 1) facing the
                        // target, 4-7 walk toward it, 0-1 step up, 2-3 step down.
                        if (!(bodyX + bodyWidth + reachRange >= target.bodyX & bodyX < target.bodyX)
                                && !(bodyX <= target.bodyX + target.bodyWidth + reachRange & bodyX > target.bodyX)) {
                            if (roll > 7) {
                                if (bodyX < target.bodyX) {
                                    setFacing(false);
                                } else {
                                    setFacing(true);
                                }
                                state = 5;
                                attackMode = 1;
                            }
                            if (roll < 8 & roll > 3) {
                                if (bodyX < target.bodyX) {
                                    state = 2;
                                } else {
                                    state = 1;
                                }
                            }
                            if (roll < 2) {
                                state = 3;
                            }
                            if (roll > 1 & roll < 4) {
                                state = 4;
                            }
                        } else {
                            // In reach: 8-9 slide in (attackMode 0) facing the target, 0-2 walk
                            // away, 3 step up, 4 step down, 5-7 stay idle.
                            if (roll > 7) {
                                if (bodyX < target.bodyX) {
                                    setFacing(false);
                                } else {
                                    setFacing(true);
                                }
                                state = 5;
                                attackMode = 0;
                            }
                            if (roll < 3) {
                                if (bodyX < target.bodyX) {
                                    state = 1;
                                } else {
                                    state = 2;
                                }
                            }
                            if (roll > 2 & roll < 4) {
                                state = 3;
                            }
                            if (roll > 3 & roll < 5) {
                                state = 4;
                            }
                            if (roll > 4 & roll < 8) {
                                state = 0;
                            }
                        }
                    } else {
                        // Out of the depth band, approach decides the move.
                        approach(target);
                    }
                    // Enraged overrides the roll: always the shot, turned toward the target.
                    if (enraged) {
                        state = 5;
                        attackMode = 1;
                        if (bodyX > target.bodyX) {
                            setFacing(true);
                        } else {
                            setFacing(false);
                        }
                    }
                    break;
                case 2:
                    if (posY + spriteHeight + feetOffset >= target.posY + target.spriteHeight - target.headOffset + target.feetOffset
                            & posY + spriteHeight + feetOffset <= target.posY + target.spriteHeight + target.headOffset + target.feetOffset
                            & ((bodyX + bodyWidth + reachRange >= target.bodyX & bodyX < target.bodyX)
                            || (bodyX <= target.bodyX + target.bodyWidth + reachRange & bodyX > target.bodyX))) {
                        // Kind 2 weighs attacks only when it is both in the depth band and in
                        // reach: 6-9 lunges, 5 launches a charge, 0-2 walks away, 3 steps up, 4
                        // steps down. Anything else goes to approach.
                        if (roll > 4) {
                            if (bodyX < target.bodyX) {
                                setFacing(false);
                            } else {
                                setFacing(true);
                            }
                            state = 5;
                            if (roll > 5) {
                                attackMode = 0;
                            } else {
                                attackMode = 1;
                            }
                        }
                        if (roll < 3) {
                            if (bodyX < target.bodyX) {
                                state = 1;
                            } else {
                                state = 2;
                            }
                        }
                        if (roll > 2 & roll < 4) {
                            state = 3;
                        }
                        if (roll > 3 & roll < 5) {
                            state = 4;
                        }
                        break;
                    }
                    approach(target);
                    break;
                case 3:
                    // Kind 3 compares the bottoms of the cells without feet offsets, against the
                    // same band of target.headOffset.
                    if (posY + spriteHeight >= target.posY + target.spriteHeight - target.headOffset
                            & posY + spriteHeight <= target.posY + target.spriteHeight + target.headOffset) {
                        // Out of reach: 8-9 spit (attackMode 1), 4-7 walk toward the target, 0-1
                        // step up, 2-3 step down. The slam, attackMode 2, is never chosen here;
                        // only hits that land while timer is 5 or more start it.
                        if (!(bodyX + bodyWidth + reachRange >= target.bodyX & bodyX < target.bodyX)
                                && !(bodyX <= target.bodyX + target.bodyWidth + reachRange & bodyX > target.bodyX)) {
                            if (roll > 7) {
                                if (bodyX < target.bodyX) {
                                    setFacing(false);
                                } else {
                                    setFacing(true);
                                }
                                state = 5;
                                attackMode = 1;
                            }
                            if (roll < 8 & roll > 3) {
                                if (bodyX < target.bodyX) {
                                    state = 2;
                                } else {
                                    state = 1;
                                }
                            }
                            if (roll < 2) {
                                state = 3;
                            }
                            if (roll > 1 & roll < 4) {
                                state = 4;
                            }
                            break;
                        }
                        // In reach: 6-9 bite (attackMode 0), 0-2 walk away, 3 step up, 4 step
                        // down, 5 idle.
                        if (roll > 5) {
                            if (bodyX < target.bodyX) {
                                setFacing(false);
                            } else {
                                setFacing(true);
                            }
                            state = 5;
                            attackMode = 0;
                        }
                        if (roll < 3) {
                            if (bodyX < target.bodyX) {
                                state = 1;
                            } else {
                                state = 2;
                            }
                        }
                        if (roll > 2 & roll < 4) {
                            state = 3;
                        }
                        if (roll > 3 & roll < 5) {
                            state = 4;
                        }
                        if (roll > 4 & roll < 6) {
                            state = 0;
                        }
                        break;
                    }
                    approach(target);
                    break;
                default:
                    break;
            }
        }
        stateDone = false;
    }

    // Picks a walking direction toward the target when it is not in striking range.
    private void approach(Sprite target) {
        // Out-of-band movement: rolls 6-9 walk horizontally toward the target, 0-3 step vertically
        // toward its feet row (up when this sprite's feet are lower on screen), and 4-5 fall
        // through to idle at the end.
        if (bodyX > target.bodyX) {
            if (posY + spriteHeight + feetOffset > target.posY + target.spriteHeight + target.feetOffset) {
                if (roll > 5) {
                    state = 1;
                }
                if (roll < 4) {
                    state = 3;
                }
                // Only rolls 4 and 5 reach the idle assignment below.
                if (!(roll < 6 & roll > 3)) {
                    return;
                }
            } else {
                if (roll > 5) {
                    state = 1;
                }
                if (roll < 4) {
                    state = 4;
                }
                if (!(roll < 6 & roll > 3)) {
                    return;
                }
            }
        } else if (posY + spriteHeight + feetOffset > target.posY + target.spriteHeight + target.feetOffset) {
            if (roll > 5) {
                state = 2;
            }
            if (roll < 4) {
                state = 3;
            }
            if (!(roll < 6 & roll > 3)) {
                return;
            }
        } else {
            if (roll > 5) {
                state = 2;
            }
            if (roll < 4) {
                state = 4;
            }
            if (!(roll < 6 & roll > 3)) {
                return;
            }
        }
        state = 0;
    }

    /**
     * Idle tick. Kind 0 also re-enables input and clears its attack and special leftovers on each
     * tick, so any sequence that returns kind 0 to state 0 frees the controls on the next update.
     */
    private void runIdle() {
        switch (kind) {
            case 0:
                switch (variant) {
                    case 0:
                        idleHero();
                        break;
                    case 1:
                        idleBat();
                        break;
                    case 2:
                        idleSkeleton();
                        break;
                    default:
                        break;
                }
                GameScreen.inputEnabled = true;
                swayOffset = 0;
                hitRegistered = false;
                hidden = false;
                specialTick = 0;
                frame = 0;
                specialActive = false;
                break;
            case 1:
                idleBat();
                break;
            case 2:
                idleSkeleton();
                break;
            case 3:
                idleSnake();
                break;
            default:
                break;
        }
        followUp = false;
    }

    /**
     * Four-tick loop showing column 0 for two ticks and then column 1 for two. It never sets
     * stateDone; interact has no case for kind 0.
     */
    private void idleHero() {
        switch (phase) {
            case 0:
                setLane(0);
                phase++;
                break;
            case 1:
                phase++;
                break;
            case 2:
                setLane(1);
                phase++;
                break;
            case 3:
                phase = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Four ticks through columns 0 to 3; the last tick sets stateDone so interact can choose
     * again.
     */
    private void idleBat() {
        switch (phase) {
            case 0:
                setLane(0);
                phase++;
                break;
            case 1:
                setLane(1);
                phase++;
                break;
            case 2:
                setLane(2);
                phase++;
                break;
            case 3:
                setLane(3);
                phase = 0;
                stateDone = true;
                break;
            default:
                break;
        }
        hidden = false;
        showEffect = false;
    }

    /**
     * Five-tick bob: column 0, up 2 pixels, hold, down 2, then stateDone. The bob goes through
     * move, so blocking or the screen bounds can skip either half.
     */
    private void idleSkeleton() {
        switch (phase) {
            case 0:
                setLane(0);
                phase++;
                break;
            case 1:
                move(0, -2);
                phase++;
                break;
            case 2:
                phase++;
                break;
            case 3:
                move(0, 2);
                phase++;
                break;
            case 4:
                phase = 0;
                stateDone = true;
                break;
            default:
                break;
        }
        hidden = false;
        shooting = false;
        showEffect = false;
        // subPhase is cleared on every tick, so while idle the move() calls above only ever reach
        // the first step of walkSkeleton. The bob never advances the walk frames.
        subPhase = 0;
    }

    /**
     * Four-tick breathing loop ending in stateDone; the one-pixel rise lasts two ticks.
     */
    private void idleSnake() {
        switch (phase) {
            case 0:
                setLane(0);
                // posY and shadowHeight change together. The leg strip, which paintBody clips at
                // posY + spriteHeight - shadowHeight, therefore stays on the same row while the
                // body rises one pixel.
                posY--;
                shadowHeight--;
                phase++;
                break;
            case 1:
                phase++;
                break;
            case 2:
                posY++;
                shadowHeight++;
                phase++;
                break;
            case 3:
                phase = 0;
                stateDone = true;
                break;
            default:
                break;
        }
        // A leg cell left over from walking is cleared while idle.
        dashOffset = 0;
    }

    // Selects a frame column of the sprite sheet, mirrored when flipped.
    private void setLane(int frameIndex) {
        // A flipped sheet is drawn mirrored, so the column order reverses: with maxLane 6, frame 0
        // becomes column 6 and scrollOffset 6 * spriteWidth.
        if (!flipped) {
            lane = frameIndex;
        } else {
            lane = maxLane - frameIndex;
        }
        scrollOffset = lane * spriteWidth;
    }

    /**
     * Moves the cell to (x, y) and at once derives bodyX, headY and, except for kind 3, the shadow
     * position, so hit tests made before the next update already see the new place. Kind 1 uses
     * drawX = bodyX + 5 for both facings and is also unhidden.
     */
    public final void placeAt(int x, int y) {
        posX = x;
        posY = y;
        if (!flipped) {
            bodyX = x + padLeft;
        } else {
            bodyX = x + spriteWidth - bodyWidth - padLeft;
        }
        headY = y + headOffset;
        switch (kind) {
            case 0:
                if (flipped) {
                    drawX = bodyX;
                } else {
                    drawX = bodyX + 2;
                }
                drawY = y + spriteHeight + feetOffset;
                break;
            case 1:
                drawX = bodyX + 5;
                drawY = y + spriteHeight + feetOffset;
                hidden = false;
                return;
            case 2:
                drawX = bodyX;
                drawY = y + spriteHeight + feetOffset;
                break;
            default:
                return;
        }
    }

    /**
     * In state 1 a sprite not yet facing left only turns and shows column 0 on this tick; movement
     * starts on the next tick in this state.
     */
    private void walkLeft() {
        if (!flipped) {
            setFacing(true);
            setLane(0);
            return;
        }
        switch (kind) {
            case 0:
                // Kind 0 while the level runs: once the body is at or left of x 88, the middle of
                // the 176-pixel width, and stepCount is below 2, the backdrop scrolls by moveStep
                // instead, and move(0, 0) only animates.
                if (GameScreen.levelRunning) {
                    if (GameScreen.backdrop.stepCount < 2 & bodyX <= 88) {
                        move(0, 0);
                        GameScreen.backdrop.scroll(moveStep);
                        return;
                    }
                }
                break;
            default:
                break;
        }
        move(-moveStep, 0);
    }

    private void walkRight() {
        if (flipped) {
            setFacing(false);
            setLane(0);
            return;
        }
        switch (kind) {
            case 0:
                // Outside a running level, kind 0 always scrolls once posX + (spriteWidth -
                // bodyWidth) / 2 + moveStep would pass 88. During a level it does so only while
                // stepCount is above -2, and otherwise it walks on.
                if (!GameScreen.levelRunning) {
                    if (posX + (spriteWidth - bodyWidth) / 2 + moveStep > 88) {
                        move(0, 0);
                        GameScreen.backdrop.scroll(-moveStep);
                        return;
                    }
                    break;
                }
                if (GameScreen.backdrop.stepCount > -2) {
                    if (posX + (spriteWidth - bodyWidth) / 2 + moveStep > 88) {
                        move(0, 0);
                        GameScreen.backdrop.scroll(-moveStep);
                        return;
                    }
                }
                break;
            default:
                break;
        }
        move(moveStep, 0);
    }

    private void stepUp() {
        move(0, -depthStep);
    }

    private void stepDown() {
        move(0, depthStep);
    }

    /**
     * Advances the walk animation first, on every call including the zero-distance ones, then
     * applies dx and dy where not blocked and within bounds. Kind 0 keeps its body centre strictly
     * inside 0 to 176. Enemies have no horizontal bound, so a sprite placed off screen can walk
     * in.
     */
    private void move(int dx, int dy) {
        switch (kind) {
            case 0:
                switch (variant) {
                    case 0:
                        walkHero();
                        break;
                    case 1:
                        walkBat();
                        break;
                    case 2:
                        walkSkeleton();
                        break;
                    default:
                        break;
                }
                GameScreen.inputEnabled = true;
                break;
            case 1:
                walkBat();
                break;
            case 2:
                walkSkeleton();
                break;
            case 3:
                walkSnake();
                break;
            default:
                break;
        }
        switch (kind) {
            case 0:
                // Example: base form, bodyWidth 24, bodyX 160 and dx 4 give 160 + 4 + 12 = 176,
                // which is not below 176, so the step is refused.
                if (!blockedRight & bodyX + dx + bodyWidth / 2 < 176 & dx > 0) {
                    posX += dx;
                }
                if (!blockedLeft & bodyX + dx + bodyWidth / 2 > 0 & dx < 0) {
                    posX += dx;
                }
                // Vertical range: the feet row plus 9 may go down to 190, and posY + feetOffset
                // may go up to 120 - spriteHeight.
                if (!blockedDown & dy > 0 & posY + spriteHeight + feetOffset + 9 + dy <= 190) {
                    posY += dy;
                }
                if (!blockedUp & dy < 0 & posY + dy + feetOffset >= 120 - spriteHeight) {
                    posY += dy;
                }
                break;
            case 3:
                if (!blockedRight & dx > 0) {
                    posX += dx;
                }
                if (!blockedLeft & dx < 0) {
                    posX += dx;
                }
                // Kind 3 measures its lower bound 20 pixels above the cell bottom instead of using
                // feetOffset.
                if (!blockedDown & dy > 0 & posY + spriteHeight - 20 + dy + 9 <= 190) {
                    posY += dy;
                }
                if (!blockedUp & dy < 0 & posY + dy >= 120 - spriteHeight) {
                    posY += dy;
                }
                break;
            default:
                if (!blockedRight & dx > 0) {
                    posX += dx;
                }
                if (!blockedLeft & dx < 0) {
                    posX += dx;
                }
                if (!blockedDown & dy > 0 & posY + spriteHeight + feetOffset + dy + 9 <= 190) {
                    posY += dy;
                }
                if (!blockedUp & dy < 0 & posY + dy + feetOffset >= 120 - spriteHeight) {
                    posY += dy;
                }
                break;
        }
    }

    /**
     * Three ticks per walk: columns 11 and 12, then column 13 and a return to returnState, so the
     * walk continues only if the walk state is set again.
     */
    private void walkHero() {
        switch (subPhase) {
            case 0:
                setLane(11);
                subPhase++;
                break;
            case 1:
                setLane(12);
                subPhase++;
                break;
            case 2:
                state = returnState;
                subPhase = 0;
                setLane(13);
                break;
            default:
                break;
        }
    }

    /**
     * Columns 0 to 2, then a held fourth tick that sets stateDone. The walk state itself stays, so
     * the sprite keeps moving every tick until interact picks again.
     */
    private void walkBat() {
        switch (subPhase) {
            case 0:
                setLane(0);
                subPhase++;
                break;
            case 1:
                setLane(1);
                subPhase++;
                break;
            case 2:
                subPhase++;
                setLane(2);
                break;
            case 3:
                stateDone = true;
                subPhase = 0;
                break;
            default:
                break;
        }
        showEffect = false;
    }

    /**
     * Kind 0 in skeleton form animates only while walking left or right: columns 0 to 2, then 3
     * and 2 alternating by subPhase parity. It resets phase so the idle bob restarts afterwards.
     * In other states it just shows column 0.
     */
    private void walkSkeleton() {
        if (kind == 0) {
            if (state != 1 && state != 2) {
                setLane(0);
                return;
            }
            switch (subPhase) {
                case 0:
                    setLane(0);
                    subPhase++;
                    break;
                case 1:
                    setLane(1);
                    subPhase++;
                    break;
                case 2:
                    setLane(2);
                    subPhase++;
                    break;
                default:
                    subPhase++;
                    if (subPhase % 2 == 0) {
                        setLane(3);
                        break;
                    }
                    setLane(2);
                    break;
            }
            phase = 0;
            return;
        }
        // Kind 2 stepping up or down, or bobbing from idle, holds column 0 for five ticks; walking
        // left or right plays columns 0 to 4. Both end with stateDone.
        if (state != 1 && state != 2) {
            switch (subPhase) {
                case 0:
                    setLane(0);
                    subPhase++;
                    break;
                case 1:
                    subPhase++;
                    break;
                case 2:
                    subPhase++;
                    break;
                case 3:
                    subPhase++;
                    break;
                case 4:
                    stateDone = true;
                    subPhase = 0;
                    break;
                default:
                    break;
            }
        } else {
            switch (subPhase) {
                case 0:
                    setLane(0);
                    subPhase++;
                    break;
                case 1:
                    setLane(1);
                    subPhase++;
                    break;
                case 2:
                    setLane(2);
                    subPhase++;
                    break;
                case 3:
                    setLane(3);
                    subPhase++;
                    break;
                case 4:
                    stateDone = true;
                    setLane(4);
                    subPhase = 0;
                    break;
                default:
                    break;
            }
        }
        shooting = false;
        showEffect = false;
    }

    /**
     * dashOffset selects the 53-pixel cell of snakeLegImage that paintBody clips to: 0, 53, 106,
     * then back to 0 with stateDone on the fourth call.
     */
    private void walkSnake() {
        switch (subPhase) {
            case 0:
                setLane(0);
                subPhase++;
                break;
            case 1:
                dashOffset = 53;
                subPhase++;
                break;
            case 2:
                dashOffset = 106;
                subPhase++;
                break;
            case 3:
                stateDone = true;
                dashOffset = 0;
                subPhase = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Turns the sprite and shifts posX so bodyX stays on the same pixel. For kind 1, 48 - 24 - 30
     * = -6, so turning left moves posX 6 to the right and bodyX stays at the old posX + 12.
     */
    private void setFacing(boolean faceLeft) {
        if (faceLeft & !flipped) {
            flipped = true;
            posX -= spriteWidth - padLeft * 2 - bodyWidth;
        }
        if (!faceLeft & flipped) {
            flipped = false;
            posX += spriteWidth - padLeft * 2 - bodyWidth;
        }
    }

    /**
     * State 5 for every kind. Kind 0 locks input for the whole attack and picks the attack by
     * variant; enemies hide any status effect while they attack.
     */
    private void dispatchAttack() {
        switch (kind) {
            case 0:
                GameScreen.inputEnabled = false;
                switch (variant) {
                    case 0:
                        runCombo();
                        break;
                    case 1:
                        switch (attackMode) {
                            case 0:
                                slideForward();
                                break;
                            case 1:
                                fireBullet();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (attackMode) {
                            case 0:
                                lunge();
                                break;
                            case 1:
                                launchCharge();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (attackMode) {
                    case 0:
                        slideForward();
                        break;
                    case 1:
                        fireBullet();
                        break;
                    default:
                        break;
                }
                showEffect = false;
                break;
            case 2:
                switch (attackMode) {
                    case 0:
                        lunge();
                        break;
                    case 1:
                        launchCharge();
                        break;
                    default:
                        break;
                }
                showEffect = false;
                break;
            case 3:
                switch (attackMode) {
                    case 0:
                        snakeBite();
                        break;
                    case 1:
                        snakeSpit();
                        break;
                    case 2:
                        snakeSlam();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Three-level combo for kind 0. Each level plays three columns (2-4, 5-7, 8-10) and then a
     * decision tick: with followUp set, the next level starts at subPhaseB 1, otherwise the sprite
     * returns to idle. Level 2 always ends the combo.
     */
    private void runCombo() {
        switch (comboLevel) {
            case 0:
                switch (subPhaseB) {
                    case 0:
                        setLane(2);
                        subPhaseB++;
                        break;
                    case 1:
                        setLane(3);
                        subPhaseB++;
                        break;
                    case 2:
                        setLane(4);
                        subPhaseB++;
                        break;
                    case 3:
                        if (!followUp) {
                            state = 0;
                            comboLevel = 0;
                            subPhaseB = 0;
                            break;
                        }
                        // Starting the next level at subPhaseB 1 keeps its three frames, 1 to 3,
                        // inside kind 0's attackMin-attackMax window.
                        comboLevel = 1;
                        subPhaseB = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subPhaseB) {
                    case 1:
                        setLane(5);
                        subPhaseB++;
                        followUp = false;
                        hitRegistered = false;
                        break;
                    case 2:
                        setLane(6);
                        subPhaseB++;
                        break;
                    case 3:
                        subPhaseB++;
                        setLane(7);
                        break;
                    case 4:
                        if (!followUp) {
                            state = 0;
                            comboLevel = 0;
                            subPhaseB = 0;
                            break;
                        }
                        comboLevel = 2;
                        subPhaseB = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subPhaseB) {
                    case 1:
                        setLane(8);
                        subPhaseB++;
                        followUp = false;
                        hitRegistered = false;
                        break;
                    case 2:
                        setLane(9);
                        subPhaseB++;
                        break;
                    case 3:
                        subPhaseB++;
                        setLane(10);
                        break;
                    case 4:
                        subPhaseB = 0;
                        state = 0;
                        comboLevel = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Slide attack: steps 4 pixels forward on three ticks, holds one, then jumps 12 back to the
     * start and ends. applyBatHit counts it as melee while subPhaseB lies between attackMin and
     * attackMax.
     */
    private void slideForward() {
        switch (subPhaseB) {
            case 0:
                setLane(4);
                if (!flipped) {
                    posX += 4;
                } else {
                    posX -= 4;
                }
                break;
            case 1:
                if (!flipped) {
                    posX += 4;
                } else {
                    posX -= 4;
                }
                break;
            case 2:
                if (!flipped) {
                    posX += 4;
                } else {
                    posX -= 4;
                }
                break;
            case 3:
                break;
            case 4:
                if (!flipped) {
                    posX -= 12;
                } else {
                    posX += 12;
                }
                subPhaseB = 0;
                stateDone = true;
                state = 0;
                setLane(0);
                return;
            default:
                return;
        }
        subPhaseB++;
    }

    /**
     * Beam shot. Ticks at subPhaseB 0 to 4 hold column 4, tick 5 pays energyCost or aborts to
     * idle, then the beam grows to widths 2, 14, 18 and 25 and travels 20 pixels per tick until
     * tick 14 ends it. projectileY follows posY on every tick.
     */
    private void fireBullet() {
        switch (subPhaseB) {
            case 5:
                // Kind 1 starts with 100 energy and each shot costs 20. Only kind 0 regains energy
                // in update, so an enemy gets five shots until setType or runTransform sets energy
                // back to 100.
                if (energy >= energyCost) {
                    if (!enraged) {
                        energy -= energyCost;
                    }
                    shooting = true;
                    projectileWidth = 2;
                    projectileHeight = 50;
                    projectileImage = GameScreen.chiropterAttackImage;
                    if (!flipped) {
                        // Facing right the beam starts 47 pixels into the cell; facing left the
                        // start is mirrored across the cell width.
                        projectileX = posX + 47;
                        projectileImageX = projectileX;
                    } else {
                        projectileX = posX - 47 + spriteWidth - projectileWidth;
                        projectileImageX = projectileX - 44;
                    }
                    subPhaseB++;
                    break;
                }
                // Too little energy: the shot is dropped and the sprite goes idle without setting
                // stateDone; idleBat sets it at the end of its next cycle.
                subPhaseB = 0;
                state = 0;
                break;
            case 6:
                projectileWidth = 14;
                if (flipped) {
                    projectileX = posX - 47 + spriteWidth - projectileWidth;
                }
                subPhaseB++;
                break;
            // Facing right with posX 0, the clip is x 54 and 18 wide at tick 7, x 65 and 25 wide
            // at tick 8, then x 85, 105 and onwards, with the image drawn 18 pixels left of the
            // clip from tick 9.
            case 7:
                projectileWidth = 18;
                if (!flipped) {
                    projectileX = posX + 47 + 7;
                } else {
                    projectileX = posX - 47 - 7 + spriteWidth - projectileWidth;
                }
                subPhaseB++;
                break;
            case 8:
                projectileWidth = 25;
                if (!flipped) {
                    projectileX = posX + 47 + 18;
                } else {
                    projectileX = posX - 47 - 18 + spriteWidth - projectileWidth;
                }
                subPhaseB++;
                break;
            case 9:
                if (!flipped) {
                    projectileX = posX + 47 + 18 + 20;
                    projectileImageX = projectileX - 18;
                } else {
                    projectileX = posX - 47 - 18 - 20 + spriteWidth - projectileWidth;
                    projectileImageX = projectileX;
                }
                subPhaseB++;
                break;
            case 10:
                if (!flipped) {
                    projectileX = posX + 47 + 18 + 20 + 20;
                    projectileImageX = projectileX - 18;
                } else {
                    projectileX = posX - 47 - 18 - 20 - 20 + spriteWidth - projectileWidth;
                    projectileImageX = projectileX;
                }
                subPhaseB++;
                break;
            case 11:
                if (!flipped) {
                    projectileX = posX + 47 + 18 + 20 + 20 + 20;
                    projectileImageX = projectileX - 18;
                } else {
                    projectileX = posX - 47 - 18 - 20 - 20 - 20 + spriteWidth - projectileWidth;
                    projectileImageX = projectileX;
                }
                subPhaseB++;
                break;
            case 12:
                if (!flipped) {
                    projectileX = posX + 47 + 18 + 20 + 20 + 20 + 20;
                    projectileImageX = projectileX - 18;
                } else {
                    projectileX = posX - 47 - 18 - 20 - 20 - 20 - 20 + spriteWidth - projectileWidth;
                    projectileImageX = projectileX;
                }
                subPhaseB++;
                break;
            case 13:
                if (!flipped) {
                    projectileX = posX + 47 + 18 + 20 + 20 + 20 + 20 + 20;
                    projectileImageX = projectileX - 18;
                } else {
                    projectileX = posX - 47 - 18 - 20 - 20 - 20 - 20 - 20 + spriteWidth - projectileWidth;
                    projectileImageX = projectileX;
                }
                subPhaseB++;
                break;
            case 14:
                subPhaseB = 0;
                shooting = false;
                stateDone = true;
                state = 0;
                break;
            default:
                setLane(4);
                subPhaseB++;
                break;
        }
        projectileY = posY + 5;
    }

    /**
     * Lunge: column 5, three 6-pixel steps forward, then an 18-pixel jump back and idle. For kind
     * 2 the melee window is subPhaseB 1 to 3, the three forward steps.
     */
    private void lunge() {
        switch (subPhaseB) {
            case 0:
                setLane(5);
                break;
            case 1:
                if (!flipped) {
                    posX += 6;
                } else {
                    posX -= 6;
                }
                break;
            case 2:
                if (!flipped) {
                    posX += 6;
                } else {
                    posX -= 6;
                }
                break;
            case 3:
                if (!flipped) {
                    posX += 6;
                } else {
                    posX -= 6;
                }
                break;
            case 4:
                stateDone = true;
                if (!flipped) {
                    posX -= 18;
                } else {
                    posX += 18;
                }
                subPhaseB = 0;
                state = 0;
                return;
            default:
                return;
        }
        subPhaseB++;
    }

    /**
     * Charge wave. If energy is short, attackMode becomes 0 and the sprite stays in state 5, so
     * the next tick runs lunge instead. Otherwise the 65 by 65 wave shows its first cell for two
     * ticks and, drawn 65 pixels further left, its second cell for two more.
     */
    private void launchCharge() {
        switch (subPhaseB) {
            case 0:
                if (energy >= energyCost) {
                    energy -= energyCost;
                    shooting = true;
                    projectileWidth = 65;
                    projectileHeight = 65;
                    projectileImage = GameScreen.boneAttackImage;
                    if (!flipped) {
                        // The wave box starts at posX + padLeft - 21 facing right and 4 pixels
                        // further left when flipped.
                        projectileX = posX + padLeft - 21;
                    } else {
                        projectileX = posX + padLeft - 25;
                    }
                    projectileImageX = projectileX;
                    projectileY = posY - 10;
                    setLane(5);
                    subPhaseB++;
                    return;
                }
                attackMode = 0;
                break;
            case 1:
                subPhaseB++;
                return;
            case 2:
                projectileWidth = 65;
                projectileHeight = 65;
                if (!flipped) {
                    projectileX = posX + padLeft - 21;
                } else {
                    projectileX = posX + padLeft - 25;
                }
                projectileImageX = projectileX - 65;
                projectileY = posY - 10;
                subPhaseB++;
                return;
            case 3:
                subPhaseB++;
                return;
            case 4:
                stateDone = true;
                shooting = false;
                subPhaseB = 0;
                state = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Bite: columns 0 to 3 and back to 0 over five ticks, then idle. Arming hitRegistered on the
     * first tick lets applyBossHit land at most one damaging bite, since a damaging hit disarms
     * it.
     */
    private void snakeBite() {
        switch (subPhaseB) {
            case 0:
                setLane(0);
                subPhaseB++;
                hitRegistered = true;
                break;
            case 1:
                setLane(1);
                subPhaseB++;
                return;
            case 2:
                setLane(2);
                subPhaseB++;
                return;
            case 3:
                setLane(3);
                subPhaseB++;
                return;
            case 4:
                setLane(0);
                subPhaseB = 0;
                state = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Spit and ground wave over 25 ticks of subPhaseB. Ticks 1 to 3 wind up, ticks 3 to 11 show
     * the spit, tick 12 ends it, ticks 13 to 18 arm the sparks and widen the wave, ticks 19 to 23
     * keep the wave in place, and tick 24 clears everything.
     */
    private void snakeSpit() {
        if (subPhaseB >= 3 & subPhaseB <= 11) {
            shooting = true;
            if (!flipped) {
                projectileX = bodyX - 12;
            } else {
                projectileX = bodyX - 28;
            }
            projectileY = posY + 2;
            projectileWidth = 75;
            projectileHeight = 30;
            // The spit cycles three 75-pixel cells: subPhaseB 3, 6 and 9 show the third, 4, 7 and
            // 10 the second, and 5, 8 and 11 the first.
            if (subPhaseB % 3 == 0) {
                projectileImageX = projectileX - 150;
            }
            if (subPhaseB % 3 == 1) {
                projectileImageX = projectileX - 75;
            }
            if (subPhaseB % 3 == 2) {
                projectileImageX = projectileX;
            }
        }
        switch (subPhaseB) {
            case 0:
                setLane(0);
                subPhaseB++;
                // Input is locked for the spit; among others, kind 0's idle and walk ticks turn it
                // back on.
                GameScreen.inputEnabled = false;
                projectileImage = GameScreen.snakeSpecAttackImage;
                return;
            case 1:
                setLane(1);
                break;
            case 2:
                setLane(2);
                break;
            case 3:
                setLane(4);
                break;
            case 12:
                setLane(3);
                shooting = false;
                break;
            case 13:
                // Each wave step arms one spark, 1 to 6, for paintSpark1 to paintSpark6, and
                // widens the overlay. When flipped, overlayX = posX - width - 3; for the first
                // step that is 32 + 3 = 35.
                waveActive = true;
                spark1Active = true;
                hitRegistered = true;
                if (!flipped) {
                    projectileImageX = 0;
                    overlayX = posX + spriteWidth;
                } else {
                    overlayX = posX - 35;
                }
                overlayY = posY + spriteHeight - 10;
                overlayWidth = 32;
                overlayHeight = 17;
                break;
            case 14:
                // Later steps follow the same rule as the first: widths 64, 85 and 113 give
                // flipped x values of posX - 67, posX - 88 and posX - 116.
                spark2Active = true;
                overlayWidth = 64;
                if (flipped) {
                    overlayX = posX - 67;
                } else {
                    overlayX = posX + spriteWidth;
                }
                break;
            case 15:
                spark3Active = true;
                overlayWidth = 85;
                if (flipped) {
                    overlayX = posX - 88;
                } else {
                    overlayX = posX + spriteWidth;
                }
                break;
            case 16:
                spark4Active = true;
                overlayWidth = 113;
                if (flipped) {
                    overlayX = posX - 116;
                } else {
                    overlayX = posX + spriteWidth;
                }
                break;
            case 17:
                spark5Active = true;
                if (flipped) {
                    overlayX = posX - 116;
                } else {
                    overlayX = posX + spriteWidth;
                }
                break;
            case 18:
                spark6Active = true;
                if (flipped) {
                    overlayX = posX - 116;
                } else {
                    overlayX = posX + spriteWidth;
                }
                break;
            // These ticks only keep the wave beside the sprite, which may have moved, and return
            // early because they have already advanced subPhaseB.
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                subPhaseB++;
                if (flipped) {
                    overlayX = posX - 116;
                    return;
                }
                overlayX = posX + spriteWidth;
                return;
            // Clears every spit and wave flag so that a later spit starts again from spark frame 0.
            case 24:
                subPhaseB = 0;
                projectileImageX = 0;
                waveActive = false;
                spark1Frame = 0;
                spark2Frame = 0;
                spark3Frame = 0;
                spark4Frame = 0;
                spark5Frame = 0;
                spark6Frame = 0;
                spark1Active = false;
                spark2Active = false;
                spark3Active = false;
                spark4Active = false;
                spark5Active = false;
                spark6Active = false;
                hitRegistered = false;
                state = 0;
                return;
            default:
                break;
        }
        subPhaseB++;
    }

    /**
     * A nine-tick slam. The body is hidden while paintSpecial draws the slam, and
     * applyBossHit damages only on specialTick 6 and 7, the ticks that draw the second 88-pixel
     * cell.
     */
    private void snakeSlam() {
        switch (specialTick) {
            case 0:
                // Tick 0 hides the body and arms the hit; ticks 1 to 7 only count. Tick 8 arms
                // hitRegistered again and sets stateDone so interact can replace the state, which
                // this method leaves at 5.
                hidden = true;
                hitRegistered = true;
                specialActive = true;
                break;
            case 8:
                specialTick = 0;
                stateDone = true;
                hidden = false;
                specialActive = false;
                hitRegistered = true;
                return;
            default:
                break;
        }
        specialTick++;
    }

    /**
     * Timed stagger, entered as state 8 from applySkeletonHit. It lasts duration + 2 updates
     * (duration is 30 for kind 0, 100 for kind 3, 60 otherwise) while the frame sways. stunTick is
     * a byte, so any duration must stay below 127.
     */
    private void runStagger() {
        int duration;
        switch (kind) {
            case 0:
                hitRegistered = false;
                subPhaseB = 0;
                attackMode = 0;
                duration = 30;
                GameScreen.inputEnabled = false;
                break;
            case 3:
                shooting = false;
                subPhaseB = 0;
                subPhase = 0;
                duration = 100;
                break;
            default:
                shooting = false;
                subPhaseB = 0;
                subPhase = 0;
                duration = 60;
                break;
        }
        // From 0 the sway runs -1, 0, +1, then 0, 0, +1 repeating, because after the first cycle
        // the -1 step only undoes the previous +1.
        if (stunTick % 3 == 0) {
            swayOffset--;
        }
        if (stunTick % 3 == 1) {
            swayOffset = 0;
        }
        if (stunTick % 3 == 2) {
            swayOffset++;
        }
        // With duration 30, stunTick counts up on 31 updates and the 32nd resets it, returns to
        // idle and re-enables input whatever the kind.
        if (stunTick <= duration) {
            stunTick++;
        } else {
            stunTick = 0;
            state = 0;
            GameScreen.inputEnabled = true;
            alerted = false;
        }
        setLane(0);
    }

    /**
     * State 9. For kind 0 specialMode 0, the defence, it holds frame 15 and drains energy until it
     * reaches 0. While in this state and facing the attacker, the sprite takes no damage from enemy
     * shots, melee or bite. specialMode 1, the special kill, is a dash of 27, 4, 7 and 5 pixels on
     * ticks 4-7, ending on tick 23. For other kinds it is an 18-tick lead-in that ends in state 10.
     */
    private void runSpecial() {
        switch (kind) {
            case 0:
                switch (specialMode) {
                    case 0:
                        // The defence cycles specialTick 0 to 30 and back to 0, holding column 15,
                        // and drains 1 energy on each update that leaves specialTick even: 16
                        // points per 31 updates. At energy 0 the next update returns to idle.
                        if (energy > 0) {
                            switch (specialTick) {
                                case 0:
                                    setLane(15);
                                    // falls through
                                default:
                                    specialTick++;
                                    break;
                                case 30:
                                    specialTick = 0;
                                    break;
                            }
                            if (specialTick % 2 == 0) {
                                energy--;
                                return;
                            }
                            break;
                        }
                        state = 0;
                        return;
                    case 1:
                        // Special kill: tick 0 records savedX and locks input, ticks 4 to 7 dash
                        // 27, 4, 7 and 5 pixels forward, clamped to posX 156 or -20, and tick 23
                        // ends it and resets specialMode to 0. paintSpecial draws each tick.
                        switch (specialTick) {
                            case 0:
                                specialActive = true;
                                GameScreen.inputEnabled = false;
                                savedX = posX;
                                break;
                            case 4:
                                setLane(2);
                                if (!flipped) {
                                    // Example: posX 140 facing right gives 140 + 27 + 20 = 187,
                                    // over 176, so posX is set to 156.
                                    if (posX + 27 + 20 <= 176) {
                                        posX = posX + 27;
                                    } else {
                                        posX = 156;
                                    }
                                } else if (posX - 27 >= -20) {
                                    posX = posX - 27;
                                } else {
                                    posX = -20;
                                }
                                posY++;
                                break;
                            case 5:
                                if (!flipped) {
                                    if (posX + 4 + 20 <= 176) {
                                        posX = posX + 4;
                                    } else {
                                        posX = 156;
                                    }
                                } else if (posX - 4 >= -20) {
                                    posX = posX - 4;
                                } else {
                                    posX = -20;
                                }
                                break;
                            case 6:
                                setLane(10);
                                if (!flipped) {
                                    if (posX + 7 + 20 <= 176) {
                                        posX = posX + 7;
                                    } else {
                                        posX = 156;
                                    }
                                } else if (posX - 7 >= -20) {
                                    posX = posX - 7;
                                } else {
                                    posX = -20;
                                }
                                break;
                            case 7:
                                if (!flipped) {
                                    if (posX + 5 + 20 <= 176) {
                                        posX = posX + 5;
                                    } else {
                                        posX = 156;
                                    }
                                } else if (posX - 5 >= -20) {
                                    posX = posX - 5;
                                } else {
                                    posX = -20;
                                }
                                break;
                            case 23:
                                specialActive = false;
                                specialTick = 0;
                                specialMode = 0;
                                state = 0;
                                return;
                            default:
                                break;
                        }
                        specialTick++;
                        break;
                    default:
                        break;
                }
                return;
            default:
                // Other kinds count specialTick to 18 and then enter state 10, so for enemies this
                // state ends in death unless another state is set meanwhile.
                switch (specialTick) {
                    case 0:
                        specialActive = true;
                        // falls through
                    default:
                        specialTick++;
                        break;
                    case 18:
                        specialTick = 0;
                        specialActive = false;
                        state = 10;
                        alerted = false;
                        break;
                }
                // From tick 9 the status effect cycles its three 21-pixel cells.
                // paintSpecial draws them once specialTick passes 9.
                if (specialTick >= 9) {
                    // For example specialTick 9 shows the third cell (bodyX - 42), 10 the first
                    // and 11 the second.
                    if (specialTick % 3 == 0) {
                        statusX = bodyX - 42;
                    }
                    if (specialTick % 3 == 1) {
                        statusX = bodyX;
                    }
                    if (specialTick % 3 == 2) {
                        statusX = bodyX - 21;
                    }
                    statusY = headY;
                }
                break;
        }
    }

    /**
     * State 7: the transform started by tryTransform (mode 0) or a return to base form (modes 1
     * and 2). Kind 0 runs on transformTick. It hides at tick 0 for modes 1 and 2, or at tick 6 for
     * mode 0. At tick 10 modes 1 and 2 restore the base form. At tick 15 mode 0 swaps in the
     * captured form, while modes 1 and 2 finish. Mode 0 finishes at tick 16. paintTransform draws
     * the strip while transforming is set.
     */
    private void runTransform() {
        switch (kind) {
            case 0:
                switch (transformTick) {
                    case 0:
                        switch (mode) {
                            case 1:
                            case 2:
                                hidden = true;
                                break;
                            default:
                                break;
                        }
                        transformTick++;
                        return;
                    // Mode 0 hides the body from tick 6 until the captured form appears at tick
                    // 15.
                    case 6:
                        if (mode == 0) {
                            hidden = true;
                        }
                        transformTick++;
                        return;
                    case 10:
                        switch (mode) {
                            case 1:
                            case 2:
                                restoreForm(0);
                                hidden = false;
                                // restoreForm has set the base height and feet offset. Shifting
                                // posY by the stored minus saved heights and feet offsets keeps
                                // the feet row unchanged when the form being left has the stored
                                // height and feet offset.
                                posY += storedHeight + storedFeetOffset - savedSpriteHeight - savedFeetOffset;
                                setLane(5);
                                break;
                            default:
                                break;
                        }
                        transformTick++;
                        return;
                    case 15:
                        switch (mode) {
                            case 0:
                                image = nextImage;
                                spriteWidth = storedWidth;
                                spriteHeight = storedHeight;
                                variant = storedKind;
                                maxLane = storedMaxLane;
                                headOffset = storedHeadOffset;
                                padLeft = storedPadLeft;
                                bodyWidth = storedBodyWidth;
                                moveStep = storedMoveStep;
                                depthStep = storedDepthStep;
                                // First capture: the sprite appears where the enemy stood. Later
                                // captures keep the feet row computed from the saved base
                                // measurements and, when facing left, shift posX so the mirrored
                                // body edge posX + width - bodyWidth - padLeft stays on the same
                                // pixel.
                                if (!keepPosition) {
                                    posY = storedY;
                                    posX = storedX;
                                } else {
                                    if (flipped) {
                                        posX += savedSpriteWidth - savedPadLeft - savedBodyWidth - storedWidth + storedPadLeft + storedBodyWidth;
                                    }
                                    posY += savedSpriteHeight + savedFeetOffset - storedHeight - storedFeetOffset;
                                }
                                // bodyX is set with the facing-right formula here; for variants 0
                                // to 2, update recomputes it and the draw positions after this
                                // handler returns, within the same tick.
                                bodyX = posX + padLeft;
                                headY = posY + headOffset;
                                feetOffset = storedFeetOffset;
                                transformTick++;
                                energyCost = storedEnergyCost;
                                hidden = false;
                                setLane(0);
                                return;
                            // Modes 1 and 2 finish here, the base form having returned at tick 10.
                            // Only mode 2 also clears keepPosition, so the next capture lands on
                            // the enemy's spot.
                            case 1:
                                transforming = false;
                                transformTick = 0;
                                state = 0;
                                transformed = false;
                                return;
                            case 2:
                                transforming = false;
                                transformTick = 0;
                                state = 0;
                                transformed = false;
                                keepPosition = false;
                                break;
                            default:
                                break;
                        }
                        return;
                    // Tick 16 completes a capture; keepPosition true makes later captures keep the
                    // sprite's own place.
                    case 16:
                        transforming = false;
                        transformed = true;
                        keepPosition = true;
                        transformTick = 0;
                        state = 0;
                        return;
                    // Ticks without a named step just advance, keep the strip showing and hold
                    // column 5.
                    default:
                        transformTick++;
                        transforming = true;
                        setLane(5);
                        return;
                }
            // Captured enemy: ticks 0 to 14 show column 0 under the strip. Tick 15 moves it off
            // screen to x 200 facing left or -50 facing right, refills health to 20 and energy to
            // 100, and sets stateDone so interact chooses its next move.
            default:
                switch (transformTick) {
                    case 15:
                        if (flipped) {
                            placeAt(200, posY);
                        } else {
                            placeAt(-50, posY);
                        }
                        stateDone = true;
                        transformTick = 0;
                        state = 0;
                        health = 20;
                        energy = 100;
                        transforming = false;
                        subPhaseB = 0;
                        return;
                    default:
                        transformTick++;
                        transforming = true;
                        setLane(0);
                        return;
                }
        }
    }

    private void runHitReaction() {
        switch (kind) {
            // Kind 0 reacts in a single tick: it turns to knockFacing, returns to returnState with
            // input enabled, and shows a hurt column for its form (14, 5 or 0).
            case 0:
                switch (variant) {
                    case 0:
                        setFacing(knockFacing);
                        state = returnState;
                        GameScreen.inputEnabled = true;
                        comboLevel = 0;
                        setLane(14);
                        subPhaseB = 0;
                        hitRegistered = false;
                        alerted = false;
                        return;
                    case 1:
                        setFacing(knockFacing);
                        state = returnState;
                        GameScreen.inputEnabled = true;
                        subPhaseB = 0;
                        hitRegistered = false;
                        drawX = bodyX;
                        shooting = false;
                        setLane(5);
                        return;
                    case 2:
                        setFacing(knockFacing);
                        state = returnState;
                        GameScreen.inputEnabled = true;
                        subPhaseB = 0;
                        hitRegistered = false;
                        shooting = false;
                        drawX = bodyX;
                        // The skeleton form rebuilds posY from headY, the value update derived on
                        // the previous tick.
                        posY = headY - headOffset;
                        setLane(0);
                        return;
                    default:
                        return;
                }
            default:
                // Enemy reaction by frame: 0 cancels attacks and starts the status cells, 1 and 2
                // step them left by 21, 3 ends unless followUp is set, 4 to 6 push the sprite 12
                // pixels backwards each, and 7 ends.
                switch (frame) {
                    case 0:
                        shooting = false;
                        waveActive = false;
                        enraged = false;
                        statusX = bodyX;
                        statusY = headY;
                        if (kind == 1) {
                            setLane(5);
                        } else {
                            setLane(0);
                        }
                        frame++;
                        if (kind == 3) {
                            spark1Frame = 0;
                            spark2Frame = 0;
                            spark3Frame = 0;
                            spark4Frame = 0;
                            spark5Frame = 0;
                            spark6Frame = 0;
                            spark1Active = false;
                            spark2Active = false;
                            spark3Active = false;
                            spark4Active = false;
                            spark5Active = false;
                            spark6Active = false;
                            // Counts hits that restart the reaction before frame 3 resets timer.
                            // The combo and form melee branches switch kind 3 to its slam once
                            // timer reaches 5.
                            timer++;
                        }
                        specialActive = false;
                        hitRegistered = false;
                        return;
                    case 1:
                        statusX = bodyX - 21;
                        break;
                    case 2:
                        statusX = bodyX - 42;
                        break;
                    case 3:
                        if (!followUp) {
                            setLane(0);
                            frame = 0;
                            stateDone = true;
                            timer = 0;
                        } else {
                            frame++;
                        }
                        drawX = bodyX;
                        showEffect = false;
                        return;
                    case 7:
                        frame = 0;
                        stateDone = true;
                        followUp = false;
                        timer = 0;
                        return;
                    default:
                        // Backwards means away from the facing: a sprite facing left moves right.
                        if (flipped) {
                            posX += 12;
                        } else {
                            posX -= 12;
                        }
                        break;
                }
                frame++;
                break;
        }
    }

    private void runDeath() {
        switch (kind) {
            // Kind 0 dies over 56 updates with input off. Forms other than the base are restored
            // on the first tick, so the strip is drawn from the base measurements; the last tick
            // sets dead and clears dying.
            case 0:
                switch (deathTick) {
                    case 0:
                        // Hidden so that only paintDeath's strip shows. Input stays off for
                        // the whole sequence.
                        dying = true;
                        hidden = true;
                        GameScreen.inputEnabled = false;
                        if (variant != 0) {
                            restoreForm(0);
                        }
                        deathTick++;
                        return;
                    case 56:
                        dying = false;
                        deathTick = 0;
                        dead = true;
                        setLane(0);
                        return;
                    default:
                        GameScreen.inputEnabled = false;
                        deathTick++;
                        return;
                }
            // Kind 1 shows column 6 for 30 updates, blinking after tick 20, then counts a kill,
            // goes inactive and lets spawnNext decide whether it returns.
            case 1:
                switch (deathTick) {
                    case 0:
                        setLane(6);
                        bodyX = posX + padLeft;
                        drawX = bodyX;
                        shooting = false;
                        alerted = false;
                        glowing = false;
                        dying = true;
                        deathTick++;
                        break;
                    case 30:
                        // The kill is counted before spawnNext, which chooses by the new count.
                        GameScreen.killCount++;
                        active = false;
                        dying = false;
                        enraged = false;
                        deathTick = 0;
                        state = 0;
                        setLane(0);
                        spawnNext();
                        break;
                    default:
                        setLane(6);
                        deathTick++;
                        break;
                }
                // deathTick 21 to 29: even ticks show the body, odd ticks hide it.
                if (deathTick > 20) {
                    if (deathTick % 2 == 0) {
                        hidden = false;
                        return;
                    }
                    hidden = true;
                    return;
                }
                return;
            // Kind 2 blinks for the whole of its 20-tick death and lowers feetOffset by 6 on the
            // first tick.
            case 2:
                switch (deathTick) {
                    case 0:
                        setLane(0);
                        feetOffset -= 6;
                        shooting = false;
                        glowing = false;
                        alerted = false;
                        dying = true;
                        deathTick++;
                        break;
                    case 20:
                        GameScreen.killCount++;
                        active = false;
                        dying = false;
                        deathTick = 0;
                        state = 0;
                        setLane(0);
                        spawnNext();
                        break;
                    default:
                        deathTick++;
                        break;
                }
                if (deathTick % 2 == 0) {
                    hidden = false;
                    return;
                }
                hidden = true;
                return;
            // Kind 3 waits 20 ticks, then sets killCount to killTarget and goes inactive.
            case 3:
                switch (deathTick) {
                    case 20:
                        GameScreen.killCount = GameScreen.killTarget;
                        active = false;
                        dying = false;
                        deathTick = 0;
                        state = 0;
                        return;
                    default:
                        deathTick++;
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Draws in fixed layers: death strip, body unless hidden, transform strip, heal, status
     * effect, projectile, alert, special and finally the HUD. Each layer is chosen by its own flag
     * alone.
     */
    public final void paint(Graphics graphics) {
        if (graphics == null) {
            throw new NullPointerException();
        }
        if (active) {
            if (dying) {
                paintDeath(graphics);
            }
            if (!hidden) {
                paintBody(graphics);
            }
            if (transforming) {
                paintTransform(graphics);
            }
            if (boosting) {
                paintHeal(graphics);
            }
            if (showEffect) {
                paintStatus(graphics);
            }
            if (shooting) {
                paintProjectile(graphics);
            }
            if (alerted) {
                paintAlert(graphics);
            }
            if (specialActive) {
                paintSpecial(graphics);
            }
            paintHud(graphics);
        }
    }

    private void paintHud(Graphics graphics) {
        switch (kind) {
            case 0:
                // Life bar: the full image is drawn, then a clip from x 26 + health, 80 - health
                // wide, lets the empty image cover the lost part. Health 50 leaves the empty image
                // showing from x 76 across 30 pixels. hudY starts at -30, 30 pixels above the top
                // edge.
                graphics.drawImage(GameScreen.heroLifeImage, 0, hudY, 0);
                graphics.setClip(26 + health, hudY + 4, 80 - health, 11);
                graphics.drawImage(GameScreen.heroLifeEmptyImage, 26, hudY + 4, 0);
                graphics.setClip(0, 0, 176, 208);
                // Spent-energy line on row 21, from barX over barWidth as update computed them.
                graphics.setColor(13, 0, 134);
                graphics.fillRect(barX, 21, barWidth, 1);
                break;
            case 3:
                graphics.drawImage(GameScreen.snakeLifeImage, 0, 176, 0);
                graphics.drawImage(GameScreen.snakeHeadImage, 155, 178, 0);
                graphics.setColor(1, 54, 4);
                // Kind 3's lost health is a one-pixel line ending at x 148: health 100 draws it
                // from x 106, 42 pixels wide, and full health 142 gives width 0.
                graphics.fillRect(148 - (142 - health), 189, 142 - health, 1);
                break;
            default:
                if (glowing) {
                    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                    // The portrait is this sprite's own sheet mirrored at barX and clipped to a 40
                    // by 31 box; the bar below it is barWidth wide on row 27.
                    graphics.setClip(176 - GameScreen.backdropOffset + 4, 0, 40, 31);
                    directGraphics.drawImage(image, barX, -10, 0, DirectGraphics.FLIP_HORIZONTAL);
                    graphics.setClip(0, 0, 176, 176);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(176 - GameScreen.backdropOffset + 3, 27, barWidth, 1);
                }
                break;
        }
    }

    /**
     * Kind 0 plays heroChangeImage in 31-pixel cells, one cell per two transformTick values. Mode
     * 0 runs forwards: ticks 0 and 1 put the image past the clip, ticks 2 and 3 show cell 0, 4 and
     * 5 cell 1. Modes 1 and 2 start 217 pixels (seven cells) in and run backwards, so ticks 2 and
     * 3 show cell 7 and 4 and 5 cell 6.
     */
    private void paintTransform(Graphics graphics) {
        switch (kind) {
            case 0:
                switch (mode) {
                    case 0:
                        drawSide = 0;
                        drawShift = -(transformTick / 2 - 1) * 31;
                        break;
                    case 1:
                    case 2:
                        drawSide = 217;
                        drawShift = (transformTick / 2 - 1) * 31;
                        break;
                    default:
                        break;
                }
                if (!flipped) {
                    graphics.setClip(bodyX, posY + spriteHeight - 65, 31, 67);
                    graphics.drawImage(GameScreen.heroChangeImage, bodyX - drawSide + drawShift, posY + spriteHeight - 65, 0);
                } else {
                    graphics.setClip(bodyX - 6, posY + spriteHeight - 65, 31, 67);
                    graphics.drawImage(GameScreen.heroChangeImage, bodyX - 6 - drawSide + drawShift, posY + spriteHeight - 65, 0);
                }
                break;
            default:
                // Enemies play enemyChangeImage in 49-pixel cells, four ticks per cell: ticks 0 to
                // 3 draw past the clip and tick 4 shows the first cell. The flipped clip starts 20
                // pixels left of bodyX, but the image is not mirrored.
                if (!flipped) {
                    graphics.setClip(bodyX - 6, posY + spriteHeight - 40, 49, 52);
                    graphics.drawImage(GameScreen.enemyChangeImage, bodyX - 6 + -(transformTick / 4 - 1) * 49, posY + spriteHeight - 40, 0);
                } else {
                    graphics.setClip(bodyX - 20, posY + spriteHeight - 40, 49, 52);
                    graphics.drawImage(GameScreen.enemyChangeImage, bodyX - 20 + -(transformTick / 4 - 1) * 49, posY + spriteHeight - 40, 0);
                }
                break;
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Hero death strip. deathTick / 4 selects the cell, so each cell shows for 4 ticks. Ticks 0-15
     * use the 22-pixel cells of heroDieImage, and later ticks use the 31-pixel cells of
     * heroChangeImage. deathTick 10 draws at bodyX - 22.
     */
    private void paintDeath(Graphics graphics) {
        switch (kind) {
            case 0:
                if (!flipped) {
                    if (deathTick / 4 < 4) {
                        graphics.setClip(bodyX, posY + spriteHeight - 23, 22, 23);
                        graphics.drawImage(GameScreen.heroDieImage, bodyX - (deathTick / 4 - 1) * 22, posY + spriteHeight - 23, 20);
                    } else {
                        // From deathTick 16 the strip shows cell deathTick / 4 of heroChangeImage,
                        // from cell 4 at tick 16 to cell 13 at tick 55, unmirrored in either
                        // facing.
                        graphics.setClip(bodyX, posY + spriteHeight - 65, 31, 67);
                        graphics.drawImage(GameScreen.heroChangeImage, bodyX - deathTick / 4 * 31, posY + spriteHeight - 65, 0);
                    }
                } else if (deathTick / 4 < 4) {
                    graphics.setClip(bodyX, posY + spriteHeight - 23, 22, 23);
                    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                    directGraphics.drawImage(GameScreen.heroDieImage, bodyX - 66 + (deathTick / 4 - 1) * 22, posY + spriteHeight - 23, 20, DirectGraphics.FLIP_HORIZONTAL);
                } else {
                    graphics.setClip(bodyX, posY + spriteHeight - 65, 31, 67);
                    graphics.drawImage(GameScreen.heroChangeImage, bodyX - deathTick / 4 * 31, posY + spriteHeight - 65, 0);
                }
                graphics.setClip(0, 0, 176, 208);
                break;
            default:
                break;
        }
    }

    /**
     * Kind 3 draws its leg strip, a 53 by 29 cell of snakeLegImage chosen by dashOffset; other
     * kinds draw a shadow at drawX, drawY. Then the frame: the clip is the cell rectangle and the
     * whole sheet is drawn scrollOffset to the left, so lane 3 with 48-pixel cells starts the
     * sheet 144 pixels left of posX. Anchor 20 is TOP | LEFT.
     */
    private void paintBody(Graphics graphics) {
        switch (kind) {
            case 3:
                if (!flipped) {
                    graphics.setClip(bodyX - 9, posY + spriteHeight - shadowHeight, 53, 29);
                    graphics.drawImage(GameScreen.snakeLegImage, bodyX - 9 - dashOffset + swayOffset, posY + spriteHeight - shadowHeight, 0);
                    break;
                }
                graphics.setClip(bodyX - 19, posY + spriteHeight - shadowHeight, 53, 29);
                DirectGraphics legGraphics = DirectUtils.getDirectGraphics(graphics);
                legGraphics.drawImage(GameScreen.snakeLegImage, bodyX - 19 - dashOffset + swayOffset, posY + spriteHeight - shadowHeight, 20, DirectGraphics.FLIP_HORIZONTAL);
                break;
            default:
                graphics.setClip(0, 0, 176, 208);
                graphics.drawImage(GameScreen.shadowImage, drawX, drawY, 0);
                break;
        }
        graphics.setClip(posX, posY, spriteWidth, spriteHeight);
        if (!flipped) {
            graphics.drawImage(image, posX - scrollOffset + swayOffset, posY, 20);
        } else {
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            directGraphics.drawImage(image, posX - scrollOffset + swayOffset, posY, 20, DirectGraphics.FLIP_HORIZONTAL);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * One 44 by 54 cell of heroHealImage around the head, picked by effectShift.
     */
    private void paintHeal(Graphics graphics) {
        graphics.setClip(bodyX - 8, headY - 16, 44, 54);
        graphics.drawImage(GameScreen.heroHealImage, bodyX - 8 - effectShift, headY - 16, 0);
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Kind 0 shows no status cells, and kind 3 draws them 40 pixels lower. The clip stays fixed at
     * bodyX while statusX moves, which selects the cell.
     */
    private void paintStatus(Graphics graphics) {
        switch (kind) {
            case 0:
                return;
            case 3:
                graphics.setClip(bodyX, headY + 40, 21, 16);
                graphics.drawImage(GameScreen.npcInjureImage, statusX, statusY + 40, 0);
                break;
            default:
                graphics.setClip(bodyX, headY, 21, 16);
                graphics.drawImage(GameScreen.npcInjureImage, statusX, statusY, 0);
                break;
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Clips to the projectile rectangle and draws projectileImage at projectileImageX, mirrored
     * when facing left; moving the clip and the image x tick by tick gives the growing, travelling
     * shot.
     */
    private void paintProjectile(Graphics graphics) {
        if (!flipped) {
            graphics.setClip(projectileX, projectileY, projectileWidth, projectileHeight);
            graphics.drawImage(projectileImage, projectileImageX, projectileY, 0);
        } else {
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            graphics.setClip(projectileX, projectileY, projectileWidth, projectileHeight);
            directGraphics.drawImage(projectileImage, projectileImageX, projectileY, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Only kind 0 has an alert mark, drawn at bodyX + 8, posY + 3 without a clip.
     */
    private void paintAlert(Graphics graphics) {
        switch (kind) {
            case 0:
                graphics.drawImage(GameScreen.exclamationImage, bodyX + 8, posY + 3, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Kind 0 draws the specialMode 1 dash by specialTick, anchored at savedX. Kind 3 draws the slam
     * in two 88-pixel cells: the first on ticks 1-5 and 8, the second on ticks 6-7, with the cell
     * offsets swapped when mirrored. Other kinds show the status cell once specialTick passes 9.
     */
    private void paintSpecial(Graphics graphics) {
        switch (kind) {
            case 0:
                switch (specialTick) {
                    // Ticks 1 to 3 show the second to fourth 49-pixel cells of enemyChangeImage
                    // over the sprite; tick 4 draws nothing here.
                    case 1:
                        graphics.setClip(posX + 6, posY + 6, 49, 52);
                        graphics.drawImage(GameScreen.enemyChangeImage, posX + 6 - 49, posY + 6, 0);
                        break;
                    case 2:
                        graphics.setClip(posX + 6, posY + 6, 49, 52);
                        graphics.drawImage(GameScreen.enemyChangeImage, posX + 6 - 98, posY + 6, 0);
                        break;
                    case 3:
                        graphics.setClip(posX + 6, posY + 6, 49, 52);
                        graphics.drawImage(GameScreen.enemyChangeImage, posX + 6 - 147, posY + 6, 0);
                        break;
                    case 5:
                        // Tick 5 draws a three-row streak across the screen at posY + 24 to 26 and
                        // splits the word image in two: the clip at savedX + 25 shows its columns
                        // 0 to 21, and the clip at savedX + 54 with the image at savedX + 32 shows
                        // columns 22 to 42. Later ticks use clips at savedX + 25 and savedX + 47,
                        // with the image at savedX + 25, for the same halves.
                        graphics.setColor(51, 95, 153);
                        graphics.fillRect(0, posY + 24, 176, 1);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, posY + 25, 176, 1);
                        graphics.setColor(51, 95, 153);
                        graphics.fillRect(0, posY + 26, 176, 1);
                        graphics.setClip(savedX + 25, posY - 114, 22, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 114, 0);
                        graphics.setClip(savedX + 54, posY + 91, 21, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 32, posY + 91, 0);
                        break;
                    case 6:
                        // Ticks 6 and 7 draw column 9 of the sheet (maxLane - 9 when mirrored),
                        // shifted 8 and then 5 pixels right, and then the streak. On tick 6 later
                        // fills overwrite earlier ones, leaving row 24 white, row 25 (218, 229,
                        // 243) and row 26 (51, 95, 153).
                        graphics.setClip(posX + 8, posY, spriteWidth, spriteHeight);
                        if (!flipped) {
                            graphics.drawImage(image, posX + 8 - 9 * spriteWidth, posY, 0);
                        } else {
                            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                            directGraphics.drawImage(image, posX + 8 - (maxLane - 9) * spriteWidth, posY, 0, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(51, 95, 153);
                        graphics.fillRect(0, posY + 24, 176, 1);
                        graphics.setColor(179, 201, 230);
                        graphics.fillRect(0, posY + 25, 176, 1);
                        graphics.setColor(218, 229, 243);
                        graphics.fillRect(0, posY + 26, 176, 1);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, posY + 24, 176, 1);
                        graphics.setColor(218, 229, 243);
                        graphics.fillRect(0, posY + 25, 176, 1);
                        graphics.setColor(102, 146, 204);
                        graphics.fillRect(0, posY + 26, 176, 1);
                        graphics.setColor(51, 95, 153);
                        graphics.fillRect(0, posY + 26, 176, 1);
                        graphics.setClip(savedX + 25, posY - 62, 22, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 62, 0);
                        graphics.setClip(savedX + 47, posY - 21, 21, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 21, 0);
                        break;
                    case 7:
                        graphics.setClip(posX + 5, posY, spriteWidth, spriteHeight);
                        if (!flipped) {
                            graphics.drawImage(image, posX + 5 - 9 * spriteWidth, posY, 0);
                        } else {
                            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                            directGraphics.drawImage(image, posX + 5 - (maxLane - 9) * spriteWidth, posY, 0, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(51, 95, 153);
                        graphics.fillRect(0, posY + 24, 176, 1);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, posY + 25, 176, 1);
                        graphics.setColor(51, 95, 153);
                        graphics.fillRect(0, posY + 26, 176, 1);
                        graphics.setClip(savedX + 25, posY - 47, 22, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 47, 0);
                        graphics.setClip(savedX + 47, posY - 36, 21, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 36, 0);
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        // The two halves move vertically to meet and part. The left half's y
                        // offsets run -114, -62, -47, then -42 for ticks 8 to 16, then -37, -22
                        // and +38; the right half's run +91, -21, -36, -42, then -46, -61 and
                        // -111. Ticks 20 to 22 draw nothing.
                        graphics.setClip(savedX + 25, posY - 42, 22, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 42, 0);
                        graphics.setClip(savedX + 47, posY - 42, 21, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 42, 0);
                        break;
                    case 17:
                        graphics.setClip(savedX + 25, posY - 37, 22, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 37, 0);
                        graphics.setClip(savedX + 47, posY - 46, 21, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 46, 0);
                        break;
                    case 18:
                        graphics.setClip(savedX + 25, posY - 22, 22, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 22, 0);
                        graphics.setClip(savedX + 47, posY - 61, 21, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 61, 0);
                        break;
                    case 19:
                        graphics.setClip(savedX + 25, posY + 38, 22, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY + 38, 0);
                        graphics.setClip(savedX + 47, posY - 111, 21, 43);
                        graphics.drawImage(GameScreen.defendWordImage, savedX + 25, posY - 111, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (specialTick) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        if (!flipped) {
                            graphics.setClip(posX + 6, posY + 26, 88, 56);
                            graphics.drawImage(GameScreen.snakeSlamImage, posX + 6, posY + 26, 0);
                        } else {
                            graphics.setClip(posX - 10, posY + 26, 88, 56);
                            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                            directGraphics.drawImage(GameScreen.snakeSlamImage, posX - 10 - 88, posY + 26, 0, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    case 6:
                    case 7:
                        if (!flipped) {
                            graphics.setClip(posX + 6, posY + 26, 88, 56);
                            graphics.drawImage(GameScreen.snakeSlamImage, posX + 6 - 88, posY + 26, 0);
                        } else {
                            graphics.setClip(posX - 10, posY + 26, 88, 56);
                            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                            directGraphics.drawImage(GameScreen.snakeSlamImage, posX - 10, posY + 26, 0, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    case 8:
                        if (!flipped) {
                            graphics.setClip(posX + 6, posY + 26, 88, 56);
                            graphics.drawImage(GameScreen.snakeSlamImage, posX + 6, posY + 26, 0);
                        } else {
                            graphics.setClip(posX - 10, posY + 26, 88, 56);
                            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                            directGraphics.drawImage(GameScreen.snakeSlamImage, posX - 10 - 88, posY + 26, 0, DirectGraphics.FLIP_HORIZONTAL);
                        }
                        break;
                    default:
                        break;
                }
                // Kind 3's legs are drawn here from the unscrolled first cell at posY + 60, since
                // paintBody does not run while the slam hides the body.
                if (!flipped) {
                    graphics.setClip(bodyX - 9, posY + 60, 53, 29);
                    graphics.drawImage(GameScreen.snakeLegImage, bodyX - 9, posY + 60, 0);
                } else {
                    graphics.setClip(bodyX - 10, posY + 60, 53, 29);
                    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                    directGraphics.drawImage(GameScreen.snakeLegImage, bodyX - 10, posY + 60, 20, DirectGraphics.FLIP_HORIZONTAL);
                }
                break;
            default:
                if (specialTick > 9) {
                    graphics.setClip(bodyX, headY, 21, 16);
                    graphics.drawImage(GameScreen.npcInjureImage, statusX, statusY, 0);
                    break;
                }
                return;
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws the kind 3 ground wave: overlayImage clipped to the overlay rectangle, mirrored when
     * facing left. It is public and separate from paint, so the caller decides where it is
     * layered.
     */
    public final void paintOverlay(Graphics graphics) {
        if (!flipped) {
            graphics.setClip(overlayX, overlayY, overlayWidth, overlayHeight);
            graphics.drawImage(overlayImage, overlayX, overlayY, 0);
        } else {
            graphics.setClip(overlayX, overlayY, overlayWidth, overlayHeight);
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            directGraphics.drawImage(overlayImage, overlayX, overlayY, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    /**
     * Draws one spark per call, through cells 0, 1, 2, 3, 2, 1. The sixth call clears
     * spark1Active, so the caller has to paint the spark once per frame while it is active.
     */
    public final void paintSpark1(Graphics graphics, int offsetX, int y) {
        // offsetX spaces the sparks away from the sprite: to the right of the cell when facing
        // right, leftwards from posX when facing left, where no inset applies. Cells 0 to 3 come
        // from sparkImages.
        switch (spark1Frame) {
            case 0:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[0], posX + spriteWidth - 20 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[0], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark1Frame++;
                return;
            case 1:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 20 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark1Frame++;
                return;
            case 2:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 20 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark1Frame++;
                return;
            case 3:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[3], posX + spriteWidth - 20 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[3], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark1Frame++;
                return;
            case 4:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 20 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark1Frame++;
                return;
            case 5:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 20 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark1Frame = 0;
                spark1Active = false;
                break;
            default:
                break;
        }
    }

    /**
     * Same cycle as paintSpark1. Only the first cell keeps the 20-pixel inset; later cells and
     * sparks 3 to 6 use 10.
     */
    public final void paintSpark2(Graphics graphics, int offsetX, int y) {
        switch (spark2Frame) {
            case 0:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[0], posX + spriteWidth - 20 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[0], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark2Frame++;
                return;
            case 1:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark2Frame++;
                return;
            case 2:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark2Frame++;
                return;
            case 3:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[3], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[3], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark2Frame++;
                return;
            case 4:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark2Frame++;
                return;
            case 5:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark2Frame = 0;
                spark2Active = false;
                break;
            default:
                break;
        }
    }

    /**
     * Same six-cell cycle with the 10-pixel inset throughout when facing right; the flipped branch
     * draws at posX - offsetX, mirrored.
     */
    public final void paintSpark3(Graphics graphics, int offsetX, int y) {
        switch (spark3Frame) {
            case 0:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[0], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[0], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark3Frame++;
                return;
            case 1:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark3Frame++;
                return;
            case 2:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark3Frame++;
                return;
            case 3:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[3], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[3], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark3Frame++;
                return;
            case 4:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark3Frame++;
                return;
            case 5:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark3Frame = 0;
                spark3Active = false;
                break;
            default:
                break;
        }
    }

    public final void paintSpark4(Graphics graphics, int offsetX, int y) {
        switch (spark4Frame) {
            case 0:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[0], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[0], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark4Frame++;
                return;
            case 1:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark4Frame++;
                return;
            case 2:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark4Frame++;
                return;
            case 3:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[3], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[3], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark4Frame++;
                return;
            case 4:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark4Frame++;
                return;
            case 5:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark4Frame = 0;
                spark4Active = false;
                break;
            default:
                break;
        }
    }

    public final void paintSpark5(Graphics graphics, int offsetX, int y) {
        switch (spark5Frame) {
            case 0:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[0], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[0], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark5Frame++;
                return;
            case 1:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark5Frame++;
                return;
            case 2:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark5Frame++;
                return;
            case 3:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[3], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[3], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark5Frame++;
                return;
            case 4:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark5Frame++;
                return;
            case 5:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark5Frame = 0;
                spark5Active = false;
                break;
            default:
                break;
        }
    }

    public final void paintSpark6(Graphics graphics, int offsetX, int y) {
        switch (spark6Frame) {
            case 0:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[0], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[0], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark6Frame++;
                return;
            case 1:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark6Frame++;
                return;
            case 2:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark6Frame++;
                return;
            case 3:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[3], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[3], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark6Frame++;
                return;
            case 4:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[2], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[2], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark6Frame++;
                return;
            case 5:
                if (!flipped) {
                    graphics.drawImage(GameScreen.sparkImages[1], posX + spriteWidth - 10 + offsetX, y, 0);
                } else {
                    DirectUtils.getDirectGraphics(graphics).drawImage(GameScreen.sparkImages[1], posX - offsetX, y, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                spark6Frame = 0;
                spark6Active = false;
                break;
            default:
                break;
        }
    }

    /**
     * Applies this sprite's current attack to the target when both are active: kind 0 by its form,
     * enemies by their kind. Each routine checks timing, depth band and reach itself.
     */
    public final void resolveCollision(Sprite target) {
        if (target.active & active) {
            switch (kind) {
                case 0:
                    switch (variant) {
                        case 0:
                            applyComboHit(target);
                            break;
                        case 1:
                            applyBatHit(target);
                            break;
                        case 2:
                            applySkeletonHit(target);
                            break;
                        default:
                            break;
                    }
                    return;
                case 1:
                    applyBatHit(target);
                    return;
                case 2:
                    applySkeletonHit(target);
                    return;
                case 3:
                    applyBossHit(target);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Combo hit from kind 0's base form. It needs a target without a status effect that is not
     * transforming or dying, subPhaseB within the window, feet rows within this sprite's own
     * headOffset, and reach. Facing right, the point 10 pixels inside the cell's right edge must
     * pass target.bodyX; facing left, bodyX - bodyWidth must lie between target.posX and the
     * target body's right edge.
     */
    private void applyComboHit(Sprite target) {
        if (!target.showEffect & target.state != 7 & target.state != 10
                && (subPhaseB >= attackMin & subPhaseB <= attackMax)
                && (posY + spriteHeight + feetOffset >= target.posY + target.spriteHeight + target.feetOffset - headOffset
                & posY + spriteHeight + feetOffset <= target.posY + target.spriteHeight + headOffset + target.feetOffset)
                && ((!flipped & posX + spriteWidth - 10 >= target.bodyX & bodyX <= target.bodyX)
                || flipped & bodyX - bodyWidth >= target.posX & bodyX - bodyWidth <= target.bodyX + target.bodyWidth)) {
            if (target.health > 0) {
                hitRegistered = true;
                target.hitContact = true;
                target.stateDone = false;
                target.subPhaseB = 0;
                // A staggered target (state 8) just takes the damage and shows the effect; any
                // other target first turns to face this sprite.
                if (target.state != 8) {
                    if (bodyX > target.bodyX) {
                        target.setFacing(false);
                    } else {
                        target.setFacing(true);
                    }
                    if (target.kind == 1) {
                        target.setLane(5);
                    }
                    // Kind 3 reacts only while timer is below 5. At 5 or more it answers the hit
                    // with its slam, resetting timer and specialTick, and takes no damage.
                    if (target.kind == 3) {
                        if (target.timer < 5) {
                            // Mid-slam (state 5 with attackMode 2) the boss ignores the hit.
                            if (target.state != 5 || (target.attackMode != 2 & target.state == 5)) {
                                target.state = 6;
                                target.frame = 0;
                                target.showEffect = true;
                                switch (comboLevel) {
                                    case 0:
                                        target.health -= 2;
                                        break;
                                    case 1:
                                        target.health -= 4;
                                        break;
                                    case 2:
                                        target.health -= 6;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            target.state = 5;
                            target.timer = 0;
                            target.specialTick = 0;
                            target.attackMode = 2;
                        }
                    } else {
                        switch (comboLevel) {
                            case 0:
                                target.health -= 2;
                                break;
                            case 1:
                                target.health -= 4;
                                break;
                            case 2:
                                target.health -= 6;
                                // A level-2 hit sets followUp, which makes runHitReaction push the
                                // target back 36 pixels.
                                if (target.kind != 3) {
                                    target.followUp = true;
                                }
                                break;
                            default:
                                break;
                        }
                        target.state = 6;
                        target.showEffect = true;
                    }
                } else {
                    switch (comboLevel) {
                        case 0:
                            target.health -= 2;
                            break;
                        case 1:
                            target.health -= 4;
                            break;
                        case 2:
                            target.health -= 6;
                            break;
                        default:
                            break;
                    }
                    target.showEffect = true;
                }
            }
            // Any hit that leaves health at 0 or below sends the target to state 10, hides its
            // effect and clears its stateDone.
            if (target.health <= 0) {
                target.state = 10;
                target.showEffect = false;
                target.stateDone = false;
            }
        }
    }

    /**
     * Shot or melee of a bat: kind 1, or kind 0 in bat form. With attackMode 1, the projectile's
     * leading edge must lie within the target body: the right edge when facing right, the left
     * edge when flipped. Otherwise a melee hit needs subPhaseB within attackMin to attackMax and
     * overlapping bodies.
     */
    private void applyBatHit(Sprite target) {
        if (!target.showEffect && (target.state != 7 & target.state != 10)
                && (posY + spriteHeight + feetOffset >= target.posY + target.spriteHeight + target.feetOffset - target.headOffset
                & posY + spriteHeight + feetOffset <= target.posY + target.spriteHeight + target.feetOffset + target.headOffset)) {
            if (attackMode == 1) {
                // Example facing right: a target body from 100 to 130 is hit while projectileX +
                // projectileWidth lies between 100 and 130.
                if ((projectileX + projectileWidth <= target.bodyX + target.bodyWidth & projectileX + projectileWidth >= target.bodyX & shooting & !flipped
                        || shooting & flipped & projectileX <= target.bodyX + target.bodyWidth & projectileX >= target.bodyX)
                        && target.health > 0) {
                    // The bat form's shot deals 2 and forces a hit reaction unless the target is
                    // staggered.
                    switch (kind) {
                        case 0:
                            if (target.state != 8) {
                                target.state = 6;
                            }
                            target.health -= 2;
                            target.showEffect = true;
                            target.hitContact = true;
                            target.stateDone = false;
                            break;
                        case 1:
                            // Blocked like melee: no damage to a target in state 9 facing this
                            // sprite.
                            if (target.state != 9 || !(flipped ^ target.flipped)) {
                                target.health -= 2;
                                knockBack(target);
                            }
                            hitContact = true;
                            break;
                        default:
                            break;
                    }
                }
            } else if ((subPhaseB >= attackMin & subPhaseB <= attackMax)
                    && ((bodyX <= target.bodyX + target.bodyWidth & bodyX + bodyWidth >= target.bodyX & !flipped)
                    || flipped & bodyX <= target.bodyX + target.bodyWidth & bodyX + bodyWidth >= target.bodyX)
                    && target.health > 0) {
                // Bat form melee deals 1, and on kind 3 it follows the same timer rule as
                // applyComboHit.
                switch (kind) {
                    case 0:
                        if (target.state != 8) {
                            if (target.kind != 3) {
                                target.stateDone = false;
                                target.hitContact = true;
                                target.state = 6;
                                target.showEffect = true;
                                target.health--;
                            } else if (target.timer >= 5) {
                                target.state = 5;
                                target.timer = 0;
                                target.specialTick = 0;
                                target.attackMode = 2;
                            } else if (target.state != 5 || (target.attackMode != 2 & target.state == 5)) {
                                target.state = 6;
                                target.frame = 0;
                                target.health--;
                            }
                        } else {
                            target.health--;
                        }
                        target.subPhaseB = 0;
                        target.hitContact = true;
                        target.stateDone = false;
                        break;
                    case 1:
                        // Kind 1's melee is blocked by a target in state 9 that faces the other
                        // way from this sprite; then, one time in ten, both sprites are alerted
                        // instead.
                        if (target.state != 9 || !(flipped ^ target.flipped)) {
                            target.health--;
                            hitContact = true;
                            knockBack(target);
                            break;
                        }
                        if (!target.alerted) {
                            roll = Math.abs(random.nextInt() % 10);
                            if (roll == 1) {
                                target.alerted = true;
                                alerted = true;
                            }
                            hitContact = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            // When kind 1 kills the target, input is locked as well.
            if (target.health <= 0) {
                target.state = 10;
                switch (kind) {
                    case 1:
                        GameScreen.inputEnabled = false;
                        break;
                    default:
                        break;
                }
                target.showEffect = false;
            }
        }
    }

    /**
     * Charge or lunge of a skeleton: kind 2, or kind 0 in skeleton form. The charge wave staggers
     * the target instead of damaging it, putting it in state 8 (runStagger). It counts as touching
     * when the target body reaches from bodyX to the far edge of the wave on the target's side.
     */
    private void applySkeletonHit(Sprite target) {
        if (!target.showEffect && (target.state != 7 & target.state != 10)
                && (posY + spriteHeight + feetOffset >= target.posY + target.spriteHeight + target.feetOffset - target.headOffset
                & posY + spriteHeight + feetOffset <= target.posY + target.spriteHeight + target.feetOffset + target.headOffset)) {
            if (attackMode == 1) {
                // Facing right the charge box starts 21 pixels left of bodyX and reaches 44 past
                // it. A target to the left counts once its body's right edge reaches projectileX,
                // one to the right once its bodyX is within projectileX + projectileWidth.
                if ((shooting & target.bodyX <= bodyX & target.bodyX + target.bodyWidth >= projectileX
                        || shooting & target.bodyX >= bodyX & target.bodyX <= projectileX + projectileWidth)
                        && target.health > 0) {
                    switch (kind) {
                        case 0:
                            // The skeleton form's wave staggers the target from stunTick 0, so
                            // runStagger runs its full length.
                            target.state = 8;
                            target.hitContact = true;
                            target.stateDone = false;
                            target.stunTick = 0;
                            break;
                        case 2:
                            target.state = 8;
                            hitContact = true;
                            break;
                        default:
                            break;
                    }
                }
            } else if ((subPhaseB >= attackMin & subPhaseB <= attackMax)
                    && ((bodyX <= target.bodyX + target.bodyWidth & bodyX + bodyWidth >= target.bodyX & !flipped)
                    || flipped & bodyX <= target.bodyX + target.bodyWidth & bodyX + bodyWidth >= target.bodyX)
                    && target.health > 0) {
                // Melee from the skeleton form deals 1 with the same kind 3 timer rule as the bat
                // form. Kind 2's melee is blocked by a defending target facing the other way, as
                // in applyBatHit.
                switch (kind) {
                    case 0:
                        if (target.state != 8) {
                            if (target.kind != 3) {
                                target.stateDone = false;
                                target.hitContact = true;
                                target.state = 6;
                                target.showEffect = true;
                                target.health--;
                            } else if (target.timer >= 5) {
                                target.state = 5;
                                target.timer = 0;
                                target.specialTick = 0;
                                target.attackMode = 2;
                            } else if (target.state != 5 || (target.attackMode != 2 & target.state == 5)) {
                                target.state = 6;
                                target.frame = 0;
                                target.health--;
                            }
                        } else {
                            target.health--;
                        }
                        target.stateDone = false;
                        target.hitContact = true;
                        break;
                    default:
                        if (target.state != 9 || !(flipped ^ target.flipped)) {
                            target.health--;
                            hitContact = true;
                            knockBack(target);
                            break;
                        }
                        if (!target.alerted) {
                            roll = Math.abs(random.nextInt() % 10);
                            if (roll == 1) {
                                target.alerted = true;
                                alerted = true;
                            }
                            hitContact = true;
                        }
                        break;
                }
            }
            if (target.health <= 0) {
                target.state = 10;
                switch (kind) {
                    case 2:
                        GameScreen.inputEnabled = false;
                        break;
                    default:
                        break;
                }
                target.showEffect = false;
            }
        }
    }

    /**
     * Runs only while the boss is armed (hitRegistered) and the cell bottoms, without feet
     * offsets, are within the target's headOffset band. The bite (mode 0) deals 4 and can be
     * blocked, the ground wave (mode 1) deals 10 and cannot, and the slam (mode 2) deals 5 and can
     * be blocked. A blocked hit still sets hitContact but leaves the boss armed.
     */
    private void applyBossHit(Sprite target) {
        if (hitRegistered && (target.state != 7 & target.state != 10)
                && (posY + spriteHeight >= target.posY + target.spriteHeight - target.headOffset
                & posY + spriteHeight <= target.posY + target.spriteHeight + target.headOffset)) {
            switch (attackMode) {
                case 0:
                    // Bite box facing right: the front 30 pixels of the cell, from posX +
                    // spriteWidth - 30 to posX + spriteWidth; facing left, 30 pixels from bodyX -
                    // reachRange. With posX 0 and width 77 the right-facing box runs from 47 to
                    // 77.
                    if (((posX + spriteWidth - 30 <= target.bodyX + target.bodyWidth & posX + spriteWidth >= target.bodyX & !flipped)
                            || flipped & bodyX - reachRange <= target.bodyX + target.bodyWidth & bodyX - reachRange + 30 >= target.bodyX)
                            && target.health > 0) {
                        if (target.state != 9 || !(flipped ^ target.flipped)) {
                            target.health -= 4;
                            hitContact = true;
                            hitRegistered = false;
                            knockBack(target);
                        } else {
                            hitContact = true;
                        }
                    }
                    break;
                case 1:
                    if (((waveActive & (target.bodyX <= overlayX + overlayWidth & target.bodyX + target.bodyWidth >= overlayX & !flipped))
                            || (flipped & waveActive & (target.bodyX <= overlayX + overlayWidth & target.bodyX + target.bodyWidth >= overlayX)))
                            && target.health > 0) {
                        target.health -= 10;
                        knockBack(target);
                        hitContact = true;
                        hitRegistered = false;
                    }
                    break;
                case 2:
                    if (specialTick >= 6 & specialTick <= 7) {
                        // Facing right the slam reaches 88 pixels from posX; facing left it hits
                        // when the target's right body edge is at or beyond posX.
                        if (!flipped) {
                            if (posX + 88 >= target.bodyX && target.health > 0) {
                                if (target.state == 9 && (flipped ^ target.flipped)) {
                                    hitContact = true;
                                } else {
                                    target.health -= 5;
                                    hitContact = true;
                                    hitRegistered = false;
                                    knockBack(target);
                                }
                            }
                        } else if (posX <= target.bodyX + target.bodyWidth && target.health > 0) {
                            if (target.state == 9 && (flipped ^ target.flipped)) {
                                hitContact = true;
                            } else {
                                target.health -= 5;
                                hitContact = true;
                                hitRegistered = false;
                                knockBack(target);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Any kill by the boss also locks input.
            if (target.health <= 0) {
                target.showEffect = false;
                target.state = 10;
                GameScreen.inputEnabled = false;
            }
        }
    }

    /**
     * A staggered target keeps state 8. Otherwise runHitReaction turns the target to face opposite
     * to the attacker, for example left when the attacker faces right.
     */
    private void knockBack(Sprite target) {
        if (target.state != 8) {
            target.state = 6;
            if (flipped) {
                target.knockFacing = false;
            } else {
                target.knockFacing = true;
            }
        }
    }

    /**
     * True when both are active and the cell rectangles touch or overlap, using each feet row in
     * place of the cell bottom; edges that only meet count too.
     */
    public final boolean overlaps(Sprite other) {
        if (active & other.active & posX + spriteWidth >= other.posX & posX <= other.posX + other.spriteWidth
                & posY + spriteHeight + feetOffset >= other.posY & posY <= other.posY + other.spriteHeight + other.feetOffset) {
            return true;
        }
        return false;
    }

    /**
     * Sets this sprite's blocked flags against other, unless other is dying. Vertical blocking
     * needs overlapping bodies; horizontal blocking needs the feet rows within other's headOffset
     * and uses boxes hitboxWidth wide from drawX. The flags only ever turn on here.
     */
    public final void checkBlock(Sprite other) {
        if (!other.dying) {
            if (bodyX + bodyWidth > other.bodyX & bodyX < other.bodyX + other.bodyWidth) {
                if (posY + spriteHeight + feetOffset >= other.posY + other.spriteHeight + other.feetOffset
                        & posY + spriteHeight - depthStep + feetOffset < other.posY + other.spriteHeight + other.feetOffset + other.headOffset) {
                    // blockedUp: this sprite's feet are at or below other's, and one depthStep up
                    // would bring them within other.headOffset of other's feet row. blockedDown
                    // mirrors this from above.
                    blockedUp = true;
                }
                if (posY + spriteHeight + feetOffset + depthStep > other.posY + other.spriteHeight + other.feetOffset - other.headOffset
                        & posY + spriteHeight + feetOffset <= other.posY + other.spriteHeight + other.feetOffset) {
                    blockedDown = true;
                }
            }
            if (posY + spriteHeight + feetOffset > other.posY + other.spriteHeight + other.feetOffset - other.headOffset
                    & posY + spriteHeight + feetOffset < other.posY + other.spriteHeight + other.headOffset + other.feetOffset) {
                // Example: hitboxWidth 20, moveStep 4 and other.drawX 100 block moving right for
                // drawX 77 to 100 and moving left for drawX 100 to 123.
                if (drawX + hitboxWidth + moveStep > other.drawX & drawX + hitboxWidth <= other.drawX + hitboxWidth) {
                    blockedRight = true;
                }
                if (drawX - moveStep < other.drawX + hitboxWidth & drawX >= other.drawX) {
                    blockedLeft = true;
                }
            }
        }
    }

    /**
     * Captures other's form when all of these hold: its health is below 10; it is not kind 3 and
     * is active and not dying; it is in the same depth band; and it is within three body widths on
     * the faced side. Both sprites enter state 7. runTransform swaps the form at tick 15 and moves
     * the captured enemy off screen.
     */
    public final boolean tryTransform(Sprite other) {
        if (other.state != 10 & other.kind != 3 & other.health < 10 & other.active
                & posY + spriteHeight + feetOffset <= other.posY + other.spriteHeight + other.feetOffset + other.headOffset
                & posY + spriteHeight + feetOffset >= other.posY + other.spriteHeight + other.feetOffset - other.headOffset
                && (flipped & bodyX >= other.bodyX & bodyX <= other.bodyX + 3 * other.bodyWidth
                || (!flipped & bodyX + bodyWidth <= other.bodyX + other.bodyWidth & bodyX + 3 * bodyWidth > other.posX))) {
            // Copies every measurement of the enemy's current form; runTransform applies them to
            // this sprite at tick 15.
            other.transforming = true;
            other.shooting = false;
            storedX = other.posX;
            storedY = other.posY;
            nextImage = other.image;
            storedWidth = other.spriteWidth;
            storedHeight = other.spriteHeight;
            storedHeadOffset = other.headOffset;
            storedMaxLane = other.maxLane;
            storedKind = other.kind;
            storedPadLeft = other.padLeft;
            storedBodyWidth = other.bodyWidth;
            storedHeadOffset = other.headOffset;
            storedMoveStep = other.moveStep;
            storedDepthStep = other.depthStep;
            storedFeetOffset = other.feetOffset;
            storedEnergyCost = other.energyCost;
            // mode 0 selects the capture path in runTransform. Clearing other.stateDone keeps
            // interact from changing the enemy until its own tick 15 sets stateDone again.
            mode = 0;
            state = 7;
            other.state = 7;
            other.stateDone = false;
            return true;
        }
        return false;
    }

    /**
     * Returns kind 0 to its base form (formIndex 0 only) while keeping bodyX on the same pixel:
     * facing right, leaving a form with padLeft 12 for the base padLeft of 8 moves posX 4 to the
     * right. posY is untouched, and runTransform realigns the feet row itself. Animation counters,
     * timer and transform flags are reset.
     */
    private void restoreForm(int formIndex) {
        switch (formIndex) {
            case 0:
                dead = false;
                transformed = false;
                shooting = false;
                if (!flipped) {
                    posX += padLeft - savedPadLeft;
                    bodyX = posX + savedPadLeft;
                } else {
                    posX += spriteWidth - bodyWidth - padLeft - savedSpriteWidth + savedBodyWidth + savedPadLeft;
                    bodyX = posX + savedSpriteWidth - savedBodyWidth - savedPadLeft;
                }
                variant = 0;
                spriteWidth = savedSpriteWidth;
                spriteHeight = savedSpriteHeight;
                headOffset = savedHeadOffset;
                image = baseImage;
                maxLane = savedMaxLane;
                padLeft = savedPadLeft;
                bodyWidth = savedBodyWidth;
                moveStep = savedMoveStep;
                depthStep = savedDepthStep;
                phase = 0;
                subPhaseB = 0;
                subPhase = 0;
                frame = 0;
                // -7 is kind 0's base feet offset from the constructor.
                feetOffset = -7;
                timer = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Turns this sprite into a fresh enemy of kind 1, 2 or 3 with full stats and its sheet from
     * GameScreen, keeping position and facing, and sets stateDone so interact may choose at once.
     * Other types change nothing. Kinds 1 and 2 return to state 0; kind 3 keeps its state.
     */
    public final void setType(int type) {
        switch (type) {
            case 1:
                health = 20;
                energy = 100;
                energyCost = 20;
                image = GameScreen.chiropterImage;
                spriteWidth = 48;
                spriteHeight = 29;
                // maxLane follows the new sheet, so setLane and the mirrored drawing use the new
                // column count.
                maxLane = image.getWidth() / spriteWidth - 1;
                feetOffset = 8;
                reachRange = 12;
                attackMin = 2;
                attackMax = 3;
                bodyWidth = 30;
                padLeft = 12;
                headOffset = 6;
                moveStep = 6;
                depthStep = 3;
                kind = 1;
                state = 0;
                break;
            case 2:
                health = 20;
                energy = 100;
                energyCost = 30;
                attackMin = 1;
                attackMax = 3;
                image = GameScreen.boneImage;
                spriteWidth = 37;
                spriteHeight = 34;
                maxLane = image.getWidth() / spriteWidth - 1;
                kind = 2;
                bodyWidth = 29;
                padLeft = 8;
                headOffset = 10;
                reachRange = 18;
                moveStep = 4;
                depthStep = 2;
                feetOffset = 8;
                state = 0;
                break;
            case 3:
                image = GameScreen.snakeImage;
                spriteWidth = 77;
                spriteHeight = 93;
                maxLane = image.getWidth() / spriteWidth - 1;
                kind = 3;
                health = 142;
                energy = 100;
                energyCost = 20;
                reachRange = 30;
                attackMin = 0;
                attackMax = 3;
                bodyWidth = 28;
                padLeft = 4;
                headOffset = 15;
                moveStep = 2;
                depthStep = 2;
                projectileImage = GameScreen.snakeSpecAttackImage;
                overlayImage = GameScreen.floorImage;
                feetOffset = -7;
                break;
            default:
                return;
        }
        stateDone = true;
    }

    /**
     * Type 0 restarts kind 0: it is placed at (-10, 120) with the current form's sizes,
     * restoreForm then shifts posX for the base form, and it faces right on column 0 with full
     * health and energy. Type 1 makes a fresh kind 1 enemy. clearFlags runs for every type, so the
     * stateDone set by setType is cleared again.
     */
    public final void reset(int type) {
        switch (type) {
            case 0:
                placeAt(-10, 120);
                health = 80;
                energy = 100;
                state = 0;
                hudY = -30;
                specialMode = 0;
                restoreForm(0);
                setFacing(false);
                setLane(0);
                break;
            case 1:
                setType(1);
                break;
            default:
                break;
        }
        clearFlags();
    }

    /**
     * Resets the tick counters and transient flags. Position, health, energy, kind, variant,
     * state, comboLevel, specialMode, attackMode and active are left as they are.
     */
    private void clearFlags() {
        phase = 0;
        subPhaseB = 0;
        subPhase = 0;
        transformTick = 0;
        frame = 0;
        specialTick = 0;
        stunTick = 0;
        deathTick = 0;
        stateDone = false;
        showEffect = false;
        hitContact = false;
        glowing = false;
        boosting = false;
        timer = 0;
        followUp = false;
        hitRegistered = false;
        shooting = false;
        transformed = false;
        transforming = false;
        hidden = false;
        dying = false;
        dead = false;
        alerted = false;
        specialActive = false;
        keepPosition = false;
        enraged = false;
        savedX = 0;
        returnState = 0;
        swayOffset = 0;
        spark1Active = false;
        spark2Active = false;
        spark3Active = false;
        spark4Active = false;
        spark5Active = false;
        spark6Active = false;
        spark1Frame = 0;
        spark2Frame = 0;
        spark3Frame = 0;
        spark4Frame = 0;
        spark5Frame = 0;
        spark6Frame = 0;
    }

    // Brings this sprite back as the next enemy of the current stage.
    private void spawnNext() {
        // Only stage 1 respawns. level and the kill count just incremented pick the type
        // and the side: -20 on the left, or 180 past the 176-pixel right edge. Any other count
        // leaves the sprite inactive. Level 10 alternates kinds 1 and 2 with no limit.
        switch (GameScreen.stage) {
            case 1:
                switch (GameScreen.level) {
                    // Level 2 sends two bats, first from the left and then from the right.
                    case 2:
                        switch (GameScreen.killCount) {
                            case 1:
                                setType(1);
                                placeAt(-20, 140);
                                active = true;
                                break;
                            case 2:
                                setType(1);
                                placeAt(180, 140);
                                active = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Level 4: a bat from the left, then skeletons from the right and then the
                    // left.
                    case 4:
                        switch (GameScreen.killCount) {
                            case 1:
                                setType(1);
                                placeAt(-20, 140);
                                active = true;
                                break;
                            case 2:
                                setType(2);
                                placeAt(180, 140);
                                active = true;
                                break;
                            case 3:
                                setType(2);
                                placeAt(-20, 140);
                                active = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Level 8: three skeletons, the first entering higher, at y 120.
                    case 8:
                        switch (GameScreen.killCount) {
                            case 1:
                                setType(2);
                                placeAt(-20, 120);
                                active = true;
                                break;
                            case 2:
                                setType(2);
                                placeAt(180, 140);
                                active = true;
                                break;
                            case 3:
                                setType(2);
                                placeAt(-20, 140);
                                active = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                        // placeAt runs before setType here, so bodyX and drawX first use the
                        // previous kind's sizes until update recomputes them on the next tick.
                        placeAt(180, 140);
                        active = true;
                        if (kind == 1) {
                            setType(2);
                        } else {
                            setType(1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Runs even when no enemy returns, and clears the stateDone that setType set.
        clearFlags();
    }
}
