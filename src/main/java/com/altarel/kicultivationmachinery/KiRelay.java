/*
 * Runs one round of interface-to-interface energy transport across every server level. tick()
 * collects each loaded, accessible crystal interface from PowerSavedData, sorting output-mode
 * interfaces into a list and grouping input-mode ones by channel. Each output is then paired with
 * in-range inputs on its channel. Energy is pulled from blocks next to the input interface and
 * pushed into blocks next to the output interface through move(), which simulates before it
 * commits. Endpoints are rebuilt on every call, so each interface's transfer budget starts fresh
 * each tick.
 */
package com.altarel.kicultivationmachinery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class KiRelay {
    private KiRelay() { }

    /**
     * Holds a snapshot of one interface for a single tick, and remaining is the budget it still
     * has left to move.
     */
    private static final class Endpoint {
        final ServerLevel level;
        final BlockPos pos;
        final PowerSavedData.State state;
        final KiPowerKind kind;
        int remaining;
        Endpoint(ServerLevel level, BlockPos pos, PowerSavedData.State state, KiPowerKind kind) {
            this.level = level; this.pos = pos; this.state = state; this.kind = kind;
            // The budget is the transfer rate times this position's speed multiplier from
            // UpgradeSavedData, rounded, capped at Integer.MAX_VALUE and at least 1. For example,
            // a lesser interface (1,000) with a 1.5 multiplier gets 1,500.
            this.remaining = Math.max(1, (int) Math.min(Integer.MAX_VALUE, Math.round(kind.transferRate() * UpgradeSavedData.get(level).getOrCreate(pos).speedMultiplier())));
        }
    }

    /**
     * Across dimensions, only two supreme interfaces can link. Within a dimension, the smaller
     * range of the two applies. For example, a lesser (24) and a greater (96) interface link only
     * while their squared distance is at most 576.
     */
    public static boolean inRange(KiPowerKind a, KiPowerKind b, boolean sameDimension, double distanceSquared) {
        if (!sameDimension) return a.isCrossDimensional() && b.isCrossDimensional();
        long range = Math.min(a.range(), b.range());
        return distanceSquared <= range * range;
    }

    /** Simulates first, then moves the accepted amount and returns anything the target did not take to the source. */
    public static int move(IEnergyStorage source, IEnergyStorage target, int limit) {
        // Two ports on the same vault formation would move Ki within one bank, so such a pair
        // moves nothing. instanceof is false for null, so this check can come before the null
        // tests.
        if (source instanceof KiVaultFormation.Port a && target instanceof KiVaultFormation.Port b && a.sameBank(b)) return 0;
        if (source == null || target == null || source == target || limit <= 0 || !source.canExtract() || !target.canReceive()) return 0;
        // The simulated offer is capped by what the source can give, and the simulated acceptance
        // is capped by that offer, so the real extraction below never exceeds what the target said
        // it would take.
        int offered = source.extractEnergy(limit, true);
        int accepted = target.receiveEnergy(offered, true);
        if (accepted <= 0) return 0;

        int extracted = source.extractEnergy(accepted, false);
        int delivered = target.receiveEnergy(extracted, false);
        // If the target takes less on commit than it did in the simulation, the surplus goes back
        // to the source. The caller's budgets are still charged the full extracted amount.
        if (delivered < extracted) source.receiveEnergy(extracted - delivered, false);
        return extracted;
    }

    public static void tick(MinecraftServer server) {
        var network = KiNetworkSavedData.get(server);
        Map<Integer, List<Endpoint>> inputs = new HashMap<>();
        List<Endpoint> outputs = new ArrayList<>();

        for (ServerLevel level : server.getAllLevels()) for (var entry : PowerSavedData.get(level).entries()) {
            var state = entry.getValue(); var pos = BlockPos.of(entry.getKey());
            // Interfaces in unloaded chunks are skipped, and so are those whose owner is refused
            // access to their channel by KiNetworkSavedData.
            if (!level.isLoaded(pos) || !network.canAccess(state.channel(), state.interfaceOwner())) continue;
            KiPowerKind kind = KiPowerKind.from(level.getBlockState(pos).getBlock());
            // PowerSavedData also holds entries for non-interface blocks such as vaults, and stale
            // positions can hold other blocks, so only real interfaces go on.
            if (kind == null || !kind.isInterface()) continue;
            // Output mode with auto output makes the interface an output, and input mode with auto
            // input makes it an input keyed by channel. An interface in neither case takes no part
            // this tick.
            if (state.outputMode() && state.autoOutput()) outputs.add(new Endpoint(level, pos, state, kind));
            else if (!state.outputMode() && state.autoInput()) inputs.computeIfAbsent(state.channel(), ignored -> new ArrayList<>()).add(new Endpoint(level, pos, state, kind));
        }

        // Inputs are shared by all outputs on a channel, so an input drained by an earlier output
        // has nothing left for the ones after it.
        for (Endpoint output : outputs) for (Endpoint input : inputs.getOrDefault(output.state.channel(), List.of())) {
            if (output.remaining <= 0) break;
            if (input.remaining <= 0 || !inRange(input.kind, output.kind, input.level == output.level, input.pos.distSqr(output.pos))) continue;

            for (Direction to : Direction.values()) {
                if (!output.state.sideMode(to).allowsOutput()) continue;
                var targetPos = output.pos.relative(to);
                if (!output.level.isLoaded(targetPos)) continue;
                // The neighbour's energy capability is requested for the face pointing back at the
                // interface. A null result makes move() return 0.
                var target = output.level.getCapability(Capabilities.EnergyStorage.BLOCK, targetPos, to.getOpposite());

                for (Direction from : Direction.values()) {
                    if (input.remaining <= 0 || output.remaining <= 0) break;
                    if (!input.state.sideMode(from).allowsInput()) continue;
                    var sourcePos = input.pos.relative(from);
                    // Skip pairs where the source and the target are the same block.
                    if (!input.level.isLoaded(sourcePos) || (input.level == output.level && sourcePos.equals(targetPos))) continue;
                    var source = input.level.getCapability(Capabilities.EnergyStorage.BLOCK, sourcePos, from.getOpposite());
                    // Each transfer is capped by whichever budget is smaller, and both budgets are
                    // reduced by the amount moved.
                    int moved = move(source, target, Math.min(input.remaining, output.remaining));
                    input.remaining -= moved;
                    output.remaining -= moved;
                }
            }
        }

    }
}
