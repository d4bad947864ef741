// Stand-in for the maker's other mod (eternal_cultivation): registers what the mod reads from it
// (thunderheart ginseng, the cultivation attachment and its sync payload).
package com.altarel.eternalcultivation;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationActionPayload;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("eternal_cultivation")
public final class EternalCultivation {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "eternal_cultivation");

    static {
        ITEMS.register("thunderheart_ginseng", () -> new Item(new Item.Properties()));
    }

    public EternalCultivation(IEventBus modBus) {
        ITEMS.register(modBus);
        ModAttachments.ATTACHMENT_TYPES.register(modBus);
        modBus.addListener(EternalCultivation::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(CultivationActionPayload.TYPE, CultivationActionPayload.STREAM_CODEC, CultivationActionPayload::handle);
    }
}
