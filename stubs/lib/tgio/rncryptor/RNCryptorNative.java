/*
 * Stand-in for the RNCryptor native binding tgio.rncryptor (served by no registry). It hands the
 * work on to jncryptor (org.cryptonode.jncryptor), which writes the same RNCryptor file format:
 * AES-256 with a key derived from the password, and an HMAC.
 */
package tgio.rncryptor;

import org.cryptonode.jncryptor.AES256JNCryptorOutputStream;
import org.cryptonode.jncryptor.CryptorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RNCryptorNative {

    /** Writes raw, encrypted with password, to encrypted (replacing it). */
    public static void encryptFile(File raw, File encrypted, String password) throws IOException {
        try (InputStream in = new FileInputStream(raw);
             FileOutputStream file = new FileOutputStream(encrypted);
             OutputStream out = new AES256JNCryptorOutputStream(file, password.toCharArray())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (CryptorException e) {
            throw new IOException("cannot encrypt " + raw, e);
        }
    }
}
