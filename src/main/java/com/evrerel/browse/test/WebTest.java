/*
 * Loads one URL into a given WebView runtime times in a row and reports each step to the handler
 * as a localized text message. The constructor configures the WebView and installs both clients.
 * run starts the first load, and from then on rounds are driven by WebView callbacks: each
 * onPageFinished bumps finishCount and calls testFinish, which reloads for the next round or posts
 * the finished message. Setting isStop through stopThread ends the chain after the current load.
 */
package com.evrerel.browse.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerel.browse.WebActivity;
import com.evrerel.browse.util.OTSLog;

public class WebTest extends ServiceTestBaseThread {

    private long startTime;

    private long endTime;

    Context context;

    int runtime;

    String urlString;

    Handler handler;

    /**
     * One-based number of the round in progress, shown in the start message.
     */
    int time = 1 ;

    /**
     * Page-finished callbacks seen since the latest load began.
     */
    int finishCount=0;


    private WebView mWebView;

    public WebTest(Context context, String url, int runtimes,
                   Handler handler, ServiceTestBaseObject parent,WebView mWebView)
    {
        super(parent);
        this.urlString = url;
        this.runtime = runtimes;
        this.handler = handler;
        this.context = context;
        this.mWebView=mWebView;
        init();
    }

    private void init(){
        WebSettings ws =mWebView.getSettings();
        //支持javascript
        ws.setJavaScriptEnabled(true);
        // JavaScript is on and the cache is off and cleared, so every round fetches the page
        // instead of reusing a stored copy.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new MYWebViewClient());
        mWebView.setWebChromeClient(new MYChromeClient());
        mWebView.clearCache(true);
    }

    @Override
    public void run() {
        super.run();
        startTime = System.currentTimeMillis();
        sendMessage(WebActivity.languageManager.getString("msgStartCount", time));
        mWebView.loadUrl(urlString);
    }

    @Override
    public String getPack() {
        return null;
    }

    @Override
    public void stopThread() {
        super.stopThread();
        // isStop only blocks further rounds in testFinish; a load already under way is not
        // cancelled here.
        this.isStop = true;
    }

    private void sendMessage(final String message){
        // The message has what 0 and the text as obj.
        handler.sendMessage(handler.obtainMessage(0, message));
    }



    final class MYChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    final class MYWebViewClient extends WebViewClient{

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            sendMessage(WebActivity.languageManager.getString("msgLoadUrl", url));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            sendMessage(WebActivity.languageManager.getString("msgLoadFinish", url));
            finishCount++;
            testFinish();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView does not load the new URL itself, so navigation
            // away from urlString is not followed.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Errors are only reported; a round advances solely through onPageFinished.
            sendMessage(WebActivity.languageManager.getString("msgLoadError", errorCode+"", description, failingUrl));
        }
    }

    public void testFinish(){
        endTime = System.currentTimeMillis();
        // Whole seconds, truncated: 2500 ms logs 2. The value is only logged.
        long useTime =(endTime-startTime)/1000;

        OTSLog.e("WEBCAPACITY","耗时:"+useTime);
        // Only the first page-finished event of a load advances a round; finishCount is reset
        // for each new load. After stopThread no round follows.
        if(finishCount==1 && !isStop){
            time++;
            // time starts at 1 and is incremented first. With runtime 3, the first two finishes
            // reload at times 2 and 3, and the third reports finished.
            if(time<=runtime){
                sendMessage(WebActivity.languageManager.getString("msgStartCount", time));
                // Timing restarts for each round, and finishCount is reset before loadUrl so the
                // new load's first finish counts as 1.
                startTime = System.currentTimeMillis();
                finishCount=0;
                mWebView.loadUrl(urlString);
            }else {
                sendMessage(WebActivity.languageManager.getString("msgTestFinished"));
            }
        }
    }
   
}
