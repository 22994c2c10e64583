/*
 * Declares the single reset method through which each implementing slot returns its fields to a
 * cleared state.
 */
package unnamed;

public interface Resettable {
    void reset();
}
