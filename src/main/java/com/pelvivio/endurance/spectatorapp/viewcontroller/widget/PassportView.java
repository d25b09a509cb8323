/*
 * Shows an event passport as a two-sided card: the front holds a QR code image and a summary, and
 * the back holds the full event and registration details. After inflation, onFinishInflate colours
 * the card, finds both faces, shows the front and hides the back, then loads two flip animators
 * that target this card. A tap on the front's details button or the back's QR button calls
 * toggleFlip, which picks an animator based on which face is shown. The faces are swapped in
 * setRotationY when the rotation reaches 90 degrees. showPassportInfo later fills the image and
 * text fields that were found during inflation.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import pelvirel.app.event.EventConfig;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.utils.GlideUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.PassportInfo;

public class PassportView extends CardView {
    /**
     * Read once in initUi: the theme colour fills the card background and tints the front spinner
     * text, and the font colour goes to the TextViews recoloured by renderInfoStyle.
     */
    private int mThemeColor;
    private int mFontColor;

    private View mFrontView;
    private View mBackView;
    /**
     * Both animators target this card, and isFlipping checks both, so a tap during either flip is
     * ignored.
     */
    private Animator mFlipRightAnim;
    private Animator mFlipLeftAnim;

    private View mDetailButton;
    private View mQrCodeButton;
    private ImageView mQrCodeImage;
    private TextView mEventNameSummary;
    private TextView mEventDateSummary;
    private TextView mEventName;
    private TextView mEventDate;
    private TextView mEventLocationLabel;
    private TextView mEventLocation;
    private TextView mPriceType;
    private TextView mRegistrationNameSummary;
    private TextView mRegistrationName;
    private TextView mRegistrationCategory;

    public PassportView(Context context) {
        super(context);
    }

    public PassportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassportView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    protected void onFinishInflate() {
        // initUi must run before initAnim, because initAnim attaches click listeners to the
        // buttons that initUi finds.
        super.onFinishInflate();

        initUi();
        initAnim();
    }

    private void initUi() {
        Context context = getContext();
        mFontColor = Configuration.getFontColor(context);
        mThemeColor = Configuration.getThemeColor(context);
        setCardBackgroundColor(mThemeColor);

        mFrontView = findViewById(R.id.passport_view_front);
        mBackView = findViewById(R.id.passport_view_back);
        // initPassportFront makes the front VISIBLE and initPassportBack makes the back GONE, so a
        // newly inflated card starts front side up and isPositive returns true.
        initPassportFront(mFrontView);
        initPassportBack(mBackView);
    }

    private void initAnim() {
        // A large camera distance keeps the Y-axis rotation from looking stretched or clipped
        // during the flip.
        setCameraDistance(getResources().getDimension(R.dimen.flip_camera_distance));
        mFlipLeftAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_left);
        // With this card as the target, any rotationY the animator drives passes through the
        // overridden setRotationY below.
        mFlipLeftAnim.setTarget(this);
        mFlipRightAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.card_flip_right);
        mFlipRightAnim.setTarget(this);

        mDetailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlip();
            }
        });
        mQrCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlip();
            }
        });
    }

    public void toggleFlip() {
        // The direction follows the visible face: the front flips left and the back flips right.
        if (isPositive()) {
            flipLeft();
        } else {
            flipRight();
        }
    }

    private void flipLeft() {
        // Ignored while either animator runs, so rapid taps cannot stack flips or swap the faces
        // twice.
        if (!isFlipping()) {
            mFlipLeftAnim.start();
        }
    }

    private void flipRight() {
        if (!isFlipping()) {
            mFlipRightAnim.start();
        }
    }

    private boolean isFlipping() {
        return mFlipLeftAnim.isRunning() || mFlipRightAnim.isRunning();
    }

    @Override
    public void setRotationY(float rotationY) {
        // The faces swap at the edge-on point, where the card cannot be seen. The new absolute
        // angle must be exactly 90, must differ from the current one, and the current angle must
        // be non-zero. For example, -87.5 to -90 swaps, setting 90 again while already at 90 does
        // not, and a jump straight from 0 to 90 does not.
        if (Math.abs(rotationY) != Math.abs(getRotationY())
                && Math.abs(rotationY) == 90f && getRotationY() != 0f) {
            switchFrontBack();
        }
        // The value is stored after the swap, so the next call compares against it.
        super.setRotationY(rotationY);
    }

    public void switchFrontBack() {
        // Visibility is chosen from the face shown now, so two calls return the card to its first
        // face.
        if (isPositive()) {
            mFrontView.setVisibility(View.GONE);
            mBackView.setVisibility(View.VISIBLE);
        } else {
            mBackView.setVisibility(View.GONE);
            mFrontView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPositive() {
        // isShown is true only if the front and every ancestor are visible and the view is
        // attached to a window, so a hidden or detached card reports false and toggleFlip would
        // choose flipRight.
        return mFrontView.isShown();
    }

    //----------------------------------------------------------------

    private void initPassportFront(View root) {
        // With no face, none of its views are found and their fields stay null; the content
        // setters check for null.
        if (root == null) {
            return;
        }
        root.setVisibility(View.VISIBLE);
        mQrCodeImage = (ImageView) root.findViewById(R.id.passport_qr_code);
        // The spinner is only tinted and is not kept in a field.
        TextView spinner = (TextView) root.findViewById(R.id.spinner_progress);
        if (spinner != null) {
            spinner.setTextColor(mThemeColor);
        }

        mDetailButton = root.findViewById(R.id.passport_details_button);
        // Recolours only the button's direct TextView children, and only if the button is a
        // ViewGroup.
        renderInfoStyle(mDetailButton);

        View summaryLayout = root.findViewById(R.id.passport_summary);
        initPassportSummary(summaryLayout);
    }

    private void initPassportSummary(View root) {
        if (root == null || !(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup layout = (ViewGroup) root;
        renderInfoStyle(layout);

        mEventNameSummary = (TextView) layout.findViewById(R.id.passport_summary_event_name);
        mEventDateSummary = (TextView) layout.findViewById(R.id.passport_summary_event_date);
        mRegistrationNameSummary = (TextView) layout.findViewById(R.id.passport_summary_registration_name);
    }

    /**
     * Only direct children are recoloured; TextViews nested deeper inside child layouts keep their
     * own colour.
     */
    private void renderInfoStyle(View view) {
        if (view == null || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup layout = (ViewGroup) view;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child == null || !(child instanceof TextView)) {
                continue;
            }
            ((TextView) child).setTextColor(mFontColor);
        }
    }

    private void initPassportBack(View root) {
        if (root == null) {
            return;
        }
        // The back starts GONE; switchFrontBack makes it visible halfway through the first flip.
        root.setVisibility(View.GONE);

        mQrCodeButton = root.findViewById(R.id.passport_qr_button);
        renderInfoStyle(mQrCodeButton);

        View detailsLayout = root.findViewById(R.id.passport_details);
        initPassportDetails(detailsLayout);
    }

    private void initPassportDetails(View root) {
        if (root == null) {
            return;
        }
        renderInfoStyle(root);

        mEventName = (TextView) root.findViewById(R.id.passport_event_name);
        mEventDate = (TextView) root.findViewById(R.id.passport_event_date);
        mEventLocationLabel = (TextView) root.findViewById(R.id.passport_event_location_label);
        mEventLocation = (TextView) root.findViewById(R.id.passport_event_location);
        mPriceType = (TextView) root.findViewById(R.id.passport_price_type);
        mRegistrationName = (TextView) root.findViewById(R.id.passport_registration_name);
        mRegistrationCategory = (TextView) root.findViewById(R.id.passport_registration_category);
    }

    //-----------------------------------------------------------------

    public void showPassportInfo(PassportInfo info) {
        if (info == null) {
            return;
        }
        // Each setter ignores empty values, so a field with no new value keeps whatever it showed
        // before.
        setQrCodeUrl(info.getQrCodeUrl());
        setEventName(info.getEventName());
        setEventDate(info.getEventDate());
        // The choice to hide the location comes from the default event config, not from info.
        if (EventConfig.getDefaultConfig().isVirtualEvent()) {
            hideEventLocation();
        } else {
            setEventLocation(info.getEventLocation());
        }
        setPriceType(info.getPriceType());
        setRegistrationName(info.getRegistrationName());
        setRegistrationCategory(info.getRegistrationCategory());
    }

    private void setQrCodeUrl(String url) {
        if (mQrCodeImage == null || TextUtils.isEmpty(url)) {
            return;
        }
        // An empty URL returns early and leaves the current image untouched.
        GlideUtils.load(url, mQrCodeImage);
    }

    public void setEventName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // The event name appears on both faces, so it goes to the back's detail field and the
        // front's summary field.
        if (mEventName != null) {
            mEventName.setText(name);
        }
        if (mEventNameSummary != null) {
            mEventNameSummary.setText(name);
        }
    }

    public void setEventDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return;
        }
        if (mEventDate != null) {
            mEventDate.setText(date);
        }
        if (mEventDateSummary != null) {
            mEventDateSummary.setText(date);
        }
    }

    public void setEventLocation(String location) {
        // The label is shown even when location is empty; the value view is made visible and
        // filled only when there is text.
        if (mEventLocationLabel != null) {
            mEventLocationLabel.setVisibility(View.VISIBLE);
        }
        if (mEventLocation != null && !TextUtils.isEmpty(location)) {
            mEventLocation.setVisibility(View.VISIBLE);
            mEventLocation.setText(location);
        }
    }

    public void hideEventLocation() {
        // Hides both the label and the value, undoing setEventLocation.
        if (mEventLocationLabel != null) {
            mEventLocationLabel.setVisibility(View.GONE);
        }
        if (mEventLocation != null) {
            mEventLocation.setVisibility(View.GONE);
        }
    }

    public void setPriceType(String type) {
        if (mPriceType == null || TextUtils.isEmpty(type)) {
            return;
        }
        mPriceType.setText(type);
    }

    public void setRegistrationName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (mRegistrationName != null) {
            mRegistrationName.setText(name);
        }
        if (mRegistrationNameSummary != null) {
            mRegistrationNameSummary.setText(name);
        }
    }

    public void setRegistrationCategory(String category) {
        if (mRegistrationCategory == null || TextUtils.isEmpty(category)) {
            return;
        }
        mRegistrationCategory.setText(category);
    }

    public ImageView getQrCodeView() {
        // Null if the front face had no QR image view or onFinishInflate has not run yet.
        return mQrCodeImage;
    }
}
