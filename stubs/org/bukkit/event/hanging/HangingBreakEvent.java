// Stand-in for org.bukkit.event.hanging.HangingBreakEvent of the Spigot API 1.20.
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class HangingBreakEvent extends Event implements Cancellable {
    protected Hanging hanging;
    private final RemoveCause cause;
    private boolean cancelled;

    public HangingBreakEvent(Hanging hanging, RemoveCause cause) {
        this.hanging = hanging;
        this.cause = cause;
    }

    public Hanging getEntity() {
        return hanging;
    }

    public RemoveCause getCause() {
        return cause;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public enum RemoveCause {
        /**
         * Bukkit also has OBSTRUCTION, which is absent here.
         */
        ENTITY, EXPLOSION, PHYSICS, DEFAULT
    }
}
