package VelreBex;

/**
 * Base of the block cipher algorithms kept as static key-schedule and block functions (IDEA).
 */
public abstract class CipherBase
{
}
