// Stand-in for Minecraft's EntityType: a registered entity kind and its default loot table.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootTable;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PIG = register("pig");
    public static final EntityType<Entity> ZOMBIE = register("zombie");
    public static final EntityType<Player> PLAYER = register("player");
    public static final EntityType<ItemEntity> ITEM = register("item");

    /**
     * Types here carry no size, category or factory, so none can spawn an entity.
     */
    public EntityType() {
    }

    private static <T extends Entity> EntityType<T> register(String path) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(path), new EntityType<>());
    }

    /** "ns:entities/path" in the loot table registry. */
    public ResourceKey<LootTable> getDefaultLootTable() {
        return ResourceKey.create(Registries.LOOT_TABLE, BuiltInRegistries.ENTITY_TYPE.getKey(this).withPrefix("entities/"));
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }
}
