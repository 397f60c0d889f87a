/*
 * Plain holder for one notice row: icon, title, write time and body text, all null until their
 * setters run. The setters store values without checks, and ServiceNoticeItem reuses every member
 * unchanged.
 */
package kr.co.melnozo.biner.sewageapp.adapter;

import android.graphics.drawable.Drawable;

/**
 * One office (or service) notice row. The icon is null when the notice is not current.
 */
public class OfficeNoticeItem {
    private Drawable icon;
    private String title;
    /**
     * The write time stays a string exactly as given; nothing here parses or formats it.
     */
    private String writeDT;
    private String contents;

    public Drawable getIcon() {
        return icon;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getWriteDT() {
        return writeDT;
    }
    public void setWriteDT(String writeDT) {
        this.writeDT = writeDT;
    }

    public String getContents() {
        return contents;
    }
    public void setContents(String contents) {
        this.contents = contents;
    }
}
