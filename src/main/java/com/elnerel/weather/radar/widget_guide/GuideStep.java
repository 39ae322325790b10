/*
 * Holds one guide page's text and drawable resource id, and is Parcelable so it can be stored in a
 * fragment's argument Bundle. writeToParcel and the Parcel constructor must use the same field
 * order, string then int. CREATOR is what the platform uses to rebuild instances from a Parcel.
 */
package com.elnerel.weather.radar.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideStep implements Parcelable {
    public String description;
    public int drawableRes;

    public GuideStep(String description, int drawableRes) {
        this.description = description;
        this.drawableRes = drawableRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, otherwise the int would be read where the
        // string is expected.
        dest.writeString(this.description);
        dest.writeInt(this.drawableRes);
    }

    protected GuideStep(Parcel in) {
        this.description = in.readString();
        this.drawableRes = in.readInt();
    }

    public static final Creator<GuideStep> CREATOR = new Creator<GuideStep>() {
        @Override
        public GuideStep createFromParcel(Parcel source) {
            return new GuideStep(source);
        }

        @Override
        public GuideStep[] newArray(int size) {
            return new GuideStep[size];
        }
    };
}
