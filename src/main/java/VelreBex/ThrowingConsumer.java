/*
 * Callback that takes one element and may throw any exception.
 */
package VelreBex;

public interface ThrowingConsumer {
    void accept(Object elem) throws Exception;
}
