/*
 * Empty marker interface with no members.
 */
package arch.pelvirel.draft;

public interface View {
}
