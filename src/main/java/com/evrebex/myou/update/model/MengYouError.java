/*
 * Carries an error code and message as a Parcelable, so an error can cross an Android Parcel and
 * be rebuilt by CREATOR. The request code also fills it from a 4xx response body with Gson, which
 * sets code and message by field name, or builds it directly from a status code or -1.
 */
package com.evrebex.myou.update.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MengYouError implements Parcelable {

    public static final int CODE_APPKEY_ERROR = 101;
    public static final int CODE_VERSIONCODE_ERROR = 102;

    public int code;
    public String message;

    /**
     * Reads the fields in the order writeToParcel writes them, code then message; reordering
     * either side swaps their values.
     */
    public MengYouError(Parcel in) {
        super();

        code = in.readInt();
        message = in.readString();
    }

    public MengYouError(int code, String message) {
        super();

        this.code = code;
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public String toString() {
        return "MengYouError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    public static final Parcelable.Creator<MengYouError> CREATOR = new Parcelable.Creator<MengYouError>() {
        public MengYouError createFromParcel(Parcel in) {
            return new MengYouError(in);
        }

        public MengYouError[] newArray(int size) {
            return new MengYouError[size];
        }
    };
}
