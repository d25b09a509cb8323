/*
 * Overlay screen that highlights a participant holder area and offers a switch action. It reads a
 * stored pair of integers from the preference keyed WIZARD_HOLDER_INFO_PARTICIPANT. For each
 * non-null value it sets the top mask's height to the pair's second value, sizes the holder view
 * to one avatar plus two margins, and reveals the top and bottom texts. Tapping the container
 * closes with RESULT_CANCELED, and tapping the switch returns RESULT_OK with
 * ParticipantFavorGpsFragment.KEY_SWITCH set to true; every close uses a fade.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map.ParticipantFavorGpsFragment;
import com.f2prateek.rx.preferences.Preference;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.lang.reflect.Type;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ParticipantWizardActivity extends RxAppCompatActivity {

    private static final String TAG = "ParticipantWizardActivity";

    public static final String WIZARD_HOLDER_INFO_PARTICIPANT = "wizard_holder_info_participant";

    private View mTopMask;
    private View mHolderView;

    /**
     * Pixel height of the holder view: avatar_size plus twice avatar_margin, so for instance a 48
     * px avatar with 8 px margins gives 48 + 2 * 8 = 64 px.
     */
    private int mWizardHolderHeight;

    private Preference<Pair<Integer,Integer>> mWizardViewInfoPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {

        setContentView(R.layout.activity_participant_wizard);

        mTopMask = findViewById(R.id.top_mask);
        // Computed before initHolderView subscribes, so the height is ready whenever onNext sizes
        // the holder.
        mWizardHolderHeight = getDimen(R.dimen.avatar_size) + getDimen(R.dimen.avatar_margin) * 2;

        initContainer();
        initHolderView();
        initSwitch();
    }

    private int getDimen(int resId) {
        // getDimensionPixelOffset converts the dimension to whole pixels, dropping any fraction.
        return getResources().getDimensionPixelOffset(resId);
    }

    private void initContainer() {
        View container = findViewById(R.id.wizard_container);
        if (container != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
    }



    private void initHolderView() {
        mHolderView = findViewById(R.id.wizard_holder_view);
        if (mHolderView == null) {
            return;
        }

        // The TypeToken keeps the generic type Pair<Integer,Integer>, which erasure would
        // otherwise lose, so the stored object can be rebuilt as that pair.
        Type type = new TypeToken<Pair<Integer,Integer>>(){}.getType();
        mWizardViewInfoPref = RxPreferenceUtils.getObject(WIZARD_HOLDER_INFO_PARTICIPANT, type);
        // The subscription follows the activity's lifecycle, and each value is handled on the main
        // thread because it resizes views.
        mWizardViewInfoPref.asObservable()
                .compose(this.<Pair<Integer,Integer>>bindToLifecycle())
                .filter(new Func1<Pair<Integer, Integer>, Boolean>() {
                    @Override
                    public Boolean call(Pair<Integer, Integer> info) {
                        // A null value means nothing is stored, so the mask, holder and texts keep
                        // their layout state.
                        return info != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<Integer, Integer>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the stream then ends and later preference
                        // changes are not applied.
                        Log.d(TAG, "wizard view error", e);
                    }

                    @Override
                    public void onNext(Pair<Integer, Integer> info) {
                        showWizardHolderView(info);
                        showWizardText();
                    }
                });
    }

    private void showWizardText() {
        View textTop = findViewById(R.id.wizard_text_top);
        if (textTop != null) {
            textTop.setVisibility(View.VISIBLE);
        }

        View textBottom = findViewById(R.id.wizard_text_bottom);
        if (textBottom != null) {
            textBottom.setVisibility(View.VISIBLE);
        }
    }

    private void initSwitch() {
        View switchView = findViewById(R.id.wizard_switch);
        if (switchView == null) {
            return;
        }

        RxView.clicks(switchView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Intent data = new Intent();
                data.putExtra(ParticipantFavorGpsFragment.KEY_SWITCH, true);

                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    private void showWizardHolderView(Pair<Integer,Integer> info) {
        if (info == null) {
            return;
        }

        if (mTopMask != null) {
            ViewGroup.LayoutParams params = mTopMask.getLayoutParams();
            // The mask's height comes from the pair's second value and is used as a pixel height.
            params.height = info.second;

            mTopMask.setLayoutParams(params);
        }

        if (mHolderView != null) {
            ViewGroup.LayoutParams params = mHolderView.getLayoutParams();
            params.height = mWizardHolderHeight;

            mHolderView.setLayoutParams(params);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so the fade replaces the default close animation, for both the
        // cancel and the switch paths.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
