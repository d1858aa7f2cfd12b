/*
 * Keeps the teleport-request state shared by the TPA commands: one pending request per target, a
 * send cooldown per requester, and one saved return position per player. Expiry is lazy. Cooldown
 * ends and request ages are compared with the wall clock only when read, and stale entries are
 * removed at that point. All three maps are static, so their contents last only as long as the
 * running server process.
 */
package com.zaltafen.outbackcore.tpa;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class OutbackTPA {
    /**
     * Keyed by the target's UUID, so a newer request to the same target replaces the older one
     * whoever sent it.
     */
    private static final Map<UUID, TpaRequest> REQUESTS = new HashMap<>();
    /**
     * Values are absolute end times in epoch milliseconds, not durations.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, BackLocation> BACK_LOCATIONS = new HashMap<>();

    private static final long REQUEST_TIMEOUT_MS = 60_000L;
    private static final long TPA_COOLDOWN_MS = 5_000L;

    private OutbackTPA() {
    }

    public static boolean canSendRequest(ServerPlayer player) {
        Long cooldownEnd = COOLDOWNS.get(player.getUUID());
        if (cooldownEnd == null) {
            return true;
        }

        // At or past the end time the stale entry is cleared, so the map does not keep expired
        // cooldowns.
        if (System.currentTimeMillis() >= cooldownEnd) {
            COOLDOWNS.remove(player.getUUID());
            return true;
        }

        return false;
    }

    public static long getCooldownRemaining(ServerPlayer player) {
        Long cooldownEnd = COOLDOWNS.get(player.getUUID());
        if (cooldownEnd == null) {
            return 0L;
        }

        long remaining = cooldownEnd - System.currentTimeMillis();
        if (remaining <= 0L) {
            COOLDOWNS.remove(player.getUUID());
            return 0L;
        }

        return remaining;
    }

    public static void createRequest(ServerPlayer requester, ServerPlayer target) {
        // Replaces any request the target already had, and the cooldown starts now: sending at
        // t=10,000 ms blocks further sends until 15,000 ms.
        REQUESTS.put(target.getUUID(), new TpaRequest(requester.getUUID(), System.currentTimeMillis()));
        COOLDOWNS.put(requester.getUUID(), System.currentTimeMillis() + TPA_COOLDOWN_MS);
    }

    public static TpaRequest getRequest(ServerPlayer target) {
        TpaRequest request = REQUESTS.get(target.getUUID());
        if (request == null) {
            return null;
        }

        // The comparison is strictly greater, so a request exactly 60,000 ms old is still valid;
        // older ones are removed and reported as absent.
        if (System.currentTimeMillis() - request.createdAt() > REQUEST_TIMEOUT_MS) {
            REQUESTS.remove(target.getUUID());
            return null;
        }

        return request;
    }

    public static ServerPlayer acceptRequest(ServerPlayer target) {
        TpaRequest request = getRequest(target);
        if (request == null) {
            return null;
        }

        // The request is consumed even if the requester has since logged off; getPlayer then
        // yields null, which the caller reports as no pending request.
        REQUESTS.remove(target.getUUID());
        return target.getServer().getPlayerList().getPlayer(request.requester());
    }

    public static void denyRequest(ServerPlayer target) {
        REQUESTS.remove(target.getUUID());
    }

    /**
     * Drops both the requests aimed at this player and the requests this player sent, plus the
     * player's cooldown.
     */
    public static void removeRequestsFor(ServerPlayer player) {
        REQUESTS.entrySet().removeIf(entry ->
                entry.getKey().equals(player.getUUID()) || entry.getValue().requester().equals(player.getUUID()));
        COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Only one back position is kept, so each call overwrites the previous one, rotation included.
     */
    public static void setBackLocation(ServerPlayer player) {
        BACK_LOCATIONS.put(player.getUUID(), new BackLocation(
                player.level().dimension(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()));
    }

    public static BackLocation getBackLocation(ServerPlayer player) {
        return BACK_LOCATIONS.get(player.getUUID());
    }

    public record TpaRequest(UUID requester, long createdAt) {
    }

    public record BackLocation(
            ResourceKey<Level> dimension,
            double x,
            double y,
            double z,
            float yRot,
            float xRot) {
    }
}
