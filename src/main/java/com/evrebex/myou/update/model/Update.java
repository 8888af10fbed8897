/*
 * Describes an available update, adding delta, version, full-file checksum and policy fields to
 * those inherited from UpdateInfo, and makes the whole set Parcelable. The constructor and
 * writeToParcel must handle the same thirteen values in the same order, since a Parcel carries no
 * field names. CREATOR calls the constructor when Android unpacks one, and the request code also
 * builds it from JSON with Gson.
 */
package com.evrebex.myou.update.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrebex.util.LogUtil;
import com.evrebex.monitor.UpdateInfo;

public class Update extends UpdateInfo implements Parcelable {

    public static final String KEY = "update";
    public boolean delta;
    public String versionName;
    public int versionCode;
    public String fullFileMd5;
    public String policyId;

    /**
     * With a null Parcel it logs and returns, leaving the fields declared here at their defaults:
     * false, 0 or null.
     */
    public Update(Parcel in) {
        super();

        if (in == null) {
            LogUtil.e("parcel is null");
            return;
        }

        LogUtil.d("从parcel流的第" + in.dataPosition() + "位开始读数据");

        // Booleans travel as one byte each, and any nonzero byte reads as true, matching the 1 or
        // 0 that writeToParcel writes.
        this.hasUpdate = in.readByte() != 0;
        this.delta = in.readByte() != 0;
        this.downloadUrl = in.readString();
        this.name = in.readString();
        this.fileMd5 = in.readString();
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.updateDesc = in.readString();
        this.fullFileMd5 = in.readString();
        this.policyId = in.readString();
        // fileSize is read as a long and versionCode as an int; changing either type here needs
        // the same change in writeToParcel, or every later value is misread.
        this.fileSize = in.readLong();
        this.isSilentDown = (in.readByte() != 0);
        this.isForceUpdate = (in.readByte() != 0);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination is logged and skipped, so nothing is written.
        if (dest == null) {
            LogUtil.e("parcel is null ");
            return;
        }

        LogUtil.d("在parcel流第" + dest.dataPosition() + "位开始写数据");

        dest.writeByte((byte) (this.hasUpdate ? 1 : 0));
        dest.writeByte((byte) (this.delta ? 1 : 0));
        dest.writeString(this.downloadUrl);
        dest.writeString(this.name);
        dest.writeString(this.fileMd5);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.updateDesc);
        dest.writeString(this.fullFileMd5);
        dest.writeString(this.policyId);
        dest.writeLong(this.fileSize);
        dest.writeByte((byte) (this.isSilentDown ? 1 : 0));
        dest.writeByte((byte) (this.isForceUpdate ? 1 : 0));
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Quotes every value, numbers and booleans included, so the output suits logs rather than
     * parsing.
     */
    @Override
    public String toString() {
        return "Update{" +
                "hasUpdate='" + hasUpdate + '\'' +
                ", delta='" + delta + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", name='" + name + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", updateDesc='" + updateDesc + '\'' +
                ", fullFileMd5='" + fullFileMd5 + '\'' +
                ", policyId='" + policyId + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", isSilentDown='" + isSilentDown + '\'' +
                ", isForceUpdate='" + isForceUpdate + '\'' +
                '}';
    }

    public static final Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>() {
        public Update createFromParcel(Parcel in) {
            return new Update(in);
        }

        public Update[] newArray(int size) {
            return new Update[size];
        }
    };
}
