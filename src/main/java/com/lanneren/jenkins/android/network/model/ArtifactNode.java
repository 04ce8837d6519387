package com.lanneren.jenkins.android.network.model;

/**
 * One archived artifact of a build, as listed in the "artifacts" array of Jenkins's build JSON,
 * e.g. {"fileName": "app.apk", "relativePath": "out/app.apk"}.
 */
public class ArtifactNode {

    /**
     * Named like the JSON key so that it is filled when the response is parsed.
     */
    private String fileName;

    /**
     * Path below the build's artifact folder, ending with the file name.
     */
    private String relativePath;

    public String getFilename() {
        return fileName;
    }

    public String getRelativePath() {
        return relativePath;
    }
}
