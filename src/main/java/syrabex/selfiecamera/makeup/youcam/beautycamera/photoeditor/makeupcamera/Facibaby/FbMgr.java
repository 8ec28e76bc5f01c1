/*
 * Wraps the Facebook Android SDK session behind static methods so the app can sign in, read the
 * profile, friends, albums and photos, post to feeds and manage game scores. Session changes go
 * through sessionCallback to onSessionStateChange, which reads the flags authorizing, loggingOut
 * and requestingPermissions to decide what a state means. A finished login calls getMeInfo, and
 * parseServerResponse then saves the profile and calls the AuthListener. Publishing without
 * publish_actions stores the arguments and a PendingAction, requests the permission, and
 * handlePendingAction replays the call on OPENED_TOKEN_UPDATED. An Activity context must be set
 * first through init or setContext.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.Facibaby;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.BitmapHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.PrefSave;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.PhotoItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state and behaviour is static. The object returned by getInstance has no fields of its own,
 * so calling through it and calling the class directly reach the same shared state.
 */
public class FbMgr {

	private static FbMgr instance = null;

	/**
	 * Most methods cast this to Activity, for runOnUiThread, login requests, permission requests
	 * and dialogs, so it must hold an Activity before any of them run. Only init and setContext
	 * assign it.
	 */
	private static Context context = null;
	/**
	 * When true, both signIn and requestPublishPermission use SSO_WITH_FALLBACK; when false, they
	 * use SUPPRESS_SSO. init overwrites it.
	 */
	public static boolean ssoEnabled = true;
	/**
	 * Taken from the session's application id in init, and in signIn only when no session existed.
	 * It is sent as app_id with wall posts and feed dialogs, and getAppScores falls back to it for
	 * an empty id.
	 */
	private static String appId = null;

	// Pending actions
	private static enum PendingAction {
		/**
		 * Each value except PENDING_NONE has one case in handlePendingAction, which calls the
		 * matching method again with the stored pending fields.
		 */
		PENDING_NONE, PENDING_POST_WALL, PENDING_POST_FRIEND_WALL, PENDING_POST_PHOTO_WALL, PENDING_POST_OPENGRAPH, PENDING_UPDATE_SCORE, PENDING_DELETE_SCORE
	};

	/**
	 * Holds at most one deferred action. A second deferral before the grant arrives overwrites
	 * both the action and the fields it uses. It goes back to PENDING_NONE in handlePendingAction
	 * before the replay, and in onSessionStateChange on any callback exception.
	 */
	private static PendingAction pendingAction = PendingAction.PENDING_NONE;

	// Status flags
	private static boolean authorizing = false;
	/**
	 * Set by signOut and cleared only when a callback reports CLOSED, which is also when the
	 * logout toast appears.
	 */
	private static boolean loggingOut = false;
	/**
	 * Set by requestPermission and cleared by the next callback that reaches its branch. The
	 * authorizing and loggingOut branches are checked first, so while either of those is set, they
	 * take the callback instead.
	 */
	private static boolean requestingPermissions = false;

	// Pending data
	private static String pendingMessage = null;
	/**
	 * The deferred-call fields are not cleared after a replay. Each new deferral overwrites only
	 * the fields its own action reads, and handlePendingAction reads them back.
	 */
	private static String pendingLink = null;
	private static String pendingFriendId = null;
	private static String pendingPhotoPath = null;
	private static String pendingOpenGraphNamespace;
	private static String pendingOpenGraphAction;
	private static String pendingOpenGraphKey;
	private static String pendingOpenGraphValue;
	private static int pendingScore = 0;

	/**
	 * The listener receives every user-facing outcome: a login result and post confirmations. Each
	 * call site in this class checks that a listener was set before calling it.
	 */
	public static interface AuthListener {
		/**
		 * Receives the name stored in PrefSave. This happens after a fresh profile fetch, and also
		 * straight away from startAuthor when the session is already open.
		 */
		public void onAuthSuccess(String userName);

		/**
		 * Called with a fixed message when an authorization attempt ends in CLOSED or
		 * CLOSED_LOGIN_FAILED.
		 */
		public void onAuthError(String err);

		public void onPostResult(boolean showToast, String msg);
	}

	private static AuthListener authListener = null;

	// Permissions
	private static final List<String> publishActionsPermissions = Arrays
			.asList("publish_actions");
	private static final List<String> publishStreamPermissions = Arrays
			.asList("publish_stream");
	/**
	 * Volatile because loadFriendList assigns it from a background thread while getFriendList
	 * reads it on the caller's thread. It is only ever replaced by a whole new list or by null,
	 * never filled in place.
	 */
	private static volatile List<PhotoItem> friendList = null;

	public static FbMgr getInstance() {
		if (instance == null) {
			instance = new FbMgr();
		}
		return instance;
	}

	/**
	 * Replaces the context used by all later toasts, dialogs and permission requests. The active
	 * session and its callback are left unchanged.
	 */
	public static void setContext(Context _context) {
		context = _context;
	}

	public static void setAuthListener(AuthListener _listener) {
		authListener = _listener;
	}

	/**
	 * Builds and registers a session only when none is active. Otherwise it keeps the existing
	 * session and just updates the context, the SSO choice and appId. It also drops any cached
	 * friend list.
	 */
	public static void init(Context _context, boolean _ssoEnabled) {
		Log.d("FbMgr", "## Init ...");

		context = _context;
		ssoEnabled = _ssoEnabled;

		// Clearing the cache makes the next getFriendList start a fresh load.
		friendList = null;
		Session session = Session.getActiveSession();
		if (session == null) {
			Log.d("FbMgr", "Create new Session...");
			session = new Session.Builder(context).build();
			// The callback is attached before any open, so state changes caused by restoring a
			// cached token below reach onSessionStateChange.
			session.addCallback(sessionCallback);

			// CREATED_TOKEN_LOADED means a token from an earlier login was loaded. Reopening with
			// the same token, expiry date and permissions restores the signed-in state without a
			// login screen.
			if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
				Log.d("FbMgr", "CREATED_TOKEN_LOADED");
				session.open(AccessToken.createFromExistingAccessToken(session.getAccessToken(),
						session.getExpirationDate(), null, null, session.getPermissions()), sessionCallback);
			}
			// Made active even when no cached token was found, so every helper that calls
			// Session.getActiveSession sees this same session.
			Session.setActiveSession(session);
		}
		// Read after the branch, so appId is filled whether the session was just built or was
		// already active.
		appId = session.getApplicationId();
	}

	/**
	 * The hosting Activity must forward its onActivityResult here, or SSO logins and permission
	 * dialogs never complete and sessionCallback is never told the outcome. Any exception, such as
	 * no active session or a context that is not an Activity, is only printed.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("FbMgr", "onActivityResult");
		try {
			Session session = Session.getActiveSession();
			session.onActivityResult((Activity) context, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws if no session is active. Every caller in this class calls it inside a try block, so
	 * that case ends as the caller's error path.
	 */
	public static String getAccessToken() {
		return Session.getActiveSession().getAccessToken();
	}

	/**
	 * Returns the name last saved by PrefSave.saveFacebookSession, not a value read from the live
	 * session.
	 */
	public static String getUserName() {
		return PrefSave.getFacebookName();
	}

	/**
	 * Reports success at once when the session is already open. Otherwise it starts signIn, whose
	 * outcome arrives later through sessionCallback and then getMeInfo or onAuthError.
	 */
	public static void startAuthor() {
		if (isSignedIn()) {
			if (authListener != null) {
				authListener.onAuthSuccess(getUserName());
			}
		} else {
			FbMgr.signIn();
		}
	}

	/**
	 * Runs on the UI thread because opening a session can start login activities. It asks for the
	 * read permissions user_photos and friends_photos, and the outcome comes back through
	 * sessionCallback.
	 */
	public static void signIn() {
		Log.d("FbMgr", "## signIn ...");

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					String permissions = "user_photos,friends_photos";
					List<String> permissionList = Arrays.asList(permissions
							.split(","));

					Session session = Session.getActiveSession();

					if (session == null) {
						session = new Session.Builder(context).build();
						// appId is only refreshed here when no session existed at all.
						appId = session.getApplicationId();
						Session.setActiveSession(session);
					}

					Log.d("FbMgr", "session.state = " + session.getState());

					// Set before opening, so onSessionStateChange treats the next opened or closed
					// state as the login result and calls getMeInfo or onAuthError.
					authorizing = true;

					// An opened or closed session is replaced by a fresh one
					if (session.isOpened() || session.isClosed()) {
						Log.d("FbMgr", "FBMgr: re-create a Session");
						session = new Session.Builder(context).build();
						// The replacement session also gets sessionCallback, so later changes on
						// it, such as permission grants, still reach onSessionStateChange.
						session.addCallback(sessionCallback);
						Session.setActiveSession(session);
					}

					// After the replacement above, any session reaching this test is neither
					// opened nor closed. It is opened for read with the chosen login behaviour,
					// the requested permissions and sessionCallback.
					if (!session.isOpened() && !session.isClosed()) {
						Log.d("FbMgr", "FBMgr: permissions");
						Session.OpenRequest openRequest = new Session.OpenRequest(
								(Activity) context);
						if (ssoEnabled) {
							openRequest
									.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						} else {
							openRequest
									.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
						}

						Log.d("FbMgr", "FBMgr: statusCallback");
						openRequest.setCallback(sessionCallback);
						openRequest.setPermissions(permissionList);
						session.openForRead(openRequest);
					} else {
						Session.openActiveSession((Activity) context, true,
								sessionCallback);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sets loggingOut before closing, so onSessionStateChange reports the resulting CLOSED state
	 * as a logout. closeAndClearTokenInformation also drops the cached token, so a later init
	 * finds nothing to restore.
	 */
	public static void signOut() {
		Log.d("FbMgr", "## signOut ...");

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {

				loggingOut = true;

				Session session = Session.getActiveSession();
				if (!session.isClosed()) {
					session.closeAndClearTokenInformation();
				}
			}
		});
	}

	/**
	 * True only for an opened active session. A session that holds a cached token but has not been
	 * reopened counts as signed out.
	 */
	public static boolean isSignedIn() {
		Log.d("FbMgr", "## isSignedIn() ...");
		if (Session.getActiveSession() == null)
			return false;
		return Session.getActiveSession().isOpened();
	}

	/**
	 * Shared result handler for Graph responses. Error responses, and JSON bodies with an error
	 * key, become a toast; otherwise the action tag decides what to report. Tags are matched by
	 * prefix, so tags with no branch, such as getUserScore, updateScore or getAlbumPhotos, are
	 * checked for errors but produce no callback.
	 */
	public static void parseServerResponse(Response rsp, String action) {

		Log.d("FbMgr", "## parseServerResponse ... " + rsp);

		try {
			if (rsp.getError() != null) {
				showToast("Facebook Error! " + rsp.getError().getErrorMessage());
			} else {
				// Any exception while reading the body, including a missing graph object or a
				// missing key, lands in the catch below and shows the generic network toast.
				JSONObject jso = rsp.getGraphObject().getInnerJSONObject();
				Log.d("FbMgr", "Response data: " + jso.toString(0));

				if (jso.has("error")) {
					showToast("Facebook Error! " + jso.getString("error"));
				} else {
					// The first argument of onPostResult asks the listener to show a toast. Only
					// the plain wall post passes true; friend-wall and photo posts pass false.
					if (action.startsWith("postToWall")) {
						if (authListener != null)
							authListener.onPostResult(true,
									"Posted Successfully");
					} else if (action.startsWith("postToFriendWall")) {
						if (authListener != null)
							authListener.onPostResult(false,
									"Invited Successfully");
					} else if (action.startsWith("postPhotoToWall")) {
						if (authListener != null)
							authListener.onPostResult(false,
									"Photo Posted Successfully");
					} else if (action.startsWith("getFriendList")) {
						// The friend rows are only logged here. The PhotoItem list that
						// getFriendList returns is built by loadFriendList instead.
						JSONArray users = jso.getJSONArray("data");
						JSONObject user;
						for (int i = 0; i < users.length(); i++) {
							user = users.getJSONObject(i);
							Log.d("FbMgr",
									"-Friend uid: " + user.getString("uid"));
							Log.d("FbMgr",
									" name: " + user.getString("name"));
							Log.d("FbMgr",
									" pic_square: "
											+ user.getString("pic_square"));
						}
					} else if (action.startsWith("getMeInfo")) {
						String uid = jso.getString("id");
						String name = jso.getString("name");
						// The picture URL sits two levels down, under picture.data.url, which is
						// the shape returned for the fields id,name,picture that getMeInfo asks
						// for.
						String pic = jso.getJSONObject("picture").getJSONObject("data")
								.getString("url");
						// Saving before notifying lets onAuthSuccess read the new name through
						// getUserName.
						PrefSave.saveFacebookSession(uid, pic, name);
						if (authListener != null)
							authListener.onAuthSuccess(FbMgr.getUserName());
					}
				}
			}
		} catch (Exception e) {
			showToast("Network or Facebook Error!");
			e.printStackTrace();
		}
	}

	/**
	 * Handles the close of a feed WebDialog. A FacebookOperationCanceledException or an empty
	 * result bundle counts as a user cancel; any other exception gives the generic network toast.
	 */
	public static void parseShowServerResult(Bundle values, FacebookException error,
			String action) {
		Log.d("FbMgr", "## parseShowServerResult ...");

		if (error != null) {
			if (error instanceof FacebookOperationCanceledException) {
				showToast("User Cancelled");
			} else {
				showToast("Network or Facebook Error!");
			}
		} else {
			if (values.isEmpty()) {
				showToast("User Cancelled");
			} else if (values.getString("error_code") != null) {
				Log.d("FbMgr",
						"Facebook Error : " + values.getString("error_msg"));
			} else if (action.equals("shareOnWall")) {
				if (authListener != null)
					authListener.onPostResult(true,
							"Shared Successfully");
			} else if (action.equals("sharePhotoOnWall")) {
				showToast("Photo shared successfully");
			}
		}
	}

	/**
	 * Opens a feed dialog addressed to the given recipients instead of posting through the API, so
	 * no publish permission is requested. The user confirms or cancels inside the dialog.
	 */
	public static void shareOnFriendsWall(final String uids, final String message,
			final String link) {
		Log.d("FbMgr", "postToFriendsWallDlg uids = " + uids);

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {

				try {
					Session session = Session.getActiveSession();
					Bundle parameters = new Bundle();
					parameters.putString("app_id", appId);
					// Because uids is a String, String.valueOf turns a null argument into the text
					// null rather than leaving the key out.
					parameters.putString("to", String.valueOf(uids));
					parameters.putString("message", message);
					parameters.putString("link", link);
					parameters.putString("description", message);
					parameters.putString("caption", "by Perfect Makeup");

					WebDialog.FeedDialogBuilder webDialog = new WebDialog.FeedDialogBuilder(context, session,
							parameters);

					webDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						public void onComplete(Bundle values, FacebookException error) {
							parseShowServerResult(values, error,
									"postToFriendsWallDlg");
						}
					});

					// Built and shown inside the runnable because dialogs must be created on the
					// UI thread.
					Dialog dialog = webDialog.build();
					dialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts to the user's feed directly when publish_actions is granted. Otherwise it stores the
	 * message and link as PENDING_POST_WALL and asks for the permission. Once the grant arrives as
	 * OPENED_TOKEN_UPDATED, handlePendingAction calls this method again, which then takes the
	 * direct path.
	 */
	public static void postToWall(final String msg, final String link) {

		Log.d("FbMgr", "## postToWall msg = " + msg);
		if (!hasPublishPermission()) {
			Log.d("FbMgr", "!hasPublishPermission()");
			pendingAction = PendingAction.PENDING_POST_WALL;
			pendingMessage = msg;
			pendingLink = link;
			requestPublishPermission(Session.getActiveSession());
		} else {

			// onPreExecute and onPostExecute run on the UI thread, so the loading dialog is shown
			// and hidden there while the blocking request runs in doInBackground.
			new AsyncTask<Void, Void, Response>() {

				// Background process
				@Override
				protected Response doInBackground(Void... params) {
					return doRequest(params);
				}

				@Override
				protected void onPostExecute(Response result) {
					onResponse(result);
				}

				@Override
				protected void onPreExecute() {
					// Start a loading
					showLoading("Loading...");
				}

				protected Response doRequest(Void... params) {
					Response response = null;
					try {

						Session session = Session.getActiveSession();

						Bundle postParams = new Bundle();
						postParams.putString("app_id", appId);
						postParams.putString("link", link);
						postParams.putString("message", msg);
						postParams.putString("caption", "by Perfect Makeup");

						Request request = new Request(session, "me/feed",
								postParams, HttpMethod.POST);
						// executeAndWait blocks until the server answers, which is why it only
						// runs in doInBackground. Any exception before it returns leaves response
						// null.
						response = request.executeAndWait();
					} catch (Exception e) {
						e.printStackTrace();
					}

					return response;
				}

				protected void onResponse(Response response) {
					// Stop loading
					hideLoading();
					// A null response means the request threw, and it is reported as a generic
					// error. Otherwise parseServerResponse confirms the post through onPostResult.
					if (response != null) {
						// Parse the response
						parseServerResponse(response, "postToWall");

					} else {
						showToast("Network Or Facebook Error!");
					}
				}

			}.execute();
		}
	}

	/**
	 * Uses the same feed-dialog flow as shareOnFriendsWall, but for the user's own feed with no
	 * recipient. The shareOnWall tag makes a successful close call onPostResult with the toast
	 * flag set.
	 */
	public static void shareOnWall(final String message, final String link) {
		Log.d("FbMgr", "# postToWallDlg msg = " + message);

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					Session session = Session.getActiveSession();

					Bundle parameters = new Bundle();
					parameters.putString("app_id", appId);
					parameters.putString("link", link);
					parameters.putString("message", message);
					parameters.putString("description", message);

					WebDialog.FeedDialogBuilder webDialog = new WebDialog.FeedDialogBuilder(context, session,
							parameters);

					webDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						public void onComplete(Bundle values, FacebookException error) {
							parseShowServerResult(values, error, "shareOnWall");
						}
					});

					Dialog dialog = webDialog.build();
					dialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Decodes the file and re-encodes it as JPEG at quality 100 on the UI thread. The bytes are
	 * then attached as the picture parameter of a feed dialog, whose close is handled under the
	 * sharePhotoOnWall tag.
	 */
	public static void sharePhotoOnWall(final String filePath,
			final String message) {
		Log.d("FbMgr", "# sharePhotoOnWall filePath = " + filePath);

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					Session session = Session.getActiveSession();

					// If decoding returns null, compress throws, the catch only prints the
					// exception, and no dialog appears.
					Bitmap bitmap = BitmapHelper.decodeBitmapFromFile(filePath,
							1);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] byteArray = stream.toByteArray();

					// Show Dialog
					Bundle parameters = new Bundle();
					parameters.putString("message", message);
					parameters.putByteArray("picture", byteArray);
					parameters.putString("caption", "by Perfect Makeup");
					WebDialog.FeedDialogBuilder webDialog = new WebDialog.FeedDialogBuilder(context, session,
							parameters);
					webDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						public void onComplete(Bundle values, FacebookException error) {
							parseShowServerResult(values, error,
									"sharePhotoOnWall");
						}
					});
					Dialog dialog = webDialog.build();
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Works like postToWall but targets friendId + "/feed". A deferred call stores the friend id
	 * and message under PENDING_POST_FRIEND_WALL.
	 */
	public static void postToFriendsWall(final String friendId,
			final String msg) {
		Log.d("FbMgr", "## postToFriendWall msg = " + msg);

		if (!hasPublishPermission()) {
			Log.d("FbMgr", "!hasPublishPermission()");
			pendingAction = PendingAction.PENDING_POST_FRIEND_WALL;
			pendingMessage = msg;
			pendingFriendId = friendId;
			requestPublishPermission(Session.getActiveSession());
		} else {

			new AsyncTask<Void, Void, Response>() {

				// Background process
				@Override
				protected Response doInBackground(Void... params) {
					return doRequest(params);
				}

				@Override
				protected void onPostExecute(Response result) {
					onResponse(result);
				}

				@Override
				protected void onPreExecute() {
					// Start a loading
					showLoading("Loading...");
				}

				protected Response doRequest(Void... params) {
					Response response = null;
					try {

						Session session = Session.getActiveSession();

						Bundle postParams = new Bundle();
						postParams.putString("app_id", appId);
						postParams.putString("message", msg);
						postParams.putString("caption", "by Perfect Makeup");
						// Example: friendId 12345 gives the Graph path 12345/feed.
						Request request = new Request(
								session,
								friendId + "/feed",
								postParams,
								HttpMethod.POST);
						response = request.executeAndWait();
					} catch (Exception e) {
						e.printStackTrace();
					}

					return response;
				}

				protected void onResponse(Response response) {
					// Stop loading
					hideLoading();
					if (response != null) {
						// Parse the response
						parseServerResponse(response, "postToFriendWall");

					} else {
						showToast("Network Or Facebook Error!");
					}
				}

			}.execute();
		}
	}

	/**
	 * Uploads the image itself to me/photos rather than sharing a link. Unlike sharePhotoOnWall,
	 * the decode and JPEG encode happen in doInBackground, off the UI thread.
	 */
	public static void postPhotoToWall(final String photoPath, final String msg) {

		Log.d("FbMgr", "## postPhotoToWall() msg: " + msg);

		if (!hasPublishPermission()) {
			Log.d("FbMgr", "!hasPublishPermission()");
			pendingAction = PendingAction.PENDING_POST_PHOTO_WALL;
			pendingMessage = msg;
			pendingPhotoPath = photoPath;

			requestPublishPermission(Session.getActiveSession());
		} else {

			new AsyncTask<Void, Void, Response>() {

				// Background process
				@Override
				protected Response doInBackground(Void... params) {
					return doRequest(params);
				}

				@Override
				protected void onPostExecute(Response result) {
					onResponse(result);
				}

				@Override
				protected void onPreExecute() {
					// Start a loading
					showLoading("Sharing photo...  ");
				}

				protected Response doRequest(Void... params) {
					Response response = null;
					try {

						Session session = Session.getActiveSession();

						Bitmap bitmap = BitmapHelper.decodeBitmapFromFile(
								photoPath,
								1);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Quality 100 means the full re-encoded image is held in memory as one
						// byte array before it is sent.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] byteArray = baos.toByteArray();
						Bundle postParams = new Bundle();
						postParams.putString("message", msg);
						postParams.putByteArray("picture", byteArray);
						postParams.putString("caption", "by Perfect Makeup");
						Request request = new Request(session, "me/photos",
								postParams, HttpMethod.POST);
						response = request.executeAndWait();

					} catch (Exception e) {
						e.printStackTrace();
					}

					return response;
				}

				protected void onResponse(Response response) {
					// Stop loading
					hideLoading();
					if (response != null) {
						// Parse the response
						parseServerResponse(response, "postPhotoToWall");

					} else {
						showToast("Network Or Facebook Error!");
					}
				}

			}.execute();
		}
	}

	/**
	 * Unlike the wall posts, the permission check runs inside doInBackground, so the loading
	 * dialog appears even when the call only defers itself. In that case response stays null, and
	 * onResponse hides the dialog and shows the generic error toast while the deferred action
	 * waits.
	 */
	public static void postOpenGraphAction(final String namespace,
			final String action, final String value, final String key) {
		Log.d("FbMgr", "## postOpenGraphAction action = " + action);

		new AsyncTask<Void, Void, Response>() {

			// Background process
			@Override
			protected Response doInBackground(Void... params) {
				return doRequest(params);
			}

			@Override
			protected void onPostExecute(Response result) {
				onResponse(result);
			}

			@Override
			protected void onPreExecute() {
				// Start a loading
				showLoading("Loading...");
			}

			protected Response doRequest(Void... params) {
				Response response = null;
				try {

					if (!hasPublishPermission()) {

						Session session = Session.getActiveSession();

						Log.d("FbMgr",
								"requestNewPublishPermissions hasPublishPermission...");
						pendingAction = PendingAction.PENDING_POST_OPENGRAPH;
						pendingOpenGraphNamespace = namespace;
						pendingOpenGraphAction = action;
						pendingOpenGraphValue = value;
						pendingOpenGraphKey = key;

						// This request sets no login behaviour, unlike requestPublishPermission,
						// so ssoEnabled is not applied to it.
						session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
								(Activity) context,
								publishActionsPermissions));
					} else {
						String access_token = getAccessToken();

						// Create a bundle to provide the parameters
						Bundle postParams = new Bundle();

						postParams.putString("access_token", access_token);

						postParams.putString(key, value);

						Log.d("FbMgr", "postOpenGraphAction");

						// Example: namespace "myapp" and action "edit" give the path
						// /me/myapp:edit. The caller's key and value travel as one form parameter
						// next to the token.
						String graphPath = "/me/" + namespace + ":" + action;

						Request request = new Request(Session.getActiveSession(),
								graphPath, postParams, HttpMethod.POST);

						response = request.executeAndWait();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onResponse(Response response) {
				// Stop loading
				hideLoading();
				if (response != null) {
					// Parse the response
					parseServerResponse(response, "postOpenGraphAction");

				} else {
					showToast("Network Or Facebook Error!");
				}
			}

		}.execute();
	}

	/**
	 * Called by onSessionStateChange right after a login succeeds. executeAsync delivers the
	 * response to the callback, which passes it to parseServerResponse; that saves the profile to
	 * PrefSave and then calls onAuthSuccess.
	 */
	public static void getMeInfo() {

		Log.d("FbMgr", "## getMeInfo ..");
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				try {
					String access_token = getAccessToken();

					Bundle params = new Bundle();
					params.putString("access_token", access_token);
					params.putString("fields",
							"id,name,picture");

					Request.Callback callback = new Request.Callback() {
						public void onCompleted(Response response) {
							Log.d("FbMgr", "Received Response = " + response);
							parseServerResponse(response, "getMeInfo");

						}
					};

					Request request = new Request(Session.getActiveSession(),
							"me", params, HttpMethod.GET, callback);

					request.executeAsync();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Blocking variant of the profile fetch, run inside an AsyncTask. onPostExecute calls
	 * onAuthSuccess with the name already in PrefSave in every case, including an error response
	 * or an exception.
	 */
	public static void loadMeInfo() {

		Log.d("FbMgr", "## loadMeInfo ..");
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				Boolean result = null;
				try {
					String access_token = getAccessToken();

					Bundle postParams = new Bundle();
					postParams.putString("access_token", access_token);
					postParams.putString("fields",
							"id,name,username,picture");

					Request request = new Request(Session.getActiveSession(),
							"me", postParams, HttpMethod.GET);

					Response response = request.executeAndWait();

					// showToast posts to the UI thread, which is why it can be called from
					// doInBackground here.
					if (response.getError() != null) {
						showToast("Facebook Error! " + response.getError().getErrorMessage());
					} else {
						JSONObject userJSON = response.getGraphObject().getInnerJSONObject();
						Log.d("FbMgr",
								"Response data: " + userJSON.toString(0));
						// Save to Shared Pref Session
						PrefSave.saveFacebookSession(
								userJSON.getString("id"),
								userJSON.getString("username"),
								userJSON.getString("name"));
					}

					// result is true after either branch and stays null only on an exception.
					// onPostExecute does not read it.
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			protected void onPreExecute() {
				showLoading("Loading...");
			}

			protected void onPostExecute(Boolean result) {
				hideLoading();
				if (authListener != null)
					authListener.onAuthSuccess(getUserName());
			}
		}.execute();
	}

	/**
	 * Never blocks. On the first call, or while the list is empty, it starts a full load and
	 * returns null, so callers must ask again later. An empty friend result is treated like no
	 * result, so every call then starts another load.
	 */
	public static List<PhotoItem> getFriendList() {
		if (friendList == null || friendList.size() == 0) {
			// offset 0 and limit 0 skip the LIMIT clause and ask for every friend.
			loadFriendList(0, 0);
			return null;
		}

		return friendList;
	}

	@SuppressWarnings("deprecation")
	public static void loadFriendList(final int offset, final int limit) {
		Log.d("FbMgr", "## loadFriends ...");
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				Boolean result = null;
				try {
					String access_token = getAccessToken();

					Bundle postParams = new Bundle();
					postParams.putString("access_token", access_token);
					String query = "SELECT uid,name,sex,pic_square,username,first_name,last_name FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
					// Example: offset 20 and limit 10 append LIMIT 10 OFFSET 20. A limit of 0 or
					// less fetches all friends and ignores offset.
					if (limit > 0) {
						query += " LIMIT " + limit + " OFFSET " + offset;
					}
					postParams.putString("q", query);

					Request fqlReq = new Request(Session.getActiveSession(),
							"/fql", postParams, HttpMethod.GET);

					Response response = fqlReq.executeAndWait();

					JSONObject jobj = response.getGraphObject().getInnerJSONObject();
					Log.d("FbMgr", "Response data: " + jobj.toString(0));

					// Parse data into a new list, published whole once filled
					List<PhotoItem> list = new ArrayList<PhotoItem>();
					JSONArray users = jobj.getJSONArray("data");
					JSONObject user;
					PhotoItem friend;
					for (int i = 0; i < users.length(); i++) {
						user = users.getJSONObject(i);
						friend = new PhotoItem();
						friend.id = user.getString("uid");
						friend.name = user.getString("name");
						friend.thumbUrl = user.getString("pic_square");
						Log.d("FbMgr",
								"User: " + friend.id + ". Name: " + friend.name);
						list.add(friend);
					}
					// A failure before this line leaves the previous list, or null, in place.
					friendList = list;

					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}
				return result;
			}

			protected void onPreExecute() {
			}

			protected void onPostExecute(Boolean result) {
			}
		}.execute();
	}

	/**
	 * Runs the same friends query with an optional is_app_user filter: a negative isAppUser skips
	 * it, while 0 or 1 adds the condition. The result is handled by the getFriendList prefix
	 * branch of parseServerResponse, which only logs each friend.
	 */
	public static void getFriendListBG(final int isAppUser, final int offset, final int limit) {
		Log.d("FbMgr", "## getFriendListLimit ...");
		new AsyncTask<Void, Void, Response>() {

			// Background process
			@Override
			protected Response doInBackground(Void... params) {
				return doRequest(params);
			}

			@Override
			protected void onPostExecute(Response result) {
				onResponse(result);
			}

			@Override
			protected void onPreExecute() {
				// Start a loading
				showLoading("Loading...");
			}

			protected Response doRequest(Void... params) {
				Response response = null;
				try {
					String access_token = getAccessToken();

					Bundle postParams = new Bundle();
					postParams.putString("access_token", access_token);
					String query = "SELECT uid,name,sex,pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";
					// Example: isAppUser 1, limit 25 and offset 50 end the query with AND
					// is_app_user = 1 LIMIT 25 OFFSET 50.
					if (isAppUser >= 0) {
						query += " AND is_app_user = " + isAppUser;
					}
					if (limit > 0) {
						query += " LIMIT " + limit + " OFFSET " + offset;
					}
					postParams.putString("q", query);

					Request fqlReq = new Request(Session.getActiveSession(),
							"/fql", postParams, HttpMethod.GET);

					response = fqlReq.executeAndWait();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onResponse(Response response) {
				// Stop dialog
				hideLoading();
				if (response != null) {
					// Parse the response
					parseServerResponse(response, "getFriendListAsync");

				} else {
					showToast("Network Or Facebook Error!");
				}
			}

		}.execute();
	}

	/**
	 * Sends a request to the Graph root path with an ids parameter, fetching every listed id in
	 * one call. The getUserData tag matches no branch in parseServerResponse, so only errors are
	 * reported.
	 */
	public static void getUserData(final String uids) {
		Log.d("FbMgr", "## getUserData() ids: " + uids);

		new AsyncTask<Void, Void, Response>() {
			// Background process
			@Override
			protected Response doInBackground(Void... params) {
				return doRequest(params);
			}

			@Override
			protected void onPostExecute(Response result) {
				onResponse(result);
			}

			@Override
			protected void onPreExecute() {
				// Start a loading
				showLoading("Loading...");
			}

			protected Response doRequest(Void... voids) {
				Response response = null;
				try {

					String access_token = getAccessToken();

					Bundle postParams = new Bundle();
					postParams.putString("access_token", access_token);
					postParams.putString("ids", uids);
					postParams.putString("fields", "id,name,picture,gender");

					Request request = new Request(Session.getActiveSession(),
							"", postParams, HttpMethod.GET);

					response = request.executeAndWait();

				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onResponse(Response response) {
				// Stop loading
				hideLoading();
				if (response != null) {
					// Parse the response
					parseServerResponse(response, "getUserData");

				} else {
					showToast("Network Or Facebook Error!");
				}
			}

		}.execute();

	}

	// =======================
	// FACEBOOK GAME API
	// =======================

	// Game Profile
	public static void getUserScore(final String userId) {
		// A null or empty userId reads me/scores; any other value reads userId/scores. Only errors
		// from the response are reported.
		Log.d("FbMgr", "## getUserScore() userId: " + userId);

		new AsyncTask<Void, Void, Response>() {
			// Background process
			@Override
			protected Response doInBackground(Void... params) {
				return doRequest(params);
			}

			@Override
			protected void onPostExecute(Response result) {
				onResponse(result);
			}

			@Override
			protected void onPreExecute() {
				// Start a loading
				showLoading("Loading...");
			}

			protected Response doRequest(Void... voids) {
				Response response = null;
				try {

					String graphPath = "me/scores";
					if (userId != null && !userId.isEmpty()) {
						graphPath = userId + "/scores";
					}
					String access_token = getAccessToken();

					Bundle postParams = new Bundle();
					postParams.putString("access_token", access_token);

					Request request = new Request(Session.getActiveSession(),
							graphPath, postParams, HttpMethod.GET);

					response = request.executeAndWait();

				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onResponse(Response response) {
				// Stop loading
				hideLoading();
				if (response != null) {
					// Parse the response
					parseServerResponse(response, "getUserScore");

				} else {
					showToast("Network Or Facebook Error!");
				}
			}

		}.execute();
	}

	/**
	 * Synchronous: it blocks the calling thread on the network request. Returns the parsed albums,
	 * or null on an error response. If parsing throws partway through, the albums added so far are
	 * returned; an exception before parsing returns an empty list.
	 */
	public static List<PhotoItem> getUserAlbums(String userId) {
		Log.d("FbMgr", "## getUserAlbums() userId: " + userId);

		List<PhotoItem> albums = new ArrayList<PhotoItem>();
		try {

			String graphPath = "me/albums";
			if (userId != null && !userId.isEmpty()) {
				graphPath = userId + "/albums";
			}
			String access_token = getAccessToken();

			Bundle postParams = new Bundle();
			postParams.putString("access_token", access_token);

			Request request = new Request(Session.getActiveSession(), graphPath,
					postParams, HttpMethod.GET);

			Response response = request.executeAndWait();

			if (response.getError() != null) {
				showToast("Facebook Error! " + response.getError().getErrorMessage());
				albums = null;
			} else {
				JSONObject jso = response.getGraphObject().getInnerJSONObject();
				Log.d("FbMgr", "Response data: " + jso.toString(0));
				if (jso.has("error")) {
					showToast("Facebook Error! " + jso.getString("error"));
					albums = null;
				} else {
					JSONArray list = jso.getJSONArray("data");
					PhotoItem item;
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						item = new PhotoItem();
						item.id = obj.getString("id");
						item.name = obj.getString("name");
						// count is read with getInt, so an album without that field throws and
						// stops parsing with the earlier albums kept.
						item.count = obj.getInt("count");
						Log.d("FbMgr", "album = " + item.name);
						albums.add(item);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return albums;
	}

	/**
	 * Asynchronous version of getUserAlbums with a loading dialog. The getUserAlbums tag has no
	 * branch in parseServerResponse, so the albums are not parsed and only errors show.
	 */
	public static void getUserAlbumsBG(final String userId) {
		Log.d("FbMgr", "## getUserAlbums() userId: " + userId);

		new AsyncTask<Void, Void, Response>() {
			// Background process
			@Override
			protected Response doInBackground(Void... params) {
				return doRequest(params);
			}

			@Override
			protected void onPostExecute(Response result) {
				onResponse(result);
			}

			@Override
			protected void onPreExecute() {
				// Start a loading
				showLoading("Loading...");
			}

			protected Response doRequest(Void... voids) {
				Response response = null;
				try {

					String graphPath = "me/albums";
					if (userId != null && !userId.isEmpty()) {
						graphPath = userId + "/albums";
					}
					String access_token = getAccessToken();

					Bundle postParams = new Bundle();
					postParams.putString("access_token", access_token);

					Request request = new Request(Session.getActiveSession(),
							graphPath, postParams, HttpMethod.GET);

					response = request.executeAndWait();

				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onResponse(Response response) {
				// Stop loading
				hideLoading();
				if (response != null) {
					// Parse the response
					parseServerResponse(response, "getUserAlbums");

				} else {
					showToast("Network Or Facebook Error!");
				}
			}

		}.execute();
	}

	/**
	 * Synchronous. Appends parsed photos to the caller's list and returns how many were added, or
	 * -1 on any error. Example: a page of 3 photos adds 3 items and returns 3, but a failure on
	 * the third item leaves 2 added and returns -1.
	 */
	public static int getAlbumPhotos(String albumId, List<PhotoItem> photos) {
		Log.d("FbMgr", "## getAlbumPhotos() getAlbumPhotos: " + albumId);

		int count = -1;
		try {

			String graphPath = albumId + "/photos";
			String access_token = getAccessToken();

			Bundle postParams = new Bundle();
			postParams.putString("access_token", access_token);

			Request request = new Request(Session.getActiveSession(), graphPath,
					postParams, HttpMethod.GET);

			Response response = request.executeAndWait();
			if (response.getError() != null) {
				showToast("Facebook Error! " + response.getError().getErrorMessage());
			} else {
				JSONObject jso = response.getGraphObject().getInnerJSONObject();
				Log.d("FbMgr", "Response data: " + jso.toString(0));
				if (jso.has("error")) {
					showToast("Facebook Error! " + jso.getString("error"));
				} else {
					int found = 0;
					JSONArray list = jso.getJSONArray("data");
					PhotoItem item;
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						item = new PhotoItem();
						item.thumbUrl = obj.getString("picture");
						item.url = obj.getString("source");
						// width and height are read as strings and parsed, so a non-numeric value
						// throws and the call returns -1.
						item.width = Integer.parseInt(obj.getString("width"));
						item.height = Integer.parseInt(obj.getString("height"));
						Log.d("FbMgr", "+ thumb: " + item.thumbUrl);
						Log.d("FbMgr", "  link: " + item.url + " (" + item.width + ", " + item.height + ")");
						photos.add(item);
						found++;
					}
					// Only a fully parsed list reports its size
					count = found;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Asynchronous version of getAlbumPhotos. The response goes only to parseServerResponse, which
	 * has no getAlbumPhotos branch, so only errors surface.
	 */
	public static void getAlbumPhotosBG(final String albumId) {
		Log.d("FbMgr", "## getAlbumPhotos() userId: " + albumId);

		new AsyncTask<Void, Void, Response>() {
			// Background process
			@Override
			protected Response doInBackground(Void... params) {
				return doRequest(params);
			}

			@Override
			protected void onPostExecute(Response result) {
				onResponse(result);
			}

			@Override
			protected void onPreExecute() {
				// Start a loading
				showLoading("Loading...");
			}

			protected Response doRequest(Void... voids) {
				Response response = null;
				try {

					String graphPath = albumId + "/photos";
					String access_token = getAccessToken();

					Bundle postParams = new Bundle();
					postParams.putString("access_token", access_token);

					Request request = new Request(Session.getActiveSession(),
							graphPath, postParams, HttpMethod.GET);

					response = request.executeAndWait();

				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onResponse(Response response) {
				// Stop loading
				hideLoading();
				if (response != null) {
					// Parse the response
					parseServerResponse(response, "getAlbumPhotos");

				} else {
					showToast("Network Or Facebook Error!");
				}
			}

		}.execute();
	}

	// Games
	public static void getAppScores(final String scoreAppId) {
		Log.d("FbMgr", "## getAppScores() appId: " + scoreAppId);

		new AsyncTask<Void, Void, Response>() {
			// Background process
			@Override
			protected Response doInBackground(Void... params) {
				return doRequest(params);
			}

			@Override
			protected void onPostExecute(Response result) {
				onResponse(result);
			}

			@Override
			protected void onPreExecute() {
				// Start a loading
				showLoading("Loading...");
			}

			protected Response doRequest(Void... voids) {
				Response response = null;
				try {

					// An empty scoreAppId falls back to this app's appId, giving appId/scores. A
					// null one throws inside the try, which ends in the generic error toast.
					String graphPath = scoreAppId.isEmpty() ? appId + "/scores"
							: scoreAppId + "/scores";
					String access_token = getAccessToken();

					Bundle postParams = new Bundle();
					postParams.putString("access_token", access_token);

					Request request = new Request(Session.getActiveSession(),
							graphPath, postParams, HttpMethod.GET);

					response = request.executeAndWait();

				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onResponse(Response response) {
				// Stop loading
				hideLoading();
				if (response != null) {
					// Parse the response
					parseServerResponse(response, "getAppScores");

				} else {
					showToast("Network Or Facebook Error!");
				}
			}

		}.execute();
	}

	/**
	 * Posts the score to me/scores, or defers it as PENDING_UPDATE_SCORE when publish_actions is
	 * missing. Unlike the post methods, a null response, whether from a deferral or a failure,
	 * produces no message.
	 */
	public static void updateScore(final int score) {
		Log.d("FbMgr", "## updateScore() score = " + score);

		new AsyncTask<Void, Void, Response>() {

			// Background process
			@Override
			protected Response doInBackground(Void... params) {
				return doRequest(params);
			}

			@Override
			protected void onPostExecute(Response result) {
				onResponse(result);
			}

			@Override
			protected void onPreExecute() {
				// Start a loading
				showLoading("Loading...");
			}

			protected Response doRequest(Void... voids) {
				Response response = null;
				try {
					if (!hasPublishPermission()) {
						Session session = Session.getActiveSession();

						Log.d("FbMgr", "!hasPublishPermission()");
						pendingAction = PendingAction.PENDING_UPDATE_SCORE;
						pendingScore = score;

						// The permission request is started from doInBackground. The score is sent
						// later, when the session callback runs handlePendingAction.
						session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
								(Activity) context,
								publishActionsPermissions));
					} else {
						String access_token = getAccessToken();

						Bundle postParams = new Bundle();
						postParams.putString("access_token", access_token);
						postParams.putInt("score", score);

						Request request = new Request(Session.getActiveSession(),
								"me/scores", postParams, HttpMethod.POST);

						response = request.executeAndWait();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onResponse(Response response) {
				// Stop loading
				hideLoading();
				if (response != null) {

					// Parse the response
					parseServerResponse(response, "updateScore");

				}
			}

		}.execute();
	}

	/**
	 * Removes the user's score with an HTTP DELETE on me/scores. When the permission is missing,
	 * it defers as PENDING_DELETE_SCORE with no stored data.
	 */
	public static void deleteScore() {
		Log.d("FbMgr", "## deleteScore() ... ");

		new AsyncTask<Void, Void, Response>() {

			// Background process
			@Override
			protected Response doInBackground(Void... params) {
				return doRequest(params);
			}

			@Override
			protected void onPostExecute(Response result) {
				onResponse(result);
			}

			@Override
			protected void onPreExecute() {
				// Start a loading
				showLoading("Loading...");
			}

			protected Response doRequest(Void... voids) {
				Response response = null;
				try {
					if (!hasPublishPermission()) {

						Session session = Session.getActiveSession();
						Log.d("FbMgr", "!hasPublishPermission()");
						pendingAction = PendingAction.PENDING_DELETE_SCORE;

						session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
								(Activity) context,
								publishActionsPermissions));
					} else {
						String access_token = getAccessToken();

						Bundle postParams = new Bundle();
						postParams.putString("access_token", access_token);

						Request request = new Request(Session.getActiveSession(),
								"me/scores", postParams, HttpMethod.DELETE);

						response = request.executeAndWait();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			protected void onResponse(Response response) {
				// Stop loading
				hideLoading();
				if (response != null) {

					// Parse the response
					parseServerResponse(response, "deleteScore");

				}
			}

		}.execute();
	}

	// ===================================
	// Handle Permissions
	// ===================================

	public static boolean hasPermission(final String permissions) {
		// Accepts a comma-separated list and is true only when the active session holds every
		// entry. Example: "user_photos,friends_photos" needs both, and a space after a comma
		// becomes part of the next name.
		Session session = Session.getActiveSession();

		List<String> permissionList = Arrays.asList(permissions.split(","));
		return (session != null && session.getPermissions().containsAll(permissionList));
	}

	/**
	 * Asks for extra read or publish permissions. Setting requestingPermissions makes the next
	 * session callback be taken as the grant or denial, and it does not replay any pending action.
	 */
	public static void requestPermission(final String permissions,
			boolean isPublishPermission) {
		Session session = Session.getActiveSession();

		List<String> permissionList = Arrays.asList(permissions.split(","));
		Session.NewPermissionsRequest request = new Session.NewPermissionsRequest((Activity) context,
				permissionList);
		requestingPermissions = true;
		if (isPublishPermission)
			session.requestNewPublishPermissions(request);
		else
			session.requestNewReadPermissions(request);
	}

	// ===================================
	// Handle SessionStatusCallback
	// ===================================

	private static Session.StatusCallback sessionCallback = new Session.StatusCallback() {

		// The same callback is attached to the sessions this class builds and opens, so their
		// state changes all reach onSessionStateChange.
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}

	};

	/**
	 * Interprets each state change by checking, in order: an exception, then authorizing,
	 * loggingOut, requestingPermissions, and finally a pending action. Only one branch runs per
	 * call, so an earlier flag hides the later ones.
	 */
	private static void onSessionStateChange(final Session session,
			final SessionState state, Exception exception) {
		Log.d("FbMgr", "## onSessionStateChange ...");

		if (exception != null) {
			Log.d("FbMgr", "Error while authorizing:" + exception.toString());

			// Reset pendingAction and flags
			if (pendingAction != PendingAction.PENDING_NONE
					|| authorizing == true || requestingPermissions == true) {
				pendingAction = PendingAction.PENDING_NONE;
				authorizing = false;
				requestingPermissions = false;
			}
			return;
		}

		if (authorizing) {
			Log.d("FbMgr", "Authorization call");

			// Either opened state ends the login. Fetching the profile next leads to onAuthSuccess
			// through parseServerResponse.
			if (state == SessionState.OPENED
					|| state == SessionState.OPENED_TOKEN_UPDATED) {
				authorizing = false;
				// End login

				getMeInfo();

			} else if (state == SessionState.CLOSED
					|| state == SessionState.CLOSED_LOGIN_FAILED) {
				// Other states, such as OPENING, leave authorizing set, so a later callback can
				// still finish the login.
				Log.d("FbMgr", "User Canceled Authorization");

				authorizing = false;
				if (authListener != null)
					authListener
							.onAuthError("User Cancelled Authorization!");
			}

		} else if (loggingOut) {
			Log.d("FbMgr", "Logout called");
			// States other than CLOSED keep loggingOut set until the close arrives.
			if (state == SessionState.CLOSED) {
				showToast("Logout Successfully");
				loggingOut = false;
			}
		} else if (requestingPermissions) {
			requestingPermissions = false;
			Log.d("FbMgr", "Request permission call");
			if (state == SessionState.OPENED
					|| state == SessionState.OPENED_TOKEN_UPDATED) {

				Log.d("FbMgr", "User allowed permissions");
				requestingPermissions = false;

			} else if (state == SessionState.CLOSED
					|| state == SessionState.CLOSED_LOGIN_FAILED) {
				Log.d("FbMgr", "User denied permissions");
				requestingPermissions = false;
			}

		} else {
			// A granted publish request arrives as OPENED_TOKEN_UPDATED, and only then is the
			// stored action replayed. Example: postToWall without permission stores
			// PENDING_POST_WALL, the grant reaches this branch, and postToWall runs again on its
			// direct path.
			if (pendingAction != PendingAction.PENDING_NONE
					&& state == SessionState.OPENED_TOKEN_UPDATED) {
				// Continue process pendingAction
				handlePendingAction();
			}
		}

	}

	// ===================================
	// Handle Pending Action
	// ===================================

	private static boolean hasPublishPermission() {
		// Checks the active session for publish_actions alone, and returns false when no session
		// is active.
		Session session = Session.getActiveSession();
		return (session != null && session.getPermissions().contains(
				"publish_actions"));
	}

	/**
	 * Applies the same SSO choice as signIn. The grant or denial comes back through the session's
	 * status callback once onActivityResult has been forwarded.
	 */
	private static void requestPublishPermission(Session session) {

		Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(
				(Activity) context, publishActionsPermissions);
		if (ssoEnabled) {
			request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		} else {
			request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		}

		session.requestNewPublishPermissions(request);
	}

	private static void handlePendingAction() {
		// The action is cleared before the replay, so a replayed method that still lacks
		// permission can store a fresh pending action instead of repeating the old one.
		PendingAction previouslyPendingAction = pendingAction;

		// Reset pending action
		pendingAction = PendingAction.PENDING_NONE;

		// PENDING_NONE has no case, so the switch does nothing for it.
		switch (previouslyPendingAction) {
		case PENDING_POST_WALL:
			Log.d("FbMgr", "handlePendingAction: call postToWall");
			FbMgr.postToWall(pendingMessage, pendingLink);
			break;

		case PENDING_POST_FRIEND_WALL:
			Log.d("FbMgr", "handlePendingAction: call postToFriendsWall");
			FbMgr.postToFriendsWall(pendingFriendId, pendingMessage);
			break;

		case PENDING_POST_PHOTO_WALL:
			Log.d("FbMgr", "handlePendingAction: call postPhotoToWall");
			FbMgr.postPhotoToWall(pendingPhotoPath, pendingMessage);
			break;

		case PENDING_POST_OPENGRAPH:
			Log.d("FbMgr", "handlePendingAction: call postOpenGraphAction");
			FbMgr.postOpenGraphAction(pendingOpenGraphNamespace,
					pendingOpenGraphAction, pendingOpenGraphValue,
					pendingOpenGraphKey);
			break;

		case PENDING_UPDATE_SCORE:
			Log.d("FbMgr", "handlePendingAction: call updateScore");
			FbMgr.updateScore(pendingScore);
			break;

		case PENDING_DELETE_SCORE:
			Log.d("FbMgr", "handlePendingAction: call deleteScore");
			FbMgr.deleteScore();
			break;
		}
	}

	/**
	 * Posts to the UI thread, so background code such as doInBackground can call it. It needs
	 * context to be an Activity.
	 */
	public static void showToast(final String message) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private static Dialog shareDialog = null;

	/**
	 * One loading dialog shared by all requests. Each showLoading replaces it, so when tasks
	 * overlap, the first hideLoading dismisses the dialog the others are showing.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Dismisses any visible earlier dialog before creating a new one. It is cancelable, so the
	 * user can close it while the request carries on in the background.
	 */
	public static void showLoading(String message) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * Relies on showLoading having created the dialog. Every caller here shows it in onPreExecute
	 * before reaching this point.
	 */
	public static void hideLoading() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
