/*
 * Field-only holder: version string and code, force flag, title, text and URL.
 */
package com.ralrelia.jewelryshopper.model;

public class VersionInfo {

    public boolean forceUpdate;
    public String version;
    public String updateContent;
    public String appUrl;
    public String title;
    public int versionCode;
}
