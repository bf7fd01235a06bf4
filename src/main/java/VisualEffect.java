/*
 * Each instance is one short-lived effect, and action -1 always means inactive. configure or
 * configureText starts it, update moves it and draw renders it, and type chooses how. Types 4 and
 * 16 are rising text, type 5 is an orb that flies to a fixed screen point, and types 6 and 15 are
 * rising numbers. Type 17 plays the intro frames, and any other type plays a data-driven sprite
 * animation. The sprite tables and images are static, so loadEffects must run before drawFrames is
 * reached. The collision pass reads getBox and calls stop for type 5.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VisualEffect extends Entity
{	
	int type;	
	private int mode;
	private String text;
	private int offsetY;

	/**
	 * These are tables indexed by effect type and filled by loadEffects: clip rectangles per
	 * sprite number, part lists per frame id, and frame-id sequences per action.
	 */
	private static short[][][] effectFrames;
	private static short[][][] effectSequences;
	private static short[][][] effectParts;

	/**
	 * Slots 0, 3, 7 and 10 are never loaded and stay null, so drawFrames prints a message when a
	 * part names one of them.
	 */
	private static Image[] images = new Image[13]; 

	private int value;
	private int startY;
	private int digitGap;
	private int angle = 0;
	private int level;
	private int frame;
	public VisualEffect()
	{
		startY = 0;
		digitGap = 5;
		value = 5;
		// An effect stays inactive until configure or configureText sets action to 0.
		action = -1;
	}
	
	public final void configure(int effectID, int x, int lift, int y, int drawMode, int off)
	{
		animFrame = 0;
		action = 0;
		type = effectID;
		this.x = x;
		this.lift = lift;
		this.y = y;
		mode = drawMode;
		offsetY = off;
		// startY keeps the starting y so that types 6 and 15 can measure their rise. value is not
		// reset here, so setValue must be called for each new number.
		startY = this.y;
		digitGap = 5;
	}
	
	/**
	 * This leaves startY, digitGap and mode unchanged. text and level are read only by the type 4
	 * and 16 drawing code.
	 */
	public final void configureText(int variant, int effectID, int x, int lift, int y, int off, String text, int level)
	{
		this.variant = variant;
		animFrame = 0;
		action = 0;
		type = effectID;
		this.x = x;
		this.lift = lift;
		this.y = y;
		offsetY = off;
		this.text = text;
		this.level = level;
	}

	public final void update()
	{
		if(action != -1)
		{
			if(type == 4 || type==16)
			{
				// Text rises 2 per update until lift reaches offsetY - 30. With offsetY 0 and lift
				// 0, this takes 15 updates, and then both are reset.
				lift -= 2;
				if(lift <= offsetY - 30)
				{
					lift = 0;
					offsetY = 0;
					action = -1;
				}
			}
			else if(type == 5)
			{
				try
				{
					// The target is a fixed screen point, turned into world coordinates by adding
					// the camera position.
					final int targetX = Game.cameraX + 103;
					final int targetY = Game.cameraY + 53;
					angle = AngleMath.angleBetween(targetX, targetY, x, y);
					boolean nearX = Math.abs(targetX - x) <= 10;
					boolean nearY =  Math.abs(targetY-Math.abs(y)) <= 10;
					final int effectSpeed = 10;
					speed = effectSpeed;
					if((nearX)&&(nearY))
					{
						action = -1;
					}
					else
					{
						// The division by 4096 treats the sine and cosine as fixed-point values.
						// abs drops their sign, and the comparisons below pick the direction, so
						// each axis steps toward the target.
						int distanceX = Math.abs((effectSpeed * AngleMath.cos(AngleMath.degreesToAngle(angle)))/4096);
						int distanceY = Math.abs((effectSpeed * AngleMath.sin(AngleMath.degreesToAngle(angle)))/4096);
						if(x < targetX)
							x += distanceX;
						else if (x>targetX)
							x -= distanceX;
						if(y < targetY)
							y += distanceY;
						else if (y>targetY)
							y -= distanceY;
					}
				}catch(Exception e)
				{System.out.println("flyBall "+e);}
			}
		}
	}

	public final void draw(Graphics g)
	{
		switch(type)
		{
		case 17:
			// The intro ends on its last frame and is not drawn again.
			if(action == -1)
				break;
			int currentTime = Game.tick();
			// Pairs of x and y, one pair per intro frame.
			final int[] introEffectPositions={20,60,40,100,150,30};
			// The screen is cleared to black on even ticks, and the next frame is drawn only on
			// ticks divisible by 10.
			if (currentTime % 2 == 0)
			{
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
			}
			if (currentTime % 10 == 0)
			{
				g.drawImage(Game.introFrames[frame], introEffectPositions[frame * 2],introEffectPositions[(frame * 2) + 1],20);
				frame++;
			}

			if(frame >= Game.introFrames.length)
			{
				frame =0;
				action = -1;
			}
			Game.drawHud(g);
			break;
		case 4:
			if(action != -1)
			{
				// The colour follows level bands 10–11, 5–9 and 0–4. A level outside them keeps
				// whatever colour was set before.
				if (level>=10 && level<= 11)
					g.setColor(0xFFFC00);
				else if (level>= 5 && level<= 9)
					g.setColor(0xe70000);
				else if (level>= 0 && level<= 4)
					g.setColor(0xA1EC11);
				// Anchor 20 is TOP|LEFT in MIDP Graphics.
				g.drawString(text, x-Game.cameraX-10, y+lift-Game.cameraY - 10, 20);
			}
			break;
		case 5:
			if(action != -1)
			{
				// The clip is reset to the full 240x320 screen so that an earlier clip cannot cut
				// the orb.
				g.setClip(0, 0, 240, 320);
				g.drawImage(images[4], x-Game.cameraX,y-Game.cameraY,20);
			}
			break;
		case 6:
		case 15:
			if(isAlive())
			{
				// This is advanced from draw, not update. y drops 20 per draw, so rises of 0, 20,
				// 40 and 60 are drawn, and at 80 the effect ends. The digit gap narrows by one each
				// draw.
				if (Math.abs(startY - y)>60)
				{
					action = -1;
				}
				else
				{
					if (type == 15)
					{
						// Type 15 passes 18, 25 and image set 1, while type 6 passes 12, 17 and
						// set 0.
						GfxUtil.drawNumberColored(g, String.valueOf(value), 18, 25, x-Game.cameraX, y-Game.cameraY, digitGap, Game.numberImages[1], 0);
					}
					else
					{
						GfxUtil.drawNumberColored(g, String.valueOf(value), 12, 17, x-Game.cameraX, y-Game.cameraY, digitGap, Game.numberImages[0], 0);
					}
				}
				y -= 20;
				if (Math.abs(startY - y)%20==0)
				{
					digitGap--;
				}
			}
			break;
		case 16:
			if(action != -1)
			{
				g.setColor(0x00FFFF);
				g.drawString(text, x-Game.cameraX-10, y+lift-Game.cameraY - 10, 20);
			}
			break;
		default:
			drawFrames(g); 
			break;
		}
	}

	final void setValue(int amount)
	{
		// Only the magnitude is kept, so -35 is drawn as 35.
		value = Math.abs(amount);
	}
	
	private void drawFrames(Graphics g)
	{
		if(action != -1)
		{
			final short frameId = effectSequences[type][action][animFrame];
			final short[] parts = effectParts[type][frameId];
			// Each part takes four shorts: image index, signed sprite number, x offset and y
			// offset.
			for(int i = 0; i < parts.length >> 2; i++)
			{
				final short sprite = parts[(i << 2) + 1];
				// Sprite numbers start at 1. Their sign picks the flip: positive gives 0 and
				// negative gives 1.
				final short[] clip = effectFrames[type][Math.abs(sprite)-1];
				final int flip = (sprite > 0 ?  0 : (sprite < 0 ?  1 : -1));
				Image img = null;
				if((img = images[parts[(i << 2)]]) != null)
				{
					switch(mode)
					{
					case 0:
						// Mode 0 mirrors by subtracting the x offset and the clip width; mode 1
						// adds the offset.
						GfxUtil.drawRegionMirrored(g, clip, (x-Game.cameraX-parts[(i << 2)+2]-clip[2]), (y+lift-Game.cameraY+parts[(i << 2)+3]), flip, img);
						break;
					case 1:
						GfxUtil.drawRegion(g, clip, (x-Game.cameraX+parts[(i << 2)+2]), (y+lift-Game.cameraY+parts[(i << 2)+3]), flip, img);
						break;
					default:
						break;
					}
				}
				else
					System.out.println("4PIC NOT EXIST ERROR = "+parts[(i << 2)]);
			}
			// The animation advances one step per draw. At the end it holds the last step and
			// deactivates. Type 8 then unpauses, and type 7 (level-up) returns to play state 0.
			if(++animFrame >= effectSequences[type][action].length)
			{
				animFrame = effectSequences[type][action].length-1;
				action = -1;
				if(type == 8)
					{
						Game.paused = false;
						Game.pendingState = -1;
					}	
					else if(type == 7)
						Game.state = Game.STATE_PLAY;
			}
		}
	}

public final int[] getBox()
{
// Slot 4 carries the ground y for the depth test in the collision code. intersects reads only the
// first four slots.
return(new int[] {x, y+lift, 10, 10, y});
}

public final void setPosition(int x, int lift, int y)
{
this.x = x;
// offsetY is added, so the effect keeps its vertical offset relative to the new anchor.
this.lift = lift + offsetY;
this.y = y;
}
	
public final void stop()
{
	action = -1;
}
		
public final boolean isAlive()
{
	if(action != -1)
		return(true);
	return(false);
}
		
	public static void loadEffects()
	{
		try
		{
			try
			{
				DataInputStream dis;
				// The stream must hold three tables in order: frames, parts, then sequences. Each
				// level is an int count followed by its entries, and the innermost entries are
				// shorts.
				dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/effect"));
				effectFrames = new short[dis.readInt()][][];
				for(int i = 0; i < effectFrames.length; i++)
				{
					effectFrames[i] = new short[dis.readInt()][];
					for(int j = 0; j < effectFrames[i].length; j++)
					{
						effectFrames[i][j] = new short[dis.readInt()];
						for(int k = 0; k < effectFrames[i][j].length; k++)
							effectFrames[i][j][k] = dis.readShort();
					}
				}
				effectParts = new short[dis.readInt()][][];
				for(int i = 0; i < effectParts.length; i++)
				{
					effectParts[i] = new short[dis.readInt()][];
					for(int j = 0; j < effectParts[i].length; j++)
					{
						effectParts[i][j] = new short[dis.readInt()];
						for(int k = 0; k < effectParts[i][j].length; k++)
							effectParts[i][j][k] = dis.readShort();
					}
				}
				effectSequences = new short[dis.readInt()][][];
				for(int i = 0; i < effectSequences.length; i++)
				{
					effectSequences[i] = new short[dis.readInt()][];
					for(int j = 0; j < effectSequences[i].length; j++)
					{
						effectSequences[i][j] = new short[dis.readInt()];
						for(int k = 0; k < effectSequences[i][j].length; k++)
							effectSequences[i][j][k] = dis.readShort();
					}
				}
				dis.close();
			}catch(Exception e){System.out.println("load_Effects_Data_error"+e);}
			
			for(int i = 0; i < images.length; i++)
				if(i != 0 && i!= 3 && i!=7 && i!=10)
				images[i] = GfxUtil.loadImage("/effects/E"+i+".png");
		}catch(Exception ex){System.out.println("load effect ex = "+ex);}
	}
}
