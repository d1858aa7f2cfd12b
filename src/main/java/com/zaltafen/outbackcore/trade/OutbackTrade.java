/*
 * Keeps the shared, in-memory state for player-to-player trades in two static maps: pending
 * requests and active sessions. A request stored by createRequest is read through getRequest,
 * which discards it once it is older than one minute. acceptRequest turns a live request into a
 * session only if the requester is still online and neither player is already trading.
 * removePlayer clears every request sent to or by a player and ends any session that player is in.
 */
package com.zaltafen.outbackcore.trade;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class OutbackTrade {
    // Pending requests, keyed by the target player's UUID.
    private static final Map<UUID, TradeRequest> REQUESTS = new HashMap<>();
    // Active sessions, stored once under each participant's UUID.
    private static final Map<UUID, TradeSession> SESSIONS = new HashMap<>();

    /**
     * Expiry window in milliseconds. With 60_000, a request made at t=0 is still returned at
     * t=60000 and dropped at t=60001, because the check below uses a strict greater-than.
     */
    private static final long REQUEST_TIMEOUT_MS = 60_000;

    private OutbackTrade() {
    }

    public static void createRequest(ServerPlayer requester, ServerPlayer target) {
        // A new request replaces any earlier one for the same target, so a target holds at most
        // one pending request.
        REQUESTS.put(target.getUUID(), new TradeRequest(requester.getUUID(), System.currentTimeMillis()));
    }

    public static TradeRequest getRequest(ServerPlayer target) {
        TradeRequest request = REQUESTS.get(target.getUUID());

        if (request == null) {
            return null;
        }

        // Expired requests are removed here, on read, rather than by any timer.
        if (System.currentTimeMillis() - request.createdAt() > REQUEST_TIMEOUT_MS) {
            REQUESTS.remove(target.getUUID());
            return null;
        }

        return request;
    }

    public static void denyRequest(ServerPlayer target) {
        REQUESTS.remove(target.getUUID());
    }

    public static ServerPlayer acceptRequest(ServerPlayer target) {
        // Going through getRequest means an expired request is treated the same as a missing one.
        TradeRequest request = getRequest(target);

        if (request == null) {
            return null;
        }

        // The request is used up before the checks below, so an accept that fails still discards
        // it.
        REQUESTS.remove(target.getUUID());

        ServerPlayer requester = target.getServer()
                .getPlayerList()
                .getPlayer(request.requester());

        // A player trades with one partner at a time
        if (requester == null || isTrading(requester) || isTrading(target)) {
            return null;
        }

        createSession(requester, target);

        return requester;
    }

    public static void createSession(ServerPlayer playerOne, ServerPlayer playerTwo) {
        TradeSession session = new TradeSession(playerOne.getUUID(), playerTwo.getUUID());

        // Both keys map to the same record, so either player can find the session, and endSession
        // can clear both entries from one lookup.
        SESSIONS.put(playerOne.getUUID(), session);
        SESSIONS.put(playerTwo.getUUID(), session);
    }

    public static TradeSession getSession(ServerPlayer player) {
        return SESSIONS.get(player.getUUID());
    }

    public static boolean isTrading(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    public static void endSession(TradeSession session) {
        SESSIONS.remove(session.playerOne());
        SESSIONS.remove(session.playerTwo());
    }

    public static void removePlayer(ServerPlayer player) {
        REQUESTS.remove(player.getUUID());
        // Also drops requests this player sent to others, so no target can later accept a request
        // from a removed player.
        REQUESTS.entrySet().removeIf(entry -> entry.getValue().requester().equals(player.getUUID()));

        TradeSession session = SESSIONS.get(player.getUUID());

        if (session != null) {
            endSession(session);
        }
    }

    public record TradeRequest(UUID requester, long createdAt) {
    }

    public record TradeSession(UUID playerOne, UUID playerTwo) {
    }
}
