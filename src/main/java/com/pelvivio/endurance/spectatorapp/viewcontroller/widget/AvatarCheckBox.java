/*
 * Image view that flips between an avatar image and a checked image with a Y-axis animation and
 * publishes each checked-state change. onFinishInflate loads the checked image and both animators
 * and registers the click handler, so the flip and setChecked paths need the view inflated from
 * XML; otherwise the animators stay null. A click starts a flip, and the image swap happens inside
 * setRotationY when the running animator reaches ±90 degrees. setChecked cancels any flip and sets
 * the state directly without emitting on checks().
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 用于显示是否被选中的用户头像。
 */
public class AvatarCheckBox extends AppCompatImageView implements View.OnClickListener {

  /**
   * 头像图片
   */
  private Drawable mAvatarImage;

  /**
   * 选中图片
   */
  private Drawable mCheckedImage;

  /**
   * 是否选中
   */
  private boolean mIsChecked;

  /**
   * flip动画
   */
  private Animator mFlipRightAnim;
  private Animator mFlipLeftAnim;

  /**
   * checked observable
   */
  private final PublishSubject<Boolean> mCheckSubject = PublishSubject.create();

  /**
   * Listeners added through setOnClickListener, called in order; null until the first one is
   * added.
   */
  private List<OnClickListener> mClickListeners;

  public AvatarCheckBox(Context context) {
    super(context);
  }

  public AvatarCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AvatarCheckBox(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The checked image must exist before any flip, and initAnim also registers this view as the
    // first click listener.
    initUI();
    initAnim();
  }

  private void initUI() {
    // 加载选中图片
    mCheckedImage = IconUtils.buildCheckedAvatar();
  }

  public void setAvatar(Drawable avatar) {
    mAvatarImage = avatar;
    this.setImageDrawable(avatar);
  }

  private void initAnim() {
    // 设置ImageView的CameraDistance，Y轴旋转时图像不会消失
    setCameraDistance(getResources().getDimension(R.dimen.flip_camera_distance));

    // init avatar_flip_left animator
    mFlipLeftAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.avatar_flip_left);
    mFlipLeftAnim.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Restores a flat, full-size view once the flip ends; rotation 0 never triggers the toggle
        // in setRotationY.
        setRotationY(0.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    mFlipLeftAnim.setTarget(this);

    // init avatar_flip_right animator
    mFlipRightAnim = AnimatorInflater.loadAnimator(getContext(), R.animator.avatar_flip_right);
    mFlipRightAnim.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // 卡片停止旋转时 把方向恢复成初始状态0.0f
        // reset rotationY and scale goal
        setRotationY(0.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    mFlipRightAnim.setTarget(this);

    // 控件添加单击效果
    setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    toggleFlip();
  }

  public void toggleFlip() {
    // Checked flips left and unchecked flips right; the state itself changes midway, in
    // setRotationY, not here.
    if (mIsChecked) {
      flipLeft();
    } else {
      flipRight();
    }
  }

  private void flipLeft() {
    // A click during a running flip is ignored, so a quick double tap cannot start both animators.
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

  /**
   * Equality is exact, so the toggle fires only if the animator sets exactly -90 during a right
   * flip or 90 during a left flip; other values, such as the 0 set by reset or the end listeners,
   * never toggle.
   */
  @Override
  public void setRotationY(float rotationY) {
    // 如果动画正在运行 点击快速切换卡片或者自动
    if ((mFlipRightAnim.isRunning() && rotationY == -90.0f)
            || mFlipLeftAnim.isRunning() && rotationY == 90.0f) {
      // 当卡片竖放（在Y轴上旋转90度的时候）是视图切换的状态
      // 这个时候 改变选中/没选中显示卡片的状态
      toggleChecked();
    }

    super.setRotationY(rotationY);
  }

  public void toggleChecked() {
    // Public, so calling it directly swaps the image and emits the new state without any
    // animation.
    mIsChecked = !mIsChecked;
    showIcon();

    // 通知check状态改变
    mCheckSubject.onNext(mIsChecked);
  }

  /**
   * 重写此方法，使用addOnClickListener绑定，避免被覆盖；
   */
  @Override
  public void setOnClickListener(final OnClickListener onClickListener) {
    // Null clears both the view's handler and the list, which also removes the flip handler
    // registered in initAnim.
    if (onClickListener == null) {
      super.setOnClickListener(null);
      mClickListeners = null;
    } else {
      addOnClickListener(onClickListener);
    }
  }

  /**
   * 切换成不同的显示模式
   */
  public void setChecked(boolean isChecked) {
    // Cancelling first keeps a running animator from reaching ±90 later and toggling the state
    // back; cancel also runs the end listeners, which reset rotation and scale.
    reset();

    mIsChecked = isChecked;
    // Nothing is emitted on checks() here; only toggleChecked emits.
    showIcon();
  }

  /**
   * 初始显示模式
   */
  private void reset() {
    cancelAnim();
    setRotationY(0.0f);
  }

  private void cancelAnim() {
    if (mFlipLeftAnim.isRunning()) {
      mFlipLeftAnim.cancel();
    }

    if (mFlipRightAnim.isRunning()) {
      mFlipRightAnim.cancel();
    }
  }

  private void showIcon() {
    if (mIsChecked) {
      setImageDrawable(mCheckedImage);
    } else {
      setImageDrawable(mAvatarImage);
    }
  }

  private void addOnClickListener(final OnClickListener onClickListener) {
    // 初始化保存clickListener的列表
    if (mClickListeners == null) {
      mClickListeners = new ArrayList<OnClickListener>();
    }

    // 保存传入的OnClickListener
    mClickListeners.add(onClickListener);

    // Only the first add installs the dispatching handler; later listeners are just appended to
    // the list.
    if (mClickListeners.size() == 1) { // 第一次才需要设置点击事件回调，后面修改mClickListeners即可
      super.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The list is read at click time, so listeners added after the handler was installed are
          // included.
          if (mClickListeners != null && !mClickListeners.isEmpty()) {
            for (OnClickListener listener: mClickListeners) {
              if (listener != null) {
                listener.onClick(view);
              }
            }
          }
        }
      });
    }
  }

  /**
   * 提供observable，可以通过Rx操作来订阅事件。
   *
   * @return observable
   */
  public Observable<Boolean> checks() {
    // The subject emits only future changes; a new subscriber does not receive the current checked
    // state.
    return mCheckSubject;
  }

}
