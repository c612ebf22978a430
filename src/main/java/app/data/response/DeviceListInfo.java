/*
 * Named, coded group holding a list of popup items, each field exposed through a read-only getter.
 */
package app.data.response;

import app.model.PopupItem;

import java.util.ArrayList;

public class DeviceListInfo {

    private String name;


    private ArrayList<PopupItem> list;

    public ArrayList<PopupItem> getList() {
        return this.list;
    }

    public String getName() {
        return this.name;
    }

    private String code;

    public String getCode() {
        return this.code;
    }



}
