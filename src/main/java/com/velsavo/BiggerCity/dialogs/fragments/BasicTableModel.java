package com.velsavo.BiggerCity.dialogs.fragments;

/**
 * One row of a basic table dialog: the id it stands for and the title shown.
 */
public class BasicTableModel {

    private final String itemId;
    private final String title;

    public BasicTableModel(String itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }
}
