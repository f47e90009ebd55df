/*
 * Holds one selectable entry for the pickerview library, which displays getPickerViewText. The
 * class is Parcelable, so an entry can be written into a Parcel and rebuilt through CREATOR with
 * its text, position and id intact.
 */
package com.melvira.www.main.feedback;

import android.os.Parcel;
import android.os.Parcelable;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A picker item. The picker shows text, while position and id travel with it
 * through a Parcel.
 */
public class OptionsPickerInfo implements IPickerViewData, Parcelable {

    String text;
    int position,id;

    public OptionsPickerInfo(String text, int position, int id) {
        this.text = text;
        this.position = position;
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, the string and then two
     * ints; changing one order without the other swaps position and id or misreads the string.
     */
    protected OptionsPickerInfo(Parcel in) {
        text = in.readString();
        position = in.readInt();
        id = in.readInt();
    }

    @Override
    public String getPickerViewText() {
        return text;
    }

    public static final Creator<OptionsPickerInfo> CREATOR = new Creator<OptionsPickerInfo>() {
        @Override
        public OptionsPickerInfo createFromParcel(Parcel in) {
            return new OptionsPickerInfo(in);
        }

        @Override
        public OptionsPickerInfo[] newArray(int size) {
            return new OptionsPickerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero flags no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(position);
        dest.writeInt(id);
    }
}
