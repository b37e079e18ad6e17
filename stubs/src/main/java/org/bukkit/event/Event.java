// Stand-in for the Bukkit server API (1.20): something that happened, handed to listeners. The
// cancelled state lives here; events that may be cancelled implement Cancellable.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
