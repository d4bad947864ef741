/*
 * Declares, through deferred registers, every block, item, block entity type and creative tab the
 * mod adds, so the game builds each object only when its registry is filled. Static fields run top
 * to bottom: the six registers come first, then holders whose suppliers call get() on earlier
 * block holders, so block items resolve only after blocks exist. A second pair of block and item
 * registers reuses several ids under the kubejs namespace. One block entity type is shared by
 * every machine block across both namespaces. register must hand each register to the mod event
 * bus or none of the holders ever binds.
 */
package com.altarel.kicultivationmachinery;

import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only static fields and helpers; the register fields must stay above every holder field, because
 * the helper calls made during static initialization would otherwise read a register that is still
 * null.
 */
public final class ModContent {
	/**
	 * Every holder made from this register gets an id of the form ki_cultivation_machinery:name,
	 * and that id, not the Java field name, is what saved worlds and recipes refer to.
	 */
	private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "ki_cultivation_machinery");
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "ki_cultivation_machinery");
	/**
	 * These two registers put objects under the kubejs namespace, so the same path, for example
	 * spirit_loom, yields a second, separate object kubejs:spirit_loom beside
	 * ki_cultivation_machinery:spirit_loom.
	 */
	private static final DeferredRegister<Block> LEGACY_BLOCKS = DeferredRegister.create(Registries.BLOCK, "kubejs");
	private static final DeferredRegister<Item> LEGACY_ITEMS = DeferredRegister.create(Registries.ITEM, "kubejs");
	private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "ki_cultivation_machinery");
	private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ki_cultivation_machinery");

	/**
	 * The supplier runs only when block entity types are registered, after blocks, so it can call
	 * get() on every block holder from both block registers. It keeps those whose instance is a
	 * MachineBlock: all nine blocks made by machineBlock plus the three legacy ones, while storage
	 * blocks are plain Block and drop out. Adding a machine through machineBlock in either block
	 * register enrolls it here with no other change; null is passed to build as the data-fixer
	 * type.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MachineTickerBlockEntity>> MACHINE_TICKER = BLOCK_ENTITIES.register("machine_ticker",
			() -> BlockEntityType.Builder.of(MachineTickerBlockEntity::new, Stream.concat(BLOCKS.getEntries().stream(), LEGACY_BLOCKS.getEntries().stream()).map(DeferredHolder::get)
					.filter(block -> block instanceof MachineBlock).toArray(Block[]::new)).build(null));

	/**
	 * Arguments are hardness, blast resistance and a light level from 0 to 15; here 5.0f, 12.0f
	 * and a glow of 7.
	 */
	public static final DeferredHolder<Block, Block> KI_CRYSTAL_CULTIVATOR = BLOCKS.register("ki_crystal_cultivator", () -> machineBlock(5.0f, 12.0f, 7));
	public static final DeferredHolder<Block, Block> SPIRIT_LOOM = BLOCKS.register("spirit_loom", () -> machineBlock(4.0f, 10.0f, 5));
	public static final DeferredHolder<Block, Block> AGE_ER = BLOCKS.register("age_er", () -> machineBlock(4.0f, 10.0f, 4));
	/**
	 * The registry id is ki_forge while the field is KI_INFUSER, and the next line registers
	 * ki_alloy_forge for KI_FORGE; the item holders below use the same ids, so renaming either a
	 * field or an id changes different things.
	 */
	public static final DeferredHolder<Block, Block> KI_INFUSER = BLOCKS.register("ki_forge", () -> machineBlock(6.0f, 18.0f, 11));
	public static final DeferredHolder<Block, Block> KI_FORGE = BLOCKS.register("ki_alloy_forge", () -> machineBlock(7.0f, 22.0f, 13));
	public static final DeferredHolder<Block, Block> KI_PLATE_PRESS = BLOCKS.register("ki_plate_press", () -> machineBlock(7.0f, 22.0f, 10));
	public static final DeferredHolder<Block, Block> MERIDIAN_FURNACE = BLOCKS.register("meridian_furnace", () -> machineBlock(5.0f, 14.0f, 8));
	public static final DeferredHolder<Block, Block> LIQUID_KI_DYNAMO = BLOCKS.register("liquid_ki_dynamo", () -> machineBlock(5.0f, 14.0f, 10));
	public static final DeferredHolder<Block, Block> ASTRAL_KI_SIPHON = BLOCKS.register("astral_ki_siphon", () -> machineBlock(7.0f, 18.0f, 13));
	public static final DeferredHolder<Block, Block> MERIDIAN_RESERVOIR = BLOCKS.register("meridian_reservoir", () -> machineBlock(7.0f, 20.0f, 9));
	/**
	 * Vaults take only a light level; hardness 7.0f and resistance 25.0f are fixed inside
	 * vaultBlock, so all three tiers differ only in glow (5, 9, 13) here.
	 */
	public static final DeferredHolder<Block, Block> LESSER_KI_VAULT = BLOCKS.register("lesser_ki_vault", () -> vaultBlock(5));
	public static final DeferredHolder<Block, Block> GREATER_KI_VAULT = BLOCKS.register("greater_ki_vault", () -> vaultBlock(9));
	public static final DeferredHolder<Block, Block> SUPREME_KI_VAULT = BLOCKS.register("supreme_ki_vault", () -> vaultBlock(13));
	/**
	 * Interface tiers raise hardness, resistance and light together, ending at the maximum light
	 * level of 15 for the supreme tier.
	 */
	public static final DeferredHolder<Block, Block> LESSER_CRYSTAL_INTERFACE = BLOCKS.register("lesser_crystal_interface", () -> crystalBlock(3.0f, 8.0f, 8));
	public static final DeferredHolder<Block, Block> GREATER_CRYSTAL_INTERFACE = BLOCKS.register("greater_crystal_interface", () -> crystalBlock(4.0f, 10.0f, 11));
	public static final DeferredHolder<Block, Block> SUPREME_CRYSTAL_INTERFACE = BLOCKS.register("supreme_crystal_interface", () -> crystalBlock(6.0f, 15.0f, 15));

	/**
	 * storageBlock registers immediately and returns the holder, so only the light level varies
	 * per metal; strength and sound are shared.
	 */
	public static final DeferredHolder<Block, Block> KI_INFUSED_IRON_BLOCK = storageBlock("ki_infused_iron_block", 4);
	public static final DeferredHolder<Block, Block> KI_INFUSED_GOLD_BLOCK = storageBlock("ki_infused_gold_block", 5);
	public static final DeferredHolder<Block, Block> KI_INFUSED_COPPER_BLOCK = storageBlock("ki_infused_copper_block", 4);
	public static final DeferredHolder<Block, Block> KI_INFUSED_NETHERITE_BLOCK = storageBlock("ki_infused_netherite_block", 7);
	public static final DeferredHolder<Block, Block> HARMONIC_KI_ALLOY_BLOCK = storageBlock("harmonic_ki_alloy_block", 6);
	public static final DeferredHolder<Block, Block> CONDUCTIVE_MERIDIAN_ALLOY_BLOCK = storageBlock("conductive_meridian_alloy_block", 7);
	public static final DeferredHolder<Block, Block> ADAMANT_KI_ALLOY_BLOCK = storageBlock("adamant_ki_alloy_block", 8);
	public static final DeferredHolder<Block, Block> VOIDFORGED_KI_ALLOY_BLOCK = storageBlock("voidforged_ki_alloy_block", 10);
	public static final DeferredHolder<Block, Block> CELESTIAL_KI_ALLOY_BLOCK = storageBlock("celestial_ki_alloy_block", 12);

	/**
	 * These three use a plain BlockItem and so carry no description string, unlike the machines
	 * registered through machineItem below.
	 */
	public static final DeferredHolder<Item, Item> KI_CRYSTAL_CULTIVATOR_ITEM = blockItem(ITEMS, "ki_crystal_cultivator", KI_CRYSTAL_CULTIVATOR);
	public static final DeferredHolder<Item, Item> SPIRIT_LOOM_ITEM = blockItem(ITEMS, "spirit_loom", SPIRIT_LOOM);
	public static final DeferredHolder<Item, Item> AGE_ER_ITEM = blockItem(ITEMS, "age_er", AGE_ER);
	/**
	 * The description string is passed to KiMachineBlockItem; the numbers written in these strings
	 * (rates, capacities, ranges) are text only and are not read by anything in this code.
	 */
	public static final DeferredHolder<Item, Item> KI_INFUSER_ITEM = machineItem("ki_forge", KI_INFUSER, "Infuses metal ingots with networked Machine Ki. Accepts four machinery upgrades.");
	public static final DeferredHolder<Item, Item> KI_FORGE_ITEM = machineItem("ki_alloy_forge", KI_FORGE, "Forges two Ki-infused ingots into a harmonic alloy. Upgrade slots are manual-only.");
	public static final DeferredHolder<Item, Item> KI_PLATE_PRESS_ITEM = machineItem("ki_plate_press", KI_PLATE_PRESS, "Compresses one installed modded ingot into one matching plate using Machine Ki.");
	/**
	 * The item is registered, so existing stacks keep their id, but the creative tab below does
	 * not list it.
	 */
	public static final DeferredHolder<Item, Item> MERIDIAN_FURNACE_ITEM = machineItem("meridian_furnace", MERIDIAN_FURNACE, "Legacy block: place it once to convert it into a Ki Forge.");
	public static final DeferredHolder<Item, Item> LIQUID_KI_DYNAMO_ITEM = machineItem("liquid_ki_dynamo", LIQUID_KI_DYNAMO, "Converts Liquid Ki into 2,000 Machine Ki/t and buffers 2,000,000 Ki.");
	public static final DeferredHolder<Item, Item> ASTRAL_KI_SIPHON_ITEM = machineItem("astral_ki_siphon", ASTRAL_KI_SIPHON, "Draws ambient Ki from the current dimension; distant realms yield more.");
	public static final DeferredHolder<Item, Item> MERIDIAN_RESERVOIR_ITEM = machineItem("meridian_reservoir", MERIDIAN_RESERVOIR, "A 64,000,000 Ki storage nexus that accepts and supplies crystal networks.");
	/**
	 * Each vault item pairs its block with a KiPowerKind constant; the block is fetched inside the
	 * supplier so the lookup waits until items are registered.
	 */
	public static final DeferredHolder<Item, Item> LESSER_KI_VAULT_ITEM = ITEMS.register("lesser_ki_vault", () -> new KiVaultItem(LESSER_KI_VAULT.get(), KiPowerKind.LESSER_KI_VAULT));
	public static final DeferredHolder<Item, Item> GREATER_KI_VAULT_ITEM = ITEMS.register("greater_ki_vault", () -> new KiVaultItem(GREATER_KI_VAULT.get(), KiPowerKind.GREATER_KI_VAULT));
	public static final DeferredHolder<Item, Item> SUPREME_KI_VAULT_ITEM = ITEMS.register("supreme_ki_vault", () -> new KiVaultItem(SUPREME_KI_VAULT.get(), KiPowerKind.SUPREME_KI_VAULT));
	public static final DeferredHolder<Item, Item> LESSER_CRYSTAL_INTERFACE_ITEM = machineItem("lesser_crystal_interface", LESSER_CRYSTAL_INTERFACE, "Place against a machine: transfers 1,000 Ki/t from sources within 24 blocks.");
	public static final DeferredHolder<Item, Item> GREATER_CRYSTAL_INTERFACE_ITEM = machineItem("greater_crystal_interface", GREATER_CRYSTAL_INTERFACE, "Place against a machine: transfers 8,000 Ki/t from sources within 96 blocks.");
	public static final DeferredHolder<Item, Item> SUPREME_CRYSTAL_INTERFACE_ITEM = machineItem("supreme_crystal_interface", SUPREME_CRYSTAL_INTERFACE, "Transfer-only relay: 32,000 Ki/t, unlimited range between Supreme interfaces, including other dimensions.");
	/**
	 * Crystals use KiCrystalItem with a description string and default properties; the legacy
	 * crystals further down use the same class under the kubejs namespace.
	 */
	public static final DeferredHolder<Item, Item> LESSER_KI_CRYSTAL = ITEMS.register("lesser_ki_crystal",
			() -> new KiCrystalItem(new Item.Properties(), "Condensed from 1,000 player Ki; liquefies into 1,000 mB of Liquid Ki."));
	public static final DeferredHolder<Item, Item> GREATER_KI_CRYSTAL = ITEMS.register("greater_ki_crystal",
			() -> new KiCrystalItem(new Item.Properties(), "Contains the Ki of four Lesser Ki Crystals."));
	public static final DeferredHolder<Item, Item> SUPREME_KI_CRYSTAL = ITEMS.register("supreme_ki_crystal",
			() -> new KiCrystalItem(new Item.Properties(), "Contains the Ki of four Greater Ki Crystals."));
	/**
	 * Plain items with no behavior of their own; what they do comes only from code or data that
	 * refers to these ids.
	 */
	public static final DeferredHolder<Item, Item> KI_INFUSED_IRON_INGOT = ITEMS.register("ki_infused_iron_ingot", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> KI_INFUSED_GOLD_INGOT = ITEMS.register("ki_infused_gold_ingot", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> KI_INFUSED_COPPER_INGOT = ITEMS.register("ki_infused_copper_ingot", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> KI_INFUSED_DIAMOND = ITEMS.register("ki_infused_diamond", () -> new Item(new Item.Properties()));
	/**
	 * fireResistant lets the dropped item survive fire and lava; it is set here for netherite,
	 * voidforged and celestial, matching the true flags given to their nuggets and blocks.
	 */
	public static final DeferredHolder<Item, Item> KI_INFUSED_NETHERITE_INGOT = ITEMS.register("ki_infused_netherite_ingot", () -> new Item(new Item.Properties().fireResistant()));
	public static final DeferredHolder<Item, Item> HARMONIC_KI_ALLOY_INGOT = ITEMS.register("harmonic_ki_alloy_ingot", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> CONDUCTIVE_MERIDIAN_ALLOY_INGOT = ITEMS.register("conductive_meridian_alloy_ingot", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> ADAMANT_KI_ALLOY_INGOT = ITEMS.register("adamant_ki_alloy_ingot", () -> new Item(new Item.Properties()));
	public static final DeferredHolder<Item, Item> VOIDFORGED_KI_ALLOY_INGOT = ITEMS.register("voidforged_ki_alloy_ingot", () -> new Item(new Item.Properties().fireResistant()));
	public static final DeferredHolder<Item, Item> CELESTIAL_KI_ALLOY_INGOT = ITEMS.register("celestial_ki_alloy_ingot", () -> new Item(new Item.Properties().fireResistant()));
	/**
	 * Both items combine EPIC rarity, which colors the name, with fire resistance.
	 */
	public static final DeferredHolder<Item, Item> STARFORGED_BOSS_ESSENCE = ITEMS.register("starforged_boss_essence",
			() -> new Item(new Item.Properties().rarity(Rarity.EPIC).fireResistant()));
	public static final DeferredHolder<Item, Item> TWILIGHT_SOVEREIGN_CREST = ITEMS.register("twilight_sovereign_crest",
			() -> new Item(new Item.Properties().rarity(Rarity.EPIC).fireResistant()));
	/**
	 * The boolean picks fire resistance; true only for the netherite, voidforged and celestial
	 * nuggets.
	 */
	public static final DeferredHolder<Item, Item> KI_INFUSED_IRON_NUGGET = materialItem("ki_infused_iron_nugget", false);
	public static final DeferredHolder<Item, Item> KI_INFUSED_GOLD_NUGGET = materialItem("ki_infused_gold_nugget", false);
	public static final DeferredHolder<Item, Item> KI_INFUSED_COPPER_NUGGET = materialItem("ki_infused_copper_nugget", false);
	public static final DeferredHolder<Item, Item> KI_INFUSED_NETHERITE_NUGGET = materialItem("ki_infused_netherite_nugget", true);
	public static final DeferredHolder<Item, Item> HARMONIC_KI_ALLOY_NUGGET = materialItem("harmonic_ki_alloy_nugget", false);
	public static final DeferredHolder<Item, Item> CONDUCTIVE_MERIDIAN_ALLOY_NUGGET = materialItem("conductive_meridian_alloy_nugget", false);
	public static final DeferredHolder<Item, Item> ADAMANT_KI_ALLOY_NUGGET = materialItem("adamant_ki_alloy_nugget", false);
	public static final DeferredHolder<Item, Item> VOIDFORGED_KI_ALLOY_NUGGET = materialItem("voidforged_ki_alloy_nugget", true);
	public static final DeferredHolder<Item, Item> CELESTIAL_KI_ALLOY_NUGGET = materialItem("celestial_ki_alloy_nugget", true);

	/**
	 * storageItem ties each item to the block holder of the same name; the fire-resistance flags
	 * follow the same three materials as the ingots and nuggets.
	 */
	public static final DeferredHolder<Item, Item> KI_INFUSED_IRON_BLOCK_ITEM = storageItem("ki_infused_iron_block", KI_INFUSED_IRON_BLOCK, false);
	public static final DeferredHolder<Item, Item> KI_INFUSED_GOLD_BLOCK_ITEM = storageItem("ki_infused_gold_block", KI_INFUSED_GOLD_BLOCK, false);
	public static final DeferredHolder<Item, Item> KI_INFUSED_COPPER_BLOCK_ITEM = storageItem("ki_infused_copper_block", KI_INFUSED_COPPER_BLOCK, false);
	public static final DeferredHolder<Item, Item> KI_INFUSED_NETHERITE_BLOCK_ITEM = storageItem("ki_infused_netherite_block", KI_INFUSED_NETHERITE_BLOCK, true);
	public static final DeferredHolder<Item, Item> HARMONIC_KI_ALLOY_BLOCK_ITEM = storageItem("harmonic_ki_alloy_block", HARMONIC_KI_ALLOY_BLOCK, false);
	public static final DeferredHolder<Item, Item> CONDUCTIVE_MERIDIAN_ALLOY_BLOCK_ITEM = storageItem("conductive_meridian_alloy_block", CONDUCTIVE_MERIDIAN_ALLOY_BLOCK, false);
	public static final DeferredHolder<Item, Item> ADAMANT_KI_ALLOY_BLOCK_ITEM = storageItem("adamant_ki_alloy_block", ADAMANT_KI_ALLOY_BLOCK, false);
	public static final DeferredHolder<Item, Item> VOIDFORGED_KI_ALLOY_BLOCK_ITEM = storageItem("voidforged_ki_alloy_block", VOIDFORGED_KI_ALLOY_BLOCK, true);
	public static final DeferredHolder<Item, Item> CELESTIAL_KI_ALLOY_BLOCK_ITEM = storageItem("celestial_ki_alloy_block", CELESTIAL_KI_ALLOY_BLOCK, true);

	/**
	 * The tier number is handed to MachineUpgradeItem together with the upgrade type; speed and
	 * efficiency each use tiers 1 to 3.
	 */
	public static final DeferredHolder<Item, Item> SPEED_UPGRADE_1 = speedUpgrade("speed_upgrade_1", 1);
	public static final DeferredHolder<Item, Item> SPEED_UPGRADE_2 = speedUpgrade("speed_upgrade_2", 2);
	public static final DeferredHolder<Item, Item> SPEED_UPGRADE_3 = speedUpgrade("speed_upgrade_3", 3);
	public static final DeferredHolder<Item, Item> EFFICIENCY_UPGRADE_1 = efficiencyUpgrade("efficiency_upgrade_1", 1);
	public static final DeferredHolder<Item, Item> EFFICIENCY_UPGRADE_2 = efficiencyUpgrade("efficiency_upgrade_2", 2);
	public static final DeferredHolder<Item, Item> EFFICIENCY_UPGRADE_3 = efficiencyUpgrade("efficiency_upgrade_3", 3);

	/**
	 * These legacy blocks must keep the same strength and light as their main-namespace twins
	 * (KI_CRYSTAL_CULTIVATOR, SPIRIT_LOOM, AGE_ER), since nothing here ties the two sets of numbers
	 * together.
	 */
	public static final DeferredHolder<Block, Block> LEGACY_CULTIVATOR = LEGACY_BLOCKS.register("ki_crystal_cultivator", () -> machineBlock(5.0f, 12.0f, 7));
	public static final DeferredHolder<Block, Block> LEGACY_LOOM = LEGACY_BLOCKS.register("spirit_loom", () -> machineBlock(4.0f, 10.0f, 5));
	public static final DeferredHolder<Block, Block> LEGACY_AGE_ER = LEGACY_BLOCKS.register("age_er", () -> machineBlock(4.0f, 10.0f, 4));
	/**
	 * Passing LEGACY_ITEMS as the register makes these kubejs-namespaced block items point at the
	 * legacy blocks rather than the main ones.
	 */
	public static final DeferredHolder<Item, Item> LEGACY_CULTIVATOR_ITEM = blockItem(LEGACY_ITEMS, "ki_crystal_cultivator", LEGACY_CULTIVATOR);
	public static final DeferredHolder<Item, Item> LEGACY_LOOM_ITEM = blockItem(LEGACY_ITEMS, "spirit_loom", LEGACY_LOOM);
	public static final DeferredHolder<Item, Item> LEGACY_AGE_ER_ITEM = blockItem(LEGACY_ITEMS, "age_er", LEGACY_AGE_ER);
	/**
	 * Legacy crystals are KiCrystalItem instances whose description is a short label rather than
	 * the explanatory text of the main crystals.
	 */
	public static final DeferredHolder<Item, Item> LEGACY_LESSER = legacyCrystal("lesser_ki_crystal", "Legacy Lesser Ki Crystal");
	public static final DeferredHolder<Item, Item> LEGACY_GREATER = legacyCrystal("greater_ki_crystal", "Legacy Greater Ki Crystal");
	public static final DeferredHolder<Item, Item> LEGACY_SUPREME = legacyCrystal("supreme_ki_crystal", "Legacy Supreme Ki Crystal");

	/**
	 * The title is a translation key, and the icon supplier is called lazily, so the cultivator
	 * item only needs to exist when the tab is first drawn.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("main", () -> CreativeModeTab.builder()
			.title(Component.translatable("itemGroup.ki_cultivation_machinery"))
			.icon(() -> new ItemStack(KI_CRYSTAL_CULTIVATOR_ITEM.get()))
			.displayItems((parameters, output) -> {
				// Entries appear in the tab in this exact order; the meridian furnace item and
				// every kubejs entry are absent, so a new item shows up in the tab only if a line
				// is added here.
				output.accept(KI_CRYSTAL_CULTIVATOR_ITEM.get());
				output.accept(SPIRIT_LOOM_ITEM.get());
				output.accept(AGE_ER_ITEM.get());
				output.accept(KI_INFUSER_ITEM.get());
				output.accept(KI_FORGE_ITEM.get());
				output.accept(KI_PLATE_PRESS_ITEM.get());
				output.accept(LIQUID_KI_DYNAMO_ITEM.get());
				output.accept(ASTRAL_KI_SIPHON_ITEM.get());
				output.accept(MERIDIAN_RESERVOIR_ITEM.get());
				output.accept(LESSER_KI_VAULT_ITEM.get());
				output.accept(GREATER_KI_VAULT_ITEM.get());
				output.accept(SUPREME_KI_VAULT_ITEM.get());
				output.accept(LESSER_CRYSTAL_INTERFACE_ITEM.get());
				output.accept(GREATER_CRYSTAL_INTERFACE_ITEM.get());
				output.accept(SUPREME_CRYSTAL_INTERFACE_ITEM.get());
				output.accept(LESSER_KI_CRYSTAL.get());
				output.accept(GREATER_KI_CRYSTAL.get());
				output.accept(SUPREME_KI_CRYSTAL.get());
				output.accept(KI_INFUSED_IRON_INGOT.get());
				output.accept(KI_INFUSED_GOLD_INGOT.get());
				output.accept(KI_INFUSED_COPPER_INGOT.get());
				output.accept(KI_INFUSED_DIAMOND.get());
				output.accept(KI_INFUSED_NETHERITE_INGOT.get());
				output.accept(HARMONIC_KI_ALLOY_INGOT.get());
				output.accept(CONDUCTIVE_MERIDIAN_ALLOY_INGOT.get());
				output.accept(ADAMANT_KI_ALLOY_INGOT.get());
				output.accept(VOIDFORGED_KI_ALLOY_INGOT.get());
				output.accept(CELESTIAL_KI_ALLOY_INGOT.get());
				output.accept(STARFORGED_BOSS_ESSENCE.get());
				output.accept(TWILIGHT_SOVEREIGN_CREST.get());
				output.accept(KI_INFUSED_IRON_NUGGET.get());
				output.accept(KI_INFUSED_GOLD_NUGGET.get());
				output.accept(KI_INFUSED_COPPER_NUGGET.get());
				output.accept(KI_INFUSED_NETHERITE_NUGGET.get());
				output.accept(HARMONIC_KI_ALLOY_NUGGET.get());
				output.accept(CONDUCTIVE_MERIDIAN_ALLOY_NUGGET.get());
				output.accept(ADAMANT_KI_ALLOY_NUGGET.get());
				output.accept(VOIDFORGED_KI_ALLOY_NUGGET.get());
				output.accept(CELESTIAL_KI_ALLOY_NUGGET.get());
				output.accept(KI_INFUSED_IRON_BLOCK_ITEM.get());
				output.accept(KI_INFUSED_GOLD_BLOCK_ITEM.get());
				output.accept(KI_INFUSED_COPPER_BLOCK_ITEM.get());
				output.accept(KI_INFUSED_NETHERITE_BLOCK_ITEM.get());
				output.accept(HARMONIC_KI_ALLOY_BLOCK_ITEM.get());
				output.accept(CONDUCTIVE_MERIDIAN_ALLOY_BLOCK_ITEM.get());
				output.accept(ADAMANT_KI_ALLOY_BLOCK_ITEM.get());
				output.accept(VOIDFORGED_KI_ALLOY_BLOCK_ITEM.get());
				output.accept(CELESTIAL_KI_ALLOY_BLOCK_ITEM.get());
				output.accept(SPEED_UPGRADE_1.get());
				output.accept(SPEED_UPGRADE_2.get());
				output.accept(SPEED_UPGRADE_3.get());
				output.accept(EFFICIENCY_UPGRADE_1.get());
				output.accept(EFFICIENCY_UPGRADE_2.get());
				output.accept(EFFICIENCY_UPGRADE_3.get());
			})
			.build());

	/**
	 * Private and empty so the class is never instantiated; everything is reached through static
	 * fields.
	 */
	private ModContent() {
	}

	/**
	 * Must be called once with the mod event bus during mod construction; a register left off this
	 * list keeps its holders unbound, so any get() on them fails.
	 */
	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		LEGACY_BLOCKS.register(bus);
		LEGACY_ITEMS.register(bus);
		BLOCK_ENTITIES.register(bus);
		TABS.register(bus);
	}

	/**
	 * lightLevel ignores the state and always returns the captured value, so light is constant per
	 * block; noOcclusion stops the block from hiding neighboring faces, and drops need the correct
	 * tool.
	 */
	private static Block machineBlock(float hardness, float resistance, int light) {
		return new MachineBlock(BlockBehaviour.Properties.of()
				.strength(hardness, resistance)
				.sound(SoundType.STONE)
				.requiresCorrectToolForDrops()
				.noOcclusion()
				.lightLevel(state -> light));
	}

	/**
	 * Same pattern as machineBlock with metal sounds and fixed strength, building a KiVaultBlock
	 * instead.
	 */
	private static Block vaultBlock(int light) {
		return new KiVaultBlock(BlockBehaviour.Properties.of()
				.strength(7.0f, 25.0f)
				.sound(SoundType.METAL)
				.requiresCorrectToolForDrops()
				.noOcclusion()
				.lightLevel(state -> light));
	}

	/**
	 * Uses amethyst sounds and builds a CrystalInterfaceBlock; hardness and resistance come from
	 * the caller so the three interface tiers can differ.
	 */
	private static Block crystalBlock(float hardness, float resistance, int light) {
		return new CrystalInterfaceBlock(BlockBehaviour.Properties.of()
				.strength(hardness, resistance)
				.sound(SoundType.AMETHYST)
				.requiresCorrectToolForDrops()
				.noOcclusion()
				.lightLevel(state -> light));
	}

	/**
	 * Unlike the machine helpers, this one registers as well as builds, and leaves out
	 * noOcclusion, so storage blocks stay normal occluding cubes.
	 */
	private static DeferredHolder<Block, Block> storageBlock(String name, int light) {
		return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.of()
				.strength(6.0f, 12.0f)
				.sound(SoundType.METAL)
				.requiresCorrectToolForDrops()
				.lightLevel(state -> light)));
	}

	/**
	 * Builds a plain Item, adding fire resistance only when the flag is true.
	 */
	private static DeferredHolder<Item, Item> materialItem(String name, boolean fireResistant) {
		return ITEMS.register(name, () -> new Item(fireResistant ? new Item.Properties().fireResistant() : new Item.Properties()));
	}

	/**
	 * The block holder is resolved inside the supplier, so the item can be declared before its
	 * block object exists.
	 */
	private static DeferredHolder<Item, Item> storageItem(String name, DeferredHolder<Block, Block> block, boolean fireResistant) {
		return ITEMS.register(name, () -> new BlockItem(block.get(), fireResistant ? new Item.Properties().fireResistant() : new Item.Properties()));
	}

	/**
	 * Takes the register as a parameter so the same helper serves both the main and the kubejs
	 * item namespaces.
	 */
	private static DeferredHolder<Item, Item> blockItem(DeferredRegister<Item> register, String name, DeferredHolder<Block, Block> block) {
		return register.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
	}

	/**
	 * Always registers into LEGACY_ITEMS, so the name becomes a kubejs id.
	 */
	private static DeferredHolder<Item, Item> legacyCrystal(String name, String description) {
		return LEGACY_ITEMS.register(name, () -> new KiCrystalItem(new Item.Properties(), description));
	}

	/**
	 * Always registers into the main ITEMS register, wrapping the block in a KiMachineBlockItem
	 * that carries the description.
	 */
	private static DeferredHolder<Item, Item> machineItem(String name, DeferredHolder<Block, Block> block, String description) {
		return ITEMS.register(name, () -> new KiMachineBlockItem(block.get(), new Item.Properties(), description));
	}

	/**
	 * Fixes the upgrade type to SPEED; only the tier passed by the caller varies.
	 */
	private static DeferredHolder<Item, Item> speedUpgrade(String name, int tier) {
		return ITEMS.register(name, () -> new MachineUpgradeItem(new Item.Properties(), MachineUpgradeItem.Type.SPEED, tier));
	}

	/**
	 * Same as speedUpgrade but with the EFFICIENCY type.
	 */
	private static DeferredHolder<Item, Item> efficiencyUpgrade(String name, int tier) {
		return ITEMS.register(name, () -> new MachineUpgradeItem(new Item.Properties(), MachineUpgradeItem.Type.EFFICIENCY, tier));
	}
}
