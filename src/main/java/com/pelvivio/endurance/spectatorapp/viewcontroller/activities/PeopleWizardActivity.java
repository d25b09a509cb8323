package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import arch.component.logger.MobileLog;

import com.f2prateek.rx.preferences.Preference;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.GlideUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Overlay that highlights the people tile of the home page. HomeFragment stores where the tile
 * stands on screen as a {@link WizardViewInfo} under "wizard_view_info"; this screen draws the
 * tile's icon and title at that place. Tapping the tile returns RESULT_OK, tapping elsewhere
 * cancels.
 */
public class PeopleWizardActivity extends RxAppCompatActivity {

    private static final String TAG = "PeopleWizardActivity";

    public static final String WIZARD_VIEW_INFO = "wizard_view_info";

    private View mHolderView;
    private ImageView mIconView;
    private TextView mDescriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people_wizard);

        mHolderView = findViewById(R.id.wizard_holder_view);
        mIconView = (ImageView) findViewById(R.id.wizard_icon);
        mDescriptionView = (TextView) findViewById(R.id.wizard_description);

        findViewById(R.id.wizard_container).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        mHolderView.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });

        Preference<WizardViewInfo> pref = RxPreferenceUtils.getObject(WIZARD_VIEW_INFO, WizardViewInfo.class);
        pref.asObservable()
                .compose(this.<WizardViewInfo>bindToLifecycle())
                .filter(info -> info != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showWizardView, e -> MobileLog.e(TAG, "wizard view error", e));
    }

    private void showWizardView(WizardViewInfo info) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolderView.getLayoutParams();
        params.width = info.getWidth();
        params.height = info.getHeight();
        params.leftMargin = info.getScreenX();
        params.topMargin = info.getScreenY();
        mHolderView.setLayoutParams(params);
        mHolderView.setVisibility(View.VISIBLE);

        mDescriptionView.setText(info.getDescription());
        if (info.getPlaceHolderRes() != 0) {
            mIconView.setImageResource(info.getPlaceHolderRes());
        }
        GlideUtils.load(info.getIconUrl(), info.getPlaceHolderRes(), mIconView);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Place, size, title and icon of the highlighted view; Y is relative to the area below the
     * status bar.
     */
    public static class WizardViewInfo {
        private String mDescription;
        private String mIconUrl;
        private int mPlaceHolderRes;
        private int mWidth;
        private int mHeight;
        private int mScreenX;
        private int mScreenY;

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public void setIconUrl(String iconUrl) {
            mIconUrl = iconUrl;
        }

        public int getPlaceHolderRes() {
            return mPlaceHolderRes;
        }

        public void setPlaceHolderRes(int placeHolderRes) {
            mPlaceHolderRes = placeHolderRes;
        }

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(int width) {
            mWidth = width;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(int height) {
            mHeight = height;
        }

        public int getScreenX() {
            return mScreenX;
        }

        public void setScreenX(int screenX) {
            mScreenX = screenX;
        }

        public int getScreenY() {
            return mScreenY;
        }

        public void setScreenY(int screenY) {
            mScreenY = screenY;
        }
    }
}
