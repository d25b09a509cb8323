package arch.mvp;

/**
 * Marker type that every presenter's view must implement.
 */
public interface View {
    // No operation
}
