/*
 * Supplies a texture bitmap from in-memory image bytes, given either raw or as a Base64 string.
 * The constructor decodes only the image header to learn the width and height, which the engine
 * can query before any pixels exist. onLoadBitmap then decodes the full image from the same bytes
 * each time it is called. clone passes the same byte array to the new instance instead of copying
 * it.
 */
package com.galrilor.crazycat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.source.ITextureSource;
import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.StreamUtils;

public class Base64TextureSource implements ITextureSource {
	byte[] data;
	int width;
	int height;
	
    public Base64TextureSource(String data) {
    	// Decodes with Base64.DEFAULT; malformed input throws IllegalArgumentException before any
    	// bitmap work starts.
    	this(Base64.decode(data, Base64.DEFAULT));
    }
    
    public Base64TextureSource(byte[] data) {
    	this.data = data;
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Bounds-only decode: no pixel memory is allocated, and only the out fields of the options
        // are filled in.
        decodeOptions.inJustDecodeBounds = true;
        final InputStream in = new BufferedInputStream(new ByteArrayInputStream(data));
        try {
	        BitmapFactory.decodeStream(in, null, decodeOptions);
	} catch (Throwable t) {
	    	Debug.e("Failed loading Bitmap in Base64TextureSource.", t);
	} finally {
	        StreamUtils.close(in);
	}
	// If the header could not be read, these values are not a real image size; the error has
	// already been logged.
	width = decodeOptions.outWidth;
	height = decodeOptions.outHeight;
    }

    @Override
    public int getWidth() {
            return this.width;
    }
    
    @Override
    public int getHeight() {
            return this.height;
    }
    
    
    @Override
    public Bitmap onLoadBitmap() {
    final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    // Asks for 32-bit ARGB pixels whatever the stored format is.
    decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    final InputStream in = new BufferedInputStream(new ByteArrayInputStream(data));
    try {
		return BitmapFactory.decodeStream(in, null, decodeOptions);
	} catch (Throwable t) {
	    	Debug.e("Failed loading Bitmap in Base64TextureSource.", t);
	} finally {
	        StreamUtils.close(in);
	}
	// Reached only when decoding threw, after the error has been logged and the stream closed.
	return null;
    }
    
    @Override
    public Base64TextureSource clone() {
            return new Base64TextureSource(this.data);
    }
}
