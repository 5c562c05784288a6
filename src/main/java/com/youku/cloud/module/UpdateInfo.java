package com.youku.cloud.module;

import java.util.List;

/**
 * The plugin update list, as parsed from the update JSON.
 */
public class UpdateInfo {
    /**
     * Stays null until setUpdateList is called, and the getter hands back the same list object.
     */
    private List<UpdateValue> updateList;

    public List<UpdateValue> getUpdateList() {
        return updateList;
    }

    public void setUpdateList(List<UpdateValue> updateList) {
        this.updateList = updateList;
    }
}
