// Stand-in host plumbing: colours for the texture-less item and fluid icons that GuiGraphics and the JEI runner paint.
package standin;

import java.awt.Color;

import net.minecraft.resources.ResourceLocation;

public final class ClientIcons {
    private ClientIcons() {
    }

    /** An opaque colour picked from the id's hash, so each item or fluid keeps one recognisable colour. */
    public static int idColor(ResourceLocation id) {
        int hash = id.toString().hashCode();
        float hue = (hash & 0xFFFF) / 65536f;
        float brightness = 0.6f + ((hash >>> 16) & 0xFF) / 255f * 0.35f;
        return Color.HSBtoRGB(hue, 0.6f, brightness) | 0xFF000000;
    }

    /** True when dark text reads better than white on this colour. */
    public static boolean isLight(int argb) {
        int r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
        return r * 299 + g * 587 + b * 114 > 150_000;
    }
}
