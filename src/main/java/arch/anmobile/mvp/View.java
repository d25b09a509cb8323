package arch.anmobile.mvp;

/**
 * Marker type that every presenter's view must implement.
 */
public interface View extends arch.mvp.View {
    // No operation
}
