/*
 * Shows the photos in the launcher's save folder as a grid of thumbnails and lets the user open,
 * delete or share each one. loadPhotos builds the file list on a background thread into the static
 * photoItems list, then installs a PhotoAdapter that reads that same list for every cell. Any
 * change to the list therefore has to be followed by a notify on the adapter. A tap opens
 * ImageViewer for the item, and a long press opens a menu placed at the cell. Deleting removes the
 * file first, then the list entry, then the media store record.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.PicoMeniaa;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.R;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.Facibaby.FbMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ImageViewer;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AdsMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.PhotoItem;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.SysHelper;

public class Meri_Gallery_Ki_Photos extends Activity {
	public PhotoAdapter adapter = null;
	public GridView gridView;
	public static String logTag = "Meri_Gallery_Ki_Photos";
	public static Meri_Gallery_Ki_Photos instance = null;
	/**
	 * Cell size in pixels, computed in onCreate before any adapter exists; getView applies it to
	 * every new cell.
	 */
	public int thumbWidth;
	public int thumbHeight;
	/**
	 * Grid positions are indexes into this list. loadPhotos replaces it as a whole, and a delete
	 * removes one entry in place.
	 */
	public static List<PhotoItem> photoItems = new ArrayList<PhotoItem>();

	private ProgressDialog progressDialog = null;
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_photo_gallery_2);
		instance = this;

		// Three columns share the screen width less dp2Px(60.0F). For example, with screenWidth
		// 1080 and dp2Px returning 180, this gives (1080 - 180) / 3 = 300.
		thumbWidth = (Meri_Main_Launcher_Activity.screenWidth - AppUtil
				.dp2Px(60.0F)) / 3;
		// Multiplying before dividing keeps the 3:4 ratio in integer math: 300 gives 400, and 301
		// gives 1204 / 3 = 401.
		thumbHeight = thumbWidth * 4 / 3;

		// FbMgr gets this screen as its context once, in onCreate, for the wall posting offered in
		// the photo menu.
		FbMgr.setContext(instance);

		initLayout();
		loadPhotos();
	}

	/**
	 * Initiate layout elements before loading data
	 */
	private void initLayout() {
		Log.d(logTag, "## initLayout... ");
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		View btnClose = findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setFastScrollEnabled(true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any exception, such as a position no longer in the list, is swallowed and the
				// tap does nothing.
				try {
					String file = photoItems.get(position).getFilePath();
					openViewer(position, file);
				} catch (Exception ex) {
				}
			}
		});

		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showPhotoMenu(view, position);

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void openViewer(int position, String file) {
		try {
			Intent viewerIntent = new Intent(instance, ImageViewer.class);
			viewerIntent.putExtra("Mode", "Gallery");
			// The position is passed as a String, not an int, so the viewer has to read it with
			// the same type.
			viewerIntent.putExtra("Position", String.valueOf(position));
			viewerIntent.putExtra("PhotoFile", file);
			startActivity(viewerIntent);
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(logTag, "### onStart().....");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(logTag, "### onPause().....");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(logTag, "### onResume().....");

		// banner ad
		ViewGroup bannerBottom = (ViewGroup) findViewById(R.id.bannerContainer);
		AdsMgr.showAdsBanner(instance, bannerBottom);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always finishes this screen and reports the key as handled; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Load photos
	 */
	public void loadPhotos() {
		Log.d(logTag, "## loadMeri_Gallery_Ki_Photos().....");
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected void onPreExecute() {
				showLoading("Loading...   ");
			}

			// Runs on a worker thread and replaces photoItems with a new list rather than filling
			// the old one; the grid gets an adapter only afterwards, on the main thread.
			protected Bitmap doInBackground(String... params) {
				System.gc();
				photoItems = AppUtil.getPicFiles(Meri_Main_Launcher_Activity.saveFolder);
				return null;
			}

			protected void onPostExecute(Bitmap smallImage) {
				onPhotosLoaded(smallImage);
			}

			protected void onPhotosLoaded(Bitmap smallImage) {
				hideLoading();

				// A new adapter is created for each load and reads the freshly assigned list.
				adapter = new PhotoAdapter(instance);
				gridView.setAdapter(adapter);
			}
		}.execute("");
	}

	public void removeFromMediaStore(final String path) {
		try {
			// From ICE_CREAM_SANDWICH on, the path is scanned and the record found for it is
			// deleted by its uri; a null uri means no record, so nothing is removed. Older
			// versions send a broadcast instead. Exceptions on either path are ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				MediaScannerConnection.scanFile(instance,
						new String[] { path }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								if (uri != null) {
									instance.getContentResolver().delete(uri,
											null, null);
								}
							}
						});
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
						+ path)));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Show dialog for delete photos
	 * 
	 * @param position
	 */
	public void showDeleteDialog(final int position) {
		Log.d(logTag, "## showDeleteDialog().....");
		final Dialog deleteDialog = new Dialog(instance,
				R.style.Theme_Black_NoTitleBar);
		deleteDialog.setContentView(R.layout.dlg_dialog_12);
		TextView lblTitle = (TextView) deleteDialog.findViewById(R.id.lblTitle);
		lblTitle.setText(" Delete photo?");
		TextView lblMessage = (TextView) deleteDialog
				.findViewById(R.id.lblMessage);
		lblMessage.setText("Are you sure to delete this photo ?");
		lblMessage.setGravity(android.view.Gravity.LEFT);

		View btnClose = deleteDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				deleteDialog.dismiss();
			}
		});

		Button btnYes = (Button) deleteDialog.findViewById(R.id.btnYes);
		btnYes.setVisibility(View.VISIBLE);
		btnYes.setText("Yes");
		btnYes.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				deleteDialog.dismiss();

				try {
					String file = photoItems.get(position).getFilePath();

					// delete item; a file that can't be deleted stays in the list
					if (!new File(file).delete() && new File(file).exists()) {
						throw new IOException("Can't delete " + file);
					}
					// The list is changed before notifyDataSetChanged so the grid redraws from the
					// shortened list. position is the index captured when the dialog was built.
					photoItems.remove(position);
					adapter.notifyDataSetChanged();

					removeFromMediaStore(file);
					Toast.makeText(instance, "Deleted", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception ex) {
					Toast.makeText(instance, "Error occurred!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		View btnNo = deleteDialog.findViewById(R.id.btnNo);
		btnNo.setVisibility(View.GONE);

		View btnCancel = deleteDialog.findViewById(R.id.btnCancel);
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				deleteDialog.dismiss();
			}
		});

		deleteDialog.show();
	}

	protected void showPhotoMenu(View anchor, final int position) {
		final Dialog menuDialog = new Dialog(this,
				R.style.Theme_Black_NoTitleBar);
		menuDialog.setContentView(R.layout.pup_menu_2);
		menuDialog.setCanceledOnTouchOutside(true);
		// The path is read once, when the menu is built; the view, share and post actions all use
		// this captured value.
		final String file = photoItems.get(position).getFilePath();

		View lytDelete = menuDialog.findViewById(R.id.lytDelete);
		lytDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The delete dialog opens before the menu closes and gets the same position.
				showDeleteDialog(position);
				menuDialog.dismiss();
			}
		});

		View lytView = menuDialog.findViewById(R.id.lytShare);
		lytView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				openViewer(position, file);
				menuDialog.dismiss();
			}
		});

		// instagram
		View lytInstagram = menuDialog.findViewById(R.id.lytCountryFanpage);
		lytInstagram.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				menuDialog.dismiss();
				SysHelper.shareToInstagram(instance, file);
			}
		});

		View lytFacebookLike = menuDialog.findViewById(R.id.lytSubscribe);
		lytFacebookLike.setVisibility(View.GONE);

		// facebook wall
		View lytPostToWall = menuDialog.findViewById(R.id.lytLoginFacebook);

		lytPostToWall.setVisibility(View.VISIBLE);
		lytPostToWall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				try {
					if (FbMgr.isSignedIn()) {
						FbMgr.postPhotoToWall(file, "Makeup Editor- Beauty Camera");
					} else {
						Toast.makeText(instance, "Please login Facebook!",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// share chooser
		View lytShareChooser = menuDialog.findViewById(R.id.lytShareChooser);
		lytShareChooser.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				SysHelper.sharePhotoChooser(instance, file);
				menuDialog.dismiss();
			}
		});

		// cancel
		View btnClose = menuDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				menuDialog.dismiss();
			}
		});

		// With TOP | LEFT gravity, x and y are offsets from the top-left corner of the screen, so
		// the menu opens at the pressed cell. They are set before show().
		WindowManager.LayoutParams wmlp = menuDialog.getWindow()
				.getAttributes();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = location[0];
		wmlp.y = location[1];
		menuDialog.show();
	}

	/**
	 * Holds a cell's child views, so a recycled cell skips the findViewById lookups.
	 */
	public class ThumbHolder {
		ImageView imageView;
		ImageView selectedMark;
		ProgressBar progressBar;
	}

	public class PhotoAdapter extends BaseAdapter {
		public boolean showCheckbox = false;
		private Context context;
		private LayoutInflater inflater;
		private DisplayImageOptions displayOptions;

		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Thumbnails are cached in memory only. RGB_565 uses two bytes per pixel instead of
			// four, which halves the memory each bitmap takes.
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public int getCount() {
			// The count is read live from the static list, so it follows a replace or a remove
			// once the adapter is notified.
			return photoItems.size();
		}

		public Object getItem(int position) {
			return getPath(position);
		}

		public String getPath(int position) {
			return photoItems.get(position).getFilePath();
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ThumbHolder holder;
			// A null view means a new cell: it is inflated, sized to thumbWidth by thumbHeight,
			// and given a holder. A recycled cell reuses its holder.
			if (view == null) {
				view = inflater.inflate(
						R.layout.photo_gallery_item, null);

				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						thumbWidth, thumbHeight);
				view.setLayoutParams(lp);

				holder = new ThumbHolder();
				holder.imageView = (ImageView) view
						.findViewById(R.id.imageView);
				holder.selectedMark = (ImageView) view
						.findViewById(R.id.selectedMark);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progressBar);

				view.setTag(holder);
			} else {
				holder = (ThumbHolder) view.getTag();
			}

			ImageView imageView = holder.imageView;
			// Each time the cell is bound, the image view is tagged with the position it now
			// shows.
			imageView.setTag(position);

			if (showCheckbox) {
				holder.selectedMark.setVisibility(View.VISIBLE);
			} else {
				holder.selectedMark.setVisibility(View.GONE);
			}

			String file = photoItems.get(position).getFilePath();
			final ThumbHolder finalHolder = holder;

			// load image
			ImageLoader.getInstance().displayImage(
					"file://" + file, holder.imageView,
					displayOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri,
											    View view) {
							super.onLoadingStarted(imageUri, view);
							// The old bitmap is cleared when loading starts, so a recycled cell
							// does not show the previous photo while the new one loads.
							finalHolder.progressBar.setVisibility(View.VISIBLE);
							finalHolder.imageView
									.setImageDrawable(null);
						}

						@Override
						public void onLoadingComplete(String imageUri,
                                                    View view,
                                                    Bitmap loadedImage) {
							finalHolder.progressBar
									.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
                                                    View view,
                                                    FailReason failReason) {
							// On failure the spinner is hidden and the image stays empty, since it
							// was cleared when loading started.
							finalHolder.progressBar
									.setVisibility(View.GONE);
						}
					});

			return view;
		}
	}

	/**
	 * Show loading progress dialog
	 * 
	 * @param message
	 */
	public void showLoading(String message) {
		// The dialog is reused while it is showing and replaced otherwise; either way it gets the
		// new message and is shown.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
		}

		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * Hide loading progress dialog
	 */
	public void hideLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Set to null even when already null, so the next showLoading builds a new dialog.
		progressDialog = null;
	}
}
