package com.altarel.kicultivationmachinery;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationActionPayload;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * Restores Ki and applies frostbite when a player finishes using a Snow Lotus.
 */
public final class SnowLotusEvents {

    /**
     * Matches on the used item's registry key, so no item object from this mod is needed.
     */
    private static final ResourceLocation SNOW_LOTUS = ResourceLocation.parse("kubejs:snow_lotus");
    /**
     * 20 ticks per second times 60 seconds gives 1200 ticks, one minute.
     */
    private static final int FROSTBITE_DURATION = 20 * 60;

    private SnowLotusEvents() {}

    public static void onFinishUsingItem(LivingEntityUseItemEvent.Finish event) {
        // Other entities, and anything that is not a ServerPlayer, are ignored, so the effects and
        // the Ki change happen only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(event.getItem().getItem());
        if (!SNOW_LOTUS.equals(itemId)) {
            return;
        }

        CultivationData data = player.getData(ModAttachments.CULTIVATION.get());
        CultivationData updated = data.withKi(data.ki() + 100);
        // The updated record must be set on the player before sync so that the server copy and the
        // client copy match.
        player.setData(ModAttachments.CULTIVATION.get(), updated);
        CultivationActionPayload.sync(player, updated);

        // Amplifier 1 means level II slowness; the three false flags make the effect non-ambient
        // and hide its particles and icon.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FROSTBITE_DURATION, 1, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, FROSTBITE_DURATION, 0, false, false, false));

        // Reports the actual difference after withKi, which can be less than 100 if withKi limits
        // the value.
        int restored = updated.ki() - data.ki();
        player.displayClientMessage(Component.literal("Snow Lotus restored " + restored + " Ki. Frostbite chills you for 1 minute."), true);
    }
}
