// Stand-in for the maker's other mod (eternal_cultivation): a player's cultivation Ki and its maximum.
package com.altarel.eternalcultivation.data;

public record CultivationData(int ki, int maxKi) {
    public static final CultivationData DEFAULT = new CultivationData(0, 1_000);

    /** The same data with Ki set, clamped to 0..maxKi. */
    public CultivationData withKi(int newKi) {
        return new CultivationData(Math.clamp(newKi, 0, maxKi), maxKi);
    }
}
