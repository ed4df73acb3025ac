package com.synetor.bean;

/**
 * Holds a drawer item's name and its icon resource.
 */
public class NavigationItemBean {

    String name;
    int icon;

    public NavigationItemBean(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
