/*
 * Loads a native library once per JVM and exposes its encryption and decryption functions through
 * public wrappers. On Windows it picks a DLL by architecture; elsewhere it picks a .so. It looks
 * in the working directory's lib subfolder first, then in the working directory. The static flag
 * is shared by all instances and set only after a successful load. Each wrapper returns null
 * without calling native code while that flag is false.
 */
package dorleRo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CCryptor {

	private static Logger LOGGER = LoggerFactory.getLogger(CCryptor.class);
	
	/**
	 * Stays false after a failed load, so the next constructor call tries loading again.
	 */
	private static boolean isInitialized = false;
	
	
	public CCryptor() {
		try {
			if(!isInitialized){
				//Try to load win lib
				if(SystemUtils.IS_OS_WINDOWS){
					String cFileName = "CCryptor";
					// An OS_ARCH of "amd64" contains "64" and selects CCryptor64.dll, while "x86"
					// selects CCryptor.dll.
					if(SystemUtils.OS_ARCH.contains("64")){
						cFileName += "64.dll";
					}else{
						cFileName += ".dll";
					}
					
					if(new File(System.getProperty("user.dir") + File.separator + "lib" + File.separator + cFileName).exists()){
						Runtime.getRuntime().load(System.getProperty("user.dir") + File.separator + "lib" + File.separator + cFileName);
					}else if(new File(System.getProperty("user.dir") + File.separator + cFileName).exists()){
						Runtime.getRuntime().load(System.getProperty("user.dir") + File.separator + cFileName);
					}else{
						throw new IOException("CCryptor library not found.");
					}
							
				}else{
					if(new File(System.getProperty("user.dir") + File.separator + "lib" + File.separator + "libCCryptor.so").exists()){
						Runtime.getRuntime().load(System.getProperty("user.dir") + File.separator + "lib" + File.separator + "libCCryptor.so");
					}else if(new File(System.getProperty("user.dir") + File.separator + "libCCryptor.so").exists()){
						Runtime.getRuntime().load(System.getProperty("user.dir") + File.separator + "libCCryptor.so");
					}else{
						throw new IOException("CCryptor library not found.");
					}
				}
				isInitialized = true;
				LOGGER.debug("Native cryptor loaded.");
			}
		} catch (Throwable e) {
			LOGGER.error("Unable to load native cryptor, using java implementation. "+e.getMessage());
		}
	}
	
	public native void sysHello();
	private native byte[] encrypt(byte[] strA, byte[] strB);
	private native byte[] decrypt(byte[] strA, byte[] strB);
	
	private native byte[] decryptById(byte[] strA);
	private native byte[] encryptById(byte[] strA);
	
	private native byte[] decryptById2(byte[] strA);
	private native byte[] encryptById2(byte[] strA);
	
	public native String getit();
	public native String genkey();
	
	public native long elapsedRealtime();
	
	public boolean isReady(){
		return isInitialized;
	}
	
	/**
	 * Callers must expect null whenever isReady() is false.
	 */
	public byte[] doEncrypt(byte[] data, byte[] p){
		if(isInitialized){
			return encrypt(data, p);
		}
		return null;
	}
	
	public byte[] doDecrypt(byte[] data, byte[] p){
		if(isInitialized){
			return decrypt(data, p);
		}
		return null;
	}
	
	public byte[] doDecryptId(byte[] data){
		if(isInitialized){
			return decryptById(data);
		}
		return null;
	}
	
	public byte[] doEncryptId(byte[] data){
		if(isInitialized){
			return encryptById(data);
		}
		return null;
	}
	
	public byte[] doDecryptId2(byte[] data){
		if(isInitialized){
			return decryptById2(data);
		}
		return null;
	}
	
	public byte[] doEncryptId2(byte[] data){
		if(isInitialized){
			return encryptById2(data);
		}
		return null;
	}
	
}
