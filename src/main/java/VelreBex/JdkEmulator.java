/*
 * Detects the running Java platform once, in the static initializer, and picks a JdkImplementation
 * to match. It probes for AWT, reads the Android release number on Dalvik, maps java.version to a
 * level from 1 to 7 and passes that level to selectImplementation. Each instance, a BaseLogger
 * built from a source object, starts with console logging on, verbose set to whether AWT is
 * present, and legacy streams turned off at level 7.
 */
package VelreBex;

import java.io.FileOutputStream;
import java.util.Vector;

public class JdkEmulator extends BaseLogger
{
    private static boolean hasAwt;
    static final String[] levels;
    protected static JdkImplementation impl;
    protected static int jdkLevel;
    protected static String androidRelease;
    protected static double androidVersion;
    protected boolean enabled = true;
    protected MessageSink handler = null;
    protected int pending = 0;
    protected long lastTime = 0L;
    protected boolean closed = false;
    protected int timeout = 1000;
    protected int retries = 0;
    protected long startTime = 0L;
    protected Thread worker = null;
    private Vector queue;
    protected boolean running;
    private boolean logToConsole;
    private boolean verbose;
    private boolean legacyStreams;
    private String logPrefix;
    private FileOutputStream logStream;
    protected Listener listener;
    private String logFile;
    private String logFolder;
    
    static {
        JdkEmulator.hasAwt = true;
        levels = new String[] { "CLIENT", "SERVER", "INFO" };
        JdkEmulator.impl = null;
        JdkEmulator.jdkLevel = 1;
        JdkEmulator.androidRelease = "";
        JdkEmulator.androidVersion = 0.0;
        try {
            // Class.forName throws when AWT is absent; the Error branch also catches linkage
            // errors such as NoClassDefFoundError, so either outcome leaves hasAwt false.
            JdkEmulator.hasAwt = (Class.forName("java.awt.EventQueue") != null);
        }
        catch (Exception e) {
            JdkEmulator.hasAwt = false;
        }
        catch (Error e) {
            JdkEmulator.hasAwt = false;
        }
        // Defaults to "1.1", which maps to level 1, when the property is missing.
        final String jdkVersion = System.getProperty("java.version", "1.1");
        if (System.getProperty("java.vm.name").equals("Dalvik")) {
            try {
                // Read by reflection so this class still loads where the Android classes do not
                // exist.
                JdkEmulator.androidRelease = (String)Class.forName("android.os.Build$VERSION").getField("RELEASE").get(null);
                String version = JdkEmulator.androidRelease.trim();
                final int dotIdx = version.indexOf(".");
                // keep only the leading numeric part of the release string
                for (int i = 0; i < version.length(); ++i) {
                    // The first dot is kept and scanning stops at any other non-digit: "4.0.3"
                    // becomes "4.0", "7.1.1" becomes "7.1", and "10" stays "10".
                    if (i != dotIdx && !Character.isDigit(version.charAt(i))) {
                        version = version.substring(0, i);
                        break;
                    }
                }
                // A release that yields no number throws here and is swallowed, leaving
                // androidVersion at 0.0.
                JdkEmulator.androidVersion = Double.parseDouble(version);
            }
            catch (Exception e) {}
            catch (Error e) {}
        }
        // Dalvik reports java.version as "0", which is treated as level 5.
        if (jdkVersion.equals("0") && System.getProperty("java.vm.name").equals("Dalvik")) {
            JdkEmulator.jdkLevel = 5;
        }
        else if (jdkVersion.compareTo("1.2") < 0) {
            JdkEmulator.jdkLevel = 1;
        }
        else if (jdkVersion.compareTo("1.3") < 0) {
            JdkEmulator.jdkLevel = 2;
        }
        else if (jdkVersion.compareTo("1.4") < 0) {
            JdkEmulator.jdkLevel = 3;
        }
        else if (jdkVersion.compareTo("1.5") < 0) {
            JdkEmulator.jdkLevel = 4;
        }
        else if (jdkVersion.compareTo("1.6") < 0) {
            JdkEmulator.jdkLevel = 5;
        }
        else if (jdkVersion.compareTo("1.7") < 0) {
            JdkEmulator.jdkLevel = 6;
        }
        else if (jdkVersion.compareTo("1.8") < 0) {
            JdkEmulator.jdkLevel = 7;
        }
        else {
            JdkEmulator.jdkLevel = 7;
        }
        selectImplementation(JdkEmulator.jdkLevel);
    }
    
    static int getJdkLevel() {
        return JdkEmulator.jdkLevel;
    }
    
    /**
     * Prints a warning and returns false when the requested level is above the detected one.
     */
    private static boolean isJdkAvailable(final int level) {
        boolean result = true;
        if (level > JdkEmulator.jdkLevel) {
            result = false;
            System.err.println("Cannot simulate JDK " + level + ". Current JDK is " + System.getProperty("java.version", "unknown") + ".");
        }
        return result;
    }
    
    /**
     * Levels below 2 get LegacyImpl, 2 and 3 get Jdk2Impl, 4 and above ModernImpl; when the level
     * is unavailable impl stays null.
     */
    private static void selectImplementation(final int jdkLevel) {
        if (isJdkAvailable(jdkLevel)) {
            if (jdkLevel < 2) {
                JdkEmulator.impl = new LegacyImpl();
            }
            else if (jdkLevel < 4) {
                JdkEmulator.impl = new Jdk2Impl();
            }
            else {
                JdkEmulator.impl = new ModernImpl();
            }
        }
    }
    
    JdkEmulator(final Object source) {
        super(source);
        this.queue = new Vector();
        this.running = false;
        this.logToConsole = true;
        this.verbose = false;
        this.legacyStreams = true;
        this.logPrefix = "";
        this.logStream = null;
        this.listener = null;
        this.logFile = "";
        this.logFolder = "";
        try {
            // Verbose output is on by default only where AWT could be loaded; a ChannelException
            // from setVerbose is ignored and leaves the defaults set above.
            this.setVerbose(JdkEmulator.hasAwt);
            if (getJdkLevel() >= 7) {
                this.legacyStreams = false;
            }
        }
        catch (ChannelException e) {}
    }
    
    @Override
    public void setVerbose(final boolean verbose) throws ChannelException {
        // Updated under the lock inherited from BaseLogger.
        synchronized (this.lock) {
            this.verbose = verbose;
        }
    }
}
