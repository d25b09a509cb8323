package arch.maps.utils;

public class Module {

    // region constants

    public final static String NAME = "map-utils";

    // endregion
}
