/*
 * Declares the mod's currency as plain items with no custom behaviour: three coins and seven
 * notes. All of them are queued on one deferred item register tied to the mod id.
 */
package com.zaltafen.outbackcore.item;

import com.zaltafen.outbackcore.OutbackCore;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OutbackItems {
    private OutbackItems() {}

    /**
     * Each registerSimpleItem call only queues an entry. The items exist once this register has
     * been added to the mod event bus, and calling get() on a supplier before registry setup has
     * run fails.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(OutbackCore.MOD_ID);

    // =========================================================
    // COINS
    // =========================================================

    public static final Supplier<Item> COIN_50C = ITEMS.registerSimpleItem("coin_50c");
    /**
     * The string passed is the registry path, so the full id is the mod id plus this name, and it
     * must stay a valid lowercase path.
     */
    public static final Supplier<Item> COIN_1_DOLLAR = ITEMS.registerSimpleItem("coin_1_dollar");
    public static final Supplier<Item> COIN_2_DOLLAR = ITEMS.registerSimpleItem("coin_2_dollar");

    // =========================================================
    // NOTES
    // =========================================================

    public static final Supplier<Item> NOTE_5_DOLLAR = ITEMS.registerSimpleItem("note_5_dollar");
    public static final Supplier<Item> NOTE_10_DOLLAR = ITEMS.registerSimpleItem("note_10_dollar");
    public static final Supplier<Item> NOTE_20_DOLLAR = ITEMS.registerSimpleItem("note_20_dollar");
    public static final Supplier<Item> NOTE_50_DOLLAR = ITEMS.registerSimpleItem("note_50_dollar");
    public static final Supplier<Item> NOTE_100_DOLLAR = ITEMS.registerSimpleItem("note_100_dollar");
    public static final Supplier<Item> NOTE_1000_DOLLAR = ITEMS.registerSimpleItem("note_1000_dollar");
    public static final Supplier<Item> NOTE_10000_DOLLAR = ITEMS.registerSimpleItem("note_10000_dollar");
}
