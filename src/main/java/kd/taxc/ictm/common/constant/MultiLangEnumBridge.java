package kd.taxc.ictm.common.constant;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds a Chinese text with its resource id and system type, so enums can load the localized
 * text when it is asked for rather than when the enum initialises.
 */
public class MultiLangEnumBridge {

    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
