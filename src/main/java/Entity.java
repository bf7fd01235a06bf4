/**
 * Shared fields of the pooled world objects (Effect, VisualEffect, GoodsItem, Zone) and of Actor. Each
 * class reads them in its own way: Effect and actors use x, y = height (0 on the ground, negative
 * in the air) and z = ground depth; VisualEffect uses x, lift = height and y = ground; GoodsItem uses
 * posX, height and posY = ground; Zone uses x, lift, width and height as a box. action -1 marks a
 * free Effect, VisualEffect or Zone, state -1 a free GoodsItem.
 */
public abstract class Entity {
    int x, y, z, lift, posX, posY, width, height, halfWidth;
    int speedX, speedY, speedZ, speedHeight, speed;
    int action = -1, state, type, kind, frame, animFrame, slot, slotIndex, variant;
}
