/*
 * Runs one pooled projectile or effect: launch places it relative to a spawn point, mirrored by
 * facing, and picks a frame sequence. Each tick, update moves it by type and frees it by setting
 * action to -1, sometimes launching a follow-up effect into a free slot of Game.bullets. render
 * draws a ground shadow and the frame's parts, then advances the frame that update checks on the
 * next tick. All instances share static tables filled by loadData, which must run before any
 * launch or render.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect extends Entity
{
	/**
	 * Per type, a list of clip rectangles; render picks one by the absolute clip index minus one
	 * and uses clip[2] as its width when mirroring.
	 */
	private static short[][][] bulletFrames = null;

	/**
	 * Per type and frame id, a flat list of parts, four shorts per part.
	 */
	private static short[][][] bodyFrames = null;

	/**
	 * Per type and action row, the list of frame ids to play.
	 */
	private static short[][][] effectSequences = null;

	/**
	 * Per type: x offset, y offset and two values that getHitBox passes through unchanged.
	 */
	private static int[][] offsetTable = null;

	/**
	 * Per type, four values copied into every getState result.
	 */
	private static int[][] hitInfoTable = null;

	/**
	 * Per type, the spawn offset: x is mirrored by facing, y is added as is.
	 */
	private static int[][] originTable = null;

	/**
	 * Indexed by the image id in part data; slots not loaded for the current stage stay null and
	 * are reported instead of drawn.
	 */
	private static Image[] images = new Image[15];

	/**
	 * When false, render keeps showing the current frame instead of advancing it.
	 */
	private boolean animating;

	private short[] frameSequence;

	private int direction;

	/**
	 * Ticks since launch; types 0 and 8 use it to delay their gravity.
	 */
	private int frameCounter = 0;

	int ownerIndex = -1;

	/**
	 * Indexed by type in getHitBox; an entry of -1 gives that type no hit box.
	 */
	private int[] cooldowns = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public Effect()
	{
		// A new effect starts free, as isActive reports false for action -1.
		action = -1;
	}

	/**
	 * The sign of velXParam is ignored and direction decides it: originX 100, origin offset 20 and
	 * direction 0 give x 80 with negative speedX; direction 1 gives x 120 with positive speedX.
	 */
	public final void launch(int poolSlot, int effectId, int sequence, int originX, int originY, int originZ,
			int velXParam, int velYParam, int unused, int dir, int ownerIdx)
	{
		frame = 0;
		slot = poolSlot;
		type = effectId;
		action = sequence;
		direction = dir;
		if (direction == 0)
		{
			x = originX - originTable[type][0];
			speedX = -Math.abs(velXParam);
		}
		else
		{
			x = originX + originTable[type][0];
			speedX = Math.abs(velXParam);
		}
		speedY = velYParam;
		speedZ = 0;
		y = originY + originTable[type][1];
		z = originZ;
		ownerIndex = ownerIdx;
		// action doubles as the row of effectSequences to play; -1 marks the effect as free.
		frameSequence = effectSequences[type][action];
		animating = true;
		frameCounter = 0;
	}

	public final void update()
	{
		// Height works as negative y: effects fall by adding to y and count as grounded once y
		// reaches 0.
		switch (type)
		{
		case 0:
			// Speed is unchanged for the first 20 ticks; from tick 21 it grows by 10 per tick.
			if (++frameCounter > 20)
			{
				speedY += 10;
			}
			y += speedY;
			if (y >= 0)
			{
				action = -1;
			}
			return;
		case 9:
			// Moves 10 per tick and ignores speedX; it is freed once wholly left of world x 0 or
			// wholly right of cameraX + 240.
			if (direction == 1)
			{
				x += 10;
			}
			else
			{
				x -= 10;
			}
			if (x + halfWidth < 0)
			{
				action = -1;
				return;
			}
			if (x - halfWidth > 240 + Game.cameraX)
			{
				action = -1;
				return;
			}
			break;
		case 1:
			// Speed grows by 1 per tick away from zero, so the shot accelerates in its direction.
			// Leaving the range cameraX to cameraX + 240 frees it and clears its owner.
			if (speedX > 0)
			{
				speedX++;
			}
			else
			{
				speedX--;
			}
			if (x < Game.cameraX)
			{
				action = -1;
				ownerIndex = -1;
			}
			if (x > Game.cameraX + 240)
			{
				action = -1;
				ownerIndex = -1;
			}
			move();
			return;
		case 2:
			// Plays its sequence once; render advances the frame, so this frees it on the tick
			// after the last frame is shown.
			if (frame >= frameSequence.length - 1)
			{
				action = -1;
				return;
			}
			break;
		case 5:
			// Once action is set to -1 here, the inner switch below matches no case on that tick.
			if (frame >= frameSequence.length - 1)
			{
				action = -1;
			}
			switch (action)
			{
			case 9:
				// Action 9 follows the player's x and holds on its last frame; action 19 descends
				// 10 per tick while above -20 and holds likewise.
				x = Game.player.x;
				if (frame >= frameSequence.length - 1)
				{
					frame = frameSequence.length - 1;
					animating = false;
				}
				break;
			case 19:
				if (y < -20)
				{
					y += 10;
				}
				if (frame >= frameSequence.length - 1)
				{
					frame = frameSequence.length - 1;
					animating = false;
				}
				break;
			}
			return;
		case 8:
			// Gravity of 2 per tick starts after 5 ticks.
			if (++frameCounter > 5)
			{
				speedY += 2;
			}
			y += speedY;
			if (y >= 0)
			{
				action = -1;
				// on landing, spawn the follow-up effect of type 2
				final int freeSlot = Game.freeSlot(Game.bullets);
				if (freeSlot >= 0)
				{
					Game.bullets[freeSlot].launch(freeSlot, 2, 0, x, y, z, 5, 0, 0,
							direction, 1);
				}
			}
			return;
		case 4:
			if (speedX > 0)
			{
				speedX++;
			}
			else
			{
				speedX--;
			}
			// Same acceleration and screen bounds as type 1, but pinned at height 50.
			y = -50;
			if (x < Game.cameraX)
			{
				action = -1;
				ownerIndex = -1;
			}
			if (x > Game.cameraX + 240)
			{
				action = -1;
				ownerIndex = -1;
			}
			move();
			return;
		case 3:
			// Always moves right by 10, whatever its facing.
			x += 10;
			if (x + halfWidth < 0)
			{
				action = -1;
				return;
			}
			if (x - halfWidth > 240 + Game.cameraX)
			{
				action = -1;
				return;
			}
			break;
		case 6:
			// While airborne it drops 15 per tick at frame 0 without animating; once grounded it
			// plays its sequence once.
			if (y < 0)
			{
				frame = 0;
				y += 15;
				animating = false;
				return;
			}
			animating = true;
			if (frame >= frameSequence.length - 1)
			{
				frame = frameSequence.length - 1;
				action = -1;
			}
			break;
		case 7:
			// Has no motion of its own; each link plays its sequence, then spawns the next one
			// ahead.
			if (x + halfWidth < 0)
			{
				action = -1;
			}
			if (x - halfWidth > 240 + Game.cameraX)
			{
				action = -1;
			}
			if (frame >= frameSequence.length - 1)
			{
				action = -1;
				// chain another effect of the same type 82 pixels ahead
				final int freeSlot = Game.freeSlot(Game.bullets);
				if (freeSlot >= 0)
				{
					if (direction == 1)
					{
						Game.bullets[freeSlot].launch(freeSlot, 7, 0, x + 82, y, z, 5, 0, 0, direction, 1);
					}
					else
					{
						Game.bullets[freeSlot].launch(freeSlot, 7, 0, x - 82, y, z, 5, 0, 0, direction, 1);
					}
				}
			}
			break;
		}
	}

	private void move()
	{
		y += speedY;
		x += speedX;
		z += speedZ;
	}

	/**
	 * The shadow sits at ground level z, while parts are drawn at z + y, so raised effects float
	 * above their shadow.
	 */
	public final void render(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		// shadow
		g.fillArc(x - 10 - Game.cameraX, z - 3 - Game.cameraY, 20, 6, 0, 360);
		// A negative frame draws nothing but still advances, which can delay when drawing begins.
		if (frame < 0)
		{
			if (animating)
			{
				frame++;
				if (frame >= frameSequence.length)
				{
					frame = 0;
				}
			}
			return;
		}
		final short frameId = frameSequence[frame];
		final short[] data = bodyFrames[type][frameId];
		// each part is 4 shorts: image id, signed clip index, x offset, y offset
		for (int part = 0; part < data.length >> 2; part++)
		{
			// The sign of the clip index picks the flip mode: positive gives 0, negative gives 1;
			// 3 and -3 use the same clip 2.
			short flipcols = data[(part << 2) + 1];
			final short[] clip = bulletFrames[type][Math.abs(flipcols) - 1];
			if (data[(part << 2) + 1] > 0)
			{
				flipcols = 0;
			}
			else
			{
				if (data[(part << 2) + 1] < 0)
				{
					flipcols = 1;
				}
				else
				{
					flipcols = -1;
				}
			}
			final int imgID = data[part << 2];
			if (images[imgID] != null)
			{
				switch (direction)
				{
				// When facing left, part offsets are subtracted and the clip width clip[2] is
				// taken off too, so the mirrored part lands on the opposite side of x.
				case 0:
					GfxUtil.drawRegionMirrored(g, clip,
							x - Game.cameraX - data[(part << 2) + 2] - clip[2],
							z + y - Game.cameraY + data[(part << 2) + 3], flipcols, images[imgID]);
					break;
				case 1:
					GfxUtil.drawRegion(g, clip, x - Game.cameraX + data[(part << 2) + 2],
							z + y - Game.cameraY + data[(part << 2) + 3], flipcols, images[imgID]);
					break;
				}
			}
			else
			{
				System.out.println("3PIC NOT EXIST ERROR = " + data[part << 2]);
			}
		}
		if (animating)
		{
			frame++;
			if (frame >= frameSequence.length)
			{
				frame = 0;
			}
		}
	}

	public final int[] getHitBox()
	{
		// Returns null when the type has cooldown -1 or the effect is free; otherwise box x, box
		// y, two pass-through values and the ground z.
		if (cooldowns[type] != -1)
		{
			final int[] offsets = offsetTable[type];
			if (isActive())
			{
				return new int[] { x + offsets[0], z + y + offsets[1], offsets[2], offsets[3], z };
			}
		}
		return null;
	}

	public final int[] getState()
	{
		// Nine values; the last is always 0.
		return new int[]
			{ x, y, z, direction, hitInfoTable[type][0], hitInfoTable[type][1], hitInfoTable[type][2], hitInfoTable[type][3], 0 };
	}

	public final void deactivate()
	{
		action = -1;
	}

	public final boolean isActive()
	{
		return action != -1;
	}

	public final void setPaused(boolean flag)
	{
	}

	public static void loadData() throws IOException
	{
		// The stream must hold the six tables in exactly this order, and each array level is
		// prefixed by its int length.
		final DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/bullet"));
		bulletFrames = new short[dis.readInt()][][];
		for (int i = 0; i < bulletFrames.length; i++)
		{
			bulletFrames[i] = new short[dis.readInt()][];
			for (int j = 0; j < bulletFrames[i].length; j++)
			{
				bulletFrames[i][j] = new short[dis.readInt()];
				for (int k = 0; k < bulletFrames[i][j].length; k++)
				{
					bulletFrames[i][j][k] = dis.readShort();
				}
			}
		}
		bodyFrames = new short[dis.readInt()][][];
		for (int i = 0; i < bodyFrames.length; i++)
		{
			bodyFrames[i] = new short[dis.readInt()][];
			for (int j = 0; j < bodyFrames[i].length; j++)
			{
				bodyFrames[i][j] = new short[dis.readInt()];
				for (int k = 0; k < bodyFrames[i][j].length; k++)
				{
					bodyFrames[i][j][k] = dis.readShort();
				}
			}
		}
		effectSequences = new short[dis.readInt()][][];
		for (int i = 0; i < effectSequences.length; i++)
		{
			effectSequences[i] = new short[dis.readInt()][];
			for (int j = 0; j < effectSequences[i].length; j++)
			{
				effectSequences[i][j] = new short[dis.readInt()];
				for (int k = 0; k < effectSequences[i][j].length; k++)
				{
					effectSequences[i][j][k] = dis.readShort();
				}
			}
		}
		// The last three tables hold ints rather than shorts and have two levels.
		offsetTable = new int[dis.readInt()][];
		for (int i = 0; i < offsetTable.length; i++)
		{
			offsetTable[i] = new int[dis.readInt()];
			for (int j = 0; j < offsetTable[i].length; j++)
			{
				offsetTable[i][j] = dis.readInt();
			}
		}
		hitInfoTable = new int[dis.readInt()][];
		for (int i = 0; i < hitInfoTable.length; i++)
		{
			hitInfoTable[i] = new int[dis.readInt()];
			for (int j = 0; j < hitInfoTable[i].length; j++)
			{
				hitInfoTable[i][j] = dis.readInt();
			}
		}
		originTable = new int[dis.readInt()][];
		for (int i = 0; i < originTable.length; i++)
		{
			originTable[i] = new int[dis.readInt()];
			for (int j = 0; j < originTable[i].length; j++)
			{
				originTable[i][j] = dis.readInt();
			}
		}
		dis.close();
		// only load the images needed for the current stage
		for (int i = 0; i < images.length; i++)
		{
			// Slot 9 is never loaded; slots 4 to 8 and 10 are always loaded; 0 and 14 need stage
			// 1, sub-stage 2; 1, 11 and 12 need stage 3, sub-stage 2; 3 needs stage 2, sub-stage
			// 2. Because && binds tighter than ||, slot 2 loads on stage 0 or on stage 2 with
			// sub-stage 2, and slot 13 likewise with stage 3.
			if (i != 9)
			{
				if (i == 0)
				{
					if (Game.stage == 1)
					{
						if (Game.subStage == 2)
						{
							images[i] = GfxUtil.loadImage("/bullet/B" + i + ".png");
						}
					}
				}
				else if (i == 1 || i == 12)
				{
					if (Game.stage == 3)
					{
						if (Game.subStage == 2)
						{
							images[i] = GfxUtil.loadImage("/bullet/B" + i + ".png");
						}
					}
				}
				else if (i == 2)
				{
					if (Game.stage == 0 || Game.stage == 2 && Game.subStage == 2)
					{
						images[i] = GfxUtil.loadImage("/bullet/B" + i + ".png");
					}
				}
				else if (i == 3)
				{
					if (Game.stage == 2)
					{
						if (Game.subStage == 2)
						{
							images[i] = GfxUtil.loadImage("/bullet/B" + i + ".png");
						}
					}
				}
				else if (i != 11)
				{
					if (i == 13)
					{
						if (Game.stage == 0 || Game.stage == 3 && Game.subStage == 2)
						{
							images[i] = GfxUtil.loadImage("/bullet/B" + i + ".png");
						}
					}
					else if (i == 14)
					{
						if (Game.stage == 1)
						{
							if (Game.subStage == 2)
							{
								images[i] = GfxUtil.loadImage("/bullet/B" + i + ".png");
							}
						}
					}
					else
					{
						images[i] = GfxUtil.loadImage("/bullet/B" + i + ".png");
					}
				}
				else
				{
					if (Game.stage == 3)
					{
						if (Game.subStage == 2)
						{
							images[i] = GfxUtil.loadImage("/bullet/B" + i + ".png");
						}
					}
				}
			}
		}
	}
}
