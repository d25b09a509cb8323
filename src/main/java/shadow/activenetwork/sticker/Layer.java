package shadow.activenetwork.sticker;

/**
 * Position, rotation and scale of a sticker. x and y are fractions of the canvas size; the scale
 * stays between the min and max scale the sticker sets.
 */
public class Layer {

    private float mX;
    private float mY;
    private float mRotationInDegrees;
    private float mScale;
    private boolean mFlipped;
    private float mMinScale;
    private float mMaxScale;
    private float mInitScale;

    public Layer() {
        reset();
    }

    /**
     * These bounds do not limit the scale until the sticker sets its own.
     */
    protected void reset() {
        mX = 0f;
        mY = 0f;
        mRotationInDegrees = 0f;
        mScale = 1f;
        mFlipped = false;
        mMinScale = 0f;
        mMaxScale = Float.MAX_VALUE;
        mInitScale = 1f;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getRotationInDegrees() {
        return mRotationInDegrees;
    }

    public float getScale() {
        return mScale;
    }

    public boolean isFlipped() {
        return mFlipped;
    }

    public void postTranslate(float dx, float dy) {
        mX += dx;
        mY += dy;
    }

    public void postRotate(float degrees) {
        // Stays within (-360, 360) and keeps the sign: -30 rotated by -350 gives -20.
        mRotationInDegrees = (mRotationInDegrees + degrees) % 360f;
    }

    /**
     * Adds the delta to the scale, kept between the min and max scale.
     */
    public void postScale(float delta) {
        setScale(mScale + delta);
    }

    public void setScale(float scale) {
        // The min is applied last, so it wins when min exceeds max. With min 0.5 and max 3,
        // setScale(4) gives 3.
        mScale = Math.max(mMinScale, Math.min(mMaxScale, scale));
    }

    /**
     * Does not clamp the current scale; only the next setScale or postScale does.
     */
    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setInitScale(float initScale) {
        mInitScale = initScale;
    }

    public float initialScale() {
        return mInitScale;
    }
}
