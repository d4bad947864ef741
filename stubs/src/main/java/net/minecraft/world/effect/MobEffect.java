// Stand-in for Minecraft's MobEffect: a status effect kind.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;

public record MobEffect(ResourceLocation id) {
}
