// Stand-in for android.support.media.ExifInterface of com.android.support:exifinterface 28, which
// Picasso 2.71828 reads a file's orientation through (FileRequestHandler: the String constructor
// and getAttributeInt). That library is not served; its androidx successor is and does the work.
package android.support.media;

import java.io.IOException;

public class ExifInterface extends androidx.exifinterface.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
