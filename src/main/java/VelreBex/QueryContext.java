package VelreBex;

/** The running state of one statement as the engine evaluates it: its provider, options, parameters and state. */
interface QueryContext
{
    DataProvider getProvider();
    
    StatementOptions getOptions();
    
    void setOptions(StatementOptions options);
    
    ParameterList getParameters();
    
    void setParameters(ParameterList params);
    
    void release() throws Exception;
    
    boolean isDetached();
    
    int getState();
    
    void setState(int state);
    
    boolean isAborted();
    
    void setAborted(boolean aborted);
    
    void setProperty(String name, String value);
}
