/*
 * Simple holders for version data. VersionInfos carries ret, msg and a list of VersionInfo.
 * VersionInfo pairs a bundle with its version values, a cid and a type code. OsInfo records a
 * type, version and bundle, either given directly or taken from an RNInfo. TYPE_RN and TYPE_NATIVE
 * are the type codes.
 */
package com.ximalaya.ting.android.xmtrace.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigInfo {
    /**
     * These codes are public and non-final, so any code can reassign them.
     */
    public static int TYPE_RN = 2;
    public static int TYPE_NATIVE = 1;

    public static class VersionInfos {
        public int ret;
        public List<VersionInfo> data;
        public String msg;
    }

    public static class VersionInfo {
        private String bundle;
        public String bundleVersion;
        /**
         * JSON key "value" fills versionValue.
         */
        @SerializedName("value")
        public String versionValue;
        public int cid;

        /** RN:2,native:1 */
        public int type;

        public VersionInfo() {
        }

        /**
         * The constructors order their arguments differently: this one takes versionValue first,
         * the next takes bundleName first, so a call must match the overload.
         */
        public VersionInfo(String versionValue, String bundleName, String bundleVersion, int cid) {
            this.versionValue = versionValue;
            this.bundle = bundleName;
            this.bundleVersion = bundleVersion;
            this.cid = cid;
        }

        public VersionInfo(String bundleName, String versionValue, int cid) {
            this.bundle = bundleName;
            this.versionValue = versionValue;
            this.cid = cid;
        }

        /**
         * The second argument goes into bundleVersion, not versionValue, so objects built this way
         * compare equal to each other under equals.
         */
        public VersionInfo(String bundleName, String configVersion) {
            this.bundle = bundleName;
            this.bundleVersion = configVersion;
        }

        /**
         * Only versionValue is compared, and two null values count as equal; bundle,
         * bundleVersion, cid and type are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof VersionInfo) {
                VersionInfo p = (VersionInfo) o;

                if (versionValue == null) {
                return p.versionValue == null;
                }
                return versionValue.equals(p.versionValue);
            }
            return false;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public String getBundle() {
            return bundle;
        }
    }

    public static class OsInfo{
        public int type;
        public String version;
        public String bundle;

        public OsInfo (int type,String version,String bundle){
            this.type = type;
            this.version = version;
            this.bundle = bundle;
        }

        /**
         * Always sets TYPE_RN, whatever the RNInfo holds; rnInfo must not be null.
         */
        public OsInfo(RNInfo rnInfo) {
            this.type = TYPE_RN;
            this.version = rnInfo.getRnVersion();
            this.bundle = rnInfo.getRnBundleName();
        }
    }
}
