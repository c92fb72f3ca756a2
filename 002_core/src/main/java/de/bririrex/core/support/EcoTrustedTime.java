package de.bririrex.core.support;

import dorleRo.CCryptor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;

/**
 * Provides the current time, taken from an SNTP server when reachable and
 * falling back to the system clock otherwise. The time is cached and
 * refreshed after 10 minutes.
 */
public class EcoTrustedTime {
	private String mHost;
	private long mTimeout;
	private int mPort;
	private boolean mHasCache = false;
	private boolean mIsNtpTime = false;
	private CCryptor cryptor;
	/**
	 * elapsed realtime corresponding to mCachedNtpTime
	 */
	private long mCachedNtpElapsedRealtime = 0;
	/**
	 * time computed from NTP server response or taken from the system clock
	 */
	private long mCachedNtpTime;
	private String mLastError = "";

	/**
	 * Constructor, nonblocking.
	 * 
	 * @param host
	 *            The hostname of the server.
	 * @param port
	 *            The port to use
	 * @param timeout
	 *            Timeout in milliseconds to wait for requests
	 */
	public EcoTrustedTime(String host, int port, long timeout, CCryptor cryptor) {
		mHost = host;
		mTimeout = timeout;
		this.cryptor = cryptor;
		this.mPort = port;
	}

	public String getLastError() {
		return mLastError;
	}

	/**
	 * Returns true if a cached time is available, false otherwise.
	 */
	public boolean hasCache() {
		return this.mHasCache;
	}

	/**
	 * Returns the age of the cached time.
	 */
	public long getCacheAge() {
		if (mHasCache) {
			// Age in milliseconds on cryptor.elapsedRealtime; the stored reference must come from
			// the same clock.
			return cryptor.elapsedRealtime() - mCachedNtpElapsedRealtime;
		} else {
			// No cache counts as infinitely old, so the next currentTimeMillis call refreshes.
			return Long.MAX_VALUE;
		}
	}

	public boolean isNtpTime() {
		return mIsNtpTime;
	}

	public Timestamp getSqlTimeStamp() {
		return new Timestamp(currentTimeMillis());
	}

	public Timestamp getSqlTimeStampWithOffset(long offset) {
		return new Timestamp(currentTimeMillis() + offset);
	}

	/**
	 * Returns the current time in milliseconds since January 1, 1970. and
	 * downloads this from ntp if cache time is over 10 minutes
	 */
	public long currentTimeMillis() {
		// 600 seconds is 10 minutes; an older cache is dropped and fetched again.
		if ((getCacheAge() / 1000.0) > 600) {
			this.mHasCache = false;
		}

		if (!mHasCache) {
			// On SNTP failure the system clock is cached instead, so the server is retried only
			// after that cache also expires.
			if (!forceRefresh()) {
				mCachedNtpTime = System.currentTimeMillis();
				mCachedNtpElapsedRealtime = cryptor.elapsedRealtime();

				this.mIsNtpTime = false;
				mHasCache = true;
			} else {
				this.mIsNtpTime = true;
			}
		}

		// Cached time plus time elapsed since caching: cached 1,000,000 ms taken 5,000 ms ago
		// gives 1,005,000.
		return mCachedNtpTime + getCacheAge();
	}

	/**
	 * Requests the time from the NTP server and refreshes the cache.
	 * Returns true if the request succeeded.
	 */
	public boolean forceRefresh() {
		EcoSntpClient client = new EcoSntpClient(cryptor);
		try {
			// The timeout is narrowed to int for the request.
			if (client.requestTime(InetAddress.getByName(mHost), this.mPort, (int) mTimeout)) {
				mHasCache = true;
				mCachedNtpTime = client.getNtpTime();
				mCachedNtpElapsedRealtime = client.getNtpTimeReference();
				return true;
			} else {
				return false;
			}
		} catch (UnknownHostException e) {
			this.mLastError = e.getMessage();
			return false;
		}
	}
}
