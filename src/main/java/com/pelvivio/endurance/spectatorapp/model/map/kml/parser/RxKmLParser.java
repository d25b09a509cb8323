/*
 * Streams a KML document through one shared XmlPullParser and publishes that same parser object on
 * every start tag, so per-tag parsers can read the element in place. Callers first build
 * observables with parseTagBy and subscribe, then call parse, which reads on a new thread; because
 * the subject is a PublishSubject, anything subscribed after reading begins misses the earlier
 * tags. Each emission is handled synchronously on the reading thread, so a tag parser that
 * advances the parser also moves the main loop forward.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import android.util.Log;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.KmlTagParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Rx KML Parser
 */
public class RxKmLParser {

    private static final String TAG = RxKmLParser.class.getSimpleName();

    /**
     * Hot source shared by all subscribers; it keeps no history of past emissions.
     */
    private final PublishSubject<XmlPullParser> mParserSubject = PublishSubject.create();

    private final Observable<XmlPullParser> mParserObservable = mParserSubject
            .asObservable()
            .share();

    private InputStream mInputStream;

    public RxKmLParser(InputStream inputStream) {
        this.mInputStream = inputStream;
    }

    /**
     * Opens the raw resource through the application's resources; the stream is closed when
     * parsing finishes.
     */
    public RxKmLParser(int rawRes) {
        this(EventApp.getApplication().getResources().openRawResource(rawRes));
    }

    private static XmlPullParser createXmlParser(Reader reader) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace aware, so getName gives local names without prefixes.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(reader);
        return parser;
    }

    /**
     * Parse Tag By KMLTagParser
     *
     * @param tagParser parser for the wanted tag
     * @param <T> type of the parsed value
     * @return parsed values of every matching tag
     */
    public <T> Observable<T> parseTagBy(final KmlTagParser<T> tagParser) {
        return mParserObservable
                .filter(new Func1<XmlPullParser, Boolean>() {
                    @Override
                    public Boolean call(XmlPullParser parser) {
                        // Checks the tag name the parser is on at the moment of the event.
                        return tagParser.isParsableTag(parser.getName());
                    }
                })
                .map(new Func1<XmlPullParser, T>() {
                    @Override
                    public T call(XmlPullParser parser) {
                        // A tag parser failure is logged and emitted as null instead of ending the
                        // stream, so subscribers must allow null values.
                        try {
                            return tagParser.parse(parser);
                        } catch (Exception e) {
                            Log.d(TAG, "Tag Parser " + tagParser.getClass() + " error", e);
                            return null;
                        }
                    }
                })
                .share();
    }

    public Observable<XmlPullParser> parse() {
        // Reading runs off the calling thread; the returned observable is the same shared stream
        // that parseTagBy builds on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseKml();
            }
        }).start();

        return mParserObservable;
    }

    private void parseKml() {
        Log.d(TAG, "Parse KML start");
        Reader reader = new InputStreamReader(mInputStream);
        try {
            XmlPullParser parser = createXmlParser(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Only start tags are published; end tags, text and other events are passed
                    // over here unless a tag parser consumes them.
                    mParserSubject.onNext(parser);
                }
                eventType = parser.next();
            }
            // Completion reaches every derived observable after END_DOCUMENT, while parse errors
            // go to onError instead.
            mParserSubject.onCompleted();
            Log.d(TAG, "Parse KML end");
        } catch (Exception e) {
            Log.d(TAG, "Parser error: ", e);
            mParserSubject.onError(e);
        } finally {
            try {
                // The reader wraps the input stream, so closing it also closes the stream given to
                // the constructor.
                reader.close();
            } catch (IOException e) {
                mParserSubject.onError(e);
                Log.d(TAG, "Parser error: ", e);
            }
        }
    }

}
