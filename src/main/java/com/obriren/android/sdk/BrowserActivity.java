/*
 * In-app browser activity with two modes: a URL with a bottom toolbar, or, in interstitial mode,
 * an HTML string shown full screen with a close button. The static launch methods pack the URL or
 * HTML into intent extras. onCreate copies them into a StateHolder, which
 * onRetainNonConfigurationInstance hands back after a configuration change. All views are built in
 * code: the WebViewClient swaps the children of a RelativeLayout root, showing a spinner while a
 * page starts and then the toolbar and web view, or the web view and close button, when it
 * finishes. Buttons carry small integer ids that onClick switches on.
 */
package com.obriren.android.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obriren.android.sdk.util.AdUtil;
import com.obriren.android.sdk.util.ObrirenUtil;

public class BrowserActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys shared by the launch methods and onCreate; both sides must use the same
     * constant.
     */
    public static final String TAG_ACTION_WEB_URL = "com.obriren.android.WEBSITE_URL";
    public static final String TAG_ACTION_WEB_HTML = "com.obriren.android.WEBSITE_HTML";
    public static final String TAG_IS_INTERSTITIAL = "com.obriren.android.IS_INTERSTITIAL";
    /**
     * Button ids double as view ids, so onClick and toggleBtn find each button by its constant;
     * they must stay distinct from each other and from ID_TOOLBAR.
     */
    private static final int BTN_FORWARD = 1;
    private static final int BTN_BACK = 2;
    private static final int BTN_OPEN = 3;
    private static final int BTN_REFRESH = 4;
    private static final int BTN_CLOSE = 5;
    private static final int BTN_CLOSE_INTERSTITIAL = 6;
    /**
     * View id of the toolbar, referenced by the web view's ABOVE rule so the page ends where the
     * toolbar begins.
     */
    private static final int ID_TOOLBAR = 200;

    private StateHolder mStateHolder;
    private LinearLayout toolBar;
    private RelativeLayout root;
    private WebView webView;
    /**
     * Set when a page starts and cleared when it finishes, so several onPageStarted calls during
     * one load, such as redirects, swap in the spinner only once.
     */
    private boolean isLoading = false;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // A retained StateHolder exists only after a configuration change; otherwise the values
        // come from the launching intent, and interstitial mode is off when its extra is absent.
        if (getLastNonConfigurationInstance() != null) {
            mStateHolder = (StateHolder) getLastNonConfigurationInstance();
        } else {
            mStateHolder = new StateHolder();
            mStateHolder.setUrl(getIntent().getStringExtra(TAG_ACTION_WEB_URL));
            mStateHolder.setHtml(getIntent().getStringExtra(TAG_ACTION_WEB_HTML));
            mStateHolder.setIsInterstitial(getIntent().getBooleanExtra(TAG_IS_INTERSTITIAL, false));

        }

        webView = getWebView();
        toolBar = getToolbar();
        // The root fills the window; its gray background is what shows while it has no children,
        // for example during the first interstitial load.
        LayoutParams rootLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        root = new RelativeLayout(getApplicationContext());
        root.setLayoutParams(rootLP);
        root.setBackgroundColor(0xFFdddddd);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // In URL mode an empty root means the first load, so only the spinner is added; on
                // later loads the toolbar stays alongside it. Interstitial loads change nothing
                // here.
                if (!isLoading) {
                    isLoading = true;
                    if (!mStateHolder.isInterstitial()) {
                        if (root.getChildCount() == 0) {
                            root.removeAllViews();
                            root.addView(getSpinner());
                        } else {
                            root.removeAllViews();
                            root.addView(getSpinner());
                            root.addView(toolBar);
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The web view is out of root while loading, so it is re-added here once the
                // spinner is removed.
                if (!mStateHolder.isInterstitial()) {
                    root.removeAllViews();
                    root.addView(toolBar);
                    root.addView(webView);
                } else {
                    // The close button is added after the web view so it is drawn on top of the
                    // page. A later load, such as a redirect, replaces both.
                    root.removeAllViews();
                    root.addView(webView);
                    root.addView(getCloseButton());
                }

                isLoading = false;
                // Icons follow the web view's history after every finished load. toolBar is built
                // in interstitial mode too, just never attached, so these lookups still find the
                // buttons.
                toggleBtn(BTN_BACK, webView.canGoBack());
                toggleBtn(BTN_FORWARD, webView.canGoForward());
            }
        });

        // URL mode loads the address directly; interstitial mode loads the HTML with a null base
        // URL, so relative links in it have no base to resolve against.
        if (!mStateHolder.isInterstitial()) {
            webView.loadUrl(mStateHolder.getUrl());
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Full screen is set only for interstitials, before setContentView below.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            webView.loadDataWithBaseURL(null, mStateHolder.getHtml(), "text/html", "utf-8", null);
        }

        setContentView(root);
    }

    /**
     * Builds a new centered, indeterminate spinner panel each time onPageStarted needs one.
     */
    private LinearLayout getSpinner() {
       
        LinearLayout spinnerPanel;
        LayoutParams spinnerPanelLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        spinnerPanelLP.weight = 1;
        spinnerPanel = new LinearLayout(getApplicationContext());
        spinnerPanel.setLayoutParams(spinnerPanelLP);
        spinnerPanel.setGravity(Gravity.CENTER);

        LayoutParams spinnerLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int style = android.R.attr.progressBarStyleInverse;
        // API level 3 gets the plain progressBarStyle; every other level uses the inverse style.
        if (ObrirenUtil.ANDROID_API_LEVEL == 3) {
            style = android.R.attr.progressBarStyle;
        }
        ProgressBar spinner = new ProgressBar(getApplicationContext(), null, style);
        spinner.setIndeterminate(true);
        spinner.setLayoutParams(spinnerLP);
        
        spinnerPanel.addView(spinner);
        return spinnerPanel;
    }

    private WebView getWebView() {
        RelativeLayout.LayoutParams wvLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Fills the root but stops at the toolbar's top edge; when no toolbar is in root, as in
        // interstitial mode, the rule has no anchor and the page fills the screen.
        wvLP.addRule(RelativeLayout.ABOVE, ID_TOOLBAR);
        WebView webView = new WebView(getApplicationContext());
        webView.setLayoutParams(wvLP);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        // Enable-disable images in web view
        // Whether the WebView should not load image resources from the network.
        webView.getSettings().setBlockNetworkImage(false);
        // Let the WebView load images from the network.
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSupportMultipleWindows(false);
        // Built-in zoom controls are on only below API level 7: level 4 gives true, level 8 gives
        // false.
        webView.getSettings().setBuiltInZoomControls(ObrirenUtil.ANDROID_API_LEVEL < 7);
        webView.getSettings().setUseWideViewPort(true);
        // Initial scale is in percent, so the page opens at half size together with the wide
        // viewport.
        webView.setInitialScale(50);
        return webView;
    }

    private LinearLayout getToolbar() {
        // The toolbar is 45 dip tall, converted to pixels for the screen density, and pinned to
        // the bottom of root.
        RelativeLayout.LayoutParams btnPanelLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, AdUtil.dip2px(getApplicationContext(), 45));
        btnPanelLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LinearLayout btnPanel;
        btnPanel = new LinearLayout(getApplicationContext());
        btnPanel.setId(ID_TOOLBAR);
        btnPanel.setLayoutParams(btnPanelLP);
        btnPanel.setOrientation(LinearLayout.HORIZONTAL);
        btnPanel.setBackgroundDrawable(ObrirenUtil.getGradientDrawable(0xFFE3E1E3, 0xFFC5C4C5));

        // Buttons appear left to right in this order; each has weight 1, so they share the width
        // equally.
        btnPanel.addView(getButton(BTN_BACK));
        btnPanel.addView(getButton(BTN_FORWARD));
        btnPanel.addView(getButton(BTN_REFRESH));
        btnPanel.addView(getButton(BTN_OPEN));
        btnPanel.addView(getButton(BTN_CLOSE));

        return btnPanel;
    }

    /**
     * Creates a toolbar button whose view id is the constant passed in; an id with no case below
     * gets no image.
     */
    private ImageView getButton(int id) {
        LayoutParams btnLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnLP.gravity = Gravity.CENTER;
        btnLP.weight = 1;

        ImageView button = new ImageView(getApplicationContext());
        button.setId(id);
        button.setLayoutParams(btnLP);
        // The activity handles every button click in onClick, keyed by the view id set above.
        button.setOnClickListener(this);
        button.setScaleType(ScaleType.FIT_CENTER);

        switch (id) {
        case BTN_BACK:
            button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_back.png"));
            break;

        case BTN_FORWARD:
            button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_forward.png"));
            break;

        case BTN_OPEN:
            button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_set_as.png"));
            break;

        case BTN_REFRESH:
            button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_refresh.png"));
            break;

        case BTN_CLOSE:
            button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_revert.png"));
            break;

        }

        return button;
    }

    /**
     * Interstitial close button: a 42 dip square with a 15 dip margin on each side. It has no
     * placement rules, so it sits at the top-left of root over the page. It reuses BTN_CLOSE, so
     * onClick finishes the activity.
     */
    private ImageView getCloseButton() {
        RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(AdUtil.dip2px(this, 42), AdUtil.dip2px(this, 42));
        int mrg = AdUtil.dip2px(this, 15);
        btnLP.setMargins(mrg, mrg, mrg, mrg);

        ImageView button = new ImageView(getApplicationContext());
        button.setId(BTN_CLOSE);
        button.setLayoutParams(btnLP);
        button.setOnClickListener(this);
        button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_close_clear_cancel.png"));
        return button;
    }

    /**
     * Swaps between the enabled and disabled icons. Only BTN_BACK is tested, so any other id is
     * treated as forward. The button stays clickable either way; onClick checks canGoBack and
     * canGoForward itself.
     */
    private void toggleBtn(int btn, boolean activate) {

        ImageView button = (ImageView) toolBar.findViewById(btn);
        if (activate) {
            if (btn == BTN_BACK) {
                button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_back.png"));
            } else {
                button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_forward.png"));
            }
        } else {
            if (btn == BTN_BACK) {
                button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_back_disabled.png"));
            } else {
                button.setImageDrawable(ObrirenUtil.getDrawable(BrowserActivity.this, "ic_menu_forward_disabled.png"));
            }
        }
    }

    /**
     * Returns true unless startActivity throws ActivityNotFoundException, for example when
     * BrowserActivity is not declared in the manifest. uri must be non-null because toString is
     * called on it.
     */
    public static boolean launchWebView(final Context context, final Uri uri) {
        Intent i = new Intent(context, BrowserActivity.class).putExtra(TAG_ACTION_WEB_URL, uri.toString());
        boolean okToLaunch = false;
        try {
            context.startActivity(i);
            okToLaunch = true;
        } catch (ActivityNotFoundException e) {
            Log.e("Obriren Ad SDK", e.getMessage());
            okToLaunch = false;
        }
        return okToLaunch;
    }

    /**
     * The HTML travels as an intent extra and is loaded with loadDataWithBaseURL in onCreate.
     */
    public static boolean launchInterstitialWebView(final Context context, final String html) {
        // Carries the HTML and the interstitial flag instead of a URL, so the stored URL stays
        // null in this mode.
        Intent i = new Intent(context, BrowserActivity.class).putExtra(TAG_ACTION_WEB_HTML, html).putExtra(TAG_IS_INTERSTITIAL, true);
        boolean okToLaunch = false;
        try {
            context.startActivity(i);
            okToLaunch = true;
        } catch (ActivityNotFoundException e) {
            Log.e("Obriren Ad SDK", e.getMessage());
            okToLaunch = false;
        }
        return okToLaunch;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case BTN_BACK:
            if (webView.canGoBack()) {
                webView.goBack();
            }
            break;
        case BTN_FORWARD:
            if (webView.canGoForward()) {
                webView.goForward();
            }
            break;
        case BTN_REFRESH:
            webView.reload();
            break;
        case BTN_OPEN:
            // Opens the URL the activity was launched with, not whatever page the user has
            // navigated to since.
            AdUtil.openUrlInExternalBrowser(getApplicationContext(), Uri.parse(mStateHolder.getUrl()));
            break;
        case BTN_CLOSE:
        case BTN_CLOSE_INTERSTITIAL:
            finish();
            break;

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed; the browser is closed through its own buttons
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returned through getLastNonConfigurationInstance in the next onCreate. Views are not
        // retained, so the page loads again from the stored URL or HTML.
        return mStateHolder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is detached from root before it is destroyed, and the field is cleared so
        // the activity drops its reference.
        root.removeAllViews();
        webView.destroy();
        webView = null;
    }

    /**
     * Holds the launch values kept across configuration changes; its setters are called only in
     * onCreate, and afterwards it is only read.
     */
    private class StateHolder {

        private String mUrl;
        private String mHtml;
        boolean mIsInterstitial = false;

        public StateHolder() {

        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getHtml() {
            return mHtml;
        }

        public void setHtml(String html) {
            mHtml = html;
        }

        public boolean isInterstitial() {
            return mIsInterstitial;
        }

        public void setIsInterstitial(boolean toggle) {
            mIsInterstitial = toggle;
        }

    }

}
