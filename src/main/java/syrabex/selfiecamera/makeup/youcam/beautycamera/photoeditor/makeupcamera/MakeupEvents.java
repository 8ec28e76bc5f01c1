/*
 * Shows a photo in an ImageView through a matrix built from baseMatrix, which fits the bitmap
 * inside the view, followed by suppMatrix, which holds extra pan and scale. setBitmap needs the
 * view's size, so before layout it stores itself as a runnable that onLayout runs once. The view
 * owns the photo bitmap and recycles the previous one when it is replaced. refresh notifies the
 * optional listener and redraws.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

abstract class MakeupEvents extends ImageView {
	public Listener listener = null;

	protected Bitmap photo  = null;
	protected Matrix baseMatrix = new Matrix();
	protected Matrix suppMatrix = new Matrix();

	/**
	 * Scratch array reused by every getValue call.
	 */
	private final float[] matrixValues = new float[9];

	public int viewWidth = -1;
	public int viewHeight = -1;



	protected Handler handler = new Handler();
	/**
	 * Holds at most one deferred setBitmap call; a later call before layout replaces the earlier
	 * one.
	 */
	private Runnable pendingRunnable = null;

	private float maxScale;

	private void initView() {
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * whichValue is one of the Matrix.M* indices.
	 */
	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);

		return matrixValues[whichValue];
	}
	
	public Bitmap getBitmap() {
		return photo;
	}

	protected float getScaleX(Matrix matrix) {	
		return getValue(matrix, Matrix.MSCALE_X);
	}
	
	public MakeupEvents(Context context) {
		super(context);
		initView();
	}
      
	/**
	 * Only the supplementary scale, not the fit scale from baseMatrix.
	 */
	public float getScale() {
		return getScaleX(suppMatrix);
	}
	 

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		viewWidth = right - left;
		viewHeight = bottom - top;

		// Cleared before running so the deferred call runs only once.
		Runnable runnable = this.pendingRunnable;
		if (runnable != null) {
			this.pendingRunnable = null;
			runnable.run();
		}
	}

	

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setPhotoBitmap(bitmap);
	}

	private void setPhotoBitmap(Bitmap newBitmap) {
		super.setImageBitmap(newBitmap);

		Drawable d = getDrawable();
		if (d != null) {
			d.setDither(true);
		}

		Bitmap oldBitmap = photo;
		photo = newBitmap;
		// The old bitmap is recycled unless it is the same instance, so callers must not keep
		// drawing it after replacing it.
		if (oldBitmap != null && oldBitmap != newBitmap) {
			oldBitmap.recycle();
		}
	}

	
	public void refresh() {
		if (listener != null)
			listener.onUpdate();

		invalidate();
	}

	public void setBitmap(final Bitmap bitmap, final boolean resetSuppMatrix) {
		// defer until the view has been laid out
		if (this.getWidth() <= 0) {
			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					setBitmap(bitmap, resetSuppMatrix);
				}
			};
			return;
		}
		if (bitmap != null) {
			computeFitMatrix(bitmap, baseMatrix);
			setPhotoBitmap(bitmap);
		} else {
			baseMatrix.reset();
			setImageBitmap(null);
		}

		if (resetSuppMatrix) {
			suppMatrix.reset();
		}

		setImageMatrix(getPhotoMatrix());
		
		// maxScale reads viewWidth and viewHeight, which onLayout has set by the time width is
		// positive.
		if (photo != null)
			maxScale = computeMaxScale();
		
		refresh();

	}

	/**
	 * Per axis, an image smaller than the view is centered, otherwise a gap at the leading or
	 * trailing edge is closed: an 800-wide image in a 1000-wide view with left 50 moves by (1000 -
	 * 800) / 2 - 50 = 50.
	 */
	protected void center(boolean left, boolean top) {


		if (photo != null) {
			Matrix matrix = getPhotoMatrix();


			RectF rect = new RectF(0, 0, photo.getWidth(), photo.getHeight());

			matrix.mapRect(rect);

			float deltaX = 0, deltaY = 0;
			float heightS = rect.height();
			float widthS = rect.width();
			
			if (top) {
				int height = getHeight();
                if (heightS < height) {
					deltaY = (height - heightS) / 2 - rect.top;
				} else if (rect.top > 0) {
					deltaY = -rect.top;
				} else if (rect.bottom < height) {
					deltaY = getHeight() - rect.bottom;
				}
			}

			if (left) {
				int width = getWidth();
				if (widthS < width) {
					deltaX = (width - widthS) / 2 - rect.left;
				} else if (rect.left > 0) {
					deltaX = -rect.left;
				} else if (rect.right < width) {
					deltaX = width - rect.right;
				}
			}

			translate(deltaX, deltaY);

			setImageMatrix(getPhotoMatrix());
		}

	}
	
	
	/**
	 * Fits the whole bitmap, enlarging at most 2x, and centers it: a 540x540 bitmap in a 1080x1920
	 * view gets scale min(2, 3.56, 2) = 2 and offset (0, 420).
	 */
	protected void computeFitMatrix(Bitmap bitmap, Matrix m) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();

		m.reset();

		float widthScale = viewWidth / bitmapWidth;
		float heightScale = viewHeight / bitmapHeight;
		float scale = Math.min(widthScale, heightScale);
		scale = Math.min(scale, 2f);

		m.postScale(scale, scale);
		m.postTranslate((viewWidth - (bitmapWidth * scale)) / 2F, (viewHeight - (bitmapHeight * scale)) / 2F);

	}

	/**
	 * Returns a new matrix each call, base then supplementary, so callers may change it freely.
	 */
	protected Matrix getPhotoMatrix() {
		Matrix matrix = new Matrix();
		matrix.set(baseMatrix);
		matrix.postConcat(suppMatrix);
		return matrix;
	}
	

	/**
	 * Four times the larger bitmap-to-view ratio: a 2000x1000 photo in a 1000x1000 view gives 8.
	 */
	protected float computeMaxScale() {
		return Math.max((float) photo.getWidth() / viewWidth, (float) photo.getHeight()
				/ viewHeight) * 4f;
	}
	
	/**
	 * Pan is stored in suppMatrix; baseMatrix only changes in setBitmap.
	 */
	protected void translate(float deltaX, float deltaY) {
		
		suppMatrix.postTranslate(deltaX, deltaY);
	
		setImageMatrix(getPhotoMatrix());
	}
	 

	public interface Listener {
		public void onItemLoaded();
		public void onMatrixChanged();
		public void onUpdate();
	}
}
