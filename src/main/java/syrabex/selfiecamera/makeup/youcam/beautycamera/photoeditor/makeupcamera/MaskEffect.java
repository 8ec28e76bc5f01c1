/*
 * Applies a native image filter, chosen by an index, to the photo at a slider strength. getPoint
 * selects the effect, resets the strength to 50 and runs it at once, and setIntensity reruns it
 * with the new strength. Each run takes place in a background task while a non-cancelable dialog
 * covers the screen, and it holds this object's lock, which commitEdit also takes. finishEdit ends
 * any selected effect through commitEdit and, when applying, hands view.photo to
 * Helpers.nativeSetPhoto.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.yubitu.android.YouFace.NativeFunc;

public class MaskEffect
{
    private Mera_Makeup_Ka_View view;

    /**
     * index is the selected effect, with -1 meaning none; the strength of 200 is replaced by 50 as
     * soon as getPoint runs.
     */
    private int   index      = -1, pendingIndex = -1, strength = 200;
    private PointF   touchPoint = new PointF();
    private int     state      = 0;
    /**
     * Created on first use and reused for every later run.
     */
    private Dialog  loadingDialog = null;

    public MaskEffect(Mera_Makeup_Ka_View view)
    {
        this.view = view;
        reset();
    }

    public void reset()
    {
        state = 0;
    }

    public Point getPoint(int value)
    {
        Point point = new Point();

        // index and strength are set before applyStrength queues its task, so the background run
        // sees them, and the returned 50 is the slider's start value.
        index = value;
        pendingIndex = -1;
        strength = 50;
        applyStrength();
        point.x = strength;

        return point;
    }

    public void enterMode()
    {
        try
        {
            index = -1;
            state = 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void finishEdit(boolean applyEffect)
    {
        try
        {
            // Only an effect that is selected goes through commitEdit; nativeSetPhoto then runs
            // whenever applyEffect is true.
            if (index != -1)
                commitEdit(applyEffect);
            if (applyEffect)
                Helpers.nativeSetPhoto(view.photo, 2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with the block in applyStrength, so the index reset and photo reload never
     * interleave with a filter run and its copy into view.photo.
     */
    public synchronized void commitEdit(boolean applyEffect)
    {
        if (!applyEffect)
            Helpers.nativeGetPhoto(view.photo, 3);
        index = -1;
        view.invalidate();
    }

    public void applyStudioItem(MeraM_Studio.EffectItem item)
    {
    }

    public void setIntensity(int currentMode, int value)
    {
        strength = value;

        applyStrength();
    }

    /**
     * Every call starts a new background task, so fast slider moves can queue several runs. index
     * is read when the task runs, not when it is queued; a task that runs after commitEdit has
     * ended the edit leaves the photo as commitEdit left it.
     */
    public void applyStrength()
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                showLoading("Loading");
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    synchronized (MaskEffect.this)
                    {
                        if (index != -1)
                        {
                            NativeFunc.procImageFilter(5, index, strength);
                            Helpers.nativeGetPhoto(view.photo, 2);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean success)
            {
                super.onPostExecute(success);
                dismissLoading();
                view.invalidate();
            }
        }.execute();
    }

    public void showLoading(String title)
    {
        if (loadingDialog == null) {
            // The dialog cannot be cancelled, so the user cannot dismiss it while the filter runs.
            loadingDialog = new Dialog(view.context, R.style.PauseDialog);
            loadingDialog.setContentView(R.layout.xml_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void dismissLoading()
    {
        // Does nothing if showLoading has never created the dialog.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
