/*
 * Carries a RoleManager.RoleType value; there is no default constructor, so each instance starts
 * with the given type, which setRoleType can replace afterwards.
 */
package com.pelvivio.endurance.spectatorapp.utils.events;

import com.pelvivio.endurance.spectatorapp.model.event.RoleManager;

public class SwitchRoleEvent {

    private RoleManager.RoleType roleType;

    public SwitchRoleEvent(RoleManager.RoleType roleType){
        this.roleType = roleType;
    }

    public RoleManager.RoleType getRoleType() {
        return roleType;
    }

    public void setRoleType(RoleManager.RoleType roleType) {
        this.roleType = roleType;
    }
}
