/*
 * Assembles DataSticker lists for two uses. General stickers combine bundled images, downloaded
 * logos and the event start date. Run-data stickers come from the static ParticipantResults. Work
 * runs on the io scheduler and results reach StickersListener on the main thread; onError is
 * empty, so a failure produces no callback at all. Static state, the cached FontProvider and
 * participantResults, is set by setParticipantResults and cleared by destroy, so
 * setParticipantResults must come before loadRunDataStickers.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import pelvirel.iconify.fonts.ActiveIcons;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventDetailEntity;
import com.joanzapata.iconify.Icon;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import shadow.activenetwork.download.Download;
import shadow.activenetwork.font.FontProvider;

public class DataStickerRepository {

    private static final String PATH_STICKERS = "stickers";
    /**
     * Lazily created by getFontProvider and shared by all stickers until destroy clears it.
     */
    private static FontProvider FONT_PROVIDER;

    private static FontProvider getFontProvider(Resources resources) {
        if (FONT_PROVIDER == null) {
            FONT_PROVIDER = AppFontFactory.create(resources);
        }
        return FONT_PROVIDER;
    }

    public static void loadStickers(Context context, Configuration config, final StickersListener listener) {
        final FontProvider fontProvider = getFontProvider(context.getResources());
        String logo = config.getLogoUrl();
        String logoIcon = config.getLogoIconUrl();
        Observable<DateTime> datetimeObservable = EventManager
                .loadEventDetails(context).flatMap(new Func1<EventDetailEntity, Observable<DateTime>>() {
                    @Override
                    public Observable<DateTime> call(EventDetailEntity eventDetailEntity) {
                        // DateTime.parse expects ISO text; a parse failure ends the chain through
                        // the empty onError.
                        return Observable.just(DateTime.parse(eventDetailEntity.getStartDate()));
                    }
                });
        // Emits one local path per downloaded file into the stickers directory; a null path
        // becomes a null entry, so the listener may see null elements.
        Download.files(EventApp.getApplication(), PATH_STICKERS, new OkHttpClient(), logo, logoIcon)
                .flatMap(new Func1<String, Observable<DataSticker>>() {
                    @Override
                    public Observable<DataSticker> call(String s) {
                        return s != null ? Observable.just(imagePathSticker(s)) : Observable.just(null);
                    }
                })
                .toList()
                .flatMap(new Func1<List<DataSticker>, Observable<List<DataSticker>>>() {
                    @Override
                    public Observable<List<DataSticker>> call(List<DataSticker> input) {
                        List<DataSticker> rx = assetsStickers(fontProvider);
                        // Inserts the downloads at index 2, after the two bundled logos; order
                        // becomes logo, white logo, downloads, timing, event name, launcher icon,
                        // then the date.
                        rx.addAll(2, input);
                        return Observable.just(rx);
                    }
                }).zipWith(datetimeObservable, new Func2<List<DataSticker>, DateTime, List<DataSticker>>() {
                    @Override
                    public List<DataSticker> call(List<DataSticker> returnedData, DateTime dateTime) {
                        if (dateTime != null) {
                            // The pattern splits on '-' into year, short month name, day and time;
                            // the time part is unused and the month is upper-cased.
                            String[] ds = dateTime.toString(DateTimeFormat.forPattern("yyyy-MMM-dd-hh:mm a")).split("-");
                            returnedData.add(dateSticker(fontProvider, ds[0], ds[1].toUpperCase(), ds[2]));
                        }
                        return returnedData;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DataSticker>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<DataSticker> stickers) {
                        // Runs on the main thread because of observeOn.
                        listener.onStickers(stickers);
                    }
                });
    }

    private static List<DataSticker> assetsStickers(FontProvider fontProvider) {
        // Returns a new mutable list each call; its first two entries must stay the logos for the
        // index-2 insert in loadStickers.
        List<DataSticker> rx = new ArrayList<>();
        rx.add(imageResSticker(R.drawable.active_logo));
        rx.add(imageResSticker(R.drawable.active_logo_white));
        rx.add(imageResSticker(R.drawable.active_timing));
        // The event name comes from ConfigurationManager at build time.
        rx.add(textSticker(fontProvider, ConfigurationManager.getEventName()));
        rx.add(imageResSticker(R.mipmap.ic_launcher));
        return rx;
    }

    /*            Run Data                      */
    /*------------------------------------------*/
    private static ParticipantResults participantResults;

    /**
     * Must be set before hasRunDataStickers or loadRunDataStickers can report data.
     */
    public static void setParticipantResults(ParticipantResults pr) {
        participantResults = pr;
    }

    /**
     * Clears both statics; the next call to getFontProvider builds a new provider.
     */
    public static void destroy() {
        participantResults = null;
        FONT_PROVIDER = null;
    }

    public static boolean hasRunDataStickers() {
        return participantResults != null && participantResults.hasData();
    }

    public static void loadRunDataStickers(final Resources resources, final StickersListener listener) {
        if (!hasRunDataStickers()) {
            // Without data the listener is called synchronously, on the caller's thread, with null
            // rather than an empty list.
            listener.onStickers(null);
            return;
        }
        // The list is built on the io thread and delivered on the main thread.
        Observable.fromCallable(() -> rxGetRunDataStickers(resources))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DataSticker>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<DataSticker> stickers) {
                        listener.onStickers(stickers);
                    }
                });
    }

    private static List<DataSticker> rxGetRunDataStickers(Resources resources) {
        // Order of the result: map, duration, finish time, distance, average pace, each pace
        // split, then each division.
        FontProvider fontProvider = getFontProvider(resources);
        List<DataSticker> rx = new ArrayList<>();
        // map
        if (!TextUtils.isEmpty(participantResults.getKmlBmpPath())) {
            rx.add(mapSticker(participantResults.getKmlBmpPath()));
        }
        // duration
        if (!TextUtils.isEmpty(participantResults.getDuration())) {
            String title = resources.getString(R.string.sticker_duration);
            rx.add(runDataSticker(fontProvider, ActiveIcons.ac_icon_timer,
                    title, participantResults.getDuration()));
        }
        // finish time
        if (!TextUtils.isEmpty(participantResults.getFinishTime())) {
            String title = resources.getString(R.string.sticker_finish_time);
            rx.add(runDataSticker(fontProvider, ActiveIcons.ac_icon_finish_flag,
                    title, participantResults.getFinishTime()));
        }
        // distance
        if (!TextUtils.isEmpty(participantResults.getDistance())
                && !TextUtils.isEmpty(participantResults.getDistanceUnit())) {
            // Distance and average pace need both value and unit, so either missing skips the
            // sticker.
            String title = resources.getString(R.string.sticker_distance_ran);
            rx.add(runDataSticker(fontProvider, ActiveIcons.ac_icon_road,
                    title, participantResults.getDistance(), participantResults.getDistanceUnit()));
        }
        // avg pace
        if (!TextUtils.isEmpty(participantResults.getAvgPace())
                && !TextUtils.isEmpty(participantResults.getAvgPaceUnit())) {
            String title = resources.getString(R.string.sticker_avg_pace);
            rx.add(runDataSticker(fontProvider, ActiveIcons.ac_icon_shoe,
                    title, participantResults.getAvgPace(), participantResults.getAvgPaceUnit()));
        }
        // pace
        List<ParticipantResults.PaceResults> paceResultsList = participantResults.getPaceResults();
        if (paceResultsList != null) {
            for (ParticipantResults.PaceResults pr : paceResultsList) {
                // Pace and division entries are added without emptiness checks on their fields.
                rx.add(runDataSticker(fontProvider, ActiveIcons.ac_icon_shoe,
                        pr.getTitle(), pr.getPace(), pr.getUnit()));
            }
        }
        List<ParticipantResults.DivisionResults> divisionList = participantResults.getDivisions();
        // divisions
        if (divisionList != null) {
            for (ParticipantResults.DivisionResults br : divisionList) {
                // Division name becomes the title and place the value, with no unit.
                rx.add(runDataSticker(fontProvider, ActiveIcons.ac_icon_rank,
                        br.getDivision(), br.getPlace()));
            }
        }
        return rx;
    }

    /*          Factory         */
    /*--------------------------*/
    static DataSticker imageResSticker(int res) {
        // Thin wrappers kept static so the lambdas and the anonymous classes above share one
        // construction path.
        return DataSticker.imageRes(res);
    }

    /**
     * The path points at a downloaded local file, decoded with decodeFile.
     */
    static DataSticker imagePathSticker(String path) {
        return DataSticker.imageHttp(path);
    }

    static DataSticker mapSticker(String path) {
        // Built directly, because DataSticker has no factory for map stickers.
        return new DataStickerMapRouter(path);
    }

    static DataSticker dateSticker(FontProvider fontProvider, String year, String month, String day) {
        return DataSticker.date(fontProvider, year, month, day);
    }

    static DataSticker runDataSticker(FontProvider fontProvider, int iconRes,
                                      String title, String value) {
        // The overloads choose between the title-value and title-value-unit layouts by whether a
        // unit is passed.
        return DataSticker.titleValue(fontProvider, iconRes, title, value);
    }

    static DataSticker runDataSticker(FontProvider fontProvider, Icon icon, String title, String value) {
        return DataSticker.titleValue(fontProvider, icon, title, value);
    }

    static DataSticker runDataSticker(FontProvider fontProvider, int iconRes,
                                      String title, String value, String unit) {
        return DataSticker.titleValueUnit(fontProvider, iconRes, title, value, unit);
    }

    static DataSticker runDataSticker(FontProvider fontProvider, Icon icon,
                                      String title, String value, String unit) {
        return DataSticker.titleValueUnit(fontProvider, icon, title, value, unit);
    }

    static DataSticker textSticker(FontProvider fontProvider, String text) {
        // Note the argument order: text comes before provider.
        return new DataStickerText(text, fontProvider);
    }

    /**
     * May receive null, when there are no run results, and lists that contain null entries.
     */
    public interface StickersListener {
        void onStickers(List<DataSticker> stickers);
    }
}
