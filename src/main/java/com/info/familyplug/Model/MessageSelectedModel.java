/*
 * The constructor writes into static fields, so all instances share the most recent position and
 * selection.
 */
package com.info.familyplug.Model;

public class MessageSelectedModel {
    public static int position;
    public static boolean isSelected;
    public MessageSelectedModel(int position, boolean isSelected){
        MessageSelectedModel.position = position;
        MessageSelectedModel.isSelected = isSelected;
    }
}
