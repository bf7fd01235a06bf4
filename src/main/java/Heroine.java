/*
 * Drives the player actor as a state machine over numbered states. handleInput reads keys and
 * either enters a state at once or queues one in nextState. update holds the actor while stunned,
 * applies a pending received hit from hitInfo and a landed hit from Collision, counts down the
 * combo, dash, cooldown and blink timers, runs the per-state movement and sets
 * Collision.tolerance. render draws the sprite and effects, and once an animation ends with
 * control enabled it enters the queued state or idle. Game's static flags (specialActive,
 * specialKind, bannerShown, lastPoints, spawnMode, pauseRequested) are written from setState,
 * handleInput and update.
 */
import javax.microedition.lcdui.Graphics;

public final class Heroine extends Actor {
    /**
     * Only some states have names. The others (0, 1, 3, 5 to 13, 16, 19, 23, 24 and 27) appear as
     * plain numbers in the switches below.
     */
    static final int STATE_DEFEATED = 2;
    static final int STATE_FALLING = 4;
    private static final int STATE_WINDUP = 14; private static final int STATE_SCREEN_SPECIAL = 15; static final int STATE_SPECIAL = 17; static final int STATE_KNOCKED = 18;
    static final int STATE_GRAB = 21;
    static final int STATE_ENTRANCE = 26;
    static final int STATE_SHOT = 25; static final int STATE_DYING = 20; static final int STATE_LEVEL_UP = 22;

    /**
     * Set by enableAdvance and cleared by walkIn once X is more than 30 past cameraX.
     */
    boolean advancing;
    /**
     * Becomes true in checkGrounded once Y reaches 0 or more. Only initialize clears it.
     */
    boolean landed;
    /**
     * Phase of trackTarget. At 0 it steps toward the aim point, and at 1 it stands facing 1 and
     * queues state 23.
     */
    int aimStep;

    /**
     * Grows by Collision.hits for each landed hit while comboTimer runs. Returns to 0 when
     * comboTimer runs out.
     */
    int comboCount;
    /**
     * Reset to 40 by each landed hit that extends the count, and lowered by one each unstunned
     * update.
     */
    private int comboTimer;
    /**
     * startCooldown sets this to 350. When it runs out it opens a 10-update combo window.
     */
    private int cooldownTimer;
    /**
     * Stage reached in the attack chain, from 0 to 4. Pressing key 16 in idle uses it to pick
     * state 6, 7, 8, 9 or 27.
     */
    private int comboState;
    /**
     * Updates left to continue the chain. When it counts down to 0, comboState and chainStarted
     * are reset.
     */
    private int comboWindow;
    /**
     * Armed to 5 by a press of key 4 or 8 while already facing that way. While it is above 0,
     * holding the same direction in idle starts the dash state 10 instead of a walk.
     */
    private int dashWindow;
    /**
     * Set only in state 6. States 7 and 8, and state 9 on landing, raise comboState only when it
     * is true, so the chain must start from state 6.
     */
    private boolean chainStarted;
    /**
     * True only while state 23 is past frame 7.
     */
    boolean flashing = false;
    private int bestCombo;
    /**
     * Set to 200 in both initialize and resetAll and read back through getMaxEnergy.
     */
    int maxEnergy;
    int multiplier;
    int bonusValue;
    /**
     * Counts level-ups taken in idle. resetAll zeroes it.
     */
    int levelUpCount;
    /**
     * Raised outside this class and consumed by the idle branch of update, which then enters state
     * 22.
     */
    boolean leveledUp;
    /**
     * Marks how far render got, so the exception message shows the step that failed.
     */
    private int drawStage = 0;

    /**
     * Entering a state always restarts frameIndex and subFrame and cancels any remaining stun. The
     * switch below holds the entry actions, so calling this again with the same state repeats
     * them.
     */
    public final void setState(int state) {
        this.frameIndex = 0;
        this.state = state;
        // The action is looked up by kind and state in actionIds, so every state number used must
        // be a valid index into that row.
        this.setAction(spriteIds[this.kind], actionIds[this.kind][this.state]);
        this.stunTimer = 0;
        this.subFrame = 0;
        switch (this.state) {
            case 0:
                // Idle stops all motion, removes gravity and gives control back. It also clears
                // lastPoints and the banner.
                Game.lastPoints = 0;
                Game.bannerShown = false;
                this.waitTimer = 0;
                this.controlEnabled = true;
                this.setVelocity(0, 0, 0);
                this.gravity = 0;
                return;
            case STATE_DEFEATED:
                this.showSprite = false;
                Game.onPlayerDefeated();
                return;
            // A hit state (3, 4 or 18) drops any combo chain, the dash window and the queued
            // state, so a hit cancels an attack in progress.
            case 3:
            case STATE_FALLING:
            case STATE_KNOCKED:
                this.dashWindow = 0;
                Game.bannerShown = false;
                this.comboState = 0;
                this.comboWindow = 0;
                this.chainStarted = false;
                this.nextState = 0;
                return;
            // The fourth chain hit is a hop. jumpSpeed(4, 60) gives the launch vy, and update
            // state 9 adds gravity to it from frame 2. Control is taken away, so render does not
            // re-enter the state until the landing gives it back.
            case 9:
                this.controlEnabled = false;
                this.gravity = 4;
                this.setVelocity(0, this.jumpSpeed(this.gravity, 60), 0);
                return;
            // States 14 and 15 share the effect and the 200 MP cost. They differ only in
            // specialKind, 1 or 2. handleInput checks for at least 200 MP before entering either.
            case STATE_WINDUP:
                this.fx.configure(8, this.x, this.y, this.z, 1, -60);
                Game.specialActive = true;
                this.consumeEnergy();
                Game.specialKind = 1;
                return;
            case STATE_SCREEN_SPECIAL:
                this.fx.configure(8, this.x, this.y, this.z, 1, -60);
                Game.specialActive = true;
                this.consumeEnergy();
                Game.specialKind = 2;
                return;
            case STATE_SPECIAL:
                return;
            case 19:
                this.comboState = 0;
                this.nextState = 0;
                return;
            case STATE_DYING:
                return;
            case STATE_GRAB:
            case STATE_SHOT:
            case STATE_ENTRANCE:
                // These states only start their effect and set the special flag. They consume no
                // MP.
                this.fx.configure(8, this.x, this.y, this.z, 1, -60);
                Game.specialActive = true;
                return;
            // Level-up awards 50 lastPoints and puts the actor back on the ground line before
            // starting effect 7.
            case STATE_LEVEL_UP:
                Game.lastPoints = 50;
                this.y = 0;
                this.fx.configure(7, this.x, this.y, this.z, 1, -100);
                return;
            // The finisher clears the chain and launches with gravity 5 and jumpSpeed(5, 70). The
            // vertical motion only runs in update from frame 7.
            case 27:
                this.comboState = 0;
                this.comboWindow = 0;
                this.chainStarted = false;
                this.controlEnabled = false;
                this.gravity = 5;
                this.setVelocity(0, this.jumpSpeed(this.gravity, 70), 0);
                break;
            default:
                break;
        }
    }

    /**
     * The actor is always set up as kind 0, whatever kind is passed. Width and height then come
     * from sizes at 2*kind and 2*kind+1.
     */
    public final void initialize(int kind, int slot, int state, int posX, int posY, int posZ, int extra) {
        this.frameIndex = 0;
        this.kind = 0;
        this.setFacing(1, true);
        this.x = posX;
        this.y = posY;
        this.z = posZ;
        this.width = this.sizes[this.kind << 1];
        this.height = this.sizes[(this.kind << 1) + 1];
        // hp, MP, speed, gravity, power and defense are passed back through their setters with
        // their present values, not reset.
        this.setHp(this.hp);
        this.setMp(this.getMp());
        this.setSpeed(this.baseSpeed);
        this.setGravity(this.baseGravity);
        this.setPower(this.power);
        this.setDefense(this.defense);
        this.maxEnergy = 200;
        this.dashDistance = 50;
        this.dashCount = 15;
        this.showSprite = true;
        this.flashCount = 20;
        this.blinkLength = 5;
        this.waitTimer = 0;
        this.controlEnabled = true;
        this.advancing = false;
        this.landed = false;
        this.aimStep = 0;
        this.nextState = 0;
        // setState runs last, so its entry actions see the new position and the restored flags.
        this.setState(state);
    }

    /**
     * Restores the starting stats: full hp of 100, MP 0 out of 200, speed 10, gravity 1, power and
     * defense 0. It also clears the bonus, multiplier, best combo and level count.
     */
    public final void resetAll() {
        this.maxHp = 100;
        this.setHp(this.maxHp);
        this.maxMp = 200;
        this.maxEnergy = 200;
        this.setMp(0);
        this.dashDistance = 100;
        this.setSpeed(10);
        this.setGravity(1);
        this.setPower(0);
        this.setDefense(0);
        this.bonusValue = 0;
        this.bestCombo = 0;
        this.levelUpCount = 0;
        this.multiplier = 0;
    }

    /**
     * Y always moves. X and Z move only when Game allows: canMoveX gets the current X and the
     * step, while isValidDepth gets the resulting Z.
     */
    private void applyVelocity() {
        this.y += this.vy;
        if (Game.canMoveX(this.x, this.vx)) {
            this.x += this.vx;
        }

        if (Game.isValidDepth(this.z + this.vz)) {
            this.z += this.vz;
        }

    }

    public final void enableAdvance() {
        this.advancing = true;
    }

    /**
     * The velocity set here takes effect once render enters the queued state 1, whose update moves
     * the actor through applyVelocity.
     */
    public final void walkIn() {
        this.setFacing(1, true);
        this.setVelocity(4, 0, 0);
        this.nextState = 1;
        // Each call walks 4 in facing 1 and queues walking. Advancing ends once X is more than 30
        // past cameraX.
        if (this.x > Game.cameraX + 30) {
            this.advancing = false;
        }

    }

    public final void checkGrounded() {
        if (this.y >= 0) {
            this.landed = true;
        }

    }

    /**
     * Steers toward a screen point 120 past cameraX at the middle depth. For example, with Z 90
     * and target 70 the depth step is -2, and with X at cameraX+150 the facing becomes 0.
     */
    public final void trackTarget() {
        int nextAction = 1;
        int faceDir = 1;
        int stepX = 0;
        int stepZ = 0;
        int depthTop = StageMap.getDepthTop();
        // The target depth is the depth top plus half of the depth range, so 40 and 60 give 70.
        int targetZ = depthTop + (StageMap.getDepthRange() >> 1);
        if (this.aimStep == 0) {
            // Being within 10 on one axis does not stop the step. Both axes must be within 10
            // before aimStep advances.
            if (Math.abs(this.z - targetZ) > 10 || Math.abs(this.x - Game.cameraX - 120) > 10) {
                faceDir = this.x - Game.cameraX - 120 > 0 ? 0 : 1;
                stepX = 2;
                nextAction = 1;
                stepZ = this.z - targetZ > 0 ? -2 : 2;
            } else {
                // The update that advances aimStep sets zero velocity and queues state 1. The next
                // call then queues state 23.
                ++this.aimStep;
            }
        } else if (this.aimStep == 1) {
            faceDir = 1;
            nextAction = 23;
        }

        this.setFacing(faceDir, true);
        this.setVelocity(stepX, 0, stepZ);
        this.nextState = nextAction;
    }

    /**
     * Only states 0, 1, 6 to 10, 12 and 14 react to keys. Every other state ignores input until
     * render or update moves it on.
     */
    public final void handleInput() {
        switch (this.state) {
            case 0:
                // Directions are tested in the order 1, 2, 4, 8, so only the first held one
                // counts. Directions 1 and 2 change depth by 5, and directions 4 and 8 change X by
                // 6.
                if (Game.isDirHeld(1)) {
                    this.setVelocity(0, 0, -5);
                    this.setState(1);
                } else if (Game.isDirHeld(2)) {
                    this.setVelocity(0, 0, 5);
                    this.setState(1);
                } else if (Game.isDirHeld(4)) {
                    // A direction held while dashWindow is open dashes at speed 10 instead of
                    // walking at 6.
                    if (this.dashWindow > 0) {
                        this.setVelocity(-10, 0, 0);
                        this.setState(10);
                    } else {
                        this.setVelocity(-6, 0, 0);
                        this.setState(1);
                    }

                    this.setFacing(0, true);
                } else if (Game.isDirHeld(8)) {
                    if (this.dashWindow > 0) {
                        this.setVelocity(10, 0, 0);
                        this.setState(10);
                    } else {
                        this.setVelocity(6, 0, 0);
                        this.setState(1);
                    }

                    this.setFacing(1, true);
                }

                // The key checks run after the direction checks, so a state set by a direction can
                // be replaced in the same call. With comboState 0 the chain always starts at state
                // 6. Later stages need comboWindow to still be open.
                if (Game.isKeyPressed(16)) {
                    switch (this.comboState) {
                        case 0:
                            this.setState(6);
                            break;
                        case 1:
                            if (this.comboWindow > 0) {
                                this.comboWindow = 0;
                                this.setState(7);
                            }
                            break;
                        case 2:
                            if (this.comboWindow > 0) {
                                this.comboWindow = 0;
                                this.setState(8);
                            }
                            break;
                        case 3:
                            if (this.comboWindow > 0) {
                                this.comboWindow = 0;
                                this.setState(9);
                            }
                            break;
                        case 4:
                            if (this.comboWindow > 0) {
                                this.comboWindow = 0;
                                this.setState(27);
                            }
                    }
                } else if (Game.isKeyPressed(256)) {
                    // Specials need at least 200 MP. Entering state 14 or 15 spends
                    // exactly 200, so 250 leaves 50.
                    if (this.getMp() - 200 >= 0) {
                        this.comboState = 0;
                        this.comboWindow = 0;
                        this.chainStarted = false;
                        this.nextState = 0;
                        this.setState(STATE_SCREEN_SPECIAL);
                        // State 15 is entered with control left on. State 14 from idle keeps
                        // whatever value controlEnabled already had.
                        this.controlEnabled = true;
                        break;
                    }
                } else if (Game.isKeyPressed(512)) {
                    if (this.getMp() - 200 >= 0) {
                        this.comboState = 0;
                        this.comboWindow = 0;
                        this.chainStarted = false;
                        this.nextState = 0;
                        this.setState(STATE_WINDUP);
                        break;
                    }
                } else if (!Game.isKeyPressed(32)) {
                    if (Game.isKeyPressed(64)) {
                        // A back jump uses gravity 3 and jumpSpeed(3, 50) with vx -5. Key 128 does
                        // the same forward with vx 5.
                        this.setState(12);
                        this.setFacing(0, true);
                        this.controlEnabled = false;
                        this.gravity = 3;
                        this.setVelocity(-5, this.jumpSpeed(this.gravity, 50), 0);
                    } else if (Game.isKeyPressed(128)) {
                        this.setState(12);
                        this.setFacing(1, true);
                        this.controlEnabled = false;
                        this.gravity = 3;
                        this.setVelocity(5, this.jumpSpeed(this.gravity, 50), 0);
                    } else if (Game.isKeyPressed(4)) {
                        // Pressing key 4 while facing 1 clears the window, and any other facing
                        // arms it for 5 updates. Key 8 mirrors this for facing 0.
                        if (this.facing == 1) {
                            this.dashWindow = 0;
                        } else {
                            this.dashWindow = 5;
                        }
                    } else if (Game.isKeyPressed(8)) {
                        if (this.facing == 0) {
                            this.dashWindow = 0;
                        } else {
                            this.dashWindow = 5;
                        }
                    }
                }
            // Idle falls through into case 3 and stops there, so the stagger state ignores input.
            case 3:
                break;
            // A walk updates its velocity while a direction is held and drops back to idle when
            // none is. Key 16 starts the chain at state 6 even mid-walk.
            case 1:
                if (Game.isDirHeld(1)) {
                    this.setVelocity(0, 0, -5);
                } else if (Game.isDirHeld(2)) {
                    this.setVelocity(0, 0, 5);
                } else if (Game.isDirHeld(4)) {
                    this.setVelocity(-6, 0, 0);
                    this.setFacing(0, true);
                } else if (Game.isDirHeld(8)) {
                    this.setVelocity(6, 0, 0);
                    this.setFacing(1, true);
                } else {
                    this.setState(0);
                }

                if (Game.isKeyPressed(16)) {
                    this.setState(6);
                }
                break;
            case 5:
            case 11:
            case 16:
            case STATE_SPECIAL:
            case STATE_DYING:
            case STATE_LEVEL_UP:
            case 23:
            case 24:
            default:
            case STATE_FALLING:
                break;
            // During a chain attack, key 16 queues the next stage in nextState. render enters that
            // stage when the animation ends, as long as control is enabled. Clearing comboWindow
            // stops the idle path from starting a stage too.
            case 6:
                if (Game.isKeyPressed(16)) {
                    this.comboWindow = 0;
                    this.setVelocity(6, 0, 0);
                    this.nextState = 7;
                }
                break;
            case 7:
                if (Game.isKeyPressed(16)) {
                    this.comboWindow = 0;
                    this.nextState = 8;
                }
                break;
            case 8:
                if (Game.isKeyPressed(16)) {
                    this.comboWindow = 0;
                    this.nextState = 9;
                }
                break;
            case 9:
                if (Game.isKeyPressed(16)) {
                    this.comboWindow = 0;
                    this.nextState = 27;
                }
                break;
            // Leaving a dash by depth turns it into a walk. Key 16 becomes the dash attack state
            // 11 at vx 8, and keys 64 and 128 make a long jump with gravity 4 and vx ±10.
            case 10:
                if (Game.isDirHeld(1)) {
                    this.setVelocity(0, 0, -5);
                    this.setState(1);
                    this.nextState = 0;
                    break;
                } else if (Game.isDirHeld(2)) {
                    this.setVelocity(0, 0, 5);
                    this.setState(1);
                    this.nextState = 0;
                    break;
                } else if (Game.isKeyPressed(16)) {
                    this.setVelocity(8, 0, 0);
                    this.setState(11);
                    this.nextState = 0;
                    break;
                } else if (Game.isKeyPressed(64)) {
                    this.setState(12);
                    this.nextState = 0;
                    this.setFacing(0, true);
                    this.controlEnabled = false;
                    this.gravity = 4;
                    this.setVelocity(-10, this.jumpSpeed(this.gravity, 60), 0);
                    break;
                } else if (Game.isKeyPressed(128)) {
                    this.setState(12);
                    this.nextState = 0;
                    this.setFacing(1, true);
                    this.controlEnabled = false;
                    this.gravity = 4;
                    this.setVelocity(10, this.jumpSpeed(this.gravity, 60), 0);
                    break;
                } else if (Game.isKeyPressed(512)) {
                    if (this.getMp() - 200 >= 0) {
                        this.comboState = 0;
                        this.comboWindow = 0;
                        this.chainStarted = false;
                        // A windup entered from a dash queues state 19 to follow it, where the
                        // idle path queues nothing.
                        this.nextState = 19;
                        this.setState(STATE_WINDUP);
                        this.controlEnabled = true;
                        break;
                    }
                } else if (Game.isKeyPressed(256)) {
                    if (this.getMp() - 200 >= 0) {
                        this.comboState = 0;
                        this.comboWindow = 0;
                        this.chainStarted = false;
                        this.nextState = 0;
                        this.setState(STATE_SCREEN_SPECIAL);
                        this.controlEnabled = true;
                        break;
                    }
                } else if (!Game.isKeyPressed(32)) {
                    // Any other input returns to idle. Otherwise the dash keeps moving at vx and
                    // queues itself again for the next frame.
                    if (Game.hasInput()) {
                        this.nextState = 0;
                        this.setState(0);
                        break;
                    }

                    this.setVelocity(this.vx, 0, 0);
                    this.nextState = 10;
                }
                break;
            // An attack in the air switches to state 13 but keeps the jump velocity, since
            // entering 13 leaves the velocity alone.
            case 12:
                if (Game.isKeyPressed(16)) {
                    this.setState(13);
                }
                break;
            // The actor can steer during the windup. Pressing key 512 again after frame 10 fires
            // state 25.
            case STATE_WINDUP:
                if (Game.isDirHeld(1)) {
                    this.setVelocity(0, 0, -5);
                } else if (Game.isDirHeld(2)) {
                    this.setVelocity(0, 0, 5);
                } else if (Game.isDirHeld(4)) {
                    this.setVelocity(-6, 0, 0);
                    this.setFacing(0, true);
                } else if (Game.isDirHeld(8)) {
                    this.setVelocity(6, 0, 0);
                    this.setFacing(1, true);
                }

                if (Game.isKeyPressed(512) && this.frameIndex > 10) {
                    Game.spawnMode = -1;
                    this.comboState = 0;
                    this.comboWindow = 0;
                    this.chainStarted = false;
                    this.nextState = 0;
                    this.setState(STATE_SHOT);
                }

                // This runs after the possible switch to 25 above. That switch zeroes frameIndex,
                // so this test fails and spawnMode stays at -1 for that update.
                if (this.frameIndex > 10) {
                    Game.spawnMode = 9;
                }
        }

    }

    /**
     * Runs once per game tick. When stunned, only the effect updates at the end run.
     */
    public final void update() {
        // While stunned, the state frame is held back and no logic runs.
        boolean stunned = true;
        if (this.stunTimer <= 0) {
            this.stunTimer = 0;
            stunned = false;
        } else {
            --this.stunTimer;
            // stunTimer drops by one per update. A value of 2 holds the actor for two updates, and
            // the third runs normally.
            --this.frameIndex;
        }

        if (!stunned) {
            // A pending hit is applied from hitInfo: index 0 is the source X, 4 the hit value, 5
            // the hit type, and 7 picks state 4 when zero or 18 otherwise. Facing is left as it is
            // when the source has the same X.
            if (this.hitPending) {
                this.showSprite = true;
                int sourceX = this.hitInfo[0];
                int hitValue = this.hitInfo[4];
                int hitType = this.hitInfo[5];
                int heavyFlag = this.hitInfo[7];
                // The actor turns to face the source: facing 0 when the source is at a higher X,
                // facing 1 when it is lower.
                if (this.x < sourceX) {
                    this.setFacing(0, false);
                } else if (this.x > sourceX) {
                    this.setFacing(1, false);
                }

                this.fx.configure(9, this.x, this.y, this.z, this.facing, 0);
                this.subFrame = 2;
                Game.lastPoints = 0;
                // The damage passed on is the hit value minus baseGravity. For example, a hit
                // value of 12 with baseGravity 2 passes 10.
                this.takeDamage(hitValue - this.baseGravity);
                // Each hit taken also adds 5 MP, before the hit type is handled.
                this.mp += 5;
                int fallState = heavyFlag == 0 ? STATE_FALLING : STATE_KNOCKED;
                // Type 0 staggers in state 3 for 5 updates, or falls if hp is gone. Type 1 always
                // launches with gravity 6, jumpSpeed(6, 60) and vx 6. Any other type applies
                // damage and MP but keeps the current state.
                switch (hitType) {
                    case 0:
                        if (this.hp <= 0) {
                            this.setState(fallState);
                            this.gravity = 1;
                            this.setVelocity(2, this.jumpSpeed(this.gravity, 5), 0);
                            this.controlEnabled = false;
                        } else {
                            this.setState(3);
                            this.waitTimer = 5;
                            this.controlEnabled = false;
                        }

                        // This is checked after the hp test, so an airborne hit always
                        // replaces the stagger of state 3 with a fall. Y is 0 on the ground and
                        // negative above it.
                        if (this.y < 0) {
                            this.setState(fallState);
                            this.gravity = 2;
                            this.setVelocity(10, this.jumpSpeed(this.gravity, 5), 0);
                            this.controlEnabled = false;
                        }

                        Game.pauseRequested = true;
                        break;
                    case 1:
                        this.setState(fallState);
                        this.gravity = 6;
                        this.setVelocity(6, this.jumpSpeed(this.gravity, 60), 0);
                        this.controlEnabled = false;
                        Game.pauseRequested = true;
                }

                this.hitPending = false;
            }

            if (this.hitLanded) {
                if (this.state == STATE_WINDUP) {
                    Game.playCue(1);
                }

                // The count grows only for the first hit or while comboTimer still runs. Each such
                // hit restarts the 40-update timer and notifies Game.
                if (this.comboCount == 0) {
                    this.comboCount += Collision.hits;
                    this.comboTimer = 40;
                    Game.onComboChanged();
                } else if (this.comboTimer > 0) {
                    this.comboCount += Collision.hits;
                    this.comboTimer = 40;
                    Game.onComboChanged();
                }

                if (this.comboCount > this.bestCombo) {
                    this.bestCombo = this.comboCount;
                }

                this.mp += 5;
                // Here mp is capped at maxMp; from zero with maxMp 200 the cap is
                // reached after 40 increments of 5.
                if (this.mp >= this.maxMp) {
                    this.mp = this.maxMp;
                }

                this.hitLanded = false;
                // Each landed hit holds the actor for the next 2 updates through the stun
                // handling at the top.
                this.stunTimer = 2;
            }

            // Once the window closes, the chain restarts from state 6 on the next key 16 press.
            if (this.comboWindow > 0) {
                --this.comboWindow;
                if (this.comboWindow <= 0) {
                    this.comboWindow = 0;
                    this.comboState = 0;
                    this.chainStarted = false;
                }
            }

            if (this.dashWindow > 0) {
                --this.dashWindow;
                if (this.dashWindow <= 0) {
                    this.dashWindow = 0;
                }
            }

            if (this.comboTimer > 0) {
                --this.comboTimer;
                if (this.comboTimer <= 0) {
                    this.comboCount = 0;
                    this.comboTimer = 0;
                }
            }

            if (this.blinkTimer > 0) {
                --this.blinkTimer;
                if (this.blinkTimer <= 0) {
                    this.blinkTimer = 0;
                }
            }

            // After 350 updates, a 10-update combo window opens even without an attack.
            if (this.cooldownTimer > 0) {
                --this.cooldownTimer;
                if (this.cooldownTimer <= 0) {
                    this.cooldownTimer = 0;
                    this.comboWindow = 10;
                }
            }

            switch (this.state) {
                case 0:
                    // A pending level-up in idle is counted, enters state 22 and raises the
                    // stats by one level.
                    if (this.leveledUp) {
                        this.leveledUp = false;
                        ++this.levelUpCount;
                        this.controlEnabled = true;
                        this.setState(STATE_LEVEL_UP);
                        this.levelUp(1);
                    }
                    break;
                case 1:
                    this.applyVelocity();
                    break;
                case STATE_DEFEATED:
                    this.respawn();
                    break;
                // In the stagger, X shakes by one each update using the parity of subFrame, which
                // a hit sets to 2. With facing 0, subFrame 2 steps +1, then 1 steps -1, then 0
                // steps +1, and Java's -1 % 2 gives -1, which steps -1.
                case 3:
                    --this.waitTimer;
                    if (this.waitTimer <= 0) {
                        this.waitTimer = 0;
                        this.controlEnabled = true;
                    }

                    int step = 0;
                    switch (this.facing) {
                        case 0:
                            if (this.subFrame % 2 != 0) {
                                step = -1;
                            } else {
                                step = 1;
                            }
                            break;
                        case 1:
                            if (this.subFrame % 2 == 0) {
                                step = -1;
                            } else {
                                step = 1;
                            }
                    }

                    this.x += step;
                    --this.subFrame;
                    break;
                case STATE_FALLING:
                    this.updateFalling();
                    break;
                // On the way down Y rises by 1 per update until it reaches 0, the ground line.
                case 5:
                    ++this.y;
                    if (this.y >= 0) {
                        if (this.hp <= 0) {
                            --this.flashCount;
                            this.showSprite = true;
                            // With no hp left the actor flickers, hidden on even counts, for
                            // flashCount updates (20 after initialize). It then enters state 2,
                            // which hides it and reports the defeat.
                            if (this.flashCount % 2 == 0) {
                                this.showSprite = false;
                            }

                            if (this.flashCount <= 0) {
                                this.flashCount = 0;
                                this.setState(STATE_DEFEATED);
                            }
                        } else {
                            // Getting up with hp left starts blinkTimer, and isHittable stays
                            // false until it counts down to 0.
                            this.blinkTimer = this.blinkLength;
                            this.controlEnabled = true;
                        }

                        this.y = 0;
                    }

                    if (this.frameIndex >= this.frames.length - 1) {
                        Game.bullets[0].update();
                    }
                    break;
                // This runs every update of state 6. comboWindow is counted down earlier in update
                // and refilled here, so it stays at 10 and only starts closing once the attack
                // ends.
                case 6:
                    this.chainStarted = true;
                    this.comboState = 1;
                    this.comboWindow = 10;
                    break;
                case 7:
                    if (this.chainStarted) {
                        this.comboState = 2;
                        this.comboWindow = 10;
                    }
                    break;
                case 8:
                    // canMoveX is asked with the raw vx, even though the move below uses its size
                    // in the facing direction.
                    if (Game.canMoveX(this.x, this.vx)) {
                        // State 8 moves by the size of vx in the facing direction, whatever its
                        // sign. Facing 1 with vx -3 moves X by +3, and facing 0 moves it by -3.
                        switch (this.facing) {
                            case 0:
                                if (this.vx <= 0) {
                                    this.x += this.vx;
                                } else {
                                    this.x -= this.vx;
                                }
                                break;
                            case 1:
                                if (this.vx > 0) {
                                    this.x += this.vx;
                                } else {
                                    this.x -= this.vx;
                                }
                        }
                    }

                    if (this.chainStarted) {
                        this.comboState = 3;
                        this.comboWindow = 10;
                    }
                    break;
                // From frame 2 the hop adds vy to Y, then adds gravity to vy. Reaching the ground
                // with the chain started sets comboState 4, which allows the finisher.
                case 9:
                    if (this.frameIndex >= 2) {
                        this.y += this.vy;
                        this.setVelocity(this.vx, this.vy + this.gravity, this.vz);
                        if (this.y >= 0) {
                            this.y = 0;
                            this.vy = 0;
                            this.controlEnabled = true;
                            if (this.chainStarted) {
                                this.comboState = 4;
                                this.comboWindow = 10;
                            }
                        }
                    }
                    break;
                case 10:
                    this.applyVelocity();
                    break;
                case 11:
                    this.applyVelocity();
                    break;
                // vy grows by getGravity() each update. On landing, the jump ends in state 19 with
                // control given back.
                case 12:
                    this.applyVelocity();
                    this.setVelocity(this.vx, this.vy + this.getGravity(), this.vz);
                    if (this.y >= 0) {
                        this.y = 0;
                        this.vy = 0;
                        this.setState(19);
                        this.controlEnabled = true;
                    }
                    break;
                case 13:
                    this.applyVelocity();
                    this.setVelocity(this.vx, this.vy + this.getGravity(), this.vz);
                    if (this.y >= 0) {
                        this.y = 0;
                        this.vy = 0;
                        this.setState(19);
                        this.controlEnabled = true;
                    }
                    break;
                case STATE_WINDUP:
                case STATE_GRAB:
                case STATE_ENTRANCE:
                    this.applyVelocity();
                    break;
                case STATE_SCREEN_SPECIAL:
                    this.spawnDust();
                    break;
                case STATE_KNOCKED:
                    this.updateFalling();
                    break;
                // State 19 keeps applying velocity and gravity but has no landing check. It ends
                // through render when its animation finishes.
                case 19:
                    this.applyVelocity();
                    this.setVelocity(this.vx, this.vy + this.getGravity(), this.vz);
                    break;
                case 23:
                    if (this.frameIndex > 7) {
                        this.flashing = true;
                    } else {
                        this.flashing = false;
                    }
                    break;
                case STATE_SHOT:
                    if (this.frameIndex == 3) {
                        Game.bullets[0].launch(0, 5, 0, this.x, this.y, this.z, 0, 0, 0, this.facing, 0);
                    }
                    break;
                case 27:
                    // The airborne part of the finisher starts at frame 7, where the banner
                    // appears. On the second-to-last frame the banner is cleared and the screen
                    // shakes.
                    if (this.frameIndex >= 7) {
                        if (this.frameIndex == 7) {
                            Game.bannerShown = true;
                        }

                        this.y += this.vy;
                        this.setVelocity(this.vx, this.vy + this.getGravity(), this.vz);
                        if (this.y >= 0) {
                            this.y = 0;
                            this.vy = 0;
                            this.controlEnabled = true;
                        }
                    }

                    // The chain is cleared each update of the finisher, so no further stage can
                    // follow it.
                    this.comboState = 0;
                    this.comboWindow = 0;
                    this.chainStarted = false;
                    if (this.frameIndex == this.frames.length - 2) {
                        Game.shakeScreen(4, 4);
                        Game.bannerShown = false;
                    }

                // The finisher falls through into these labels. States 16, 17, 20, 22 and 24 have
                // no per-update logic.
                case 16:
                case STATE_SPECIAL:
                case STATE_DYING:
                case STATE_LEVEL_UP:
                case 24:
            }

            // Attack states get a tolerance of 30, the screen special 100, and all others 10.
            // While stunned this step is skipped, so the previous value stays in place.
            if (this.state == 11 || this.state == STATE_WINDUP || this.state == STATE_SPECIAL || this.state == 9 || this.state == STATE_SHOT || this.state == STATE_ENTRANCE) {
                Collision.tolerance = 30;
            } else if (this.state == STATE_SCREEN_SPECIAL) {
                Collision.tolerance = 100;
            } else {
                Collision.tolerance = 10;
            }
        }

        // The effects follow the actor and update even while it is stunned.
        this.fx.setPosition(this.x, this.y, this.z);
        this.fx.update();
        this.fxAlt.update();
    }

    public final void render(Graphics graphics) {
        try {
            // Limits drawing to a 240 by 320 area.
            graphics.setClip(0, 0, 240, 320);
            this.clampFrame();
            this.drawStage = 1;
            if (this.showSprite) {
                this.drawShadow(graphics, 30);
                this.drawBody(graphics, false);
            }

            this.drawStage = 2;
            this.fx.draw(graphics);
            this.fxAlt.draw(graphics);
            // The frame advances after drawing, so animationFinished below sees the advanced
            // frame.
            this.updateFrame();
            this.drawStage = 3;
            if (this.animationFinished()) {
                this.drawStage = 5;
                // While control is enabled, every rendered frame re-enters a state: the queued
                // nextState if one is set, otherwise idle 0. setState zeroes frameIndex and reruns
                // the entry actions, so a state that must count frames or run its entry only once
                // has to clear controlEnabled first.
                if (this.controlEnabled) {
                    this.drawStage = 6;
                    if (this.nextState != 0) {
                        this.drawStage = 7;
                        this.setState(this.nextState);
                        this.nextState = 0;
                    } else {
                        this.drawStage = 8;
                        this.setState(0);
                    }
                }

                this.drawStage = 4;
            }
        } catch (Exception e) {
            System.out.println("draw actor ex = " + e + ", a = " + this.drawStage);
        }
    }

    private void respawn() {
        // Once past frame 10 this respawns on every update in state 2. Failures are printed so that
        // the update loop keeps running.
        if (this.frameIndex > 10) {
            try {
                Game.respawnAt(this.x, 0, this.z);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Moves the actor, adds gravity while above the ground, then applies the wall rule picked by
     * hitInfo[5], the same hit type update used.
     */
    private void updateFalling() {
        this.applyVelocity();
        if (this.y < 0) {
            // gravity, set along with the animation chosen for the hit, is the
            // per-update fall step while airborne.
            this.vy += this.gravity;
        }

        this.setVelocity(this.vx, this.vy, this.vz);
        // Types 0 to 3 clamp X to the limits. Type 4 bounces off a limit with gravity 1 and vx ±6,
        // turning away from the wall. Any of these enters state 5 on reaching Y 0. Other types are
        // moved and accelerated here with no clamp or landing check.
        switch (this.hitInfo[5]) {
            case 0:
                if (this.x > this.rightLimit) {
                    this.x = this.rightLimit;
                } else if (this.x < this.leftLimit) {
                    this.x = this.leftLimit;
                }

                if (this.y >= 0) {
                    this.y = 0;
                    this.setState(5);
                    return;
                }
                break;
            case 1:
                if (this.x > this.rightLimit) {
                    this.x = this.rightLimit;
                } else if (this.x < this.leftLimit) {
                    this.x = this.leftLimit;
                }

                if (this.y >= 0) {
                    this.y = 0;
                    this.setState(5);
                    return;
                }
                break;
            case 2:
                if (this.x > this.rightLimit) {
                    this.x = this.rightLimit;
                } else if (this.x < this.leftLimit) {
                    this.x = this.leftLimit;
                }

                if (this.y >= 0) {
                    this.y = 0;
                    this.setState(5);
                    return;
                }
                break;
            case 3:
                if (this.x > this.rightLimit) {
                    this.x = this.rightLimit;
                } else if (this.x < this.leftLimit) {
                    this.x = this.leftLimit;
                }

                if (this.y >= 0) {
                    this.y = 0;
                    this.setState(5);
                    return;
                }
                break;
            case 4:
                if (this.x > this.rightLimit) {
                    this.gravity = 1;
                    this.setFacing(0, false);
                    this.setVelocity(-6, this.jumpSpeed(this.gravity, 5), this.vz);
                    this.x = this.rightLimit;
                } else if (this.x < this.leftLimit) {
                    this.gravity = 1;
                    this.setFacing(1, false);
                    this.setVelocity(6, this.jumpSpeed(this.gravity, 5), this.vz);
                    this.x = this.leftLimit;
                }

                if (this.y >= 0) {
                    this.y = 0;
                    this.setState(5);
                    return;
                }
        }

    }

    /**
     * Spawns one text effect per update during frames 4 to 14 of the screen special. The first
     * argument runs from 0 to 10, and the position is cameraX + 20 and cameraY + 70 plus
     * randomBelow(200) and randomBelow(170).
     */
    private void spawnDust() {
        if (this.frameIndex >= 4 && this.frameIndex <= 14) {
            int slot = 0;

            for(int i = 0; i <= 0; ++i) {
                // When freeSlot returns -1, that update spawns nothing.
                slot = Game.freeSlot(Game.effectSlots);
                if (slot != -1) {
                    Game.effectSlots[slot].configureText(this.frameIndex - 4, 1, Game.cameraX + 20 + GfxUtil.randomBelow(200), this.y, Game.cameraY + 70 + GfxUtil.randomBelow(170), 1, "", 0);
                }
            }

        }
    }

    /**
     * Subtracts the fixed cost of 200 MP. The callers in handleInput check for at least 200 first.
     */
    private void consumeEnergy() {
        this.setMp(this.getMp() - 200);
    }

    public final void resetBestCombo() {
        this.bestCombo = 0;
    }

    /**
     * Always sets the 350-update cooldown, whatever value enabled has.
     */
    public final void startCooldown(boolean enabled) {
        this.cooldownTimer = 350;
    }

    public final void setBonusValue(int value) {
        this.bonusValue = value;
    }

    public final void setMultiplier(int value) {
        this.multiplier = value;
    }

    public final int getMultiplier() {
        return this.multiplier;
    }

    public final int getBonusValue() {
        return this.bonusValue;
    }

    public final int getMaxEnergy() {
        return this.maxEnergy;
    }

    /**
     * For levels = 1: speed becomes baseSpeed + 2, and maxHp and MP each rise by 10.
     * maxMp rises by 20, power and dashCount by 1, and dashDistance is recomputed as baseSpeed
     * + 5 after setSpeed.
     */
    public final void levelUp(int levels) {
        this.setSpeed(this.baseSpeed + 2 * levels);
        this.maxHp += levels * 10;
        this.setMp(this.getMp() + levels * 10);
        this.maxMp += levels * 20;
        this.setPower(this.power + levels);
        this.dashDistance = this.baseSpeed + 5 * levels;
        this.dashCount = this.dashCount + levels;
    }

    /**
     * Types 0 and 1 add to the current hp or MP and show a pickup effect. Types 2 and 3
     * compute speed or gravity from baseSpeed or baseGravity, and any other type does nothing.
     */
    public final void applyUpgrade(int type, int amount) {
        switch (type) {
            case 0:
                this.setHp(this.hp + amount);
                this.fxAlt.configure(11, this.x, this.y, this.z, 1, 5);
                return;
            case 1:
                this.setMp(this.getMp() + amount);
                this.fxAlt.configure(12, this.x, this.y, this.z, 1, 5);
                return;
            default:
                break;
            case 2:
                this.setSpeed(this.baseSpeed + amount);
                break;
            case 3:
                this.setGravity(this.baseGravity + amount);
        }

    }

    /**
     * The actor can be hit in states 0, 1, 3, 6 to 13, 16, 19, 23, 24 and 27, and only after
     * blinkTimer has counted down to 0 from getting up.
     */
    public final boolean isHittable() {
        return this.blinkTimer == 0 && this.state != STATE_DYING && this.state != STATE_DEFEATED && this.state != STATE_FALLING && this.state != STATE_KNOCKED && this.state != 5 && this.state != STATE_SCREEN_SPECIAL && this.state != STATE_WINDUP && this.state != STATE_SPECIAL && this.state != STATE_SHOT && this.state != STATE_ENTRANCE && this.state != STATE_GRAB && this.state != STATE_LEVEL_UP;
    }
}
