/*
 * Uses a snow lotus on one player three times. It checks that Ki is restored up to the cap, that
 * the action bar reports the amount, and that two frostbite effects with no particles or icon are
 * applied. It also checks that the client receives the new Ki and cap. The second use needs the
 * stack of two to still hold one lotus; the third swaps in a diamond to show that other items
 * change nothing.
 */
package com.altarel.kicultivationmachinery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationActionPayload;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Actions;
import standin.PacketLink;

class SnowLotusTest {
    @Test
    void finishingASnowLotusRestoresKiUpToTheCapWithHiddenFrostbite() {
        TestWorld world = new TestWorld();
        var player = world.player;
        // Ki 200 under a cap of 1,000; one lotus adds 100, so 200 + 100 = 300 stays below the cap.
        player.setData(ModAttachments.CULTIVATION.get(), new CultivationData(200, 1_000));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("kubejs:snow_lotus")), 2));
        Actions.finishUsingItem(player, InteractionHand.MAIN_HAND);

        assertEquals(300, player.getData(ModAttachments.CULTIVATION.get()).ki());
        assertEquals("Snow Lotus restored 100 Ki. Frostbite chills you for 1 minute.", player.actionBar.getLast().getString());
        // 1200 ticks is one minute at 20 ticks per second; slowness has amplifier 1, and the three
        // false flags turn off ambient, particles and icon.
        assertEquals(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 1200, 1, false, false, false), player.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 1200, 0, false, false, false), player.getEffect(MobEffects.DIG_SLOWDOWN));
        // The last packet to this player's client must carry the new Ki and the cap.
        assertEquals(new CultivationActionPayload(300, 1_000), PacketLink.receivedByClient(player.getUUID()).getLast());

        // With Ki at 980, only 1,000 - 980 = 20 of the 100 fits, so Ki stops exactly at the cap.
        player.setData(ModAttachments.CULTIVATION.get(), new CultivationData(980, 1_000));
        Actions.finishUsingItem(player, InteractionHand.MAIN_HAND);
        assertEquals(1_000, player.getData(ModAttachments.CULTIVATION.get()).ki());
        assertEquals("Snow Lotus restored 20 Ki. Frostbite chills you for 1 minute.", player.actionBar.getLast().getString());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND));
        player.setData(ModAttachments.CULTIVATION.get(), new CultivationData(0, 1_000));
        Actions.finishUsingItem(player, InteractionHand.MAIN_HAND);
        assertEquals(0, player.getData(ModAttachments.CULTIVATION.get()).ki(), "other items restore nothing");
        // Only the two lotus messages exist, so the diamond use added no action-bar text.
        assertEquals(2, player.actionBar.size());
    }
}
