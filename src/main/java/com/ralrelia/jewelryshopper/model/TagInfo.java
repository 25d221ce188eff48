package com.ralrelia.jewelryshopper.model;

/**
 * One option tag of a light-luxury product: its text (e.g. a size), its stock, and whether it is
 * the selected one.
 */
public class TagInfo {
    private boolean select;
    private String text;
    private int availableNum;

    public TagInfo(boolean select, String text, int availableNum) {
        this.select = select;
        this.text = text;
        this.availableNum = availableNum;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getText() {
        return text;
    }

    public int getAvailableNum() {
        return availableNum;
    }
}
