// Stand-in for org.bukkit.event.entity.EntityPickupItemEvent of the Spigot API 1.20.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityPickupItemEvent extends EntityEvent implements Cancellable {
    private final Item item;
    private boolean cancel;

    public EntityPickupItemEvent(LivingEntity entity, Item item, int remaining) {
        super(entity);
        // The remaining count is dropped; Bukkit keeps it for getRemaining.
        this.item = item;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
