/**
 * Resolves all contacts for one frame in a fixed order. Zone flags are recomputed twice, and
 * blocks push actors only after the hit checks have run.
 */
public final class Collision
{

	private static Game game;

	static int hits = 0;
	static int tolerance = 10;
	
	static void update(Game game)
	{
		Collision.game = game;
		try
		{
			int[] box;
			int[] attackBox;
			
			/* PLAYER vs ENEMIES */

			if((attackBox = Game.player.getBounds()) != null)
			{
				// Counts the enemies struck by this attack this frame. It is reset only when the
				// player has an attack box, so otherwise it keeps the last count.
				hits = 0;
				for(int i = 0; i < Game.enemies.length; i++)
				{
					// Every enemy's hurt flag is cleared before testing, so only enemies struck
					// this frame show as hurt.
					Game.enemies[i].setHurt(false);
					if(Game.enemies[i].isLive() && Game.enemies[i].isActive())
					{
						box = Game.enemies[i].getBodyBox();
						// A hit needs the boxes to overlap and their fifth elements to differ by
						// at most tolerance. For example, 40 and 48 match, but 40 and 51 do not.
						if(intersects(attackBox, box) && Math.abs(attackBox[4]-box[4]) <= tolerance)
						{
							Game.player.setActive(true);
							Game.enemies[i].applyHit(Game.player.slotCounts(0));
							Game.enemies[i].setHurt(true);
							hits++;
						}
					}
				}
			}
			/* ENEMIES vs PLAYER */
			for(int i = 0; i < Game.enemies.length; i++)
			{
				// An enemy's active flag is true only in a frame where its attack lands.
				Game.enemies[i].setActive(false);
				if(Game.enemies[i].isLive() && Game.enemies[i].isAttacking() && Game.player.isActive())
				{
					int[] box2;
					if((box2 = Game.enemies[i].getBounds()) != null)
					{
						int[] bounds = Game.player.getBodyBox();
						// This uses a literal 10, so changing tolerance affects only the player
						// attack check above.
						if(intersects(box2, bounds) && Math.abs(box2[4]-bounds[4]) <= 10)
						{
							Game.enemies[i].setActive(true);
							Game.player.applyHit(Game.enemies[i].slotCounts(1));
							Game.player.setHurt(true);
						}
					}
				}
			}
			/* ENEMIES vs GOODS **/
			for(int i = 0; i < Game.goods.length; i++)
			{
				int[] goodBox;
				if((goodBox = Game.goods[i].getBox()) != null)
				{
					if(Game.goods[i].type == 0)
					{
						for(int j = 0; j < Game.enemies.length; j++)
						{
							Game.enemies[j].setHurt(false);
							if(Game.enemies[j].isLive() && Game.enemies[j].isActive())
							{
								int enemyBounds[] = Game.enemies[j].getBodyBox();
								if(intersects(goodBox, enemyBounds) && Math.abs(goodBox[4]-enemyBounds[4]) <= 10)
								{
									Game.goods[i].setUsed(true);
									Game.enemies[j].applyHit(Game.goods[i].getPower());
									Game.enemies[j].setHurt(true);
								}
							}
						}
					}
				}
			}
			/* PLAYER vs GOODS **/
			for(int i = 0; i < Game.goods.length; i++)
			{
				int[] goodBox2;
				if(Game.goods[i].isActive() && Game.player.isActive() && Game.goods[i].type == 1 && (goodBox2 = Game.goods[i].getBox()) != null)
				{
					int[] bounds2 = Game.player.getBodyBox();
					if(intersects(goodBox2, bounds2) && Math.abs(goodBox2[4]-bounds2[4]) <= 10)
					{
						Game.goods[i].setUsed(true);
						Game.player.applyHit(Game.goods[i].getPower());
						Game.player.setHurt(true);
					}
				}
			}

			/* PLAYER vs ZONES */

			checkCollisions();

			/* PLAYER and NPCS COLLISION */
			for(int i = 0; i < Game.npcs.length; i++)
			{
				if(Game.npcs[i].isLive())
				{
					if(Game.npcs[i].isNear(Game.player.x, Game.player.y, 120))
					{
						// NPCs count as in range only within 120 of the player and while
						// player.lift is not negative.
						if(Game.player.lift >= 0)
						{
							Game.npcs[i].update();
							Game.npcs[i].setInRange(true);
						}
						else
							Game.npcs[i].setInRange(false);
					}
					else
						Game.npcs[i].setInRange(false);
				}else
					Game.npcs[i].setInRange(false);
			}
			
			/* PLAYER AND COIN COLLISION */
			for(int i = 0; i < Game.effects.length; i++)
			{
				if(Game.effects[i].isActive())
				{
					int[] effectBox;
					if((effectBox = Game.effects[i].getBox()) != null)
					{					
						if(Game.effects[i].isActive() && Game.effects[i].action != -2)
						{
							int[] playerBox = Game.player.getBodyBox();
							if(intersects(effectBox, playerBox) && Math.abs(effectBox[4]-playerBox[4]) <= 10)
							{
								// Only subTypes 10 and 11 pay money. State -2 marks the effect as
								// taken, and the action check above stops it paying twice.
								if(Game.effects[i].subType >= 10 && Game.effects[i].subType <= 11)
									Game.player.setMoney(Game.player.getMoney() + Goods.prices[Game.effects[i].subType]);
								Game.effects[i].setState(-2);
							}
						}
					}
				}
			}
			


			checkCollisions();

			/* BLOCKS push player and enemies below their lower edge */
			for(int i = 0; i < Game.blocks.length; i++)
			{
				if(Game.blocks[i].isActive())
				{
					int[] b2 = Game.blocks[i].getBox();
					int[] playerBlockBounds = Game.player.getBodyBox();
					if(Game.blocks[i].subType < 6)
					{
						// The actor's y snaps to the block's lower edge when that edge is at or
						// past y and x lies strictly inside the block. With block y 100 and height
						// 20, a player at y 110 moves to 120.
						if((b2[1]+b2[3]) >= Game.player.y && b2[0] < Game.player.x && Game.player.x < (b2[0]+b2[2]))
							Game.player.y = b2[1]+b2[3];
						for(int j = 0; j < Game.enemies.length; j++)
						{
							if(Game.enemies[j].isLive())
							{
								int[] enemiesBlockBound = Game.enemies[j].getBodyBox();
								if((b2[1]+b2[3]) >= Game.enemies[j].y && b2[0] < Game.enemies[j].x && Game.enemies[j].x < (b2[0]+b2[2]))
									Game.enemies[j].y = b2[1]+b2[3];
							}
						}
					}
				}
			}

			/* PLAYER VS LAYOUTS */

			int[] layout = null;
			int[] actorBox = null;
			for(int i = 0; i < Game.actors.length; i++)
			{
				if(Game.actors[i].type == 5)
				{					
					layout = Game.player2.getLayout();
					actorBox = Game.actors[i].getBox();
					if(layout != null && actorBox != null)
					if(intersects(layout, actorBox))
						Game.actors[i].stop();
				}
			}

		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
		}
	}


	private static void checkCollisions()
	{
		for(int i = 0; i < Game.zones.length; i++)
		{
			if(Game.zones[i].isAlive())
			{
				int[] box;
				box = Game.zones[i].getBounds();
				// Only live zones are updated; a dead zone keeps its last flag.
				if(intersects(Game.player.getBodyBox(), box))
					Game.zones[i].setActive(true);
				else
					Game.zones[i].setActive(false);
			}
		}
	}

	/**
	 * Compares only elements 0 to 3. Edges are strict, so boxes that merely touch (x 0, width 10
	 * against x 10) do not intersect. A null box never intersects.
	 */
	private static boolean intersects(int[] a, int[] b)
	{
		if(a == null || b == null)
			return(false);
		if(	a[0] < b[0] + b[2] &&
			a[0] + a[2] > b[0] &&
			a[1] < b[1] + b[3] &&
			a[1] + a[3] > b[1])
			return(true);
		return(false);
	}

}
