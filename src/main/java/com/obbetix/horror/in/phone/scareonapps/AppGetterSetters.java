/*
 * Mutable holder for one row of the app picker. An app row carries its label, package name,
 * launcher ActivityInfo, system-or-installed type and checked state, as AppActivity fills them in;
 * a header row has only a name and the header flag. The remaining fields are plain storage with
 * matching accessors.
 */
package com.obbetix.horror.in.phone.scareonapps;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class AppGetterSetters {
    private Drawable appIcon;
    private String appName;
    private String versinName;
    private String publicDirectory;
    private String installDate;
    private String appSize;
    /**
     * Starts false; AppActivity sets it from the stored selection and flips it on each tap.
     */
    private boolean checked = false;
    private String condition;
    private String packageName;
    private long unlockTime;
    private String appType;
    private ActivityInfo activityInfo;
    /**
     * True for section header rows, whose package name and ActivityInfo stay null.
     */
    private boolean header;

    public AppGetterSetters() {
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    //setter getter for app name
    public void setAppName(String appName) {
        // Every name set is logged at debug level as the log message, and Android's Log rejects a
        // null message, so the argument must not be null.
        Log.d("app name setted is", appName);
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    //setter getter for app version
    public void setVersionName(String versinName) {
        this.versinName = versinName;
    }

    public String getVersionName() {
        return versinName;
    }

    //setter getter for public directory
    public void setPublicDirectory(String publicDirectory) {
        this.publicDirectory = publicDirectory;
    }

    public String getPublicDirectory() {
        return publicDirectory;
    }

    //setter getter for app install date
    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getInstallDate() {
        return installDate;
    }

    //setter getter for app size
    public void setAppSize(String AppSize) {
        this.appSize = AppSize;
    }

    public String getAppSize() {
        return appSize;
    }

    //setter getter for app icon
    void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    //setter getter for app is checked
    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String mAppType) {
        this.appType = mAppType;
    }

    public void setUnlockTime(long myTime) {
        unlockTime = myTime;
    }

    public long getUnlockTime() {
        return unlockTime;
    }
}
