package com.yourname.emerald_bank;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the emerald-bank plug-in's AccountRepository: balances kept in memory by the
 * stand-in server.
 */
public class AccountRepository {

    private final Map<UUID, Long> balances = new HashMap<>();

    public long getBalance(UUID player) {
        return balances.getOrDefault(player, 0L);
    }

    public void setBalance(UUID player, long balance) {
        balances.put(player, balance);
    }
}
