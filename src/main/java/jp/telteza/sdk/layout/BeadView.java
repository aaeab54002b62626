/*
 * Attaches a banner ad to an activity's content area and animates a small logo that peeks in from
 * the banner's side. applyBannerLayout gets the banner view from BeadLayout and wraps it in a
 * holder with id BannerID. It first removes any earlier view with that id, then places the holder
 * at the top or bottom. It then hooks touch listeners onto views found by fixed offsets from
 * BannerID: +6 for the WebView and +9 for the logo. Those taps are forwarded through
 * BeadViewEventListener. CurrentActivity is set only by applyBannerLayout, so the other helpers
 * rely on it having run first. logoPoppedOut ties the logo animations to the logo's tap handling.
 */
package jp.telteza.sdk.layout;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.telteza.sdk.BeadConnection;
import jp.telteza.sdk.BeadData;

/**
 * The banner goes into the activity's content view through addContentView, not into this
 * RelativeLayout, so most lookups go through CurrentActivity. Only setLabelTextClickListener
 * searches this view's own children.
 */
public class BeadView extends RelativeLayout {
    private static final String ACTION_TYPE_APP = "APP";
    /** The banner that applyBannerLayout made last. */
    private View bannerView;
    private static View bannerViewSecond;
    private BeadViewEventListener mEventListener = null; // イベント通知用リスナ

    private final String mHtmlFileName = null;
    // アプリケーションオリジナルのコンテキスト
    private Activity CurrentActivity = null;
    private Bitmap adBitmap_a = null;
    private Bitmap adBitmap_b = null;
    private BeadData adData_a = null;
    private BeadData adData_b = null;
    private boolean BannerShown = true;
    private float logoWidth_target = 0;
    private float logoHeight_target = 0;
    protected static final int BANNERLOGO_IMAGE_HEIGHT = 15;
    /**
     * Written by animatePopLogo (true) and by the end of animateHideLogo's slide-out (false). Read
     * by the logo touch listener to decide between popping the logo and notifying the listener.
     */
    private boolean logoPoppedOut = false;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param listener リスナクラス
     */
    public BeadView(Activity context, BeadViewEventListener listener) {
        super(context);
        mEventListener = listener;
    }

    /**
     * 広告を描画する
     *
     * @param BannerID
     * @return view
     */
    public View applyBannerLayout(Activity activity, BeadData beadData,
                                  Bitmap adImage, String adImageUrl, BeadLayout baseLay, String position, String AutoSlideLabelText, int BannerID) {
        CurrentActivity = activity;
        if (beadData == null) {
            Log.e("Bead", "BANNER NO DATA");
            return null; // 広告情報なし
        }
        Resources rsrc = activity.getResources();
        float LOGO_IMAGE_HEIGHT_SCALE = 158;
        // The scale maps a 158-unit image height onto 15dp. At density 2: 30px / 158 ≈ 0.19. The
        // targets below then become 15·d² px high (60 at d=2) and 720·15·d²/158 px wide (≈273 at
        // d=2).
        float logoAnimatedScale = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BANNERLOGO_IMAGE_HEIGHT, rsrc.getDisplayMetrics()) / LOGO_IMAGE_HEIGHT_SCALE);
        logoHeight_target = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOGO_IMAGE_HEIGHT_SCALE, rsrc.getDisplayMetrics()) * logoAnimatedScale;
        logoWidth_target = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 720, rsrc.getDisplayMetrics()) * logoAnimatedScale;
        bannerView = baseLay.createBannerAdView(activity, adImage, adImageUrl, beadData.getIcon_Text(), beadData.getIcon_title(), true, "", BannerID);
        // キャンバスの生成

        RelativeLayout.LayoutParams bannerLayLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerLayLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The ad's own position wins when it is non-null. The position argument is read only when
        // the ad's is null, so it must then be non-null. "1" means top and "0" means bottom. Any
        // other value adds no vertical rule.
        if (beadData.getPosition() != null) {
            if (beadData.getPosition().equals("HEADER")) {
                bannerLayLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            if (beadData.getPosition().equals("FOOTER")) {
                bannerLayLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
        } else {
            // The position argument is read only when the ad carries no position of its own, as
            // the comment above says.
            if (position.equals("1")) {
                bannerLayLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            if (position.equals("0")) {
                bannerLayLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
        }
        // The holder takes BannerID as its id, so the next call with the same BannerID can find
        // and replace it.
        RelativeLayout bannerHolder = new RelativeLayout(activity);
        bannerHolder.setId(BannerID);
        Log.e("Bead", "BANNER SET ID " + BannerID);
        bannerHolder.setLayoutParams(bannerLayLP);
        // 前回HeaderViewを表示している場合は削除
        View previousParentBannerView = activity.findViewById(BannerID);
        if (previousParentBannerView != null) {
            ((ViewGroup) previousParentBannerView.getParent()).removeView(previousParentBannerView);
            Log.e("Bead", "BANNER REMOVED " + BannerID);
        }
        //HeaderView ヘッダーレイアウトの追加
        bannerHolder.addView(bannerView);
        // 親レイアウトに対するパラメータをセット
        activity.addContentView(bannerHolder, bannerLayLP);
        // bannerView was just added to the RelativeLayout bannerHolder, so its params are
        // RelativeLayout params. Editing them centers it inside bannerHolder.
        bannerLayLP = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        bannerLayLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // After addContentView the parent is the content FrameLayout, which converts the params to
        // its own type. The RelativeLayout rules set above do not place bannerHolder there, so
        // gravity does that job.
        FrameLayout.LayoutParams flParam = (FrameLayout.LayoutParams) bannerHolder.getLayoutParams();
        // The same precedence as the RelativeLayout rules: the ad's own position first, then the
        // position argument. Any other value leaves gravity unchanged.
        if (beadData.getPosition() != null) {
            if (beadData.getPosition().equals("HEADER")) {
                flParam.gravity = Gravity.TOP;
            }
            if (beadData.getPosition().equals("FOOTER")) {
                flParam.gravity = Gravity.BOTTOM;
            }
        } else {
            if (position.equals("1")) {
                flParam.gravity = Gravity.TOP;
            }
            if (position.equals("0")) {
                flParam.gravity = Gravity.BOTTOM;
            }
        }
        bannerHolder.setLayoutParams(flParam);
        // Setting the edited params again makes the view lay out anew with the CENTER_IN_PARENT
        // rule.
        bannerView.setLayoutParams(bannerLayLP);
        if (beadData != null) {
            setWebViewClickListener(beadData.getHref(), BannerID);
            setLogoClickListener(BannerID);
        }
        // A Handler built with no arguments binds to the calling thread's Looper. This method must
        // therefore run on a thread with one, in practice the UI thread, since it also touches
        // views.
        final Handler handler = new Handler();
        // setLogoClickListener above has already scheduled a 10ms hide. This pop at 500ms then
        // starts the pop, wait and slide-out cycle, which keeps logoPoppedOut true until about
        // 3.3s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePopLogo(BannerID);
            }
        }, 500);
        return bannerView;
    }

    private void setWebViewClickListener(final String url, final int BannerID) {
        // The WebView is found by the id BannerID + 6 anywhere in the activity. If nothing has
        // that id, no listener is set. A view with that id that is not a WebView fails the cast.
        WebView webView = ((WebView) CurrentActivity.findViewById(BannerID + 6));
        if (webView == null) {
            return;
        }
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Log.i("BEAD", "Clicked WebView");
                        if (mEventListener != null) {
                            mEventListener.onWebViewClick(url);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    private void setLogoClickListener(final int BannerID) {
        // The logo uses the id BannerID + 9. The same offset is used by every logo animation
        // method below.
        ImageView logo = ((ImageView) CurrentActivity.findViewById(BannerID + 9));
        Log.i("BEAD", "logo Clicked");
        if (logo == null) {
            return;
        }
        // Slides the logo out almost at once, leaving about 20% of its width visible until the
        // scheduled pop.
        animateHideFastLogo(BannerID);
        logo.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // While the logo is hidden, a tap pops it out. While logoPoppedOut is true
                        // (pop plus visible wait), a tap is passed to the listener instead.
                        if (!logoPoppedOut) { // hidden logo: first click pops it out
                            animatePopLogo(BannerID);
                            Log.i("Clicked", "logo Clicked");
                        } else {
                            if (mEventListener != null) {
                                // The URL passed here is always BeadConnection.NETWORK_URL, not
                                // the ad's href.
                                mEventListener.onBannerLogoViewClick(BeadConnection.NETWORK_URL);
                            }
                        }

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void setLabelTextClickListener() {
        // BANNERLOGO_IMAGE_HEIGHT - 5 gives id 10. This lookup searches this view's children, not
        // the activity.
        TextView logoText = (TextView) BeadView.this.findViewById(BANNERLOGO_IMAGE_HEIGHT - 5);
        if (logoText == null) {
            return;
        }
        logoText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void animateButton() {
        Button theButton = ((Button) CurrentActivity.findViewById(1));
        if (theButton == null) {
            return;
        }
        float amt = 2;

        // The rotation swings ±2 degrees around an absolute pivot in pixels at the button's bottom
        // centre.
        RotateAnimation anim = new RotateAnimation(-amt, amt, theButton.getWidth() / 2, theButton.getHeight());
        anim.setDuration(10);
        anim.setRepeatMode(Animation.REVERSE);
        // Animation.RESTART is 1, so the repeat count is 15. With REVERSE that makes 16 legs of
        // 10ms, about 160ms of wobble.
        anim.setRepeatCount(Animation.RESTART + 14);
        theButton.startAnimation(anim);
    }

    private void animatePopLogo(final int BannerID) {
        ImageView logo = ((ImageView) CurrentActivity.findViewById(BannerID + 9));
        // The flag is set before the null check, so a missing logo still leaves logoPoppedOut
        // true. In that case later logo taps would go to the listener.
        logoPoppedOut = true;
        if (logo == null) {
            return;
        }
        // The offset is 80% of the logo's width, for example 80px for a 100px logo. The pop slides
        // from there to 0, fully in view. If layout has not run yet, getWidth is 0 and nothing
        // moves.
        float poppedSize = (float) (logo.getWidth() - (logo.getWidth()) * 0.2);
        TranslateAnimation anim = new TranslateAnimation(poppedSize, 0, 0, 0);
        anim.setDuration(1000);
        // fillAfter keeps the logo where the animation ended. Otherwise it would snap back to its
        // laid-out position.
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining from onAnimationEnd starts the 1500ms wait only after the 1000ms pop
                // has finished.
                animateHideLogo(BannerID);
            }
        });
        logo.startAnimation(anim);
    }

    /**
     * Timing: a 1000ms pop, then a 1500ms wait, then a 300ms slide back out. logoPoppedOut
     * returns to false only when the slide-out ends.
     */
    private void animateHideLogo(final int BannerID) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView logo = ((ImageView) CurrentActivity.findViewById(BannerID + 9));
                if (logo == null) {
                    return;
                }
                // The mirror of the pop: it slides from 0 back to 80% of the width, so only the
                // leftmost 20% stays visible.
                float hideSize = (float) (logo.getWidth() - (logo.getWidth()) * 0.2);
                TranslateAnimation anim2 = new TranslateAnimation(0, hideSize, 0, 0);
                anim2.setDuration(300);
                anim2.setFillAfter(true);
                anim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // From here on, a logo tap pops the logo again instead of notifying the
                        // listener.
                        logoPoppedOut = false;
                    }
                });
                logo.startAnimation(anim2);
            }
        }, 1500);
    }

    /**
     * This is the same slide-out as animateHideLogo, but it takes 10ms with no visible wait and
     * leaves logoPoppedOut unchanged.
     */
    private void animateHideFastLogo(final int BannerID) {
        // The 10ms delay lets the logo lookup run after the current message has finished.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView logo = ((ImageView) CurrentActivity.findViewById(BannerID + 9));
                if (logo == null) {
                    return;
                }
                float hideSize = (float) (logo.getWidth() - (logo.getWidth()) * 0.2);
                TranslateAnimation anim3 = new TranslateAnimation(0, hideSize, 0, 0);
                anim3.setDuration(10);
                anim3.setFillAfter(true);
                logo.startAnimation(anim3);
            }
        }, 10);
    }

    /**
     * イベント通知用のリスナ
     */
    public interface BeadViewEventListener {
        /**
         * WebViewがクリックされた場合に呼ばれます。<br>
         * 広告遷移先のURLが渡されます。
         *
         * @param url URL
         */
        void onWebViewClick(final String url);

        /**
         * Called when the logo is tapped while it is popped out, with BeadConnection.NETWORK_URL
         * as the URL.
         */
        void onBannerLogoViewClick(final String url);

    }
}
