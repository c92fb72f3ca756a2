/*
 * Sends one SNTP client packet and derives the current time from the server's timestamps.
 * requestTime stamps the request and waits for the reply in the same buffer. It computes the clock
 * offset from the four times and stores the corrected time with the cryptor tick count read on
 * arrival. getNtpTime and getNtpTimeReference hand these out as a pair. A failed or timed-out
 * exchange returns false and keeps the values of the last success, which are 0 before any.
 */
package de.bririrex.core.support;

import dorleRo.CCryptor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A simple SNTP client (RFC 4330). The time of a reply is related to the cryptor's elapsed
 * realtime clock, so EcoTrustedTime can advance it with the same clock.
 */
public class EcoSntpClient {

	private static final int NTP_PACKET_SIZE = 48;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_VERSION = 3;
	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;
	// seconds from 1900-01-01 (NTP epoch) to 1970-01-01
	private static final long OFFSET_1900_TO_1970 = 2208988800L;

	private CCryptor cryptor;
	/**
	 * Corrected wall-clock milliseconds at the moment mNtpTimeReference was read; adding the ticks
	 * elapsed since then gives the current time.
	 */
	private long mNtpTime;
	private long mNtpTimeReference;

	public EcoSntpClient(CCryptor cryptor) {
		this.cryptor = cryptor;
	}

	/**
	 * Sends an SNTP request to the given host and processes the response.
	 * Returns true if the transaction was successful.
	 */
	public boolean requestTime(InetAddress host, int port, int timeout) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(timeout);
			byte[] buffer = new byte[NTP_PACKET_SIZE];
			DatagramPacket request = new DatagramPacket(buffer, buffer.length, host, port);
			// The mode takes the low three bits and the version starts at bit 3: 3 | 3 << 3 gives
			// 27 in the first byte.
			buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

			long requestTime = System.currentTimeMillis();
			long requestTicks = cryptor.elapsedRealtime();
			writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
			socket.send(request);

			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			long responseTicks = cryptor.elapsedRealtime();
			// The arrival time is the request time plus the elapsed ticks, so both ends of the
			// round trip are measured on the cryptor's clock rather than by a second wall-clock
			// read.
			long responseTime = requestTime + (responseTicks - requestTicks);

			// The originate field holds the server's copy of the transmit time the request
			// carried.
			long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
			long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
			// Example with originate 1000, receive 1600, transmit 1610 and arrival 1020: (600 +
			// 590) / 2 gives an offset of 595, so mNtpTime is 1615.
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

			mNtpTime = responseTime + clockOffset;
			mNtpTimeReference = responseTicks;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public long getNtpTime() {
		return mNtpTime;
	}

	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}

	private long read32(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16) | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
	}

	private long readTimeStamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		// Converts to milliseconds since 1970; a fraction of 0x80000000 adds 500 ms.
		return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
	}

	private void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;
		// Example: a time of 1500 gives 1 second and 500 ms, and 500 * 2^32 / 1000 makes the
		// fraction 0x80000000.
		long fraction = milliseconds * 0x100000000L / 1000L;
		// Writes both 32-bit fields big-endian, placing the lowest byte last in each group of
		// four.
		for (int i = 3; i >= 0; i--) {
			buffer[offset + i] = (byte) (seconds & 0xFF);
			seconds >>= 8;
			buffer[offset + 4 + i] = (byte) (fraction & 0xFF);
			fraction >>= 8;
		}
	}
}
