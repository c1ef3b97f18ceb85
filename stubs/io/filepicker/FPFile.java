// Stand-in for Filepicker's FPFile: a file uploaded to the stand-in server, known by its URL.
package io.filepicker;

public class FPFile {
    private final String url;

    FPFile(String url) {
        this.url = url;
    }

    public String getFPUrl() {
        return url;
    }
}
