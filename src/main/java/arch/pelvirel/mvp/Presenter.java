package arch.pelvirel.mvp;

/**
 * The arch.mvp presenter under this package's name, with the same lifecycle.
 */
public abstract class Presenter<V extends View> extends arch.mvp.Presenter<V> {
}
