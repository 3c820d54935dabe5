/*
 * Shows the camera preview on this surface and, between start and stop, records it. start opens
 * name.yuv in the temp dir, creates an empty name.pcm and registers for preview frames. Each frame
 * is appended raw, and the first is also compressed to JPEG at quality 80 into thumbDir + name.
 * stop closes the frame file, after which arriving frames are dropped.
 */
package com.talmeria.main.zmit2.chat.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talmeria.main.zmit2.chat.common.SystemUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera's preview for a video message. While recording it appends each preview frame (NV21)
 * to the temporary name.yuv, writes an empty name.pcm for the sound, and saves the first frame as
 * the thumbnail thumbDir + name.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final Camera camera;
	private final String thumbDir;
	private FileOutputStream frames;
	private String name;
	private int frameCount;

	public CameraPreview(Context context, Camera camera, String thumbDir) {
		super(context);
		this.camera = camera;
		this.thumbDir = thumbDir;
		getHolder().addCallback(this);
	}

	public void start(String videoName) {
		name = videoName;
		frameCount = 0;
		try {
			// On an IOException the error is only printed, and the preview callback is still
			// registered below.
			frames = new FileOutputStream(SystemUtil.getTempDir() + name + ".yuv");
			new FileOutputStream(SystemUtil.getTempDir() + name + ".pcm").close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The preview itself starts in surfaceCreated, independently of start; this only adds the
		// frame callback.
		camera.setPreviewCallback(this);
	}

	public void stop() {
		try {
			if (frames != null) {
				frames.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		frames = null;
	}

	public int getFrameCount() {
		return frameCount;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (frames == null) {
			return;
		}
		try {
			frames.write(data);
			// The post-increment makes only the first frame after start write the thumbnail. A
			// write that throws skips the increment, so frameCount counts frames actually written.
			if (frameCount++ == 0) {
				Camera.Size size = cam.getParameters().getPreviewSize();
				try (FileOutputStream thumb = new FileOutputStream(thumbDir + name)) {
					// YuvImage accepts only the NV21 and YUY2 preview formats.
					new YuvImage(data, cam.getParameters().getPreviewFormat(), size.width, size.height, null)
							.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, thumb);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
