/*
 * A rectangular trigger area: setup places it and makes it alive, and clearState makes it unused.
 * For each alive zone, the collision pass sets the active flag every frame, depending on whether
 * the player's body box overlaps getBounds. draw sets a clip and colour but renders nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class Zone extends Entity
{

static final int[][] slotCounts = 
	{
		{0, 1, 2},
		{0, 1, 2, 3},
		{0, 1, 2},
		{0, 1, 2, 3},
		{0, 1, 2, 3},
		{0, 1, 2, 3},
		{0, 1, 2, 3}
	};
	
	/**
	 * Every row ends with an empty entry, and the last number of each non-empty entry counts up
	 * from 1.
	 */
	static final int[][][] spawnData = 
	{

		{{640, 160, 10, 100, 1}, {520, 160, 10, 100, 2}, {}},
		{{780, 160, 10, 100, 1}, {580, 160, 10, 100, 2}, {}},
		{{780, 160, 10, 100, 1}, {580, 160, 10, 100, 2}, {}},
		{{800, 160, 10, 100, 1}, {800, 160, 10, 100, 2}, {}},
		{{766, 160, 10, 100, 1}, {750, 160, 10, 100, 2}, {}},
		{{640, 160, 10, 100, 1}, {805, 160, 10, 100, 2}, {805, 160, 10, 100, 3}, {}},
		{{900, 160, 10, 100, 1}, {855, 160, 10, 100, 2}, {900, 160, 10, 100, 3}, {}}
	};
	
private boolean active;
public int kind;
  
public Zone()
{
// A new zone is not alive until setup sets action to 0.
clearState();
}

//Posicion y kind

public final void setup(int x, int y, int w, int h, int kind)
{
	action = 0;
	this.x = x;
	// y is stored in lift, and getBounds reports lift as the top edge.
	lift = y;
	width = w;
	height = h;
	// setup always starts a zone inactive, and only setActive changes the flag after that.
	active = false;
	this.kind = kind;
}

public final void draw(Graphics g)
{
	
if(isAlive())
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0xFFF000);
	}
}

public final int[] getBounds()
{
	return(new int[] {x, lift, width, height});
}

public final void clearState()
{
active = false;
action = -1;
}

public final void setActive(boolean value)
		{
			active = value;
		}

public final boolean isAlive()
{
	if(action != -1)
		return(true);
	return(false);
}

public final boolean getActive()
{
	return(active);
}

}
