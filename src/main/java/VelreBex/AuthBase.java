package VelreBex;

/**
 * Base of the authentication components: the context they run in and the options they read and set by name.
 */
public abstract class AuthBase
{
    /** The empty token: no bytes given yet. */
    public static final byte[] defaultBytes = new byte[0];
    public static final byte[] EMPTY_BYTES = defaultBytes;

    protected final Object context;

    protected AuthBase() {
        this(null);
    }

    protected AuthBase(final Object context) {
        this.context = context;
    }

    /**
     * Reads (a query) or sets an option; each component handles its own options and hands the others here.
     */
    protected String getOption(final PropertyAccessor poc) throws ErrorCodeException {
        throw new ErrorCodeException(100, "Unknown option: " + poc.getName() + ".");
    }
}
