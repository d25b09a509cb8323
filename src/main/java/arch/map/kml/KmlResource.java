package arch.map.kml;

import android.content.Context;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A KmlFile read from a raw resource of the app.
 */
public class KmlResource extends KmlFile {

    /**
     * The raw resource stream is handed to KmlFile to parse.
     */
    public KmlResource(Context context, int resourceId) throws XmlPullParserException {
        super(context.getResources().openRawResource(resourceId));
    }
}
