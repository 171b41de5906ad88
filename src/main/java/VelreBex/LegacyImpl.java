package VelreBex;

/** The runtime on JDK 1.1. */
class LegacyImpl extends JdkImplementation
{
}
