package VelreBex;

/**
 * The TLS parameters of a socket (protocols, suites, server names, application protocols), the JDK's under the name the
 * HTTP connection uses.
 */
class SslParameters extends javax.net.ssl.SSLParameters
{
}
