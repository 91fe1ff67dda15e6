/*
 * Describes one workbench app entry. The map constructor reads the seven keys appId, appName,
 * headImg, url, appType, groupId and groupName, passing each through StrUtils.o2s, and the getters
 * hand the public fields back.
 */
package creator.eamp.cc.contact.db.entity;

import java.util.Map;

import core.eamp.cc.base.utils.StrUtils;

/**
 * 工作台应用（公众号）
 */
public class PublicAccount {
    /**
     * The fields are public and may be set directly. appId has no getter, so callers read the
     * field itself.
     */
    public String appId;
    public String appName;
    public String headImg;
    public String url;
    public String appType;
    public String groupId;
    public String groupName;

    public PublicAccount() {
    }

    /**
     * 门户入口的一条：appId, appName, headImg, url, appType, groupId, groupName
     */
    public PublicAccount(Map<String, Object> map) {
        appId = StrUtils.o2s(map.get("appId"));
        appName = StrUtils.o2s(map.get("appName"));
        headImg = StrUtils.o2s(map.get("headImg"));
        url = StrUtils.o2s(map.get("url"));
        appType = StrUtils.o2s(map.get("appType"));
        groupId = StrUtils.o2s(map.get("groupId"));
        groupName = StrUtils.o2s(map.get("groupName"));
    }

    public String getAppName() {
        return appName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getUrl() {
        return url;
    }

    public String getAppType() {
        return appType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
