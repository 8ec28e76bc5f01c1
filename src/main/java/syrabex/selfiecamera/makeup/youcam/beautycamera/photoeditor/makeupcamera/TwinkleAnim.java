/*
 * Draws particles that each grow to a random size and shrink away once inside a rectangle, as
 * bitmaps or as circles. Call setBitmaps, then initParticles to place them, then draw on every
 * frame. draw advances sizes at most every 33 ms, and isFinished reports when all particles have
 * shrunk to zero. dp2Px reads a static context set by the newest constructor.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

public class TwinkleAnim {
    private int count = 15;
    private Particle [] particles ;
    private long lastUpdateTime ;
    private int frameInterval ;
    private long lastFrameTime ;
    private Bitmap [] bitmaps = null ;
    private Rect bounds;
    /**
     * Static, so the last constructed instance's context serves dp2Px for all instances.
     */
    private static Context appContext ;
    private Random random ;
    private Paint circlePaint = new Paint() ;

    class Particle {
        public int x;
        public int y;
        public int size;
        public int maxSize;
        public int  sizeStep;
        public boolean finished ;
        public int bitmapIndex ;
        public int cycleCount ;
        public int maxCycles ;

        public Particle() {}

        void reset() {
            // Sizes scale with screen density: pxSize is 20 at 160 dpi and 60 at 480 dpi.
            int pxSize = dp2Px(20) ;
            // nextInt needs a positive bound, so bounds must have nonzero width and height.
            x = bounds.left + random.nextInt(bounds.width()) ;
            y = bounds.top + random.nextInt(bounds.height()) ;
            finished = false ;
            // setBitmaps must be called before initParticles. Each reset picks its index from the
            // array set at that moment; with no bitmaps the index is -1 and a circle is drawn.
            int maxBitmapIndex = bitmaps!=null?bitmaps.length:0 ;
            bitmapIndex = maxBitmapIndex>0?random.nextInt(maxBitmapIndex):-1 ;
            cycleCount = 0 ;
            // nextInt(1) always returns 0, so maxCycles is 1 and each particle finishes on its
            // first shrink to zero.
            maxCycles = random.nextInt(1)+1 ;
            // At 160 dpi maxSize is 20 to 59, the starting size 0 to 9, and the step 1 to 5 per
            // update.
            maxSize = random.nextInt(pxSize*2)+pxSize ;
            size = random.nextInt(pxSize/2) ;
            sizeStep = random.nextInt(pxSize/4)+dp2Px(1) ;
        }
    }

    public TwinkleAnim(Context context) {
        appContext = context ;
        random = new Random(System.currentTimeMillis()) ;
        lastUpdateTime = System.currentTimeMillis() ;
        // Integer division gives 33 ms, about 30 updates a second.
        frameInterval = 1000/30 ;
        lastFrameTime = 0 ;
    }

    public void initParticles(int particleCount, RectF rect) {
        count = particleCount ;
        particles = new TwinkleAnim.Particle[count] ;
        // Rounded to whole pixels for the random positions in reset.
        bounds = new Rect(Math.round(rect.left),Math.round(rect.top),
                Math.round(rect.right),Math.round(rect.bottom)) ;
        for(int i=0;i<count;++i) {
            particles[i] = new TwinkleAnim.Particle() ;
            particles[i].reset() ;
        }
    }

    public void setBitmaps(Bitmap[] limages) {
        bitmaps = limages ;
    }

    public boolean isFinished() {
        int finished = 0 ;
        // Loops over count particles, so initParticles must have run; true once every particle has
        // finished.
        for(int i=0;i<count;++i) {
            if( particles[i].finished ) finished ++ ;
        }
        if( finished==count ) return true ;
        return false ;
    }

    void draw(Canvas c) {
        long curTime = System.currentTimeMillis() ;
        // Caps growth at one step per interval however often draw is called.
        if( curTime > lastFrameTime + frameInterval) {
            lastFrameTime = curTime ;
            update() ;
        }
        for(int i=0;i<count;++i) {
            Particle p = particles[i] ;
            if( !p.finished ) {
                int size = p.size ;
                int x = p.x ;
                int y = p.y ;
                if( p.bitmapIndex>=0 ) {
                    Bitmap bmp = bitmaps[p.bitmapIndex] ;
                    // The whole bitmap is scaled into a square of side size centred on the
                    // particle, with size/2 in integer division.
                    c.drawBitmap(bmp,new Rect(0,0,bmp.getWidth(),bmp.getHeight()),
                            new Rect(x-size/2,y-size/2,x+size/2,y+size/2),null) ;
                } else {
                    c.drawCircle(x,y,size/2,circlePaint) ;
                }
            }
        }
    }

    void update() {
        lastUpdateTime = System.currentTimeMillis() ;
        for(int i=0;i<count;++i) {
            if( !particles[i].finished ) {
                // At 160 dpi with size 0, step 5 and maxSize 30, it grows to 30, reverses, and
                // reaches 0 after 12 updates, roughly 400 ms.
                particles[i].size += particles[i].sizeStep ;
                // Reaching zero ends a cycle; with cycles left the step flips to grow again.
                if( particles[i].size<=0 ) {
                    particles[i].cycleCount ++ ;
                    if( particles[i].cycleCount>=particles[i].maxCycles)
                        particles[i].finished = true ;
                    else
                        particles[i].sizeStep = particles[i].sizeStep * -1 ;
                }
                // The step flips to shrink once size reaches maxSize, which it may pass by up to
                // one step.
                if( particles[i].size >= particles[i].maxSize ) {
                    particles[i].sizeStep = particles[i].sizeStep * -1 ;
                }
            }
        }
    }

    public static int dp2Px(float value) {
        // densityDpi over 160 gives the scale; the result is truncated, so dp2Px(20) at 480 dpi is
        // 60.
        float density = appContext.getResources().getDisplayMetrics().densityDpi/ 160.0F;
        return (int)(density*value) ;
    }
}
