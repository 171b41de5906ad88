package VelreBex;

/** What the runtime does in the way of the JDK it runs on (LegacyImpl, Jdk2Impl, ModernImpl). */
abstract class JdkImplementation
{
}
