/*
 * Carries one rainfall reading with its time label and passes it between Android components as a
 * Parcelable. The float is stored raw, and getMm converts it on every read, while toString prints
 * the unconverted value.
 */
package sa.ixridex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Rainfall implements Parcelable {

    private float mm;
    private String atTime;

    public Rainfall(float mm, String atTime) {
        this.mm = mm;
        this.atTime = atTime;
    }

    public Rainfall() {
    }

    // Converts the stored raw value into millimetres; zero or less yields 0.
    public float getMm() {
        float rainMM = 0;
        if (mm > 0) {
            // For example, a stored 109 gives 10^0 / 12 ≈ 0.083, and each further 32 multiplies
            // the result by ten.
            rainMM = (float) (Math.pow(10.0, (mm - 109) / 32f)) / 12;
        }
        return rainMM;
    }

    public void setMm(float mm) {
        this.mm = mm;
    }

    public String getAtTime() {
        return atTime;
    }

    public void setAtTime(String atTime) {
        this.atTime = atTime;
    }

    @Override
    public String toString() {
        return Float.toString(this.mm);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, float then string; changing
     * one side alone would misread the parcel.
     */
    protected Rainfall(Parcel in) {
        mm = in.readFloat();
        atTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mm);
        dest.writeString(atTime);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Rainfall> CREATOR = new Parcelable.Creator<Rainfall>() {
        @Override
        public Rainfall createFromParcel(Parcel in) {
            return new Rainfall(in);
        }

        @Override
        public Rainfall[] newArray(int size) {
            return new Rainfall[size];
        }
    };
}
