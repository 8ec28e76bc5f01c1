/*
 * Keeps four face-anchored sticker types (1 to 4, with type 1 drawn as a pair through a mirrored
 * copy) and a frame type (5) over the photo shown by the view. setLandmarks reduces face landmark
 * coordinates to ten anchor points and starts a session through beginEdit. getPoint copies one
 * stored slot into the working items mainItem and mirrorItem, applyStudioItem and setIntensity
 * change that working copy, and commitEdit writes it back or drops it. Anchor points and item
 * bounds are kept in view coordinates, and setMatrix moves them whenever the photo matrix changes,
 * using lastMatrix as the previous matrix. draw shows the stored slots plus the working copy,
 * while bake renders the stored slots in bitmap coordinates.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.Toast;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.BitmapHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;

public class BeautyEffect {
	private Mera_Makeup_Ka_View view;
	private int selectedIndex = -1;  // 当前选中的贴图类型，-1 表示未选中，5 为相框

	/**
	 * Ten (x, y) anchor pairs filled by setLandmarks and kept in view coordinates: entries 8..11
	 * serve type 2, 12..15 type 3 and 16..19 type 4, while 0..7 stay zero.
	 */
	private float[] points = null;

	/**
	 * Angle from AppUtil.rotation over the two anchors at 16..19; it is applied to newly placed
	 * type 2 and type 4 items.
	 */
	private float rotation = 0;
	/**
	 * Working copies of the type under edit; type 1 uses both, the other types only mainItem.
	 */
	private ItemView mainItem = new ItemView();
	private ItemView mirrorItem = new ItemView();
	private boolean hasSelection = false;

	/**
	 * Stored results per type, written by commitEdit(true) and recycled by release.
	 */
	private ItemView slot1 = new ItemView();
	private ItemView slot1Mirror = new ItemView();
	private ItemView slot3 = new ItemView();
	private ItemView slot2 = new ItemView();
	private ItemView slot4 = new ItemView();

	private int[] savedIndices = new int[5];  // 各类型已保存的选项索引
	private int currentIndex = -1;  // 当前正在编辑的类型的备份索引 （当放弃编辑时恢复）

	private boolean handlesVisible = false;  // 是否显示拖拽控制点
	private boolean idle = true;
	/**
	 * Photo matrix that the anchors and all item bounds currently correspond to; it is null until
	 * beginEdit.
	 */
	private Matrix lastMatrix = null;
	private int pressIndex = -1;
	private float dragDeltaX, dragDeltaY;
	private Paint paint;
	private int moveIndex = -1;
	private PointF downPoint = new PointF();
	/**
	 * 0 idle, 1 single-finger press, 2 after a second finger goes down; only state 1 forwards
	 * moves to the items.
	 */
	private int touchState = 0;

	public BeautyEffect(Mera_Makeup_Ka_View view) {
		this.view = view;
		init();
	}

	public void init() {
		touchState = 0;
		mainItem.setHandleVisibility(false, true, true);
		mainItem.setTransformFlags(true, true, true);
		mirrorItem.setHandleVisibility(false, true, true);
		mirrorItem.setTransformFlags(true, true, true);

		// Stored slots start near-opaque, and release restores the same value after recycling.
		slot1.setAlpha(250);
		slot1Mirror.setAlpha(250);
		slot3.setAlpha(250);
		slot2.setAlpha(250);
		slot4.setAlpha(250);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	/**
	 * Recycles the five stored items and resets their alpha; the working items are left alone.
	 */
	public void release() {
		try {
			slot1.recycle();
			slot1Mirror.recycle();
			slot3.recycle();
			slot2.recycle();
			slot4.recycle();

            slot1.setAlpha(250);
            slot1Mirror.setAlpha(250);
            slot3.setAlpha(250);
            slot2.setAlpha(250);
            slot4.setAlpha(250);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void draw(Canvas canvas) {

		try {
			// The type being edited is skipped here because its working copy is drawn on top
			// below; stored types are drawn in the order 1, 2, 4, 3.
			if (selectedIndex != 1)
				if (!slot1.hasNoBitmap()) {
					slot1.draw(canvas);
					slot1Mirror.draw(canvas);
				}

			if (selectedIndex != 2)
				if (!slot2.hasNoBitmap())
					slot2.draw(canvas);
			if (selectedIndex != 4)
				if (!slot4.hasNoBitmap())
					slot4.draw(canvas);
			if (selectedIndex != 3)
				if (!slot3.hasNoBitmap())
					slot3.draw(canvas);

			if (selectedIndex != -1) {
				mainItem.draw(canvas);
				if (selectedIndex == 1)
					mirrorItem.draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Starts editing one type: copies its stored slot into the working items, backs up its saved
	 * index in currentIndex for commitEdit(false), and returns x as opacity percent and y as that
	 * saved index. y is 0 when the working item has no bitmap, except for type 5, which always
	 * reports its saved index.
	 */
	public Point getPoint(int selectedIndex) {
		Point point = new Point();
		this.selectedIndex = selectedIndex;
		hasSelection = true;

		int slotIndex = slotIndex(this.selectedIndex);
		currentIndex = savedIndices[slotIndex];

		switch (this.selectedIndex) {
		case 1:
			mainItem.copyFrom(slot1);
			mirrorItem.copyFrom(slot1Mirror);
			if (slot1.hasNoBitmap()) {
				hasSelection = false;
			}
			break;
		case 2:
			mainItem.copyFrom(slot2);
			if (slot2.hasNoBitmap()) {
				hasSelection = false;
			}
			break;

		case 3:
			mainItem.copyFrom(slot3);
			if (slot3.hasNoBitmap()) {
				hasSelection = false;
			}
			break;

		case 4:
			mainItem.copyFrom(slot4);
			if (slot4.hasNoBitmap()) {
				hasSelection = false;
			}
			break;
		}

		// An alpha of 250 gives 250 / 255 * 100 = 98.04, truncated to 98.
		int alphaPercent = (int) (mainItem.getAlpha() / 255D * 100);
		point.x = alphaPercent;
		if (this.selectedIndex == 5) {
			point.y = currentIndex;
		} else {
			if (mainItem.hasNoBitmap()) {
				point.y = 0;
			} else {
				point.y = currentIndex;
			}
		}
		return point;
	}

	/**
	 * Puts the bitmap at path into the working item; for types 2 to 4 a first bitmap is sized from
	 * the anchors with the bitmap's aspect ratio, while an item that already had a bitmap keeps
	 * its width and one edge.
	 */
	public void loadBitmap(String path) {
		try {
			Bitmap bitmap = ResMgr.getBitmapPath(path, 1);

			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();

			Matrix matrix = new Matrix();
			// Anchors are moved into bitmap coordinates for the layout math below and mapped back
			// to view coordinates once the bounds are set, since every other method expects them
			// there.
			view.getPhotoMatrix().invert(matrix);
			matrix.mapPoints(points);


			if (selectedIndex == 1) {
				float p7x = points[0];
				float p7y = points[1];

				float p8x = points[2];
				float p8y = points[3];

				float p9x = points[4];
				float p9y = points[5];
				
				float p10x = points[6];
				float p10y = points[7];

			} else if (selectedIndex == 2) {
				if (mainItem.hasNoBitmap()) {
					float p11x = points[8];
					float p11y = points[9];
					float p12x = points[10];
					float p12y = points[11];
					// Width is twice the gap from anchor 8 to anchor 10, centered on anchor 10:
					// for a gap of 60 and a 200x100 bitmap, spaceX = 120 and spaceY = 60, so the
					// box spans 60 either side of p12x and 30 above and below p12y.
					float spaceX = (p12x - p11x) * 2;

					float spaceY = spaceX / bmpWidth * bmpHeight;
					float left = p12x - spaceX / 2;
					float top = p12y - spaceY / 2;

					float right = spaceX / 2 + p12x;
					float bottom = spaceY / 2 + p12y;

					float[] bounds = { left, top, right, bottom };

					view.getPhotoMatrix().mapPoints(bounds);
					mainItem.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
					mainItem.setRotation(rotation);
				} else {
					// Keeps left, right and bottom and recomputes top for the new aspect ratio: a
					// 120-wide item given a 300x150 bitmap becomes 60 tall.
					float left = mainItem.getLeft();
					float bottom = mainItem.getBottom();
					float right = mainItem.getRight();
					float top = bottom - ((right - left) / bmpWidth * bmpHeight);

					mainItem.setBounds(left, top, right, bottom);
				}
			} else if (selectedIndex == 3) {
				if (mainItem.hasNoBitmap()) {
					float p19x = points[12];
					float p19y = points[13];
					float p14x = points[14];
					float p14y = points[15];
					// Same width rule as type 2, centered on anchor 14, but the box hangs down
					// from p14y instead of being centered on it.
					float spaceX = (p14x - p19x) * 2;
					float spaceY = spaceX / bmpWidth * bmpHeight;
					float left = p14x - spaceX / 2;

					float right = spaceX / 2 + p14x;

					float[] bounds = { left, p14y, right, spaceY + p14y };

					view.getPhotoMatrix().mapPoints(bounds);
					mainItem.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
				} else {
					// Keeps the top edge and recomputes bottom to the new bitmap's aspect ratio.
					float left = mainItem.getLeft();
					float top = mainItem.getTop();
					float right = mainItem.getRight();
					float bottom = top + ((right - left) / bmpWidth * bmpHeight);

					mainItem.setBounds(left, top, right, bottom);
				}

			} else if (selectedIndex == 4) {
				if (mainItem.hasNoBitmap()) {
					float p17x = points[16];
					float p17y = points[17];
					float p18x = points[18];
					float p18y = points[19];
					float templateEyeX1 = 92f;
					float templateEyeY1 = 92f;
					float templateEyeX2 = 245f;
					float templateEyeY2 = 95f;
					float templateEyeDistance = AppUtil.spacing(templateEyeX1, templateEyeY1, templateEyeX2, templateEyeY2);

					float real = AppUtil.spacing(p17x, p17y, p18x, p18y);

					// Scales the bitmap so the spacing of the fixed reference points (92, 92) and
					// (245, 95) matches the spacing of the two anchors; reference x 168.5 then
					// lands on the anchors' midpoint and reference y 92 on p17y, with the bottom
					// measured from p18y.
					float scale = real / templateEyeDistance;
					float centerX = (templateEyeX1 + templateEyeX2) / 2f;
					float centerY = templateEyeY1;
					float left = (p17x + p18x) / 2f - centerX * scale;
					float top = p17y - centerY * scale;
					float right = (p17x + p18x) / 2f + (bmpWidth - centerX) * scale;
					float bottom = p18y + (bmpHeight - templateEyeY2) * scale;

					float[] bounds = { left, top, right, bottom };
					view.getPhotoMatrix().mapPoints(bounds);
					mainItem.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
					mainItem.setRotation(rotation);
				} else {
					float left = mainItem.getLeft();
					float top = mainItem.getTop();
					float right = mainItem.getRight();
					float bottom = top + ((right - left) / bmpWidth * bmpHeight);
					mainItem.setBounds(left, top, right, bottom);
				}
			}

			view.getPhotoMatrix().mapPoints(points);

			mainItem.setBitmap(bitmap, false);
			// Type 1 pairs the item with a flipped copy of the same bitmap in mirrorItem.
			if (selectedIndex == 1) {
				Bitmap mirroredBitmap = BitmapHelper.getFlipBitmap(bitmap, 1);
				mirrorItem.setBitmap(mirroredBitmap, false);
			}

			hasSelection = true;
			// New bitmaps start with the selection highlight off; setEditing turns it on.
			mainItem.setSelected(false);
			mirrorItem.setSelected(false);
		} catch (Exception e) {
			Toast.makeText(view.context, "Error occurred!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Called from setLandmarks: clears any selection, snapshots the photo matrix as lastMatrix,
	 * drops all stored slots, and maps the freshly built anchors through that matrix into view
	 * coordinates.
	 */
	public void beginEdit() {
		try {
			touchState = 0;
			idle = false;
			handlesVisible = false;
			selectedIndex = -1;

			lastMatrix = new Matrix(view.getPhotoMatrix());

			release();
			lastMatrix.mapPoints(points);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps types 1..5 to savedIndices positions 0..4; any other value, including -1, gives 0.
	 */
	public int slotIndex(int selectedIndex) {
		int i = 0;
		if (selectedIndex == 1) {
			i = 0;
		} else if (selectedIndex == 2) {
			i = 1;
		} else if (selectedIndex == 3) {
			i = 2;
		} else if (selectedIndex == 4) {
			i = 3;
		} else if (selectedIndex == 5) {
			i = 4;
		}
		return i;
	}

	public void enterMode() {
		try {
			idle = false;
			handlesVisible = false;
			selectedIndex = -1;
			touchState = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the session; an edit still open is committed or discarded according to done.
	 */
	public void finishEdit(boolean done) {
		try {
			idle = true;
			handlesVisible = false;

			if (selectedIndex != -1) {
				commitEdit(done);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void commitEdit(boolean done) {
		if (selectedIndex != -1) { // as in finishEdit: nothing selected, no slot to restore
		// Discarding: the frame is removed and its saved index reset to 0, while other types get
		// their saved index restored from currentIndex and the working bitmaps recycled, leaving
		// the stored slot unchanged.
		if (!done) {
			int slotIndex = slotIndex(selectedIndex);

			if (this.selectedIndex == 5) {
				savedIndices[slotIndex] = 0;
				view.setFrameCover(null);
			} else {
				savedIndices[slotIndex] = currentIndex;
				mainItem.recycle();
				mirrorItem.recycle();
			}

		} else {

			// Keeping: the working copy replaces the stored slot; type 5 has no case because its
			// frame was already set on the view.
			switch (this.selectedIndex) {
			case 1:
				slot1.assignFrom(mainItem);
				slot1Mirror.assignFrom(mirrorItem);
				break;
			case 2:
				slot2.assignFrom(mainItem);
				break;

			case 3:
				slot3.assignFrom(mainItem);
				break;

			case 4:
				slot4.assignFrom(mainItem);
				break;
			}

			mainItem.reset();
			mirrorItem.reset();
		}
		}

		// Runs whether or not a type was selected, so the working copy is no longer drawn.
		selectedIndex = -1;
		handlesVisible = false;
		view.invalidate();
	}

	/**
	 * Applies a picked option to the type under edit: index 0 clears it, and any other index loads
	 * item.path, the frame going straight to the view and stickers into the working items.
	 */
	public void applyStudioItem(MeraM_Studio.EffectItem item) {
		int slotIndex = slotIndex(selectedIndex);

		if (item.index == 0) {
			savedIndices[slotIndex] = 0;

			if (selectedIndex == 5) {
				view.setFrameCover(null);
			} else {
				mainItem.recycle();
				mirrorItem.recycle();
			}
		} else {
			savedIndices[slotIndex] = item.index;

			if (selectedIndex == 5) {
				Bitmap bitmapPath = ResMgr.getBitmapPath(item.path, 1);
				view.setFrameCover(bitmapPath);
			} else {
				loadBitmap(item.path);
			}
		}

		view.invalidate();
	}

	public void setEditing(boolean visible) {
		this.handlesVisible = visible;
		if (selectedIndex != -1) {
			mainItem.setSelected(visible);
			mirrorItem.setSelected(visible);
		}
		view.invalidate();
	}

	public void setIntensity(int type, int opacityPercent) {
		if (selectedIndex != -1) {
			// Converts percent to 0..255: 50 gives 127.5, truncated to 127.
			int alpha = (int) (opacityPercent / 100.0 * 255);

			mainItem.setAlpha(alpha);
			mirrorItem.setAlpha(alpha);
		}

		view.invalidate();
	}

	/**
	 * Moves the anchors and all item bounds from lastMatrix to newMatrix, the anchors passing
	 * through bitmap coordinates via the inverse of lastMatrix. newMatrix is copied into
	 * lastMatrix, so later changes to the caller's matrix do not carry over. Before beginEdit
	 * lastMatrix is null, so the call throws, the exception is printed and nothing moves.
	 */
	public void setMatrix(Matrix newMatrix) {
		try {
			mainItem.transformBounds(lastMatrix, newMatrix);
			mirrorItem.transformBounds(lastMatrix, newMatrix);
			slot1.transformBounds(lastMatrix, newMatrix);
			slot1Mirror.transformBounds(lastMatrix, newMatrix);
			slot3.transformBounds(lastMatrix, newMatrix);
			slot2.transformBounds(lastMatrix, newMatrix);
			slot4.transformBounds(lastMatrix, newMatrix);
			Matrix inverseMatrix = new Matrix();
			lastMatrix.invert(inverseMatrix);
			inverseMatrix.mapPoints(points);
			newMatrix.mapPoints(points);
			lastMatrix = new Matrix(newMatrix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the stored slots in the same order as draw, but through the inverse photo matrix, so
	 * bounds held in view coordinates land in bitmap coordinates; the working copy is not
	 * included.
	 */
	public void bake(Canvas canvas) {
		try {
			Matrix matrix = new Matrix();
			view.getPhotoMatrix().invert(matrix);
			if (!slot1.hasNoBitmap()) {
				slot1.drawMapped(canvas, matrix);
				slot1Mirror.drawMapped(canvas, matrix);
			}
			if (!slot2.hasNoBitmap())
				slot2.drawMapped(canvas, matrix);
			if (!slot4.hasNoBitmap())
				slot4.drawMapped(canvas, matrix);
			if (!slot3.hasNoBitmap())
				slot3.drawMapped(canvas, matrix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLandmarks(float[] facePoints) {
		try {
			// facePoints holds (x, y) pairs, landmark k at 2k and 2k + 1, and must reach index
			// 125.
			points = new float[20];

			points[0] = 0;
			points[1] = 0;
			points[2] = 0;
			points[3] = 0;
			points[4] = 0;
			points[5] = 0;
			points[6] = 0;
			points[7] = 0;

			float disH = AppUtil.spacing(facePoints[54], facePoints[55], facePoints[0], facePoints[1]);
			float disV = AppUtil.spacing(facePoints[54], facePoints[55], facePoints[124], facePoints[125]);

			// The y is the pair at 54/55 minus disV; the x comes from AppUtil.getXPos for that y
			// and the pairs at 54/55 and 124/125.
			float headTopY = facePoints[55] - disV;
			float headTopX = AppUtil.getXPos(headTopY, facePoints[54], facePoints[55], facePoints[124], facePoints[125]);

			// Anchor 8 sits 1.08 * disH left of anchor 10, so loadBitmap gives a new type 2
			// sticker a width of 2.16 * disH; disH = 100 gives 216.
			points[8] = headTopX - (disH + 0.08f * disH);
			points[9] = headTopY;
			points[10] = headTopX;
			points[11] = headTopY;

			float chinX = facePoints[16];
			float chinY = facePoints[17];

			float jawX = facePoints[8];

			points[12] = jawX;
			points[13] = chinY;
			points[14] = chinX;
			points[15] = chinY;

			// Anchors 16..19 are the midpoints of landmark pairs 36/39 and 42/45.
			points[16] = (facePoints[36 * 2] + facePoints[39 * 2]) / 2;
			points[17] = (facePoints[36 * 2 + 1] + facePoints[39 * 2 + 1]) / 2;

			points[18] = (facePoints[42 * 2] + facePoints[45 * 2]) / 2;
			points[19] = (facePoints[42 * 2 + 1] + facePoints[45 * 2 + 1]) / 2;

			rotation = AppUtil.rotation(points[16], points[17], points[18], points[19]);

			// Must run last: it maps the anchors just built into view coordinates and resets all
			// stored slots.
			beginEdit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onTouchDown(float touchX, float touchY) {
		try {
			moveIndex = -1;
			pressIndex = -1;

			dragDeltaX = 0;
			dragDeltaY = 0;

			// Down events reach the items only while handles are shown for an open edit.
			if (handlesVisible && selectedIndex != -1) {
				mainItem.onTouchDown(touchX, touchY);
				// The mirror receives the press only when the main item reports neither
				// transforming nor deleted after its own press.
				if (selectedIndex == 1 && !mainItem.isTransforming() && !mainItem.isDeleted())
					mirrorItem.onTouchDown(touchX, touchY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onTouchMove(float curX, float curY) {
		try {
			if (selectedIndex != -1) {
				// Drags only in state 1, so after a second finger the items stay still until the
				// next single press.
				if (touchState == 1) {
					mainItem.onDrag(curX, curY);
					if (selectedIndex == 1)
						mirrorItem.onDrag(curX, curY);
				}
			} else {
				float deltaX = curX - downPoint.x;
				float deltaY = curY - downPoint.y;

				if (pressIndex >= 0) {
					dragDeltaX = deltaX;
					dragDeltaY = deltaY;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * On release the items apply their pending transform; with nothing selected the press
	 * bookkeeping is cleared.
	 */
	public void onTouchUp() {
		try {
			if (selectedIndex != -1) {
				mainItem.applyPendingTransform();
				mirrorItem.applyPendingTransform();
			} else {
				moveIndex = -1;
				pressIndex = -1;

				dragDeltaX = 0;
				dragDeltaY = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleTouch(MotionEvent event) {
		try {
			// Masking strips the pointer index so multi-touch actions match the constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downPoint.set(event.getX(), event.getY());

				onTouchDown(event.getX(), event.getY());
				touchState = 1;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// From here, moves are ignored until the next ACTION_DOWN.
				touchState = 2;
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp();
				touchState = 0;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchState != 1) {
					break;
				}

				onTouchMove(event.getX(), event.getY());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
