/*
 * Registers the mod's machines with JEI so their recipes appear in its viewer. JEI calls
 * registerCategories first, which builds one category object per recipe type. registerRecipes then
 * fills each type with display-only records built from code-side tables, enums and registry
 * lookups. registerRecipeCatalysts ties each type to the machine block or vault item that performs
 * it. Items and blocks are resolved from the built-in registries by id at the moment each method
 * runs, so those ids must already be registered by then.
 */
package com.altarel.kicultivationmachinery.client.jei;

import com.altarel.kicultivationmachinery.AgingCatalystTier;
import com.altarel.kicultivationmachinery.KiPowerKind;
import com.altarel.kicultivationmachinery.MachineEvents;
import com.altarel.kicultivationmachinery.ModContent;
import com.altarel.kicultivationmachinery.PlatePressRecipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

@JeiPlugin
public final class CultivatorJeiPlugin implements IModPlugin {
    /**
     * Key for the crystal-cultivating page; CultivatorRecipeCategory returns this same constant,
     * which is what links these recipes to that category.
     */
    public static final RecipeType<CultivatorJeiRecipe> RECIPE_TYPE = RecipeType.create("ki_cultivation_machinery", "ki_crystal_cultivating", CultivatorJeiRecipe.class);

    /**
     * Spirit Loom and Age-er share ProcessingMachineJeiRecipe and one category class, and the
     * three Ki machines below share PowerMachineJeiRecipe, so each path must stay distinct within
     * the namespace.
     */
    public static final RecipeType<ProcessingMachineJeiRecipe> SPIRIT_LOOM_TYPE = RecipeType.create(
            "ki_cultivation_machinery", "spirit_loom", ProcessingMachineJeiRecipe.class);
    public static final RecipeType<ProcessingMachineJeiRecipe> AGE_ER_TYPE = RecipeType.create(
            "ki_cultivation_machinery", "age_er", ProcessingMachineJeiRecipe.class);
    public static final RecipeType<PowerMachineJeiRecipe> KI_INFUSER_TYPE = RecipeType.create(
            "ki_cultivation_machinery", "ki_infusing", PowerMachineJeiRecipe.class);
    public static final RecipeType<PowerMachineJeiRecipe> KI_FORGE_TYPE = RecipeType.create(
            "ki_cultivation_machinery", "ki_forging", PowerMachineJeiRecipe.class);
    public static final RecipeType<PowerMachineJeiRecipe> KI_PLATE_PRESS_TYPE = RecipeType.create(
            "ki_cultivation_machinery", "ki_plate_pressing", PowerMachineJeiRecipe.class);

    private static final ResourceLocation PLUGIN_ID = ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", "jei");
    /**
     * These ids are used for catalysts, while registerCategories builds the matching icon stacks
     * from the same strings through stack().
     */
    private static final ResourceLocation CULTIVATOR_ID = ResourceLocation.parse("ki_cultivation_machinery:ki_crystal_cultivator");
    private static final ResourceLocation SPIRIT_LOOM_ID = ResourceLocation.parse("ki_cultivation_machinery:spirit_loom");
    private static final ResourceLocation AGE_ER_ID = ResourceLocation.parse("ki_cultivation_machinery:age_er");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // The vault category is added on its own; its recipe type is VaultAssemblyCategory.TYPE
        // rather than a constant declared here.
        registration.addRecipeCategories(new VaultAssemblyCategory(registration.getJeiHelpers().getGuiHelper()));
        // Each category gets the machine's item as its icon. The infuser category uses the
        // ki_forge item and the forge category uses ki_alloy_forge, matching the catalyst blocks
        // registered for those types below.
        registration.addRecipeCategories(
                new CultivatorRecipeCategory(registration.getJeiHelpers().getGuiHelper(), new ItemStack(cultivator())),
                new ProcessingMachineRecipeCategory(registration.getJeiHelpers().getGuiHelper(), SPIRIT_LOOM_TYPE,
                        "Spirit Loom", stack("ki_cultivation_machinery:spirit_loom")),
                new ProcessingMachineRecipeCategory(registration.getJeiHelpers().getGuiHelper(), AGE_ER_TYPE,
                        "Age-er", stack("ki_cultivation_machinery:age_er")),
                new PowerMachineRecipeCategory(registration.getJeiHelpers().getGuiHelper(), KI_INFUSER_TYPE,
                        "Ki Infuser", stack("ki_cultivation_machinery:ki_forge")),
                new PowerMachineRecipeCategory(registration.getJeiHelpers().getGuiHelper(), KI_FORGE_TYPE,
                        "Ki Forge", stack("ki_cultivation_machinery:ki_alloy_forge")),
                new PowerMachineRecipeCategory(registration.getJeiHelpers().getGuiHelper(), KI_PLATE_PRESS_TYPE,
                        "Ki Plate Press", stack("ki_cultivation_machinery:ki_plate_press")));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Two assemblies per KiPowerKind whose isVault() is true, built with the values 2 and 3;
        // other constants add nothing, and with no vault tiers the list stays empty.
        List<VaultAssemblyCategory.Assembly> assemblies = new ArrayList<>();
        for (KiPowerKind tier : KiPowerKind.values()) {
            if (tier.isVault()) {
                assemblies.add(new VaultAssemblyCategory.Assembly(tier, 2));
                assemblies.add(new VaultAssemblyCategory.Assembly(tier, 3));
            }
        }
        registration.addRecipes(VaultAssemblyCategory.TYPE, assemblies);
        // Cost quadruples per tier: 1,000, then 4,000, then 16,000. recipe() turns "lesser" into
        // the id ki_cultivation_machinery:lesser_ki_crystal.
        registration.addRecipes(RECIPE_TYPE, List.of(
                recipe("lesser", "ki_cultivation_machinery:lesser_ki_crystal", 1_000),
                recipe("greater", "ki_cultivation_machinery:greater_ki_crystal", 4_000),
                recipe("supreme", "ki_cultivation_machinery:supreme_ki_crystal", 16_000)));
        // One Spirit Loom recipe with ItemStack.EMPTY as catalyst, so its page draws no catalyst
        // slot and no catalyst note; cost and time are the constants MachineEvents holds.
        registration.addRecipes(SPIRIT_LOOM_TYPE, List.of(new ProcessingMachineJeiRecipe(
                ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", "spirit_silk"),
                stack("kubejs:spider_silk"), ItemStack.EMPTY, stack("kubejs:liquid_ki_bucket"),
                stack("kubejs:spirit_silk"), MachineEvents.LOOM_KI_COST, MachineEvents.LOOM_TIME)));
        // One Age-er recipe per AgingCatalystTier constant, all with the same input and output;
        // the tier supplies the catalyst item, Liquid Ki cost and time. The id suffix is the
        // lowercased enum name, so a constant named X gives thousand_year_ginseng_essence_x,
        // keeping ids distinct per tier.
        registration.addRecipes(AGE_ER_TYPE, Arrays.stream(AgingCatalystTier.values()).map(tier ->
                new ProcessingMachineJeiRecipe(ResourceLocation.fromNamespaceAndPath(
                        "ki_cultivation_machinery", "thousand_year_ginseng_essence_" + tier.name().toLowerCase()),
                        stack("eternal_cultivation:thunderheart_ginseng"), stack(tier.itemId().toString()),
                        stack("kubejs:liquid_ki_bucket"), stack("kubejs:thousand_year_ginseng_essence"),
                        tier.kiCost(), tier.processTime())).toList());
        // Infuser recipes take one ingredient (second input EMPTY), which makes the category move
        // its single input slot right. Each runs 200 ticks, shown as 10.0 seconds.
        registration.addRecipes(KI_INFUSER_TYPE, List.of(
                power("ki_infused_copper", new ItemStack(Items.COPPER_INGOT),
                        ItemStack.EMPTY, new ItemStack(ModContent.KI_INFUSED_COPPER_INGOT.get()), 35_000, 200),
                power("ki_infused_iron", new ItemStack(Items.IRON_INGOT),
                        ItemStack.EMPTY, new ItemStack(ModContent.KI_INFUSED_IRON_INGOT.get()), 50_000, 200),
                power("ki_infused_gold", new ItemStack(Items.GOLD_INGOT),
                        ItemStack.EMPTY, new ItemStack(ModContent.KI_INFUSED_GOLD_INGOT.get()), 75_000, 200),
                power("ki_infused_diamond", new ItemStack(Items.DIAMOND),
                        ItemStack.EMPTY, new ItemStack(ModContent.KI_INFUSED_DIAMOND.get()), 125_000, 200),
                power("ki_infused_netherite", new ItemStack(Items.NETHERITE_INGOT),
                        ItemStack.EMPTY, new ItemStack(ModContent.KI_INFUSED_NETHERITE_INGOT.get()), 250_000, 200)));
        // Alloy recipes combine two infused materials through alloy(), which fixes the time at 300
        // ticks (15.0 seconds); each ModContent .get() needs its item registered by now.
        registration.addRecipes(KI_FORGE_TYPE, List.of(
                alloy("harmonic_ki_alloy", ModContent.KI_INFUSED_IRON_INGOT.get(), ModContent.KI_INFUSED_GOLD_INGOT.get(), ModContent.HARMONIC_KI_ALLOY_INGOT.get(), 150_000),
                alloy("conductive_meridian_alloy", ModContent.KI_INFUSED_COPPER_INGOT.get(), ModContent.KI_INFUSED_GOLD_INGOT.get(), ModContent.CONDUCTIVE_MERIDIAN_ALLOY_INGOT.get(), 125_000),
                alloy("adamant_ki_alloy", ModContent.KI_INFUSED_IRON_INGOT.get(), ModContent.KI_INFUSED_DIAMOND.get(), ModContent.ADAMANT_KI_ALLOY_INGOT.get(), 225_000),
                alloy("voidforged_ki_alloy", ModContent.KI_INFUSED_NETHERITE_INGOT.get(), ModContent.KI_INFUSED_DIAMOND.get(), ModContent.VOIDFORGED_KI_ALLOY_INGOT.get(), 400_000),
                alloy("celestial_ki_alloy", ModContent.KI_INFUSED_GOLD_INGOT.get(), ModContent.KI_INFUSED_DIAMOND.get(), ModContent.CELESTIAL_KI_ALLOY_INGOT.get(), 300_000)));
        // Plate press entries mirror PlatePressRecipes.all(), keeping each entry's own id but one
        // shared Ki cost and time for all.
        registration.addRecipes(KI_PLATE_PRESS_TYPE, PlatePressRecipes.all().stream().map(recipe ->
                new PowerMachineJeiRecipe(recipe.id(), new ItemStack(recipe.input()), ItemStack.EMPTY,
                        new ItemStack(recipe.output()), PlatePressRecipes.KI_COST, PlatePressRecipes.PROCESS_TIME)).toList());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Catalysts list the machine beside its category and let JEI show that category's recipes
        // when the machine item is looked up.
        registration.addRecipeCatalyst(cultivator(), RECIPE_TYPE);
        // All three vault items lead to the same vault assembly category.
        registration.addRecipeCatalyst(ModContent.LESSER_KI_VAULT.get(), VaultAssemblyCategory.TYPE);
        registration.addRecipeCatalyst(ModContent.GREATER_KI_VAULT.get(), VaultAssemblyCategory.TYPE);
        registration.addRecipeCatalyst(ModContent.SUPREME_KI_VAULT.get(), VaultAssemblyCategory.TYPE);
        registration.addRecipeCatalyst(block(SPIRIT_LOOM_ID), SPIRIT_LOOM_TYPE);
        registration.addRecipeCatalyst(block(AGE_ER_ID), AGE_ER_TYPE);
        // ki_forge performs infusing and ki_alloy_forge performs forging, matching the icons
        // chosen in registerCategories.
        registration.addRecipeCatalyst(block(ResourceLocation.parse("ki_cultivation_machinery:ki_forge")), KI_INFUSER_TYPE);
        registration.addRecipeCatalyst(block(ResourceLocation.parse("ki_cultivation_machinery:ki_alloy_forge")), KI_FORGE_TYPE);
        registration.addRecipeCatalyst(block(ResourceLocation.parse("ki_cultivation_machinery:ki_plate_press")), KI_PLATE_PRESS_TYPE);
    }

    /**
     * Builds the id as name + "_ki_crystal" in this mod's namespace; the output id string goes
     * through ResourceLocation.parse, which throws if it is malformed.
     */
    private static CultivatorJeiRecipe recipe(String name, String outputId, int kiCost) {
        return new CultivatorJeiRecipe(
                ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", name + "_ki_crystal"),
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(outputId))),
                kiCost);
    }

    /**
     * Used for both the category icon and the catalyst, so both refer to the same block.
     */
    private static Block cultivator() {
        return BuiltInRegistries.BLOCK.get(CULTIVATOR_ID);
    }

    private static Block block(ResourceLocation id) {
        return BuiltInRegistries.BLOCK.get(id);
    }

    /**
     * Resolves an item id string to a one-item stack at call time.
     */
    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /**
     * Prefixes name with this mod's namespace to form the recipe id; second may be ItemStack.EMPTY
     * for single-input machines.
     */
    private static PowerMachineJeiRecipe power(String name, ItemStack first, ItemStack second, ItemStack output, int ki, int ticks) {
        return new PowerMachineJeiRecipe(ResourceLocation.fromNamespaceAndPath("ki_cultivation_machinery", name),
                first, second, output, ki, ticks);
    }

    /**
     * Two-input variant with a fixed process time of 300 ticks.
     */
    private static PowerMachineJeiRecipe alloy(String name, Item first, Item second, Item output, int ki) {
        return power(name, new ItemStack(first), new ItemStack(second), new ItemStack(output), ki, 300);
    }
}
