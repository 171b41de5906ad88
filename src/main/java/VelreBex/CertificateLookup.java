package VelreBex;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Enumeration;

/**
 * Lists the key entries of a Java KeyStore into a {@link CertificateStore}. The store is the file
 * named by the store name, or where that is empty the JSSE key store (the system properties
 * javax.net.ssl.keyStore, keyStorePassword and keyStoreType).
 */
public class CertificateLookup
{
  private final CertificateStore target;
  private int storeType;
  private String storeName = "";

  public CertificateLookup(CertificateStore target)
  {
    this.target = target;
  }

  public void setStoreType(int storeType)
  {
    this.storeType = storeType;
  }

  public void setStoreName(String storeName)
  {
    this.storeName = storeName;
  }

  public void listCertificates()
  {
    String path = StringUtil.isEmpty(storeName) ? System.getProperty("javax.net.ssl.keyStore") : storeName;
    if (StringUtil.isEmpty(path)) return;
    String password = System.getProperty("javax.net.ssl.keyStorePassword", "");
    try
    {
      KeyStore store = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType()));
      InputStream in = new FileInputStream(path);
      try
      {
        store.load(in, password.toCharArray());
      }
      finally
      {
        in.close();
      }
      for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();)
      {
        String alias = aliases.nextElement();
        Key key = store.isKeyEntry(alias) ? store.getKey(alias, password.toCharArray()) : null;
        if (key instanceof PrivateKey && store.getCertificate(alias) != null)
          target.certificates.add(new KeyStoreCert(store.getCertificate(alias), key.getEncoded()));
      }
    }
    catch (Exception e)
    {
      throw new TdsException(0, ErrorCodeException.describe(e));
    }
  }
}
