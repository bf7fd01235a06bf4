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

			if((attackBox = Game.player.attackBox()) != null)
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
							Game.player.setHitLanded(true);
							Game.enemies[i].applyHit(Game.player.outgoingHit(0));
							Game.enemies[i].setHurt(true);
							hits++;
						}
					}
				}
			}
			/* ENEMIES vs PLAYER */
			for(int i = 0; i < Game.enemies.length; i++)
			{
				// An enemy's hitLanded flag is true only in a frame where its attack lands.
				Game.enemies[i].setHitLanded(false);
				if(Game.enemies[i].isLive() && Game.enemies[i].isAttacking() && Game.player.isActive())
				{
					int[] enemyAttackBox;
					if((enemyAttackBox = Game.enemies[i].attackBox()) != null)
					{
						int[] playerBox = Game.player.getBodyBox();
						// This uses a literal 10, so changing tolerance affects only the player
						// attack check above.
						if(intersects(enemyAttackBox, playerBox) && Math.abs(enemyAttackBox[4]-playerBox[4]) <= 10)
						{
							Game.enemies[i].setHitLanded(true);
							Game.player.applyHit(Game.enemies[i].outgoingHit(1));
							Game.player.setHurt(true);
						}
					}
				}
			}
			/* ENEMIES vs BULLETS **/
			for(int i = 0; i < Game.bullets.length; i++)
			{
				int[] bulletBox;
				if((bulletBox = Game.bullets[i].getHitBox()) != null)
				{
					if(Game.bullets[i].ownerIndex == 0)
					{
						for(int j = 0; j < Game.enemies.length; j++)
						{
							Game.enemies[j].setHurt(false);
							if(Game.enemies[j].isLive() && Game.enemies[j].isActive())
							{
								int enemyBounds[] = Game.enemies[j].getBodyBox();
								if(intersects(bulletBox, enemyBounds) && Math.abs(bulletBox[4]-enemyBounds[4]) <= 10)
								{
									Game.bullets[i].deactivate();
									Game.enemies[j].applyHit(Game.bullets[i].getState());
									Game.enemies[j].setHurt(true);
								}
							}
						}
					}
				}
			}
			/* PLAYER vs BULLETS **/
			for(int i = 0; i < Game.bullets.length; i++)
			{
				int[] bulletBox;
				if(Game.bullets[i].isActive() && Game.player.isActive() && Game.bullets[i].ownerIndex == 1 && (bulletBox = Game.bullets[i].getHitBox()) != null)
				{
					int[] playerBox = Game.player.getBodyBox();
					if(intersects(bulletBox, playerBox) && Math.abs(bulletBox[4]-playerBox[4]) <= 10)
					{
						Game.bullets[i].deactivate();
						Game.player.applyHit(Game.bullets[i].getState());
						Game.player.setHurt(true);
					}
				}
			}

			/* PLAYER vs ZONES */

			updateZoneFlags();

			/* PLAYER and NPCS COLLISION */
			for(int i = 0; i < Game.npcs.length; i++)
			{
				if(Game.npcs[i].isLive())
				{
					if(Game.npcs[i].isNear(Game.player.x, Game.player.z, 120))
					{
						// NPCs count as in range only within 120 of the player and while
						// player.y (the height) is not negative.
						if(Game.player.y >= 0)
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
			
			/* PLAYER AND GOODS COLLISION */
			for(int i = 0; i < Game.goods.length; i++)
			{
				if(Game.goods[i].isActive())
				{
					int[] goodsBox;
					if((goodsBox = Game.goods[i].getBounds()) != null)
					{					
						if(Game.goods[i].state != -2)
						{
							int[] playerBox = Game.player.getBodyBox();
							if(intersects(goodsBox, playerBox) && Math.abs(goodsBox[4]-playerBox[4]) <= 10)
							{
								// Only kinds 10 and 11 pay money. State -2 marks the item as
								// taken, and the state check above stops it paying twice.
								if(Game.goods[i].kind >= 10 && Game.goods[i].kind <= 11)
									Game.player.setMoney(Game.player.getMoney() + GoodsItem.prices[Game.goods[i].kind]);
								Game.goods[i].pickUp(-2);
							}
						}
					}
				}
			}
			


			updateZoneFlags();

			/* BLOCKS push player and enemies below their lower edge */
			for(int i = 0; i < Game.blocks.length; i++)
			{
				if(Game.blocks[i].isActive())
				{
					int[] blockBox = Game.blocks[i].getBounds();
					if(Game.blocks[i].kind < 6)
					{
						// The actor's ground z snaps to the block's lower edge when that edge is at or
						// past z and x lies strictly inside the block. With block y 100 and height
						// 20, a player at z 110 moves to 120.
						if((blockBox[1]+blockBox[3]) >= Game.player.z && blockBox[0] < Game.player.x && Game.player.x < (blockBox[0]+blockBox[2]))
							Game.player.z = blockBox[1]+blockBox[3];
						for(int j = 0; j < Game.enemies.length; j++)
						{
							if(Game.enemies[j].isLive())
							{
								if((blockBox[1]+blockBox[3]) >= Game.enemies[j].z && blockBox[0] < Game.enemies[j].x && Game.enemies[j].x < (blockBox[0]+blockBox[2]))
									Game.enemies[j].z = blockBox[1]+blockBox[3];
							}
						}
					}
				}
			}

			/* SCORE ORBS VS HUD FIGURE */

			int[] layout = null;
			int[] effectBox = null;
			for(int i = 0; i < Game.effectSlots.length; i++)
			{
				if(Game.effectSlots[i].type == 5)
				{					
					layout = HudFigure.getLayout();
					effectBox = Game.effectSlots[i].getBox();
					if(layout != null && effectBox != null)
					if(intersects(layout, effectBox))
						Game.effectSlots[i].stop();
				}
			}

		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
		}
	}


	private static void updateZoneFlags()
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
