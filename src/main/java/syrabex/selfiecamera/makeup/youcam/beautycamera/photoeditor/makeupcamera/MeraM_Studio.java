/*
 * Drives a photo makeup and cosplay editor screen: a photo arrives through the launching intent, a
 * picker or a crop step, is decoded off the main thread, handed to Helpers.nativeInitPhoto and
 * Mera_Makeup_Ka_View, and then NativeFunc.facialDetect fills faceLandmarks before the look list
 * is built. Bottom tabs swap a single active panel, and tool buttons call showEditorMode, which
 * hides the main panel, tells the view and the native side which editor mode starts, and runs one
 * of the init*Bar tasks that refill the shared items list and itemContainer. Apply, cancel, done
 * and back all end in makeupView.applyEdit or finishEditing, which also call
 * Helpers.nativeGetPhoto on the photo. Saving writes a PNG through saveEditedPhoto, redraws the
 * circular snapshot and then shows a saved dialog, opens a share chooser or closes the screen.
 * Much of the selection state lives in view tags and in static fields such as editMode, the
 * first-load flags and modeVisited, which outlive a single activity instance.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yubitu.android.YouFace.NativeFunc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.AdsManager.Meri_Add_Wali_Class;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.CropKAroNa.Mera_Photo_Crop_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.Facibaby.FbMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.Shashkyyy.AnimationWali_library;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppShare;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.AppUtil;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.BitmapHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.Log;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.ResMgr;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.SysHelper;
import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess.UriToUrl;

/**
 * Selection state is kept in view tags rather than fields: selectedGroup's tag is the highlighted
 * tab, each tab's tag is its icon and the icon's tag its label, subPanel's tag is the highlighted
 * sub-tool button, titleText's tag is the tool panel that apply and cancel bring back, and each
 * item container's tag is its highlighted row. Each AsyncTask's onPreExecute and onPostExecute run
 * on the main thread; only doInBackground runs on a worker thread, and there it rebuilds item
 * lists, decodes bitmaps or draws into makeupView.photo.
 */
public class MeraM_Studio extends Activity {

    /**
     * Set in onCreate and used as the Context inside listeners, tasks and Toasts; being static, it
     * points at the most recently created editor.
     */
    public static MeraM_Studio instance = null;
   Meri_Add_Wali_Class interstitialAds;
    /**
     * When true, a successful detectFace also runs drawLandmarks, which paints the markers into
     * makeupView.photo itself, so they become part of the edited and saved image.
     */
    public static boolean showLandmarks = false;
    /**
     * Reset to 1 in onCreate and switched to 2 only by the "PH_COSPLAY" extra; it picks which tool
     * setups run, which look folder and starting look load, which preview dialog opens and which
     * feature lock applies.
     */
    public static int editMode = 1; //1: Makeup, 2: Cosplay
    /**
     * Static, so it lasts across editor launches: the first look list built in makeup mode
     * preselects row 1 and auto-loads the starting makeup look, then clears this flag; loadPhoto
     * clears it early when the photo came in as "EXTERNAL", so that launch skips the auto-load.
     */
    public static boolean makeupFirstLoad = true;
    /**
     * Same role as makeupFirstLoad for cosplay mode, cleared after the starting cosplay look is
     * loaded once.
     */
    public static boolean cosplayFirstLoad = true;
    public static boolean loadingFlag = false;
    /**
     * Indexed by editor mode number, so only modes 0 to 49 fit; onCreate clears it, and
     * showEditorMode uses it so the eyebrow and eye panels load their starting sub-tool only on
     * the first visit. Modes 3 and 4 reset their own entry before checking, so they reload every
     * time.
     */
    public static boolean[] modeVisited = new boolean[50];

    //================= VIEWS
    //Top Bar
    private ViewGroup topBar;
    /**
     * Shown only while the hold-to-compare button is pressed.
     */
    private TextView holdHint;
    /**
     * Shows the live slider value while either slider is dragged and is hidden when the drag ends.
     */
    private TextView progressLabel;

    //Style Bar
    private ViewGroup styleGroup;
    /**
     * Its tag holds the tab ViewGroup last passed to selectTab, so the previous tab can be dimmed
     * when another is chosen.
     */
    private ViewGroup selectedGroup;

    //Menu bar
    private ViewGroup makeupPanel;
    private ViewGroup beautyPanel;
    private ViewGroup cosplayPanel;
    private ViewGroup effectsPanel;

    /**
     * Besides showing the tool name, its tag holds the tool panel that showEditorMode displayed;
     * apply and cancel read it back to show that panel again, and several init bars hide it while
     * their item bar is up.
     */
    private TextView titleText;
    private TextView subtitleText;

    //Options Bar
    private ViewGroup headerPanel;
    /**
     * Holds valueSlider, which setupEditorControls creates in code and adds here with match-parent
     * layout params.
     */
    private ViewGroup sliderContainer;
    /**
     * The item bar with apply and cancel; its tag holds the highlighted sub-tool button so the
     * next selection or showEditorMode can reset its background.
     */
    private ViewGroup subPanel;

    private ViewGroup eyebrowPanel;
    private ViewGroup eyesMakeupPanel;
    private ViewGroup lipsPanel;
    private ViewGroup hairPanel;
    private ViewGroup jewelPanel;
    private ViewGroup filtersPanel;

    private ViewGroup faceArtPanel;
    private ViewGroup photoCosplayPanel;
    private ViewGroup cosplayEffectPanel;

    private ImageButton applyButton;
    private ImageButton cancelButton;
    /**
     * Its tag is the string "ON" or "OFF" and mirrors the last value passed to
     * makeupView.setEditingEnabled; a null tag counts as OFF.
     */
    private Button fineTuneButton;
    /**
     * Drives intensity channel 0 of the view, while valueSlider drives channel 1.
     */
    private SeekBar intensitySeekBar;
    private VerticalSeekBar valueSlider;
    /**
     * Kept so the black progress bar can be put back after the hair colour bar swaps in a colour
     * background with no progress drawable; showEditorMode restores it on every entry.
     */
    private Drawable progressDrawable = null;

    /**
     * Wraps itemContainer; the init bars hide it before loading and show it only when the rebuilt
     * list is not empty.
     */
    private ViewGroup subBarWrapper;
    private ViewGroup itemContainer;
    /**
     * Shared by every init*Bar task and buildItemViews. Each rebuild recycles the old thumbnails
     * and clears the list, and finishEditing does the same, so the rows must be removed from
     * itemContainer first, as each task's onPreExecute does, before their bitmaps are recycled.
     */
    private List<EffectItem> items = new ArrayList<>();

    /**
     * The tab that opens the look list; clicking it while the look panel is already active does
     * nothing.
     */
    private ViewGroup mainMenuToggle;

    /**
     * Hosts makeupView, added in initViews; releaseBitmap empties it on destroy.
     */
    public ViewGroup photoContainer;
    /**
     * mainPanel and editorPanel alternate: showEditorMode hides the first and shows the second,
     * finishEditing reverses it, and onKeyDown uses editorPanel's visibility to decide what back
     * does.
     */
    public ViewGroup mainPanel;
    public ViewGroup editorPanel;
    /**
     * Revealed by showSavedDialog with the save folder and file name; back and the overlay's own
     * buttons hide it again.
     */
    public ViewGroup helpOverlay;

    /**
     * Shown when a look finishes loading; hidden on the first automatic look load and whenever a
     * look row is tapped.
     */
    private Button previewButton;

    /**
     * Chooses what the auth success callback in onResume posts: true posts the app link, false
     * posts the saved photo with its caption. The share-app dialog sets it true and the photo
     * share button sets it false before signing in.
     */
    private boolean shareAppLinkAfterLogin = true;
    /**
     * Last caption typed on the overlay, kept so the post after login can reuse it; starts empty
     * so setupActionButtons can prefill the field.
     */
    private String caption = "";
    public String pendingPath = "";
    /**
     * Full path of the last PNG written by saveEditedPhoto; the share buttons and the post after
     * login pass it on, and it is null until the first save.
     */
    public String savedPhotoPath = null;
    /**
     * Generated once from the current time on the first save and then reused, so later saves in
     * the same session overwrite the same file.
     */
    public String savedFileName = null;
    /**
     * The four screen corners as x,y pairs, clockwise from the top-left, taken from the launcher
     * activity's screen size in onCreate.
     */
    private float[] screenRect = new float[8];
    public int screenWidth = 0;
    /**
     * Screen height minus 90dp, computed in onCreate.
     */
    public int layoutHeight = 0;
    /**
     * False while detection runs and true only after a face was found.
     */
    public boolean landmarksReady = false;
    /**
     * Filled by NativeFunc.facialDetect: point n sits at indices 2n and 2n+1, points 0 to 67 are
     * drawn by drawLandmarks, and indices 136 to 139 are read as a rectangle left, top, right,
     * bottom. drawFaceCrop reads the same four values as points 68 and 69.
     */
    public float[] faceLandmarks = new float[140];

    /**
     * Created in initViews; every tool and native call in this activity goes through it, so it
     * must exist before loadPhoto's result arrives.
     */
    private Mera_Makeup_Ka_View makeupView = null;
    /**
     * Null until the first look list is built by initSubMainBar(0); the look tab uses that to
     * decide between building the list and just reshowing it.
     */
    private ViewGroup youlookPanel = null;
    private ViewGroup coversPanel = null;
    /**
     * The one bottom panel currently shown; each tab click hides it before showing its own, and a
     * click on the tab whose panel is already active returns early.
     */
    private ViewGroup activePanel = null;

    /**
     * Used with LightingColorFilter, which multiplies the icon's red, green and blue by this
     * colour, to tint the selected tab; dimColor tints the others.
     */
    private final int accentColor = Color.rgb(242, 60, 121);
    private final int dimColor = Color.rgb(92, 92, 92);

    /**
     * True once a look loads or an editor session is saved; a successful save clears it, and back
     * or the back button ask to save only while it is true.
     */
    private boolean photoEdited = false;
    /**
     * Circular face snapshot shown in the preview and saved dialogs; allocated once at 200dp
     * square by makeCirclePreview and redrawn in place.
     */
    private Bitmap snapshotBitmap = null;

    /**
     * Marks snapshotBitmap as stale; set when a look loads or an editor session is saved, cleared
     * once prepareAndShowPreview redraws it.
     */
    private boolean needsSnapshot = true;
    /**
     * Mask overlays placed on locked look rows; unlockShared clears their backgrounds when the
     * feature is unlocked.
     */
    private List<ImageView> highlightViews = new ArrayList<>();

    /**
     * These defaults are replaced in onCreate with absolute paths inside the app's files
     * directory.
     */
    private String cropPhotoPath = "cropPhoto";
    private String snapPhotoPath = "snapPhoto";


    // Request Codes
    public final int requestPick = 5001;
    /**
     * The request codes are final fields with constant initialisers, which makes them constant
     * variables and lets onActivityResult use them as switch labels.
     */
    public final int requestEdit = 5002;
    public final int requestCrop = 5003;
    public final int requestSnapCrop = 5004;
    public final int requestEditorResult = 5005;

    /**
     * The image chosen in the picker, kept so that if the crop activity is cancelled the uncropped
     * image is loaded instead.
     */
    private Uri pickedUri = null;
    private ProgressDialog progressDialog = null;

    /**
     * Sets up the shared helpers, the screen geometry and the mode from the launching intent,
     * starts loading the photo and then builds the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metri_kalom_wala_menu_layout);

        // Created before anything else because several buttons request an interstitial through it.
        interstitialAds = new Meri_Add_Wali_Class(this);

        // instance must be set before Helpers.init and before any listener or task uses it as a
        // Context.
        instance = this;
        Helpers.Instance();
        Helpers.init(instance);
        // Screen Bright kr rha hun jese hi screen open hogi
        AppUtil.changeAppBrightness(instance, 0.6F);
        // Everything runs inside one try: if the intent carries no extras, bundle is null,
        // bundle.get throws, and the catch skips initViews too, leaving the layout without
        // listeners.
        try {
            screenRect[0] = 0f;
            screenRect[1] = 0f;

            screenRect[2] = Meri_Main_Launcher_Activity.screenWidth;
            screenRect[3] = 0f;

            screenRect[4] = Meri_Main_Launcher_Activity.screenWidth;
            screenRect[5] = Meri_Main_Launcher_Activity.screenHeight;

            screenRect[6] = 0f;
            screenRect[7] = Meri_Main_Launcher_Activity.screenHeight;

            screenWidth = Meri_Main_Launcher_Activity.screenWidth;
            // Example: with a 1920-pixel screen and dp2Px(90) giving 270 pixels, layoutHeight is
            // 1650.
            layoutHeight = Meri_Main_Launcher_Activity.screenHeight - AppUtil.dp2Px(90);

            snapPhotoPath = getFilesDir().getAbsolutePath() + "/snapPhoto";
            cropPhotoPath = getFilesDir().getAbsolutePath() + "/cropPhoto";


            // modeVisited is static, so entries from an earlier editor session are cleared to make
            // each tool load its starting bar again.
            for (int ii=0; ii< modeVisited.length; ii++)
                modeVisited[ii] = false;

            Intent editIntent = getIntent();
            Bundle bundle = editIntent.getExtras();

            // PHOTO COSPLAY
            String mode = (String)bundle.get("CoMode");
            String filePath = (String)bundle.get("PhotoFile");

            // editMode is static and would keep the previous session's value, so it is reset
            // before the extra is checked.
            editMode = 1;
            if (mode != null) {
                if (mode.equals("PH_COSPLAY"))
                    editMode = 2;
            }

            // A data URI wins over the PhotoFile path; with neither, the picker opens and the
            // photo arrives later through onActivityResult.
            Uri fileUri = editIntent.getData();

            if (fileUri != null) {
                // "EXTERNAL" goes in as the path only as a marker: loadPhoto still decodes from
                // the URI and uses the marker just to clear makeupFirstLoad.
                if (mode!= null && mode.equals("EXTERNAL"))
                    loadPhoto("EXTERNAL", fileUri);
                else
                    loadPhoto(null, fileUri);
            } else
                if (filePath != null) {
                    loadPhoto(filePath, null);
                }
                else {
                    // no photo given: let the user pick one
                    pickImage(requestPick);
                }
            // Runs right after the load is started; loadPhoto's onPostExecute is posted to the
            // main thread, which is busy here, so makeupView exists by the time setPhoto is
            // called.
            initViews();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout, creates makeupView and adds it to the photo container, then wires every
     * button. makeupView must exist before setupEditorControls, which hands it the hint view; the
     * eyebrow, eye and lip setups run only in makeup mode and the cosplay ones only in cosplay
     * mode.
     */
    public void initViews() {

         //*** Main Layout

         photoContainer = findViewById(R.id.mainLayout);

        mainPanel = findViewById(R.id.actionPanel);
        helpOverlay = findViewById(R.id.helpOverlay);
        editorPanel = findViewById(R.id.finePanel);

        styleGroup = findViewById(R.id.styleGroup);
        topBar = findViewById(R.id.topBar);

        selectedGroup = findViewById(R.id.selectedBarBorder);

        makeupPanel = findViewById(R.id.makeupBar);
        beautyPanel  = findViewById(R.id.beautyBar);
        cosplayPanel = findViewById(R.id.cosplayBar);
        effectsPanel = findViewById(R.id.effectsBar);

        ImageView pictureIcon = findViewById(R.id.dialogIcon);
        TextView pictureText = findViewById(R.id.pictureText);

        // Header icon and title follow editMode.
        if (editMode == 2) {
            pictureIcon.setImageResource(R.drawable.btn_tab1_cosplay);
            pictureText.setText("Beauty Makeup Cosplay");
        } else {
            pictureIcon.setImageResource(R.drawable.btn_tab1_makeup);
            pictureText.setText("Makeup Editor");
        }

         //** MakeupView
         makeupView = new Mera_Makeup_Ka_View(instance);

         // Three frames from resources handed to the view for its eye animation.
         Bitmap[] animBitmaps = new Bitmap[3];
        animBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.eyeres1);
        animBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.eyeres2);
        animBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.eyeres3);

         makeupView.setAnimBitmaps(animBitmaps);

        Bitmap moveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.navi);
         makeupView.setMoveIcon(moveIcon);
         makeupView.setEtMode(0);

         // onMatrixChanged and onUpdate are left empty; only onItemLoaded reacts.
         makeupView.setListener(new MakeupEvents.Listener() {
             @Override
             public void onMatrixChanged() {
             }

             @Override
             public void onUpdate() {
             }

             // A look that has loaded counts as an edit: it marks the photo as unsaved, invalidates the
             // cached preview and shows the preview button.
             @Override
             public void onItemLoaded() {
                 makeupView.startTwinkle(20);
                 photoEdited = true;
                 needsSnapshot = true;
                 previewButton.setVisibility(View.VISIBLE);
                 photoContainer.invalidate();
             }
         });

         // The makeup view fills the photo container.
         RelativeLayout.LayoutParams mkLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         mkLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         photoContainer.addView(makeupView, mkLP);


         //##### Top Bar Options

        ViewGroup backButton = findViewById(R.id.backButton); // Back kaa butoon
        // Back button: with unsaved edits the save dialog decides; otherwise the screen closes and
        // an interstitial is requested.
        backButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 clearFocus();
                 if (photoEdited)
                     showSaveDialog();
                 else {
                    finish();

                    interstitialAds.showInterstitial();
                 }
             }
         });

        ImageButton saveButton = findViewById(R.id.saveButton);

         // Save button: action 1 makes saveEditedPhoto open the share chooser once the PNG is
         // written.
         saveButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 clearFocus();
                 saveEditedPhoto(1);
             }
         });

        final ImageButton shareButton = findViewById(R.id.shareButton);
         // Share button: action 0 makes saveEditedPhoto show the saved dialog and the help overlay
         // after writing the file; the interstitial is requested at the same time, while the save
         // task runs.
         shareButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 clearFocus();
                 saveEditedPhoto(0);

                 interstitialAds.showInterstitial();
             }
         });


        holdHint = findViewById(R.id.pressHolderText);

        progressLabel = findViewById(R.id.progressLabel);
        final Button holdButton = findViewById(R.id.holdButton);
        // While held, the view skips its overlay drawing and Helpers.nativeGetPhoto is called with
        // type 0; on release type 1 is requested and drawing resumes. Returning true keeps the
        // button receiving the rest of the gesture.
        holdButton.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holdHint.setVisibility(View.VISIBLE);

                    holdButton.setBackgroundResource(R.drawable.maams_toggle_on);

                    makeupView.setSkipDraw(true);
                    applyNativeFilter(0);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    holdHint.setVisibility(View.GONE);
                    holdButton.setBackgroundResource(R.drawable.maams_toggle_off);

                    makeupView.setSkipDraw(false);
                    applyNativeFilter(1);
                }
                return true;
            }
        });

         previewButton = findViewById(R.id.previewButton);
        // Preview uses the makeup dialog in makeup mode and the cosplay dialog otherwise.
        previewButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 boolean isMakeup = (editMode == 1);
                 prepareAndShowPreview(isMakeup);
             }
         });


         // init the views
         setupMenuButtons();
         setupBeautyTools();
         setupAccessories();
         setupActionButtons();
         setupEditorControls();

         if (editMode == 1) {
             setupMainTools();
             setupBrowTools();
             setupEyesTools();
             setupLipTools();
         } else {
             setupCosplayTools();
             setupCosplayItems();
         }

         setupHairTools();
         setupJewelTools();
         setupFilterTools();
         setupEffectTools();
     }



    /**
     * Highlights one tab and dims the previous one by following the tag chain set up in
     * setupMenuButtons, tab to icon to label. For example, choosing the beauty tab after the look
     * tab restores the look tab's default background and grey tint, tints the beauty icon and
     * label with accentColor and stores the beauty tab in selectedGroup's tag. A tab without that
     * chain throws on the cast and the catch stops the update part way.
     */
    public void selectTab(ViewGroup button) {
        try {
            ViewGroup tab = (ViewGroup) selectedGroup.getTag();
            if (tab != null) {
                tab.setBackgroundResource(R.drawable.maams_button_default);
                ImageView prevIcon = (ImageView) tab.getTag();
                prevIcon.setColorFilter(new LightingColorFilter(dimColor, 1));
                TextView text = (TextView) prevIcon.getTag();
                text.setTextColor(dimColor);
            }

            ImageView icon = (ImageView) button.getTag();
            icon.setColorFilter(new LightingColorFilter(accentColor, 1));
            TextView label = (TextView) icon.getTag();
            label.setTextColor(accentColor);

            button.setBackgroundResource(R.drawable.maams_button_selected2);
            selectedGroup.setTag(button);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the four bottom tabs. Each click hides activePanel, makes its own panel the active one
     * and flies it in; each tab also gets its icon as tag and the icon its label, which selectTab
     * relies on.
     */
    public void setupMenuButtons() {
        mainMenuToggle = findViewById(R.id.mainMenuToggle);

        mainMenuToggle.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                // A click on the tab whose panel is already showing returns early, so the
                // animation does not replay.
                if (activePanel != null) {
                    if (activePanel == youlookPanel)
                        return;

                    activePanel.setVisibility(ViewGroup.GONE);
                    AnimationWali_library.flyOut(activePanel, 500L, AnimationWali_library.Direction.BOTTOM);
                }
                // The first click builds the look list through initSubMainBar(0), which selects
                // the tab and sets activePanel itself; later clicks just reshow the built panel.
                if (youlookPanel == null)
                    initSubMainBar(0);
                else {
                    selectTab(mainMenuToggle);
                    activePanel = youlookPanel;
                    activePanel.setVisibility(ViewGroup.VISIBLE);
                    AnimationWali_library.flyIn(activePanel, 500L, AnimationWali_library.Direction.BOTTOM);
                }
            }
        });


        ImageView icon = findViewById(R.id.mainMenuIcon);
        icon.setColorFilter(new LightingColorFilter(dimColor, 1));
        mainMenuToggle.setTag(icon);

        TextView label = findViewById(R.id.mainMenuText);
        icon.setTag(label);

        final ViewGroup panelMenuButton = findViewById(R.id.panelMenuButton);

        panelMenuButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The interstitial is requested before the early return below, so it runs even
                // when the panel is already showing.
                interstitialAds.showInterstitial();

                clearFocus();
                // The second tab opens the makeup panel or the cosplay panel depending on
                // editMode; the cosplay branch hides the old panel without the fly-out animation.
                if (editMode == 1) {
                    if (activePanel != null) {
                        if (activePanel == makeupPanel)
                            return;

                        activePanel.setVisibility(ViewGroup.GONE);
                        AnimationWali_library.flyOut(activePanel, 500L, AnimationWali_library.Direction.BOTTOM);
                    }
                    activePanel = makeupPanel;
                }
                else {
                    if (activePanel != null) {
                        if (activePanel == cosplayPanel)
                            return;

                        activePanel.setVisibility(ViewGroup.GONE);
                    }
                    activePanel = cosplayPanel;
                }

                selectTab(panelMenuButton);

                activePanel.setVisibility(ViewGroup.VISIBLE);
                AnimationWali_library.flyIn(activePanel, 500L, AnimationWali_library.Direction.BOTTOM);
            }
        });

         icon = findViewById(R.id.makeupIcon);
        icon.setColorFilter(new LightingColorFilter(dimColor, 1));
        panelMenuButton.setTag(icon);

         label = findViewById(R.id.makeupText);

        icon.setTag(label);
        // Icon and label of the second tab follow editMode as well.
        if (editMode == 2) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab2_cosplay));
            label.setText(AppUtil.getStringRS(R.string.Add_a_cosplay_effect));
        } else {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.btn_tab2_makeup));
            label.setText(AppUtil.getStringRS(R.string.Add_a_makeup_effect));

        }


         final ViewGroup beautyMenuButton = findViewById(R.id.beautyMenuButton);

        // Same pattern for the beauty tab, which also requests an interstitial first.
        beautyMenuButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                interstitialAds.showInterstitial();

                clearFocus();
                if (activePanel != null) {
                    if (activePanel == beautyPanel)
                        return;

                    activePanel.setVisibility(ViewGroup.GONE);
                    AnimationWali_library.flyOut(activePanel, 500L, AnimationWali_library.Direction.BOTTOM);
                }
                selectTab(beautyMenuButton);
                activePanel = beautyPanel;
                activePanel.setVisibility(ViewGroup.VISIBLE);
                AnimationWali_library.flyIn(activePanel, 500L, AnimationWali_library.Direction.BOTTOM);
            }
        });

         icon = findViewById(R.id.beautyIcon);
        icon.setColorFilter(new LightingColorFilter(dimColor, 1));
        beautyMenuButton.setTag(icon);

         label = findViewById(R.id.beautyText);
        icon.setTag(label);


         final ViewGroup effectMenuButton = findViewById(R.id.effectMenuButton);

        // Same pattern for the effects tab, with no interstitial.
        effectMenuButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                if (activePanel != null) {
                    if (activePanel == effectsPanel)
                        return;

                    activePanel.setVisibility(ViewGroup.GONE);
                    AnimationWali_library.flyOut(activePanel, 500L, AnimationWali_library.Direction.BOTTOM);
                }
                selectTab(effectMenuButton);
                activePanel = effectsPanel;
                activePanel.setVisibility(ViewGroup.VISIBLE);
                AnimationWali_library.flyIn(activePanel, 500L, AnimationWali_library.Direction.BOTTOM);
            }
        });

         icon = findViewById(R.id.effectIcon);

        icon.setColorFilter(new LightingColorFilter(dimColor, 1));
        effectMenuButton.setTag(icon);

        label = findViewById(R.id.effectText);
        icon.setTag(label);
    }

    /**
     * Binds the makeup panel's buttons to editor modes as showEditorMode defines them: 1 eyebrow,
     * 2 eyes, 3 lips, 4 hair salon, 5 jewelry; status -1 shows the tool's panel and any other
     * status goes straight to a sub-tool.
     */
    public void setupMainTools() {

        ViewGroup btn = findViewById(R.id.maams_eyebrowBtn); // Eye Brow Option Click Function

        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(1, -1);
            }
        });

        btn = findViewById(R.id.maams_eyesMakeupBtn);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(2, -1);
            }
        });

        // Opens editor mode 3 with status 1, which in showEditorMode is the lips panel with the
        // lipstick colour bar loaded.
        btn = findViewById(R.id.maams_eyelinerBtn);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(3, 1);

                interstitialAds.showInterstitial();
            }
        });

        // Mode 3 with status 3 is the blusher bar, shown without the lips panel.
        btn = findViewById(R.id.maams_eyelasherBtn);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(3, 3);
            }
        });


        // Mode 4 is the hair salon, which always loads the hair style bar.
        btn = findViewById(R.id.maams_shadowBtn);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(4, -1);
            }
        });


        btn = findViewById(R.id.maams_jewelryBtn);
        btn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(5, -1);
            }
        });

    }

     /**
      * Each accessory button opens jewelry mode 5 with a status of 2 to 5; with a status,
      * showEditorMode calls initJewelBar directly and leaves titleText alone, so the label set
      * here is what shows. For example the third button passes 4, which loads the jewel_glasses
      * folder, and the last passes 5, the cover frames, which get no slider or fine-tune.
      */
     public void setupAccessories() {

        int[] buttons = new int[] {R.id.maams_hairbandBtn, R.id.maams_neckleBtn,
                 R.id.maams_glassBtn, R.id.maams_frameBtn};

        int[] modes = new int[] {2, 3, 4, 5};
        String labels[] = new String[] {"Hairband", "Neckle", "Eye-Glass", "Magazine Covers"};
        String hints[] = new String[] {"Choose a Hairband to apply", "Choose a Neckle to apply", "Choose a Glass to apply", "Choose a Cover to apply"};


        for (int ii=0; ii<buttons.length; ii++) {
            ViewGroup btn = findViewById(buttons[ii]);
            // The arrays and pos are effectively final, so the anonymous listener can capture
            // them.
            final int pos = ii;
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    titleText.setText(labels[pos]);
                    subtitleText.setText(hints[pos]);

                    int mode = modes[pos];
                    showEditorMode(5, mode);
                }
            });
        }
    }

    /**
     * Cosplay panel buttons open mode 10 with statuses 1 to 4, which selectCosplayItem turns into
     * the eye, lip, tattoo and face-art bars; the last two buttons reuse hair mode 4 and jewelry
     * mode 5.
     */
    public void setupCosplayTools() {

        ViewGroup btn = findViewById(R.id.btnEyesCosplay);
        btn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(10, 1);
            }
        });

        btn = findViewById(R.id.btnPhotoCosplay);
        btn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(10, 2);
            }
        });

        btn = findViewById(R.id.btnFaceart);
        btn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(10, 3);
            }
        });

        btn = findViewById(R.id.btnCosplayEffect);
        btn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(10, 4);
            }
        });

        btn = findViewById(R.id.maams_shadowBtn2);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(4, -1);
            }
        });


        btn = findViewById(R.id.maams_jewelryBtn2);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(5, -1);
            }
        });
    }


    /**
     * Beauty buttons open mode 15 with statuses 1, 2, 4, 5 or 6. initBeautyBar builds an item list
     * only for status 3, so these show just the slider: none for status 5, a slider set to the
     * stored value for status 6, and for the rest a slider whose stored value above 0 is applied
     * at once.
     */
    public void setupBeautyTools() {

        int[] buttons = new int[] {R.id.maams_smoothBtn, R.id.maams_whiteskinBtn, R.id.maams_liquifyBtn,
                                     R.id.maams_slimBtn, R.id.maams_blemishBtn};

        int[] modes = new int[] {1, 2, 4, 5, 6};
        String labels[] = new String[] {"Beauty Smooth", "Beauty Whitening", "Face shape", "Beauty Slimming", "Blemish Removal"};
        String hints[] = new String[] {"Slide value to smooth", "Slide value to whiten", "Face shape", "Touch & drag to slim", "Drag & drop to remove blemish"};


        for (int ii=0; ii<buttons.length; ii++) {
             ViewGroup btn = findViewById(buttons[ii]);
            final int pos = ii;
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    titleText.setText(labels[pos]);
                    subtitleText.setText(hints[pos]);

                    int mode = modes[pos];

                    showEditorMode(15, mode);
                }
            });
        }

        //##### color filter
         ViewGroup btn = findViewById(R.id.maams_tintBtn);
        // Tint and more open filter mode 16 with statuses 2 and 3, which initFilterBar maps to the
        // ic_beauty_texfilter and ic_beauty_curves folders.
        btn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(16, 2);
            }
        });

        // more effects
        btn = findViewById(R.id.maams_moreBtn);
        btn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                showEditorMode(16, 3);
            }
        });

    }


    /**
     * Each eye button loads its own bar in group 2 without going through showEditorMode. The modes
     * array is not in button order: the eyelid button passes 3 and the eyelash button 2, matching
     * the folder choice in initEyesBar; mode 6 has no folder there, so it shows only the slider.
     * Unlike the brow and lip bars, this handler does not move the highlight or subPanel's tag.
     */
    public void setupEyesTools() {
        int[] buttons = new int[] {R.id.maams_eyelineBtn, R.id.maams_eyedlidBtn, R.id.maams_eyelashBtn,
                                     R.id.maams_eyeshadowBtn, R.id.maams_eyeballBtn, R.id.maams_eyelargeBtn};

        int[] modes = new int[] {1, 3, 2, 4, 5, 6};
        String labels[] = new String[] {"Eyeliner Makeup", "Double Eyelid", "Eyelash Makeup", "Eyes Shadow", "Eyeball Makeup", "Eye Enlarge"};

        for (int ii=0; ii<buttons.length; ii++) {
             ViewGroup btn = findViewById(buttons[ii]);
            final int pos = ii;

            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    subtitleText.setText(labels[pos]);
                    int mode = modes[pos];
                    initEyesBar(2, mode);
                }
            });
        }
    }

    /**
     * Brow sub-buttons: the previous button in subPanel's tag is reset, this one is highlighted
     * and stored, then initBrowBar loads mode 1 shapes, mode 2 colours or mode 3 with no items.
     */
    public void setupBrowTools() {
        int[] buttons = new int[] {R.id.maams_eyebrowBtn1, R.id.maams_eyebrowBtn2, R.id.maams_eyebrowBtn3};
        int[] modes = new int[] {1, 2, 3};
        String labels[] = new String[] {"Eyebrow", "Eyebrow Color", "Cleaning"};


        for (int ii=0; ii<buttons.length; ii++) {
            final ViewGroup btn = findViewById(buttons[ii]);
            final int pos = ii;
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    ViewGroup tag = (ViewGroup)subPanel.getTag();
                    if (tag != null)
                        tag.setBackgroundResource(R.drawable.maams_button_default);
                    subPanel.setTag(btn);
                    btn.setBackgroundResource(R.drawable.maams_button_selected);
                    titleText.setText(labels[pos]);
                    int mode = modes[pos];
                    initBrowBar(1, mode);
                }
            });
        }
    }


    /**
     * Lip sub-buttons follow the same highlight pattern; mode 1 loads colours, and mode 2 builds
     * no items, so only the slider shows and fine-tune is hidden.
     */
    public void setupLipTools() {
        int[] buttons = new int[] {R.id.maams_lipcolorBtn, R.id.maams_teethBtn};
        int[] modes = new int[] {1, 2};
        String labels[] = new String[] {"Lipstick", "Teeth Whiten"};

        for (int ii=0; ii<buttons.length; ii++) {
            final ViewGroup btn = findViewById(buttons[ii]);
            final int pos = ii;
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    ViewGroup tag = (ViewGroup)subPanel.getTag();
                    if (tag != null)
                        tag.setBackgroundResource(R.drawable.maams_button_default);
                    subPanel.setTag(btn);
                    btn.setBackgroundResource(R.drawable.maams_button_selected);
                    titleText.setText(labels[pos]);
                    int mode = modes[pos];
                    initLipsBar(3, mode);
                }
            });
        }
    }


    /**
     * Jewel sub-buttons: modes 1 to 3 load the earring, hairband and necklet folders in group 5.
     */
    public void setupJewelTools() {
        int[] buttons = new int[] {R.id.maams_earringBtn, R.id.maams_bandBtn, R.id.maams_neckletBtn};
        int[] modes = new int[] {1, 2, 3};
        String labels[] = new String[] {"Earrings", "Hair-bands", "Necklets"};

        for (int ii=0; ii<buttons.length; ii++) {
            final ViewGroup btn = findViewById(buttons[ii]);
            final int pos = ii;
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    ViewGroup tag = (ViewGroup)subPanel.getTag();
                    if (tag != null)
                        tag.setBackgroundResource(R.drawable.maams_button_default);

                    subPanel.setTag(btn);
                    btn.setBackgroundResource(R.drawable.maams_button_selected);

                    subtitleText.setText(labels[pos]);
                    int mode = modes[pos];
                    initJewelBar(5, mode);
                }
            });
        }
    }

    /**
     * Hair sub-buttons: mode 1 loads style thumbnails, mode 2 a colour palette with the colour
     * slider background.
     */
    public void setupHairTools() {
        int[] buttons = new int[] {R.id.maams_hairstyleBtn, R.id.maams_haircolorBtn};
        int[] modes = new int[] {1, 2};
        String labels[] = new String[] {"Hair style", "Hair color"};


        for (int ii=0; ii<buttons.length; ii++) {
            final ViewGroup btn = findViewById(buttons[ii]);
            final int pos = ii;
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    ViewGroup tag = (ViewGroup)subPanel.getTag();
                    if (tag != null)
                        tag.setBackgroundResource(R.drawable.maams_button_default);
                    subPanel.setTag(btn);
                    btn.setBackgroundResource(R.drawable.maams_button_selected);

                    titleText.setText(labels[pos]);
                    int mode = modes[pos];
                    initHairBar(4, mode);
                }
            });
        }
    }

    /**
     * Cosplay sub-buttons load group 10 bars for modes 1 to 4.
     */
    public void setupCosplayItems() {
        int[] buttons = new int[] {R.id.maams_eyecosplayBtn, R.id.maams_lipcosplayBtn, R.id.maams_tattooBtn, R.id.maams_faceartBtn};
        int[] modes = new int[] {1, 2, 3, 4};
        String labels[] = new String[] {"Eyes mask", "Lipstick", "Tattoo", "Faceart"};


        for (int ii=0; ii<buttons.length; ii++) {
            final ViewGroup btn = findViewById(buttons[ii]);
            final int pos = ii;
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    ViewGroup tag = (ViewGroup)subPanel.getTag();
                    if (tag != null)
                        tag.setBackgroundResource(R.drawable.maams_button_default);
                    subPanel.setTag(btn);
                    btn.setBackgroundResource(R.drawable.maams_button_selected);

                    subtitleText.setText(labels[pos]);
                    int mode = modes[pos];
                    initCosplayBar(10, mode);
                }
            });
        }
    }

    /**
     * Effect buttons load no item list; each only highlights itself, shows the bar and moves
     * valueSlider to getItemPoint(mode).x. Dragging the slider then goes through channel 1 as for
     * any other tool.
     */
    public void setupEffectTools() {
        int[] buttons = new int[] {R.id.btnPosterize, R.id.btnOilpaint, R.id.btnDisplace};
        int[] modes = new int[] {1, 2, 3};
        String labels[] = new String[] {"Posterize Effect", "Oil-Painting Effect", "Displace Effect"};

        for (int ii=0; ii<buttons.length; ii++) {
            final ViewGroup btn = findViewById(buttons[ii]);
            final int pos = ii;
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    ViewGroup tag = (ViewGroup)subPanel.getTag();
                    if (tag != null)
                        tag.setBackgroundResource(R.drawable.maams_button_default);
                    subPanel.setTag(btn);
                    btn.setBackgroundResource(R.drawable.maams_button_selected);

                    subtitleText.setText(labels[pos]);
                    int mode = modes[pos];

                    Point pt = makeupView.getItemPoint(mode);
                    subPanel.setVisibility(ViewGroup.VISIBLE);
                    sliderContainer.setVisibility(ViewGroup.VISIBLE);
                    valueSlider.setNewProgress(pt.x);
                }
            });
        }
    }

    /**
     * Filter sub-buttons load group 16 bars; mode 1 has no folder in initFilterBar, so it shows
     * only the slider under the default title.
     */
    public void setupFilterTools()
    {
        int[] buttons = new int[] {R.id.btnStamp, R.id.btnSkinFilter, R.id.btnCurveFilter};
        int[] modes = new int[] {1, 2, 3};
        String labels[] = new String[] {"Skin Retouch", "Beauty Filter", "Curve Filter"};

        for (int ii=0; ii<buttons.length; ii++) {
             final ViewGroup btn = findViewById(buttons[ii]);
            final int pos = ii;
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocus();
                    ViewGroup tag = (ViewGroup)subPanel.getTag();
                    if (tag != null)
                        tag.setBackgroundResource(R.drawable.maams_button_default);
                    subPanel.setTag(btn);
                    btn.setBackgroundResource(R.drawable.maams_button_selected);

                    subtitleText.setText(labels[pos]);
                    int mode = modes[pos];
                    initFilterBar(16, mode);
                }
            });
        }
    }


    /**
     * Wires the help overlay shown after a save: closing it, leaving the screen, and the caption
     * and share buttons.
     */
    public void setupActionButtons() {
        //******* ACTION PANEL

        final ImageButton goRightImageButton = findViewById(R.id.goRightImageButton);
        goRightImageButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                helpOverlay.setVisibility(ViewGroup.GONE);
            }
        });


        //############ Cancel

        ImageButton cancelBtn = findViewById(R.id.overlayCancelButton); // Oveelay vaali screen ka jo button hai
        // Overlay cancel leaves the editor entirely, not just the overlay.
        cancelBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                finish();
                interstitialAds.showInterstitial();
            }
        });


        //############## Save
        final ImageButton doneButton = findViewById(R.id.overlayDoneButton); // Overlay vaali screen ka done wala button
        doneButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                helpOverlay.setVisibility(ViewGroup.GONE);

                interstitialAds.showInterstitial();
            }
        });

        //########### Caption bar
        final EditText editText = findViewById(R.id.captionText);
        // Prefilled with the last caption so a retry after login keeps the text.
        editText.setText(caption);


        //########## Share Tools

        // VISIBLE IT FOR FACEBOOK SHARING OPTOINS
        final Button shareButton =  findViewById(R.id.facebookButton);
        shareButton.setVisibility(ViewGroup.VISIBLE);
        // Sharing needs a connection. An empty caption is replaced by a default string. If the
        // user is not signed in, shareAppLinkAfterLogin=false makes the auth callback in onResume post
        // this photo after login instead of the app link.
        shareButton.setOnClickListener(new View.OnClickListener() { //====================== facebook share
            @Override
            public void onClick(View v) {
                if (!SysHelper.hasInternet()) {
                    Toast.makeText(instance, "No Internet connection!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    caption = editText.getText().toString();
                    if (caption.length() <= 0)
                        caption = AppUtil.getStringRS(R.string.Look_what_Ive_Edited_with_Beautikit_Photo_Editor);

                    if (FbMgr.isSignedIn()) {
                        FbMgr.postPhotoToWall(savedPhotoPath, caption);
                    }
                    else {
                        shareAppLinkAfterLogin = false;
                        FbMgr.signIn();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This share button is always hidden.
        final  Button tshareButton =  findViewById(R.id.tshareButton);
        tshareButton.setVisibility(ViewGroup.GONE);

        final  Button instagramButton =  findViewById(R.id.instragramButton); // Indtragram Wala Button Click
        // The two remaining shares send savedPhotoPath through SysHelper, one through its
        // shareToInstagram helper and one through a chooser; before any save the path is null.
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysHelper.shareToInstagram(instance, savedPhotoPath);
            }
        });

         final  Button whatsappButton =  findViewById(R.id.whatsappButton);
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysHelper.sharePhotoChooser(instance, savedPhotoPath);
            }
        });
    }

     /**
      * Binds the editor panel: tool panels, the item bar, valueSlider created in code, the
      * fine-tune toggle, the compare button, intensitySeekBar and two apply/cancel pairs. The
      * inner pair ends one sub-tool and returns to its tool panel; the outer pair, saveEditButton
      * and cancelEditorButton, leaves the editor through finishEditing.
      */
     public void setupEditorControls(){
        headerPanel = findViewById(R.id.panelHeader);
        titleText = findViewById(R.id.panelTitle);
        subPanel = findViewById(R.id.barLayout);
        subtitleText = findViewById(R.id.barLabel);

        eyebrowPanel = findViewById(R.id.browBar);
        eyesMakeupPanel = findViewById(R.id.eyesBar);
        lipsPanel = findViewById(R.id.lipsBar);
        hairPanel = findViewById(R.id.hairBar);
        jewelPanel = findViewById(R.id.jewelBar);
        photoCosplayPanel = findViewById(R.id.photoCosplayBar);
        filtersPanel = findViewById(R.id.filtersBar);
        faceArtPanel = findViewById(R.id.faceartBar);
        cosplayEffectPanel = findViewById(R.id.cosplayEffectBar);

        subBarWrapper = findViewById(R.id.subBarWrapper);
        itemContainer = findViewById(R.id.itemContainer);

        //============================= ImageView to show HINT
         ImageView hintView = findViewById(R.id.maskView);
        // The view shows its hints in this ImageView.
        makeupView.setHintView(hintView);


         //============================ add slider view
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Kept in a field so showEditorMode and initHairBar can swap it back in.
        progressDrawable = getResources().getDrawable(R.drawable.slider_mask_black_bar);
         valueSlider = new VerticalSeekBar(instance);
         valueSlider.setProgressDrawable(progressDrawable);
        valueSlider.setThumb(getResources().getDrawable(R.drawable.slider_knob_small));
        // Progress therefore runs 0 to 100, the range passed to the view's intensity calls.
        valueSlider.setMax(100);
         // Dragging only previews channel 1 and shows the value; setIntensityFinal commits it when
         // the drag stops.
         valueSlider.setListener(new VerticalSeekBar.SliderListener() {
            @Override
            public void onStopTracking(int p) {
                progressLabel.setVisibility(View.GONE);
                makeupView.setIntensityFinal(1, p);
            }

            @Override
            public void onProgressChanged(int p) {
                progressLabel.setText("" + p);
                progressLabel.setVisibility(View.VISIBLE);
                makeupView.previewIntensity(1, p);
            }
        });
         sliderContainer = findViewById(R.id.beautySliderPanel);
        sliderContainer.addView(valueSlider, lp);

        fineTuneButton = findViewById(R.id.adjustButton);
        // Toggles whether touches edit the placed item; the tag records the state, null counting
        // as OFF.
        fineTuneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String)fineTuneButton.getTag();
                if (tag== null || tag.equals("OFF")) {
                    fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_on);
                    fineTuneButton.setTag("ON");
                    makeupView.setEditingEnabled(true);
                }
                else {
                    fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_off);
                    fineTuneButton.setTag("OFF");
                    makeupView.setEditingEnabled(false);
                }
            }
        });


         // swallow touches so they do not reach the photo below
         subPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        final ImageButton compareButton = findViewById(R.id.compareButton2);
        // Compare: while pressed the overlay is skipped and Helpers.nativeGetPhoto is called with
        // type 1; on release type 2 is requested and drawing resumes. The hold button in the top
        // bar uses types 0 and 1 instead.
        compareButton.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    makeupView.setSkipDraw(true);
                    applyNativeFilter(1);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    makeupView.setSkipDraw(false);
                    applyNativeFilter(2);
                }
                return true;
            }
        });


        intensitySeekBar =  findViewById(R.id.seekScaleButton);
        // Same preview-then-commit scheme on channel 0; the fromUser check keeps programmatic
        // progress changes from previewing.
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    progressLabel.setText("" + progress);
                    progressLabel.setVisibility(View.VISIBLE);
                    makeupView.previewIntensity(0, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int p = seekBar.getProgress();
                progressLabel.setVisibility(View.GONE);
                makeupView.setIntensityFinal(0, p);
            }
        });


        // Apply ends the current sub-tool: the bars and fine-tune hide, the tool panel from
        // titleText's tag flies back, the highlighted sub-button resets and
        // makeupView.applyEdit(true) keeps the result. The panel comes from showEditorMode; the
        // flows that never set it, such as jewel, beauty, blusher and filter bars opened with a
        // status, hide this button.
        applyButton = findViewById(R.id.applyButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    clearFocus();
                    subPanel.setVisibility(ViewGroup.GONE);
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                    sliderContainer.setVisibility(ViewGroup.GONE);
                    fineTuneButton.setVisibility(ViewGroup.GONE);

                    ViewGroup panel = (ViewGroup)titleText.getTag();
                    panel.setVisibility(ViewGroup.VISIBLE);
                    AnimationWali_library.flyIn(panel, 600L, AnimationWali_library.Direction.BOTTOM);

                    ViewGroup tab = (ViewGroup)subPanel.getTag();
                    if (tab != null)
                        tab.setBackgroundResource(R.drawable.maams_button_default);

                    makeupView.applyEdit(true);
                    Toast.makeText(instance, "Applied", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

         cancelButton =  findViewById(R.id.cancelEditButton);
        // Same as apply, but applyEdit(false) discards the sub-tool's changes and no Toast is
        // shown.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    clearFocus();
                    subPanel.setVisibility(ViewGroup.GONE);
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                    sliderContainer.setVisibility(ViewGroup.GONE);
                    fineTuneButton.setVisibility(ViewGroup.GONE);

                    ViewGroup panel = (ViewGroup)titleText.getTag();
                    panel.setVisibility(ViewGroup.VISIBLE);
                    AnimationWali_library.flyIn(panel, 600L, AnimationWali_library.Direction.BOTTOM);

                    ViewGroup tab = (ViewGroup)subPanel.getTag();
                    if (tab != null)
                        tab.setBackgroundResource(R.drawable.maams_button_default);

                    makeupView.applyEdit(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        ImageButton saveButton =  findViewById(R.id.saveEditButton);
        // Done leaves the editor keeping its changes; photoEdited is set first so back will offer
        // to save.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                photoEdited = true;
                finishEditing(true);
                Toast.makeText(instance, "Done", Toast.LENGTH_SHORT).show();
            }
        });

        // This local shadows the cancelButton field, which stays bound to cancelEditButton; this
        // one leaves the editor and discards its changes.
        ImageButton cancelButton = findViewById(R.id.cancelEditorButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                finishEditing(false);
            }
        });
    }

    /**
     * Opens the system image picker; from KitKat on the document picker is used. The chosen image
     * returns to onActivityResult under the same code, where requestPick sends it on to the crop
     * activity.
     */
    public void pickImage(int code) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, code);
            }
            else {
                startActivityForResult(
                        new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes makeupView.photo and the type to Helpers.nativeGetPhoto, then redraws. Posted through
     * runOnUiThread; the touch handlers that call it are already on the main thread, where
     * runOnUiThread runs the task at once.
     */
    public void applyNativeFilter(final int ftype) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpers.nativeGetPhoto(makeupView.photo, ftype);
                makeupView.invalidate();
            }
        });
    }

    /**
     * Debug overlay drawn straight into the photo bitmap: a green circle, white dot and blue index
     * number for each of points 0 to 67, then extra marks for some point pairs, two closed curves
     * and the face rectangle. An index past the array end throws and the catch stops drawing part
     * way.
     */
    public void drawLandmarks(float[] pts) {
        try {
            Canvas canvas = new Canvas(makeupView.photo);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(1.5f);
            paint.setStyle(Paint.Style.STROKE);


            Paint tpaint = new Paint();
            tpaint.setAntiAlias(true);
            tpaint.setDither(true);
            tpaint.setColor(Color.BLUE);
            tpaint.setStyle(Paint.Style.STROKE);

            // Point ii is at pts[2*ii] and pts[2*ii+1]; for ii = 36 that is pts[72] and pts[73].
            for (int ii=0; ii<68; ii++) {
                float x = pts[2*ii];
                float y = pts[2*ii + 1];
                canvas.drawCircle(x, y, 3, paint);
                tpaint.setColor(Color.WHITE);
                canvas.drawPoint(x, y, tpaint);

                tpaint.setColor(Color.BLUE);
                canvas.drawText(""+ii, x + 4, y - 3, tpaint);
            }


            tpaint.setColor(Color.GRAY);
            // Grey lines join point 36 to point 39 and point 42 to point 45; their midpoints are
            // marked next.
            canvas.drawLine(pts[72], pts[73], pts[78], pts[79], tpaint);
            canvas.drawLine(pts[84], pts[85], pts[90], pts[91], tpaint);

            float x = (pts[72] + pts[78]) / 2;
            float y = (pts[73] + pts[79]) / 2;
            tpaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 3, paint);
            canvas.drawPoint(x, y, tpaint);

            x = (pts[84] + pts[90]) / 2;
            y = (pts[85] + pts[91]) / 2;
            tpaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 3, paint);
            canvas.drawPoint(x, y, tpaint);

            // Midpoints of the pairs 37 and 38, 40 and 41, 43 and 44, 46 and 47.
            float[] dots = {
                    (pts[74] + pts[76])/2, (pts[75] + pts[77])/2,
                    (pts[80] + pts[82])/2, (pts[81] + pts[83])/2,
                    (pts[86] + pts[88])/2, (pts[87] + pts[89])/2,
                    (pts[92] + pts[94])/2, (pts[93] + pts[95])/2
            };

            tpaint.setColor(Color.WHITE);
            for (int ii=0; ii<4; ii++) {
                x = dots[2*ii];
                y = dots[2*ii+1];
                canvas.drawCircle(x, y, 3, paint);
                canvas.drawPoint(x, y, tpaint);
            }


            // Closed smooth curves through points 36 to 41 and through points 42 to 47.
            List<PointF> pointList = new ArrayList<>();
            for (int ii=36; ii<42; ii++) {
                x = pts[2*ii];
                y = pts[2*ii+1];
                pointList.add(new PointF(x, y));
            }

            drawSmoothCurve(canvas, pointList, paint);

            pointList = new ArrayList<>();
            for (int ii=42; ii<48; ii++) {
                x = pts[2*ii];
                y = pts[2*ii+1];
                pointList.add(new PointF(x, y));
            }

            drawSmoothCurve(canvas, pointList, paint);


            // face rectangle
            float l = pts[136];
            float t = pts[137];
            float r = pts[138];
            float b = pts[139];

            canvas.drawRect(new RectF(l, t, r, b), paint);

            makeupView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one closed path through the points with a cubic segment per pair, the last segment
     * joining the final point back to the first. Each segment's first control point is its start,
     * and the second sits at the x midpoint with y set to the smaller of the two y values when the
     * segment moves right and the larger otherwise. Example: from (10,50) to (30,40) the segment
     * moves right, so the second control point is (20,40). An empty list makes get(0) throw and
     * the catch draws nothing.
     */
    public void drawSmoothCurve(Canvas canvas, List<PointF> pointList, Paint paint) {
        try {
            Path mPath = new Path();

            PointF startPoint = pointList.get(0);
            mPath.moveTo(startPoint.x, startPoint.y);

            for (int i = 1; i <= pointList.size(); i++) {
                PointF startPointF = pointList.get(i - 1);
                PointF endPointF;
                if (i == pointList.size()) {
                    endPointF = startPoint;
                } else {
                    endPointF = pointList.get(i);
                }
                float controlY = endPointF.x > startPointF.x ? Math.min(endPointF.y, startPointF.y) : Math.max(endPointF.y, startPointF.y);
                mPath.cubicTo(startPointF.x, startPointF.y, (startPointF.x + endPointF.x) / 2, controlY, endPointF.x, endPointF.y);
            }

            // draw closed
            mPath.lineTo(startPoint.x, startPoint.y);
            canvas.drawPath(mPath, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Runs native detection into faceLandmarks. The result is true only when a face is found;
      * otherwise the landmarks are not passed to the view and the error dialog is shown.
      * Drawing stays suspended until success. On success the look list is built.
      */
     public void detectFace() {
        Log.d("MeraM_Studio", "# doFacialDetection...");
        new AsyncTask<Void,Void,Boolean>() {
            String errMessage = "Error occurred! Please try again.";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Both are reset before the native call, so the view does not draw a stale face
                // while detection runs.
                landmarksReady = false;
                makeupView.setSkipDraw(true);
                showLoadingDialog("Loading...  ");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean bvalid = false;
                try {
                    // Passes the array and its length, 140; the code treats a result above 0 as a
                    // found face.
                    int nResult = NativeFunc.facialDetect(faceLandmarks, faceLandmarks.length);
                    if (nResult > 0) {
                        // detect ok, hit
                        makeupView.setFaceLandmarks(faceLandmarks);
                    } else {
                        errMessage = AppUtil.getStringRS(R.string.no_face_found);
                    }
                    bvalid = nResult > 0;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return bvalid;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                hideLoadingDialog();
                if (result) {
                    landmarksReady = true;
                    makeupView.setSkipDraw(false);
                    // The look list is built only after a face is found, because its first
                    // thumbnail is cropped from the face rectangle in faceLandmarks.
                    initSubMainBar(0);

                    if (showLandmarks) {
                        drawLandmarks(faceLandmarks);
                    }
                }
                else {
                    // The error dialog offers picking another photo or going home.
                    showErrorDialog(errMessage);
                }

            }

        }.execute();
    }

    /**
     * Asks the media scanner to index the file; with insert true it also adds it to MediaStore
     * when no content URI exists yet. saveEditedPhoto passes false, so the file is only scanned.
     */
    private void scanAndInsertImage(String path, boolean insert) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
            if (insert && !BitmapHelper.isExistContentUri(instance, new File(path))) {
                MediaStore.Images.Media.insertImage(getContentResolver(), path, "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog shown when a locked look is tapped. The icon opens the store page, yes unlocks
     * straight away when online and is shown only when AppShare.isShow5Star allows, and
     * twitterButton posts the app link through FbMgr, signing in first when needed.
     */
    protected void showShareDialog() {
        Log.d("MeraM_Studio", "## showShareAppDialog ... ");

        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.metri_stikar_khola_dialog_box);

        ImageView likeButton = dialog.findViewById(R.id.dialogIcon);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysHelper.openMarketStore("market://details?id=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera");
            }
        });

        Button noButton = dialog.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button yesButton = dialog.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SysHelper.hasInternet()) {
                    Toast.makeText(instance, "No Internet connection!", Toast.LENGTH_SHORT).show();
                    return;
                }
                unlockShared();
                dialog.dismiss();
            }
        });

        if (AppShare.isShow5Star())
            yesButton.setVisibility(View.VISIBLE);
        else
            yesButton.setVisibility(View.GONE);

        Button twitter = dialog.findViewById(R.id.twitterButton);
        twitter.setVisibility(View.VISIBLE);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SysHelper.hasInternet()) {
                    Toast.makeText(instance, "No Internet connection!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When not signed in, shareAppLinkAfterLogin makes the auth callback in onResume
                // post the link after login; the dialog closes either way.
                if (FbMgr.isSignedIn()) {
                    FbMgr.shareOnWall("Makeup Editor- Beauty Camera", "https://play.google.com/store/apps/details?id=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera");
                }
                else {
                    shareAppLinkAfterLogin = true;
                    FbMgr.signIn();
                }
                dialog.dismiss();
            }
        });

        Button moreButton = dialog.findViewById(R.id.moreButton);
        moreButton.setVisibility(View.GONE);

        dialog.show();
     }

     /**
      * Draws a circular crop around the face into snapshotBitmap: an opaque oval is filled first,
      * then the photo is drawn with SRC_IN, so only pixels inside the oval keep the photo. With
      * bFinal false makeupView.flushEdits runs first; saveEditedPhoto passes true because it has
      * just called it. Helpers.nativeGetPhoto is then called on the photo with type 1.
      */
     public void makeCirclePreview(boolean bFinal) {
        try {
            final int frameSize = AppUtil.dp2Px(200);
            if (snapshotBitmap == null)
                 snapshotBitmap = Bitmap.createBitmap(frameSize, frameSize, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(snapshotBitmap);
            // Cleared to transparent before redrawing, since the bitmap is reused.
            snapshotBitmap.eraseColor(Color.TRANSPARENT);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.FILL);

            RectF rectCircle = new RectF(0, 0, frameSize, frameSize);
            canvas.drawOval(rectCircle, paint);

            // The square is centred on point 27, and its half-size d is 1.1 times the vertical
            // distance from point 27 down to point 8. Example: cy = 400 and point 8 at y = 600
            // give d = 220, so a 440 by 440 source square is scaled into the 200dp circle.
            int cx = (int)faceLandmarks[27*2];
            int cy = (int)faceLandmarks[27*2 + 1];
            int d = (int)((faceLandmarks[8*2+1] - cy)*1.1f);

            Rect rcSrc = new Rect(cx - d, cy-d, cx+d, cy+d);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
             if (!bFinal)
                 makeupView.flushEdits();
            canvas.drawBitmap(makeupView.photo, rcSrc, rectCircle, paint);
            Helpers.nativeGetPhoto(makeupView.photo, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
     }


    /**
     * Shows the preview dialog at once when the snapshot is current; otherwise redraws it on a
     * worker thread behind the loading dialog and opens the dialog afterwards.
     */
    public void prepareAndShowPreview(final boolean makeupMode) {
        if (!needsSnapshot) {
            if (makeupMode) showMakeupPreviewDialog();
            else showEffectPreviewDialog();
        }
        else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoadingDialog("Loading...  ");
                }

                @Override
                protected Boolean doInBackground(Void... voids) {

                    // makeCirclePreview runs here on the worker thread, calling flushEdits and
                    // drawing makeupView.photo.
                    makeCirclePreview(false);
                    needsSnapshot = false;
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean valid) {
                    super.onPostExecute(valid);
                    hideLoadingDialog();
                    if (makeupMode) showMakeupPreviewDialog();
                    else showEffectPreviewDialog();
                }
            }.execute();
        }
    }


    /**
     * Shows the snapshot with thumbnails of the current eye, brow, lip and teeth items; each yes
     * button closes the dialog and jumps to that sub-tool. The eye buttons pass statuses 2, 1, 3,
     * 4 and 5, which selectEyeMakeup turns into the eyelash, eyeline, eyelid, shadow and eyeball
     * bars; the brow button passes status 1, which forces the brow bar to reload even after an
     * earlier visit.
     */
    public void showMakeupPreviewDialog() { // Jo kam hai preview button ka vo hai
        try {
            final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
            dialog.setContentView(R.layout.mmhiii_photo_preview_dialog);
            dialog.setCanceledOnTouchOutside(true);

            ImageView circleView = dialog.findViewById(R.id.photoView);
            circleView.setImageBitmap(snapshotBitmap);

            ImageButton closeButton = dialog.findViewById(R.id.noButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss();
            }
            });

            ImageView thumbButton = dialog.findViewById(R.id.best1EyeMakeup);
            thumbButton.setImageBitmap(makeupView.eyes.getType2Bitmap());
            Button applyButton = dialog.findViewById(R.id.yesB1);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(2, 2);
                }
            });

            thumbButton = dialog.findViewById(R.id.best2EyeMakeup);
            thumbButton.setImageBitmap(makeupView.eyes.getType1Bitmap());
            applyButton = dialog.findViewById(R.id.yesB2);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(2, 1);
                }
            });


            thumbButton = dialog.findViewById(R.id.best3EyeMakeup);
            thumbButton.setImageBitmap(makeupView.eyes.getType3Bitmap());
            applyButton = dialog.findViewById(R.id.yesB3);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(2, 3);
                }
            });

            thumbButton = dialog.findViewById(R.id.best4EyeMakeup);
            thumbButton.setImageBitmap(makeupView.eyes.getType4Bitmap());
            applyButton = dialog.findViewById(R.id.yesB4);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(2, 4);
                }
            });

            thumbButton = dialog.findViewById(R.id.best5EyeMakeup);
            thumbButton.setImageBitmap(makeupView.eyes.getType5Bitmap());
            applyButton = dialog.findViewById(R.id.yesB5);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(2, 5);
                }
            });

            // BROWBAR
            thumbButton = dialog.findViewById(R.id.bestBrowEffect);
            thumbButton.setImageBitmap(makeupView.brows.getLeftBitmap());
            applyButton = dialog.findViewById(R.id.yesBrow);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(1, 1);
                }
            });

            // LIPS COLOR
            ImageView colorView = dialog.findViewById(R.id.bestLipsEffect);
            // The lip swatch is tinted with the view's current lip colour rather than given a
            // bitmap.
            colorView.setColorFilter(new LightingColorFilter(makeupView.lips.getColor(), 1));
            applyButton = dialog.findViewById(R.id.yesLips);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(3, 1);
                }
            });

            //TEETH
            thumbButton = dialog.findViewById(R.id.bestTeethEffect);
            thumbButton.setImageBitmap(makeupView.lips.getUpperLipBitmap());
            applyButton = dialog.findViewById(R.id.yesTeeth);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(3, 2);
                }
            });

            dialog.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cosplay counterpart of the preview: buttons C1 to C4 open mode 10 with statuses 1 to 4, and
     * the earring row shows the hair bitmap and opens hair mode 4 with its panel.
     */
    public void showEffectPreviewDialog() {
        try {
            final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
            dialog.setContentView(R.layout.mmhiii_cosplay_preview_dialog);
            dialog.setCanceledOnTouchOutside(true);

            ImageView circleView = dialog.findViewById(R.id.photoView);
            circleView.setImageBitmap(snapshotBitmap);

            ImageButton closeButton = dialog.findViewById(R.id.noButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss();
                }
            });

            //####### COSPLAY MASK
            ImageView thumbButton = dialog.findViewById(R.id.best1Cosplay);
            thumbButton.setImageBitmap(makeupView.itemController.getFirstBitmap());
            Button applyC1 = dialog.findViewById(R.id.yesC1);
            applyC1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(10, 1);
                }
            });

            thumbButton = dialog.findViewById(R.id.best2Cosplay);
            thumbButton.setImageBitmap(makeupView.itemController.getSecondBitmap());
            Button applyC2 = dialog.findViewById(R.id.yesC2);
            applyC2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(10, 2);
                }
            });

            thumbButton = dialog.findViewById(R.id.best3Cosplay);
            thumbButton.setImageBitmap(makeupView.itemController.getThirdBitmap());
            Button applyC3 = dialog.findViewById(R.id.yesC3);
            applyC3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(10, 3);
                }
            });

            //Ear-ring
            thumbButton = dialog.findViewById(R.id.bestEarring);
            thumbButton.setImageBitmap(makeupView.hair.getHairBitmap());
            Button earringBT = dialog.findViewById(R.id.yesEarring);
            earringBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(4, -1);
                }
            });


            thumbButton = dialog.findViewById(R.id.best4Cosplay);
            thumbButton.setImageBitmap(makeupView.itemController.getFourthBitmap());
            Button applyC4 = dialog.findViewById(R.id.yesC4);
            applyC4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showEditorMode(10, 4);
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking error dialog with two ways out: re-select runs the picker again, which leads back
     * through cropping and loadPhoto to a new detection, and home closes the editor. It cannot be
     * dismissed by touching outside or pressing back.
     */
    public void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.mmhiii_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        String title = AppUtil.getStringRS(R.string.oops);
        ((TextView)dialog.findViewById(R.id.titleText)).setText(title);
        ImageView iconView = dialog.findViewById(R.id.dialogIcon);
        iconView.setImageResource(R.drawable.icon_alert);
        TextView messageText = dialog.findViewById(R.id.messageText);
        messageText.setText(message);

        Button noButton = dialog.findViewById(R.id.noButton);
        noButton.setVisibility(ViewGroup.GONE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button launchButton = dialog.findViewById(R.id.launchButton);
        launchButton.setText("Re-Select");
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickImage(requestPick);
            }
        });

        Button cancelButton = dialog.findViewById(R.id.cancelButton);
        cancelButton.setText("Home");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        Button rateButton = dialog.findViewById(R.id.rateButton);
        rateButton.setVisibility(ViewGroup.GONE);

        dialog.show();
    }

    /**
     * Asks whether to keep unsaved changes: yes saves with action 2, which closes the screen after
     * the save succeeds; the cancel button closes without saving; no and rate only close the
     * dialog.
     */
    public void showSaveDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.mmhiii_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView)dialog.findViewById(R.id.titleText)).setText("Save change?");
        ((ImageView)dialog.findViewById(R.id.dialogIcon)).setImageResource(R.drawable.icon_photo);
        ((TextView)dialog.findViewById(R.id.messageText)).setText(" Do you want to save the changes? ");

        Button noButton = dialog.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button launchButton = dialog.findViewById(R.id.launchButton);
        launchButton.setText("Yes");
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveEditedPhoto(2);
            }
        });


        Button cancelButton = dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        Button rateButton = dialog.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Writes the edited photo as PNG on a worker thread, then on success scans it, clears
     * photoEdited and acts on action: 0 shows the saved dialog, 1 opens the share chooser, 2 shows
     * a Toast and closes the screen. On failure the loading dialog just closes and nothing else
     * happens.
     */
    public void saveEditedPhoto(final int action) {
        Log.d("MeraM_Studio", "# procSaveSharePhoto... ");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean bvalid = false;
                try {
                    // The quoted '.png' in the pattern is literal, so the name is BM_ followed by
                    // twelve digits, two each for year, month, day, hour, minute and second, then
                    // .png.
                    if (savedFileName == null)
                        savedFileName = "BM_" + new SimpleDateFormat( "yyMMddHHmmss'.png'").format(new Date());

                    savedPhotoPath = Meri_Main_Launcher_Activity.saveFolder + savedFileName;

                    // makeupView.flushEdits runs before the PNG is written, and
                    // makeCirclePreview(true) then skips calling it a second time.
                    makeupView.flushEdits();
                    BitmapHelper.saveBitmapPNG(makeupView.photo, savedPhotoPath);
                    makeCirclePreview(true);
                    Helpers.nativeGetPhoto(makeupView.photo, 1);

                    bvalid = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bvalid;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                if (valid) {
                    scanAndInsertImage(savedPhotoPath, false);
                    photoEdited = false;
                    makeupView.invalidate();
                    if (action == 0) {
                        showSavedDialog();
                    }
                    else if (action == 1) {
                        SysHelper.sharePhotoChooser(instance, savedPhotoPath);
                    }
                    else if (action == 2) {
                        Toast.makeText(instance, "Saved Successfully", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        }.execute();
    }

     /**
      * Fills the overlay's folder and file labels, reveals the overlay with its caption and share
      * buttons, and shows a dialog with the snapshot drawn during the save.
      */
     public void showSavedDialog() {
         try {
             ((TextView)findViewById(R.id.folderText)).setText("Saved in: " + Meri_Main_Launcher_Activity.saveFolder);
             ((TextView)findViewById(R.id.fileText)).setText("File: " + savedFileName);

             helpOverlay.setVisibility(ViewGroup.VISIBLE);

             final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
             dialog.setContentView(R.layout.mmhiii_dialog_photo_layout);

             ImageView photoView = dialog.findViewById(R.id.dialogImageView);
             photoView.setVisibility(ViewGroup.VISIBLE);
             photoView.setImageBitmap(snapshotBitmap);

             TextView messageText = dialog.findViewById(R.id.messageText);
             messageText.setText("Your photo was saved.");

             Button doneButton = dialog.findViewById(R.id.doneButton);
             doneButton.setText("Done");
             doneButton.setVisibility(ViewGroup.VISIBLE);
             doneButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     dialog.dismiss();
                 }
             });

             dialog.show();
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

     /**
      * Decodes a photo from a URI or a file path on a worker thread with BitmapHelper, passing
      * 1200 by 1500, applies the orientation read from the real file path and hands the bitmap to
      * the native side. On the main thread the result goes to makeupView and face detection
      * starts; a null result shows an error Toast and closes the screen.
      */
     public void loadPhoto(final String photoPath, final Uri fileUri) {
        Log.d("MeraM_Studio", "# doLoadNewPhoto  fileURI = " + fileUri);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // "EXTERNAL" as path only marks an outside launch, which must not auto-load the
                // starting makeup look.
                if (photoPath != null) {
                    if (photoPath.equals("EXTERNAL")) {
                        makeupFirstLoad = false;
                    }
                }
                showLoadingDialog("Loading...  ");
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap photoBitmap = null;
                try {
                    if (fileUri != null)  {
                        photoBitmap = BitmapHelper.decodeBitmapFromURI(fileUri, 1200, 1500);
                    }
                    else {
                        photoBitmap = BitmapHelper.decodeBitmapFromFile(photoPath, 1200, 1500);
                    }

                    // For a URI the real path is resolved separately; when that gives null the
                    // orientation step is skipped and the bitmap is used as decoded.
                    String realPath;
                    if (fileUri != null) {
                        realPath = UriToUrl.get(instance, fileUri);
                    }
                    else
                        realPath = photoPath;

                    if (realPath != null)
                        photoBitmap = BitmapHelper.modifyOrientation(photoBitmap, realPath);

                    if (photoBitmap == null)
                        return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // A failure in the native init is printed but the bitmap is still returned and
                // shown.
                try {
                    Helpers.nativeInitPhoto(photoBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return photoBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap photo) {
                super.onPostExecute(photo);
                hideLoadingDialog();

                if (photo != null) {
                    if (Meri_Main_Launcher_Activity.isGold() == false)
                        Log.showMsg(String.format("Image W=%d, H=%d", photo.getWidth(), photo.getHeight()));

                    makeupView.setPhoto(photo);
                    // Detection needs the photo already set in the view, since on success it
                    // passes the landmarks to it.
                    detectFace();
                }
                else {
                    Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Sets up a beauty sub-tool in mode 15. Only status 3 builds items, one colour swatch per
     * Helpers.skinColors entry; the other statuses leave the list empty so the item bar stays
     * hidden. The x of getItemPoint(mode) is used as the slider value.
     */
    public void initBeautyBar(final int groupIdx, final int mode) {
        Log.d("MeraM_Studio", "# doInitBarBeauty... ");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
                itemContainer.removeAllViews();

                subBarWrapper.setVisibility(ViewGroup.GONE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The old thumbnails are recycled on the worker thread after onPreExecute has
                    // already removed their rows from itemContainer.
                    for (int ii=0; ii<items.size(); ii++) {
                        EffectItem item = items.get(ii);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    items.clear();

                    if (mode == 3) {
                        for (int ii=0; ii<Helpers.skinColors.length; ii++) {
                            EffectItem item = new EffectItem();
                            item.index = ii;

                            item.label = "Color";
                            item.color = Helpers.skinColors[ii];
                            item.thumbnail = null;

                            items.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                Point pt = makeupView.getItemPoint(mode);

                if (items.size() > 0) {
                    buildItemViews(groupIdx, mode, 0);
                    subBarWrapper.setVisibility(ViewGroup.VISIBLE);
                }
                else {
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                }

                makeupView.setEditingEnabled(false);
                fineTuneButton.setVisibility(ViewGroup.GONE);
                fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_off);
                fineTuneButton.setTag("OFF");

                subPanel.setVisibility(ViewGroup.VISIBLE);
                ViewGroup panel = (ViewGroup)titleText.getTag();
                if (panel != null)
                    panel.setVisibility(ViewGroup.GONE);

                // Beauty tools are finished with the editor's done and cancel buttons, so the
                // sub-tool apply and cancel buttons are hidden.
                applyButton.setVisibility(ViewGroup.GONE);
                cancelButton.setVisibility(ViewGroup.GONE);

                // Status 5 uses no slider; status 6 shows the stored value without applying it;
                // any other status shows the stored value and, when above 0, applies it at once
                // through channel 1.
                if (mode == 5)
                    sliderContainer.setVisibility(ViewGroup.GONE);
                else if (mode == 6) {
                    sliderContainer.setVisibility(ViewGroup.VISIBLE);
                    valueSlider.setNewProgress(pt.x);
                }
                else {
                    valueSlider.setNewProgress(pt.x);
                    sliderContainer.setVisibility(ViewGroup.VISIBLE);
                    if (pt.x > 0)
                        makeupView.setIntensityFinal(1, pt.x);
                }
            }

        }.execute();
    }

     /**
      * Brow bar for group 1: mode 1 lists the eyes_eyebrow folder with thumbnails read at rate 4
      * except the first at rate 1, mode 2 lists Helpers.eyebrowColors, and mode 3 builds nothing.
      * The row given by getItemPoint(mode).y is preselected and the slider starts at its x value.
      */
     public void initBrowBar(final int groupIdx, final int mode) {
        Log.d("MeraM_Studio", "# doInitBarBrow... ");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
                itemContainer.removeAllViews();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    for (int ii=0; ii<items.size(); ii++) {
                        EffectItem item = items.get(ii);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    items.clear();

                    int rate = 2;
                    List<String> paths = new ArrayList<>();
                    if (mode == 1) {
                        ResMgr.getFolderFiles("eyes_eyebrow", paths);
                        rate = 4;
                    }
                    else if (mode == 2) {
                        for (int ii=0; ii<Helpers.eyebrowColors.length; ii++) {
                            EffectItem item = new EffectItem();
                            item.index = ii;

                            item.label = "Color";
                            item.color = Helpers.eyebrowColors[ii];
                            item.thumbnail = null;

                            items.add(item);
                        }
                    }

                    for (int ii = 0; ii < paths.size(); ii++) {
                        String path = paths.get(ii);
                        EffectItem item = new EffectItem();

                        item.index = ii;
                        item.path = path;
                        item.thumbnail = ResMgr.getBitmapPath(path, (ii==0) ? 1 : rate);

                        // The label is the file name without folder or extension:
                        // "eyes_eyebrow/brow03.png" gives "brow03". With no slash, lastIndexOf
                        // returns -1 and the whole name is kept; a leading dot (pos 0) is not
                        // stripped.
                        path = path.substring(path.lastIndexOf('/') + 1);
                        int pos = path.lastIndexOf('.');
                        if (pos > 0)
                            path = path.substring(0, pos);
                        item.label = path;

                        items.add(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                Point pt = makeupView.getItemPoint(mode);

                if (items.size() > 0) {
                    buildItemViews(groupIdx, mode, pt.y);
                    subBarWrapper.setVisibility(ViewGroup.VISIBLE);
                }
                else {
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                }

                sliderContainer.setVisibility(ViewGroup.VISIBLE);
                valueSlider.setNewProgress(pt.x);
                // Fine-tune starts OFF, and for mode 3 it is hidden entirely.
                makeupView.setEditingEnabled(false);

                fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_off);
                fineTuneButton.setTag("OFF");
                fineTuneButton.setVisibility(ViewGroup.VISIBLE);

                if (mode == 3) fineTuneButton.setVisibility(ViewGroup.GONE);
            }

        }.execute();
    }


    /**
     * Eye bar for group 2: modes 1 to 5 pick the eyeline, eyelid, eyelash, shadow and eyeball
     * folders, with thumbnails at rate 4 after the first; any other mode, such as 6, loads nothing
     * and shows only the slider. Unlike the other bars it also hides intensitySeekBar and the tool
     * panel itself.
     */
    public void initEyesBar(final int groupIdx, final  int mode) {
        Log.d("MeraM_Studio", "# doInitBarEyes... ");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
                itemContainer.removeAllViews();

                subBarWrapper.setVisibility(ViewGroup.GONE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    for (int ii=0; ii<items.size(); ii++) {
                        EffectItem item = items.get(ii);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    items.clear();

                    int rate = 4;
                    List<String> paths = new ArrayList<>();
                    if (mode == 1) {
                        ResMgr.getFolderFiles("eyes_eyeline", paths);
                    }
                    else if (mode == 3) {
                        ResMgr.getFolderFiles("eyes_eyedlid", paths);
                    }
                    else if (mode == 2) {
                        ResMgr.getFolderFiles("eyes_eyelash", paths);
                    }
                    else if (mode == 4) {
                        ResMgr.getFolderFiles("eyes_shadow", paths);
                    }
                    else if (mode == 5) {
                        ResMgr.getFolderFiles("eyes_eyeball", paths);
                    }
                    else {
                        rate = 2;
                    }

                    for (int ii = 0; ii < paths.size(); ii++) {
                        String path = paths.get(ii);
                        EffectItem item = new EffectItem();

                        item.index = ii;
                        item.path = path;
                        item.thumbnail = ResMgr.getBitmapPath(path, (ii==0) ? 1 : rate);

                        path = path.substring(path.lastIndexOf('/') + 1);
                        int pos = path.lastIndexOf('.');
                        if (pos > 0)
                            path = path.substring(0, pos);
                        item.label = path;

                        items.add(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                Point pt = makeupView.getItemPoint(mode);

                if (items.size() > 0) {
                    buildItemViews(groupIdx, mode, pt.y);
                    subBarWrapper.setVisibility(ViewGroup.VISIBLE);
                }
                else {
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                }

                intensitySeekBar.setVisibility(ViewGroup.GONE);
                sliderContainer.setVisibility(ViewGroup.VISIBLE);
                valueSlider.setNewProgress(pt.x);

                subPanel.setVisibility(ViewGroup.VISIBLE);
                ViewGroup panel = (ViewGroup)titleText.getTag();
                // The tag is cast without a null check here, unlike the beauty and jewelry bars; a
                // missing tag throws in onPostExecute, where nothing catches it.
                panel.setVisibility(ViewGroup.GONE);

                makeupView.setEditingEnabled(false);
                fineTuneButton.setVisibility(ViewGroup.VISIBLE);
                fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_off);
                fineTuneButton.setTag("OFF");
            }

        }.execute();
    }


    /**
     * Hair bar for group 4: mode 1 lists hairstyle thumbnails all at rate 1, mode 2 lists
     * Helpers.hairColors. Editing starts ON here, so the placed hair can be adjusted at once.
     */
    public void initHairBar(final int groupIdx, final int mode) {
        Log.d("MeraM_Studio", "# doInitBarHair... ");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
                itemContainer.removeAllViews();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    for (int ii=0; ii<items.size(); ii++) {
                        EffectItem item = items.get(ii);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    items.clear();

                    int rate = 1;
                    List<String> paths = new ArrayList<>();
                    if (mode == 1) {
                        rate = 1;
                        ResMgr.getFolderFiles("ic_face_hairs", paths);
                    }
                    else if (mode == 2) {
                        rate = 1;
                        for (int ii=0; ii<Helpers.hairColors.length; ii++) {
                            EffectItem item = new EffectItem();
                            item.index = ii;

                            item.label = "Color";
                            item.color = Helpers.hairColors[ii];
                            item.thumbnail = null;

                            items.add(item);
                        }
                    }

                    for (int ii = 0; ii < paths.size(); ii++) {
                        String path = paths.get(ii);
                        EffectItem item = new EffectItem();

                        item.index = ii;
                        item.path = path;
                        item.thumbnail = ResMgr.getBitmapPath(path, rate);

                        path = path.substring(path.lastIndexOf('/') + 1);
                        int pos = path.lastIndexOf('.');
                        if (pos > 0)
                            path = path.substring(0, pos);
                        item.label = path;

                        items.add(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                Point pt = makeupView.getItemPoint(mode);

                if (items.size() > 0) {
                    buildItemViews(groupIdx, mode, pt.y);
                    subBarWrapper.setVisibility(ViewGroup.VISIBLE);
                }
                else {
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                }

                // Mode 1 keeps the black progress bar; the colour mode shows the colour strip as
                // background with no progress drawable, which showEditorMode undoes on the next
                // entry.
                if (mode == 1) {
                    valueSlider.setProgressDrawable(progressDrawable);
                    valueSlider.setBackgroundDrawable(null);
                }
                else {
                    valueSlider.setBackgroundResource(R.drawable.slider_color_bar);
                    valueSlider.setProgressDrawable(null);
                }

                sliderContainer.setVisibility(ViewGroup.VISIBLE);
                valueSlider.setNewProgress(pt.x);
                makeupView.setEditingEnabled(true);

                fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_on);
                fineTuneButton.setTag("ON");
                fineTuneButton.setVisibility(ViewGroup.VISIBLE);
            }

        }.execute();
    }


    /**
     * Lips bar for group 3: mode 1 lists Helpers.lipColors, mode 3 the face_blusher folder at rate
     * 4 after the first, and mode 2 builds nothing, so only the slider shows and fine-tune is
     * hidden.
     */
    public void initLipsBar(final int groupIdx, final int mode) {
        Log.d("MeraM_Studio", "# doInitBarLips... ");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
                itemContainer.removeAllViews();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    for (int ii=0; ii<items.size(); ii++) {
                        EffectItem item = items.get(ii);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    items.clear();

                    int rate = 1;
                    List<String> paths = new ArrayList<>();
                    if (mode == 1) {
                        for (int ii=0; ii<Helpers.lipColors.length; ii++) {
                            EffectItem item = new EffectItem();
                            item.index = ii;

                            item.label = "Color";
                            item.color = Helpers.lipColors[ii];
                            item.thumbnail = null;

                            items.add(item);
                        }
                    }
                    else if (mode == 3) {
                        ResMgr.getFolderFiles("face_blusher", paths);
                        rate = 4;
                    }

                    for (int ii = 0; ii < paths.size(); ii++) {
                        String path = paths.get(ii);
                        EffectItem item = new EffectItem();

                        item.index = ii;
                        item.path = path;
                        item.thumbnail = ResMgr.getBitmapPath(path, (ii==0) ? 1 : rate);

                        path = path.substring(path.lastIndexOf('/') + 1);
                        int pos = path.lastIndexOf('.');
                        if (pos > 0)
                            path = path.substring(0, pos);
                        item.label = path;

                        items.add(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                Point pt = makeupView.getItemPoint(mode);

                if (items.size() > 0) {
                    buildItemViews(groupIdx, mode, pt.y);
                    subBarWrapper.setVisibility(ViewGroup.VISIBLE);
                }
                else {
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                }

                sliderContainer.setVisibility(ViewGroup.VISIBLE);
                valueSlider.setNewProgress(pt.x);

                makeupView.setEditingEnabled(false);
                fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_off);
                fineTuneButton.setTag("OFF");
                fineTuneButton.setVisibility(ViewGroup.VISIBLE);

                if (mode == 2) fineTuneButton.setVisibility(ViewGroup.GONE);
            }

        }.execute();
    }


    /**
     * Jewelry bar for group 5: modes 1 to 4 load the earring, hairband, necklet and glasses
     * folders, mode 5 the cover icons. Like the beauty bar it hides the sub-tool apply and cancel
     * buttons and the tool panel.
     */
    public void initJewelBar(final int groupIdx, final int mode) {
        Log.d("MeraM_Studio", "# doInitBarJewel... ");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
                itemContainer.removeAllViews();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    for (int ii=0; ii<items.size(); ii++) {
                        EffectItem item = items.get(ii);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    items.clear();

                    int rate = 2;
                    List<String> paths = new ArrayList<>();
                    if (mode == 1) {
                        ResMgr.getFolderFiles("jewel_earring", paths);
                    }
                    else if (mode == 2) {
                        rate = 4;
                        ResMgr.getFolderFiles("jewel_hairband", paths);
                    }
                    else if (mode == 3) {
                        rate = 4;
                        ResMgr.getFolderFiles("jewel_necklet", paths);
                    }
                    else if (mode == 4) {
                        rate = 4;
                        ResMgr.getFolderFiles("jewel_glasses", paths);
                    } else if (mode == 5) {
                        rate = 1;
                        ResMgr.getFolderFiles("ic_main_covers", paths);
                    }

                    for (int ii = 0; ii < paths.size(); ii++) {
                        String path = paths.get(ii);
                        EffectItem item = new EffectItem();

                        item.index = ii;
                        item.path = path;
                        item.thumbnail = ResMgr.getBitmapPath(path, (ii==0) ? 1 : rate);

                        path = path.substring(path.lastIndexOf('/') + 1);
                        int pos = path.lastIndexOf('.');
                        if (pos > 0)
                            path = path.substring(0, pos);
                        item.label = path;
                        // Cover items store the path of the matching file in main_covers, built
                        // from the label, instead of the icon path; onItemSelected builds the same
                        // path for covers in the option row.
                        if (mode == 5)
                            item.path = "main_covers/" + item.label + ".png";

                        items.add(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                Point pt = makeupView.getItemPoint(mode);

                if (items.size() > 0) {
                    buildItemViews(groupIdx, mode, pt.y);
                    subBarWrapper.setVisibility(ViewGroup.VISIBLE);
                }
                else {
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                }

                subPanel.setVisibility(ViewGroup.VISIBLE);
                ViewGroup panel = (ViewGroup)titleText.getTag();
                if (panel != null)
                    panel.setVisibility(ViewGroup.GONE);

                applyButton.setVisibility(ViewGroup.GONE);
                cancelButton.setVisibility(ViewGroup.GONE);

                // Covers get no slider or fine-tune; the other jewels start with editing ON.
                if (mode != 5) {
                    sliderContainer.setVisibility(ViewGroup.VISIBLE);
                    valueSlider.setNewProgress(pt.x);
                    makeupView.setEditingEnabled(true);
                    fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_on);
                    fineTuneButton.setTag("ON");
                    fineTuneButton.setVisibility(ViewGroup.VISIBLE);
                }
            }

        }.execute();
    }

    /**
     * Filter bar for group 16: mode 2 loads the skin filter folder and mode 3 the curves folder,
     * both at rate 1, and the title changes to match; mode 1 loads nothing and keeps the default
     * title. No row is preselected.
     */
    public void initFilterBar(final int groupIdx, final int mode) {
        Log.d("MeraM_Studio", "# doInitBarFilter... ");
        new AsyncTask<Void, Void, Boolean>() {
            // Set on the worker thread and read in onPostExecute.
            String title = "Beauty Filters";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
                itemContainer.removeAllViews();

                subBarWrapper.setVisibility(ViewGroup.GONE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    for (int ii=0; ii<items.size(); ii++) {
                        EffectItem item = items.get(ii);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    items.clear();

                    int rate = 2;
                    List<String> paths = new ArrayList<>();
                    if (mode == 2) {
                        title = "Skin Filters";
                        rate = 1;
                        ResMgr.getFolderFiles("ic_beauty_texfilter", paths);
                    }
                    else if (mode == 3) {
                        title = "Scene Filters";
                        rate = 1;
                        ResMgr.getFolderFiles("ic_beauty_curves", paths);
                    }

                    for (int ii = 0; ii < paths.size(); ii++) {
                        String path = paths.get(ii);
                        EffectItem item = new EffectItem();

                        item.index = ii;
                        item.path = path;
                        item.thumbnail = ResMgr.getBitmapPath(path, rate);

                        // This label drops the slash plus the next three characters: an entry
                        // ending in "/abcSoft.png" is labelled "Soft". A name of fewer than three
                        // characters after the slash makes substring throw, and the catch keeps
                        // only the items added so far.
                        path = path.substring(path.lastIndexOf('/') + 4);
                        int pos = path.lastIndexOf('.');
                        if (pos > 0)
                            path = path.substring(0, pos);
                        item.label = path;

                        items.add(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                Point pt = makeupView.getItemPoint(mode);

                if (items.size() > 0) {
                    buildItemViews(groupIdx, mode, -1);
                    subBarWrapper.setVisibility(ViewGroup.VISIBLE);

                }
                else {
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                }

                titleText.setText(title);
                sliderContainer.setVisibility(ViewGroup.VISIBLE);
                valueSlider.setNewProgress(pt.x);
                subPanel.setVisibility(ViewGroup.VISIBLE);
            }

        }.execute();
    }


    /**
     * Cosplay bar for group 10: modes 1, 3 and 4 load the cosplay_eyes, cosplay_draw and
     * cosplay_hallo folders with thumbnails at rate 8 after the first, and mode 2 loads
     * cosplay_lips at rate 4. Labels drop three characters after the slash, as in the filter bar,
     * and editing starts ON.
     */
    public void initCosplayBar(final int groupIdx, final int mode) {
        Log.d("MeraM_Studio", "# doInitBarCosp... ");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("Loading");
                itemContainer.removeAllViews();

                subBarWrapper.setVisibility(ViewGroup.GONE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    for (int ii=0; ii<items.size(); ii++) {
                        EffectItem item = items.get(ii);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    items.clear();

                    int rate = 8;
                    List<String> paths = new ArrayList<>();
                    if (mode == 1) {
                        ResMgr.getFolderFiles("cosplay_eyes", paths);
                    }
                    else if (mode == 2) {
                        rate = 4;
                        ResMgr.getFolderFiles("cosplay_lips", paths);
                    }
                    else if (mode == 3) {
                        ResMgr.getFolderFiles("cosplay_draw", paths);
                    } else if (mode == 4) {
                        ResMgr.getFolderFiles("cosplay_hallo", paths);
                    } else {
                        rate = 2;
                    }

                    for (int ii = 0; ii < paths.size(); ii++) {
                        String path = paths.get(ii);
                        EffectItem item = new EffectItem();

                        item.index = ii;
                        item.path = path;
                        item.thumbnail = ResMgr.getBitmapPath(path, (ii==0) ? 1 : rate);

                        path = path.substring(path.lastIndexOf('/') + 4);
                        int pos = path.lastIndexOf('.');
                        if (pos > 0)
                            path = path.substring(0, pos);
                        item.label = path;

                        items.add(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                Point pt = makeupView.getItemPoint(mode);

                if (items.size() > 0) {
                    buildItemViews(groupIdx, mode, pt.y);
                    subBarWrapper.setVisibility(ViewGroup.VISIBLE);

                }
                else {
                    subBarWrapper.setVisibility(ViewGroup.GONE);
                }

                subPanel.setVisibility(ViewGroup.VISIBLE);
                sliderContainer.setVisibility(ViewGroup.VISIBLE);
                valueSlider.setNewProgress(pt.x);

                makeupView.setEditingEnabled(true);
                fineTuneButton.setVisibility(ViewGroup.VISIBLE);
                fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_on);
                fineTuneButton.setTag("ON");

            }

        }.execute();
    }

    /**
     * Builds one clickable row per entry in items inside itemContainer. Groups 15 and 16 get 60dp
     * rows with 40dp icons and labels, the cover bar (group 5, mode 5) gets 56dp rows with 50dp
     * icons, and everything else gets 52dp rows with 48dp icons; those first three use the circle
     * backgrounds, the rest the temp ones. The row at curIdx is preselected, and -1 preselects
     * none.
     */
    public void buildItemViews(final int groupIdx, final int mode, int curIdx) {
        try {
            List<EffectItem> items = this.items;
            final ViewGroup container = itemContainer;

            int padding = AppUtil.dp2Px(5);

            boolean circleTheme = false;

            if ((groupIdx == 5 && mode == 5)
                    || groupIdx == 16
                    || groupIdx == 15) {
                circleTheme = true;
            }

            int sizeRow, sizeIcon;
            boolean showLabels = true;

            if (groupIdx == 16 || groupIdx == 15) {
                sizeRow = AppUtil.dp2Px(60);
                sizeIcon = AppUtil.dp2Px(40);
                padding = AppUtil.dp2Px(2);
            }
            else if (groupIdx == 5 && mode == 5) {
                sizeRow = AppUtil.dp2Px(56);
                sizeIcon = AppUtil.dp2Px(50);
                padding = AppUtil.dp2Px(2);

                showLabels = false;
            }
            else {
                sizeRow = AppUtil.dp2Px(52);
                sizeIcon = AppUtil.dp2Px(48);
                showLabels = false;
            }

            // item layout
            LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(sizeRow, sizeRow);
            // One LayoutParams object with a 5dp left margin is shared by every row.
            rowLP.setMargins(AppUtil.dp2Px(5), 0, 0, 0);

            for (int ii = 0; ii < items.size(); ii++) {
                final EffectItem item = items.get(ii);

                // row
                final LinearLayout row = new LinearLayout(instance);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setGravity(Gravity.CENTER);
                row.setLayoutParams(rowLP);

                row.setClickable(true);

                if (circleTheme)
                    row.setBackgroundResource(R.drawable.maams_button_default);
                else
                    row.setBackgroundResource(R.drawable.maams_temp);

                final boolean circled = circleTheme;

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearFocus();

                        try {
                            // itemContainer's tag holds the highlighted row; tapping it again
                            // returns early so the item is not reapplied.
                            ViewGroup tag = (ViewGroup)container.getTag();
                            if (tag != null) {
                                if (tag == row)
                                    return;

                                if (circled)
                                    tag.setBackgroundResource(R.drawable.maams_button_default);
                                else
                                    tag.setBackgroundResource(R.drawable.maams_temp);
                            }
                            container.setTag(row);
                            if (circled)
                                row.setBackgroundResource(R.drawable.maams_item_selected);
                            else
                                row.setBackgroundResource(R.drawable.maams_temp2);

                            // The tapped entry goes to the view, which reads its path, colour or
                            // index as it needs.
                            makeupView.applyEffectItem(item);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // Preselection updates the tag too, so the first tap on another row clears this
                // highlight.
                if (curIdx == ii) {
                    if (circled)
                        row.setBackgroundResource(R.drawable.maams_item_selected);
                    else
                        row.setBackgroundResource(R.drawable.maams_temp2);
                    container.setTag(row);
                }

                LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(sizeIcon, sizeIcon);
                // icon
                ImageView icon = new ImageView(instance);
                icon.setLayoutParams(iconLP);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                icon.setPadding(padding, padding, padding, padding);

                // Colour entries have no thumbnail and are drawn as a palette tinted with their
                // colour, the round palette for hair (group 4). An entry with neither a thumbnail
                // nor the label "Color" shows an empty icon.
                if (item.thumbnail != null) {
                    icon.setImageBitmap(item.thumbnail);
                }
                else {
                    if (item.label.equals("Color")) {
                        if (groupIdx == 3) {
                            icon.setImageResource(R.drawable.pallete_color_normal);
                            icon.setColorFilter(new LightingColorFilter(item.color, 1));
                        } else if (groupIdx == 4) {
                            icon.setImageResource(R.drawable.pallete_color_circle);
                            icon.setColorFilter(new LightingColorFilter(item.color, 1));
                        } else {
                            icon.setImageResource(R.drawable.pallete_color_normal);
                            icon.setColorFilter(new LightingColorFilter(item.color, 1));
                        }
                    }
                }

                // The row's tag is its icon.
                row.setTag(icon);
                row.addView(icon);

                // label
                if (showLabels) {
                    LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    TextView text = new TextView(instance);
                    text.setLayoutParams(textLP);
                    text.setMaxLines(1);
                    text.setTextColor(Color.rgb(92, 92, 92));
                    text.setTextSize(10);
                    text.setText(item.label);
                    row.addView(text);
                }

                // Add
                container.addView(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Locked means the mode's feature has not been unlocked in AppShare; makeup and cosplay are
      * tracked separately.
      */
     public boolean isFeatureLocked() {
         if (editMode == 2 && AppShare.isFeaLock(AppShare.TYPE_COSPLAY)) return true;
         if (editMode == 1 && AppShare.isFeaLock(AppShare.TYPE_MAKEUP)) return true;
         return false;
     }

     /**
      * Records the share for the current mode and removes the mask overlays; rows keep their
      * locked flag, but onItemSelected also checks isFeatureLocked, so they open once this has
      * run.
      */
     public void unlockShared() {
         try {
             if (editMode == 2) {
                 AppShare.setShared(AppShare.TYPE_COSPLAY);
             }
             else {
                 AppShare.setShared(AppShare.TYPE_MAKEUP);
             }
             for (int ii=0; ii<highlightViews.size(); ii++) {
                 highlightViews.get(ii).setBackgroundDrawable(null);
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

     /**
      * Replaces the thumbnail's pixels with the face region of the photo while keeping the
      * thumbnail's alpha shape, using SRC_IN. The rectangle from points 68 and 69 is widened by an
      * eighth of its width on each side, raised by a quarter of its height and lowered by an
      * eighth, then clamped to the photo. Example: corners (200,300) and (600,800) give width 400
      * and height 500, so the source is left 150, top 175, right 650, bottom 862. Canvas needs a
      * mutable bitmap; an immutable one makes it throw and the catch leaves the thumbnail
      * unchanged.
      */
     public void drawFaceCrop(Bitmap bmp) {
         try {
             Canvas canvas = new Canvas(bmp);
             Paint paint = new Paint();
             paint.setFilterBitmap(true);
             paint.setStyle(Paint.Style.FILL);
             paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

             int bWidth = makeupView.photo.getWidth();
             int bHeight = makeupView.photo.getHeight();

             int width = (int) (faceLandmarks[69*2] - faceLandmarks[68*2]);
             int height = (int) (faceLandmarks[69*2 + 1] - faceLandmarks[68*2 + 1]);

             int left = (int) faceLandmarks[68*2] - width/8;
             int top = (int) faceLandmarks[68*2 + 1] - height/4;
             int right = (int) faceLandmarks[69*2] + width/8;
             int bottom = (int) faceLandmarks[69*2 + 1] + height/8;

             Rect rcSrc = new Rect(Math.max(left, 0), Math.max(top, 0), Math.min(right, bWidth), Math.min(bottom, bHeight));
              Rect rcOut = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

             canvas.drawBitmap(makeupView.photo, rcSrc, rcOut, paint);
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

     /**
      * Builds the look list (groupIdx 0) or the cover list (groupIdx 2) in its own list, separate
      * from the shared items, so editor bars never recycle these thumbnails. Look labels drop
      * three characters after the slash, cover labels only the slash, and the first look thumbnail
      * is replaced with a crop of the face. On the first load for the mode row 1 is preselected
      * and the starting look is loaded; otherwise row 0 is highlighted.
      */
     public void initSubMainBar(final int groupIdx) {
        Log.d("MeraM_Studio", "# doInitBarSubMain... ");
        new AsyncTask<Void, Void, Boolean>() {
            List<EffectItem> items = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (groupIdx == 0) {
                    selectTab(mainMenuToggle);
                    selectedGroup.invalidate();
                }
                showLoadingDialog("Loading");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    List<String> paths = new ArrayList<>();
                    if (groupIdx == 0) {
                        if (editMode == 1) {

                            ResMgr.getFolderFiles("ic_youlook_makeup", paths);
                        }
                        else {
                            ResMgr.getFolderFiles("ic_youlook_cosplay", paths);
                        }
                    }
                    else if (groupIdx == 2)
                        ResMgr.getFolderFiles("ic_main_covers", paths);

                    for (int ii = 0; ii < paths.size(); ii++) {
                        String path = paths.get(ii);
                        EffectItem item = new EffectItem();

                        item.index = ii;
                        item.path = path;
                        item.thumbnail = ResMgr.getBitmapPath(path, 1);
                        if (groupIdx == 0 && ii == 0)
                            drawFaceCrop(item.thumbnail);

                        path = path.substring(path.lastIndexOf('/') + ((groupIdx==2) ? 1 : 4));
                        int pos = path.lastIndexOf('.');
                        if (pos > 0)
                            path = path.substring(0, pos);
                        item.label = path;
                        item.locked = false;

                        // Example: with the makeup feature locked, looks 0 to 6 stay free and
                        // looks from index 7 on get the mask.
                        if (groupIdx == 0 && ii >= 7 && isFeatureLocked()) {
                            item.locked = true;
                        }

                        items.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean valid) {
                super.onPostExecute(valid);
                hideLoadingDialog();

                boolean firstLoad = (editMode== 1) ? makeupFirstLoad : cosplayFirstLoad;
                // On the first load row 1 is highlighted to match the starting look loaded below,
                // which is also passed index 1.
                buildOptionRow(groupIdx, items, (firstLoad) ? 1 : 0);

                if (groupIdx == 0) {
                    youlookPanel = findViewById(R.id.youlookContainer);

                    if (firstLoad) {
                        previewButton.setVisibility(ViewGroup.GONE);

                        if (editMode == 1)
                            makeupView.loadMakeupEffect(1, "youlook_makeup/Lifetime.yol");
                        else
                            makeupView.loadCosplayEffect(1, "youlook_cosplay/Carnival.yol");

                        if (editMode == 1)
                            makeupFirstLoad = false;
                        else
                            cosplayFirstLoad = false;
                    }

                    // The look tab's handler hides the previous panel before calling here, so this
                    // just makes the built panel the active one.
                    activePanel = youlookPanel;
                } else {
                    if (coversPanel == null) {
                        coversPanel = findViewById(R.id.coversParent);
                    }
                    activePanel = coversPanel;
                }
                activePanel.setVisibility(ViewGroup.VISIBLE);
            }

        }.execute();
    }

    /**
     * Fills the look or cover list with rows that highlight on tap and pass the item to
     * onItemSelected; the list container's tag holds the highlighted row. Locked rows are wrapped
     * in a RelativeLayout with a mask ImageView on top; the mask is not made clickable, so taps
     * reach the row beneath.
     */
    public void buildOptionRow(final int groupIdx, final List<EffectItem> items, int curIdx) {
        try {
            int rowSize, sizeIcon;
            boolean showLabels;

            ViewGroup container;
            if (groupIdx == 0) {
                rowSize = AppUtil.dp2Px(62);
                sizeIcon = AppUtil.dp2Px(46);
                container = findViewById(R.id.youlookList);
                showLabels = true;
            }
            else {
                rowSize = AppUtil.dp2Px(50);
                sizeIcon = AppUtil.dp2Px(45);
                container = findViewById(R.id.coversList);
                showLabels = false;
            }

            // item layout
            int dp5 = AppUtil.dp2Px(5);
            int dp2 = AppUtil.dp2Px(2);

            LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(rowSize, rowSize);
            rowLP.setMargins(dp5, 0, 0, 0);
            for (int ii = 0; ii < items.size(); ii++) {
                final EffectItem item = items.get(ii);

                // row
                final LinearLayout row = new LinearLayout(instance);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setGravity(Gravity.CENTER);
                row.setLayoutParams(rowLP);

                row.setClickable(true);
                row.setBackgroundResource(R.drawable.maams_button_default);

                final ViewGroup pnLayout = container;

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearFocus();

                        try {
                            ViewGroup tag = (ViewGroup)pnLayout.getTag();
                            if (tag != null) {
                                if (tag == row)
                                    return;

                                tag.setBackgroundResource(R.drawable.maams_button_default);
                            }
                            pnLayout.setTag(row);
                            row.setBackgroundResource(R.drawable.maams_item_selected);

                            onItemSelected(groupIdx, item);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                if (curIdx == ii) {
                    container.setTag(row);
                    row.setBackgroundResource(R.drawable.maams_item_selected);
                }

                LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(sizeIcon, sizeIcon);
                // icon
                ImageView icon = new ImageView(instance);
                icon.setLayoutParams(iconLP);

                if (groupIdx >= 0) {
                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    icon.setPadding(0, dp2, 0, dp2);
                    icon.setImageBitmap(item.thumbnail);
                }
                row.addView(icon);

                // label
                if (showLabels) {
                    LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    TextView text = new TextView(instance);
                    text.setLayoutParams(textLP);
                    text.setMaxLines(1);
                    text.setTextColor(Color.parseColor("#464646"));
                    text.setTextSize(10);
                    text.setText(item.label);
                    row.addView(text);
                }

                // Add
                if (item.locked) {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    RelativeLayout lockedFrame = new RelativeLayout(instance);
                    // The wrapper takes the row's size and margin, while the row and the mask fill
                    // it.
                    lockedFrame.setLayoutParams(rowLP);

                    ImageView highlight = new ImageView(instance);
                    highlight.setBackgroundResource(R.drawable.yb_mask);
                    highlightViews.add(highlight);

                    lockedFrame.addView(row, rlp);
                    lockedFrame.addView(highlight, rlp);
                    container.addView(lockedFrame);
                }
                else {
                    container.addView(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a tapped look or cover. For looks, a locked row while the feature is still locked
     * opens the share dialog, row 0 clears all effects, and any other row loads the template named
     * by its label, such as youlook_makeup/Lifetime.yol for the label Lifetime, with the row index
     * passed along. For covers, row 0 removes the frame and other rows load
     * main_covers/<label>.png.
     */
    public void onItemSelected(int groupIdx, EffectItem item) {
        try {
            if (groupIdx == 0) {
                previewButton.setVisibility(ViewGroup.GONE);

                if (item.locked && isFeatureLocked()) {
                    showShareDialog();

                } else {
                    if (item.index == 0) {
                        makeupView.resetEffects();
                        makeupView.invalidate();
                    } else {

                        if (editMode == 1) {
                            String template = "youlook_makeup/" + item.label + ".yol";
                            makeupView.loadMakeupEffect(item.index, template);
                        } else {
                            String template = "youlook_cosplay/" + item.label + ".yol";
                            makeupView.loadCosplayEffect(item.index, template);
                        }
                    }
                }
            } else if (groupIdx == 2) {
                if (item.index == 0) {
                    makeupView.setFrameCover(null);
                } else {
                    Bitmap bmp = ResMgr.getBitmapPath("main_covers/" + item.label + ".png", 1);
                    makeupView.setFrameCover(bmp);
                }
                makeupView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an eye sub-tool from code, as the preview dialog and showEditorMode do: highlights its
     * button, stores it in subPanel's tag, sets the subtitle and loads the bar. Statuses other
     * than 1 to 5 match no branch and leave the panel without a bar.
     */
    public void selectEyeMakeup(int mode) {
        try {
            if (mode == 2) {
                ViewGroup btn = findViewById(R.id.maams_eyelashBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                subtitleText.setText("Eyelash Makeup");
                initEyesBar(2, 2);
            } else if (mode == 1) {
                ViewGroup btn = findViewById(R.id.maams_eyelineBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                subtitleText.setText("Eyeline Makeup");
                initEyesBar(2, 1);
            } else if (mode == 3) {
                ViewGroup btn = findViewById(R.id.maams_eyedlidBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                subtitleText.setText("Double Eyelid");
                initEyesBar(2, 3);
            } else if (mode == 4) {
                ViewGroup btn = findViewById(R.id.maams_eyeshadowBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                subtitleText.setText("Eye Shadow");
                initEyesBar(2, 4);
            } else if (mode == 5) {
                ViewGroup btn = findViewById(R.id.maams_eyeballBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                subtitleText.setText("Eyeball Makeup");
                initEyesBar(2, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lips counterpart; status 3 loads the blusher bar without touching the highlight or the
     * title.
     */
    public void selectLips(int mode) {
        try {
            if (mode == 1) {
                ViewGroup btn = findViewById(R.id.maams_lipcolorBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                titleText.setText("Lipstick");
                initLipsBar(3, 1);
            } else if (mode == 2) {
                ViewGroup btn = findViewById(R.id.maams_teethBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                titleText.setText("Teeth Whiten");
                initLipsBar(3, 2);
            } else if (mode == 3){
                initLipsBar(3, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cosplay counterpart for statuses 1 to 4; face art (4) sets the subtitle but highlights no
     * button.
     */
    public void selectCosplayItem(int mode) {
        try {
            if (mode == 1) {
                ViewGroup btn = findViewById(R.id.maams_eyecosplayBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                subtitleText.setText("Eyes Cosplay");
                initCosplayBar(10, mode);
            }
            else if (mode == 2) {
                ViewGroup btn = findViewById(R.id.maams_lipcosplayBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                subtitleText.setText("Lips Cosplay");
                initCosplayBar(10, mode);
            }
            else if (mode == 3) {
                ViewGroup btn = findViewById(R.id.maams_tattooBtn);
                btn.setBackgroundResource(R.drawable.maams_button_selected);
                subPanel.setTag(btn);
                subtitleText.setText("Tattoo Cosplay");
                initCosplayBar(10, mode);
            }
            else if (mode == 4) {
                subtitleText.setText("Faceart Cosplay");


                initCosplayBar(10, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches to the editor for a mode. It first resets every editor control: tool panels and
     * bars hidden, slider back to the black bar, fine-tune OFF, apply and cancel shown, the last
     * sub-button un-highlighted. Then it calls Helpers.nativeSetPhoto, tells the view and
     * NativeFunc which mode starts, and shows the mode's panel or, with a status other than -1,
     * goes straight to a sub-tool. A mode with no case leaves the editor open with only the reset
     * applied.
     */
    public void showEditorMode(int mode, int status) {
        try {
            mainPanel.setVisibility(ViewGroup.GONE);
            editorPanel.setVisibility(ViewGroup.VISIBLE);
            AnimationWali_library.fadeIn(editorPanel, 1200);

            eyebrowPanel.setVisibility(ViewGroup.GONE);
            eyesMakeupPanel.setVisibility(ViewGroup.GONE);
            lipsPanel.setVisibility(ViewGroup.GONE);
            hairPanel.setVisibility(ViewGroup.GONE);
            jewelPanel.setVisibility(ViewGroup.GONE);
            photoCosplayPanel.setVisibility(ViewGroup.GONE);
            filtersPanel.setVisibility(ViewGroup.GONE);
            faceArtPanel.setVisibility(ViewGroup.GONE);
            cosplayEffectPanel.setVisibility(ViewGroup.GONE);

            sliderContainer.setVisibility(ViewGroup.GONE);
            valueSlider.setProgressDrawable(progressDrawable);
            valueSlider.setBackgroundDrawable(null);

            subPanel.setVisibility(ViewGroup.GONE);
            intensitySeekBar.setVisibility(ViewGroup.GONE);
            subtitleText.setVisibility(ViewGroup.VISIBLE);
            subBarWrapper.setVisibility(ViewGroup.GONE);

            fineTuneButton.setVisibility(ViewGroup.GONE);
            fineTuneButton.setBackgroundResource(R.drawable.maams_toggle_off);
            fineTuneButton.setTag("OFF");
            fineTuneButton.setText("Fine tune");

            applyButton.setVisibility(ViewGroup.VISIBLE);
            cancelButton.setVisibility(ViewGroup.VISIBLE);

            ViewGroup tab = (ViewGroup)subPanel.getTag();
            if (tab != null)
                tab.setBackgroundResource(R.drawable.maams_button_default);

            // The native side and the view learn the mode before any bar task is started below.
            Helpers.nativeSetPhoto(makeupView.photo, 1);
            makeupView.setEditorMode(mode);
            NativeFunc.onStartEditor(mode);

            switch (mode) {
                case 1:
                    titleText.setText("Eyebrow");
                    eyebrowPanel.setVisibility(ViewGroup.VISIBLE);
                    titleText.setTag(eyebrowPanel);
                    AnimationWali_library.flyIn(eyebrowPanel, 600L, AnimationWali_library.Direction.BOTTOM);

                    // The brow bar loads on the first visit or when status 1 forces it; on later
                    // visits the panel shows with whatever bar state it had.
                    if (modeVisited[mode] == false || status == 1) {
                        ViewGroup btn = findViewById(R.id.maams_eyebrowBtn1);
                        btn.setBackgroundResource(R.drawable.maams_button_selected);
                        subPanel.setTag(btn);
                        subtitleText.setText("Eyebrow Makeup");
                        initBrowBar(1, 1);
                    }

                    modeVisited[mode] = true;
                    break;

                case 2:
                    titleText.setText("Eyes Makeup");
                    eyesMakeupPanel.setVisibility(ViewGroup.VISIBLE);
                    titleText.setTag(eyesMakeupPanel);
                    AnimationWali_library.flyIn(eyesMakeupPanel, 600L, AnimationWali_library.Direction.BOTTOM);

                    // A status goes to that eye sub-tool and leaves modeVisited untouched; with
                    // none, the eyelash bar is loaded only on the first visit.
                    if (status != -1) {
                        selectEyeMakeup(status);
                    } else {

                        if (modeVisited[mode] == false) {
                            ViewGroup btn = findViewById(R.id.maams_eyelashBtn);
                            btn.setBackgroundResource(R.drawable.maams_button_selected);
                            subPanel.setTag(btn);
                            subtitleText.setText("Eyelash Makeup");
                            initEyesBar(2, 2);
                        }
                        modeVisited[mode] = true;
                    }
                    break;

                case 3:
                    titleText.setText("Lips Makeup");

                    // Status 3 is blusher, shown as a bare item bar without the lips panel and
                    // without apply and cancel.
                    if (status != 3) {
                        lipsPanel.setVisibility(ViewGroup.VISIBLE);
                        titleText.setTag(lipsPanel);
                        AnimationWali_library.flyIn(lipsPanel, 600L, AnimationWali_library.Direction.BOTTOM);
                    }
                    else {
                        subPanel.setVisibility(ViewGroup.VISIBLE);
                        titleText.setText("Blusher Makeup");
                        subtitleText.setText("Powder Blush");
                        applyButton.setVisibility(ViewGroup.GONE);
                        cancelButton.setVisibility(ViewGroup.GONE);
                    }


                    if (status != -1) {
                        selectLips(status);
                    } else {
                        // Reset just before the check, so without a status the lipstick bar
                        // reloads on every entry; initLipsBar gets 3 as its group, which
                        // buildItemViews draws as the normal palette.
                        modeVisited[mode] = false;

                        if (modeVisited[mode] == false) {
                            ViewGroup btn = findViewById(R.id.maams_lipcolorBtn);
                            btn.setBackgroundResource(R.drawable.maams_button_selected);
                            subPanel.setTag(btn);
                            titleText.setText("Lipstick");
                            initLipsBar(mode, 1);
                        }
                        modeVisited[mode] = true;
                    }
                    break;

                case 4:
                    titleText.setText("Hair Salon");
                    hairPanel.setVisibility(ViewGroup.VISIBLE);
                    titleText.setTag(hairPanel);
                    AnimationWali_library.flyIn(hairPanel, 600L, AnimationWali_library.Direction.BOTTOM);
                    // Same reset: every entry to the hair salon reloads the style bar.
                    modeVisited[mode] = false;

                    if (modeVisited[mode] == false) {
                        ViewGroup btn = findViewById(R.id.maams_hairstyleBtn);
                        btn.setBackgroundResource(R.drawable.maams_button_selected);
                        subPanel.setTag(btn);
                        initHairBar(mode, 1);
                    }
                    break;

                case 5:
                    // Status -1 shows the jewel panel; a status from the accessory buttons loads
                    // its jewel bar directly.
                    if (status == -1) {
                        titleText.setText("Jewelry Makeup");
                        jewelPanel.setVisibility(ViewGroup.VISIBLE);
                        titleText.setTag(jewelPanel);
                        AnimationWali_library.flyIn(jewelPanel, 600L, AnimationWali_library.Direction.BOTTOM);
                    } else {
                        initJewelBar(mode, status);
                    }
                    break;


                case 10:
                    titleText.setText("Photo Cosplay");
                    photoCosplayPanel.setVisibility(ViewGroup.VISIBLE);
                    titleText.setTag(photoCosplayPanel);
                    AnimationWali_library.flyIn(photoCosplayPanel, 600L, AnimationWali_library.Direction.BOTTOM);
                    if (status != -1) {
                        selectCosplayItem(status);
                    }
                    break;


                case 11:
                    titleText.setText("Cosplay Effect");
                    cosplayEffectPanel.setVisibility(ViewGroup.VISIBLE);
                    titleText.setTag(cosplayEffectPanel);
                    AnimationWali_library.flyIn(cosplayEffectPanel, 600L, AnimationWali_library.Direction.BOTTOM);
                    break;


                // Beauty has no tool panel; the status goes straight to initBeautyBar.
                case 15:
                    modeVisited[mode] = true;

                    if (status != -1) {
                        initBeautyBar(15, status);
                    }
                    break;


                // Filters show their panel for status -1; with a status the bar appears directly
                // and its title is set by initFilterBar.
                case 16:
                    titleText.setText("");
                    if (status == -1) {
                        filtersPanel.setVisibility(ViewGroup.VISIBLE);
                        titleText.setTag(filtersPanel);
                        AnimationWali_library.flyIn(filtersPanel, 600L, AnimationWali_library.Direction.BOTTOM);
                    } else {
                        subPanel.setVisibility(ViewGroup.VISIBLE);
                        subtitleText.setText("Choose a Filter to apply");
                        applyButton.setVisibility(ViewGroup.GONE);
                        cancelButton.setVisibility(ViewGroup.GONE);
                    }

                    if (status != -1) {
                        initFilterBar(16, status);
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Leaves the editor, keeping its changes when bSave is true: the view and NativeFunc end the
     * session, Helpers.nativeGetPhoto is called on the photo with type 1, and on save the snapshot
     * is marked stale. The item rows are removed before their thumbnails are recycled, so no
     * ImageView still shows a recycled bitmap.
     */
    public void finishEditing(boolean bSave) {
        try {
            editorPanel.setVisibility(ViewGroup.GONE);
            mainPanel.setVisibility(ViewGroup.VISIBLE);
            AnimationWali_library.fadeIn(mainPanel, 1200);

            makeupView.finishEditing(bSave);
            NativeFunc.onEndEditor((bSave) ? 1 : 0);
            Helpers.nativeGetPhoto(makeupView.photo, 1);

            if (bSave) needsSnapshot = true;

            itemContainer.removeAllViews();

            for (int ii=0; ii<items.size(); ii++) {
                EffectItem item = items.get(ii);
                if (item.thumbnail != null)
                    item.thumbnail.recycle();
                item.thumbnail = null;
            }
            items.clear();
            makeupView.invalidate();

            // Only a hint to the runtime after releasing the thumbnails.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


     /**
      * One entry in an item bar or look list: index is its position, color is used only by entries
      * labelled "Color", label comes from the file name, locked marks look rows behind the share
      * lock, path is the asset path the view loads, and thumbnail is owned by the list and
      * recycled when it is rebuilt.
      */
     class EffectItem {
        public int index;
        public int color;
        public String label;
        public boolean locked;
        public String path;
        public Bitmap thumbnail;
    }

    /**
     * Does nothing; every click handler calls it first, so anything added here runs before each
     * action.
     */
    public void clearFocus() {

    }

    /**
     * Back is handled in priority order: an open editor is left discarding its changes, then a
     * visible overlay is hidden, then unsaved edits bring up the save dialog, and only then does
     * the screen close. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;
            if (editorPanel.getVisibility() == View.VISIBLE) {
                finishEditing(false);
            }
            else {
                if (helpOverlay.getVisibility() == ViewGroup.VISIBLE) {
                    helpOverlay.setVisibility(ViewGroup.GONE);
                } else {
                    if (photoEdited) {
                        showSaveDialog();
                    } else
                        finish();
                }
            }
        }
        else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }


    /**
     * Touches that no child view consumed reach the activity here and are passed on to the view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        makeupView.handleTouch(event);
        return super.onTouchEvent(event);
    }

    /**
     * Removes the views before recycling the photo, so makeupView is no longer drawn with a
     * recycled bitmap; the field is nulled afterwards.
     */
    public void releaseBitmap() {
        try {
            photoContainer.removeAllViews();
            if (makeupView.photo != null) {
                makeupView.photo.recycle();
                makeupView.photo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MeraM_Studio", "### onStart().....");
    }

    /**
     * The photo is released after the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBitmap();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The listener is set on every resume, because FbMgr holds a single context and listener.
     * After login it posts the app link or this photo, depending on shareAppLinkAfterLogin. A successful
     * post unlocks the features.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MeraM_Studio", "### onResume().....");

        FbMgr.setContext(instance);
        FbMgr.setAuthListener(new FbMgr.AuthListener() {
            @Override
            public void onAuthSuccess(String name) {
                Toast.makeText(instance, "Welcome " + name, Toast.LENGTH_SHORT).show();
                if (shareAppLinkAfterLogin)
                    FbMgr.shareOnWall("Makeup Editor- Beauty Camera", "https://play.google.com/store/apps/details?id=syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera");
                else
                    FbMgr.postPhotoToWall(savedPhotoPath, caption);
            }

            @Override
            public void onAuthError(String errMsg) {
                Toast.makeText(instance, "Error occurred!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPostResult(boolean bOk, String message) {
                if (!bOk) {
                    Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(instance, message + ". Feature unlocked!", Toast.LENGTH_SHORT).show();
                    unlockShared();
                }
            }
        });
    }

    /**
     * Starts a crop activity through the com.android.camera.action.CROP intent, writing the result
     * to destPath; a successful result comes back as requestCrop and loads cropPhotoPath. A device
     * with no such activity gets a Toast.
     */
    public void startCrop(String sourcePath, String destPath) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(sourcePath)), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            Uri uri = Uri.fromFile(new File(destPath));
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, requestCrop);
        }
        catch (ActivityNotFoundException anfe) {
            Toast.makeText(instance, "Whoops - your device doesn't support the crop photo!", Toast.LENGTH_LONG).show();
            anfe.printStackTrace();
        }
        catch (Exception e) {
            Toast.makeText(instance, "Error occurred", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Routes results: code 64206 goes to FbMgr; a picked image opens the crop activity, and
     * cancelling the picker closes the editor since no photo is loaded; the crop activity's result
     * loads its FilePath, or the uncropped picked image if it was cancelled; the snap and
     * system-crop codes chain into startCrop and loadPhoto.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("MeraM_Studio", "# onActivityResult");

        switch (requestCode) {
            case 64206:
                FbMgr.onActivityResult(requestCode, resultCode, intent);
                break;


            case requestPick:
                if (resultCode == RESULT_OK) {
                    pickedUri = intent.getData();
                    Intent editIntent = new Intent(instance, Mera_Photo_Crop_Activity.class);
                    editIntent.putExtra("EditTool", "1");
                    editIntent.setData(pickedUri);
                    startActivityForResult(editIntent, requestEditorResult);
                }
                else {
                    finish();
                }
                break;

            case requestCrop:
                if (resultCode == RESULT_OK) {
                    loadPhoto(cropPhotoPath, null);
                }
                break;

            case requestSnapCrop:
                if (resultCode == RESULT_OK) {
                    startCrop(snapPhotoPath, cropPhotoPath);
                }
                else
                    finish();

                break;

            case requestEditorResult:
                 if (resultCode == RESULT_OK) {
                     // The crop activity returns the cropped file in its FilePath extra.
                     String path = (String)intent.getExtras().get("FilePath");
                     loadPhoto(path, null);
                 }
                 else
                     loadPhoto(null, pickedUri);
                 break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * One loading dialog is shared by every task; showing a new one dismisses the old one first,
     * and hideLoadingDialog dismisses whichever is current, whichever task calls it.
     */
    private Dialog loadingDialog = null;
    public void showLoadingDialog(String label) {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            loadingDialog = new Dialog(instance, R.style.Theme_Transparent);
            loadingDialog.setContentView(R.layout.metri_singal_rahne_wala_loading_dialog);
            // Not cancelable, so back cannot close it while a task runs.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

}
