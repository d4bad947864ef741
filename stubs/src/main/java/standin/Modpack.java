// Stand-in for the modpack's KubeJS scripts: registers the kubejs items and fluid that the mod reads by id.
package standin;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Modpack {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "kubejs");
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "kubejs");

    static {
        ITEMS.register("liquid_ki_bucket", () -> new Item(new Item.Properties().stacksTo(1)));
        // Fluid is abstract in the game; here it is constructed bare.
        FLUIDS.register("liquid_ki", Fluid::new);
        for (String name : new String[] {"spider_silk", "spirit_silk", "thousand_year_ginseng_essence", "snow_lotus",
                "aging_catalyst_gray", "aging_catalyst_green", "aging_catalyst_blue", "aging_catalyst_purple", "aging_catalyst_red", "aging_catalyst_gold"}) {
            ITEMS.register(name, () -> new Item(new Item.Properties()));
        }
    }

    private Modpack() {
    }

    static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        FLUIDS.register(modBus);
    }
}
