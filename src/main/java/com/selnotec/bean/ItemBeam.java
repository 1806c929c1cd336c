/*
 * Mutable list item with public fields: an id, integer icon, name and fragment values, a check
 * flag and message text.
 */
package com.selnotec.bean;

public class ItemBeam {

    // 照片名称 id
    public String id;
    // 图标id
    public int icon;
    // 标题id
    public int name;
    /**
     * Only the first two constructors set fragment; the third leaves it 0.
     */
    public int fragment;
    public boolean isCheck;
    // 交集内容
    public String msg;

    /**
     * Leaves id and msg null and isCheck false.
     */
    public ItemBeam(int icon, int name, int fragment) {

        this.icon = icon;
        this.name = name;
        this.fragment = fragment;
    }

    public ItemBeam(int icon, int name, int fragment, String msg) {

        this.icon = icon;
        this.name = name;
        this.fragment = fragment;
        this.msg = msg;
    }

    /**
     * Sets the check flag and id; fragment stays 0 and msg stays null.
     */
    public ItemBeam(String id, int icon, int name, boolean isCheck) {
        super();
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.isCheck = isCheck;
    }

}
