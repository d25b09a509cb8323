/*
 * Holds a waiver's id, title and content read from JSON, and carries them between components as a
 * Parcelable, the way WaiverActivity receives them in its intent extra.
 */
package com.pelvivio.passport.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A waiver a new account must accept, from the passport configuration.
 */
public class Waiver implements Parcelable {
    private final String mId;
    private final String mTitle;
    private final String mContent;

    public Waiver(JSONObject waiver) {
        // A missing key gives "" here, not null.
        mId = waiver.optString("id");
        mTitle = waiver.optString("title");
        mContent = waiver.optString("content");
    }

    /**
     * Must read in the same order that writeToParcel writes: id, title, content.
     */
    protected Waiver(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mContent = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this under the name CREATOR. It rebuilds a Waiver through the Parcel
     * constructor.
     */
    public static final Creator<Waiver> CREATOR = new Creator<Waiver>() {
        @Override
        public Waiver createFromParcel(Parcel in) {
            return new Waiver(in);
        }

        @Override
        public Waiver[] newArray(int size) {
            return new Waiver[size];
        }
    };
}
