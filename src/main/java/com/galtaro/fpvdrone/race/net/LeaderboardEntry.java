package com.galtaro.fpvdrone.race.net;

import java.util.UUID;

/** One row of a track's leaderboard, as sent to clients. */
public record LeaderboardEntry(UUID userId, String name, int millis) {
}
