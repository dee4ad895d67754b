/*
 * Extends ReplyProxy with a public field holding a JsReplyProxyBoundaryInterface.
 */
package webview.compat;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

import webview.ReplyProxy;

public final class JsReplyProxyAdapter extends ReplyProxy {

    public JsReplyProxyBoundaryInterface boundaryInterface;
}
