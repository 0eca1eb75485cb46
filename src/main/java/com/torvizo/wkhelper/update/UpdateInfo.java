package com.torvizo.wkhelper.update;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One answer of the update server, read from its JSON object and passed to UpdateActivity as the
 * "update_msg" extra.
 */
public class UpdateInfo implements Parcelable {

    public boolean hasUpdate;
    public int versionCode;
    public String description;
    public String downloadUrl;
    public String md5;
    public boolean forceUpdate;

    public UpdateInfo(JSONObject object) {
        hasUpdate = object.optBoolean("hasUpdate");
        versionCode = object.optInt("versionCode");
        description = object.optString("description");
        downloadUrl = object.optString("downloadUrl");
        md5 = object.optString("md5", null);
        forceUpdate = object.optBoolean("forceUpdate");
    }

    protected UpdateInfo(Parcel in) {
        hasUpdate = in.readInt() != 0;
        versionCode = in.readInt();
        description = in.readString();
        downloadUrl = in.readString();
        md5 = in.readString();
        forceUpdate = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasUpdate ? 1 : 0);
        dest.writeInt(versionCode);
        dest.writeString(description);
        dest.writeString(downloadUrl);
        dest.writeString(md5);
        dest.writeInt(forceUpdate ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
