/*
 * Mutable holder for one contact's name, number, number type, photo bitmap, contact id and a flag
 * marking it chosen for deletion. The number type is kept both as the raw int and as a category
 * label built from it.
 */
package com.pa.calllog.tracker.components;

import android.graphics.Bitmap;

import com.pa.calllog.tracker.util.Utils;

public class ContactsEntity {
    private String name, number, numberType;
    private int numberTypeInt;
    private Bitmap image;
    private long contactID;

    /**
     * False until setSetToDelete is called; it records the user's selection for a pending delete.
     */
    private boolean setToDelete;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Bitmap getImageURI() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public long getContactID() {
        return contactID;
    }

    public void setContactID(long contactID) {
        this.contactID = contactID;
    }

    public boolean isSetToDelete() {
        return setToDelete;
    }

    public void setSetToDelete(boolean setToDelete) {
        this.setToDelete = setToDelete;
    }

    public String getNumberType() {
        return numberType;
    }

    public int getNumberTypeInt() {
        return numberTypeInt;
    }

    /**
     * Sets both forms of the type together: the int is stored, and its decimal string (for example
     * 2 becomes "2") is passed to Utils.getNumberCategory for the label. Setting the type only
     * here keeps the two from drifting apart.
     */
    public void setNumberType(int numberType) {
        this.numberTypeInt = numberType;
        this.numberType = Utils.getNumberCategory("" + numberType);
    }


}
