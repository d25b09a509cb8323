package arch.component.files.unzip;

import java.util.List;

/**
 * The files one unzip extracted, as absolute paths.
 */
public class UnzipFileResults {

    private final List<String> mFiles;

    UnzipFileResults(List<String> files) {
        // Kept as given, so getFiles returns this same list.
        mFiles = files;
    }

    public List<String> getFiles() {
        return mFiles;
    }
}
