package VelreBex;

/** The runtime on JDK 1.4 and later. */
class ModernImpl extends JdkImplementation
{
}
