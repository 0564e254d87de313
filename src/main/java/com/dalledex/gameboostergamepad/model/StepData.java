/*
 * Parcelable carrier of a boost step's title and its package labels, passed from the game tray to
 * Step2Activity in an Intent.
 */
package com.dalledex.gameboostergamepad.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What a boost step shows: its title (a boost option) and the labels of the apps it scans first.
 */
public class StepData implements Parcelable {

    private final String title;
    private final List<PackageLabel> packageLabels;

    public StepData(String title, List<PackageLabel> packageLabels) {
        this.title = title;
        this.packageLabels = packageLabels;
    }

    public String getTitle() {
        return title;
    }

    public List<PackageLabel> getPackageLabels() {
        return packageLabels;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title first, then the list; createFromParcel reads in the same order and rebuilds each
        // element through PackageLabel.CREATOR, so a changed layout must change both.
        dest.writeString(title);
        dest.writeTypedList(packageLabels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StepData> CREATOR = new Creator<StepData>() {
        @Override
        public StepData createFromParcel(Parcel in) {
            // Gives back a new ArrayList, not the list object that was written.
            return new StepData(in.readString(), in.createTypedArrayList(PackageLabel.CREATOR));
        }

        @Override
        public StepData[] newArray(int size) {
            return new StepData[size];
        }
    };
}
