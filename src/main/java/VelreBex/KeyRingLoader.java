/*
 * Loads OpenPGP keys into an in-memory list of KeyEntry objects from one of three sources: a
 * location with separate public and secret key files, a single key ring file, or two raw byte
 * arrays. loadKeyRing fills in default file names, validates the paths with checkKeyRing, clears
 * the list and reads the files. It hands their bytes to KeyBlockReader for kbx rings, or otherwise
 * to decodeKeyData, which strips ASCII armor, parses packets and passes them to combineKeys.
 * combineKeys groups packets into entries by key ID through findKey. An optional listener receives
 * log text, parse errors and a callback per added key packet; without one, all of these are
 * dropped.
 */
package VelreBex;

import java.util.Vector;

class KeyRingLoader
    extends Record
{
   // Variables.
   private Vector keys = new Vector();
   /**
    * Scratch buffer reused by toString and cleared at the start of each call.
    */
   private TextBuffer logBuffer = new TextBuffer();
   /**
    * Stays null unless setListener is called; every logging and notification helper checks for
    * null first, so loading works without a listener.
    */
   private KeyRingListener listener = null;
   /**
    * Passed straight to PgpKeyPacket.parse for every decoded block.
    */
   private boolean verbose = false;

   // Constructor.
   KeyRingLoader()
   {
      // Initialize private data.
      clearKeys();
   }

   // Methods.
   public void loadKeyRing(String url,
                           String publicKeyFileName,
                           String secretKeyFileName)
   {
      // Check and create a key ring.

      boolean kbx = KeyBlockReader.isKbxFile(url);

      // Blank names get defaults chosen by ring format. For example, a kbx url with both names
      // blank uses "pubring.kbx" and "private-keys-v1.d", while any other url uses "pubring.gpg"
      // and "secring.gpg".
      if (KeyRingFiles.isBlank(publicKeyFileName))
         publicKeyFileName = kbx ? "pubring.kbx" : "pubring.gpg";
      if (KeyRingFiles.isBlank(secretKeyFileName))
         secretKeyFileName = kbx ? "private-keys-v1.d" : "secring.gpg";

      // Runs before clearKeys, so when checkKeyRing throws for a bad path, the keys loaded earlier
      // stay in the list.
      checkKeyRing(url, publicKeyFileName, secretKeyFileName, kbx);

      // Load keys from a keyring file.
      TextBuffer fullPath = new TextBuffer(), data = new TextBuffer();
      TextBuffer message = new TextBuffer();

      message.set("Starting to load keys from \"");
      message.append(url);
      message.append("\", secret key file name \"");
      message.append(secretKeyFileName);
      message.append("\", public key file name \"");
      message.append(publicKeyFileName);
      message.append("\"");
      logInfo(message.getText());

      // Clear all existing keys.
      clearKeys();

      // When hasKeyFiles is false, the else branch reads url itself as one combined key ring file.
      if (KeyRingFiles.hasKeyFiles(url, publicKeyFileName, secretKeyFileName))
      {
         // Load public keys from public keys file first.
         KeyRingFiles.resolvePath(url, publicKeyFileName, fullPath);
         String fullPathStr = fullPath.getText();
         if (KeyRingFiles.fileExists(fullPathStr) && !KeyRingFiles.isDirectory(fullPathStr))
         {
            // Let's read all public keys.

            message.set("Starting to load all public keys from \"");
            message.append(fullPathStr);
            message.append("\"");
            logInfo(message.getText());

            KeyRingFiles.readFileInto(fullPathStr, data);
            // In kbx mode, fullPath is re-resolved to the secret location and passed to
            // combineKeys as the user name; the secret files themselves are never read in this
            // method.
            if (kbx)
            {
               KeyRingFiles.resolvePath(url, secretKeyFileName, fullPath);
               KeyBlockReader kbReader = new KeyBlockReader();
               kbReader.setListener(this.listener);
               kbReader.addData(data.getBytes());
               combineKeys(kbReader.readKeys(), false, fullPath.getText());
            }
            else
               decodeKeyData(data);
         }
         else
         {
            message.set("Public keys file \"");
            message.append(fullPathStr);
            message.append("\" not existed");
            logInfo(message.getText());
         }

         // Secret keys are read as a separate file only for non-kbx rings.
         if (!kbx)
         {
            KeyRingFiles.resolvePath(url, secretKeyFileName, fullPath);
            fullPathStr = fullPath.getText();

            if (KeyRingFiles.fileExists(fullPathStr) && !KeyRingFiles.isDirectory(fullPathStr))
            {
               // Let's read all secret keys.

               message.set("Starting to load all secret keys from \"");
               message.append(fullPathStr);
               message.append("\"");
               logInfo(message.getText());

               KeyRingFiles.readFileInto(fullPathStr, data);
               decodeKeyData(data);
            }
            else
            {
               message.set("Secret keys file \"");
               message.append(fullPathStr);
               message.append("\" not existed");
               logInfo(message.getText());
            }
         }
      }
      else
      {
         // Let's read all keys from the key ring file.

         KeyRingFiles.readFileInto(url, data);
         decodeKeyData(data);
      }
      // An empty result is only logged; no exception is raised.
      if (keys.size() <= 0)
         logMessage("No key found in keyring");
   }

   /**
    * Secret data is decoded before public data, so public packets whose key ID matches an entry
    * built from secret packets are merged into that entry. No path check happens here.
    */
   public void loadKeys(byte[] publicKeyData, int publicKeyLen,
                        byte[] secretKeyData, int secretKeyLen)
   {
      // Load keys using the key data.
      TextBuffer data = new TextBuffer();

      logInfo("Starting to load keys from pubKeyData and secKeyData");

      // Clear the keys.
      clearKeys();
      // Decode the secret key data.
      data.setBytes(secretKeyData, secretKeyLen);
      decodeKeyData(data);

      // Decode the public key data.
      data.setBytes(publicKeyData, publicKeyLen);
      decodeKeyData(data);
   }

   public void setListener(KeyRingListener value)
   {
      listener = value;
   }

   public boolean isVerbose()
   {
      return this.verbose;
   }

   public void setVerbose(boolean value)
   {
      this.verbose = value;
   }

   /**
    * Throws only when both sides are invalid; a single missing file is just logged as "not
    * existed". In single-file mode both flags take the same value, so it throws exactly when url
    * does not exist.
    */
   public void checkKeyRing(String url,
                            String publicKeyFileName,
                            String secretKeyFileName,
                            boolean kbx) throws NtlmException
   {
      TextBuffer fullPath = new TextBuffer();
      TextBuffer message = new TextBuffer();
      boolean invalidPublicKeyRing = false,
              invalidSecretKeyRing = false;

      message.set("Starting to check keyring file \"");
      message.append(url);
      message.append("\", secret key file name \"");
      message.append(secretKeyFileName);
      message.append("\", public key file name \"");
      message.append(publicKeyFileName);
      message.append("\"");
      logInfo(message.getText());

      if (KeyRingFiles.hasKeyFiles(url, publicKeyFileName, secretKeyFileName))
      {
         // Check public keys file.
         KeyRingFiles.resolvePath(url, publicKeyFileName, fullPath);
         invalidPublicKeyRing = !KeyRingFiles.fileExists(fullPath.getText()) || KeyRingFiles.isDirectory(fullPath.getText());

         message.set("Public keys file \"");
         message.append(fullPath.getText());
         message.append("\" ");
         message.append(invalidPublicKeyRing ? "not existed" : "OK");
         logMessage(message.getText());

         KeyRingFiles.resolvePath(url, secretKeyFileName, fullPath);

         message.set("Secret keys file \"");
         message.append(fullPath.getText());
         // For kbx the secret location is checked only for existence, so a directory such as the
         // default "private-keys-v1.d" counts as OK.
         if( kbx )
            invalidSecretKeyRing = !KeyRingFiles.fileExists(fullPath.getText());
         else
            invalidSecretKeyRing = !KeyRingFiles.fileExists(fullPath.getText()) || KeyRingFiles.isDirectory(fullPath.getText());
         message.set("Secret keys file \"");
         message.append(fullPath.getText());
         message.append("\" ");
         message.append(invalidSecretKeyRing ? "not existed" : "OK");
         logMessage(message.getText());
      }
      else
      {
         invalidSecretKeyRing = !KeyRingFiles.fileExists(url);
         invalidPublicKeyRing = invalidSecretKeyRing;
      }
      if (invalidPublicKeyRing && invalidSecretKeyRing)
         throw new NtlmException(115, "Invalid Keyring file path");
   }

   public void clearKeys()
   {
      keys.clear();
   }

   private void decodeKeyData(TextBuffer data)
   {
      // Null or empty input returns at once and adds no keys.
      if ((data == null) || (data.length() <= 0))
         return;
      // Check if key data are binary or ASCII armored.
      if (KeyRingFiles.isArmored(data.getBytes()[0]))
      {
         // The key data is ASCII armored, let's decode them.

         logMessage("Key file is ASCII armored, starting to decode");

         ArmorReader armReader = new ArmorReader();
         TextBuffer armored = new TextBuffer();
         // The loop ends only when data is empty, so readBlock must take input from data on each
         // call; the decoded payloads of all blocks are joined into one buffer that replaces data.
         while (data.length() > 0)
         {
            armReader.readBlock(data, true);
            armored.append(armReader.getData(), armReader.getLength());
         }
         data.replaceWith(armored);
      }

      // Let's decode the key data.

      Vector packets = new Vector();

      logMessage("Starting to decode PGP keys");

      PacketErrors errors = new PacketErrors();
      // Parse problems are gathered in errors instead of being thrown, so packets parsed before
      // and after a bad one still reach combineKeys.
      PgpKeyPacket.parse(data.getBytes(),
                         data.length(),
                         packets,
                         this.verbose,
                         errors);
      // Each collected error goes to the listener with code 117; with no listener they are
      // discarded.
      if (errors.getCount() > 0 && this.listener != null)
      {
         for (int i = 0; i < errors.getCount(); i++)
            this.listener.reportError(
               117,
               errors.getError(i));
      }

      // Group the packets and push keys into the key ring.

      logMessage("Starting to combine public and secret keys");

      combineKeys(packets, true, null);
   }

   /**
    * With pgp set, packets are merged into existing entries by key ID. With it cleared, as on the
    * kbx path, every non-revocation packet starts its own new entry.
    */
   private void combineKeys(Vector packets, boolean pgp, String userName)
   {
      if ((packets == null) || (packets.size() <= 0))
         return;

      TextBuffer keyID = new TextBuffer();
      PgpKeyPacket keyPacket;
      KeyEntry key;

      for (int i = 0; i < packets.size(); i++)
      {
         keyPacket = (PgpKeyPacket) packets.get(i);
         key = null;
         // A revocation certificate always gets a fresh entry of its own, with no key ID lookup,
         // and no onKey notification.
         if (keyPacket.isRevocation())
         {
            logMessage("Found a revocation certification");

            key = new KeyEntry();
            keys.add(key);
            key.addPacket(keyPacket);
            key.setListener(this.listener);
         }
         else
         {
            if (pgp)
            {
               keyID.clear();
               keyPacket.writeKeyIdTo(keyID);
               // findKey matches key IDs and user IDs alike and turns a blank argument into "*".
               // For example, if writeKeyIdTo leaves keyID empty, the packet joins whichever entry
               // is first in the list.
               key = findKey(keyID.getText());
            }
            if (key == null)
            {
               key = new KeyEntry();
               keys.add(key);
               key.setListener(this.listener);
            }
            // Determine if the packet is a key or a sub-key.
            if (keyPacket.isSubkey())
            {
               key.addSubkey(keyPacket);
               notifyKey(key, false,true);
            }
            else
            {
               // userName is non-null only on the kbx path, where it overrides the user ID of each
               // primary key entry.
               if (!KeyRingFiles.isBlank(userName))
                  key.setUserId(userName);
               key.addPacket(keyPacket);
               notifyKey(key, true,false);
            }
         }
      }
   }

   private void logInfo(String message)
   {
      if (this.listener != null)
         this.listener.logInfo(message);
   }

   private void logMessage(String message)
   {
      if (this.listener != null)
         this.listener.logMessage(message);
   }

   private void notifyKey(KeyEntry key, boolean isprimary, boolean isSubkey)
   {
      if (this.listener != null)
         this.listener.onKey(key, isprimary, isSubkey);
   }

   /**
    * Returns the first entry when the text matches "*" (blank input is turned into "*"). Otherwise
    * it scans the list in order and returns the first entry whose user ID or key ID matches, or
    * null.
    */
   KeyEntry findKey(String userId)
   {
      TextBuffer message = new TextBuffer();
      TextBuffer value = new TextBuffer();

      message.set("Trying find key \"");
      message.append(userId);
      message.append("\"");
      logInfo(message.getText());

      // An empty list returns null before any matching, even for "*".
      if ((keys == null) || (keys.size() <= 0))
         return null;

      if (KeyRingFiles.isBlank(userId))
         userId = "*";
      value.set(userId);
      if (value.matches("*"))
         return (KeyEntry) keys.get(0);
      KeyEntry key;
      for (int j = 0; j < keys.size(); j++)
      {
         key = (KeyEntry) keys.get(j);
         if (key.matchesUserId(userId) || key.matchesKeyId(userId))
         {
            logMessage("Key is found");
            return key;
         }
      }

      logMessage("Cannot find specified key");
      return null;
   }

   /**
    * Joins each entry's own text in list order with no separator; logBuffer is cleared first so
    * output never piles up across calls.
    */
   public String toString()
   {
      logBuffer.clear();

      for (int i = 0; i < keys.size(); i++)
      {
         KeyEntry key = (KeyEntry) keys.get(i);
         logBuffer.append(key.toString());
      }

      return (logBuffer.getText());
   }
}
