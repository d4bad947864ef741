/*
 * Server-wide store of Ki channels held in the overworld's saved data, so every dimension sees the
 * same instance. Each channel id keys a long balance, a display name, an optional owner and a set
 * of members. Ids come from a counter starting at 1, and deleting a channel does not lower it, so
 * ids are not handed out twice. Channels with no owner count as legacy: nobody can access them
 * until recoverLegacy assigns an owner. Every mutating method calls setDirty so save() writes the
 * maps to NBT, and load() rebuilds them with clamped values.
 */
package com.altarel.kicultivationmachinery;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class KiNetworkSavedData extends SavedData {
    private static final String DATA_NAME = "ki_cultivation_machinery_network";
    /**
     * The factory builds an empty instance for a new world and uses load() when saved data exists.
     */
    private static final Factory<KiNetworkSavedData> FACTORY = new Factory<>(KiNetworkSavedData::new, KiNetworkSavedData::load, DataFixTypes.LEVEL);
    /**
     * Its key set defines which channels exist; the other maps are keyed by the same ids.
     */
    private final Map<Integer, Long> channels = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    private final Map<Integer, UUID> owners = new HashMap<>();
    private final Map<Integer, Set<UUID>> members = new HashMap<>();
    private int nextId = 1;

    public static KiNetworkSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) throw new IllegalStateException("Overworld is unavailable");
        return overworld.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public int createChannel(UUID owner) {
        // Returns 0 as the failure value: null owner, counter past 30000, or 32 channels already
        // owned. The default name counts the owner's channels before this one is added, so an
        // owner with two channels gets "Channel 3".
        if (owner == null || nextId > 30_000 || owners.values().stream().filter(owner::equals).count() >= 32) return 0;
        int id = nextId++;
        channels.put(id, 0L);
        long ordinal = owners.values().stream().filter(owner::equals).count() + 1;
        owners.put(id, owner);
        names.put(id, "Channel " + ordinal);
        setDirty();
        return id;
    }
    /**
     * Ids the player owns or is a member of, sorted ascending and capped at 256.
     */
    public List<Integer> ids(UUID player) { return channels.keySet().stream().filter(id -> canAccess(id, player)).sorted().limit(256).toList(); }
    public boolean isOwner(int id, UUID player) { return player != null && player.equals(owners.get(id)); }
    /**
     * Only the owner may delete, and only while the balance is exactly zero.
     */
    public boolean deleteChannel(int id, UUID actor) { if (!isOwner(id, actor) || stored(id) != 0L) return false; channels.remove(id); names.remove(id); owners.remove(id); members.remove(id); setDirty(); return true; }

    /**
     * Requiring an owner entry makes legacy channels inaccessible even to their listed members.
     */
    public boolean canAccess(int id, UUID player) { return player != null && owners.containsKey(id) && (isOwner(id, player) || members.getOrDefault(id, Set.of()).contains(player)); }
    public boolean share(int id, UUID actor, UUID player, boolean allow) {
        // Owners cannot add or remove themselves. The method returns true when the set did not
        // change, and false only for refusals. A new member is refused once the group holds 32.
        if (!isOwner(id, actor) || player == null || actor.equals(player)) return false;
        Set<UUID> group = members.computeIfAbsent(id, ignored -> new HashSet<>());
        if (allow && !group.contains(player) && group.size() >= 32) return false;
        boolean changed = allow ? group.add(player) : group.remove(player);
        if (changed) setDirty();
        return true;
    }
    /**
     * Non-owners get an empty set rather than a failure.
     */
    public Set<UUID> members(int id, UUID actor) { return isOwner(id, actor) ? Set.copyOf(members.getOrDefault(id, Set.of())) : Set.of(); }
    public boolean recoverLegacy(int id, UUID newOwner) {
        // Only existing ownerless channels can be recovered, so an owned channel cannot be taken
        // over this way.
        if (!channels.containsKey(id) || owners.containsKey(id) || newOwner == null) return false;
        owners.put(id, newOwner);
        setDirty();
        return true;
    }
    public List<Integer> legacyIds() { return channels.keySet().stream().filter(id -> !owners.containsKey(id)).sorted().toList(); }

    /**
     * The fallback uses the id, so it can differ from the ordinal-based default given at creation.
     */
    public String name(int id) { return names.getOrDefault(id, "Channel " + id); }
    public Map<Integer, String> names(UUID player) { Map<Integer, String> visible = new LinkedHashMap<>(); ids(player).forEach(id -> visible.put(id, name(id))); return Map.copyOf(visible); }
    public void rename(int id, UUID actor, String requested) {
        if (!isOwner(id, actor)) return;
        // Strips control characters and the section sign, then trims, so "  §cFire\n " becomes
        // "cFire". The result is cut to 24 characters, and a blank result falls back to "Channel
        // <id>".
        String cleaned = requested == null ? "" : requested.replaceAll("[\\p{Cntrl}§]", "").trim();
        if (cleaned.length() > 24) cleaned = cleaned.substring(0, 24);
        names.put(id, cleaned.isBlank() ? "Channel " + id : cleaned);
        setDirty();
    }

    public long stored(int id) { return channels.getOrDefault(id, 0L); }

    public long insert(int id, long amount) {
        if (!channels.containsKey(id) || amount <= 0) return 0;
        long before = channels.get(id);
        // Caps the addition to avoid long overflow: with before at Long.MAX_VALUE - 5 and amount
        // 10, only 5 is accepted.
        long accepted = Math.min(amount, Long.MAX_VALUE - before);
        if (accepted > 0) { channels.put(id, before + accepted); setDirty(); }
        return accepted;
    }

    public long extract(int id, long amount) {
        // A missing id reads as 0 stored, so extracting from it returns 0 without changing
        // anything.
        if (amount <= 0) return 0;
        long extracted = Math.min(amount, stored(id));
        if (extracted > 0) { channels.put(id, stored(id) - extracted); setDirty(); }
        return extracted;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Persisting the counter keeps deleted ids from being reissued after a reload.
        tag.putInt("NextId", nextId);
        ListTag list = new ListTag();
        channels.forEach((id, ki) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Id", id);
            entry.putLong("Ki", ki);
            // name(id) writes the fallback when no name is stored, so every entry carries a Name.
            entry.putString("Name", name(id));
            // Legacy channels are written without Owner, and load() keeps them ownerless.
            if (owners.containsKey(id)) entry.putUUID("Owner", owners.get(id));
            ListTag shared = new ListTag();
            for (UUID member : members.getOrDefault(id, Set.of())) { CompoundTag user = new CompoundTag(); user.putUUID("Player", member); shared.add(user); }
            entry.put("Members", shared);
            list.add(entry);
        });
        tag.put("Channels", list);
        return tag;
    }

    private static KiNetworkSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        KiNetworkSavedData data = new KiNetworkSavedData();
        // Clamped to at least 1, then raised further by the loaded ids below.
        data.nextId = Math.max(1, tag.getInt("NextId"));
        ListTag list = tag.getList("Channels", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Ids below 1 become 1 and negative balances become 0. A later entry with the same id
            // overwrites an earlier one.
            data.channels.put(Math.max(1, entry.getInt("Id")), Math.max(0L, entry.getLong("Ki")));
            int id = Math.max(1, entry.getInt("Id"));
            data.names.put(id, entry.contains("Name") ? entry.getString("Name") : "Channel " + id);
            // Keeps the counter above the highest loaded id even if NextId was missing or low.
            data.nextId = Math.max(data.nextId, id + 1);
            if (entry.hasUUID("Owner")) data.owners.put(id, entry.getUUID("Owner"));
            Set<UUID> members = new HashSet<>();
            ListTag shared = entry.getList("Members", Tag.TAG_COMPOUND);
            // Reads at most the first 32 member entries and skips any without a UUID, matching the
            // cap enforced by share().
            for (int j = 0; j < Math.min(32, shared.size()); j++) { CompoundTag user = shared.getCompound(j); if (user.hasUUID("Player")) members.add(user.getUUID("Player")); }
            data.members.put(id, members);
        }
        return data;
    }
}
