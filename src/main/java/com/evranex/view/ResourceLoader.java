/*
 * Decodes a drawable at its stored pixel size and hands the bitmap to the engine's texture loader,
 * returning the GL texture id. Subclasses call loadTexture from loadTextures to fill their texture
 * tables.
 */
package com.evranex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the texture loaders. Drawables are decoded at their stored size: without inScaled =
 * false a 128x128 image would become 192x192 on an hdpi screen, which is not a power of two.
 */
public abstract class ResourceLoader {

    /**
     * Fills the texture tables; runs on the GL thread once the context exists.
     */
    public abstract void loadTextures(GL10 gl, Context context);

    /**
     * Decodes the drawable, uploads it and frees the bitmap. Returns the texture id.
     */
    public static int loadTexture(GL10 gl, Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId, options);
        int id = com.evranex.engine.gl.TextureLoader.loadTexture(gl, bmp);
        // The bitmap is recycled as soon as the id comes back, so no reference to it is kept and
        // only the id is returned.
        bmp.recycle();
        return id;
    }
}
