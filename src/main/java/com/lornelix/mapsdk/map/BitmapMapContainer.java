package com.lornelix.mapsdk.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Map drawn from a single image file. The file is decoded on first draw and kept until
 * recycleBitmaps().
 */
class BitmapMapContainer implements MapDrawable {

	private String bitmapPath;
	private Bitmap bitmap;
	private int width;
	private int height;

	public BitmapMapContainer(String bitmapPath, int width, int height) {
		this.bitmapPath = bitmapPath;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}


	public void draw(Canvas main, RectF src, RectF dest, float scale, Paint paint) {
		Bitmap bitmap = getBitmap();
		// If decoding failed, nothing is drawn for this frame. The src edges are truncated to
		// whole pixels.
		if (bitmap != null) 
			main.drawBitmap(bitmap,
					new Rect((int)src.left, (int)src.top, (int)src.right, (int)src.bottom), dest, paint);
	}

	private Bitmap getBitmap() {
		// Any failure is only printed and leaves bitmap null, so the decode is tried again on the
		// next draw.
		if (bitmap == null) {
			FileInputStream fis = null;
			try {
				BitmapFactory.Options bfOptions=new BitmapFactory.Options();
				bfOptions.inDither=false;                     //Disable Dithering mode
				bfOptions.inPurgeable=true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
				bfOptions.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
				bfOptions.inTempStorage=new byte[32 * 1024];

				fis = new FileInputStream(new File(bitmapPath));
				if (fis != null) {
					bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, bfOptions);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The stream is closed whether or not decoding succeeded.
				if(fis!=null){
					try{
						fis.close();
					}
					catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		} 

		return bitmap;
	}

	/**
	 * The argument is ignored. After recycling, the next draw decodes the file again.
	 */
	public void recycleBitmaps(boolean recycleThisLevelBitmap) {
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
	}

	public float getMaximumZoomLevel() {
		return (float) 16.0;
	}

	public void setBitmapLoadedListener(BitmapLoadedListener listener) {
		//Ignore
	}

	public void setMapTileProvider(MapTileProvider mapTileProvider) {
		//Ignore
	}

	public void setFloorNumber(int number) {
		//Ignore
	}

}
