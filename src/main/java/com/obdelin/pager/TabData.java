package com.obdelin.pager;

/**
 * One tab: the title shown in the TabLayout and a payload of any type (a column, a tag, a number)
 * that the page reads back with getTag() and casts.
 */
public class TabData {

    private String title;
    /**
     * This can be of any type. The page must cast it back to the type the tab was built with.
     */
    private Object tag;

    public TabData(String title, Object tag) {
        this.title = title;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }
}
