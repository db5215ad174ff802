/*
 * Turns an Android bitmap into an OpenGL ES texture. It generates one texture name, binds it, sets
 * filtering and wrapping, then copies the bitmap's pixels into mip level 0.
 */
package com.evranex.engine.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uploads bitmaps as GL textures. The ids belong to the GL context that is current during the
 * call.
 */
public final class TextureLoader {

	/**
	 * Creates a texture from the bitmap and returns its id. Filtering is linear, since labels and
	 * tiles are drawn scaled, and the edges are clamped so a stretched quad does not pick up the
	 * opposite border. The caller keeps the bitmap.
	 */
	public static int loadTexture(GL10 gl, Bitmap bmp) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		// Binding comes first because the parameter calls and texImage2D below act on whichever
		// texture is bound.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		return ids[0];
	}
}
