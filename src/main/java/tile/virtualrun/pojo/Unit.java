package tile.virtualrun.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Measurement systems used for distances and paces.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Unit {
    /**
     * Values are compile-time only, not kept at runtime.
     */
    int IMPERIAL = 0;
    int METRIC = 1;
}
