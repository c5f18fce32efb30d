/*
 * Holds one category name as a Parcelable value that can travel in Intents and Bundles. Equality
 * and the hash code use only that name, so two instances with the same name match each other in
 * sets and maps.
 */
package com.calmemex.toymail.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudCategory implements Parcelable{

    private String category;

    public CloudCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
    }

    /**
     * Mirrors writeToParcel by reading back the single string it wrote.
     */
    protected CloudCategory(Parcel in) {
        this.category = in.readString();
    }

    public static final Parcelable.Creator<CloudCategory> CREATOR = new Parcelable.Creator<CloudCategory>() {
        @Override
        public CloudCategory createFromParcel(Parcel source) {
            return new CloudCategory(source);
        }

        @Override
        public CloudCategory[] newArray(int size) {
            return new CloudCategory[size];
        }
    };

    /**
     * Because of the getClass check, an instance of a subclass never equals a CloudCategory.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloudCategory cloudCategory = (CloudCategory) o;

        return category.equals(cloudCategory.category);
    }

    @Override
    public int hashCode() {
        return category.hashCode();
    }
}
