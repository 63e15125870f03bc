/*
 * Collects the player's role and zone fields through setters and exposes them only as a map. In
 * that map the zone fields are renamed server_id and server_name. WanRequestHelper.getOrder turns
 * the map into JSON text.
 */
package com.dramerix.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 角色信息
 */
public class RoleInfo {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String zoneId;
    private String zoneName;
    private String vip;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /**
     * 角色信息, under the keys that the page and the server use
     */
    public Map<String, Object> getJson() {
        // Initial capacity 8 at the default 0.75 load factor holds the six entries without
        // resizing (8 × 0.75 = 6). Fields that were never set go in as null values rather than
        // being left out.
        Map<String, Object> map = new HashMap<>(8);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        map.put("server_id", zoneId);
        map.put("server_name", zoneName);
        map.put("vip", vip);
        return map;
    }
}
