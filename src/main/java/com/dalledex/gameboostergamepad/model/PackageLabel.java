/*
 * Immutable pair of a package name and its display label that travels in an Intent as a
 * Parcelable, alone or inside StepData.
 */
package com.dalledex.gameboostergamepad.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app's package name with the label that the scanning screen shows for it.
 */
public class PackageLabel implements Parcelable {

    private final String packageName;
    private final String label;

    public PackageLabel(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Writes the package name before the label; createFromParcel reads them back in that order, as
     * Java evaluates constructor arguments left to right, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PackageLabel> CREATOR = new Creator<PackageLabel>() {
        @Override
        public PackageLabel createFromParcel(Parcel in) {
            return new PackageLabel(in.readString(), in.readString());
        }

        @Override
        public PackageLabel[] newArray(int size) {
            return new PackageLabel[size];
        }
    };
}
