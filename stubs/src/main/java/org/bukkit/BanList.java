// Stand-in for the Bukkit server API (1.20): the server's ban list, by name.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BanList {
    public enum Type { NAME }

    private final Map<String, String> reasons = new HashMap<>();

    /**
     * Expiry and source are dropped, so bans here never lapse, unlike Bukkit.
     */
    public void addBan(String target, String reason, Date expires, String source) {
        reasons.put(target.toLowerCase(Locale.ROOT), reason);
    }

    public void pardon(String target) {
        reasons.remove(target.toLowerCase(Locale.ROOT));
    }

    public boolean isBanned(String target) {
        return reasons.containsKey(target.toLowerCase(Locale.ROOT));
    }
}
