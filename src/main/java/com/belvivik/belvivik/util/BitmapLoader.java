package com.belvivik.belvivik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files at a reduced sample size so the bitmap is about the requested dimensions
 * rather than full resolution.
 */
public class BitmapLoader {

	private int computeSampleSize ( BitmapFactory.Options options, int reqWidth, int reqHeight ) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The sample size stays 1 when the image already fits both requested dimensions, so images
		// are never scaled up.
		if ( height > reqHeight || width > reqWidth ) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round ( ( float ) height / ( float ) reqHeight );
			final int widthRatio = Math.round ( ( float ) width / ( float ) reqWidth );

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

    public Bitmap decodeSampled(String filePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
        options.inSampleSize = computeSampleSize ( options, reqWidth, reqHeight );

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Reuses the same options, so this must come after inJustDecodeBounds is cleared or no
        // bitmap is returned.
        return BitmapFactory.decodeFile(filePath, options);

    }
}
