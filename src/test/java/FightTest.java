/*
 * Drives stage combat in the emulator on level 3, sub-stage 1, pressing digit key codes to move,
 * attack, jump and fire specials. The setup seeds GfxUtil.random with 7 and loads the sub-stage.
 * It waits for her automatic walk-in to end, then walks her right for 15 frames. Each test places
 * a single enemy with enemyInFront and runs frames through Emu. It then checks fields read by
 * name, an enemy's damage number drawn into an offscreen image, or pixels of Game.buffer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Stage play: map and enemies of a sub-stage, moves, attacks, enemy attacks, specials, death. */
public class FightTest {
    Object player;

    @Before
    public void loadLevelThreeSubStageOne() throws Exception {
        Emu.start();
        Emu.call("Game", "initGame");
        Emu.set("GfxUtil", "random", new java.util.Random(7));
        Emu.load(3, 1);
        player = Emu.player();
        // she walks in from the left edge by herself
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) Emu.get(player, "advancing")).booleanValue();
            }
        }, 100));
        Emu.hold('6', 15);
        Emu.frames(3);
    }

    /** Places enemy 0 right in front of her, facing her; no other enemy is left or comes. */
    Object enemyInFront(int kind, int hp) throws Exception {
        // spawnReady is set and all twelve slots are cleared before enemy 0 is reset. It goes to
        // her x + 30 at her depth z, with the given kind in second place and hp in eighth place.
        Emu.set("Game", "spawnReady", Boolean.TRUE);
        for (int i = 0; i < 12; i++) {
            Emu.set(Emu.enemy(i), "lifeState", Integer.valueOf(-1));
        }
        Object e = Emu.enemy(0);
        Emu.call(e, "reset", Integer.valueOf(0), Integer.valueOf(kind), Integer.valueOf(0), Integer.valueOf(Emu.getInt(player, "x") + 30),
                Integer.valueOf(0), Integer.valueOf(Emu.getInt(player, "z")), Integer.valueOf(0), Integer.valueOf(hp), Integer.valueOf(-1));
        return e;
    }

    int hp(Object actor) throws Exception {
        return Emu.getInt(actor, "hp");
    }

    @Test
    public void theSubStageDrawsItsMapAndItsEnemiesComeFromTheDataAsTheViewAdvances() throws Exception {
        // 816 is the expected map length for this sub-stage.
        assertEquals(816, ((Integer) Emu.call("StageMap", "getMapLength")).intValue());
        // infoData holds infoCount shorts per row, so rows.length / count is the number of rows.
        // For example, 40 shorts with count 10 give 4 rows, and slot 3, the last one the rows
        // cover, must start dead.
        short[] rows = (short[]) Emu.get("Enemy", "infoData");
        int count = Emu.getInt("Enemy", "infoCount");
        assertFalse(Emu.isTrue(Emu.enemy(rows.length / count - 1), "isLive"));
        // Her hp is raised to 100000 so that enemies met on the 250-frame walk cannot end the run.
        Emu.set(player, "hp", Integer.valueOf(100000));
        Emu.hold('6', 250);
        assertTrue(Emu.getInt("Game", "cameraX") > 300);
        boolean placed = false;
        for (int r = 0; r < rows.length / count; r++) {
            // Row r has its kind at r * count and its max hp at r * count + 7. One slot that
            // matches both is enough.
            placed |= Emu.getInt(Emu.enemy(r), "kind") == rows[r * count] && Emu.getInt(Emu.enemy(r), "maxHp") == rows[r * count + 7];
        }
        assertTrue(placed);
    }

    @Test
    public void sheWalksInTheBandAndTheViewDashesAndJumps() throws Exception {
        int x = Emu.getInt(player, "x");
        Emu.hold('6', 10);
        assertTrue(Emu.getInt(player, "x") > x);
        // Holding '8' must not push z past getDepthTop + getDepthRange. Holding '2' must not take
        // z below getDepthTop, and holding '4' must not take x left of cameraX.
        Emu.hold('8', 60);
        int bottom = ((Integer) Emu.call("StageMap", "getDepthTop")).intValue() + ((Integer) Emu.call("StageMap", "getDepthRange")).intValue();
        assertTrue(Emu.getInt(player, "z") <= bottom);
        Emu.hold('2', 80);
        assertTrue(Emu.getInt(player, "z") >= ((Integer) Emu.call("StageMap", "getDepthTop")).intValue());
        Emu.hold('4', 80);
        assertTrue(Emu.getInt(player, "x") >= Emu.getInt("Game", "cameraX"));
        // double-tap and hold 6: the dash
        Emu.frames(5);
        Emu.press('6');
        Emu.frames(1);
        // The second press stays down through a bare keyPressed. State 10 must appear within 5
        // frames, and only then is the key released.
        Emu.call(Emu.get("Game", "game"), "keyPressed", Integer.valueOf('6'));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.getInt(player, "state") == 10;
            }
        }, 5));
        Emu.call(Emu.get("Game", "game"), "keyReleased", Integer.valueOf('6'));
        Emu.frames(10);
        // 3: jump to the right, up and back down
        Emu.press('3');
        assertEquals(12, Emu.getInt(player, "state"));
        Emu.frames(3);
        // Three frames in, y is negative, so up is negative y. Sixty more frames must bring her
        // back to 0.
        assertTrue(Emu.getInt(player, "y") < 0);
        Emu.frames(60);
        assertEquals(0, Emu.getInt(player, "y"));
    }

    @Test
    public void theComboHitsAnEnemyThatFlinchesShowsDamageAndFallsAtZero() throws Exception {
        final Object e = enemyInFront(4, 60);
        int mp = Emu.getInt(player, "mp");
        int combo = 0;
        // She presses fire until the first hit lowers hp from 60, for at most 40 presses. That hit
        // must also start the enemy's damageEffect.
        for (int i = 0; i < 40 && hp(e) == 60; i++) {
            Emu.press('5');
        }
        assertTrue(hp(e) < 60);
        assertTrue(Emu.isTrue(Emu.get(e, "damageEffect"), "isAlive"));
        Emu.frames(2);
        // Two frames after the first hit, mp must be higher than before.
        assertTrue(Emu.getInt(player, "mp") > mp);
        for (int i = 0; i < 200 && Emu.isTrue(e, "isLive"); i++) {
            Emu.press('5');
            Emu.frames(1);
            combo = Math.max(combo, Emu.getInt(player, "comboCount"));
            // An enemy knocked to her left is put back at her x + 25, so it stays in front and the
            // combo keeps landing.
            if (Emu.getInt(e, "x") < Emu.getInt(player, "x")) {
                Emu.set(e, "x", Integer.valueOf(Emu.getInt(player, "x") + 25));
            }
        }
        assertTrue(combo > 1);
        assertEquals(0, hp(e));
        assertFalse(Emu.isTrue(e, "isLive"));
    }

    @Test
    public void aDamageNumberShakesWithTheScreen() throws Exception {
        Object e = enemyInFront(4, 1000);
        Object number = Emu.get(e, "damageEffect");
        for (int i = 0; i < 40 && !Emu.isTrue(number, "isAlive"); i++) {
            Emu.press('5');
        }
        int y = Emu.getInt(number, "y");
        // A VisualEffect of type 6 or 15 draws its digits at y - Game.cameraY. Setting cameraY to
        // -10 moves them 10 rows down: with y 150, the top white row expected is 160.
        Emu.set("Game", "cameraY", Integer.valueOf(-10));
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        Emu.call(number, "draw", g);
        // the digits (white) start on the row the shaken view puts her hit on
        int[] row = new int[240];
        int top = -1;
        // The rows are scanned from the bottom up, and every white pixel overwrites top. It ends
        // as the highest white row on screen.
        for (int r = 319; r >= 0; r--) {
            image.getRGB(row, 0, 240, 0, r, 240, 1);
            for (int i = 0; i < 240; i++) {
                top = (row[i] & 0xFFFFFF) == 0xFFFFFF ? r : top;
            }
        }
        assertEquals(y + 10, top);
    }

    @Test
    public void aKindSixOnItsRouteHeadsForItsNextWaypoint() throws Exception {
        Object e = enemyInFront(6, 1000);
        int camera = Emu.getInt("Game", "cameraX");
        Emu.set(player, "x", Integer.valueOf(camera + 200));
        Emu.set(e, "x", Integer.valueOf(camera + 60));
        Emu.set(e, "z", Integer.valueOf(250));
        // State 1, moveMode 1 and pathIndex 1 put it on its route heading for waypoint 1.
        // steerTowardTarget is called directly without a frame, so only the vx and vz it sets are
        // checked.
        Emu.set(e, "state", Integer.valueOf(1));
        Emu.set(e, "moveMode", Byte.valueOf((byte) 1));
        Emu.set(e, "pathIndex", Integer.valueOf(1));
        Emu.call(e, "steerTowardTarget");
        // its route's second waypoint is 180 right of the view's edge, at depth 300
        assertTrue(Emu.getInt(e, "vx") > 0);
        assertTrue(Emu.getInt(e, "vz") > 0);
    }

    @Test
    public void anEnemyWalksUpAndHitsHerAndItsChargeKnocksHerDownAndSheGetsUpBlinking() throws Exception {
        final Object e = enemyInFront(4, 1000);
        // Placed 150 to her right, the enemy must walk up and lower her hp within 2000 frames.
        Emu.set(e, "x", Integer.valueOf(Emu.getInt(player, "x") + 150));
        final int life = hp(player);
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return hp(player) < life;
            }
        }, 2000));
        Emu.frames(60);
        Emu.set(e, "x", Integer.valueOf(Emu.getInt(player, "x") + 40));
        Emu.set(e, "z", Integer.valueOf(Emu.getInt(player, "z")));
        // After 60 frames it is set 40 to her right at her depth, faced with setFacing(0, true)
        // and put in state 13. Within 30 frames she must be in state 4 or 18, and blinkTimer must
        // later become positive.
        Emu.call(e, "setFacing", Integer.valueOf(0), Boolean.TRUE);
        Emu.call(e, "setState", Integer.valueOf(13));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.getInt(player, "state") == 4 || Emu.getInt(player, "state") == 18;
            }
        }, 30));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.getInt(player, "blinkTimer") > 0;
            }
        }, 100));
    }

    @Test
    public void herShotStrikesAnEnemyInTheAirThatThenLandsAndIsRemoved() throws Exception {
        final Object e = enemyInFront(4, 20);
        int x = Emu.getInt(player, "x"), z = Emu.getInt(player, "z");
        // a blow that takes no HP sends it up; her shot starts where she stands, as state 25 launches it
        Emu.call(e, "applyHit", new int[] {x, 0, z, 1, 0, 1, 1, 0, 0});
        Emu.frames(2);
        assertTrue(Emu.getInt(e, "y") < 0);
        Emu.set(e, "x", Integer.valueOf(x));
        // bullets[0] is launched from her x and z after the enemy was moved to her x, so the shot
        // meets it. The enemy's hp of 20 must reach 0 within 10 frames, and the enemy must be
        // removed within 300 more.
        Emu.call(Emu.element("Game", "bullets", 0), "launch", Integer.valueOf(0), Integer.valueOf(5), Integer.valueOf(0), Integer.valueOf(x),
                Integer.valueOf(0), Integer.valueOf(z), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(0));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return hp(e) == 0;
            }
        }, 10));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return !Emu.isTrue(e, "isLive");
            }
        }, 300));
    }

    @Test
    public void aSpecialSpendsTwoHundredMpAndPausesTheWorldUntilItsEffectEnds() throws Exception {
        Object e = enemyInFront(4, 1000);
        Emu.set(player, "mp", Integer.valueOf(250));
        Emu.press('7');
        assertEquals(15, Emu.getInt(player, "state"));
        // Pressing '7' with 250 mp gives state 15 and leaves 50, so this special costs 200.
        assertEquals(50, Emu.getInt(player, "mp"));
        Emu.frames(1);
        assertTrue(((Boolean) Emu.get("Game", "paused")).booleanValue());
        // While paused, the enemy's x must stay the same for 5 frames. A type 8 VisualEffect sets
        // Game.paused false when its animation reaches its last step.
        int x = Emu.getInt(e, "x");
        Emu.frames(5);
        assertEquals(x, Emu.getInt(e, "x"));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) Emu.get("Game", "paused")).booleanValue();
            }
        }, 60));
        // without the MP, 9 does nothing
        Emu.frames(40);
        Emu.set(player, "mp", Integer.valueOf(150));
        // 150 mp is below the 200 that '7' took, and '9' must then not give state 14.
        Emu.press('9');
        assertTrue(Emu.getInt(player, "state") != 14);
    }

    @Test
    public void aHitInTheSpecialsFirstFrameLetsTheWorldRunAgain() throws Exception {
        Object e = enemyInFront(4, 1000);
        Emu.set(player, "mp", Integer.valueOf(250));
        Emu.press('7');
        // The hit lands right after the press, before any frame runs. The world must still be
        // paused one frame later and must run again within 100 frames.
        Emu.call(player, "applyHit", new int[] {Emu.getInt(e, "x"), 0, Emu.getInt(player, "z"), 1, 5, 0, 0, 0, 0});
        Emu.frames(1);
        assertTrue(((Boolean) Emu.get("Game", "paused")).booleanValue());
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) Emu.get("Game", "paused")).booleanValue();
            }
        }, 100));
    }

    @Test
    public void atZeroEnergyALifeIsTakenAndSheComesBackThenWithNoneLeftTheGameIsOver() throws Exception {
        Emu.set("Game", "lives", Integer.valueOf(1));
        Object e = enemyInFront(4, 1000);
        // With one life and hp 1 next to a 1000-hp enemy, lives must reach 0 within 1500 frames.
        // She then leaves state 2 with hp equal to maxHp, and Game.state stays 0.
        Emu.set(player, "hp", Integer.valueOf(1));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.getInt("Game", "lives") == 0;
            }
        }, 1500));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.getInt(player, "state") != 2;
            }
        }, 100));
        assertEquals(Emu.getInt(player, "maxHp"), hp(player));
        assertEquals(0, Emu.getInt("Game", "state"));
        Emu.set(player, "hp", Integer.valueOf(1));
        // hp is set to 1 again and blinkTimer is cleared. Game.state must then become 1, and after
        // 70 frames and a load it must be 3.
        Emu.set(player, "blinkTimer", Integer.valueOf(0));
        assertTrue(Emu.until(new Emu.Condition() {
            public boolean holds() throws Exception {
                return Emu.getInt("Game", "state") == 1;
            }
        }, 1500));
        Emu.frames(70);
        Emu.untilLoaded();
        assertEquals(3, Emu.getInt("Game", "state"));
    }

    int pixel(int x, int y) throws Exception {
        // Reads one pixel of the frame the game drew into Game.buffer. The alpha byte is masked
        // off so the value compares with 0xRRGGBB constants.
        int[] rgb = new int[1];
        ((javax.microedition.lcdui.Image) Emu.get("Game", "buffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void theHudDrawsTheEnergyGaugesAndTheBossBar() throws Exception {
        Emu.set(player, "hp", Integer.valueOf(Emu.getInt(player, "maxHp")));
        Emu.set(player, "mp", Integer.valueOf(0));
        Emu.frames(1);
        // At full hp and 0 mp, pixel (41, 5) shows 0xE02020 and pixel (41, 15) shows the empty
        // 0x202020. Swapping to 0 hp and 200 mp swaps the two colours.
        assertEquals(0xE02020, pixel(41, 5));
        assertEquals(0x202020, pixel(41, 15));
        Emu.set(player, "mp", Integer.valueOf(200));
        Emu.set(player, "hp", Integer.valueOf(0));
        Emu.frames(1);
        assertEquals(0x202020, pixel(41, 5));
        assertEquals(0x2060E0, pixel(41, 15));
        // a boss in view: its bar at the bottom
        Object e = enemyInFront(3, 500);
        ((boolean[]) Emu.get("Game", "bossRow"))[0] = true;
        // bossRow[0], bossMaxHp and bossBarShown are set by hand, so the bar at row 301 is drawn
        // in 0xC000C0. Clearing the enemy and calling clearBoss must remove that colour.
        Emu.set("Game", "bossMaxHp", Integer.valueOf(500));
        Emu.set("Game", "bossBarShown", Boolean.TRUE);
        Emu.frames(1);
        assertEquals(0xC000C0, pixel(41, 301));
        Emu.set(e, "lifeState", Integer.valueOf(-1));
        Emu.call("Game", "clearBoss");
        Emu.frames(1);
        assertTrue(pixel(41, 301) != 0xC000C0);
    }
}
