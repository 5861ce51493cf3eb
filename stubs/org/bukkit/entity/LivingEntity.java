// Stand-in for org.bukkit.entity.LivingEntity of the Spigot API 1.20.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
