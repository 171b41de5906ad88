package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A coder of an archive's pipeline, known by its method id: run() codes its numbered inputs
 * into its numbered outputs.
 */
public abstract class StreamCoderBase
{
  private final long methodId;
  private final List<InputSource> inputs = new ArrayList<>();
  private final List<OutputSink> outputs = new ArrayList<>();

  protected StreamCoderBase(long methodId) { this.methodId = methodId; }

  public long getMethodId() { return methodId; }

  public void setInput(int index, InputSource source) { set(inputs, index, source); }

  public void setOutput(int index, OutputSink sink) { set(outputs, index, sink); }

  public InputSource getInput(int index) { return inputs.get(index); }

  public OutputSink getOutput(int index) { return outputs.get(index); }

  private static <T> void set(List<T> list, int index, T item) {
    while (list.size() <= index) list.add(null);
    list.set(index, item);
  }

  public abstract void run() throws ErrorCodeException;
}
