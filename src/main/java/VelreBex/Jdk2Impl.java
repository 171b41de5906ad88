package VelreBex;

/** The runtime on JDK 1.2 and 1.3. */
class Jdk2Impl extends JdkImplementation
{
}
