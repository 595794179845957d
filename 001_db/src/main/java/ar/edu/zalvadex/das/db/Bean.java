/*
 * Declares an empty marker interface with no methods to implement.
 */
package ar.edu.zalvadex.das.db;

public interface Bean {
}
