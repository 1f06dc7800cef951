/*
 * Holds one offered update. It is saved to the store under a fixed key and carried between
 * components as a Parcelable. writeToParcel and the private Parcel constructor must keep the same
 * field order, because the parcel holds values without names. toMap leaves the store form to
 * UpdateInfoJson, and several getters and setters are aliases over the same fields.
 */
package com.pelneto.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.pelneto.couchbase.Couchable;
import com.pelneto.data.json.UpdateInfoJson;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app update the server offers (keys "ttl", "dsc", "fu", "uV", "uT", "aDL", "aH", "lct" of
 * data.json.UpdateInfoJson and data.converters.UpdateInfoConverter). It is stored under "app-updt"
 * and handed to AppUpdaterService in its intent.
 */
public class UpdateInfo implements Couchable, Parcelable
{
    private String title;
    private String description;
    private boolean forceUpdate;
    private long lastCheckedTimestamp;
    private String updateVersion;
    private String updateType;
    /**
     * Starts empty rather than null, because the Parcel constructor fills this existing list with
     * readStringList instead of assigning a new one.
     */
    private List<String> downloadLinks = new ArrayList<>();
    private String apkHash;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isForceUpdate() { return forceUpdate; }
    public void setForceUpdate(boolean forceUpdate) { this.forceUpdate = forceUpdate; }
    public long getLastCheckedTimestamp() { return lastCheckedTimestamp; }
    public void setLastCheckedTimestamp(long lastCheckedTimestamp) { this.lastCheckedTimestamp = lastCheckedTimestamp; }
    public String getUpdateVersion() { return updateVersion; }
    public void setUpdateVersion(String updateVersion) { this.updateVersion = updateVersion; }
    public String getUpdateType() { return updateType; }
    public void setUpdateType(String updateType) { this.updateType = updateType; }
    public List<String> getDownloadLinks() { return downloadLinks; }
    public void setDownloadLinks(List<String> downloadLinks) { this.downloadLinks = downloadLinks; }
    public String getApkHash() { return apkHash; }
    public void setApkHash(String apkHash) { this.apkHash = apkHash; }

    /**
     * Aliases: the timestamp, version, link list and hash each answer to two names, and
     * setLastCheckTime and setCheckedAt both write lastCheckedTimestamp.
     */
    public boolean getForceUpdate() { return forceUpdate; }
    public long getLastCheckTime() { return lastCheckedTimestamp; }
    public void setLastCheckTime(long time) { this.lastCheckedTimestamp = time; }
    public void setCheckedAt(long time) { this.lastCheckedTimestamp = time; }
    public String getVersion() { return updateVersion; }
    public List<String> getUrls() { return downloadLinks; }
    public String getSha256Hash() { return apkHash; }

    /**
     * Needed alongside the private Parcel constructor by callers that build an instance and then
     * fill it with setters.
     */
    public UpdateInfo()
    {
    }

    @Override
    public String getKey() { return "app-updt"; }

    @Override
    public Map<String, Object> toMap() { return UpdateInfoJson.toMap(this); }

    @Override
    public int describeContents() { return 0; }

    /**
     * The order written here is the order the Parcel constructor reads; a new field must be added
     * at the same place in both methods.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(title);
        out.writeString(description);
        // The flag travels as the int 1 or 0, and reading treats only 1 as true.
        out.writeInt(forceUpdate ? 1 : 0);
        out.writeLong(lastCheckedTimestamp);
        out.writeString(updateVersion);
        out.writeString(updateType);
        out.writeStringList(downloadLinks);
        out.writeString(apkHash);
    }

    /**
     * Reads the fields in exactly writeToParcel's order; it is reached only through CREATOR.
     */
    private UpdateInfo(Parcel in)
    {
        title = in.readString();
        description = in.readString();
        forceUpdate = in.readInt() == 1;
        lastCheckedTimestamp = in.readLong();
        updateVersion = in.readString();
        updateType = in.readString();
        // Appends to the list made by the field initializer, which is still empty at this point.
        in.readStringList(downloadLinks);
        apkHash = in.readString();
    }

    /**
     * The platform calls createFromParcel here when it unpacks an UpdateInfo, for example from an
     * intent's extras.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>()
    {
        @Override
        public UpdateInfo createFromParcel(Parcel in) { return new UpdateInfo(in); }

        @Override
        public UpdateInfo[] newArray(int size) { return new UpdateInfo[size]; }
    };
}
