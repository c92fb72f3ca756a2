/*
 * Encrypts, decrypts and signs text for licence checks. Key-based methods pad or cut the key to 32
 * bytes, run the shared AES cipher with the fixed ivData, and Base64 the result. Mode-based
 * methods hand the bytes to the ccryptor instance instead. String overloads convert with UTF-8 and
 * call the byte overloads. generateAESKey derives a key string for generateSignatur, and
 * checkLicence splits a signed licence text and verifies it through checkSignatur.
 */
package de.bririrex.core.encryption;

import dorleRo.CCryptor;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class EcoEncryptionHelper {

	
	// CTS mode steals ciphertext instead of padding, so the ciphertext is exactly as long as the
	// plaintext.
	private final String AESTYPE = "AES/CTS/NoPadding";
	private final String AESKEYTYPE = "AES";
	private final int keyLength = 32;
	private final byte[] ivValue = new byte[] {0,0,0,0,0,0,0, 0,0,0,0,0,0,0, 0,0};
	
	
	private IvParameterSpec ivData;
	// There is one Cipher per instance and every call re-initialises it, so calls on one helper
	// must not overlap.
	private Cipher cipher = null;
	private CCryptor ccryptor;	
		
	public EcoEncryptionHelper() throws Exception {
		try {
			this.cipher  = Cipher.getInstance(AESTYPE);
			this.ivData = new IvParameterSpec(ivValue);
			this.ccryptor = new dorleRo.CCryptor();
		} catch (Exception e) {
			throw new Exception(e);
		}
	}
	
	// Copies the first 32 key bytes and fills the rest with zeros, so a 28-byte key gets 4 zero
	// bytes and a 40-byte key loses its last 8. A null key throws NullPointerException at
	// key.length.
	private byte[] getAES256key(byte[] key) {
		byte[] fullKey = new byte[keyLength];
		
		for (int i=0;i<keyLength;i++) {
			if (key.length > i) {
				fullKey[i] = key[i];
			} else {
				fullKey[i] = 0;
			}
			
		}
		return fullKey;
	}
	

	//AES decryption
	public byte[] decryptAESString(final byte[] dataToEncrypt, final byte[] key) throws Exception {
		byte[] retval = null;
		byte[] encData = null;

		try {
			// The input must be Base64 text, the form the encrypt methods produce.
			encData = Base64.getDecoder().decode(dataToEncrypt);
			SecretKeySpec secretKey = new SecretKeySpec(getAES256key(key), AESKEYTYPE);
			this.cipher.init(Cipher.DECRYPT_MODE, secretKey, this.ivData);
			retval = this.cipher.doFinal(encData);
		} catch (Exception e) {
			throw e;
		}
		
		return retval;
	}
	
	//AES decryption
	public byte[] decryptAESString(final byte[] dataToEncrypt, int mode) throws Exception {
		byte[] retval = null;
		byte[] encData = null;

		try {
			encData = Base64.getDecoder().decode(dataToEncrypt);
			// Only mode 1 selects doDecryptId; every other value goes to doDecryptId2, matching
			// encryptAESString(byte[], int).
			if (mode == 1) {
				retval = this.ccryptor.doDecryptId(encData);
			} else {
				retval = this.ccryptor.doDecryptId2(encData);
			}
			
		} catch (Exception e) {
			throw new Exception(e);
		}
		
		return retval;
	}

	//AES decryption
	public String decryptAESString(final String stringToDecrypt, final String key) throws Exception {

		try {
			return new String(decryptAESString(stringToDecrypt.getBytes("UTF-8"), key.getBytes("UTF-8")), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new Exception(e);
		}
	}
	
	//AES decryption
	public String decryptAESStringById(final String stringToDecrypt, int mode) throws Exception {

		try {
			return new String(decryptAESString(stringToDecrypt.getBytes("UTF-8"), mode), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new Exception(e);
		}
	}

	//AES encryption
	public String encryptAESString(final String stringToEncrypt, final String key) throws Exception {

		try {
			// The bytes are Base64 and so pure ASCII, which the default-charset String constructor
			// reads unchanged.
			return new String(encryptAESString(stringToEncrypt.getBytes("UTF-8"), key.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			throw new Exception(e);
		}
	}

	public byte[] encryptAESString(final byte[] dataToEncrypt, int mode) throws Exception {
		byte[] retval = null;

		try {
			if (mode == 1) {
				retval = this.ccryptor.doEncryptId(dataToEncrypt);
			} else {
				retval = this.ccryptor.doEncryptId2(dataToEncrypt);
			}
			retval = Base64.getEncoder().encode(retval);

		} catch (Exception e) {
			throw new Exception(e);
		}

		return retval;
	}
	
	//AES encryption
	public String encryptAESStringById(final String stringToEncrypt, int mode) throws Exception {

		try {
			return new String(encryptAESString(stringToEncrypt.getBytes("UTF-8"), mode));
		} catch (UnsupportedEncodingException e) {
			throw new Exception(e);
		}
	}
	
	//AES encryption
	public byte[] encryptAESString(final byte[] dataToEncrypt, final byte[] key) throws Exception {
		byte[] retval = null;

		try {
			SecretKeySpec secretKey = new SecretKeySpec(getAES256key(key), AESKEYTYPE);
			this.cipher.init(Cipher.ENCRYPT_MODE, secretKey, this.ivData);
			retval = this.cipher.doFinal(dataToEncrypt);
			retval = Base64.getEncoder().encode(retval);

		} catch (Exception e) {
			throw new Exception(e);
		}

		return retval;
	}

	//Generate AES key
	public String generateAESKey(final String companyName, final String licenceKey) throws Exception {
		MessageDigest md = null;
		String retval = null;
		byte[] realKey = null;

		try {
			// The company name and licence key are placed into a fixed template, and a null
			// argument becomes the text "null".
			String skey = String.format("ecoDMSKey_user_%s_licence_%s", companyName, licenceKey);
			md = MessageDigest.getInstance("SHA-1");
			realKey = md.digest(skey.getBytes("UTF-8"));
			// SHA-1 gives 20 bytes, which Base64 turns into 28 characters; used as a key these
			// become 28 UTF-8 bytes, and getAES256key pads them with 4 zeros.
			retval = Base64.getEncoder().encodeToString(realKey);
			
		} catch (Exception e) {
			throw new Exception(e);
		}
		
		return retval;
	}
	
	//Generate Signatur
	public String generateSignatur(final String licInfo, final String AESKey) throws Exception {
		MessageDigest md = null;
		String retval = null;

		try {
			// ivData never changes, so the same text and key always give the same ciphertext and
			// therefore the same hash below.
			retval = encryptAESString(licInfo, AESKey);
			md = MessageDigest.getInstance("SHA-1");
			// The digest is taken over the Base64 ciphertext text rather than raw cipher bytes,
			// and the result is again a 28-character string.
			retval = Base64.getEncoder().encodeToString(md.digest(retval.getBytes("UTF-8")));
			
			
		} catch (Exception e) {
			throw new Exception(e);
		}
		
		return retval;
	}

	//prüfe Signatur
	public boolean checkSignatur(final String base64EncodedData, final String signatur, final String AESKey) throws Exception {
		
		// compareTo returns 0 only for equal strings, so this is an exact, case-sensitive match.
		return (generateSignatur(base64EncodedData,AESKey).compareTo(signatur) == 0);
	}

	//prüfe Lizenz
	public String checkLicence(final String licInfoStr, final String key) throws Exception {
		String retval = null;
		String[] parts = null;
		
		// The expected layout is marker, data, marker, signature, marker.
		if (licInfoStr.startsWith("<#Sig#>") && licInfoStr.endsWith("<#Sig#>")) {
			// Splitting "<#Sig#>A<#Sig#>B<#Sig#>" gives "", "A", "B". The leading empty piece
			// stays and the trailing one is dropped, so any extra marker makes the length differ
			// from 3.
			parts = licInfoStr.split("<#Sig#>");
			
			if (parts == null || parts.length != 3) {
				throw new Exception("ungültige lizenz");
			} else {
				// Both pieces are trimmed for the check, but the untrimmed data piece is returned.
				if (checkSignatur(parts[1].trim(), parts[2].trim(), key)) {
					retval = parts[1];
				} else {
					throw new Exception("ungültige lizenz");	
				}
			}
		} else {
			throw new Exception("ungültige lizenz");
		}
		
		return retval;
	}

}
