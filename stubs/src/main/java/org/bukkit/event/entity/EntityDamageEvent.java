// Stand-in for the Bukkit API, not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent {
    private final Entity entity;

    public EntityDamageEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
