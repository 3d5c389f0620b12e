package com.taltevel.helper.model;

public class EnterGameParams {
    private String userId;
    private String channelUserId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private long createRoleTime;
    private int vipLevel;
    private String roleUnion = "";
    private String roleBalance = "";
    private String roleCareer = "";
    private String roleGender = "";
    private String roleFaction = "";

    public EnterGameParams(String userId, String channelUserId, String serverId, String serverName, String roleId, String roleName, int roleLevel, long createRoleTime, int vipLevel) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.createRoleTime = createRoleTime;
        this.vipLevel = vipLevel;
    }

    public EnterGameParams(String userId, String channelUserId, String serverId, String serverName, String roleId, String roleName, int roleLevel, long createRoleTime, int vipLevel,
                           String roleUnion, String roleBalance, String roleCareer, String roleGender, String roleFaction) {
        this(userId, channelUserId, serverId, serverName, roleId, roleName, roleLevel, createRoleTime, vipLevel);
        this.roleUnion = roleUnion;
        this.roleBalance = roleBalance;
        this.roleCareer = roleCareer;
        this.roleGender = roleGender;
        this.roleFaction = roleFaction;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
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

    public long getCreateRoleTime() {
        return createRoleTime;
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

    public String getRoleCareer() {
        return roleCareer;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public String getRoleFaction() {
        return roleFaction;
    }

    @Override
    public String toString() {
        return "EnterGameParams{userId='" + userId + "', channelUserId='" + channelUserId + "', serverId='" + serverId
                + "', serverName='" + serverName + "', roleId='" + roleId + "', roleName='" + roleName
                + "', roleLevel=" + roleLevel + ", createRoleTime=" + createRoleTime + ", vipLevel=" + vipLevel
                + ", roleUnion='" + roleUnion + "', roleBalance='" + roleBalance + "', roleCareer='" + roleCareer
                + "', roleGender='" + roleGender + "', roleFaction='" + roleFaction + "'}";
    }
}
