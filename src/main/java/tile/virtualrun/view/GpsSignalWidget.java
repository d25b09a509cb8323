/*
 * Shows GPS state as a colored icon and a text line in an inflated layout. onGpsSignalStatus maps
 * an integer status to one of four styles, each setting the icon, the text color and the text
 * together. onRun hides the start info view.
 */
package tile.virtualrun.view;

import android.content.Context;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pelvirel.iconify.IconifyFactory;
import pelvirel.iconify.fonts.ActiveIcons;
import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.joanzapata.iconify.Icon;

import tile.virtualrun.R;

/**
 *
 * This widget view will show current gps signal status
 *
 */
public class GpsSignalWidget extends FrameLayout {

	private ImageView mIvGpsIcon;
	private TextView mTvGpsSignalText;
	private View mViewGpsStart;

	public GpsSignalWidget(Context context) {
		this(context, null);
	}

	public GpsSignalWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GpsSignalWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public GpsSignalWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * The info icon is styled once here and no reference to it is kept.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.vr_layout_gps_signal, this, true);

		mIvGpsIcon = (ImageView) findViewById(R.id.iv_gps_icon);
		mTvGpsSignalText = (TextView) findViewById(R.id.tv_gps_text);
		updateGpsInfoIcon((ImageView) findViewById(R.id.iv_gps_signal_info_icon));
		mViewGpsStart = findViewById(R.id.view_gps_info);

	}


	/**
	 * Status 0 maps to the permission-off style, 5 and 4 to the working style with different text,
	 * and 3 to stopped. Every other value, including negatives, shows the searching style.
	 */
	public void onGpsSignalStatus(int status) {
		if (status == 0)
		{
			onGpsPermissionNotAllowed();
		} else if (5 == status) {

			onGpsSignal(R.string.vr_race_gps_signal_bad);
		} else if (4 == status) {

			onGpsSignal(R.string.vr_race_gps_signal_strong);
		} else if (3 == status) {

			onGpsStopped();
		} else {

			onGpsSignalSearching();
		}
	}

	public void onRun() {
		// Nothing in this class makes the info view visible again afterwards.
		mViewGpsStart.setVisibility(GONE);
	}


	private void onGpsPermissionNotAllowed() {
		updateGpsIcon(R.color.vr_gps_disabled, ActivityCloudIcons.ac_icon_gps_off);
		mTvGpsSignalText.setTextColor(getResources().getColor(R.color.vr_gps_disabled));
		mTvGpsSignalText.setText(R.string.vr_race_gps_signal_off);
	}

	private void onGpsSignalSearching() {
		updateGpsIcon(R.color.vr_gps_signal_searching, ActivityCloudIcons.ac_icon_gps_on);
		mTvGpsSignalText.setTextColor(getResources().getColor(R.color.vr_gps_signal_searching));
		mTvGpsSignalText.setText(R.string.vr_race_gps_signal_weak);
	}

	private void onGpsStopped() {
		updateGpsIcon(R.color.vr_gps_signal_stopped, ActivityCloudIcons.ac_icon_gps_off);
		mTvGpsSignalText.setTextColor(getResources().getColor(R.color.vr_gps_signal_stopped));
		mTvGpsSignalText.setText(R.string.vr_race_gps_signal_stopped);
	}

	/**
	 * Both signal texts share the same working color and icon; only the text differs.
	 */
	private void onGpsSignal(@StringRes int textId) {
		updateGpsIcon(R.color.vr_gps_signal_work, ActivityCloudIcons.ac_icon_gps_on);
		mTvGpsSignalText.setTextColor(getResources().getColor(R.color.vr_gps_signal_work));
		mTvGpsSignalText.setText(textId);
	}

	private void updateGpsIcon(@ColorRes int colorRes, Icon icon) {
		IconifyFactory.updateIcon(getContext(), mIvGpsIcon, icon, colorRes, R.dimen.vr_gps_icon);
	}

	private void updateGpsInfoIcon(ImageView infoView) {
		IconifyFactory.updateIcon(getContext(), infoView, ActiveIcons.ac_icon_info_o, R.color.vr_white, R.dimen.vr_gps_warning_icon);

	}

}
