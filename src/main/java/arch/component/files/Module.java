/*
 * Constant naming this files module for code that needs its identifier.
 */
package arch.component.files;

public interface Module {
    String NAME = "arch-component-files";
}
