/*
 * Keeps two preference values per prefix through the activity: a saved version compared with
 * expectedVersion, and a one-shot request flag read on resume. Keys are the prefix plus "Version"
 * or "RequestOnResume", e.g. prefix "a" gives "aVersion".
 */
package com.quasafen.activity;

public class VersionTracker {

    private AnViewerActivity activity;
    private String prefix;
    private String expectedVersion;
    private String versionKey;
    private String requestOnResumeKey = null;

    public VersionTracker(AnViewerActivity activity, String prefix, String expectedVersion) {
        this.activity = activity;
        this.prefix = prefix;
        this.expectedVersion = expectedVersion;
        versionKey = this.prefix + "Version";
        requestOnResumeKey = this.prefix + "RequestOnResume";
    }

    private void saveVersion() {
        activity.setPreference(versionKey, expectedVersion);
    }

    private boolean isVersionCurrent() {
        String savedVersion = getSavedVersion();
        boolean isCurrent = savedVersion.equals(expectedVersion);
        return isCurrent;
    }

    private String getSavedVersion() {
        // A key never saved reads back as the default passed here.
        String version = activity.getPreference(versionKey, "");
        return version;
    }

    /**
     * Stores expectedVersion and returns true only when the saved value differs, so the next call
     * returns false.
     */
    public boolean saveIfChanged() {
        boolean hasVersionChanged = !isVersionCurrent();

        if (hasVersionChanged)
            saveVersion();

        return hasVersionChanged;
    }

    public boolean isVersionOutdated() {
        return !isVersionCurrent();
    }

    public void forceSaveVersion() {
        saveVersion();
    }

    public void requestOnResume() {
        activity.setPreference(requestOnResumeKey, "true");
    }

    /**
     * Reads the flag and then writes "false", so one requestOnResume yields true exactly once.
     */
    public boolean consumeRequestOnResume() {
        String flag = activity.getPreference(requestOnResumeKey, "");
        boolean result = flag.equals("true");
        activity.setPreference(requestOnResumeKey, "false");
        return result;
    }

    public void release() {
        activity = null;
    }

}
