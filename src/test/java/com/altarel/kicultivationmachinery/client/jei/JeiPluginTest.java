/*
 * Starts JEI for a world with a client and inspects what the mod's plugin registers: category
 * titles in order, recipe counts, catalyst items, slot layouts and the text each category draws.
 * describe flattens each slot to "ROLE x items", and drawnText captures text with a GuiGraphics
 * subclass that records every drawString call. The second test checks that second-input slots,
 * catalyst slots and the catalyst note appear only for recipes that have them, and that vault
 * assembly scales with cube size.
 */
package com.altarel.kicultivationmachinery.client.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.kicultivationmachinery.PlatePressRecipes;
import com.altarel.kicultivationmachinery.TestWorld;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.JeiRecipeLayout;
import standin.JeiRunner;

class JeiPluginTest {
    @Test
    void thePluginRegistersSevenCategoriesWithRecipesAndCatalystsThatLayOutAndDrawTheirText() {
        JeiRunner jei = startJei();

        assertEquals(List.of("Ki Vault Assembly", "Ki Crystal Cultivator", "Spirit Loom", "Age-er", "Ki Infuser", "Ki Forge", "Ki Plate Press"),
                jei.categories().stream().map(category -> category.getTitle().getString()).toList());
        // The counts follow the same order as the titles; the plate press count comes from
        // PlatePressRecipes.all(), not a fixed number.
        assertEquals(List.of(6, 3, 1, 6, 5, 5, PlatePressRecipes.all().size()),
                jei.recipeTypes().stream().map(type -> jei.recipes(type).size()).toList());
        // Catalysts are compared by item path; vault assembly lists the three vault sizes, and
        // each other category lists one machine.
        assertEquals(List.of(List.of("lesser_ki_vault", "greater_ki_vault", "supreme_ki_vault"), List.of("ki_crystal_cultivator"),
                        List.of("spirit_loom"), List.of("age_er"), List.of("ki_forge"), List.of("ki_alloy_forge"), List.of("ki_plate_press")),
                jei.recipeTypes().stream().map(type -> jei.catalysts(type).stream().map(JeiPluginTest::path).toList()).toList());

        ProcessingMachineJeiRecipe loom = jei.recipes(CultivatorJeiPlugin.SPIRIT_LOOM_TYPE).get(0);
        List<JeiRecipeLayout.Slot> slots = jei.layout(CultivatorJeiPlugin.SPIRIT_LOOM_TYPE, loom).slots();
        // "INPUT 66 " has no items because it is the fluid slot, whose fluid and amount are
        // checked next.
        assertEquals(List.of("INPUT 12 spider_silk", "INPUT 66 ", "OUTPUT 136 spirit_silk"), slots.stream().map(JeiPluginTest::describe).toList());
        assertEquals("kubejs:liquid_ki", BuiltInRegistries.FLUID.getKey(slots.get(1).fluids().get(0).getFluid()).toString());
        assertEquals(250, slots.get(1).fluids().get(0).getAmount());
        assertEquals(List.of("250 mB Liquid Ki - 5.0 seconds"), drawnText(jei, CultivatorJeiPlugin.SPIRIT_LOOM_TYPE, loom));

        PowerMachineJeiRecipe harmonic = jei.recipes(CultivatorJeiPlugin.KI_FORGE_TYPE).get(0);
        // The first Ki Forge recipe costs 150,000 Machine Ki over 15.0 seconds.
        assertEquals(List.of("150,000 Machine Ki - 15.0 seconds"), drawnText(jei, CultivatorJeiPlugin.KI_FORGE_TYPE, harmonic));
        VaultAssemblyCategory.Assembly lesserCube = jei.recipes(VaultAssemblyCategory.TYPE).get(0);
        // The second drawn line is capacity: the lesser cube gives 32,000,000, which is 8 × the
        // 4,000,000 of one lesser vault.
        assertEquals("32,000,000 Ki capacity", drawnText(jei, VaultAssemblyCategory.TYPE, lesserCube).get(1));
    }

    @Test
    void secondInputAndCatalystSlotsAndTheCatalystNoteAppearOnlyWhenTheRecipeHasThem() {
        JeiRunner jei = startJei();

        var infuser = CultivatorJeiPlugin.KI_INFUSER_TYPE;
        // A single input sits at x 31, halfway between the two forge inputs at 13 and 49: (13 +
        // 49) / 2 = 31.
        assertEquals(List.of("INPUT 31 copper_ingot", "OUTPUT 136 ki_infused_copper_ingot"),
                jei.layout(infuser, jei.recipes(infuser).get(0)).slots().stream().map(JeiPluginTest::describe).toList());
        var forge = CultivatorJeiPlugin.KI_FORGE_TYPE;
        assertEquals(List.of("INPUT 13 ki_infused_iron_ingot", "INPUT 49 ki_infused_gold_ingot", "OUTPUT 136 harmonic_ki_alloy_ingot"),
                jei.layout(forge, jei.recipes(forge).get(0)).slots().stream().map(JeiPluginTest::describe).toList());
        var press = CultivatorJeiPlugin.KI_PLATE_PRESS_TYPE;
        // The probe recipe is found by its id; orElseThrow fails the test if it is absent.
        PowerMachineJeiRecipe probePlate = jei.recipes(press).stream()
                .filter(recipe -> recipe.id().getPath().equals("plate_press/probe/probe_plate")).findFirst().orElseThrow();
        assertEquals(List.of("INPUT 31 probe_ingot", "OUTPUT 136 probe_plate"),
                jei.layout(press, probePlate).slots().stream().map(JeiPluginTest::describe).toList());
        assertEquals(List.of("25,000 Machine Ki - 6.0 seconds"), drawnText(jei, press, probePlate));

        var loom = CultivatorJeiPlugin.SPIRIT_LOOM_TYPE;
        // The loom recipe has no catalyst, so neither the catalyst slot nor the note may appear.
        assertTrue(jei.layout(loom, jei.recipes(loom).get(0)).slots(RecipeIngredientRole.CATALYST).isEmpty());
        assertFalse(drawnText(jei, loom, jei.recipes(loom).get(0)).contains("Catalyst is not consumed"));
        var ager = CultivatorJeiPlugin.AGE_ER_TYPE;
        // Index 5 is the sixth and last of the Age-er's six recipes, the one with the gold
        // catalyst.
        ProcessingMachineJeiRecipe gold = jei.recipes(ager).get(5);
        JeiRecipeLayout goldLayout = jei.layout(ager, gold);
        assertEquals(List.of("CATALYST 39 aging_catalyst_gold"), goldLayout.slots(RecipeIngredientRole.CATALYST).stream().map(JeiPluginTest::describe).toList());
        // The third slot holds the fluid, 500 mB for this recipe.
        assertEquals(500, goldLayout.slots().get(2).fluids().get(0).getAmount());
        assertEquals(List.of("500 mB Liquid Ki - 1.0 seconds", "Catalyst is not consumed"), drawnText(jei, ager, gold));

        var cultivator = CultivatorJeiPlugin.RECIPE_TYPE;
        // Index 2 is the third of the cultivator's three recipes, the supreme crystal.
        CultivatorJeiRecipe supreme = jei.recipes(cultivator).get(2);
        assertEquals(List.of("CATALYST 18 ki_crystal_cultivator", "OUTPUT 108 supreme_ki_crystal"),
                jei.layout(cultivator, supreme).slots().stream().map(JeiPluginTest::describe).toList());
        // The first drawn line is the Ki cost.
        assertEquals("16,000 Ki", drawnText(jei, cultivator, supreme).get(0));
        // Index 5 is the last of the six assemblies, the supreme cube.
        VaultAssemblyCategory.Assembly supremeCube = jei.recipes(VaultAssemblyCategory.TYPE).get(5);
        JeiRecipeLayout cube = jei.layout(VaultAssemblyCategory.TYPE, supremeCube);
        // The 27 render-only slots are the 3 × 3 × 3 vaults of the cube, and the 27th is drawn at
        // x 206.
        assertEquals(27, cube.slots(RecipeIngredientRole.RENDER_ONLY).size());
        assertEquals(206, cube.slots(RecipeIngredientRole.RENDER_ONLY).get(26).x());
        assertEquals(27, cube.slots(RecipeIngredientRole.INPUT).get(0).items().get(0).getCount());
        // 27 supreme vaults of 1,000,000,000 each give 27,000,000,000.
        assertEquals("27,000,000,000 Ki capacity", drawnText(jei, VaultAssemblyCategory.TYPE, supremeCube).get(1));
    }

    private static JeiRunner startJei() {
        TestWorld world = new TestWorld();
        Host.startClient(world.player);
        // One server tick runs after the client starts and before JEI is run for the com.altarel
        // package prefix.
        Host.tick(world.server, 1);
        return JeiRunner.run("com.altarel");
    }

    private static String path(ItemStack stack) {
        // Only the path is kept, so kubejs items and the mod's own items compare alike.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    private static String describe(JeiRecipeLayout.Slot slot) {
        // Role, x position and comma-joined item paths; a slot with no items, such as a fluid
        // slot, ends in a bare space.
        return slot.role() + " " + slot.x() + " " + String.join(",", slot.items().stream().map(JeiPluginTest::path).toList());
    }

    /** The text the category's draw paints, in order. */
    private static <T> List<String> drawnText(JeiRunner jei, RecipeType<T> type, T recipe) {
        List<String> texts = new ArrayList<>();
        // A 260 x 180 canvas receives the category's drawing; the override records each string and
        // then draws it as usual.
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(260, 180, BufferedImage.TYPE_INT_ARGB)) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(text);
                return super.drawString(font, text, x, y, color, shadow);
            }
        };
        // The mouse position (-1, -1) lies outside the canvas.
        jei.category(type).draw(recipe, jei.layout(type, recipe), graphics, -1, -1);
        return texts;
    }
}
