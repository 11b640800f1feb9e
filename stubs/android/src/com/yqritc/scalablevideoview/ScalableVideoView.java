// Stand-in for ScalableVideoView, which can't be had here: a plain stand-in written from the app's
// calls.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A view playing a video with MediaPlayer, scaled to fill the view and cropped at the centre. The
 * player gets the view's surface once the view has one; it is released when the view leaves the
 * window.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        // Until a frame arrives the views behind show through.
        setOpaque(false);
    }

    private MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                videoWidth = width;
                videoHeight = height;
                scaleVideo();
            });
            if (surface != null) {
                player.setSurface(surface);
            }
        }
        return player;
    }

    /**
     * Plays the raw resource; a resource that can't be opened or played is an IOException.
     */
    public void setRawData(int resId) throws IOException {
        AssetFileDescriptor afd;
        try {
            afd = getResources().openRawResourceFd(resId);
        } catch (RuntimeException e) {
            throw new IOException("Can't open raw resource " + resId, e);
        }
        if (afd == null) {
            throw new IOException("Raw resource " + resId + " can't be opened as a file");
        }
        try {
            MediaPlayer mp = player();
            mp.reset();
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (RuntimeException e) {
            throw new IOException("Can't play raw resource " + resId, e);
        } finally {
            afd.close();
        }
    }

    public void setLooping(boolean looping) {
        player().setLooping(looping);
    }

    public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
        MediaPlayer mp = player();
        mp.setOnPreparedListener(listener);
        mp.prepareAsync();
    }

    public void start() {
        player().start();
    }

    /**
     * Centre crop: the video keeps its aspect and covers the whole view.
     */
    private void scaleVideo() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float scale = Math.max((float) width / videoWidth, (float) height / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scaleVideo();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        scaleVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
