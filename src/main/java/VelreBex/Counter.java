/*
 * Declares a single count method that returns a long total.
 */
package VelreBex;

interface Counter {
    long count();
}
