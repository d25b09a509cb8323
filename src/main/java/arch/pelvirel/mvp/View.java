package arch.pelvirel.mvp;

/**
 * Marker type of the views of arch.pelvirel.mvp presenters; the same marker as arch.mvp.View.
 */
public interface View extends arch.mvp.View {
}
