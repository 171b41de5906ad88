package VelreBex;

import java.io.IOException;
import java.io.OutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

/**
 * Writes .lzma data (LZMA with an end marker) through org.tukaani:xz, at a preset level 0-9,
 * optionally with a preset dictionary.
 */
public class LzmaEncoder extends LZMAOutputStream
{
  public LzmaEncoder(OutputStream out, int level, byte[] presetDictionary) throws IOException {
    super(out, options(level, presetDictionary), -1);
  }

  private static LZMA2Options options(int level, byte[] presetDictionary) throws IOException {
    LZMA2Options options = new LZMA2Options(level);
    options.setPresetDict(presetDictionary);
    return options;
  }
}
