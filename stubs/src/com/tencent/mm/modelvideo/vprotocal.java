// Stand-in for WeChat's native video codec (a device codec, not rebuilt): it does not encode; it
// counts the raw frames, keeps their bytes as the "compressed" video and packs that with the sound
// into the output file.
package com.tencent.mm.modelvideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class vprotocal {
	private volatile int frames;

	public int GetNowFrameCnt() {
		return frames;
	}

	public void cancel() {
	}

	public int compress(int srcWidth, int srcHeight, int rotate, int dstWidth, int dstHeight, int fps, int a,
			int b, String yuvIn, String vidOut, int c, String jpgOut) {
		long frameBytes = Math.max(1, srcWidth * srcHeight * 3L / 2);
		frames = (int) (new File(yuvIn).length() / frameBytes);
		return copy(new String[] { yuvIn }, vidOut);
	}

	public int pack(String mp4Out, String pcmIn, String vidIn, int fps) {
		return copy(new String[] { vidIn, pcmIn }, mp4Out);
	}

	private static int copy(String[] ins, String out) {
		try (OutputStream o = new FileOutputStream(out)) {
			byte[] buffer = new byte[8192];
			for (String in : ins) {
				if (!new File(in).isFile()) {
					continue;
				}
				try (InputStream i = new FileInputStream(in)) {
					for (int n; (n = i.read(buffer)) > 0;) {
						o.write(buffer, 0, n);
					}
				}
			}
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
