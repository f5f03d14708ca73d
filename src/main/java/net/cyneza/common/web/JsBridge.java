package net.cyneza.common.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebViewJavascriptBridge-style bridge between the page's script and native handlers, exposed to
 * the page as {@code _WebViewJavascriptBridge}. All data travel as strings (objects as JSON text).
 * <ul>
 * <li>Page to native: {@code _WebViewJavascriptBridge.send(handlerName, data, callbackId)}. The
 * handler registered under handlerName (the default handler for an unknown name) runs on the main
 * thread. If callbackId is not empty, the handler's Callback answers by running
 * {@code window._WebViewJavascriptBridgeCallback(callbackId, response)} in the page.</li>
 * <li>Native to page: {@link #callHandler} runs
 * {@code window._WebViewJavascriptBridgeDispatch(handlerName, data, callbackId)}; the page answers
 * with {@code _WebViewJavascriptBridge.response(callbackId, response)}, which reaches the Callback
 * on the main thread.</li>
 * <li>After each page load the bridge injects a script that defines both window functions and
 * {@code window.WebViewJavascriptBridge} with {@code callHandler(name, data, fn(response))} and
 * {@code registerHandler(name, fn(data, respond))}, then fires the document event
 * "WebViewJavascriptBridgeReady". A page that defines its own WebViewJavascriptBridge keeps it.</li>
 * </ul>
 */
public class JsBridge implements IWebView.PageLoadListener {
    public static final String TAG = "JsBridge";

    private static final String INJECT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var n=_WebViewJavascriptBridge,cbs={},hs={},seq=0;"
            + "function str(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window._WebViewJavascriptBridgeCallback=function(id,r){var f=cbs[id];if(f){delete cbs[id];f(r);}};"
            + "window._WebViewJavascriptBridgeDispatch=function(name,d,id){var h=hs[name];"
            + "if(h)h(d,function(r){n.response(id,str(r));});};"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,d,fn){if(typeof d==='function'){fn=d;d=null;}"
            + "var id='';if(fn){id='js_'+(++seq);cbs[id]=fn;}n.send(name,str(d),id);},"
            + "registerHandler:function(name,fn){hs[name]=fn;}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(e);})();";

    private final IWebView mWeb;
    private final JBHandler mDefaultHandler;
    private final Map<String, JBHandler> mHandlers = new HashMap<>();
    private final Map<String, Callback> mPending = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mSeq = 0;

    public JsBridge(IWebView web, JBHandler defaultHandler) {
        mWeb = web;
        mDefaultHandler = defaultHandler;
    }

    public void registerHandler(String name, JBHandler handler) {
        mHandlers.put(name, handler);
    }

    /**
     * Calls the page's handler; cb (may be null) gets the page's answer.
     */
    public void callHandler(final String handlerName, final String data, final Callback cb) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                String id = "";
                if (cb != null) {
                    id = "native_" + (++mSeq);
                    mPending.put(id, cb);
                }
                runScript("window._WebViewJavascriptBridgeDispatch", handlerName, data, id);
            }
        });
    }

    /**
     * Called by the page's script (on the JS thread) to run a native handler.
     */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                JBHandler handler = handlerName == null ? null : mHandlers.get(handlerName);
                if (handler == null) handler = mDefaultHandler;
                if (handler != null) {
                    handler.handle(data == null ? "" : data, answerTo(callbackId));
                }
            }
        });
    }

    /**
     * Called by the page's script with its answer to a {@link #callHandler} call.
     */
    @JavascriptInterface
    public void response(final String callbackId, final String data) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Callback cb = mPending.remove(callbackId);
                if (cb != null) {
                    cb.callback(data == null ? "" : data);
                }
            }
        });
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished(String url) {
        mWeb.loadUrl("javascript:" + INJECT);
    }

    private Callback answerTo(final String callbackId) {
        return new Callback() {
            @Override
            public void callback(final String data) {
                if (callbackId == null || callbackId.isEmpty()) return;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        runScript("window._WebViewJavascriptBridgeCallback", callbackId, data);
                    }
                });
            }
        };
    }

    /**
     * Runs {@code fn(args...)} in the page if fn exists, each argument as a JS string literal.
     */
    private void runScript(String fn, String... args) {
        StringBuilder sb = new StringBuilder("javascript:if(typeof ").append(fn)
                .append("==='function')").append(fn).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(JSONObject.quote(args[i] == null ? "" : args[i]));
        }
        mWeb.loadUrl(sb.append(");").toString());
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    public interface JBHandler {
        void handle(String data, Callback callback);
    }

    public interface Callback {
        void callback(String data);
    }
}
