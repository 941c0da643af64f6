package com.pelnoren.jpos.command;

/**
 * ESC/POS commands as bytes: each method returns the command its name spells, its arguments as
 * single bytes in the order given, image or bar code data appended.
 */
public class ESCPOS {

	/**
	 * Held as ints so they pass through the int varargs of command, mixed with characters and
	 * arguments.
	 */
	private static final int ESC = 0x1b;
	private static final int GS = 0x1d;
	private static final int FS = 0x1c;
	private static final int DLE = 0x10;

	/**
	 * Each value keeps only its low 8 bits, so 256 is sent as 0 and -1 as 0xFF. Values that need
	 * 16 bits must be split into nL/nH by the caller; for example, 300 becomes nL 44, nH 1.
	 */
	private byte[] command(int... bytes) {
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			result[i] = (byte) bytes[i];
		return result;
	}

	/**
	 * The head comes first and the data follows unchanged. The data is appended whole, whatever
	 * length the head's own arguments state.
	 */
	private byte[] command(byte[] head, byte[] data) {
		byte[] result = new byte[head.length + data.length];
		System.arraycopy(head, 0, result, 0, head.length);
		System.arraycopy(data, 0, result, head.length, data.length);
		return result;
	}

	/** ESC ! n: print mode */
	public byte[] ESC_EXCLAMATION(int n) { return command(ESC, '!', n); }

	/** ESC a n: justification */
	public byte[] ESC_a(int n) { return command(ESC, 'a', n); }

	/** ESC M n: character font */
	public byte[] ESC_M(int n) { return command(ESC, 'M', n); }

	/** ESC - n: underline */
	public byte[] ESC_HYPHEN(int n) { return command(ESC, '-', n); }

	/** ESC E n: emphasis */
	public byte[] ESC_E(int n) { return command(ESC, 'E', n); }

	/** ESC d n: print and feed n lines */
	public byte[] ESC_d(int n) { return command(ESC, 'd', n); }

	/** ESC J n: print and feed n motion units */
	public byte[] ESC_J(int n) { return command(ESC, 'J', n); }

	/** ESC p m t1 t2: drawer kick-out pulse */
	public byte[] ESC_p(int m, int t1, int t2) { return command(ESC, 'p', m, t1, t2); }

	/** ESC L: page mode */
	public byte[] ESC_L() { return command(ESC, 'L'); }

	/** ESC S: standard mode */
	public byte[] ESC_S() { return command(ESC, 'S'); }

	/** ESC T n: print direction in page mode */
	public byte[] ESC_T(int n) { return command(ESC, 'T', n); }

	/** ESC W: printing area in page mode */
	public byte[] ESC_W(int xL, int xH, int yL, int yH, int dxL, int dxH, int dyL, int dyH) {
		// Origin x, y and size dx, dy, each as a low byte then a high byte. For example, a width
		// of 512 dots is dxL 0, dxH 2.
		return command(ESC, 'W', xL, xH, yL, yH, dxL, dxH, dyL, dyH);
	}

	/** ESC $ nL nH: absolute horizontal position */
	public byte[] ESC_DOLLAR(int nL, int nH) { return command(ESC, '$', nL, nH); }

	/** ESC \ nL nH: relative horizontal position */
	public byte[] ESC_BACKSLASH(int nL, int nH) { return command(ESC, '\\', nL, nH); }

	/** GS ! n: character size */
	public byte[] GS_EXCLAMATION(int n) { return command(GS, '!', n); }

	/** GS B n: white/black reverse */
	public byte[] GS_B(int n) { return command(GS, 'B', n); }

	/** GS / m: print the downloaded bit image */
	public byte[] GS_SLASH(int m) { return command(GS, '/', m); }

	/** GS k m n d1..dn: bar code */
	public byte[] GS_k(int m, int n, byte[] data) { return command(command(GS, 'k', m, n), data); }

	/** GS v 0 m xL xH yL yH d1..dk: raster bit image */
	public byte[] GS_v(int m, int xL, int xH, int yL, int yH, byte[] data) {
		// '0' is the character 0x30 that the command spells, not the byte 0. xL xH give the bytes
		// per row, so a 384-dot row is xL 48, xH 0.
		return command(command(GS, 'v', '0', m, xL, xH, yL, yH), data);
	}

	/** GS * x y d1..dk: define the downloaded bit image */
	public byte[] GS_ASTERISK(int x, int y, byte[] data) { return command(command(GS, '*', x, y), data); }

	/** GS w n: bar code width */
	public byte[] GS_w(int n) { return command(GS, 'w', n); }

	/** GS h n: bar code height */
	public byte[] GS_h(int n) { return command(GS, 'h', n); }

	/** GS H n: HRI character position */
	public byte[] GS_H(int n) { return command(GS, 'H', n); }

	/** GS a n: automatic status back */
	public byte[] GS_a(int n) { return command(GS, 'a', n); }

	/** GS P x y: motion units */
	public byte[] GS_P(int x, int y) { return command(GS, 'P', x, y); }

	/** GS $ nL nH: absolute vertical position in page mode */
	public byte[] GS_DOLLAR(int nL, int nH) { return command(GS, '$', nL, nH); }

	/** GS \ nL nH: relative vertical position in page mode */
	public byte[] GS_BACKSLASH(int nL, int nH) { return command(GS, '\\', nL, nH); }

	/** DLE EOT n: real-time status request */
	public byte[] DLE_EOT(int n) { return command(DLE, 0x04, n); }

	/** FS p n m: print NV bit image */
	public byte[] FS_p(int n, int m) { return command(FS, 'p', n, m); }

	/** FS M n: magnetic card reader track selection */
	public byte[] FS_M(int n) { return command(FS, 'M', n); }

	/**
	 * ESC [ M: asks the magnetic card reader for its data, in the ESC [ family of the card reader
	 * commands (ESC [ I switches the IC card reader, ESC [ B carries its blocks).
	 */
	public byte[] msrdataRequest() { return command(ESC, '[', 'M'); }
}
