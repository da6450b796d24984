// Stand-in for the game (Minecraft), written for this project: a player with an inventory, an open menu, a position and a view direction.
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    private final Level level;
    private final Inventory inventory = new Inventory(this);
    /** The open menu; the player's own menu (holding only the carried stack) when none is open. */
    public AbstractContainerMenu containerMenu;
    private double x, y, z;
    /** Yaw in degrees (0 looks to +Z, 90 to -X) and pitch (positive looks down). */
    private float yRot, xRot;

    public Player(Level level) {
        this.level = level;
        this.containerMenu = new AbstractContainerMenu(null, 0) {
            @Override public ItemStack quickMoveStack(Player p, int i) {
                return ItemStack.EMPTY;
            }

            @Override public boolean stillValid(Player p) { return true; }
        };
    }

    public Level level() { return level; }

    public Inventory getInventory() { return inventory; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getYRot() { return yRot; }

    /** The feet position raised by the standing eye height, 1.62. */
    public Vec3 getEyePosition() { return new Vec3(x, y + 1.62, z); }

    /** Unit vector of the view direction from yaw and pitch. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
