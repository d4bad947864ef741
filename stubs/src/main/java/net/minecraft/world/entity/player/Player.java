// Stand-in for Minecraft's Player: a player's profile, inventory, hands, open menu and received messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    /** The open menu, or null when none is open. */
    public AbstractContainerMenu containerMenu;
    /** Chat lines and action-bar lines this player was shown, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }

    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    /** Shows a message in the action bar (overlay) or in chat. */
    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? actionBar : messages).add(message);
    }

    public void sendSystemMessage(Component message) { messages.add(message); }

    /** Operator level; a player on its own has none. */
    protected int getPermissionLevel() { return 0; }

    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    /** Throws the stack from the player's eyes into the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // No throw velocity or pickup delay here; Minecraft sets both.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // Null here; Minecraft falls back to the player's own inventory menu.
        containerMenu = null;
    }

    /** Steps along the look direction from the eyes and returns the first non-air block within reach. */
    public HitResult pick(double distance, float partialTicks, boolean hitFluids) {
        Vec3 eye = new Vec3(getX(), getEyeY(), getZ());
        Vec3 look = getLookAngle();
        // Samples every 0.05 blocks and ignores partialTicks and hitFluids; Minecraft ray-traces
        // block shapes exactly.
        for (double travelled = 0; travelled <= distance; travelled += 0.05) {
            Vec3 at = eye.add(look.x * travelled, look.y * travelled, look.z * travelled);
            BlockPos pos = BlockPos.containing(at);
            if (!level().getBlockState(pos).isAir()) {
                return new BlockHitResult(pos, false);
            }
        }
        Vec3 end = eye.add(look.x * distance, look.y * distance, look.z * distance);
        return new BlockHitResult(BlockPos.containing(end), true);
    }
}
