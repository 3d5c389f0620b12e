package com.taltevel.helper.model;

public class RoleUpdateParams {
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int vipLevel;
    private String roleUnion = "";
    private String roleBalance;

    public RoleUpdateParams(String roleId, String roleName, int roleLevel, int vipLevel, String roleBalance) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.roleBalance = roleBalance;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getRoleUnion() {
        return roleUnion;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    @Override
    public String toString() {
        return "RoleUpdateParams{roleId='" + roleId + "', roleName='" + roleName + "', roleLevel=" + roleLevel
                + ", vipLevel=" + vipLevel + ", roleUnion='" + roleUnion + "', roleBalance='" + roleBalance + "'}";
    }
}
