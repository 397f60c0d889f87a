package kr.co.melnozo.biner.sewageapp.adapter;

import android.graphics.drawable.Drawable;

/**
 * One title/value row of a detail list. The icon marks a row that reacts to clicks; null hides it.
 */
public class Week52_TitleValueIconItem {
    private String title;
    private String value;
    private Drawable icon;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public Drawable getIcon() {
        return icon;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
