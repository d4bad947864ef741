// Stand-in for Minecraft's SimpleParticleType: a particle with no extra options.
package net.minecraft.core.particles;

public record SimpleParticleType(String id) implements ParticleOptions {
}
