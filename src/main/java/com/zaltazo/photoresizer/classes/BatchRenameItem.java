/*
 * Holds one rename placeholder: its id, its token wrapped as "{#name#}", and its description.
 */
package com.zaltazo.photoresizer.classes;

public class BatchRenameItem {
    public int id;
    public String text;
    public String description;

    public  BatchRenameItem(int itemID, String textItem, String descriptionItem){
        id = itemID;
        this.text = "{#" + textItem + "#}";
        this.description = descriptionItem;
    }

}
